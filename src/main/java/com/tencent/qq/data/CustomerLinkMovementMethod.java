package com.tencent.qq.data;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link handling for message text in a list row: a touch on a link opens it, any other touch is
 * left to the row (click, long press), which a plain LinkMovementMethod would take.
 */
class CustomerLinkMovementMethod extends LinkMovementMethod {

	private static CustomerLinkMovementMethod instance;

	public static CustomerLinkMovementMethod getInstance() {
		if (instance == null) {
			instance = new CustomerLinkMovementMethod();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
