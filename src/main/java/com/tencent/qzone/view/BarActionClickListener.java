/*
 * Click listener that does nothing but send the empty message 676767 to its handler, which does
 * the actual work.
 */
package com.tencent.qzone.view;

import android.os.Handler;
import android.view.View;

final class BarActionClickListener implements View.OnClickListener {
	final Handler handler;

	BarActionClickListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.sendEmptyMessage(676767);
	}

}
