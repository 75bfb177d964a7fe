/*
 * Adapts two feed lists to an expandable list: group 0 follows QZoneFeedData's feeds and group 1
 * its friend feeds. While QZoneFeedData reports more feeds for a group, that group gets one extra
 * last child, a pre-inflated "more" row holding a progress bar and a status image.
 * getChildrenCount refreshes the more-flags that getChildView reads, so children must be counted
 * before they are drawn. FeedChildClickListener changes the progressBars and statusImages arrays
 * directly.
 */
package com.tencent.qzone.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qzone.datamodel.QZoneFeedData;

import java.util.List;

class FeedExpandableAdapter extends BaseExpandableListAdapter {

	final QZoneFeedListView listView;
	/**
	 * Index 0 holds primaryFeeds and index 1 secondaryFeeds. getGroupCount returns this length, so
	 * there are exactly two groups.
	 */
	private List[] childLists = new List[2];
	private String[] groupTitles = { "我的空间动态", "好友动态" };
	/**
	 * One more row per group, inflated once in the constructor and handed back each time that
	 * group's more row is drawn.
	 */
	private View[] groupViews = new View[2];
	public ProgressBar[] progressBars = new ProgressBar[2];
	public ImageView[] statusImages = new ImageView[2];
	private int mode;
	/**
	 * Set by getChildrenCount and read by getChildView; both stay false until the first count.
	 */
	private boolean hasOwnMore;
	private boolean hasFriendMore;

	public FeedExpandableAdapter(QZoneFeedListView listView,
			List primaryFeeds, List secondaryFeeds) {
		super();

		this.listView = listView;
		childLists[0] = primaryFeeds;
		childLists[1] = secondaryFeeds;
		for (int i = 0; i < 2; i++) {
			groupViews[i] = listView.inflater.inflate(
					R.layout.more_btn_layout, null);
			progressBars[i] = (ProgressBar) groupViews[i]
					.findViewById(R.id.progressBar);
			statusImages[i] = (ImageView) groupViews[i]
					.findViewById(R.id.status);
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for a missing list or for a position at or past its size, which is how the
		// extra more row maps to no feed. Example: with 5 feeds, child 5 gives null.
		return childLists[groupPosition] == null ? null
				: childLists[groupPosition].size() <= childPosition ? null
						: childLists[groupPosition].get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The last child is the more row only while the flag for that group is set; otherwise the
		// last child is an ordinary feed.
		if (isLastChild
				&& ((hasOwnMore && groupPosition == 0) || (hasFriendMore && groupPosition == 1))) {
			convertView = groupViews[groupPosition];
		} else {
			FeedItemView view;
			// A recycled view with the id feed_more_item is a more row, so a fresh FeedItemView is
			// built for it instead of casting it.
			if (convertView == null
					|| convertView.getId() == R.id.feed_more_item) {
				view = new FeedItemView(listView, listView.context);
				convertView = view;
			} else {
				view = (FeedItemView) convertView;
			}

			view.bindFeed((Feed) getChild(groupPosition, childPosition), groupPosition);
			view.childIndex = childPosition;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: 5 feeds with more available give 6 children, the sixth being the more row.
		int size = childLists[groupPosition].size();
		if (groupPosition == 0) {
			hasOwnMore = QZoneFeedData.getInstance().hasMoreFeeds();
			size += hasOwnMore ? 1 : 0;
		} else {
			hasFriendMore = QZoneFeedData.getInstance().hasMoreFriendFeeds();
			size += hasFriendMore ? 1 : 0;
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return childLists.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = listView.inflater.inflate(R.layout.feed_group_title,
					null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(groupTitles[groupPosition]);
		TextView tv = (TextView) convertView.findViewById(R.id.more);
		tv.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
