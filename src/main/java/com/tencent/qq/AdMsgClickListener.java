/*
 * Handles taps on an ad message screen: only the URL button reacts, opening a non-empty url
 * through UICore and then closing the activity.
 */
package com.tencent.qq;

import android.view.View;

class AdMsgClickListener implements View.OnClickListener {
	final AdMsgActivity activity;

	AdMsgClickListener(AdMsgActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.messagebox_btn_url) {
			if (activity.url != null && activity.url.length() > 0)
				UICore.getInstance().openUrl(activity.url, activity);
			activity.finish();
		}
	}
}
