/*
 * Enlarges an account row while it has focus. The row's text goes to size 18 and its height to
 * panel.tallHeight, then back to 16 and itemHeight when focus leaves.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.TextView;

class FocusTextSizeListener implements View.OnFocusChangeListener {
	
	FocusTextSizeListener(SaveAccountListLayout panel, int textViewRId) {
	    this.panel = panel;
	     textViewId=textViewRId;
    }
	
	public void onFocusChange(View v, boolean hasFocus) {
        if ( hasFocus ) {
            ((TextView)v.findViewById(textViewId)).setTextSize(18);
            v.getLayoutParams().height= panel.tallHeight;
        	// Changing the layout params alone does not resize the row; requestLayout on the panel
        	// makes the new height take effect.
        	panel.requestLayout();
        }
        else {
            ((TextView)v.findViewById(textViewId)).setTextSize(16);
            v.getLayoutParams().height=panel.itemHeight;
            panel.requestLayout();
        }
    }
	
	final SaveAccountListLayout panel;
	final int textViewId;
}
