/*
 * On click, gives vibration feedback and asks the history screen to export its history through
 * exportHistory.
 */
package com.tencent.qq;

import android.view.View;

class ChatHistoryFourthActionListener implements View.OnClickListener
{
    final ChatHistory history;

    ChatHistoryFourthActionListener(ChatHistory history)
    {
        this.history = history;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        history.exportHistory();
    }
}
