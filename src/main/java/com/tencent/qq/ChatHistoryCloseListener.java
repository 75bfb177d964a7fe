/*
 * Closes the chat history screen when the attached view is clicked, with no vibration and no other
 * action.
 */
package com.tencent.qq;

import android.view.View;

class ChatHistoryCloseListener implements View.OnClickListener
{
    final ChatHistory history;

    ChatHistoryCloseListener(ChatHistory history)
    {
        this.history = history;
    }

    public void onClick(View view)
    {
        history.finish();
    }
}
