/*
 * A lazily created single listener. It stores each message it receives in a static field that
 * getLastSigEcho exposes, and ignores state changes.
 */
package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.GetSigEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;

public class SigHolder implements ImListener{

    private static SigHolder instance = null;

    private static GetSigEchoMsg lastSigEcho;

    private SigHolder(){
        
    }

    public static SigHolder getInstance(){
        if (instance == null){
            instance = new SigHolder();
        }
        return instance;
    }
    
    /**
     * Returns null until the first message arrives.
     */
    public static GetSigEchoMsg getLastSigEcho(){
        return lastSigEcho;
    }

    @Override
    public void onMessage(ImMsg msg) {
        // Each message replaces the one before; a message that is not a GetSigEchoMsg makes the
        // cast throw.
        lastSigEcho = (GetSigEchoMsg)msg;
    }

    @Override
    public void onStateChanged(short cmd) {
       
    }
}
