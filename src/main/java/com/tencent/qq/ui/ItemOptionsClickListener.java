/*
 * Opens the options dialog for one saved account when that account's item button is pressed. It
 * records the chosen account in panel.selectedIndex and routes the dialog's ok and cancel buttons
 * to the panel itself.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.QqDialog;

class ItemOptionsClickListener implements View.OnClickListener {
	
		ItemOptionsClickListener ( SaveAccountListLayout panel, ImageButton button) {
		    this.panel = panel;
		    this.button =button;
	    }
		
		public void onClick( View v ) {
	    	UICore.vibrateOnClick(v);
	    	View parent = (View)(button.getParent());
	    	ViewGroup grandParent = (ViewGroup)(parent.getParent());
	    	// The row's position among its siblings is halved to get the account index, so child 4
	    	// or child 5 both give entry 2 of accountUins.
	    	panel.selectedIndex = grandParent.indexOfChild(parent)/2;
	    	
	    	// An earlier options dialog is dismissed first, so only one is open at a time.
	    	if ( panel.checkboxDialog != null ) {
        		panel.checkboxDialog.dismiss();
        		panel.checkboxDialog = null;
        	}
	    	panel.checkboxDialog = new QqDialog( panel.context, R.layout.item_options_dialog );
	    	panel.checkboxDialog.setIconType(2);
	    	panel.checkboxDialog.setTitle(R.string.accountoperation);
	    	TextView t= (TextView)panel.checkboxDialog.findViewById(R.id.DetailTextView);
	    	t.setText((String) panel.accountUins.elementAt(panel.selectedIndex));
			panel.checkboxDialog.show();
			// The account list dialog closes once the options dialog is showing.
			panel.dialog.dismiss();
			Button b1= (Button)panel.checkboxDialog.findViewById(R.id.ok);
			Button b2= (Button)panel.checkboxDialog.findViewById(R.id.cancel);
	    	b1.setOnClickListener(panel);
	    	b2.setOnClickListener(panel);
	    }
		
		final SaveAccountListLayout panel;
		final ImageButton button;
}
