/*
 * Delete button for the system message: it sets the core's last uin to 10000, shows a fixed
 * confirmation toast and closes the message box.
 */
package com.tencent.qq;

import android.view.View;

class SystemMessageDeleteListener implements View.OnClickListener
{
    final MessageBox messageBox;

    SystemMessageDeleteListener(MessageBox messageBox)
    {
        this.messageBox = messageBox;
    }

    public void onClick(View o)
    {
        UICore.vibrateOnClick(o);

        UICore.getQQ().setLastUin(10000L);
        UICore.showToastText("系统消息删除成功");
        this.messageBox.finish();
    }
}
