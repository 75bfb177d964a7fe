/*
 * Runs a chat screen that shows the message list for one buddy or group and handles sending text,
 * emotions, pictures and files, plus starting audio or video sessions. initChat builds the views,
 * wires the listeners, creates the ChatHeader and loads the pending-buddy list, and every
 * lifecycle path goes through it. ChatHeader owns the current chat and its messages, while the
 * ChatMsgListAdapter mirrors them into the list. The bottomMode field, the inputShown flag and
 * setBottomPanel together track whether the bottom area shows the plain bar, the soft keyboard or
 * the emotion grid. Results from picker and viewer activities come back through onActivityResult
 * and feed sendText.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.data.ChatMsgListAdapter;
import com.tencent.qq.data.EmoWindowAdapter;
import com.tencent.qq.ui.ChatEditText;
import com.tencent.qq.ui.ChatEditText$ChatEditTextObserver;
import com.tencent.qq.ui.ChatHeader;
import com.tencent.qq.ui.ChatHeader$ChatHeaderMode;
import com.tencent.qq.ui.ChatHeader$ChatHeaderObserver;
import com.tencent.qq.ui.ChatSendPhotoDialog;
import com.tencent.qq.ui.EmoWindow;
import com.tencent.qq.ui.MessageListView;
import com.tencent.qq.ui.MessageListView$ChatListViewObserver;
import com.tencent.qq.ui.SendRevFileDataModel;
import com.tencent.qq.utils.FastBitmapDrawable;
import com.tencent.qq.video.ChatVideoSessionActivity;
import com.tencent.qq.video.impl.QVideoController;
import com.tencent.qq.widget.EmoView;
import com.tencent.qq.widget.QqDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements three observer interfaces, so header, list and edit-box events all land here and
 * change one shared set of view fields.
 */
public class ChatWindowsActivity extends QqActivity implements
		ChatHeader$ChatHeaderObserver, MessageListView$ChatListViewObserver,
		ChatEditText$ChatEditTextObserver {

	/**
	 * Static, so every instance shares it; it is set in onCreate.
	 */
	public static ClipboardManager clipboardManager;

	/**
	 * Static, so it survives from one instance to the next; refreshMessages and onSendRevFile
	 * compare the current uin with it to force a scroll after a chat switch, and onDestroy resets
	 * it to 0.
	 */
	private static long lastShownUin = 0;
	// The chat header window
	ChatHeader header = null;
	/**
	 * Chat uin returned by the picture viewer; sendText only builds file packages while it equals
	 * the header's current uin.
	 */
	long revUin;
	/**
	 * Real file name from the last activity result, passed along when a pending file package is
	 * created.
	 */
	String fileRealName;

	/**
	 * Shared singletons that build file packages and post them.
	 */
	private static final SendRevFileAction sendRevFileAction = SendRevFileAction
			.getInstance();
	private static final SendRevFileHandler sendRevFileHandler = SendRevFileHandler
			.getInstance();

	// Message list view
	private MessageListView messageList;

	// Input panel
	private View inputPanel;

	// UI handler and hint blink handler
	private Handler uiHandler = new ChatWindowsMessageHandler(this);
	/**
	 * Drives the blinking of the pending-chat button; updateHintButton posts message 0 to it.
	 */
	private Handler hintHandler = new ChatWindowsBlinkHandler(this);

	/**
	 * Pending chats, holding buddy and group records; it is built by loadBuddyList and changed by
	 * removeBuddy, onSendRevFile and onResume.
	 */
	Vector buddyList = null;
	Map cache = new HashMap();
	ChatMsgListAdapter msgAdapter;

	// Left-bottom image
	ImageView leftImage;

	/**
	 * Only a local variable of the same name is read, inside onActivityResult.
	 */
	boolean canSend = true;
	public ChatEditText inputEdit;
	private Button sendButton;
	private ImageView audioButton;
	private ImageView videoButton;
	EmoView emoView;
	private ImageView pictureButton;
	private ImageView fileButton;
	boolean ignoreLayoutChange = false;
	private ImageButton emoButton;

	// Left-bottom listener
	private View.OnClickListener normalClickListener = null;
	/**
	 * Listener swapped onto leftImage by updateHintButton depending on whether chats are pending.
	 */
	private View.OnClickListener hintClickListener = null;
	ImageView emoToggle;
	/**
	 * Obtained in findViews; onDestroy clears it, so calls made later would need the null check
	 * that hideInputAndEmo does.
	 */
	InputMethodManager inputMethodManager = null;
	/**
	 * The root layout view, handed to the adapter so message drawables can invalidate it.
	 */
	Drawable.Callback drawableCallback;
	/**
	 * Display density, set in onCreate and used for the keyboard-height threshold.
	 */
	float density = 1;
	View bottomBar;
	private Executor executor = Executors.newSingleThreadExecutor();
	private boolean updating = false;

	private LinearLayout bottomLayout;
	private TextView statusText;
	private Button leftButton;
	private Button rightButton;
	long chatId;
	int chatType;	
	/**
	 * Only NORMAL becomes INPUTMETHOD in switchToInputMethod; setBottomPanel resets it to NORMAL
	 * whenever it restores the input panel.
	 */
	ChatWindowsActivity$ChatBottomMode bottomMode = ChatWindowsActivity$ChatBottomMode.NORMAL;
	
	/**
	 * Held only while a video session may run; acquireWifiLock replaces it and releaseWifiLock
	 * drops it.
	 */
	WifiManager.WifiLock wifiLock = null;
	/**
	 * True while the soft keyboard is believed open; onTextAction reads it to decide whether to
	 * close the keyboard.
	 */
	boolean inputShown = false;
	// Avatar shown (true) or blanked (false) on the next blink of the pending-chat button.
	boolean blinkFlag = true;
	// Emoticon pictures for the input box, by code, and their size in pixels.
	Drawable[] emoticonData = new Drawable[EmoWindow.EMO_COUNT];
	/**
	 * Set in onCreate to 20 dp rounded to pixels.
	 */
	int emoticonSize;
	
	/**
	 * Passes both the uin and the chat type, since the history screen is shared by buddy and group
	 * chats.
	 */
	final void openChatHistory() {
    	Intent intent = new Intent(this, ChatHistory.class);
        {
        	intent.putExtra("uid", header.getUin());
        	intent.putExtra("type", header.getType());
            startActivity(intent);
        }
		
	}
	/**
	 * The edit box reports text actions and keyboard layout changes back through the observer
	 * methods below.
	 */
	private void setupInputListeners() {
		inputEdit.setObserver(this);
		inputEdit.addTextChangedListener(new EmoticonTextWatcher(this));
		inputEdit.setOnLongClickListener(new ChatWindowsLongClickListener(this));
		inputEdit.setOnFocusChangeListener(new ChatWindowsFocusListener(this));
	}

	/**
	 * The positive button is wired after show(), and its listener opens the wireless settings.
	 */
	private void showNetworkWarning() {
		QqDialog dialog = new QqDialog(this, R.string.network_warning_title, 0,
				getString(R.string.wireless_net_isnot_connect_prompt),
				getString(R.string.wireless_net_isnot_connect_tip),
				getString(R.string.wireless_net_isnot_connect_button));
		dialog.show();
		dialog.setPositiveListener(new WirelessSettingsClickListener(this));
	}
	
	/**
	 * Returns false and shows a warning unless the active network is Wi-Fi; otherwise it swaps in
	 * a fresh full-mode Wi-Fi lock and returns true. The result stays true even when no
	 * WifiManager is available.
	 */
	private boolean acquireWifiLock() {
		boolean wifiLocked = true;
		NetworkInfo mNetworkInfo = getActiveNetwork();
		// getActiveNetwork returns null when no network is up, which counts the same as a
		// non-Wi-Fi network.
		if (mNetworkInfo == null || mNetworkInfo.getType()!=ConnectivityManager.TYPE_WIFI) {
        	showNetworkWarning();
        	wifiLocked = false;
        	return wifiLocked;     	
		}
		
		if (mNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
			WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
			if (wm != null) {
				// Releases any lock from an earlier session first, so at most one lock is held.
				releaseWifiLock();
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "video wifi lock");
				wifiLock.acquire();
			}
			
		}
		return wifiLocked;
	}
	
	/**
	 * Safe to call repeatedly; isHeld guards the release and the field is nulled either way.
	 */
	private void releaseWifiLock() {
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		wifiLock = null;
	}

	private void showVideoVersionDialog() {
		new QqDialog(this, R.string.video_version_title, 0,
				getString(R.string.video_so_error),
				getString(R.string.wireless_net_isnot_connect_button), null)
				.show();
	}
	
	/**
	 * Returns false and shows the version dialog when the video component reports an unusable
	 * version.
	 */
	private boolean checkVideoVersion() {
		boolean checked = true; 
		if (!ChatVideoSessionActivity.checkVersion()) {
			checked = false;
			showVideoVersionDialog();
		}
		
		return checked;
	}

	/**
	 * Close the emotion panel if it is open, otherwise finish the activity.
	 */
	final void closeIfNotHandled() {
		if (!closeEmoIfOpen()) {
			finish();
		}
	}

	/*
	 * Refresh message view
	 */
	public final void refreshMessages() {
		// The adapter is refilled from the header on every call, but it is only told to redraw
		// under the conditions below.
		msgAdapter.setMessages(header.getMessages(), header);
		final long uin = header.getUin();
		final boolean needUpdateView = messageList.getChildCount() == 0;
		// Redraws and jumps to the last row only when the list has no rows yet, the user is
		// already at the bottom, or the chat changed since the last refresh; this way a user
		// reading older messages is not pulled down.
		if (needUpdateView || messageList.isAtBottom()
				|| lastShownUin != uin) {
			msgAdapter.notifyDataSetChanged();
			messageList.setSelection(msgAdapter.getCount() - 1);
		}
		lastShownUin = uin;
		// A pending video request shows the accept/reject bar and locks the input controls until
		// it is answered.
		if (header.hasVideoRequest()) {
			bottomLayout.setVisibility(View.VISIBLE);
			setInputEnabled(false);
		} else {
			bottomLayout.setVisibility(View.INVISIBLE);
			setInputEnabled(true);
		}
	}

	/**
	 * Refresh all view.
	 * 
	 * Update messages.
	 */
	private void refreshView() {
		refreshMessages();
	}

	/*
	 * Update hint button: hint icon and handler
	 */
	final void updateHintButton() {
		// With no pending chats the button shows a static hint icon and the blink stops; otherwise
		// the blink restarts after 500 ms.
		if (buddyList.size() == 0) {
			TypedValue typedValue = new TypedValue();
			getActivity().getTheme().resolveAttribute(R.attr.chatEmotionBack,
					typedValue, true);

			leftImage.setPadding(0, 0, 0, 0);
			leftImage
					.setImageDrawable(getResources().getDrawable(R.drawable.chat_hint_left));
			leftImage.setOnClickListener(hintClickListener);
			// Clears queued blink messages first so repeated calls never stack several blink
			// loops.
			hintHandler.removeMessages(0);
		} else {
			hintHandler.removeMessages(0);
			leftImage.setOnClickListener(normalClickListener);
			hintHandler.sendEmptyMessageDelayed(0, 500);
		}

	}

	/*
	 * Copy the pending buddy list, dropping the system account, and add the
	 * reserved record once per pending message
	 */
	private void loadBuddyList() {
		// Works on a clone so that removals here do not change the core's own vector.
		buddyList = (Vector) UICore.getQQ().getUnreadBuddies().clone();
		// Walks backwards so a removal does not shift an unvisited element into the current index.
		for(int idx =  buddyList.size() - 1; idx >= 0 ; idx--) {
			CommonBuddyRecord buddy = (CommonBuddyRecord)buddyList.elementAt(idx);
			if (buddy.getUin() == 10000L)
				buddyList.remove(buddy);
		}
		// The reserved record is appended once per pending message; a count of 3 gives three
		// identical entries, so the list size tracks the number of messages.
		ReservedBuddyRecord orphanMsg = UICore.getQQ().getReservedBuddy();
		for (int i = orphanMsg.getPendingCount(); i > 0; --i)
			buddyList.add(orphanMsg);
		
	}

	/**
	 * Load the pending buddies and pass each uin to the header.
	 */
	private void syncBuddyIds() {
		loadBuddyList();

		// Group records are keyed by group code and all other records by uin, matching how
		// removeBuddy matches them.
		for (Object obj : buddyList) {
			long uin;
			if (obj instanceof QGroupInfoRecord)
				uin = ((QGroupInfoRecord) obj).getGroupCode();
			else
				uin = ((CommonBuddyRecord) obj).getUin();
			header.addPendingUin(uin);
		}
	}

	/**
	 * Initialize message list
	 */
	private void initMessageList() {
		// The adapter is detached and stale child views removed before the new adapter is
		// attached, because initChat runs again after a configuration change.
		messageList = (MessageListView) findViewById(R.id.ChatList);
		msgAdapter = new ChatMsgListAdapter(this, getSkinContext(),
				false, drawableCallback);
		messageList.setAdapter(null);
		messageList.removeAllViewsInLayout();
		messageList.setAdapter(msgAdapter);
		messageList.setObserver(this);
		messageList.setSelector(R.drawable.chat_list_item_selector);
		// Touch and item-click listeners let a tap on the list close the keyboard or the emotion
		// grid.
		messageList.setOnTouchListener(new ChatWindowsTouchListener(this));

		messageList.setOnItemClickListener( new ChatWindowsItemClickListener(this));
	}
	
	/**
	 * Keeps the edit-box selection when coming from the emotion grid; only the NORMAL mode moves
	 * to INPUTMETHOD, so EMOTION is kept. When setBottomPanel takes its else branch it resets the
	 * mode to NORMAL first, so the check below then sets INPUTMETHOD.
	 */
	final void switchToInputMethod() {
		setBottomPanel(false,bottomMode==ChatWindowsActivity$ChatBottomMode.EMOTION);
		inputShown = true;
		if (bottomMode==ChatWindowsActivity$ChatBottomMode.NORMAL)bottomMode = ChatWindowsActivity$ChatBottomMode.INPUTMETHOD;

		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.chatEmotionFront,
				typedValue, true);
	}

	/**
	 * Resets the bar to its plain state: the input panel is shown, the face icon restored and the
	 * edit box made focusable again.
	 */
	final void switchToNormalMode() {
		setBottomPanel(true, false);
		inputShown = false;
		bottomMode = ChatWindowsActivity$ChatBottomMode.NORMAL;
		emoToggle
				.setImageDrawable(getResources().getDrawable(R.drawable.face));
		inputEdit.setClickable(true);
		inputEdit.setFocusable(true);
		bottomBar.setBackgroundDrawable(null);
	}


	/**
	 * Created lazily and reused on later calls.
	 */
	private ChatSendPhotoDialog photoDialog;
	final void showPhotoDialog() {
		if (photoDialog == null)
			photoDialog = new ChatSendPhotoDialog(this);
		photoDialog.show();
	}
	
	private void resetEmptyState() {
	}

	/**
	 * An alpha of 100 out of 255 dims the icon while it is not clickable.
	 */
	private void setButtonEnabled(ImageView btn, boolean enalbed) {
		btn.setClickable(enalbed);
		btn.setAlpha(enalbed ? 255 : 100);
	}


	/**
	 * Does nothing for null. Otherwise it replaces the message thumbnail with the icon for the new
	 * state, drops finished or failed transfers from the pending queue, and always redraws the
	 * list.
	 */
	final void updateFileMessage(FileMsg fileMsg) {

		if (fileMsg == null) return;
		
		int stateCode = fileMsg.stateCode;

		int iconId = getFileIconRes(stateCode);

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				iconId);
		
		// The model may not exist, for example when the message belongs to another chat; in that
		// case only the queue and list updates run.
		SendRevFileDataModel sndDataModel = header.findFileModel(fileMsg.oppositUin,
				fileMsg.fileId);

		if (bitmap != null && sndDataModel != null) {
			sndDataModel.setThumbnail(new FastBitmapDrawable(bitmap));
		}

		// States 1, 4, 5, 6, 7 and 36 fall through to one removal with true, and 31 removes with
		// false; any other state leaves the queue as it is.
		switch (stateCode) {
		case 1:
			
		case 4:
			
		case 5:
			
		case 6:
			
		case 7:
			
		case 36:

			SendRevFileAction.getInstance().removeMsgBySeq(true,
					fileMsg.fileId);
			break;
		case 31:
			
			SendRevFileAction.getInstance().removeMsgBySeq(false,
					fileMsg.fileId);
			break;
		default:
		}
		msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Type 5 chats have audio and video disabled and use the group code for the settings screen.
	 */
	public static boolean isVideoMsgType(int msgType) {
		return msgType == 5;
	}
	
	/**
	 * Hides the input panel only when a non-normal mode is requested and either the selection is
	 * kept or getOrientation() returns 1. Every other call shows the input panel and resets
	 * bottomMode to NORMAL.
	 */
	final void setBottomPanel(boolean normalBottomMode,
			boolean keepInputEditSelection) {
		if (!normalBottomMode
				&& (keepInputEditSelection || getOrientation() == 1)) {
			// Runs header.onInputShown only while the video-request bar is not visible, so that
			// bar is not covered.
			if (bottomLayout.getVisibility() != View.VISIBLE) {
				if (header != null)
					header.onInputShown();
				if (inputPanel != null)
					inputPanel.setVisibility(View.GONE);
			}
		} else {
			if (header != null)
				header.onInputHidden();
			if (inputPanel != null)
				inputPanel.setVisibility(View.VISIBLE);
			bottomMode = ChatWindowsActivity$ChatBottomMode.NORMAL;
		}
	}
	

	/**
	 * 根据消息类型判断是否是传图片消息
	 */
	public static boolean isFileMsgType(int msgType) {
		// Exactly five type codes count: 0, 1, 2, 6 and 10.
		return msgType == 1 || msgType == 2
				|| msgType == 0 || msgType == 10
				|| msgType == 6;
	}

	/**
	 * 根据传图片消息类型设定不同的图标来显示。
	 */
	public static int getFileIconRes(int stateCode) {
		// Unlisted states keep the empty-picture icon. For example 22 gives the downloading icon,
		// and 6 or 31 gives the error icon.
		int iconId = R.drawable.pic_null;
		switch (stateCode) {
		case 1:
			
		case 4:
			
		case 5:
			
		case 7:
			
		case 21:
			
		case 22:
			
		case 23:
			
		case 24:
			
		case 25:
			
		case 26:
			
		case 27:
			
		case 36:
			
		case 37:
			iconId = R.drawable.pic_downloading;
			break;
		case 6:
			
		case 31:

			iconId = R.drawable.pic_up_error;

			break;
		default:
		}
		return iconId;
	}

	/*
	 * Remove a buddy from buddy list
	 * 
	 * @uin Buddy or group uin
	 */
	private void removeBuddy(long uin) {
		// Removes every matching entry, not just the first, because loadBuddyList can add
		// duplicates. The index is stepped back after each removal so the element that shifts into
		// that slot is still checked.
		for (int idx = 0; idx<buddyList.size(); idx++) {
			CommonBuddyRecord obj = (CommonBuddyRecord)buddyList.elementAt(idx);
			if (obj instanceof QGroupInfoRecord) {
				if (((QGroupInfoRecord) obj).getGroupCode() == uin) {
					buddyList.remove(idx);
					--idx;
				}
			}
			else if (obj.getUin() == uin){
				buddyList.remove(idx);
				--idx;
			}
		}
	}

	/**
	 * Maps a grid index to an emotion code, then to its text, and puts that text at the caret.
	 */
	final void insertEmotion(int index) {
		String emotionString = EmoWindow.getEmotionText(EmoWindow.getEmotionCode(index));
		int start = inputEdit.getSelectionStart();
		// With the caret at the end, appending keeps the caret at the end. Otherwise the text is
		// rebuilt and the caret moved past the insert: caret 3 with a 4-character emotion string
		// ends at 7.
		if (start >= inputEdit.length()) {
			inputEdit.append(emotionString);
		} else {
			StringBuilder sb = new StringBuilder(inputEdit.getText());
			sb.insert(start, emotionString);
			inputEdit.setText(sb.toString());
			inputEdit.setSelection(start + emotionString.length());
		}
	}

	/**
	 * Used while a video request is pending so the user cannot type or send until it is answered.
	 */
	private void setInputEnabled(boolean isEnabled) {
		sendButton.setClickable(isEnabled);
		inputEdit.setClickable(isEnabled);
		inputEdit.setFocusable(isEnabled);
		emoToggle.setClickable(isEnabled);
	}

	private void findViews() {
		// images
		leftImage = (ImageView) findViewById(R.id.image_left);
		// editText
		inputEdit = (ChatEditText) findViewById(R.id.ChatInputText);
		// Starts without focus so the soft keyboard does not open by itself.
		inputEdit.clearFocus();
		// send button
		sendButton = (Button) findViewById(R.id.Send);
		// inputpanel
		inputPanel = findViewById(R.id.InputPanel);

		pictureButton = (ImageView) findViewById(R.id.image_picture);
		fileButton = (ImageView) findViewById(R.id.image_file);

		// audio button
		audioButton = (ImageView) findViewById(R.id.image_audio);

		// video button, hidden unless enabled
		videoButton = (ImageView) findViewById(R.id.image_video);
		// The video button is hidden unless DefaultSetting.enabled is true.
		if (!DefaultSetting.enabled) {
			videoButton.setVisibility(View.GONE);
		}
		// emo
		emoButton = (ImageButton) findViewById(R.id.emo_button);
		emoToggle = (ImageView) findViewById(R.id.emo_toggle);
		emoView = (EmoView) findViewById(R.id.EmoWindow);
		bottomBar = findViewById(R.id.LinearLayout01);

		// inputManager
		inputMethodManager = (InputMethodManager) this //
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		bottomLayout = (LinearLayout) findViewById(R.id.qq_chat_edit);
		statusText = (TextView) findViewById(R.id.qq_chat_status);
		leftButton = (Button) findViewById(R.id.chat_bottom_left);
		rightButton = (Button) findViewById(R.id.chat_bottom_right);
	}

	private void initEmoView() {
		int pageCount;
		int columnCount;
		int itemsPerPage;

		// 107 emotions split into pages: portrait uses 18 per page (6 columns × 3), landscape 27
		// (9 × 3).
		itemsPerPage = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 18
				: 27;
		// Rounds the page count: portrait 107/18 = 5.94, plus 0.5 gives 6 pages; landscape 107/27
		// = 3.96, plus 0.5 gives 4 pages.
		pageCount = (int) (107 / (itemsPerPage * 1.0) + 0.5);

		// Keeps the full page size, because itemsPerPage is cut down for the last page.
		int th = itemsPerPage;

		for (int idx = 1; idx <= pageCount; idx++) {
			GridView emoPage = (GridView) getLayoutInflater().inflate(
					R.layout.emotion_page, null);
			columnCount = getResources().getConfiguration().orientation == 1 ? 6
					: 9;
			emoPage.setNumColumns(columnCount);
			// The last page holds the remainder: 107 % 18 = 17 in portrait and 107 % 27 = 26 in
			// landscape.
			if (idx == pageCount)
				itemsPerPage = 107 % th;

			EmoWindowAdapter emoWindowAdapter = new EmoWindowAdapter(
					getBaseContext(), idx, itemsPerPage, th);
			emoPage.setAdapter(emoWindowAdapter);
			emoPage.setOnItemSelectedListener(new EmoWindowSelectionListener(
					this, emoWindowAdapter));
			// Landscape puts the tab label one character per line so it fits a vertical tab.
			if (getResources().getConfiguration().orientation == 1)
				emoView.addPage(emoPage, 0, "系统表情");
			else
				emoView.addPage(emoPage, 0, "系\n统\n表\n情");
			// The click listener gets the page number and full page size so it can turn a grid
			// position into a global emotion index.
			emoPage.setOnItemClickListener(new ChatWindowsPageItemClickListener(this, idx, th));
		}
		// Wired here instead of in initClickListeners, so sending only works after initEmoView has
		// run.
		sendButton.setOnClickListener(new ChatWindowsSendClickListener(this));
		emoToggle.setOnClickListener(new ChatWindowsBottomModeClickListener(this));
	}

	final void showEmoView() {
		emoView.setVisibility(View.VISIBLE);
	}

	final void showOfflineDialog() {

		OffLineModeController.getInstance().showDialogByResId(this, R.string.offline_dialog_title,
				getText(R.string.offline_dialog_message).toString(), false, R.string.button_go_online, R.string.button_cancel);

	}

	private void initClickListeners() {
		emoButton.setOnClickListener(new ChatWindowsNormalModeClickListener(this));
		normalClickListener = new ChatWindowsBackClickListener(this);
		hintClickListener = new ChatWindowsActionClickListener(this);
		// leftImage starts with the hint listener; updateHintButton later switches it.
		leftImage.setOnClickListener(hintClickListener);
		fileButton.setOnClickListener(new ChatWindowsSecondActionClickListener(this));
		videoButton.setOnClickListener(new ChatWindowsOnlineClickListener(this));
		pictureButton.setOnClickListener(new ChatWindowsClickListener(this));
		audioButton.setOnClickListener(new ChatToggleClickListener(this));
	}

	public void sendText(String msg) {
		// Goes ahead when there is non-empty text or at least one pending file path; in either
		// case the pending list is emptied at the end.
		if (msg != null && msg.length() > 0 || !pendingFiles.isEmpty()) {
			SendRevFileDataModel[] sendRecModels = null;
			if (!pendingFiles.isEmpty()) {
				sendRecModels = new SendRevFileDataModel[pendingFiles.size()];
				for (int i = 0; i < pendingFiles.size(); i++) {
					// Every pending path gets a placeholder model with the empty-picture icon. A
					// file package is built and posted only when the picture was chosen for the
					// chat that is open now.
					Bitmap bitmap = BitmapFactory.decodeResource(
							this.getResources(), R.drawable.pic_null);
					sendRecModels[i] = new SendRevFileDataModel(bitmap);
					if (revUin == header.getUin()) {
						FileMsg fileMsg = sendRevFileAction
								.createSendPackageForUin(header.getUin(),
										(String) pendingFiles.get(i),
										fileRealName);
						if (fileMsg != null) {
							QLog
									.log("****************ChatWindowActivity************* Send File");
							sendRecModels[i].setFileMsg(fileMsg);
							sendRevFileHandler.postFileMessage(fileMsg);
						}
					}
				}
			}
			// The edit box is cleared only for text-only sends, so typed text stays in place while
			// files go out.
			if (sendRecModels == null)
				inputEdit.setText("");
			// chatKey is the user's own nickname, set in onCreate.
			header.sendMessage(chatKey, msg, sendRecModels);

			msgAdapter.notifyDataSetChanged();
			// Jumps to the newest row so the sent message is visible.
			messageList.setSelection(msgAdapter.getCount() - 1);
		}
		pendingFiles.clear();
	}

	private List pendingFiles = new ArrayList();

	public void initChat(boolean saveState) {
		// Replaces the whole view tree, so every view field below is fetched again; this also
		// happens after a configuration change.
		setContentView(R.layout.main);

		drawableCallback = findViewById(R.id.main_layout);

		findViews();

		// Must run after findViews, because it wires sendButton and emoToggle.
		initEmoView();

		initClickListeners();

		setupInputListeners();

		// A fresh header is made on every call and gets the UI handler and this activity as
		// observer.
		header = ChatHeader.create(this, getSkinContext());
		header.init();

		header.setHandler(uiHandler);
		header.setObserver(this);

		// Needs the header, since each pending uin is handed to it.
		syncBuddyIds();
		
		initMessageList();

		// When restoring after a configuration change the caller switches chats itself, after
		// putting the typed text back.
		if (!saveState) {
			header.switchChat(chatId, chatType);
		}

		UICore.getQQ().setUiHandler(header.getBuddyRecord());

			// The chat is registered with the core only while online.
			if (!OffLineModeController.getInstance().isOffLineMode())
				UICore.getQQ().registerChat(header.getBuddyRecord());
	}

	@Override
	public void onTextAction(boolean showEmo, boolean interruptTalk) {
		if (showEmo) {
			if (bottomMode == ChatWindowsActivity$ChatBottomMode.NORMAL) {
				TypedValue typedValue = new TypedValue();
				getActivity().getTheme().resolveAttribute(
						R.attr.chatEmotionFront, typedValue, true);
				setBottomPanel(false, false);
				inputShown = true;
				bottomMode = ChatWindowsActivity$ChatBottomMode.INPUTMETHOD;
				emoToggle.setImageDrawable(getResources().getDrawable(
						R.drawable.face));
				inputEdit.setClickable(true);
				inputEdit.setFocusable(true);
				inputMethodManager.showSoftInput(inputEdit, 0);
			} else if (bottomMode == ChatWindowsActivity$ChatBottomMode.EMOTION) {
				emoToggle.performClick();
			} else if (inputShown && !interruptTalk) {
				inputMethodManager.hideSoftInputFromWindow(inputEdit
						.getWindowToken(), 0);
				setBottomPanel(true, false);
				inputShown = false;
				bottomMode = ChatWindowsActivity$ChatBottomMode.NORMAL;
				emoToggle.setImageDrawable(getResources().getDrawable(
						R.drawable.face));
				inputEdit.setClickable(true);
				inputEdit.setFocusable(true);
				bottomBar.setBackgroundDrawable(null);
			}
			emoView.setVisibility(View.GONE);
		}
	}

	public void addPendingFiles(String[] paths) {
		for (String str : paths) {
			pendingFiles.add(str);
		}
		// Sends with empty text so only the queued files go out.
		sendText("");
	}

	public Activity getActivity() {
		return this;
	}

	public NetworkInfo getActiveNetwork() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		return mNetworkInfo;
	}

	/**
	 * Refresh after a buddy changed; audio and video are disabled for type 5 chats.
	 */
	@Override
	public void onBuddyChanged(long uin) {
		refreshView();
		removeBuddy(uin);
		updateHintButton();
		if (isVideoMsgType(header.getType())) {
			setButtonEnabled(audioButton, false);
			setButtonEnabled(videoButton, false);
		} else {
			setButtonEnabled(audioButton, true);
			setButtonEnabled(videoButton, true);
		}
	}
	
	// Video session running...
	public static boolean videoSessionActive = false;
	/**
	 * Stops without side effects when a session is already active, the video version check fails
	 * or Wi-Fi is not the active network. audioOnly goes in the "type" extra.
	 */
	public void startVideoSession(boolean audioOnly) {
		if (videoSessionActive)
			return;
		if (!checkVideoVersion())
			return;

		if (!acquireWifiLock())
			return;
		
		videoSessionActive = true;
		Intent intent = new Intent(ChatWindowsActivity.this, ChatVideoSessionActivity.class);
		intent.putExtra("type", audioOnly);
		intent.putExtra("UID", header.getUin());
		// Request code 20 is ignored in onActivityResult apart from clearing the fullscreen flag.
		startActivityForResult(intent, 20);
		header.onVideoStarted();
	}
	
	/**
	 * Returns true when it consumed the action, so back-key handling can stop there.
	 */
	public boolean closeEmoIfOpen() {
		if (bottomMode == ChatWindowsActivity$ChatBottomMode.EMOTION) {
			emoButton.performClick();
			return true;
		}
		return false;
	}

	@Override
	protected boolean registerActivity() {
		return super.registerActivity();
	}

	/**
	 * Adds one reserved entry and refreshes the hint button, which starts the blink because the
	 * list is then non-empty.
	 */
	public void currentConfiguration() {
		buddyList.add(UICore.getQQ().getReservedBuddy());
		updateHintButton();
	}

	@Override
	public void onKeyboardLayout(int w, int h, int oldw, int oldh) {
		// Ignores heights under 72 px. A change larger than 150 dp (at density 1.5 that is
		// (int)(225 + 0.5) = 225 px) is read as the keyboard closing (message 101) or opening
		// (message 102).
		if (h >= 72 && oldh >= 72) {
			if (oldh != 0 && !ignoreLayoutChange) {
				if (h > oldh && h - oldh > (int) (density * 150.0f + 0.5f)) {
					uiHandler.sendEmptyMessage(101);
				}
				if (h < oldh && oldh - h > (int) (density * 150.0f + 0.5f)) {
					uiHandler.sendEmptyMessage(102);
				}
			}
			// ignoreLayoutChange suppresses one qualifying event, then is cleared.
			ignoreLayoutChange = false;
		}
	}

	/**
	 * Message 101: the list grew, so the soft keyboard was closed. An input-method bottom bar goes
	 * back to normal.
	 */
	final void onMessage101() {
		if (header != null) {
			header.onInputHidden();
		}
		if (bottomMode == ChatWindowsActivity$ChatBottomMode.INPUTMETHOD) {
			switchToNormalMode();
		}
	}

	/**
	 * Message 102: the list shrank, so the soft keyboard opened.
	 */
	final void onMessage102() {
		if (header != null) {
			header.onInputShown();
		}
	}

	// A tap on a message row closes the emotion grid or the keyboard.
	public void onMessageItemClick() {
		// Both non-normal modes are closed through the emotion button's click.
		if (bottomMode == ChatWindowsActivity$ChatBottomMode.EMOTION || bottomMode == ChatWindowsActivity$ChatBottomMode.INPUTMETHOD) {
			emoButton.performClick();
		}
	}
	public void hideInputAndEmo() {
		if (inputMethodManager != null){
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
		if (emoView != null) {
				emoView.setVisibility(View.GONE);
		}
		// Forces the normal bar and NORMAL mode after hiding the keyboard and grid.
		setBottomPanel(true, false);
	}
	
	/**
	 * Each of these adapter queries returns false, and each action does nothing, before
	 * initMessageList has created the adapter.
	 */
	public boolean hasMessages() {
		return (msgAdapter != null ? msgAdapter.hasPendingFile() : false);
	}
	
	public boolean hasNewMessages() {
		return (msgAdapter != null && msgAdapter.getHeaderTransState() > 0) ;
	}
	
	public boolean hasHistory() {
		return (msgAdapter != null &&  msgAdapter.getTransferCount() > 0);
	}
	
	public void clearMessages() {
		if (msgAdapter != null) msgAdapter.releaseTransManager();
	}
	
	public void refreshAdapter() {
		if (msgAdapter != null) msgAdapter.restartTransfers();
	}

	/**
	 * Called when a file message arrives or is sent. If the header accepts it into the open chat,
	 * the list may redraw; otherwise the chat is re-queued as pending and the hint button updated.
	 */
	public void onSendRevFile(int friendIdType, long buddyId, long hexTribe_uin,String friendName, String filePath,
			long fileLen, int bodyType, String picMd5, MsgRecord msgRecord) {
		SendRevFileDataModel[] sendRecModels = null;
		// Only body type 3 gets a model, holding the record's file message; an exception, for
		// example from a null record, leaves the model without one.
		if (bodyType == 3) {
			String[] urls = {picMd5};
			sendRecModels = new SendRevFileDataModel[urls.length];
			for (int i = 0; i < sendRecModels.length; i++) {
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_null);
				sendRecModels[i] = new SendRevFileDataModel(bitmap);
				try {
					sendRecModels[i].setFileMsg(msgRecord.fileMsg);
				} catch (Exception e) {
				}
			}
		}
		QLog.log("sendRevFileDataModel is  " + sendRecModels + " bodyType is "
				+ bodyType);
		if(header.addFileMessage(buddyId, friendName, filePath, fileLen,
				sendRecModels, msgRecord, (short) bodyType)) {
			final long uin = header.getUin();
			// Same redraw rule as refreshMessages, but without jumping to the last row.
			final boolean needUpdateView = messageList.getChildCount() == 0;
			if (needUpdateView || messageList.isAtBottom()
					|| lastShownUin != uin) {
				msgAdapter.notifyDataSetChanged();
			}
			lastShownUin = uin;
		} else {
			// Removes existing entries before adding the record again, so the chat shows up once
			// from this path; type 0 is looked up as a buddy and type 2 as a group.
			removeBuddy(buddyId);
			if (friendIdType == 0) {
				UICore.getQQ();
				buddyList.add(QQ.findBuddy(buddyId));
			} else if (friendIdType == 2) {
					buddyList.add(UICore.getQQ().getGroupInfoById(buddyId));
			}
			updateHintButton();
		}
	}
	/**
	 * Resets all video state on a chat switch: the session flag, the Wi-Fi lock, the connection
	 * flag, the header's video state, the request bar and the loudspeaker.
	 */
	public void onChatTargetChanged(long uin) {
		videoSessionActive = false;
		releaseWifiLock();
		QVideoController.isVideoConnected = false;
		
		if(this.header != null) {
			header.onVideoEnded();
		}
		this.header.setVideoRequest(uin, false);
		bottomLayout.setVisibility(View.INVISIBLE);
		setInputEnabled(true);
		QQ.videoController.setLoudspeakerStatus(false);
	}

	@Override
	public void onHeaderModeChanged(ChatHeader$ChatHeaderMode newMode) {
		switch (newMode) {
		case SINGLE_MODE:
		case CLOSEINPUT_MODE:
			// getIdentifier returns 0 when the skin has no such drawable, so the built-in resource
			// is used instead.
			int id =getSkinContext().getResources().getIdentifier(
					"chat_list_bg", "drawable", getSkinContext()
					.getPackageName());
			if(id == 0){
				messageList.setBackgroundResource(R.drawable.chat_list_bg);
			}else{
				messageList.setBackgroundDrawable(getSkinContext().getResources().getDrawable(id));
			}
			break;
		case DOUBLE_MODE:
		case MULTI_MODE:
		case INPUTTING_MODE:
			id =getSkinContext().getResources().getIdentifier(
					"chat_msg_item_bottom", "drawable", getSkinContext()
					.getPackageName());
			if(id == 0){
				messageList.setBackgroundResource(R.drawable.chat_msg_item_bottom);
			}else{
				messageList.setBackgroundDrawable(getSkinContext().getResources().getDrawable(id));
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Undoes the fullscreen flag that a video or viewer screen may have set.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (requestCode == 20) {
			return;
		}
		// A cancelled viewer (526) runs resetEmptyState; any other cancel just returns.
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == 526)
				resetEmptyState();
			return;
		}
		Uri uri = null;
		if (data != null) {
			uri = data.getData();
			if (uri != null) {
				String path = SendRevFileAction.getPathFromUri(this, uri);
				// Request 12345 first opens the viewer with request code 526 before anything is
				// sent.
				if (requestCode == 12345) {
					Intent intent = new Intent(this, ImageLooker.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(uri);
					intent.putExtra("path", path);
					startActivityForResult(intent, 526);
					return;
				}
				String lower = path.toLowerCase();
				String[] res = getResources().getStringArray(
						R.array.picture_filter_array);
				// When the "emo" extra is missing or true, the path must end with one of the
				// allowed picture extensions, or a toast is shown and nothing is sent.
				if (data.getBooleanExtra("emo", true)) {
					boolean supportFormat = false;
					for (int i = 0; i < res.length; i++) {
						if (lower.endsWith(res[i])) {
							supportFormat = true;
							break;
						}
					}
					if (!supportFormat) {
						showToast(this, 6, getResources().getString(
								R.string.gif_not_support));
						return;
					}
				}
			}
			boolean canSend = data.getBooleanExtra("sendOption", false);
			fileRealName = data.getStringExtra("fileRealName");
			// sendOption marks a confirmed send from the viewer. A resend id other than -1 resends
			// that file, and request code 0 queues picPath for the chat given in revUni.
			if (canSend) {
				int newfileId = data.getIntExtra("reSendFileId", -1);
				if (newfileId != -1) {
					QLog.log("---------============" + newfileId);
					FileMsg fileMsg = msgAdapter.findFileMsg(newfileId);
					QLog.log("fileMsg = ====== " + fileMsg);
					if (fileMsg != null) {
						SendRevFileHandler.getInstance().sendFile(this, fileMsg);
					}
					return;
				}
				else if (requestCode == 0){
					String picPath = data.getStringExtra("picPath");
					revUin = data.getLongExtra("revUni", 0);
					addPendingFiles(new String[] { picPath });
				}
				return;
			}
		}
		// A result without sendOption, or with no data at all, opens the viewer with request code
		// 0; its confirmed result comes back through the branch above.
		Intent intent = new Intent(this, ImageLooker.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(uri);
		intent.putExtra("type", requestCode);
		intent.putExtra("showOption", true);
		intent.putExtra("revUni", header.getUin());
		startActivityForResult(intent, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Text, uin and type are saved first because initChat replaces the edit box and creates a
		// new header.
		String inputText = inputEdit.getText().toString();
		final long uin = header.getUin();
		final int type = header.getType();
		int inputSel = -1;
		// true skips switchChat inside initChat; the switch happens below, after the text is
		// restored.
		initChat(true);
		if (inputEdit.isInputMethodTarget()) {
			inputSel = inputEdit.getSelectionEnd();
		} else {
			hideInputAndEmo();
		}
		inputEdit.setText(inputText.toCharArray(), 0, inputText.length());
		if (inputSel >= 0) {
			inputEdit.requestFocus();
			inputEdit.setSelection(inputSel);
		}
		header.switchChat(uin, type);

		// Resetting to NORMAL before the click lets the toggle's handler reopen the emotion grid
		// in the new layout.
		if (bottomMode == ChatWindowsActivity$ChatBottomMode.EMOTION) {
			bottomMode = ChatWindowsActivity$ChatBottomMode.NORMAL;
			emoToggle.performClick();
		}
		onBuddyChanged(header.getUin());
		resetEmptyState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When restoreState returns true, the rest of setup is skipped.
		if (restoreState(savedInstanceState))
			return;

		density = getResources().getDisplayMetrics().density;
		// 20 dp rounded: density 1.5 gives (int)(30 + 0.5) = 30 px.
		emoticonSize = (int) (20 * density + 0.5f);
		chatId = getIntent().getLongExtra("id", 0);
		chatType = getIntent().getIntExtra("type", 0);
		// The extras are removed so they are read only once.
		getIntent().removeExtra("id");
		getIntent().removeExtra("type");
		OffLineModeController.getInstance().attach(this, uiHandler);
		// Falls back to the chat saved in UICore (see onUserLeaveHint) and zeroes it so it is used
		// only once; with neither source set, the activity finishes.
		if (chatId == 0l) {
			chatId = UICore.getInstance().chatId;
			chatType = UICore.getInstance().chatType;
			UICore.getInstance().chatId = 0;
			UICore.getInstance().chatType= 0;
		}
		if (chatId == 0l) {
			finish();
			return;
		}

		UICore.getInstance().setContext(this);
		UICore.getQQ();
		UICore.statusCode = 3;
		chatKey = UICore.getQQ().getSelfNick();

		// Must come before setContentView, which initChat calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initChat(false);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private String chatKey;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.setMenuPending(true);
		
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chat_option_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Resetting the static uin makes the next chat window scroll to its newest message.
		lastShownUin  = 0;
		releaseWifiLock();
		if (buddyList != null) {
			buddyList.clear();
		}

		// The header is torn down only when this activity owns it.
		if (header != null && this == header.getActivity()) {
			header.setObserver((ChatHeader$ChatHeaderObserver) null);
			header.destroy();
			header = null;
		}
		
		// UICore's context is cleared only when it still points at this activity.
		if (UICore.getInstance().getContext() == this) {
			UICore.getInstance().setContext((Context)null);
		}
		
		if (messageList != null) {
			messageList.setAdapter(null);
			messageList.removeAllViewsInLayout();
			messageList.setObserver(null);
		}
		
		if (emoView != null) {
			emoView.removeAllViewsInLayout();
			emoView = null;
		}
		
		if (inputEdit != null) {
			inputEdit.setObserver(null);
			inputEdit = null;
		}
		
		normalClickListener = null;
		hintClickListener = null;
		leftImage = null;
		audioButton =  null;
		sendButton = null;
		inputPanel = null;
		pictureButton = null;
		fileButton = null;
		emoButton = null;
		emoToggle = null;
		bottomBar = null;
		videoButton = null;
		inputMethodManager = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retBool = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// do/while(false) lets break skip the shared retBool = true. An open emotion grid
				// is closed; a visible video-request bar rejects the request and hides; otherwise
				// the bar is reset and the default back handling runs.
				do {
					if (closeEmoIfOpen()) {
						retBool = true;
						break;
					} else if (bottomLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.setVisibility(View.INVISIBLE);
						setInputEnabled(true);
						QQ.videoController.rejectVideo(header.getUin(), 0);
						header.setVideoRequest(header.getUin(), false);
					} else {
						setBottomPanel(true, false);
						retBool = super.onKeyDown(keyCode, event);
						break;
					}
					retBool = true;
				} while (false);
				break;
			default:
				retBool = super.onKeyDown(keyCode, event);
		}
		return retBool;
	}

	@Override
	public void onNewIntent(Intent intent) {
		UICore.getInstance().setContext(this);
		UICore.statusCode = 3;
		// Falls back to UICore's saved chat when the intent has no id, but unlike onCreate it does
		// not zero the saved values.
		long id = intent.getLongExtra("id", 0);
		int type = intent.getIntExtra("type", 0);
		if (id == 0l) {
			id = UICore.getInstance().chatId;
			type = UICore.getInstance().chatType;
		}
		header.switchChat(id, type);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.chat_set:
				Intent intent = new Intent(ChatWindowsActivity.this, ContactManagerActivity.class);
				int type = header.getType();
				// For type 5 chats the settings screen gets the group code of the header's record,
				// not the header uin.
				if (isVideoMsgType(type)) {
					long uin = ((QGroupInfoRecord)header.getBuddyRecord()).getGroupCode();
					intent.putExtra("uin", uin);
				} else {
					intent.putExtra("uin", header.getUin());
				}
				intent.putExtra("type", type);
				startActivity(intent);
			break;
		case R.id.group_history:
			header.showHistory();
			break;
		case R.id.clear_msg:
			header.clearHistory();
			// The window closes after the history is cleared.
			finish();
			break;
		}

		closeOptionsMenu();
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Type 5 chats label this item with the talk-info title.
		if (isVideoMsgType(header.getType())) {
			menu.findItem(R.id.chat_set).setTitle(getString(R.string.talk_info));
		} else {
			menu.findItem(R.id.chat_set).setTitle(getString(R.string.chat_set));
		}
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		UICore.statusCode = 3;
		
		onBuddyChanged(header.getUin());
		UICore.attachHandler(uiHandler);
		// When the core has unread chats, buddyList is replaced with that vector as is, without
		// the filtering and reserved entries that loadBuddyList adds.
		if (UICore.getQQ().getUnreadBuddies().size() > 0) {
			Vector buddies = UICore.getQQ().getUnreadBuddies(); 
			buddyList.clear();
			buddyList.addAll(buddies);
			updateHintButton();
		}
		// Same request-bar rule as refreshMessages, applied again when the user returns to the
		// screen.
		if (header.hasVideoRequest()) {
			bottomLayout.setVisibility(View.VISIBLE);
			setInputEnabled(false);
		} else {
			bottomLayout.setVisibility(View.INVISIBLE);
			setInputEnabled(true);
		}

		resetEmptyState();
	}

	
	@Override
	public void onUserLeaveHint() {
		// record current header
		UICore.getInstance().chatId = header.getUin();
		// Saved so that onCreate or onNewIntent, when called without an id, reopens this same
		// chat.
		UICore.getInstance().chatType = header.getType();
		super.onUserLeaveHint();
	}

}
