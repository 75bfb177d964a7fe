/*
 * Abstract Handler base that turns download outcomes into messages: what 2 on success, or 3 with
 * the error text as obj on failure.
 */
package com.tencent.qq.skindownload;

import android.os.Handler;

public abstract class DownloadHandler extends Handler {

    public static final int MSG_HTTP_FAILED = 3;

    public static final int MSG_HTTP_SUCCESS = 2;

    public void notifySuccess(){
        sendMessage(obtainMessage(MSG_HTTP_SUCCESS));
    }
    
    public void notifyFailure(String errorMessage){
        sendMessage(obtainMessage(MSG_HTTP_FAILED,errorMessage));
    }

}
