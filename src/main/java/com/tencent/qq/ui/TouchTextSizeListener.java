/*
 * Touch version of FocusTextSizeListener. A row gets size 18 text and tallHeight on finger down or
 * while pressed, and size 16 text and itemHeight otherwise, for example after release.
 */
package com.tencent.qq.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class TouchTextSizeListener implements View.OnTouchListener {
	
	TouchTextSizeListener(SaveAccountListLayout panel, int textViewRId) {
	    this.panel = panel;
	     textViewId=textViewRId;
    }
	
	public boolean onTouch(View v, MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN || v.isPressed()) {
            ((TextView)v.findViewById(textViewId)).setTextSize(18);
            v.getLayoutParams().height= panel.tallHeight;
        	panel.requestLayout();
        }
        else {
            ((TextView)v.findViewById(textViewId)).setTextSize(16);
            v.getLayoutParams().height=panel.itemHeight;
            panel.requestLayout();
        }
        // Returning false leaves the event to the row's own handlers, so clicks and the pressed
        // state still work.
        return false;
    }
	
	final SaveAccountListLayout panel;
	final int textViewId;
}
