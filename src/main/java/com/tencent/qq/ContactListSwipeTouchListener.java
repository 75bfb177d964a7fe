/*
 * Cancels a swiped contact row once the finger moves too far vertically, then passes every touch
 * to the activity's gestureDetector so flings can switch tabs. The state it clears (selectedView,
 * selectedUin and selectedRecord) is what ContactListItemClickListener compares against on tab 1.
 */
package com.tencent.qq;

import android.view.MotionEvent;
import android.view.View;

/**
 * ContactListActivity的滑动控件
 *
 */
class ContactListSwipeTouchListener implements View.OnTouchListener {
    final ContactListActivity activity;

    @Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
       	     UICore.vibrateOnClick(v);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // lastX holds the Y position from touch down, and each move is measured against it.
            activity.lastX = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move past 10 px from the down point, for example from y 100 to y 111, clears the
            // selection.
            if (event.getY() - activity.lastX > 10 || 
                    event.getY() - activity.lastX < -10) {
                activity.clearSelection();
                // remove selected/swiped
                if (activity.selectedView != null) { // hide related operation panel
                    View optView = activity.selectedView.findViewById(R.id.contextbtn);
                    if (optView != null) {
                        optView.setVisibility(View.INVISIBLE);
                    }
                    activity.selectedView.setBackgroundDrawable(null);
                }
                activity.selectedView = null;
                activity.selectedUin = 0;
                activity.selectedRecord = null;
            }
        }
        return activity.gestureDetector.onTouchEvent(event);
	}
    
    ContactListSwipeTouchListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }
}
