package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

class ContactListItemSelectedListener implements AdapterView.OnItemSelectedListener{
	final ContactListActivity activity;

	ContactListItemSelectedListener(ContactListActivity activity){
		this.activity=activity;
	}
	/**
	 * Selection moves highlight the row only when currentTab is not 1; on tab 1 they are ignored.
	 */
	public void onItemSelected(android.widget.AdapterView<?> adapterview, final View view, int i, long l) {
		if (activity.currentTab != 1)
            activity.setSelectedView(view);
	}
	
	public void onNothingSelected(AdapterView adapterview) {
	}
}
