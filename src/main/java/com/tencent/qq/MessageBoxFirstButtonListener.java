/*
 * Moves the message box to its previous page after the usual click vibration.
 */
package com.tencent.qq;

import android.view.View;

class MessageBoxFirstButtonListener implements View.OnClickListener
{
    final MessageBox messageBox;

    MessageBoxFirstButtonListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public void onClick(View o)
    {
        UICore.vibrateOnClick(o);

        this.messageBox.showPreviousPage();
    }
}
