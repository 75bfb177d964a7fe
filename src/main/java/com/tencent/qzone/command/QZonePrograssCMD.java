/*
 * Posts a request to show or hide a progress indicator, with the text stored under strShow. The
 * message type is 110 when visible and 111 otherwise, and each sendProgress call sends one new
 * Bundle.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

public class QZonePrograssCMD extends QZoneBaseCMD {

    private boolean visible;
    private String message;
    
    public QZonePrograssCMD(Handler h, boolean isShow, String mes){
        setHandler(h);
        visible = isShow;
        message = mes;
        
    }
    /** 发送进度条显示或隐藏的消息 */
    public void sendProgress(){
        Bundle b = new Bundle();
        if(visible){
            b.putInt("QZ_messageType", 110);
        }else{
            b.putInt("QZ_messageType", 111);
        }
        b.putString("strShow", message);
        sendBundle(b);
    }
}
