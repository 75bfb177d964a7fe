/*
 * Handles capture-screen messages on the handler's thread: code 32 asks the capture activity to
 * autofocus, code 16 shows a toast, and every other code is ignored.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class CaptureMessageHandler extends Handler
{
    final CameraCapture capture;

    CaptureMessageHandler(CameraCapture capture)
    {
        this.capture = capture;
    }

    public void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return;
        case 32:
            capture.requestAutoFocus();
            return;
        // Code 16 falls out of the switch and reaches the toast below.
        case 16:
        }
        Toast toast = Toast.makeText(capture, "图片无法保存", 1);
        toast.show();
    }
}
