/*
 * Shows the saved-account password dialog with its text field cleared first, so text from an
 * earlier opening does not appear again.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.EditText;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class ShowNoteDialogClickListener implements View.OnClickListener {
	
		ShowNoteDialogClickListener( SaveAccountListLayout panel) {
		    this.panel = panel;
	    }
		
		public void onClick(View v) { 
			UICore.vibrateOnClick(v);
			EditText noteText=(EditText)panel.passwordDialog.findViewById(R.id.savepassword_editText);
			noteText.setText("");
			panel.passwordDialog.show();
		}
		
		final SaveAccountListLayout panel;
}
