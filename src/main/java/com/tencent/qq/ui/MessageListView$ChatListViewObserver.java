package com.tencent.qq.ui;

/**
 * Told when the message list changes size, which is how the chat window sees the soft keyboard
 * open and close.
 */
public interface MessageListView$ChatListViewObserver {

	void onKeyboardLayout(int w, int h, int oldw, int oldh);
}
