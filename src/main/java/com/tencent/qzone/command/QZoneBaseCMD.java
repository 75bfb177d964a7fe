/*
 * Base for commands that post to a Handler. sendBundle wraps a Bundle as message what 0 and drops
 * it silently when the bundle or the handler is null.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class QZoneBaseCMD {
    protected Handler handler = null;
    
     
    /** 发送Bundle消息 */
    protected void sendBundle(Bundle b){
        if(b==null||handler==null){
            return;
        }
        Message msgToSend = handler.obtainMessage(0, b);
        handler.sendMessage(msgToSend);
    }
    

    protected void setHandler(Handler h){
        handler = h;
    }
    
}
