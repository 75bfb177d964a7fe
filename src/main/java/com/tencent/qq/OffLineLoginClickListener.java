/*
 * Login button of the controller's alert dialog. It asks the controller to switch to the account's
 * current status, through changeStatusDefault or through changeStatus bound to the given activity,
 * then dismisses the alert and clears the field.
 */
package com.tencent.qq;

import android.app.Activity;
import android.view.View;

class OffLineLoginClickListener implements View.OnClickListener
{
    final OffLineModeController controller;
    final boolean useDefaultActivity;
    final Activity activity;

    OffLineLoginClickListener(OffLineModeController controller,
        boolean defaultFlag, Activity activity)
    {
        this.controller = controller;
        this.useDefaultActivity = defaultFlag;
        this.activity = activity;
    }

    public void onClick(View arg0)
    {
        if (this.useDefaultActivity)
        {
            this.controller.changeStatusDefault(UICore.getAccount().getStatus(), true,
                null);
        }
        else
        {
            this.controller.changeStatus(this.activity,
                UICore.getAccount().getStatus(), true, null);
        }

        this.controller.alertDialog.dismiss();
        this.controller.alertDialog = null;
    }
}
