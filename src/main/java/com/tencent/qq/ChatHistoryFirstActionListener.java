/*
 * On click, gives vibration feedback and moves the history screen back one page through prevPage.
 */
package com.tencent.qq;

import android.view.View;

class ChatHistoryFirstActionListener implements View.OnClickListener
{
    final ChatHistory history;

    ChatHistoryFirstActionListener(ChatHistory history)
    {
        this.history = history;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        history.prevPage();
    }
}
