package com.tencent.qq;

import android.view.View;

/**
 * Click on a buddy row: the first tap selects the row, a tap on the selected row opens the chat
 * (see ContactListActivity.handleViewTap).
 */
class ContactListViewClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    ContactListViewClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UICore.vibrateOnClick(v);
        ContactListActivity.access$2700(activity, v, 0, 0);
    }
}
