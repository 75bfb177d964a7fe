/*
 * Timer task that asks the input method manager to show the keyboard for the forward_edit view
 * inside the activity's dialog.
 */
package com.tencent.qzone;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
    final QZoneBaseActivity activity;

    ShowKeyboardTask(QZoneBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inputMethodManager.showSoftInput(activity.dialog
                .findViewById(R.id.forward_edit), 2);
    }
}
