/*
 * Click handler that asks the owning activity to show its quit confirmation through
 * quitVideoDialog.
 */
package com.tencent.qq.video;

import android.view.View;

class ChatVideoSessionActivity$3$1
    implements View.OnClickListener
{
    final ChatVideoSessionActivity$3 owner;
    
    ChatVideoSessionActivity$3$1(ChatVideoSessionActivity$3 owner)
    {
        this.owner = owner;
    }
    
    public void onClick(View view)
    {
        owner.activity.quitVideoDialog();
    }
}
