/*
 * Appends a re-login question to a message buffer and presents it in a way suited to the current
 * activity. On contact list, main, browser and QZone screens it shows a two-button dialog
 * directly. On settings it first sends what 36864 to the settings handler, and on settings and
 * chat the dialog gets foreground true. Elsewhere it opens MainActivity with the text as errorMsg
 * and shows nothing itself.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.tencent.qzone.QZoneActivity;

class ReLoginDialogRunnable implements Runnable
{
    final OffLineModeController controller;
    final StringBuffer messageBuffer;

    ReLoginDialogRunnable(OffLineModeController controller, StringBuffer msg)
    {
        this.controller = controller;
        this.messageBuffer = msg;
    }

    public void run()
    {
        boolean canAlert = false;
        boolean foreground = false;
        // The suffix is appended to the caller's own buffer, so running this twice on one buffer
        // appends it twice.
        this.messageBuffer.append(",是否重新登录？");

        Activity activity = (Activity) UICore.getInstance().getCurrentActivity();

        /* Screens other than these, settings and chat hand the message over to MainActivity */
        if (!(activity instanceof ContactListActivity) &&
                !(activity instanceof MainActivity) &&
                !(activity instanceof QQBrowserActivity) &&
                !(activity instanceof QZoneActivity))
        {
            if (activity instanceof SettingManagerActivity)
            {
                Message message = SettingManagerActivity.getActiveHandler()
                                                        .obtainMessage(36864);
                        SettingManagerActivity.getActiveHandler().sendMessage(message);

                activity = (Activity) UICore.getInstance().getCurrentActivity();
                canAlert = true;
                foreground = true;
            }
            else if (activity instanceof ChatWindowsActivity)
            {
                activity = (Activity) UICore.getInstance().getCurrentActivity();
                canAlert = true;
                foreground = true;
            }
            else
            {
                activity = (Activity) UICore.getInstance().getCurrentActivity();

                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("errorMsg", this.messageBuffer.toString());
                activity.startActivity(intent);
                // The text travels to MainActivity as the errorMsg extra, so no dialog is shown
                // from here.
                canAlert = false;
                foreground = true;
            }
        }
        else
        {
            activity = (Activity) UICore.getInstance().getCurrentActivity();
            // foreground stays false only on this path.
            canAlert = true;
        }

        if (canAlert)
        {
            // The dialog uses the activity current at this moment, re-read from UICore rather than
            // taken from the local variable.
            this.controller.showDialogWithButtons((Activity) UICore.getInstance()
                                              .getCurrentActivity(),
                R.string.offline_dialog_title,
                this.messageBuffer.toString(), foreground, "重新登录", "返回");

            // In offline mode the same text is also posted as a notice.
            if (UICore.getInstance().isOffLineMode())
            {
                UICore.getInstance().showNotice(this.messageBuffer.toString());
            }
        }
    }
}
