/*
 * Treats each spinner selection like a row tap: it vibrates and passes the selected view to
 * selectItem. Clearing the selection does nothing.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

class FriendGroupSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final FriendGroupManagerListActivity activity;
    FriendGroupSpinnerSelectedListener(FriendGroupManagerListActivity activity){
		this.activity=activity;
	}
	public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
		UICore.vibrateOnClick ((View) null);
		activity.selectItem(view);
	}

	public void onNothingSelected(AdapterView adapterview) {
	}
}
