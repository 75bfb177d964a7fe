/*
 * Keeps a pool of OffLineFileController objects, one per offline file transfer, behind a single
 * shared instance. activate, called at login, stamps loginTime, makes a separate current
 * controller and unpauses. checkTimeout is called repeatedly: it sends that controller's list
 * request once, 30 seconds after login, and ticks every pooled controller's timer. Incoming file
 * messages go to a pooled controller found by sender or by file key. Accept, refuse, resume, stop
 * and cancel find their controller through the file id of its current FileMsg.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.UICore;
import com.tencent.qq.ui.ChatHeader$ChatSession;
import com.tencent.qq.ui.MessageItem;
import com.tencent.qq.ui.SendRevFileDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class OffLineFileControllerPool {
    /**
     * Pooled controllers; only createController adds to this list, and only removeController and
     * clearControllers remove from it.
     */
    private List controllers = new ArrayList();
    /**
     * Set by activate but never added to controllers, so id lookups and the timer loop in
     * checkTimeout never see it.
     */
    OffLineFileController current;
    private static final OffLineFileControllerPool instance = new OffLineFileControllerPool();
    /**
     * -1 until activate, and checkTimeout requires it to be positive; each new controller receives
     * the value current at its creation.
     */
    private long loginTime = -1;
    /**
     * Static and true at start, so no list request goes out before activate; it becomes true again
     * once the request has been sent.
     */
    private static boolean paused = true;

    public static final OffLineFileControllerPool getInstance() {
        return instance;
    }

    private OffLineFileControllerPool() {
    }

    public void activate() {
        loginTime = System.currentTimeMillis();
        // the controller that asks for the offline file list once the login has settled
        current = new OffLineFileController(loginTime);
        paused = false;
        // Every controller left from before this activation is finished; none is removed from the
        // list here.
        for (Iterator iter = controllers.iterator(); iter.hasNext();) {
            OffLineFileController c = (OffLineFileController) iter.next();
            c.finishTransfer();
        }

        QLog.info("OffLineFileControllerPool", "controller size=" + controllers.size());
    }

    public void refuseFile(int fileId) {
        OffLineFileController c = findControllerById(fileId);
        if (c != null) {
            c.refuseFile(fileId);
        }
    }

    public void startTransfer(long selfUin, long senderUin, FileMsg fileMsg) {
        // Each outgoing file gets a newly created controller; idle ones are not reused.
        OffLineFileController c = createController();
        c.startSendOLFile(selfUin, senderUin, fileMsg);
    }

    public void resumeTransfer(FileMsg fileMsg) {
        OffLineFileController c = findControllerFor(fileMsg);
        if (c != null) {
            // Resumes from the byte count already transferred, narrowed to int.
            c.downOLFile(fileMsg, (int) fileMsg.transferredBytes);
        }
    }

    private OffLineFileController createController() {
        OffLineFileController c = new OffLineFileController(loginTime);
        controllers.add(c);
        QLog.info("OffLineFileControllerPool", "checkLogInTime=" + loginTime + ",controllers.size" + controllers.size());
        return c;
    }

    public void acceptFile(FileMsg fileMsg) {
        OffLineFileController c = findControllerFor(fileMsg);
        if (c != null) {
            c.acceptFile(fileMsg.fileId, fileMsg.outputStream);
        }
    }

    public void handleFileMsg(ImMsg imMsg) {
        
        QLog.info("OffLineFileControllerPool", imMsg.toString());

        if (imMsg instanceof OLFileCCMsg) {

            OLFileCCMsg fileMsg = (OLFileCCMsg) imMsg;

            // Subtype 0x02 is ignored; case 0x01 falls through to default after handling, and
            // default only breaks.
            switch (fileMsg.subType) {
                case 0x02:
                    break;
                case 0x01:
                    // A new file is taken when the list request has gone out, activate has not
                    // run, or no controller is idle. It goes to the controller already receiving
                    // from that sender, else to a new one; otherwise it is only logged.
                    if (paused || findIdleController() == null) {
                        OffLineFileController controller = findControllerForMsg(fileMsg);
                        if (controller != null) {
                            controller.onMessage(imMsg);
                        } else {
                            controller = createController();
                            controller.onMessage(imMsg);
                        }
                    } else {
                        QLog.info("wap file come");
                    }
                default:
                    break;
            }
        } else if(imMsg instanceof OLFileInteractionCCMsg) {
            
            OLFileInteractionCCMsg interMsg = (OLFileInteractionCCMsg)imMsg;
            // findControllerByMd5 creates a controller when no key matches, so controller is never
            // null here.
            OffLineFileController controller = findControllerByMd5(interMsg.fileKey);
            controller.onMessage(imMsg);
        }

    }

    public void removeController(OffLineFileController c) {
        controllers.remove(c);
    }

    /**
     * Walks every file attached to the session's message items. State codes 2 and 3 are paused and
     * 30 is resumed through the file manager; any other code is left as it is. A null or empty
     * item list returns at once.
     */
    public void handleSessionFiles(ChatHeader$ChatSession session) {
        Vector messageItems = session.getMessageItems();
        if (null == messageItems || messageItems.isEmpty()) { return; }
        for (Iterator iter = messageItems.iterator(); iter.hasNext();) {
            MessageItem item = (MessageItem) iter.next();
            if (item.hasFiles()) {
                SendRevFileDataModel[] files = item.getFiles();
                for (int i = 0; i < files.length; i++) {
                    FileMsg fileMsg = files[i].getFileMsg();

                    switch (fileMsg.stateCode) {
                        case 2:
                        case 3:
                            UICore.getFileManager().pauseFile(fileMsg);
                            break;
                        case 30:
                            UICore.getFileManager().resumeFile(fileMsg);
                            break;
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first controller without a current FileMsg, or null when all are busy or the
     * pool is empty.
     */
    private OffLineFileController findIdleController() {
        OffLineFileController controller = null;
        for (Iterator iter = controllers.iterator(); iter.hasNext();) {
            OffLineFileController c = (OffLineFileController) iter.next();
            if (c.getCurFileMsg() == null) {
                controller = c;
                break;
            }
        }
        return controller;
    }

    /**
     * Idle controllers are skipped; if ids repeat, the first in list order wins; null when nothing
     * matches.
     */
    private OffLineFileController findControllerById(int fileId) {
        OffLineFileController controller = null;
        for (Iterator iter = controllers.iterator(); iter.hasNext();) {
            OffLineFileController c = (OffLineFileController) iter.next();
            if (c.getCurFileMsg() == null) {
                continue;
            } else if (c.getCurFileMsg().getFileId() == fileId) {
                controller = c;
                break;
            }
        }
        return controller;
    }

    private OffLineFileController findControllerFor(FileMsg fileMsg) {
        return findControllerById(fileMsg.getFileId());
    }

    public void checkTimeout() {
        // The timeout check runs only while unpaused and after activate has made current.
        if (!paused & current != null) {
            if (UICore.getAccount().isConnected()) {
                long now = System.currentTimeMillis();
                // Fires 30 000 ms after activate, and only when logged in with a current
                // controller. paused is set first, so the list request goes out once until
                // the next activate clears it.
                if (loginTime > 0 && now - loginTime > 30 * 1000)
                {
                    paused = true;
                    current.updateAllWapOLFiles();
                    QQ.commEngine.sendShortPair((short) 0, (short) 0, current);
                }
            }
        }

        // Pooled controllers get their timer tick on every call, paused or not.
        for (Iterator iter = controllers.iterator(); iter.hasNext();) {
            OffLineFileController c = (OffLineFileController) iter.next();
            c.checkTimer();
        }
    }

    public void stopTransfer(FileMsg fileMsg) {
        OffLineFileController c = findControllerFor(fileMsg);
        if (c != null) {
            c.finishTransfer();
        }
    }
    
    

    public void clearControllers() {
        // Removing through the iterator empties the list during the walk without a
        // ConcurrentModificationException; each controller leaves the list before its file is
        // cancelled.
        for (Iterator iter = controllers.iterator(); iter.hasNext();) {
            OffLineFileController c = (OffLineFileController) iter.next();
            iter.remove();
            c.cancelCurrentFile();
        }
    }

    public void cancelTransfer(FileMsg fileMsg) {
        OffLineFileController c = findControllerFor(fileMsg);
        if (c != null) {
            c.abortSend();
        }
    }
    
    // falls back to a new controller when no file key matches
    private OffLineFileController findControllerByMd5 (byte[] md5) {
        
        // Controllers without a current file are skipped, as is any whose key string holds nothing
        // but '0' characters; a match needs the key to equal PkgTools.toHexStr(md5) exactly.
        for (Iterator iter = controllers.iterator(); iter.hasNext();) {
            OffLineFileController c = (OffLineFileController) iter.next();
            FileMsg fileMsg = c.getCurFileMsg();
            QLog.debug("PkgTools.toHexStr(md5) = " + PkgTools.toHexStr(md5));
            if(fileMsg == null) 
                continue;
            QLog.debug("msg.curFileKey = " +  fileMsg.curFileKey);
            if(!"".equals(fileMsg.curFileKey.replaceAll("0", "")) && fileMsg.curFileKey.equals(PkgTools.toHexStr(md5))) {
                return c;
            }
        }
        OffLineFileController controller = createController();
        return controller;
    }

    private OffLineFileController findControllerForMsg(OLFileCCMsg fileMsg) {
        // Matches a controller whose current file comes from fromUin, has no sUuid yet and has
        // sendOrRecv 1; the first such controller in list order is returned, or null if there is
        // none.
        for (Iterator iter = controllers.iterator(); iter.hasNext();) {
            OffLineFileController c = (OffLineFileController) iter.next();
            FileMsg msg = c.getCurFileMsg();
            if (msg != null 
                    && msg.oppositUin == fileMsg.fromUin
                    && msg.sUuid == null
                    && msg.sendOrRecv == 1) {
                return c;
            }
        }
        return null;
    }
    
    

}
