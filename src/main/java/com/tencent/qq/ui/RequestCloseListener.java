/*
 * Close button of the authorisation-request screen: after click feedback it cancels a loading
 * indicator that is still up, clears the reference and finishes the activity.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

class RequestCloseListener implements View.OnClickListener {
	final RequestAuthorition authorition;

	RequestCloseListener(RequestAuthorition authorition) {
		this.authorition = authorition;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);

		if (this.authorition.loadingCanceler != null) { // 仍在更新，需要停止
			this.authorition.loadingCanceler.cancel();
			// Nulling the field marks the indicator as gone for any later check.
			this.authorition.loadingCanceler = null;
		}

		this.authorition.finish();
	}
}
