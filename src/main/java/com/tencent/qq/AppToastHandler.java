/*
 * Turns messages posted to the application's handler into short styled toasts, resolving the text
 * through the application context so no activity is needed.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qq.widget.QqToast;

class AppToastHandler extends Handler
{
    final QQApplication application;

    AppToastHandler(QQApplication application)
    {
        this.application = application;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // Only what == 1 is acted on; arg1 must hold a string resource id, and every other
            // what value is ignored.
            case 1:
                QqToast.makeStyledText(this.application, this.application.getString(msg.arg1),
                    Toast.LENGTH_SHORT).show();

                break;

            default:
                break;
        }
    }
}
