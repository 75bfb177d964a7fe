/*
 * On a long press, stores the entry's sender as the message box's pendingText and offers the
 * delete dialog only when that text is non-empty.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

import com.tencent.qq.ui.MessageItem;

class MessageBoxItemLongClickListener
    implements AdapterView.OnItemLongClickListener
{
    final MessageBox messageBox;

    MessageBoxItemLongClickListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public boolean onItemLongClick(AdapterView parent, View o, int position,
        long id)
    {
        MessageItem i = (MessageItem) this.messageBox.listView.getItemAtPosition(position);

        // pendingText is overwritten even when the sender is null or empty.
        this.messageBox.pendingText = i.getSender();

        if ((this.messageBox.pendingText != null) &&
                (this.messageBox.pendingText.length() != 0))
        {
            this.messageBox.showDeleteDialog();
        }

        // Returning false reports the long click as not consumed.
        return false;
    }
}
