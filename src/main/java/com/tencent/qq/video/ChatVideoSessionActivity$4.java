package com.tencent.qq.video;

import android.content.DialogInterface;

/**
 * Once the quit dialog is gone, by either button or Back, it may be opened again.
 */
class ChatVideoSessionActivity$4
    implements DialogInterface.OnDismissListener
{
    final ChatVideoSessionActivity activity;

    ChatVideoSessionActivity$4(ChatVideoSessionActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.quitDialogShown = 0;
    }
}
