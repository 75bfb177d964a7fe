package com.tencent.qq.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ChatHistory;
import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.QqDialog;

/**
 * Top part of the chat window and keeper of its open chats. One chat shows as an info panel
 * (avatar, name, exit button); with several open chats a gallery of their avatars lets the user
 * move between them. Each open chat is a ChatHeader$ChatSession with the rows shown for it. There
 * is one header for the app (UICore.chatHeader); a new chat window takes it over, so open chats
 * survive a rotation.
 */
public class ChatHeader implements ChatHeaderPanelListener {

	/**
	 * The chat window the header is shown in.
	 */
	static Activity hostActivity = null;

	/**
	 * The open chat window, null once it is destroyed.
	 */
	static Activity chatWindows = null;

	private static ChatHeader instance = null;

	private Handler handler = null;
	private ChatHeader$ChatHeaderObserver observer = null;
	private ChatHeader$ChatHeaderMode mode = ChatHeader$ChatHeaderMode.UN_INITIALED;

	/**
	 * Open chats in gallery order.
	 */
	private final Vector sessions = new Vector();

	/**
	 * Uins of chats with unread messages that are not open yet.
	 */
	private final Vector pendingUins = new Vector();

	/**
	 * The chat shown, null before the first chat opens.
	 */
	ChatHeader$ChatSession chatInfo = null;
	long currentChat = 0;

	/**
	 * Set once every chat history was erased from this header.
	 */
	boolean historyCleared = false;

	private long videoRequestUin = 0;

	ChatHeaderInfoPanel infoPanel = null;
	ChatHeaderGalleryPanel galleryPanel = null;
	BaseAdapter galleryAdapter = null;

	/**
	 * Close button of a chat in the gallery; the info panel's button leaves the window.
	 */
	View.OnTouchListener touchListener = new ChatHeaderTouchListener(this);
	private final View.OnTouchListener exitListener = new ChatHeaderExitTouchListener(this);

	private ChatHeader() {
	}

	/**
	 * Gives the header to a new chat window; open chats are kept.
	 */
	public static ChatHeader create(ChatWindowsActivity activity, Context skinContext) {
		if (instance == null) {
			instance = new ChatHeader();
		}
		hostActivity = activity;
		chatWindows = activity;
		UICore.getInstance().chatHeader = instance;
		return instance;
	}

	/**
	 * Makes the panels for the window's views; call after the window's content view is set.
	 */
	public void init() {
		infoPanel = new ChatHeaderInfoPanel(this);
		galleryPanel = new ChatHeaderGalleryPanel(this);
		galleryPanel.setListener(this);
		galleryAdapter = new SessionAdapter();
		mode = ChatHeader$ChatHeaderMode.UN_INITIALED;
		if (chatInfo != null) {
			applyMode(modeForCount());
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setObserver(ChatHeader$ChatHeaderObserver observer) {
		this.observer = observer;
	}

	public Activity getActivity() {
		return hostActivity;
	}

	public Adapter getGalleryAdapter() {
		return galleryAdapter;
	}

	/**
	 * The window goes away: its views are dropped, the open chats are kept for the next window.
	 */
	public void destroy() {
		if (infoPanel != null) {
			infoPanel.releaseViews();
		}
		if (galleryPanel != null) {
			galleryPanel.releaseViews();
		}
		observer = null;
		handler = null;
		chatWindows = null;
		hostActivity = null;
	}

	/**
	 * Forgets everything, on logout.
	 */
	public void release() {
		destroy();
		sessions.clear();
		pendingUins.clear();
		chatInfo = null;
		currentChat = 0;
		hostActivity = null;
		if (UICore.getInstance().chatHeader == this) {
			UICore.getInstance().chatHeader = null;
		}
		instance = null;
	}

	// ----------------------------------------------------------------- chats

	private ChatHeader$ChatSession findSession(long uin) {
		for (int i = 0; i < sessions.size(); i++) {
			ChatHeader$ChatSession s = (ChatHeader$ChatSession) sessions.elementAt(i);
			if (s.uin == uin) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Shows the chat with uin (a group by its code when type is 5), opening it if needed, and
	 * takes its unread messages.
	 */
	public void switchChat(long uin, int type) {
		ChatHeader$ChatSession session = findSession(uin);
		if (session == null) {
			session = new ChatHeader$ChatSession(this, uin, type);
			sessions.add(session);
			QQ qq = UICore.getQQ();
			if (qq != null) {
				qq.startChatSession(session);
			}
		}
		pendingUins.remove(Long.valueOf(uin));
		chatInfo = session;
		currentChat = uin;
		session.takeUnread();
		if (galleryAdapter != null) {
			galleryAdapter.notifyDataSetChanged();
		}
		applyMode(modeForCount());
		if (observer != null) {
			observer.onBuddyChanged(uin);
		}
	}

	/**
	 * A session's rows or record changed.
	 */
	void onSessionChanged(ChatHeader$ChatSession session) {
		if (session == chatInfo) {
			updatePanels();
			if (observer != null) {
				observer.onBuddyChanged(session.uin);
			}
		}
	}

	/**
	 * Closes one chat; the next open chat is shown, or the window closes with the last one.
	 */
	void closeChat(long uin) {
		ChatHeader$ChatSession session = findSession(uin);
		if (session == null) {
			return;
		}
		int index = sessions.indexOf(session);
		sessions.remove(session);
		if (videoRequestUin == uin) {
			videoRequestUin = 0;
		}
		if (session != chatInfo) {
			if (galleryAdapter != null) {
				galleryAdapter.notifyDataSetChanged();
			}
			applyMode(modeForCount());
			return;
		}
		chatInfo = null;
		currentChat = 0;
		if (sessions.isEmpty()) {
			if (hostActivity != null) {
				hostActivity.finish();
			}
			return;
		}
		ChatHeader$ChatSession next = (ChatHeader$ChatSession) sessions
				.elementAt(Math.min(index, sessions.size() - 1));
		switchChat(next.uin, next.type);
	}

	/**
	 * Closes the chat with uin in the app's header, if there is one.
	 */
	public static void removeChat(long uin) {
		if (instance != null) {
			instance.closeChat(uin);
		}
	}

	/**
	 * The buddy was deleted: its chat closes.
	 */
	public void removeBuddy(long uin) {
		closeChat(uin);
		pendingUins.remove(Long.valueOf(uin));
	}

	/**
	 * Every chat history was deleted: the rows of all open chats go too.
	 */
	public static void resetAll() {
		if (instance == null) {
			return;
		}
		for (int i = 0; i < instance.sessions.size(); i++) {
			((ChatHeader$ChatSession) instance.sessions.elementAt(i)).getMessageItems().clear();
		}
		if (instance.observer != null && instance.chatInfo != null) {
			instance.observer.onBuddyChanged(instance.currentChat);
		}
	}

	/**
	 * The group's information arrived: an open chat with it takes the new record.
	 */
	public void loadGroup(long groupCode) {
		ChatHeader$ChatSession session = findSession(groupCode);
		if (session != null && session.type == ChatHeader$ChatSession.GROUP_TYPE) {
			session.refresh(groupCode);
		}
	}

	public void addPendingUin(long uin) {
		Long key = Long.valueOf(uin);
		if (uin != currentChat && !pendingUins.contains(key)) {
			pendingUins.add(key);
		}
	}

	public long getUin() {
		return currentChat;
	}

	public int getType() {
		return chatInfo != null ? chatInfo.type : 0;
	}

	public CommonBuddyRecord getBuddyRecord() {
		return chatInfo != null ? chatInfo.getRecord() : null;
	}

	/**
	 * Rows of the shown chat.
	 */
	public Vector getMessages() {
		return chatInfo != null ? chatInfo.getMessageItems() : new Vector();
	}

	/**
	 * Picture transfers are grouped by chat: the id is the shown chat's uin.
	 */
	public long getTaskId() {
		return currentChat;
	}

	// ----------------------------------------------------------------- messages

	/**
	 * Sends text (input form, emotions already encoded) to the shown chat and adds its row, with
	 * the pictures already handed to the transfer. chatKey names the chat the text was typed
	 * in; it is sent to the shown chat.
	 */
	public void sendMessage(String chatKey, String text, SendRevFileDataModel[] files) {
		if (chatInfo == null) {
			return;
		}
		boolean group = chatInfo.type == ChatHeader$ChatSession.GROUP_TYPE;
		String body = text == null ? "" : text;
		MsgRecord msg = MsgRecord.create(group ? 2 : 0, currentChat, 1, body, null);
		if (body.length() > 0) {
			CommonBuddyRecord record = chatInfo.getRecord();
			if (group && record instanceof QGroupInfoRecord) {
				UICore.getQQ().saveGroupMessage((QGroupInfoRecord) record, msg);
			} else if (record instanceof BuddyRecord) {
				UICore.getQQ().saveBuddyMessage((BuddyRecord) record, msg);
			}
		}
		chatInfo.addRecord(msg, files, (short) (files != null ? 3 : 1));
		historyCleared = false;
	}

	/**
	 * Adds a received or sent message (with its pictures, or files null for plain text) to the
	 * chat with uin. True when that chat is shown; otherwise the row waits in its open chat, or
	 * the message waits in the record when the chat is not open.
	 */
	public boolean addFileMessage(long uin, String name, String path, long length,
			SendRevFileDataModel[] files, MsgRecord msg, short bodyType) {
		ChatHeader$ChatSession session = findSession(uin);
		if (session == null || msg == null) {
			addPendingUin(uin);
			return false;
		}
		session.addRecord(msg, files, bodyType);
		if (session != chatInfo) {
			addPendingUin(uin);
			return false;
		}
		return true;
	}

	public SendRevFileDataModel findFileModel(long uin, int fileId) {
		ChatHeader$ChatSession session = findSession(uin);
		return session != null ? session.findFileModel(fileId) : null;
	}

	/**
	 * Empties the shown chat's rows; the stored history stays.
	 */
	public void clearHistory() {
		if (chatInfo != null) {
			chatInfo.getMessageItems().clear();
			if (observer != null) {
				observer.onBuddyChanged(currentChat);
			}
		}
	}

	/**
	 * Opens the stored history of the shown chat.
	 */
	public void showHistory() {
		if (chatInfo == null || hostActivity == null) {
			return;
		}
		Intent intent = new Intent(hostActivity, ChatHistory.class);
		intent.putExtra("uid", currentChat);
		intent.putExtra("type", chatInfo.type);
		hostActivity.startActivity(intent);
	}

	/**
	 * True when an open chat has rows that closing would drop from the window.
	 */
	public boolean hasUnsavedHistory() {
		if (historyCleared) {
			return false;
		}
		for (int i = 0; i < sessions.size(); i++) {
			if (!((ChatHeader$ChatSession) sessions.elementAt(i)).getMessageItems().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when chats with unread messages are waiting to be opened.
	 */
	public boolean hasPendingHistory() {
		return !pendingUins.isEmpty();
	}

	/**
	 * Asks before closing: clearAll leaves the window and erases every history, otherwise the
	 * shown chat closes and its history is erased. Each answer runs
	 * ChatHeaderConfirmClickListener.
	 */
	public void showConfirmDialog(boolean clearAll) {
		if (hostActivity == null) {
			return;
		}
		String msg = hostActivity.getString(clearAll ? com.tencent.qq.R.string.chat_header_exit_confirm
				: com.tencent.qq.R.string.chat_header_close_confirm);
		QqDialog dialog = new QqDialog(hostActivity, com.tencent.qq.R.string.chat_header_confirm_title, 2,
				msg, hostActivity.getString(com.tencent.qq.R.string.yes),
				hostActivity.getString(com.tencent.qq.R.string.no));
		dialog.setPositiveListener(new ChatHeaderConfirmClickListener(this, clearAll));
		dialog.show();
	}

	/**
	 * The window closes: every chat closes with it.
	 */
	public void onClose() {
		sessions.clear();
		pendingUins.clear();
		chatInfo = null;
		currentChat = 0;
		videoRequestUin = 0;
		mode = ChatHeader$ChatHeaderMode.UN_INITIALED;
	}

	// ----------------------------------------------------------------- video

	public void setVideoRequest(long uin, boolean pending) {
		if (pending) {
			videoRequestUin = uin;
		} else if (videoRequestUin == uin) {
			videoRequestUin = 0;
		}
	}

	/**
	 * True while the shown chat's buddy waits for an answer to a video request.
	 */
	public boolean hasVideoRequest() {
		return videoRequestUin != 0 && videoRequestUin == currentChat;
	}

	/**
	 * The request was answered: the video call runs.
	 */
	public void onVideoStarted() {
		setVideoRequest(currentChat, false);
	}

	public void onVideoEnded() {
		setVideoRequest(currentChat, false);
	}

	// ----------------------------------------------------------------- panels

	private ChatHeader$ChatHeaderMode modeForCount() {
		switch (sessions.size()) {
		case 0:
			return ChatHeader$ChatHeaderMode.UN_INITIALED;
		case 1:
			return ChatHeader$ChatHeaderMode.SINGLE_MODE;
		case 2:
			return ChatHeader$ChatHeaderMode.DOUBLE_MODE;
		case 3:
			return ChatHeader$ChatHeaderMode.TRIPLE_MODE;
		default:
			return ChatHeader$ChatHeaderMode.MULTI_MODE;
		}
	}

	/**
	 * Shows the panel the mode needs and tells the observer of a new mode.
	 */
	private void applyMode(ChatHeader$ChatHeaderMode newMode) {
		if (infoPanel != null && hostActivity != null) {
			switch (ChatHeaderModeSwitchMap.$SwitchMap$com$tencent$qq$ui$ChatHeader$ChatHeaderMode[newMode
					.ordinal()]) {
			case 1: // single
				galleryPanel.hideIfShown();
				infoPanel.onInit();
				infoPanel.setShown(true);
				break;
			case 2: // double
			case 3: // multi
			case 4: // triple
				galleryPanel.onInit();
				galleryPanel.refreshGallery();
				break;
			default:
				break;
			}
			updatePanels();
		}
		if (newMode != mode) {
			mode = newMode;
			if (observer != null) {
				observer.onHeaderModeChanged(newMode);
			}
		}
	}

	private void updatePanels() {
		if (chatInfo == null || infoPanel == null) {
			return;
		}
		if (modeForCount() == ChatHeader$ChatHeaderMode.SINGLE_MODE) {
			infoPanel.setAvatarBitmap(chatInfo.getAvatar());
			infoPanel.setTitle(chatInfo.getTitle());
			infoPanel.setSubtitle(chatInfo.getTitleDetail());
			infoPanel.setTouchListener(null, exitListener);
		} else if (galleryPanel.isShown()) {
			galleryPanel.bindHeaderData();
			galleryPanel.layoutItems(sessions.indexOf(chatInfo));
		}
	}

	/**
	 * title, then the detail in brackets: "Tom(12345)".
	 */
	void setTitleText(TextView view, String title, String detail) {
		if (view == null) {
			return;
		}
		view.setText(detail == null || detail.length() == 0 ? title : title + "(" + detail + ")");
	}

	/**
	 * The gallery panel is being shown: it takes the info panel's place.
	 */
	void onGalleryShow() {
		if (infoPanel != null) {
			infoPanel.hideIfShown();
		}
	}

	/**
	 * The input panel opened: the header gives the list its room.
	 */
	public void onInputShown() {
		if (infoPanel != null) {
			infoPanel.hideIfShown();
			galleryPanel.hideIfShown();
		}
		if (mode != ChatHeader$ChatHeaderMode.INPUTTING_MODE) {
			mode = ChatHeader$ChatHeaderMode.INPUTTING_MODE;
			if (observer != null) {
				observer.onHeaderModeChanged(mode);
			}
		}
	}

	/**
	 * The input panel closed: the header shows its panel again.
	 */
	public void onInputHidden() {
		if (mode == ChatHeader$ChatHeaderMode.INPUTTING_MODE) {
			mode = ChatHeader$ChatHeaderMode.CLOSEINPUT_MODE;
			if (observer != null) {
				observer.onHeaderModeChanged(mode);
			}
		}
		if (mode != ChatHeader$ChatHeaderMode.UN_INITIALED) {
			applyMode(modeForCount());
		}
	}

	// ------------------------------------------------- gallery callbacks

	public void onPanelHidden() {
	}

	/**
	 * The gallery settled on an item: its chat is shown.
	 */
	public void onPanelShown() {
		if (galleryPanel == null || sessions.isEmpty()) {
			return;
		}
		int index = galleryPanel.getGalleryFirstIndex();
		if (index >= 0 && index < sessions.size()) {
			ChatHeader$ChatSession s = (ChatHeader$ChatSession) sessions.elementAt(index);
			if (s != chatInfo) {
				chatInfo = s;
				currentChat = s.uin;
				s.takeUnread();
				pendingUins.remove(Long.valueOf(s.uin));
				galleryPanel.bindHeaderData();
				if (observer != null) {
					observer.onBuddyChanged(s.uin);
				}
			}
		}
	}

	public void onPanelUpdated() {
	}

	public void onScrollFinished() {
	}

	/**
	 * The gallery moved by newIndex pixels: the selection mark follows.
	 */
	public void onSelectionChanged(boolean isItemView, int newIndex) {
		if (galleryPanel != null) {
			galleryPanel.scrollTalkSelect(newIndex < 0, Math.abs(newIndex));
		}
	}

	/**
	 * The selection moves from the item at left edge index to the one at offset.
	 */
	public void onTalkSelectChanged(int index, int offset) {
		if (galleryPanel != null) {
			galleryPanel.updateTalkSelect(index, offset);
		}
	}

	public void onGalleryReset() {
		if (galleryPanel != null && chatInfo != null) {
			galleryPanel.layoutItems(sessions.indexOf(chatInfo));
		}
	}

	/**
	 * Avatars of the open chats for the gallery.
	 */
	private class SessionAdapter extends BaseAdapter {

		public int getCount() {
			return sessions.size();
		}

		public Object getItem(int position) {
			return sessions.elementAt(position);
		}

		public long getItemId(int position) {
			return ((ChatHeader$ChatSession) sessions.elementAt(position)).uin;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(parent.getContext());
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageBitmap(((ChatHeader$ChatSession) sessions.elementAt(position)).getAvatar());
			return view;
		}
	}
}
