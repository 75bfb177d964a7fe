/*
 * Drives the slide animation of ChatTalkSelect. Each message redraws the view and moves the first
 * item's rectangle by scrollStep, keeping its width. It keeps posting messages until scrollX is
 * less than one step from lastTarget, then sets scrollX to lastTarget.
 */
package com.tencent.qq.ui;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

class TalkSelectAnimationHandler extends Handler {
	final ChatTalkSelect talkSelect;

	TalkSelectAnimationHandler(ChatTalkSelect talkSelect) {
		this.talkSelect = talkSelect;
	}

	public void handleMessage(Message msg) {
		// 刷新界面
		talkSelect.invalidate();

		// 递增并更新一号按钮位置
		synchronized (this.talkSelect.scrollHandler) {
			Rect nr = (Rect) this.talkSelect.items.get(0);
			int nw = nr.width();

			this.talkSelect.scrollX += this.talkSelect.scrollStep;
			nr.left = this.talkSelect.scrollX;
			nr.right = nw + this.talkSelect.scrollX;

		}
		// With lastTarget 100, scrollX 90 and step 10, 10/10 = 1 keeps scrolling; at scrollX 95,
		// 5/10 gives 0 and the loop stops. A zero step stops at once.
		if (this.talkSelect.scrollStep != 0
				&& ((this.talkSelect.lastTarget - this.talkSelect.scrollX) / this.talkSelect.scrollStep >= 1.0F)) { // 需要继续滚动，继续发消息
			this.sendEmptyMessage(0);
		} else { // 已经滚到头了
			// Only scrollX is set to the target here; the rectangle keeps the position set above.
			this.talkSelect.scrollX = this.talkSelect.lastTarget;
		}
	}
}
