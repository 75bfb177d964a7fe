/*
 * Advances the message box to its next page after the usual click vibration.
 */
package com.tencent.qq;

import android.view.View;

class MessageBoxSecondButtonListener implements View.OnClickListener
{
    final MessageBox messageBox;

    MessageBoxSecondButtonListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public void onClick(View o)
    {
        UICore.vibrateOnClick(o);

        this.messageBox.showNextPage();
    }
}
