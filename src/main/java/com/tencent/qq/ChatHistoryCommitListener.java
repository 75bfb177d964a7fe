/*
 * On click, gives vibration feedback and exports the whole history for the history screen's
 * current buddyRecord.
 */
package com.tencent.qq;

import android.view.View;

class ChatHistoryCommitListener implements View.OnClickListener
{
    final ChatHistory history;

    ChatHistoryCommitListener(ChatHistory history)
    {
        this.history = history;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        history.exportAllHistory(history.buddyRecord);
    }
}
