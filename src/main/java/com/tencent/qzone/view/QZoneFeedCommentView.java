/*
 * Shows one feed item (a mood, a guest message, a photo comment, a blog comment or a message feed)
 * with its replies in a list, under a header holding the item's text, time, reply count and
 * optional photo or avatar. handleMessage drives it: it stores the message code in currentType,
 * lets readArguments copy that type's bundle keys into fields, then reads cached data from the
 * singletons, queuing a network request and a loading indicator when nothing is cached. The built
 * FeedCommentData rows go to the adapter, and the title bar is filled from a cached Profile or a
 * placeholder. Back navigation, refreshes after a reply is sent, and reloads all branch on the
 * same currentType, so it must be set by handleMessage first.
 */
package com.tencent.qzone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cannon.CommentReply;
import cannon.GuestMessage;
import cannon.MessageFeed;
import cannon.MessageReply;
import cannon.Mood;
import cannon.PhotoCommentFeed;
import cannon.Profile;

import com.tencent.qq.MainActivity;
import com.tencent.qq.QQMessageHandler;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.MoodWithComment;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Created once per activity; its views are inflated up front and reused for every item shown,
 * which is why each load clears the list and header state first.
 */
public class QZoneFeedCommentView extends QZoneBaseView implements
		View.OnClickListener {

	/**
	 * Message code that picks both the bundle keys to read and the render branch; codes 900, 901
	 * and 303 leave it unchanged, so those messages re-render the previous item.
	 */
	int currentType;
	Drawable faceDrawable;

	/**
	 * initViews must run before the touch listener is set, because it creates listView; the data
	 * singletons are fetched first so the render code can use them.
	 */
	public QZoneFeedCommentView(Activity activity, Handler handler) {
		super(activity, handler);

		this.inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		moodData = QZMoodData.getInstance();
		messageData = QZoneMessageData.getInstance();
		albumData = QZAlbumData.getInstance();
		blogData = QZoneBlogData.getInstance();
		items = new ArrayList<FeedCommentData>();

		initViews(activity);
		listView.setOnTouchListener(new FeedCommentTouchListener(
				QZoneFeedCommentView.this));
	}

	/**
	 * Space owner and comment author read from the bundle; spaceUin is kept across messages when
	 * the key is absent.
	 */
	long spaceUin;
	long commentUin;
	String commentId;

	/**
	 * Returns null when the reply has uin 0, and callers skip nulls, so such replies produce no
	 * row.
	 */
	private FeedCommentData buildReplyItem(MessageReply item) {
		FeedCommentData data = null;
		if (item.uin == 0) {
			// no item without a replier uin
		} else {

			data = new FeedCommentData(this);
			data.portraitUin = item.uin;
			data.nickName = item.getContent();
			data.userName = item.getNickname();
			data.replyContent = DateUtil.formatTimestamp(item.pubdate);

		}
		return data;
	}

	/**
	 * Builds a comment row that also carries the parent mood's id, owner and text, so a click on
	 * the row has what it needs to open that comment's replies.
	 */
	private FeedCommentData buildMoodItem(Mood item, String msgId, long msgUin) {
		FeedCommentData data = new FeedCommentData(this);
		data.portraitUin = item.uin;
		data.nickName = item.content;
		data.userName = item.nickname;

		// With 3 replies the time line reads as the relative time, a space, then "3" and the reply
		// suffix; with 0 only the relative time is shown.
		if (item.replyCount > 0) {
			// pubDate is in seconds and Date takes milliseconds; the long literal makes the
			// product long, so it cannot overflow int.
			data.replyContent = DateUtil.formatRelativeTime(new Date(
					item.pubDate * 1000L)) + " " + item.replyCount + "条回复";
		} else {
			data.replyContent = DateUtil.formatRelativeTime(new Date(
					item.pubDate * 1000L));
		}
		data.ownerUin = msgUin;
		data.moodId = msgId;
		data.moodText = item.content;
		data.moodTime = item.pubDate;
		data.commentUin = item.uin;
		data.commentId = item.tid;
		return data;
	}

	/**
	 * Asks the loader for the image and passes a notifier so that a late download can update the
	 * view; a null result falls back to whatever headerBitmap was set earlier.
	 */
	private void loadHeaderPhoto(String url) {
		try {
			Bitmap bitmap = ResLoader.getInstance().getImage(
					url,
					new FeedImageLoadNotifier(QZoneFeedCommentView.this, url),
					false);
			if (bitmap != null) {
				rootView.findViewById(R.id.Feed_CommentPhoto).setVisibility(
						View.VISIBLE);
				((ImageView) rootView.findViewById(R.id.Feed_CommentPhoto))
						.setAdjustViewBounds(true);
				((ImageView) rootView.findViewById(R.id.Feed_CommentPhoto))
						.setImageBitmap(bitmap);
			} else {
				scaleHeaderPhoto();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Scales headerBitmap to fit inside the max width and height while keeping its aspect ratio;
	 * it does nothing when no bitmap was set.
	 */
	private void scaleHeaderPhoto() {
		if (headerBitmap != null) {
			int width = headerBitmap.getWidth();
			int height = headerBitmap.getHeight();
			int maxWidth = context.getResources().getDimensionPixelSize(
					R.dimen.Feed_CommentMaxWidth);
			int maxHeight = context.getResources().getDimensionPixelSize(
					R.dimen.Feed_CommentMaxHeight);
			// Example with limits of 200 by 200 and a 400 by 300 bitmap: w is 0.5 and h is about
			// 0.67, so the smaller factor wins and the result is 200 by 150.
			float w = (float) maxWidth / width;
			float h = (float) maxHeight / height;

			if (w < h) {
				headerBitmap = Bitmap.createScaledBitmap(headerBitmap,
						maxWidth, (int) (height * w), false);
			} else {
				headerBitmap = Bitmap.createScaledBitmap(headerBitmap,
						(int) (width * h), maxHeight, false);
			}

			rootView.findViewById(R.id.Feed_CommentPhoto).setVisibility(
					View.VISIBLE);
			((ImageView) rootView.findViewById(R.id.Feed_CommentPhoto))
					.setImageBitmap(headerBitmap);
		}
	}

	/**
	 * Field initializers run after the superclass constructor returns, so this.context here is
	 * whatever that constructor assigned.
	 */
	public final QQMessageHandler messageHandler = new FeedCommentImageHandler(
			QZoneFeedCommentView.this, this.context);

	/**
	 * For count "12" the text is the two-character prefix, "12", then the suffix, and the blue
	 * span covers offsets 2 to 4, which is just the digits.
	 */
	public SpannableString buildCountText(String count) {
		String noLabelText = "共有" + count + "条评论";
		SpannableString text = new SpannableString(noLabelText);
		text.setSpan(
				new ForegroundColorSpan(Color.rgb(53, 126, 190)), "共有".length(),
				"共有".length() + count.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return text;
	}

	/**
	 * Produces two lines, with only the title styled: bold, size 14 and blue; the content after
	 * the newline keeps the default style.
	 */
	SpannableString buildTitleSpan(String title, String content) {
		SpannableString text = new SpannableString(title + "\n" + content);

		text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(new AbsoluteSizeSpan(14), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setSpan(new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0,
				title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return text;
	}

	@Override
	public String handleMessage(Message msg) {
		// Re-attaches this view's image handler each time, since another view may have replaced it
		// while this one was hidden.
		UICore.attachHandler(messageHandler);

		// Every code except these three wipes the previous item's rows, count, time and photo
		// before the new one is drawn.
		if (msg.what != 313
				&& msg.what != 3082
				&& msg.what != 303) {

			resetState();
		}

		if (msg.what != 900
				&& msg.what != 901
				&& msg.what != 303) {
			currentType = msg.what;
		}

		if (msg.what == 901) {
		}

		Bundle bundle = msg.getData();
		// Has to follow the currentType update, because readArguments picks which keys to read by
		// currentType.
		this.readArguments(bundle);

		int type = currentType;
		String title = null;

		// Every branch sets currentUin, which picks the profile the title bar shows after the
		// switch, and a title string that is returned to the caller.
		switch (type) {
		case 307:
			barFacade.setElementEnabled(1, true);
			avatarView.setVisibility(View.GONE);

			currentUin = userUin;
			// Cached mood and comments, asked for with pageSize 100 and pageIndex 1; null means
			// they have not been fetched yet.
			MoodWithComment moodComments = moodData.popMoodWithComment(
					userUin, moodId, pageSize, pageIndex);

			items.clear();

			if (moodComments != null) {
				List<Mood> coms = moodComments.comments;
				Mood mood = moodComments.mood;
				// A photo URL from the bundle takes precedence over the one stored with the mood.
				if (photoUrl == null || photoUrl.trim().length() == 0) {
					photoUrl = mood.richVal2;
				}
				this.contentView.setText(mood.content);
				this.timeView.setText(DateUtil
						.formatTimestamp(mood.pubDate));

				timeView.setText(DateUtil
						.formatRelativeTime(new Date(mood.pubDate * 1000L)));
				if (coms != null && coms.size() > 0) {
					countView
							.setText(buildCountText(String.valueOf(coms.size())));
					countView.setVisibility(View.VISIBLE);
				} else {
					countView.setVisibility(View.GONE);
				}

				// A null comment list loops over an empty list, so the header still shows but no
				// rows are added.
				for (Mood item : coms != null ? coms : new ArrayList<Mood>()) {
					FeedCommentData data = buildMoodItem(item, mood.tid,
							mood.uin);
					items.add(data);
				}
				// Data came from the cache, so the loading indicator is turned off right away.
				new QZonePrograssCMD(handler, false, "").sendProgress();
			} else {
				this.countView.setVisibility(View.GONE);
				// Nothing is cached yet: the request is queued, and the header shows the text and
				// time passed in the bundle until the data arrives.
				moodData.requestMood(userUin, moodId);

				this.contentView.setText(text);
				this.timeView.setText(timeText);

				showLoading();
			}

			if (this.userName != null) {
				title = ProfileModel.sayLabelOf(this.userName);
				headerName = this.userName;
			}

			if (photoUrl != null && photoUrl.length() > 0) {
				rootView.findViewById(R.id.Feed_CommentPhoto).setVisibility(
						View.VISIBLE);
				this.loadHeaderPhoto(photoUrl);
			} else {
				scaleHeaderPhoto();
			}

			break;
		case 309:
			avatarView.setVisibility(View.GONE);
			GuestMessage message = messageData.getMessage(spaceUin, msgId);
			// Replying is allowed when the viewer owns the space, when the message is not cached
			// yet, or when the viewer wrote the message.
			if (spaceUin == QZoneCheckData.getInstance().getUin()
					|| message == null
					|| message.userid == QZoneCheckData.getInstance()
							.getUin()) {
				barFacade.setElementEnabled(1, true);
			} else {
				barFacade.setElementEnabled(1, false);
			}

			// -1 fails the currentUin > 0 check below, so the viewer's own profile is never put in
			// the title; a cached message then sets currentUin to its author anyway.
			if (messageUin != QZoneCheckData.getInstance().getUin()) {
				currentUin = messageUin;
			} else {
				currentUin = -1;
			}

			if (message != null) {
				String content = message.getContent().replace("[图片]", "[表情]");
				currentUin = message.userid;
				this.contentView.setText(content);
				this.timeView.setText(DateUtil
						.formatTimestamp(message.pubdate));

				items.clear();
				if (message.replylist != null
						&& message.replylist.size() > 0) {
					// The count is shown only when the first reply has a positive uin; rows are
					// still built below, skipping replies with uin 0.
					if (message.replylist.get(0).uin > 0) {
						countView.setText(buildCountText(String
								.valueOf(message.replylist.size())));
						countView.setVisibility(View.VISIBLE);
					} else {
						countView.setVisibility(View.GONE);
					}

				} else {
					countView.setVisibility(View.GONE);
				}
				for (MessageReply item : message.replylist != null ? message.replylist
						: new ArrayList<MessageReply>()) {
					FeedCommentData data = buildReplyItem(item);
					if (data != null) {
						items.add(data);
					}
				}
				userName = message.username;
				headerName = userName;
				title = userName + "的留言";

				new QZonePrograssCMD(handler, false, "").sendProgress();
			} else {

				this.countView.setVisibility(View.GONE);
				this.contentView.setText(text);
				this.timeView.setText(timeText);

				showLoading();
				headerName = "";
				title = "";
			}
			break;
		case 3035:
			barFacade.setElementEnabled(1, true);
			title = ProfileModel.replyLabelOf(null);

			// Reads the photo comment left in the shared temp holder, so that field must be set
			// before this message arrives; it is used without a null check.
			photoFeed = QZoneTempData.photoCommentFeed;
			this.contentView.setText(photoFeed.comment);
			this.timeView.setText(DateUtil
					.formatTimestamp(photoFeed.pubDate));

			currentUin = photoFeed.cmtUin;

			items.clear();
			ArrayList<CommentReply> replies = photoFeed.replyList;
			if (replies != null && replies.size() > 0) {
				countView.setText(buildCountText(String.valueOf(replies.size())));
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.GONE);
			}
			for (CommentReply item : replies != null ? replies
					: new ArrayList<CommentReply>()) {
				FeedCommentData data = new FeedCommentData(this);
				data.portraitUin = item.uin;
				data.nickName = item.content;
				data.userName = item.nickname;
				data.replyContent = DateUtil.formatTimestamp(item.pubdate);

				items.add(data);
			}
			new QZonePrograssCMD(handler, false, "").sendProgress();
			break;
		case 3034:
			barFacade.setElementEnabled(1, true);
			avatarView.setVisibility(View.VISIBLE);
			String moodAuthor1 = this.moodUserNameText;

			title = ProfileModel.commentLabelOf(moodAuthor1);
			headerName = this.moodUserNameText;
			this.contentView
					.setText(buildTitleSpan(this.moodUserNameText, this.moodText));
			// The header and avatar show the commenter, not the mood owner.
			currentUin = commentUin;
			this.timeView.setText(DateUtil
					.formatTimestamp(this.moodTime));

			@SuppressWarnings({ "unchecked" })
			ArrayList<Mood> comments1 = (ArrayList<Mood>) moodData
					.getCommentReplies(moodUin, moodKey, commentUin, commentId);

			// No cached replies: a request is queued and the list stays empty until a later
			// message brings them.
			if (comments1 == null) {
				moodData.requestCommentReplies(moodUin, moodKey, commentUin,
						commentId);
			}

			items.clear();
			if (comments1 != null) {
				if (comments1 != null) {
					if (comments1.size() > 0) {
						countView.setText(buildCountText(String
								.valueOf(comments1.size())));
						countView.setVisibility(View.VISIBLE);
					} else {
						countView.setVisibility(View.GONE);
					}
				}
				new QZonePrograssCMD(handler, false, "").sendProgress();

				// list the comments oldest first
				int n = comments1.size();
				boolean isReverse = false;
				if (n >= 2) {
					Mood first = comments1.get(0);
					Mood last = comments1.get(n - 1);
					if (first.pubDate > last.pubDate) {
						isReverse = true;
					}
				}

				if (!isReverse) {
					for (Mood mood : comments1) {
						FeedCommentData data = new FeedCommentData(this);
						data.portraitUin = mood.uin;
						data.nickName = mood.content;
						data.userName = mood.nickname;
						data.replyContent = DateUtil
								.formatTimestamp(mood.pubDate);

						items.add(data);
					}
				} else {
					for (int i = n - 1; i >= 0; i--) {
						Mood mood = comments1.get(i);
						FeedCommentData data = new FeedCommentData(this);
						data.portraitUin = mood.uin;
						data.nickName = mood.content;
						data.userName = mood.nickname;
						data.replyContent = DateUtil
								.formatTimestamp(mood.pubDate);
						items.add(data);
					}

				}

			}
			// When no portrait is cached the avatar falls back to the default contact drawable.
			Bitmap bm1 = QZonePortraitData.getInstance().loadPortrait(
					this.currentUin);
			if (bm1 != null) {
				avatarView.setImageBitmap(bm1);
			} else {
				avatarView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.mm_title_btn_contact_normal));
			}

			break;

		case 3032:
			barFacade.setElementEnabled(1, true);
			((ImageView) rootView.findViewById(R.id.Feed_CommentPhoto))
					.setImageBitmap(null);
			rootView.findViewById(R.id.Feed_CommentPhoto).setVisibility(
					View.GONE);

			avatarView.setVisibility(View.VISIBLE);

			int stockCount = -1;
			List<CommentReply> blogReplayComments = QZoneBlogData.getInstance()
					.getCommentReplies(blogUin, blogId, blogCmtId);
			title = ProfileModel.diaryCommentLabelOf(this.blogCmtNick);
			headerName = this.blogCmtNick;

			this.contentView
					.setText(buildTitleSpan(this.blogCmtNick, this.blogCmtText));

			this.timeView.setText(DateUtil
					.formatTimestamp(this.blogCmtTime));

			currentUin = this.blogCmtUin;

			// With nothing cached, the first comment page of the blog is requested and the loading
			// indicator is shown; otherwise the indicator is turned off.
			if (blogReplayComments == null) {
				QZoneBlogData.getInstance().requestFirstCommentPage(blogUin,
						blogId);
				new QZonePrograssCMD(handler, true, getString(R.string.loading))
						.sendProgress();
				items.clear();
			} else {
				new QZonePrograssCMD(handler, false, "").sendProgress();
			}
			items.clear();
			if (blogReplayComments != null) {
				if (blogReplayComments != null) {
					if (blogReplayComments.size() > 0) {
						stockCount = blogReplayComments.size();

						countView
								.setText(buildCountText(String.valueOf(stockCount)));
						countView.setVisibility(View.VISIBLE);

					} else {
						countView.setVisibility(View.GONE);
					}

				}
				for (CommentReply comment : blogReplayComments) {
					FeedCommentData data = new FeedCommentData(this);
					data.portraitUin = comment.uin;
					data.nickName = comment.content;
					data.userName = comment.nickname;
					data.portraitUin = comment.uin;
					// A pubdate of 0 or less gives an empty time rather than a formatted one.
					if (comment.pubdate > 0) {
						data.replyContent = DateUtil
								.formatTimestamp(comment.pubdate);
					} else {
						data.replyContent = "";
					}

					items.add(data);
				}
			}
			Bitmap bm2 = QZonePortraitData.getInstance().loadPortrait(
					this.currentUin);
			if (bm2 != null) {
				avatarView.setImageBitmap(bm2);
			} else {
				avatarView.setImageDrawable(context.getResources().getDrawable(
						R.drawable.mm_title_btn_contact_normal));
			}

			break;
		case 3033:
			barFacade.setElementEnabled(1, true);
			avatarView.setVisibility(View.GONE);

			// QZoneTempData.messageFeed and pendingText must be set before this message is sent.
			MessageFeed fee = QZoneTempData.messageFeed;

			title = QZoneTempData.pendingText;
			headerName = QZoneTempData.pendingText;

			items.clear();

			this.contentView.setText(fee.message);

			ArrayList<MessageReply> replylist = fee.replylist;
			// As with guest messages, the count is shown only when the first reply has a positive
			// uin.
			if (replylist != null && replylist.size() > 0) {
				if (replylist.get(0).uin > 0) {
					countView.setText(buildCountText(String
							.valueOf(replylist.size())));

					countView.setVisibility(View.VISIBLE);
				} else {
					countView.setVisibility(View.GONE);
				}

			} else {
				countView.setVisibility(View.GONE);
			}

			for (MessageReply replyitem : replylist != null ? replylist
					: new ArrayList<MessageReply>()) {
				FeedCommentData data = new FeedCommentData(this);
				data.portraitUin = replyitem.uin;
				data.nickName = replyitem.content;
				data.userName = replyitem.nickname;
				// Message feed replies carry no time, so each row's time line is left empty.
				data.replyContent = "";
				items.add(data);
			}
			new QZonePrograssCMD(handler, false, "").sendProgress();

			break;
		}

		// The codes that keep currentType also leave the adapter's rows untouched.
		if (msg.what != 900
				&& msg.what != 901
				&& msg.what != 303) {
			adapter.setItems(items);
		}

		// A cached profile fills the title bar; otherwise headerName is shown bold and white over
		// a grey dashed line until profile data arrives as code 900.
		if (currentUin > 0) {
			Profile profile = QZoneUserInfoData.getInstance().getProfile(
					currentUin);
			if (profile != null) {
				this.showProfileHeader(profile);
			} else {
				if (headerName != null) {
					SpannableString text = new SpannableString(headerName
							+ "\n" + "-- --- ---");

					text.setSpan(new StyleSpan(Typeface.BOLD), 0,
							headerName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					text.setSpan(
							new AbsoluteSizeSpan(
									context.getResources()
											.getDimensionPixelSize(
													R.dimen.LocalPOI_DistanceTextSize)),
							0, headerName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					text.setSpan(new ForegroundColorSpan(Color.rgb(255, 255,
							255)), 0, headerName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					text.setSpan(new ForegroundColorSpan(Color.rgb(117, 117,
							117)), headerName.length(), text.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					this.titleView.setText(text);
				}
			}
		}

		// Null for the 3032 and 3034 branches, whose titles are always set, is not possible; the
		// 307 branch returns null when no user name was passed.
		return title;
	}

	@Override
	public void load() {

	}

	public void setHeaderBitmap(Bitmap bitmap) {
		headerBitmap = bitmap;
	}

	/**
	 * Copies the current type's bundle keys into fields; most keys keep the previous value when
	 * absent, but some reset (messageuin to 0, isfromfeedlist to false, messageUserName to an
	 * empty string), and a null bundle changes nothing.
	 */
	void readArguments(Bundle bundle) {

		if (bundle != null) {
			switch (currentType) {
			case 307:
				if (bundle.containsKey("feedkey")) {
					moodData.setTid(bundle.getString("feedkey"));
				}

				// buid sets both currentUin and userUin, since the mood branch loads by userUin
				// and reloads by currentUin.
				if (bundle.containsKey("buid")) {
					this.currentUin = bundle.getLong("buid");
					this.userUin = this.currentUin;
				}

				this.moodId = bundle.containsKey("moodid") ? bundle
						.getString("moodid") : moodId;
				this.text = bundle.containsKey("MOOD_TEXT") ? bundle
						.getString("MOOD_TEXT") : text;

				this.userName = bundle.containsKey("MOOD_USERNAME") ? bundle
						.getString("MOOD_USERNAME") : userName;

				// moodusername overrides any MOOD_USERNAME read just above it.
				if (bundle.containsKey("moodusername")) {
					this.moodAuthor = bundle.getString("moodusername");
					this.userName = moodAuthor;
				}

				// Without MOOD_TIME the time text is reset to empty rather than kept.
				if (bundle.containsKey("MOOD_TIME")) {
					timeText = DateUtil.formatTimestamp(bundle
							.getInt("MOOD_TIME"));
				} else {
					timeText = "";
				}
				break;
			case 309:
				messageUin = bundle.containsKey("messageuin") ? bundle
						.getLong("messageuin") : 0;
				msgId = bundle.containsKey("msgid") ? bundle.getInt("msgid")
						: msgId;
				spaceUin = bundle.containsKey("spaceUin") ? bundle
						.getLong("spaceUin") : spaceUin;
				text = bundle.containsKey("message") ? bundle
						.getString("message") : text;
				if (bundle.containsKey("messageUserName")) {
					this.userName = bundle.getString("messageUserName");
					this.messageUserName = bundle.getString("messageUserName");
				}
				timeText = bundle.containsKey("pubdate") ? DateUtil
						.formatTimestamp(bundle.getInt("pubdate")) : timeText;
				break;
			case 3034:
				if (bundle.containsKey("buid")) {
					this.moodUin = bundle.getLong("buid");
				}
				if (bundle.containsKey("moodid")) {
					this.moodKey = bundle.getString("moodid");
				}
				if (bundle.containsKey("cmtuin")) {
					this.commentUin = bundle.getLong("cmtuin");
				}
				if (bundle.containsKey("cmtid")) {
					this.commentId = bundle.getString("cmtid");
				}

				if (bundle.containsKey("moodusername")) {
					this.moodAuthor = bundle.getString("moodusername");
				}

				if (bundle.containsKey("MOOD_TEXT")) {
					this.moodText = bundle.getString("MOOD_TEXT");
				}

				if (bundle.containsKey("moodtext")) {
					this.text = bundle.getString("moodtext");
				}

				if (bundle.containsKey("MOOD_USERNAME")) {
					this.moodUserNameText = bundle.getString("MOOD_USERNAME");
				}

				if (bundle.containsKey("MOOD_TIME")) {
					this.moodTime = bundle.getInt("MOOD_TIME");
				}

				if (bundle.containsKey("isfromfeedlist")) {
					this.fromFeedList = bundle.getBoolean("isfromfeedlist");
				} else {
					this.fromFeedList = false;
				}

				break;
			case 3032:

				if (bundle.containsKey("bloguin")) {
					this.blogUin = bundle.getLong("bloguin");
				}

				if (bundle.containsKey("blogid")) {
					this.blogId = bundle.getInt("blogid");
				}

				if (bundle.containsKey("blogcmtid")) {
					this.blogCmtId = bundle.getInt("blogcmtid");
				}

				if (bundle.containsKey("blogcmtnick")) {
					this.blogCmtNick = bundle.getString("blogcmtnick");
				}

				if (bundle.containsKey("blogcmt")) {
					this.blogCmtText = bundle.getString("blogcmt");
				}

				if (bundle.containsKey("blogcmtpubdate")) {
					this.blogCmtTime = bundle.getInt("blogcmtpubdate");
				}

				if (bundle.containsKey("blogcmtuin")) {
					this.blogCmtUin = bundle.getLong("blogcmtuin");
				}

				if (bundle.containsKey("isfromfeedlist")) {
					this.fromFeedList = bundle.getBoolean("isfromfeedlist");

				} else {
					this.fromFeedList = false;
				}
				break;
			case 3033:
				this.currentUin = bundle.containsKey("messageuin") ? bundle
						.getLong("messageuin") : this.currentUin;
				this.userName = bundle.containsKey("messageUserName") ? bundle
						.getString("messageUserName") : "";
				text = bundle.containsKey("message") ? bundle
						.getString("message") : text;
				timeText = bundle.containsKey("pubdate") ? DateUtil
						.formatTimestamp(bundle.getInt("pubdate")) : timeText;
				break;
			}

		}
	}

	/**
	 * The title is rewritten only when age, astro or birthday is non-zero, so a profile with all
	 * three at zero leaves the current title in place.
	 */
	void showProfileHeader(Profile profile) {
		if (profile.age != 0 || profile.astro != 0 || profile.birthday != 0) {
			String nick = profile.nickname;
			String astro = StringUtil.zodiacName(profile.astro);
			String gender = StringUtil.genderName(profile.gender);
			String age = String.valueOf(profile.age) + "岁";
			String area = profile.city;

			// Example: a profile with nick "Lee" gives "Lee" on the first line and gender, age,
			// zodiac and city on the second, separated by two spaces each.
			SpannableString text = new SpannableString(nick + "\n" + gender
					+ "  " + age + "  " + astro + "  " + area);

			text.setSpan(new StyleSpan(Typeface.BOLD), 0, nick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text.setSpan(
					new AbsoluteSizeSpan(QZoneContant.bodyTextSize), 0,
					nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text.setSpan(
					new ForegroundColorSpan(Color.rgb(55, 116, 161)), 0,
					nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text.setSpan(new ForegroundColorSpan(Color.rgb(117, 117, 117)),
					nick.length(), text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text.setSpan(new AbsoluteSizeSpan(QZoneContant.titleTextSize),
					nick.length(), text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			this.titleView.setText(text);

		}
	}

	@Override
	public boolean handleAction(int action) {
		boolean handled = false;
		if (action == KeyEvent.KEYCODE_BACK) {
			inputEdit.setText(null);
			switch (currentType) {
			case 3034:
				// The bundle carries the same keys that the mood branch of readArguments reads
				// (buid, moodid, moodusername, MOOD_TEXT), so the comment view is shown again for
				// the parent mood.
				Bundle bundle = new Bundle();
				bundle.putLong("buid", this.moodUin);
				bundle.putString("moodid", this.moodKey);

				if (this.moodAuthor != null) {
					bundle.putString("moodusername", this.moodAuthor);
				}
				bundle.putString("MOOD_TEXT", this.text);

				new QZoneShiftViewCMD(QZoneContant.feedCommentViewClassName,
						bundle, this.handler, false).sendShiftView();

				new QZonePrograssCMD(handler, true, getString(R.string.loading))
						.sendProgress();
				break;
			case 3032:
				// Goes to the blog feed view with the blog id and author, and shows loading while
				// it fetches.
				bundle = new Bundle();
				bundle.putInt("blogid", this.blogId);
				bundle.putLong("authorid", this.blogUin);
				bundle.putBoolean("isBrief", true);
				bundle.putString("title", this.blogCmtText);

				new QZoneShiftViewCMD(QZoneContant.blogFeedViewClassName,
						bundle, this.handler, false).sendShiftView();

				new QZonePrograssCMD(handler, true, getString(R.string.loading))
						.sendProgress();
				break;
			default:
				// Other types just send code 102 to the host handler.
				handler.sendEmptyMessage(102);
				break;
			}

			handled = true;
		}

		return handled;
	}

	@Override
	public ViewGroup getRootView() {
		// The title view was detached from rootView in initViews so that it can be placed in the
		// parent activity's tab bar here; a view can have only one parent.
		MainActivity mainActivity = (MainActivity) ((Activity) this.context)
				.getParent();
		mainActivity.setTabContent(titleView);
		return rootView;
	}

	@Override
	public boolean handleOtherMessage(Message msg) {
		boolean handled = false;
		switch (msg.what) {
		// After a reply is sent, a toast is shown and a refresh is scheduled 2 seconds later on a
		// timer that is created once and then reused.
		case 5001:
		case 2002:
		case 2004:
			QqActivity.showToast((Activity) context, 0, getString(R.string.reply_sent));
			if (taskTimer == null)
				taskTimer = new Timer();
			taskTimer.schedule(new FeedCommentRefreshTask(this), 2000L);
			replyDialog.clearInput();
			handled = true;
			break;
		case 2003:
			// Scrolls to the last row; header views count as positions, so with one header and 5
			// items the selection is 5.
			listView.setSelection(listView.getHeaderViewsCount() + items.size() - 1);
			handled = true;
			break;
		// Profile data arrived: the title bar is redrawn if the profile is now cached; the message
		// is not marked handled.
		case 900:
			Profile profile = QZoneUserInfoData.getInstance().getProfile(
					this.currentUin);
			if (profile != null) {
				showProfileHeader(profile);
			}
			break;
		case 901:
			Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
			new QZonePrograssCMD(handler, false, "").sendProgress();
			break;
		}

		return handled;
	}

	@Override
	public void release() {
		switch (currentType) {
		case 307:
			moodData.requestMood(currentUin, moodId);
			showLoading();
			break;
		case 3032:
			showLoading();
			QZoneBlogData.getInstance().requestFirstCommentPage(blogUin, blogId);
			break;
		case 309:
			messageData.fetchMessage(this.spaceUin, this.msgId);
			showLoading();
			break;
		case 3034:
			showLoading();
			moodData.requestCommentReplies(moodUin, moodKey, commentUin,
					commentId);
			break;
		}
	}

	@Override
	public void onHide() {
		// Re-attaches the image handler and shows the reply panel that onDestroy hides.
		UICore.attachHandler(messageHandler);
		panelLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		panelLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears the per-item header state so that the previous item's photo, count and time cannot
	 * leak into the next one.
	 */
	public void resetState() {
		timeText = "";
		countView.setVisibility(View.GONE);
		items.clear();
		photoUrl = null;
		rootView.findViewById(R.id.Feed_CommentPhoto).setVisibility(View.GONE);
		((ImageView) rootView.findViewById(R.id.Feed_CommentPhoto))
				.setImageBitmap(null);
	}

	protected void showLoading() {
		new QZonePrograssCMD(handler, true, getString(R.string.loading))
				.sendProgress();
	}

	LinearLayout sideLayout;

	ViewGroup rootView;
	private View headerView;
	private Timer taskTimer;
	TextView countView;

	private ImageView avatarView;
	ListView listView;
	EditText inputEdit;
	InputMethodManager inputMethodManager;
	private TextView timeView;
	private LinearLayout panelLayout;
	private TextView contentView;
	private String text;
	private String timeText;
	QZoneMessageData messageData;
	private long messageUin;
	private String messageUserName;
	int msgId;
	private FeedCommentAdapter adapter;

	private ViewGroupBarFacade barFacade;
	private ReplyDialog replyDialog;
	String moodId;
	TextView titleView;

	ImageView faceToggleView;

	private LayoutInflater inflater;

	protected void initViews(Activity activity) {

		this.inflater = LayoutInflater.from(context);

		this.rootView = (ViewGroup) this.inflater.inflate(
				R.layout.feedcommentview, null);

		titleView = (TextView) rootView.findViewById(R.id.Feed_CommentTitle);
		// The title view is removed from the inflated tree because getRootView places it in the
		// activity's tab content.
		rootView.removeView(titleView);
		this.panelLayout = (LinearLayout) rootView
				.findViewById(R.id.Feed_CommentInputPanel);

		this.listView = (ListView) rootView
				.findViewById(R.id.Feed_CommentListView);
		this.listView.setOnItemClickListener(this.itemClickListener);

		this.headerView = this.inflater.inflate(
				R.layout.feedcommentlistviewheader, null);
		this.countView = (TextView) headerView
				.findViewById(R.id.Feed_CommentCount);

		sideLayout = (LinearLayout) headerView
				.findViewById(R.id.Feed_CommentSide);
		this.contentView = (TextView) headerView
				.findViewById(R.id.Feed_CommentContent);
		this.timeView = (TextView) headerView
				.findViewById(R.id.Feed_CommentTime);
		this.avatarView = (ImageView) headerView
				.findViewById(R.id.Feed_CommentPortrait);

		// The header is added with isSelectable false, so clicks on it do not reach the item
		// listener; it is added before setAdapter, which older Android versions require.
		this.listView.addHeaderView(headerView, null, false);

		adapter = new FeedCommentAdapter(QZoneFeedCommentView.this);
		this.listView.setAdapter(adapter);
		replyDialog = new ReplyDialog(activity);
		barFacade = QZoneUIUtil.createReplyBar(context, handler, replyDialog);

		Button replyBtn = (Button) rootView
				.findViewById(R.id.Feed_CommentSendButton);
		this.inputEdit = (EditText) rootView
				.findViewById(R.id.Feed_CommentInput);
		replyBtn.setOnClickListener(new FeedCommentReplyClickListener(
				QZoneFeedCommentView.this));

		ImageView backBtn = (ImageView) rootView
				.findViewById(R.id.Feed_CommentBackButton);
		backBtn.setOnClickListener(this);

		faceToggleView = (ImageView) rootView
				.findViewById(R.id.Feed_CommentFaceButton);
		faceDrawable = faceToggleView.getDrawable();
		faceToggleView.setOnClickListener(this);

		ImageView gMenuBtn = (ImageView) rootView
				.findViewById(R.id.Feed_CommentGMenu);
		gMenuBtn.setOnClickListener(this);
	}

	/**
	 * Created in a field initializer, so it already exists when the constructor calls initViews
	 * and sets it on the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new FeedCommentItemClickListener(
			QZoneFeedCommentView.this);
	String moodText;
	long blogUin;
	int blogId;
	int blogCmtId;
	String blogCmtNick;
	long blogCmtUin;
	String blogCmtText;
	int blogCmtTime;
	private String userName;
	String headerName;

	private long userUin;
	private boolean hasContent = false;
	protected String moodAuthor;

	private Bitmap headerBitmap = null;
	PhotoCommentFeed photoFeed;
	int moodTime;
	private String photoUrl;
	String moodUserNameText;
	long currentUin;
	long moodUin;
	String moodKey;
	boolean fromFeedList;
	ArrayList<FeedCommentData> items;
	private QZAlbumData albumData;
	QZMoodData moodData;
	QZoneBlogData blogData;
	/**
	 * Page size and index passed when reading the cached mood with its comments.
	 */
	private int pageSize = 100;
	private int pageIndex = 1;

	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden before any button action, using the token of the clicked
		// view's window.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.Feed_CommentBackButton:
			release();
			return;
		case R.id.Feed_CommentFaceButton: {
			faceToggleView.setPadding(0, 0, 0, 0);
			// While the button still shows its original drawable, it opens the main activity on
			// tab 1 and sends code 102; otherwise it restores that drawable and calls perform.
			if (faceToggleView.getDrawable() == faceDrawable) {
				Intent i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("tab", 1);
				context.startActivity(i);
				handler.sendEmptyMessage(102);
			} else {
				faceToggleView.setImageDrawable(faceDrawable);
				QQMessageHandler.perform(context);
			}
			return;
		}
		case R.id.Feed_CommentGMenu: {
			// The menu button behaves the same as pressing the back key.
			handleAction(KeyEvent.KEYCODE_BACK);
			return;
		}
		default:
			return;
		}
	}

}
