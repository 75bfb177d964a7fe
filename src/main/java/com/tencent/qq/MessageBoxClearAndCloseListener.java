/*
 * Clears every item in the message box and closes it, after the usual click vibration.
 */
package com.tencent.qq;

import android.view.View;

class MessageBoxClearAndCloseListener implements View.OnClickListener
{
    final MessageBox messageBox;

    MessageBoxClearAndCloseListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public void onClick(View o)
    {
        UICore.vibrateOnClick(o);

        this.messageBox.items.clear();
        this.messageBox.finish();
    }
}
