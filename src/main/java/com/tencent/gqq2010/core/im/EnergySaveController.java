/*
 * Runs a power-saving mode in which the connection is closed between periodic resume heartbeats.
 * Server replies arrive through onMessage: command 138 accepts the mode, stores the server's
 * interval and sleeps; 139 reports a state that either starts an idle countdown or, while enabled,
 * requests the mode again or ends it after a wake request; 140 answers a resume and wakes the
 * controller. tick, called from outside, sends a heartbeat once the interval passes while
 * sleeping, sends a mode-5 request after enough counted ticks, and drives QQ.commEngine's timer
 * while enabled. Socket errors reset the state and report to QQ.statusController.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;

import java.util.Vector;

/**
 * Energy save feature class.
 */
public class EnergySaveController implements ImListener {
	
	private boolean enabled;
	private long lastActivityTime;
	private boolean countingDown;
	private int idleCounter;
	private boolean sleeping;
	private boolean wakeRequested;
	private boolean waitingReply;
	/**
	 * Static, so all controllers share it; the default of 420000 ms is seven minutes until command
	 * 138 replaces it, and resetState does not restore it.
	 */
	private static long sleepIntervalMs = 420000L;
	private static int wakeThreshold = 10;
	
	public EnergySaveController()
	{
		resetState();
	}
	
	private void resetState()
	{
		enabled = false;
	    lastActivityTime = System.currentTimeMillis();
	    countingDown = false;
	    idleCounter = 0;
	    sleeping = false;
	    wakeRequested = false;
	    waitingReply = false;
	}
	
	/**
	 * Resumes the session using the last server URL or the configured default, and returns
	 * silently unless the stored server address is exactly four bytes. It gathers the codes of
	 * groups in sync state 1, sets waitingReply so that a socket error during the resume is
	 * reported as 50, then connects and sends the resume with this controller as the listener.
	 */
	private void sendHeartbeat() {
        String s;
        byte abyte0[];
        byte abyte1[];
        String s1;
        short word0;
        long al[];
        Vector vector;
        byte abyte2[];
        String s2 = QQ.statusController.getLastServer();
        if(s2 != null && s2.length() != 0)
            s = s2;
        else
            s = QQ.config.getDefaultServerUrl();
        abyte0 = QQ.networkController.getServerAddress();
        if(abyte0 == null || abyte0.length != 4) {
            return;
        }
        abyte1 = QQ.commEngine.getPackerBuffer();
        s1 = String.valueOf(QQ.getUin());
        word0 = QQ.userData.getLoginState();
        al = null;
        vector = QQ.userData.getGroupList();
        if(vector != null && vector.size() > 0) {
        	long al2[] = new long[vector.size()];
            int i = 0;
            
            // Collect the codes of groups whose sync state is 1
            for(int j = 0; j < vector.size(); j++)
            {
                QGroupInfoRecord qgroupinforecord = (QGroupInfoRecord)vector.elementAt(j);
                if(qgroupinforecord.getSyncState() == 1)
                {
                    al2[i] = qgroupinforecord.getGroupCode();
                    int k = i + 1;
                    i = k;
                }
            }
            // Trims the codes to those found; for example, 5 groups with 2 in state 1 give a
            // 2-element array, and none leaves al null.
            if(i > 0)
            {
                al = new long[i];
                System.arraycopy(al2, 0, al, 0, i);
            }
        }
        abyte2 = QQ.userData.buildFlagBytes();
        waitingReply = true;
        QQ.commEngine.setServerUrl(s);
        QQ.commEngine.connect();
        QQ.commEngine.sendResume(abyte0, abyte1, s1, word0, al, abyte2, this);
    }
	
	/**
	 * Closes the connection and restarts the clock, so tick waits a full interval before the first
	 * heartbeat.
	 */
	private void enterSleep()
	{
		QQ.commEngine.close();
	    sleeping = true;
	    lastActivityTime = System.currentTimeMillis();   
	}
	
	/**
	 * While awake, the error code itself is reported. While sleeping, a pending resume reply turns
	 * any error into 50; otherwise codes 41 and 42 are ignored and all other codes report 50.
	 */
	public void onSocketError(int i, String s)
	{
		if(!sleeping)
        {
            resetState();
            QQ.statusController.handleError(i);
        } else
        if(waitingReply)
        {
            resetState();
            QQ.statusController.handleError(50);
        } else
        if(sleeping && (i <= 40 || i >= 43))
        {
            resetState();
            QQ.statusController.handleError(50);
        }
	}

    @Override
    public void onStateChanged(short word0)
    {
    	
    }
    
    @Override
    public void onMessage(ImMsg immsg)
    {
    	// Result 1 is an error reply: it is reported, and no state changes.
    	if(immsg.getResult() == 1) {
    		QQError.reportCmdError(immsg.getCommand(), immsg.errorInfo);
    		return;
    	}
    	
        switch(immsg.getCommand())
        {
        default:
    		break;
        case 139:
        	FrugalModeMsg frugalmsg = (FrugalModeMsg)immsg;
            // A state of 5 or more restarts the idle countdown from 0, so tick sends the mode
            // request after wakeThreshold ticks while awake.
            if(frugalmsg.state >= 5)
            {
                idleCounter = 0;
                countingDown = true;
                break;
            }
            // Below 5 and enabled, the mode is requested again unless a wake was requested, in
            // which case the mode ends with a full reset.
            if(enabled)
            {
                if(!wakeRequested)
                {
                    QQ.commEngine.requestFrugalMode(this);
                    break;
                }
                resetState();
            }
            break;
            
        case 138:
        	FrugalModeMsg frugalmsg2 = (FrugalModeMsg)immsg;
            if(frugalmsg2.result == 0)
            {
                // The interval arrives in seconds; for example, 300 becomes 300000 ms.
                sleepIntervalMs = frugalmsg2.intervalSeconds * 1000L;
                enabled = true;
                enterSleep();
            }
            break;
            
        case 140:
        	FrugalModeMsg frugalmsg1 = (FrugalModeMsg)immsg;
            waitingReply = false;
            if(frugalmsg1.result == 0)
            {
                lastActivityTime = System.currentTimeMillis();
                // Network details are updated only when the address, key and token are all
                // present.
                if(frugalmsg1.serverAddress != null && frugalmsg1.sessionKey != null && frugalmsg1.sessionToken != null)
                    QQ.networkController.update(frugalmsg1.serverAddress, frugalmsg1.sessionKey, frugalmsg1.sessionToken);
                // Setting the counter to the threshold makes the next tick push it past
                // wakeThreshold and send the mode request at once.
                idleCounter = wakeThreshold;
                countingDown = true;
                sleeping = false;
                if(wakeRequested)
                    QQ.buddyManager.requestStatusSync();
                break;
            }
            
            resetState();
            QQ.statusController.handleError(50);
            QQ.basicHandler.handleResumeFailure();
            
            break;
            
        }
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    protected void onReset()
    {
    	resetState();
    }
    
    /**
     * Has no effect unless the mode is enabled; once set, wakeRequested also stops tick's periodic
     * heartbeats.
     */
    public void requestWake()
    {
    	if(enabled)
        {
            wakeRequested = true;
            if(sleeping)
                sendHeartbeat();
        }
    }
    
    public void tick()
    {
    	long l = System.currentTimeMillis();
        if(l - lastActivityTime >= sleepIntervalMs && enabled && sleeping && !wakeRequested)
        {
            lastActivityTime = l;
            sendHeartbeat();
        }
        if(countingDown && !sleeping)
        {
            idleCounter++;
            if(idleCounter >= wakeThreshold)
            {
                QQ.commEngine.sendModeRequest((byte)5, this);
                countingDown = false;
            }
        }
        if(enabled)
            QQ.commEngine.onTimer();
    }
}
