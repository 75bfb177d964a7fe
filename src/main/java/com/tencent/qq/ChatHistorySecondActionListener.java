/*
 * On click, gives vibration feedback and advances the history screen by one page through nextPage.
 */
package com.tencent.qq;

import android.view.View;

class ChatHistorySecondActionListener implements View.OnClickListener
{
    final ChatHistory history;

    ChatHistorySecondActionListener(ChatHistory history)
    {
        this.history = history;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        history.nextPage();
    }
}
