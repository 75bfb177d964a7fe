/*
 * Asks the handler to switch to a named view by sending message type 202 with the view name, an
 * optional parameter Bundle and a back flag. Two constructors derive the back flag from the name;
 * the four-argument constructor sets it directly.
 */
package com.tencent.qzone.command;

import android.os.Bundle;
import android.os.Handler;

import com.tencent.qzone.QZoneContant;

public class QZoneShiftViewCMD extends QZoneBaseCMD {

    //要跳转View的名字
    String viewName = null;

    //该View是否可以返回上一层View
    boolean canBack = false;

    //可能要带入数据对象
    Bundle params = null;
    
    public QZoneShiftViewCMD(String name, Bundle p, Handler h){
        setHandler(h);
        viewName = name;
        params = p;
        
        canBack = isCommentViewName(viewName);
    }
    
    public QZoneShiftViewCMD(String name, Bundle p, Handler h, boolean cBack){
        setHandler(h);
        viewName = name;
        params = p;
        canBack = cBack;
    }
    
    public QZoneShiftViewCMD(String name, Handler h){
        setHandler(h);
        viewName = name;
        canBack = isCommentViewName(viewName);
    }
    
    /** 判断是否是信息页的View */
    private boolean isCommentViewName(String viewN){
        // A null name throws here. For example, "blogcommentview" yields true, while any name
        // outside the three constants and three literals yields false.
        if(viewN.equals(QZoneContant.feedCommentViewClassName)||
                viewN.equals(QZoneContant.blogFeedViewClassName)||
                viewN.equals(QZoneContant.feedCommentMessageAction)||
                viewN.equals("moodcommentreplyview")||
                viewN.equals("blogcommentview") ||
                viewN.equals("photocommentview") ){
            return true;
        }
        return false;
    }
    
    /** 发送跳转页面消息 */
    public void sendShiftView(){
        Bundle b = new Bundle();
        
        b.putInt("QZ_messageType", 202);
        b.putString("QZ_ViewName", viewName);
        
        // When the name-and-handler constructor is used, params is null and is stored as a null
        // QZ_para_1 entry.
        b.putBundle("QZ_para_1", params);
        b.putBoolean("QZ_VIEW_CANBACK", canBack);
        
        sendBundle(b);
    }
    
}
