/*
 * On click, gives vibration feedback and opens the history screen's delete dialog through
 * showDeleteDialog.
 */
package com.tencent.qq;

import android.view.View;

class ChatHistoryThirdActionListener implements View.OnClickListener
{
    final ChatHistory history;

    ChatHistoryThirdActionListener(ChatHistory history)
    {
        this.history = history;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        history.showDeleteDialog();
    }
}
