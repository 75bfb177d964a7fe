/*
 * Highlights a row when a finger goes down and vibrates when it lifts. It returns false, so the
 * view's own click and scroll handling still runs after this listener.
 */
package com.tencent.qq;

import android.view.MotionEvent;
import android.view.View;

class ContactListTouchListener2 implements View.OnTouchListener{
	final ContactListActivity activity;

	ContactListTouchListener2(ContactListActivity activity){
		this.activity=activity;
	}
	public boolean onTouch(View view, MotionEvent motionevent) {
		if (motionevent.getAction() == MotionEvent.ACTION_UP)
            UICore.vibrateOnClick(view);
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            activity.setSelectedView(view);
        }
        return false;
	}

}
