/*
 * On click, gives vibration feedback and asks the chat activity to show its photo dialog.
 */
package com.tencent.qq;

import android.view.View;

class ChatWindowsClickListener implements View.OnClickListener
{
    final ChatWindowsActivity activity;

    ChatWindowsClickListener(ChatWindowsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        activity.showPhotoDialog();
    }
}
