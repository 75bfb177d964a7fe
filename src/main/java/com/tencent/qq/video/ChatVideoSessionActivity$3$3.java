/*
 * Click handler that hides the hint image, cancels any pending hintTask post so it cannot run
 * later, and opens the quit confirmation dialog.
 */
package com.tencent.qq.video;

import android.view.View;

class ChatVideoSessionActivity$3$3
    implements View.OnClickListener
{
    final ChatVideoSessionActivity$3 owner;
    
    ChatVideoSessionActivity$3$3(ChatVideoSessionActivity$3 owner)
    {
        this.owner = owner;
    }
    
    public void onClick(View view)
    {
        owner.activity.hintView.setVisibility(View.INVISIBLE);
        owner.activity.hintHandler.removeCallbacks(owner.activity.hintTask);
        owner.activity.quitVideoDialog();
    }
}
