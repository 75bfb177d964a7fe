package com.tencent.qq;

import android.view.View;

/**
 * Action button of the selected row: opens the contact manager for that buddy or group (the
 * grouped tab keeps its selection in selectedRecord, the flat tabs in selectedListRecord).
 */
class ContactListActionClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    ContactListActionClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UICore.vibrateOnClick(v);
        ContactListActivity.access$2600(activity,
                activity.currentTab == 1 ? activity.selectedRecord : activity.selectedListRecord);
    }
}
