/*
 * Launches the app's SplashActivity by its explicit class name from the widget dialog, shows a
 * "Not Found" toast if that activity cannot be resolved, and closes the dialog in both cases.
 */
package com.tencent.qq;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class OpenSplashClickListener implements View.OnClickListener
{
    final WidgetDialog dialog;

    OpenSplashClickListener(WidgetDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent();
        intent.setClassName("com.tencent.qq", "com.tencent.qq.SplashActivity");
        intent.addFlags(335544320);
        try
        {
            dialog.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(dialog, "Not Found", 0).show();
        }
        dialog.finish();
    }
}
