/*
 * When the chat input gains focus, selects all of its text and clears its hint so the placeholder
 * no longer shows; losing focus changes nothing.
 */
package com.tencent.qq;

import android.view.View;

class ChatWindowsFocusListener implements View.OnFocusChangeListener
{
    final ChatWindowsActivity activity;

    ChatWindowsFocusListener(ChatWindowsActivity activity)
    {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
        {
            activity.inputEdit.selectAll();
            activity.inputEdit.setHint(null);
        }
    }
}
