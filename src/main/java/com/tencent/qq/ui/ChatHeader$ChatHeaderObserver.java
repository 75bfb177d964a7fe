package com.tencent.qq.ui;

/**
 * The chat window, told by the header when the shown chat or the header's form changes.
 */
public interface ChatHeader$ChatHeaderObserver {

	/**
	 * The chat with uin was opened, or its rows or record changed.
	 */
	void onBuddyChanged(long uin);

	void onHeaderModeChanged(ChatHeader$ChatHeaderMode newMode);
}
