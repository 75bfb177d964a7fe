/*
 * Shows one feed as a list row. The constructor runs the file cache cleanup on the calling thread
 * and then inflates the row layout. bindFeed clears the recycled row and fills it according to
 * feed.type, loading images through ResLoader with this view as notifier. When a load finishes,
 * onComplete unregisters the view and posts a FeedItemRefresher to the list's handler so the rows
 * are bound again; onError only unregisters.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;
import com.tencent.qzone.view.util.DateUtil;

class FeedItemView extends LinearLayout implements ResNotifier {
	final QZoneFeedListView listView;
	Context context;
	LayoutInflater inflater;
	/**
	 * The feed last passed to bindFeed; null until the first bind.
	 */
	Feed feed;
	View rootView;
	TextView titleView;
	TextView typeView;
	TextView detailView;
	TextView commentCountView;
	TextView textView;
	TextView timeView;
	ImageView iconView;
	ImageView pictureView;
	ImageView portraitView;
	TextView arrowView;
	/**
	 * Child position the adapter sets after bindFeed; -1 means the row was never bound.
	 */
	public int childIndex = -1;
	/**
	 * Starts at -1; nothing in this class changes it.
	 */
	public int index = -1;

	public FeedItemView(QZoneFeedListView qZoneFeedListView,Context context) {
		super(context);
		this.listView = qZoneFeedListView;
		this.context = context;
		// Runs FileCacheCleaner synchronously, so every new row scans the cache directory on the
		// thread that builds it, before the layout is inflated.
		cleanFileCache();
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.custom_list_view, null);
		titleView = (TextView) rootView.findViewById(R.id.titleTV);
		typeView = (TextView) rootView.findViewById(R.id.typeIconTV);
		arrowView = (TextView) rootView.findViewById(R.id.arrowview);
		detailView = (TextView) rootView.findViewById(R.id.contentTV);
		commentCountView = (TextView) rootView.findViewById(R.id.commentCount);
		textView = (TextView) rootView.findViewById(R.id.textView);
		timeView = (TextView) rootView.findViewById(R.id.timeTV);
		iconView = (ImageView) rootView.findViewById(R.id.iconIV);
		pictureView = (ImageView) rootView.findViewById(R.id.rightIV);
		portraitView = (ImageView) rootView.findViewById(R.id.portrait);
		// The inflated layout becomes this LinearLayout's child, filling the width and wrapping
		// its height.
		LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(rootView, lp);
	}

	private void cleanFileCache() {      
		FileCacheCleaner cacher = new FileCacheCleaner(this);
		cacher.run();
	}

	/**
	 * The adapter reuses rows, so every bind starts here. It hides the title, detail, type, arrow,
	 * icon and picture views and clears their text and ellipsizing, and each case in bindFeed
	 * turns back on only what it needs.
	 */
	void resetViews() {
		titleView.setText("");
		titleView.setEllipsize(null);
		titleView.setVisibility(View.GONE);
		detailView.setText("");
		detailView.setEllipsize(null);
		detailView.setVisibility(View.GONE);
		textView.setText("");
		textView.setEllipsize(null);
		typeView.setVisibility(View.GONE);
		arrowView.setVisibility(View.GONE);
		pictureView.setImageDrawable(null);
		pictureView.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);

	}

	/**
	 * Center-crops the bitmap to a square on its shorter side. Example: 200x100 gives an x offset
	 * of (200-100)>>1 = 50 and a 100x100 crop; 100x300 gives a y offset of 100. A square bitmap
	 * passes through unchanged, a null one shows the empty placeholder, and the view is made
	 * visible in every case.
	 */
	void setPicture(Bitmap picture) {
		pictureView.setVisibility(View.VISIBLE);
		if (picture != null) {
			int width = picture.getWidth();
			int height = picture.getHeight();

			if (width > height) { // landscape
				picture = Bitmap.createBitmap(picture, (width - height) >> 1,
						0, height, height);

			} else if( height >width){// portrait
				picture = Bitmap.createBitmap(picture, 0,
						(height - width) >> 1, width, width);
			}
			pictureView.setAdjustViewBounds(true);
			pictureView.setImageBitmap(picture);
		} else {
			pictureView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_empty_img));
		}
	}

	@Override
	public void onError(ResTask task, Exception ex) {
		ResLoader.getInstance().removeNotifier(this);
	}

	/**
	 * Each type case decides which of title, detail, icon, type marker, arrow and picture are
	 * visible. Types with no case show only the user name, portrait and time. groupPosition
	 * matters only for the comment count.
	 */
	public void bindFeed(Feed feed, int groupPosition) {
		resetViews();
		this.feed = feed;

		int type = feed.type;

		// The user name is shown for every type when it is non-empty; case 10 sets it again even
		// when it is empty or null.
		if (feed.userName != null && feed.userName.length() > 0) {
			textView.setText(feed.userName);
		}

		switch (type) {
		// Title prefixed with 《 on one ellipsized line, plus the type marker; the summary becomes
		// a multi-line, dark gray detail.
		case 0:
			if (feed.title != null && feed.title.length() > 0) {
				titleView.setText("《" + feed.title);
				titleView.setSingleLine(true);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setVisibility(View.VISIBLE);
				typeView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			if (feed.summary != null && feed.summary.length() > 0) {
				detailView.setText(feed.summary);
				detailView.setVisibility(View.VISIBLE);
				detailView.setSingleLine(false);
				detailView.setTextColor(Color.rgb(0x39, 0x39, 0x39));
			} else {
				detailView.setVisibility(View.GONE);
			}
			break;

		// The mood text becomes a multi-line title and, when pictureUrl is set, its image shows on
		// the right; the detail is hidden.
		case 1:
			typeView.setVisibility(View.GONE);
			if (feed.moodContent != null && feed.moodContent.length() > 0) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setSingleLine(false);
				titleView.setText(feed.moodContent);
			} else {
				titleView.setVisibility(View.GONE);
			}
			detailView.setVisibility(View.GONE);
			if (feed.pictureUrl != null && feed.pictureUrl.length() > 0) {
				pictureView.setVisibility(View.VISIBLE);
				// getImage receives this view as notifier. A null result shows the placeholder
				// through setPicture, while an exception is swallowed and leaves the picture view
				// visible but empty.
				try {
					Bitmap img = ResLoader.getInstance().getImage(
							feed.pictureUrl, this, true);
					setPicture(img);
				} catch (Exception e) {
				}
			}
			break;

		// The message becomes the title, with the icon shown. The detail is userName, a full-width
		// colon and replyContent on at most two ellipsized lines; a null field is joined in as the
		// text "null".
		case 2:
			titleView.setSingleLine(false);
			titleView.setText(feed.message);
			titleView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);

			String text = feed.userName + "：" + feed.replyContent;
			detailView.setSingleLine(false);
			detailView.setMaxLines(2);
			detailView.setEllipsize(TextUtils.TruncateAt.END);
			detailView.setText(text);
			detailView.setVisibility(View.VISIBLE);
			break;

		// Shows only the image from photoUrl, with no title.
		case 3:
			titleView.setVisibility(View.GONE);
			try {
				Bitmap img = ResLoader.getInstance().getImage(
						feed.photoUrl, this, true);

				setPicture(img);
			} catch (Exception e) {
			}
			break;

		// Title from commentText, plus the icon, the nickname looked up for feed.uin followed by "
		// :", and the photoUrl image.
		case 4:
			if (feed.commentText != null && feed.commentText.length() > 0) {
				titleView.setText(feed.commentText);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			iconView.setVisibility(View.VISIBLE);
			String name = QZoneUserInfoData.getInstance().getNickname(
					feed.uin);
			detailView.setText(name + " :");
			detailView.setVisibility(View.VISIBLE);
			try {
				Bitmap img = ResLoader.getInstance().getImage(
						feed.photoUrl, this, true);
				setPicture(img);
			} catch (Exception e) {
			}
			break;

		// The mood text becomes the title; the detail pairs the nickname looked up for authorId
		// with commentText on up to two ellipsized lines.
		case 5:
			if (feed.moodText != null && feed.moodText.length() > 0) {
				titleView.setText(feed.moodText);
				titleView.setSingleLine(false);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}

			if (feed.commentText != null && feed.commentText.length() > 0) {
				text = QZoneUserInfoData.getInstance()
						.getNickname(feed.authorId)
						+ "："+ feed.commentText;
				detailView.setText(text);
				detailView.setSingleLine(false);
				detailView.setMaxLines(2);
				detailView.setEllipsize(TextUtils.TruncateAt.END);
				detailView.setVisibility(View.VISIBLE);
			} else {
				detailView.setVisibility(View.GONE);
			}
			iconView.setVisibility(View.VISIBLE);
			break;

		// Like case 5, but the detail takes feed.userName instead of a looked-up nickname.
		case 6:
			if (feed.moodText != null && feed.moodText.length() > 0) {
				titleView.setText(feed.moodText);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}

			if (feed.commentText != null && feed.commentText.length() > 0) {
				text = feed.userName + "："+ feed.commentText;
				detailView.setText(text);
				detailView.setVisibility(View.VISIBLE);
			} else {
				detailView.setVisibility(View.GONE);
			}
			iconView.setVisibility(View.VISIBLE);
			break;

		// When feed.authorId equals the logged-in uin from QZoneCheckData, that user's nickname is
		// looked up, written into feed.ownerName and shown before the title in brackets; otherwise
		// a fixed prefix replaces the name. The arrow view shows 》 after the single-line detail.
		case 7:
			titleView.setText(feed.commentText);
			titleView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			if(feed.authorId ==  QZoneCheckData.getInstance()
					.getUin()){
				feed.ownerName =QZoneUserInfoData.getInstance()
				.getNickname(QZoneCheckData.getInstance()
						.getUin());
				detailView.setText(feed.ownerName + "："+ "《" + feed.blogTitle +"》");
			}else{
				detailView.setText("好友：《" + feed.blogTitle +"》");
			}
			detailView.setSingleLine(true);
			detailView.setEllipsize(TextUtils.TruncateAt.END);
			arrowView.setText("》");
			arrowView.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.VISIBLE);
			break;

		// Same layout as case 0, with the title prefix "[转]《".
		case 8:
			if (feed.title != null && feed.title.length() > 0 ) {
				titleView.setText("[转]《" + feed.title);
				titleView.setSingleLine(true);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setVisibility(View.VISIBLE);
				typeView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			if (feed.summary != null && feed.summary.length() > 0) {
				detailView.setText(feed.summary);
				detailView.setVisibility(View.VISIBLE);
				detailView.setTextColor(Color.rgb(0x39, 0x39, 0x39));
				detailView.setSingleLine(false);
			} else {
				detailView.setVisibility(View.GONE);
			}
			break;

		// Same layout again, with the title prefix "转载了我的《".
		case 9:
			if (feed.title != null && feed.title.length() > 0) {
				titleView.setText("转载了我的《" + feed.title);
				titleView.setSingleLine(true);
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setVisibility(View.VISIBLE);
				typeView.setVisibility(View.VISIBLE);

			} else {
				titleView.setVisibility(View.GONE);
			}
			if (feed.summary != null && feed.summary.length() > 0) {
				detailView.setText(feed.summary);
				detailView.setVisibility(View.VISIBLE);
				detailView.setTextColor(Color.rgb(0x39, 0x39, 0x39));
				detailView.setSingleLine(false);
			} else {
				detailView.setVisibility(View.GONE);
			}
			break;

		// commentText becomes a title of up to two lines; the detail is commentReplyNick and
		// commentReplyContent joined by a full-width colon.
		case 10:
			textView.setText(feed.userName);
			titleView.setText(feed.commentText);
			titleView.setSingleLine(false);
			titleView.setMaxLines(2);
			titleView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			detailView.setText(feed.commentReplyNick + "：" + feed.commentReplyContent);
			detailView.setVisibility(View.VISIBLE);

			break;

		// Like case 0 with the prefix "修改《", but the summary's line limit and ellipsis are lifted
		// explicitly and its text color is not set.
		case 11:
			if (feed.title != null && feed.title.length() > 0) {
				titleView.setText("修改《" + feed.title);
				titleView.setVisibility(View.VISIBLE);
				titleView.setSingleLine(true);
				titleView.setMaxLines(1);
				typeView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}

			if (feed.summary != null && feed.summary.length() > 0) {
				detailView.setText(feed.summary);
				detailView.setVisibility(View.VISIBLE);
				detailView.setSingleLine(false);
				detailView.setEllipsize(null);
				detailView.setMaxLines(Integer.MAX_VALUE);
			} else {
				detailView.setVisibility(View.GONE);

			}
			break;

		// The user name goes through Html.fromHtml with a gray suffix appended; the message
		// becomes the title.
		case 12:
			String summary = feed.userName;
			if (summary != null && summary.length() > 0) {
				textView.setText(Html.fromHtml(summary
						+ "<font color=\"#919191\"> 给我留言</font>"));
			}
			titleView.setText(feed.message);
			titleView.setSingleLine(false);
			titleView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			break;

		// photoComment becomes the title; a single-line detail holds the nickname for feed.uin and
		// photoReplyContent, and the photoUrl image is loaded.
		case 41:
			titleView.setSingleLine(false);
			titleView.setText(feed.photoComment);
			titleView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			detailView.setSingleLine(true);
			String aText =  QZoneUserInfoData.getInstance().getNickname(feed.uin);
			detailView.setText( aText + "：" + feed.photoReplyContent);
			detailView.setVisibility(View.VISIBLE);
			try {
				Bitmap img = ResLoader.getInstance().getImage(
						feed.photoUrl, this, true);
				setPicture(img);
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}

		// The count shows only for group 1 when it is positive. INVISIBLE rather than GONE keeps
		// its space in the layout, so rows line up whether or not a count is shown.
		if ((feed.commentCount > 0) && (groupPosition == 1)) {
			commentCountView.setText(String.format("%d条评论",
					feed.commentCount));
			commentCountView.setVisibility(VISIBLE);
		} else {
			commentCountView.setVisibility(INVISIBLE);
		}

		// The portrait is looked up by feed.uin for every type, falling back to the default avatar
		// when loadPortrait returns null.
		Bitmap portrait = QZonePortraitData.getInstance().loadPortrait(
				feed.uin);
		if (portrait != null) {
			portraitView.setImageBitmap(portrait);
		} else {
			portraitView.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_avata));
		}

		// Time is set only for a positive pubDate, and type 2 shows the reply time instead. A
		// formatting failure shows dashes.
		if (feed.pubDate > 0) {

			try
			{
				if (feed.type == 2) 
				{
					timeView.setText(DateUtil
							.formatTimestamp(feed.replyTime));
				} else
				{
					timeView.setText(DateUtil.formatTimestamp(feed.pubDate));
				}
			}
			catch (Exception e) {
				timeView.setText("------");
			}

		}
	}

	@Override
	public boolean onComplete(ResTask task) {

		// Invalidates the portrait if it is visible, otherwise the picture. It then unregisters
		// and posts a FeedItemRefresher, so notifyDataSetChanged runs on the handler's thread and
		// the rows are bound again.
		if (portraitView.getVisibility() == View.VISIBLE) {
			portraitView.postInvalidate();
		} else if (pictureView.getVisibility() == View.VISIBLE) {
			pictureView.postInvalidate();
		}
		ResLoader.getInstance().removeNotifier(this);
		listView.handler.post(new FeedItemRefresher(this));
		return true;
	}

}
