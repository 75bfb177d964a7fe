/*
 * Turns horizontal flings on the contact list into tab moves. Every other gesture callback returns
 * false or does nothing, which leaves those events to other handlers.
 */
package com.tencent.qq;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ContactListActivity的手势事件控制
 *
 */
class ContactListGestureListener implements GestureDetector.OnGestureListener {
    final ContactListActivity activity;

    public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        // Ignores flings that are not mostly horizontal: with velocityY 100 and velocityX 200, 100
        // * 100 * 5 = 50000 exceeds 40000, so it returns false.
        if (velocityY * velocityY * 5 > velocityX * velocityX) {
            return false;
        }
        // A leftward fling over 100 px with speed above 60 moves the tab by -1, and a rightward
        // one moves it by +1.
        if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 60) {
            activity.moveTab(-1);
            return true;
        } else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 60) {
            activity.moveTab(1);
            return true;
        }
        return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	ContactListGestureListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
