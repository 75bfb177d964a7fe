/*
 * Shows the comments on one album photo. onCreate reads the owner uin, album, photo and thumbnail
 * from the intent extras, then builds a ListView whose header holds the portrait and comment
 * count, and wires the send, refresh, action and back controls. onResume registers dataObserver on
 * four data singletons and calls refreshProfile; that paints the profile line and, via
 * hideOverlay, moves cached comments from QZAlbumData into the adapter and loads the portrait.
 * onPause clears the same observers. Refreshes go through QZAlbumData.loadComments, and
 * handleMessage repaints when data messages arrive.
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
import android.widget.Toast;

import cannon.Profile;

import com.tencent.qq.MainActivity;
import com.tencent.qq.QQMessageHandler;
import com.tencent.qq.UICore;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.util.StringUtil;
import com.tencent.qzone.view.QZoneUIUtil;
import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.model.ProfileModel;

import java.util.List;

public class QZonePhotoCommentActivity extends QZoneBaseActivity implements OnClickListener {

	public Context appContext;

	/**
	 * Owner account, from the QZ_new_uin extra; it is the key for both the profile lookup and the
	 * comment cache.
	 */
	long uin = 0;
	/**
	 * Starts as the intent's name and is replaced by the profile nickname once a Profile is
	 * cached; used for the title and the placeholder line.
	 */
	private String username = null;
	String albumId = null;
	String photoId = null;
	String thumbUrl = null;

	private TextView nameView;
	/**
	 * Package-visible so the adapter can show it and set the comment total.
	 */
	TextView countView;
	ListView commentList;
	private ViewGroup headerView;
	private ImageView portraitView;

	private QZonePhotoCommentActivity$PhotoCmtAdapter commentAdapter;

	private ReplyDialog replyDialog = null;

	QZAlbumData albumData = QZAlbumData.getInstance();

	private ViewGroup footerContainer;

	ImageView actionImage;

	private ViewGroupBarFacade barFacade;

	/**
	 * Drawable the action image had after inflation; onClick compares against it by reference to
	 * decide what a tap does.
	 */
	Drawable defaultDrawable;
	/**
	 * Attached to UICore both in onCreate and again in every onResume.
	 */
	public final QQMessageHandler messageHandler = new CommentMessageHandler(
			this, this);

	/**
	 * Prefers the cached Profile. Without one, it falls back to the intent name plus placeholder
	 * text, and when both are missing nameView keeps its old text. hideOverlay runs in every case,
	 * so comments and portrait refresh even without a profile. The title is set from username as
	 * it stands after that.
	 */
	private void refreshProfile() {
		Profile profile = QZoneUserInfoData.getInstance().getProfile(uin);
		if (profile != null) {
			username = profile.nickname;
			showProfile(profile);
		} else if (username != null) {

			// Example: username "Ann" puts "Ann" on line one and the placeholder on line two; the
			// italic and black spans cover indexes 0 to 3, the name only.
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
		hideOverlay();
		setStatusTitle(ProfileModel.photoLabelOf(username));

	}

	/**
	 * Sets the default photo drawable first, then asks ResLoader for the thumbnail, passing a
	 * CommentTaskNotifier. A bitmap returned right away replaces the default. Any exception is
	 * swallowed, leaving the last image set.
	 */
	final void loadPortrait(String thumbUrl) {

		Drawable drawable;

		try {
			drawable = this.getResources().getDrawable(
					R.drawable.qz_default_photo);

			if (drawable != null) {
				portraitView.setImageDrawable(drawable);
			} else {
				portraitView.setImageBitmap(null);
				portraitView.setImageDrawable(null);
			}

			Bitmap bitmap = ResLoader.getInstance().getImage2(thumbUrl,
					new CommentTaskNotifier(this));
			if (bitmap != null) {
				portraitView.setAdjustViewBounds(true);
				portraitView.setImageBitmap(bitmap);

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Returns without touching nameView when age, astro and birthday are all zero, so earlier or
	 * placeholder text stays. Otherwise it builds name, newline, then gender, age, astro and city
	 * joined by two spaces. Example: name "Bo" gets bold, body size and blue on 0 to 2, and
	 * everything from index 2 to the end, newline included, gets grey and title size.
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

	/**
	 * Cached comments go to the adapter only when QZAlbumData returns a list; the portrait is
	 * reloaded either way. Any exception is swallowed and skips the remaining steps.
	 */
	protected void hideOverlay() {
		try {
			List dataList = albumData.getComments(uin, albumId, photoId);
			if (dataList != null)
				commentAdapter.setComments(dataList);
			loadPortrait(thumbUrl);
		} catch (Exception e) {
		}

		// 组装数据 更新视图
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden for every click before dispatch.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (v.getId() == R.id.btnRefresh) {
			// The progress indicator appears only when handler is set; the load request is sent
			// either way.
			if (handler != null)
				new QZonePrograssCMD(handler, true,
						getString(R.string.qz_loading_msg)).sendProgress();
			albumData.loadComments(uin, albumId, photoId, 100, 1);
			return;
		} else if (v.getId() == R.id.actionImg) {
			actionImage.setPadding(0, 0, 0, 0);
			// While the image still holds defaultDrawable, a tap returns to MainActivity, clearing
			// activities above it and passing tab 1. Once another drawable has been set, a tap
			// restores the default and calls QQMessageHandler.perform on this activity.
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
	 * The launching intent must carry extras, because getExtras() is used directly for every
	 * field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();

		username = getIntent().getExtras().getString("QZ_ALBUM_USERNAME");
		albumId = getIntent().getExtras().getString("QZ_ALBUM_ID");
		uin = getIntent().getExtras().getLong("QZ_new_uin");
		photoId = getIntent().getExtras().getString("QZ_PHOTO_ID");
		thumbUrl = getIntent().getExtras().getString("QZ_PHOTO_THUMB");
		setContentView(R.layout.photo_comment_activity);

		commentList = (ListView) findViewById(R.id.commentList);

		headerView = (ViewGroup) LayoutInflater.from(
				this.getApplicationContext()).inflate(
				R.layout.photo_list_item_header, null);
		portraitView = (ImageView) headerView.findViewById(R.id.portrait);

		// 昵称
		nameView = (TextView) this.findViewById(R.id.name);

		// The count lives in the header and starts GONE; the adapter makes it visible once it
		// receives at least one comment.
		countView = (TextView) headerView
				.findViewById(R.id.comment_list_item_reply_count);
		countView.setVisibility(View.GONE);

		// Added before setAdapter, as older ListView versions require for header views;
		// isSelectable false keeps the header from reacting to clicks.
		commentList.addHeaderView(headerView, null, false);

		commentAdapter = new QZonePhotoCommentActivity$PhotoCmtAdapter(this, this);

		commentList.setAdapter(commentAdapter);

		commentList.setOnItemClickListener(new CommentItemClickListener(this));

		replyDialog = new ReplyDialog(this);

		Button sendBtn = (Button) findViewById(R.id.btnSend);
		EditText replyEdit = (EditText) findViewById(R.id.replyText);
		sendBtn.setOnClickListener(new SendCommentListener(this, replyEdit));

		footerContainer = (ViewGroup) this.findViewById(R.id.footerContainer);
		barFacade = QZoneUIUtil.createReplyBar(getApplicationContext(),
				getHandler(), replyDialog);

		ImageView refreshBtn = (ImageView) this.findViewById(R.id.btnRefresh);
		refreshBtn.setOnClickListener(this);

		actionImage = (ImageView) findViewById(R.id.actionImg);
		// Captured right after layout, before any swap, so onClick can detect the untouched state.
		defaultDrawable = actionImage.getDrawable();
		actionImage.setOnClickListener(this);

		ImageView backImg = (ImageView) this.findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		
		UICore.attachHandler(messageHandler);

	}

	/**
	 * Passes the bottom bar's current height to setMode before the base class builds the menu;
	 * getHeight returns 0 if the bar has not been laid out yet.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		View v = findViewById(R.id.bottomBar);
		int offset = v.getHeight();
		super.setMode(offset);

		super.setMenuPending(true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Drops the portrait's image references once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		portraitView.setImageBitmap(null);
		portraitView.setImageDrawable(null);
	}

	/**
	 * Menu id handled locally; every other id goes to the base class.
	 */
	public static final int MENU_REFRESH = 11;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Unlike the refresh button, this path shows no progress indicator.
			albumData.loadComments(uin, albumId, photoId, 100, 1);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	protected void onPause() {
		// Clears the observer on each of the four singletons set in onResume, so data updates stop
		// reaching this screen while it is paused.
		QZoneCheckData.getInstance().setObserver((DataObserver) null);
		QZoneUserInfoData.getInstance().setObserver(null);
		QZMoodData.getInstance().setObserver((DataObserver) null);
		QZAlbumData.getInstance().setObserver((DataObserver) null);
		dismissLoadingToast();
		replyDialog.dismiss();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Observers go back on before refreshProfile repaints from the cached data.
		QZoneCheckData.getInstance().setObserver(dataObserver);
		QZoneUserInfoData.getInstance().setObserver(dataObserver);
		QZMoodData.getInstance().setObserver(dataObserver);
		QZAlbumData.getInstance().setObserver(dataObserver);

		refreshProfile();
		UICore.attachHandler(messageHandler);

		super.onResume();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		return false;
	}

	/**
	 * The base class gets the first chance. Here, what 4001 clears the reply input, and any other
	 * what must carry a Bundle in obj. For message type 203 the refresh type decides: 300 and 403
	 * dismiss progress and call refreshProfile, 900 repaints only the profile, and 901 shows a
	 * no-permission toast. Every type-203 message counts as handled, even one with an unlisted
	 * refresh type.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		boolean handled = false;

		if (super.handleMessage(msg)) {
			handled = true;
		} else {
			switch (msg.what) {
			case 4001: {
				replyDialog.clearInput();
				handled = true;
			}
				break;
			default: {
				Bundle bundle = (Bundle) msg.obj;
				switch (bundle.getInt("QZ_messageType")) {
				case 203: {
					switch (bundle.getInt("QZ_refreshType")) {
					// Handled the same way as 403 below.
					case 300: {
						new QZonePrograssCMD(handler, false, "")
								.sendProgress();
						refreshProfile();
					}
						break;
					case 403: {
						new QZonePrograssCMD(handler, false, "")
								.sendProgress();
						refreshProfile();
					}
						break;
					case 900: {
						// Unlike refreshProfile, this path reloads neither the comments nor the
						// portrait; it only repaints the profile and redraws the current rows.
						Profile profile = QZoneUserInfoData.getInstance()
								.getProfile(uin);
						if (profile != null) {
							username = profile.nickname;
							showProfile(profile);
							// 刷新列表
							commentAdapter.notifyDataSetChanged();
						}
						break;
					}
					case 901:
						// 当前无权限
						Toast.makeText(getApplicationContext(),
								"很抱歉，您没有访问权限", Toast.LENGTH_LONG).show();
						break;

					}
					// Set for every type-203 message, whatever the refresh type.
					handled = true;

				}
				}
			}
				break;
			}
		}

		return handled;
	}

}
