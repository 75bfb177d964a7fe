/*
 * Applies the same swipe-cancel logic as the swipe touch listener, but to the list tab. It clears
 * selectedListView, selectedListUin and selectedListRecord, the state ContactListItemClickListener
 * checks on tab 2. Both listeners share the activity's lastX and gestureDetector.
 */
package com.tencent.qq;

import android.view.MotionEvent;
import android.view.View;

/**
 * ContactListActivity列表的touch监听器
 *
 */
class ContactListTouchListener implements View.OnTouchListener {
    final ContactListActivity activity;
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
       	     UICore.vibrateOnClick(v);
       	} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.lastX = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // lastX is set only on ACTION_DOWN, so the 10 px is measured from where the touch
            // began.
            if (event.getY() - activity.lastX > 10 || 
                    event.getY() - activity.lastX < -10) {
                activity.clearSelection();
                // remove selected/swiped
                if (activity.selectedListView != null) { // hide related operation panel
                    View optView = activity.selectedListView.findViewById(R.id.contextbtn);
                    if (optView != null) {
                        optView.setVisibility(View.INVISIBLE);
                    }
                    activity.selectedListView.setBackgroundDrawable(null);
                }
                activity.selectedListView = null;
                activity.selectedListUin = 0;
                activity.selectedListRecord = null;
            }
        }
        // The gesture detector's result is returned, so the event counts as consumed only when the
        // detector reports handling it, such as a tab-moving fling.
        return activity.gestureDetector.onTouchEvent(event);
	}
    
    ContactListTouchListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
