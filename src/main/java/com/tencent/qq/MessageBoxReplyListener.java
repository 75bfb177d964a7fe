/*
 * Copies the pending text saved by a long press to the clipboard, then clears it to null so the
 * copied value is not kept.
 */
package com.tencent.qq;

import android.view.View;

class MessageBoxReplyListener implements View.OnClickListener
{
    final MessageBox messageBox;

    MessageBoxReplyListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public void onClick(View o)
    {
        this.messageBox.clipboardManager.setText(this.messageBox.pendingText);
        this.messageBox.pendingText = null;
    }
}
