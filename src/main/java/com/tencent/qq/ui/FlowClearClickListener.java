package com.tencent.qq.ui;

import android.view.View;

import com.tencent.log.UploadDataHandle;
import com.tencent.qq.UICore;

/**
 * Clears the traffic counters and the stored totals, then shows zero on every label.
 */
class FlowClearClickListener implements View.OnClickListener {
	final Statistical statistical;

	FlowClearClickListener(Statistical statistical) {
		this.statistical = statistical;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		UploadDataHandle.clearFlow();
		statistical.resetViews();
	}
}
