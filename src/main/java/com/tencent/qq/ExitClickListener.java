/*
 * Handles the exit button: when the current activity has a MainActivity parent, that parent exits
 * the account; otherwise the current activity is finished and the app's process is killed.
 */
package com.tencent.qq;

import android.app.Activity;
import android.os.Process;
import android.view.View;

// 退出事件
class ExitClickListener implements View.OnClickListener {
    final UpdateManager updateManager;
    ExitClickListener(UpdateManager updateManager) { this.updateManager = updateManager; }
    public void onClick(View view) {
        UICore.vibrateOnClick(view);
        Activity activity = (Activity) UICore.getInstance().getCurrentActivity();
        if (activity.getParent() != null && activity.getParent() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity.getParent();
            mainActivity.exitAccount();
        } else {
            Activity activity2 = (Activity) UICore.getInstance().getCurrentActivity();
            activity2.finish();
            // Killing the process after finish ends the whole app, not just this screen.
            Process.killProcess(Process.myPid());
        }
    }
}
