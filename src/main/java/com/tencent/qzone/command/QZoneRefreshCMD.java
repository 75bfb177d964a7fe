/*
 * Posts a refresh request to the handler as message type 203, carrying the refresh type given to
 * the constructor under QZ_refreshType.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

public class QZoneRefreshCMD extends QZoneBaseCMD {

    int refreshType = 300;
    
    public QZoneRefreshCMD(Handler h, int freshType){
        setHandler(h);
        refreshType = freshType;
        
    }
    
    /**通知刷新新鲜事 */
    public void sendRefresh(){
        Bundle b = new Bundle();
        
        b.putInt("QZ_messageType", 203);
        b.putInt("QZ_refreshType", refreshType);
        sendBundle(b);
    }
    
}
