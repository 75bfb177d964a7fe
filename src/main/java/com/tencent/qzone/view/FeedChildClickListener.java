/*
 * Handles taps on rows of the two-group feed list. A row with no feed behind it is the extra
 * "more" row: it loads further feeds into that group, refills the group's list and turns on that
 * row's busy indicator. A row with a feed opens that feed. In both cases the shared selected index
 * is reset and the click counts as handled.
 */
package com.tencent.qzone.view;

import android.view.View;
import android.widget.ExpandableListView;

import com.tencent.qq.SkinActivity;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneTempData;

class FeedChildClickListener implements ExpandableListView.OnChildClickListener {
	final QZoneFeedListView feedList;

	FeedChildClickListener(QZoneFeedListView feedList) {
		this.feedList = feedList;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Feed feed = (Feed) feedList.feedListView.getExpandableListAdapter()
				.getChild(groupPosition, childPosition);
		// getChild returns null at or past the end of the list, which is the position where the
		// adapter puts the extra more row.
		if (feed == null) {
			if (groupPosition == 0) {
				QZoneFeedData.getInstance().loadMoreFeeds();
				feedList.fillFeeds(QZoneFeedData.getInstance().getCachedFeeds(), feedList.primaryFeeds);
			} else {
				QZoneFeedData.getInstance().loadMoreFriendFeeds();
				feedList.fillFeeds(QZoneFeedData.getInstance().getCachedFriendFeeds(), feedList.secondaryFeeds);
			}
			feedList.adapter.progressBars[groupPosition].setVisibility(View.VISIBLE);
			SkinActivity activity = (SkinActivity) feedList.context;
			feedList.adapter.statusImages[groupPosition].setImageDrawable(activity.getResources().getDrawable(R.drawable.listview_recyling_c));

		} else {
			feedList.openFeed(feed);
		}
		QZoneTempData.selectedIndex = 0;
		return true;
	}

}
