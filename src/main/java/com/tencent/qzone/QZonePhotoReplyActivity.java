/*
 * Shows one photo comment and its replies. onCreate reads the viewer uin, album owner uin, album,
 * photo and a serialized PhotoCmt from the intent, then builds a reply list whose header shows a
 * portrait, the comment text and its time. On each resume, hideOverlay paints the header and
 * replies from the held comment, swaps in the cached PhotoCmt with the same commentId when
 * QZAlbumData has one, and fills the profile line. handleMessage repeats that cache match on
 * type-203 messages. The comment field is the shared state both paths replace.
 */
package com.tencent.qzone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cannon.PhotoCmt;
import cannon.PhotoReply;
import cannon.Profile;

import com.tencent.qq.MainActivity;
import com.tencent.qq.QQMessageHandler;
import com.tencent.qq.UICore;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.model.ProfileModel;
import com.tencent.qzone.view.util.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QZonePhotoReplyActivity extends QZoneBaseActivity implements OnClickListener {

	private String username = null;

	private TextView nameView;
	TextView countView;
	private ListView replyList;
	private ViewGroup headerView;
	private ImageView portraitView;
	private TextView authorView;
	private TextView timeView;

	
	public Context appContext;
	/**
	 * Key for the portrait and profile lookups in hideOverlay.
	 */
	private long uin = 0;
	/**
	 * Album owner; together with comment.albumId and photoId it keys the comment cache and every
	 * loadComments call.
	 */
	long albumUin = 0;
	String photoId;
	private String photoThumb;
	/**
	 * Starts as the PhotoCmt from the intent and is replaced by the first cached item with the
	 * same commentId, so replies are read from the latest copy.
	 */
	PhotoCmt comment;
	/**
	 * Falls back to comment.albumId when the extra is absent; the cache calls read comment.albumId
	 * directly.
	 */
	private String albumId;

	private QZonePhotoReplyActivity$PhotoCmtAdapter replyAdapter;

	private ReplyDialog replyDialog = null;
	ImageView actionImage;

	QZAlbumData albumData = QZAlbumData.getInstance();

	Drawable defaultDrawable;
	public final QQMessageHandler messageHandler = new ReplyMessageHandler(
			this, this);

	private void hideOverlay() {
		// When QZonePortraitData has no bitmap for uin, the default portrait drawable is shown
		// instead.
		Bitmap bitmap = QZonePortraitData.getInstance().loadPortrait(uin);
		if (bitmap != null) {
			portraitView.setImageBitmap(bitmap);
		} else {
			portraitView.setImageDrawable(appContext.getResources().getDrawable(
					R.drawable.qz_default_portrait));
		}

		authorView.setText(buildTitle(comment.nickname, comment.commentContent));
		timeView.setText(DateUtil.formatTimestamp(comment.commentTime));

		// First fill from the comment held now, so replies appear even when the cache has no
		// match.
		replyAdapter.setReplies(dropEmptyReply(comment.replyList));

		List dataList = albumData.getComments(albumUin, comment.albumId,
				photoId);
		if (dataList != null) {
			for (Iterator iter = dataList.iterator(); iter.hasNext();) {
				PhotoCmt item = (PhotoCmt) iter.next();
				// The loop stops at the first match and refills the adapter from that item's
				// replyList.
				if (item.commentId == comment.commentId) {
					comment = item;
					replyAdapter.setReplies(dropEmptyReply(comment.replyList));
					break;
				}
			}
		}

		
		// Uses username as it stands now; a nickname taken from the profile below reaches the
		// title only on a later call.
		setStatusTitle(ProfileModel.replyLabelOf(username));

		Profile profile = QZoneUserInfoData.getInstance().getProfile(uin);
		if (profile != null) {
			username = profile.nickname;
			showProfile(profile);
		} else if (username != null) {

			// Example: username "Ann" shows "Ann" in italic black on line one and the placeholder
			// on line two.
			SpannableString profileNameSpan = new SpannableString(username
					+ "\n--岁 --- ---");
			StyleSpan nameSpan = new StyleSpan(android.graphics.Typeface.ITALIC);
			profileNameSpan.setSpan(nameSpan, 0, username.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan color = new ForegroundColorSpan(Color.BLACK);
			profileNameSpan.setSpan(color, 0, username.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			nameView.setText(profileNameSpan);

		}

	}

	/**
	 * Treats a list holding exactly one reply whose replyUserId is 0 as empty and clears it in
	 * place, so the comment's own replyList is changed too. Null, empty lists and lists of two or
	 * more pass through unchanged. Example: [reply with id 0] becomes []; [that reply, another]
	 * keeps both.
	 */
	private ArrayList dropEmptyReply(ArrayList list) {

		if (list != null && list.size() == 1) {
			if (((PhotoReply) list.get(0)).replyUserId == 0) {
				list.clear();
			}
		}

		return list;
	}

	/**
	 * Puts name on line one and title on line two. Only the name range gets bold, a fixed 14-pixel
	 * size and blue; the comment text keeps the TextView's default style. Example: "Li" and "nice"
	 * give "Li\nnice", with spans on 0 to 2.
	 */
	SpannableString buildTitle(String name, String title) {

		SpannableString profileNameSpan = new SpannableString(name + "\n"
				+ title);
		StyleSpan nameSpan = new StyleSpan(android.graphics.Typeface.BOLD);
		profileNameSpan.setSpan(nameSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		AbsoluteSizeSpan nameSizeSpan = new AbsoluteSizeSpan(14);
		profileNameSpan.setSpan(nameSizeSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(Color.rgb(
				0x37, 0x74, 0xa1));
		profileNameSpan.setSpan(blueColorSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return profileNameSpan;

	}

	/**
	 * Leaves nameView as it is when age, astro and birthday are all zero. Otherwise the name range
	 * gets bold, body size and blue, and the line after it gets grey and title size, as on the
	 * comment screen.
	 */
	void showProfile(Profile profile) {
		int weight = android.graphics.Typeface.BOLD;

		if (profile.age == 0 && profile.astro == 0 && profile.birthday == 0) {
			return;
		}

		String name = profile.nickname;
		String astro = StringUtil.zodiacName(profile.astro);
		String gender = StringUtil.genderName(profile.gender);
		String age = String.valueOf(profile.age) + "岁";
		String city = profile.city;

		String profileStr = name + "\n" + gender + "  " + age + "  " + astro
				+ "  " + city;

		SpannableString profileNameSpan = new SpannableString(profileStr);

		StyleSpan nameSpan = new StyleSpan(weight);
		profileNameSpan.setSpan(nameSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		AbsoluteSizeSpan nameSizeSpan = new AbsoluteSizeSpan(
				QZoneContant.bodyTextSize);
		profileNameSpan.setSpan(nameSizeSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(Color.rgb(
				0x37, 0x74, 0xa1));
		profileNameSpan.setSpan(blueColorSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan shadowBlackColor = new ForegroundColorSpan(
				Color.rgb(0x75, 0x75, 0x75));
		profileNameSpan.setSpan(shadowBlackColor, name.length(),
				profileNameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan infoSizeSpan = new AbsoluteSizeSpan(
				QZoneContant.titleTextSize);
		profileNameSpan.setSpan(infoSizeSpan, name.length(),
				profileNameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		nameView.setText(profileNameSpan);

	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		return false;
	}

	/**
	 * The base class gets the first chance. Here, what 4002 dismisses progress and clears the
	 * reply input. Other messages are read only when obj is non-null, and obj is then taken as a
	 * Bundle. Type 203 reruns the commentId match against the cache and refills the adapter,
	 * leaving it as it is when nothing matches. Other types stay unhandled.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		boolean handled = false;

		if (super.handleMessage(msg)) {
			handled = true;
		} else {
			switch (msg.what) {
			case 4002: {
				new QZonePrograssCMD(handler, false, "").sendProgress();
				replyDialog.clearInput();
				handled = true;
			}
				break;
			default: {
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					switch (bundle.getInt("QZ_messageType")) {
					case 203: {
						List dataList = albumData.getComments(albumUin,
								comment.albumId, photoId);
						if (dataList != null) {
							for (Iterator iter = dataList.iterator(); iter
									.hasNext();) {
								PhotoCmt item = (PhotoCmt) iter.next();
								if (item.commentId == comment.commentId) {
									comment = item;
									replyAdapter.setReplies(dropEmptyReply(comment.replyList));
									break;
								}
							}

						}
						handled = true;
					}
					}
				}

			}
				break;
			}
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 737373 is passed back unchanged with its data and this activity finishes;
		// any other result is ignored.
		if (resultCode == 737373) {
			this.setResult(737373, data);
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (v.getId() == R.id.btnRefresh) {
			// No progress indicator here; the adapter refills only when handleMessage receives a
			// type-203 message, or on the next resume.
			albumData.loadComments(albumUin, comment.albumId, photoId, 100, 1);
		} else if (v.getId() == R.id.actionImg) {
			actionImage.setPadding(0, 0, 0, 0);
			// While the image still holds defaultDrawable, a tap returns to MainActivity on tab 1;
			// otherwise it restores the default and calls QQMessageHandler.perform.
			if (actionImage.getDrawable() == defaultDrawable) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab", 1);
				this.startActivity(intent);
				this.finish();
			} else {
				actionImage.setImageDrawable(defaultDrawable);
				QQMessageHandler.perform(this);
			}
		} else if (v.getId() == R.id.backImg) {
			this.finish();
		}

	}

	/**
	 * The intent must carry extras, and QZ_PHOTO_COMMENT must hold a PhotoCmt, because
	 * hideOverlay, the click handlers and handleMessage all read comment's fields directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uin = getIntent().getExtras().getLong("QZ_new_uin");
		albumUin = getIntent().getExtras().getLong("QZ_ALBUM_UIN");
		username = getIntent().getExtras().getString("QZ_ALBUM_USERNAME");
		albumId = getIntent().getExtras().getString("QZ_ALBUM_ID");
		photoId = getIntent().getExtras().getString("QZ_PHOTO_ID");
		photoThumb = getIntent().getExtras().getString("QZ_PHOTO_THUMB");
		comment = (PhotoCmt) getIntent().getExtras().getSerializable(
				"QZ_PHOTO_COMMENT");

		// When the album extra is absent, the album id comes from the comment instead.
		if (albumId == null) {
			albumId = comment.albumId;
		}

		appContext = getApplicationContext();
		setContentView(R.layout.photo_comment_activity);

		nameView = (TextView) findViewById(R.id.name);

		replyList = (ListView) findViewById(R.id.commentList);

		headerView = (ViewGroup) LayoutInflater.from(
				this.getApplicationContext()).inflate(
				R.layout.photo_list_item_header_reply, null);
		authorView = (TextView) headerView.findViewById(R.id.reply_title);
		timeView = (TextView) headerView
				.findViewById(R.id.comment_list_item_time);
		portraitView = (ImageView) headerView.findViewById(R.id.reply_portrait);

		countView = (TextView) headerView
				.findViewById(R.id.comment_list_item_reply_count);
		countView.setVisibility(View.GONE);

		replyList.addHeaderView(headerView, null, false);
		// This adapter inflates rows with the application context, whereas the comment screen's
		// adapter gets the activity.
		replyAdapter = new QZonePhotoReplyActivity$PhotoCmtAdapter(this, this.getApplicationContext());
		replyList.setHeaderDividersEnabled(true);

		replyList.setAdapter(replyAdapter);

		replyDialog = new ReplyDialog(this);

		Button sendBtn = (Button) findViewById(R.id.btnSend);
		EditText replyEdit = (EditText) findViewById(R.id.replyText);
		sendBtn.setOnClickListener(new SendReplyListener(this, replyEdit));

		ImageView refreshBtn = (ImageView) this.findViewById(R.id.btnRefresh);
		refreshBtn.setOnClickListener(this);

		actionImage = (ImageView) findViewById(R.id.actionImg);
		defaultDrawable = actionImage.getDrawable();
		actionImage.setOnClickListener(this);

		ImageView backImg = (ImageView) this.findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		
		UICore.attachHandler(messageHandler);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		View v = findViewById(R.id.bottomBar);
		int offset = v.getHeight();
		super.setMode(offset);

		super.setMenuPending(true);

		return super.onCreateOptionsMenu(menu);
	}

	public static final int MENU_REFRESH = 11;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case MENU_REFRESH:
			albumData.loadComments(albumUin, comment.albumId, photoId, 100, 1);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * Clears the observers on the three singletons set in onResume; QZoneUserInfoData is read but
	 * never observed here.
	 */
	@Override
	protected void onPause() {

		QZonePortraitData.getInstance().setObserver((DataObserver) null);
		QZoneCheckData.getInstance().setObserver((DataObserver) null);
		QZAlbumData.getInstance().setObserver((DataObserver) null);
		dismissLoadingToast();
		replyDialog.dismiss();

		super.onPause();
	}

	@Override
	protected void onResume() {
		QZonePortraitData.getInstance().setObserver(this.dataObserver);
		QZoneCheckData.getInstance().setObserver(dataObserver);
		QZAlbumData.getInstance().setObserver(dataObserver);

		// Runs after the observers are set and on every resume, so coming back to the screen
		// repaints from the latest cache.
		hideOverlay();
		// Also attached in onCreate.
		UICore.attachHandler(messageHandler);

		super.onResume();
	}

}
