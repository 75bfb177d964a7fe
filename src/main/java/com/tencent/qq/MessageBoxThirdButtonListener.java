/*
 * Confirms deletion in the message box after the usual click vibration; the box's confirmDelete
 * does the work.
 */
package com.tencent.qq;

import android.view.View;

class MessageBoxThirdButtonListener implements View.OnClickListener
{
    final MessageBox messageBox;

    MessageBoxThirdButtonListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public void onClick(View o)
    {
        UICore.vibrateOnClick(o);

        this.messageBox.confirmDelete();
    }
}
