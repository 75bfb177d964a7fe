package com.tencent.qq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of chat or message rows. It tells its observer when its size changes (the soft keyboard
 * opening or closing resizes it) and can say whether the last row is in view.
 */
public class MessageListView extends ListView {

	private MessageListView$ChatListViewObserver observer = null;

	public MessageListView(Context context) {
		super(context);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * null stops the calls.
	 */
	public void setObserver(MessageListView$ChatListViewObserver observer) {
		this.observer = observer;
	}

	/**
	 * True when the list is empty or its last row is shown.
	 */
	public boolean isAtBottom() {
		int count = getCount();
		return count == 0 || getLastVisiblePosition() >= count - 1;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (observer != null) {
			observer.onKeyboardLayout(w, h, oldw, oldh);
		}
	}
}
