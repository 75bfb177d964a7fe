/*
 * On a long press, flags the chat input to suppress its next click.
 */
package com.tencent.qq;

import android.view.View;

class ChatWindowsLongClickListener implements View.OnLongClickListener
{
    final ChatWindowsActivity activity;

    ChatWindowsLongClickListener(ChatWindowsActivity activity)
    {
        this.activity = activity;
    }

    public boolean onLongClick(View view)
    {
        activity.inputEdit.setSuppressNextClick(true);
        // Returning false leaves the long press unconsumed, so the default long-click handling
        // still runs.
        return false;
    }
}
