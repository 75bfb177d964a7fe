/*
 * Runs one peer's offline file transfer in either direction, combining command packets to the
 * server and the peer with chunked HTTP uploads and ranged HTTP downloads through
 * QQManager.communicator. Command replies arrive in onMessage and HTTP replies in onHttpResponse
 * and onHttpError. Each step stores a numeric stateCode on the shared curFileMsg and passes the
 * file to handleRelayMsg, which updates history, the queue, the listener, the UI and the message
 * record. A send goes from startSendOLFile through the signature and upload-address replies to
 * chunk uploads and a final state packet; a receive goes from an offer, through a uuid and a
 * download address, to ranged GETs. checkTimer times out a transfer after two minutes without
 * progress and starts uploads once the server allows them; the HTTP callbacks, checkTimer and the
 * user actions synchronize on lock.
 */
package com.tencent.gqq2010.core.im;

import android.os.Message;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileMsg;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.QQOutputStream;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.encrypt.MD5;
import com.tencent.qq.BasicUIHandler;
import com.tencent.qq.SendRevFileAction;
import com.tencent.qq.UICore;

import java.util.Random;
import java.util.Vector;

public class OffLineFileController
implements ImListener, IProcessor {
    /**
     * Class-wide counter; each new controller takes the next value as its instanceId.
     */
    private static long nextId = 0L;
    public FileMsg curFileMsg;
    private long fileUin;
    private FileTransListener listener = null;
    /**
     * Zero-length array used only as a monitor. Java monitors are reentrant, so handleRelayMsg and
     * finishTransfer can take it again when they are reached from inside a locked block.
     */
    private int[] lock = new int[0];
    /**
     * Recent outgoing files. addFileMsgToQueue keeps at most five and evicts the oldest to make
     * room, and releaseFileMsg removes entries.
     */
    private Vector<FileMsg> fileMsgQueue = new Vector<FileMsg>();
    private long instanceId = -1L;
    /**
     * Set from the second byte of the first downloaded chunk and reused to decode every later
     * chunk of the same download.
     */
    private int xorKey;
    /**
     * timerStartMillis and timerRunning form the inactivity timer. startTimer and refreshTimer set
     * the start to now, stopTimer clears both, and checkTimer compares the elapsed time against
     * 120000 ms.
     */
    private long timerStartMillis = 0;
    private boolean timerRunning = false;
    /**
     * Set when the paged offline-file list reports its last page or comes back empty.
     */
    private boolean remoteFinished = false;
    int status = 0;
    /**
     * Source of the random steps that checkTimer adds to the upload progress shown to the user.
     */
    private Random random;

    /**
     * Binds the controller to one peer uin and gives it the next instanceId from the static
     * counter.
     */
    public OffLineFileController(long peerUin) {
        this.fileUin = peerUin;
        this.instanceId = nextId++;
        this.random = new Random();
    }

    /**
     * Fires a GET whose query names the buddy uin, the file key and the given state as filetype.
     * Config.buildUrl completes the URL, and no processor is passed for the reply.
     */
    private void requestWapFile(long uin, String fileKey, int state) {
        QLog.log("notifyWapUpdateSingleOLFile friendUin is " + uin);
        String url = "http://active.example/mobile/sendFromMobile/onewayRequest?type=getfile&buddyuin=" + uin + "&uuid=" + fileKey + "&filetype=" + state;
        url = Config.buildUrl(url, -1, null);
        QQManager.communicator.sendRequest(new HttpMsg(url, null, null));
    }

    /**
     * Sends a command of the given type to the file's peer, with the file key converted from its
     * hex string back to bytes. checkTimer sends type 3, and cancelCurRecvFile sends 3 or 7.
     */
    private void sendFileState(FileMsg fileMsg, byte commandType) {
        QQ.commEngine.sendCmdLongBytes(fileMsg.oppositUin, commandType, PkgTools.hexToBytes(fileMsg.curFileKey), this);
    }

    private void readFileChunk(FileMsg fileMsg, long startIndex, int chunkSize) {
        if (fileMsg == null || fileMsg.inputStream == null) return;
        // The stream's position is taken as size minus available, and the stream only moves
        // forward to reach transferredBytes. Example: with size 50000, 40000 available and
        // transferredBytes 20240, the position is 10000, so 10240 bytes are skipped.
        if (fileMsg.transferredBytes > fileMsg.inputStream.getSize() - fileMsg.inputStream.available()) {
            try {
                fileMsg.inputStream.skip(fileMsg.transferredBytes - (fileMsg.inputStream.getSize() - fileMsg.inputStream.available()));
            }
            catch (Exception e) {
                // ignored; reading continues from the current position
            }
        }
        fileMsg.fileData = fileMsg.inputStream.read(chunkSize);
        // startTime records the offset this chunk will reach. checkTimer uses it as the ceiling
        // for simulated progress.
        fileMsg.startTime = fileMsg.transferredBytes + (long)chunkSize;
    }

    /**
     * Cancels the upload using the id that startUpload stored in requestId.
     */
    private void cancelHttpRequest(FileMsg fileMsg) {
        QQManager.communicator.cancelRequest(fileMsg.requestId);
    }

    private void startUpload(FileMsg fileMsg) {
        // The Range header is open-ended from transferredBytes (for example bytes=1024- for the
        // second chunk), filesize is the whole file, and bmd5 is the MD5 hex of this chunk only.
        HttpMsg requestMsg = this.createUploadHttpMsg(fileMsg.reqUrl, fileMsg.uKey, fileMsg.curFileKey, "" + fileMsg.inputStream.getSize(), "bytes=" + fileMsg.transferredBytes + "-", PkgTools.bytesToHex(MD5.digestBytes(fileMsg.fileData)), fileMsg.fileData, this);
        // Stored as httpRequest so onHttpResponse can tell this reply from one to an older
        // request. Callers pass curFileMsg itself.
        this.curFileMsg.httpRequest = requestMsg;
        QLog.log("doSendUploadHttpMsg .Start upload file .current fakeTargetUploadSize is " + fileMsg.startTime);
        this.notifyFileStateChanged(fileMsg);
        requestMsg.setNeedProgress(true);
        // The request id is kept so that abortSend can cancel the upload through
        // cancelHttpRequest.
        fileMsg.requestId = QQManager.communicator.sendRequest(requestMsg);
        QLog.log("doSendUploadHttpMsg .Start upload file .current url is " + fileMsg.reqUrl);
    }

    /**
     * Closes the file's stream before the listener records the file in history. For a received
     * file, the output file is deleted unless getState() is 31, the state set when the download
     * range is used up or the server confirms the download; otherwise it is only closed. A sent
     * file's input stream is just closed.
     */
    private void addFileHistory(FileMsg file) {
        QLog.log("addFileHistory " + file);
        if (file.outputStream != null) {
            String fullPathName = file.outputStream.getPath();
            if (fullPathName != null && fullPathName.length() > 0 && file.getState() != 31) {
                file.outputStream.closeAndDelete();
                file.outputStream = null;
            } else if (fullPathName != null && fullPathName.length() > 0) {
                file.outputStream.close();
                file.outputStream = null;
            }
        } else if (file.inputStream != null) {
            String fullPathName = file.inputStream.getPath();
            if (fullPathName != null && fullPathName.length() > 0) {
                file.inputStream.close();
                file.inputStream = null;
            }
        }
        if (this.listener != null) {
            this.listener.onFileHistoryAdded(file.oppositUin, file);
        }
    }

    /**
     * Passes the file through addFileMsgToQueue's filters, then reports it to the listener.
     */
    private void addFileMsg(FileMsg fileMsg) {
        this.addFileMsgToQueue(fileMsg);
        QLog.log("addFileMsg......");
        if (this.listener != null) {
            boolean added = this.listener.onFileAdded(fileMsg.oppositUin, fileMsg);
            if (!added) {
            }
        }
    }

    /**
     * Posts the file to the UI handler as message 1000 on every call; handleRelayMsg always ends
     * here. For the states listed below, the record's subType is set to the state and saved to the
     * default database, and finishTransfer runs.
     */
    private void notifyFileStateChanged(FileMsg file) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = file;
        ((BasicUIHandler)QQ.basicHandler).getHandler().sendMessage(msg);
        MsgRecord transRecord = file.getMsgRecord();
        switch (file.getState()) {
            case 1: 
            case 4: 
            case 5: 
            case 10: 
            case 21: 
            case 22: 
            case 23: 
            case 24: 
            case 26: 
            case 27: 
            case 36: 
            case 37: {
                if (transRecord != null) {
                    transRecord.setSubType(file.getState());
                    transRecord.update(SQLiteManager.getDefaultDatabase());
                }
                this.finishTransfer();
                return;
            }
            case 6: 
            // A completed upload (6) or download (31) also stores fileRealName in the record's
            // olPicParam.
            case 31: {
                if (transRecord != null) {
                    transRecord.olPicParam = file.fileRealName;
                    transRecord.setSubType(file.getState());
                    transRecord.update(SQLiteManager.getDefaultDatabase());
                }
                this.finishTransfer();
                return;
            }
        }
    }

    /**
     * Closes both streams and removes the file from the queue. handleRelayMsg uses this for the
     * refusal states 20 to 23 and 37.
     */
    private void releaseFileMsg(FileMsg fileMsg) {
        if (fileMsg.inputStream != null) {
            fileMsg.inputStream.close();
            fileMsg.inputStream = null;
        }
        if (fileMsg.outputStream != null) {
            fileMsg.outputStream.close();
            fileMsg.outputStream = null;
        }
        if (this.fileMsgQueue != null) {
            this.fileMsgQueue.removeElement(fileMsg);
        }
    }

    /**
     * Admits only outgoing files (sendOrRecv 0) whose fileType is not 1 and which are not already
     * queued as the same object. An entry that isSameFile matches causes the new file to be
     * dropped.
     */
    private void addFileMsgToQueue(FileMsg fileMsg) {
        QLog.log("addFileMsgToVec " + fileMsg.fileName);
        if (fileMsg.fileType == 1) {
            return;
        }
        if (fileMsg.sendOrRecv != 0) {
            return;
        }
        if (this.fileMsgQueue.indexOf(fileMsg) != -1) {
            return;
        }
        for (int i = 0; i < this.fileMsgQueue.size(); ++i) {
            FileMsg tmpFile = this.fileMsgQueue.elementAt(i);
            if (tmpFile.isSameFile(fileMsg)) {
                fileMsg = null;
                break;
            }
            if (!tmpFile.fileName.equals(fileMsg.fileName) || fileMsg.sendOrRecv != 1) continue;
            fileMsg.fileName = System.currentTimeMillis() + fileMsg.fileName;
        }
        if (fileMsg != null) {
            // Eviction keeps the queue at five. With five files held, index 0 is removed and the
            // new file is appended, leaving five.
            if (this.fileMsgQueue.size() >= 5) {
                this.fileMsgQueue.removeElementAt(0);
            }
            this.fileMsgQueue.addElement(fileMsg);
        }
    }

    /**
     * Asks the server for the file by its uuid and records tranStep 5.
     */
    private void requestOfflineFile(FileMsg fileMsg) {
        if (fileMsg != null) {
            QQ.commEngine.sendCmdBytesAlt(fileMsg.sUuid, this);
            fileMsg.tranStep = 5;
        }
    }

    /**
     * Removes this controller from the shared offline-file pool, so a finished transfer leaves the
     * pool.
     */
    private void registerListener() {
        QQ.offlineFilePool.removeController(this);
    }

    /**
     * Builds a download request with the given Range header and five retries. downOLFile passes
     * either a closed range or an open-ended one.
     */
    public HttpMsg createRangeHttpMsg(String url, String range, IProcessor callback) {
        HttpMsg requestMsg = new HttpMsg(url, null, callback, true);
        requestMsg.setRequestProperty("Range", range);
        requestMsg.setRetryTimes(5);
        return requestMsg;
    }

    /**
     * Builds one chunk upload. ukey, filekey, filesize and the chunk's bmd5 go into the query
     * string, the chunk is the POST body, and Range gives the offset where the chunk starts.
     */
    public HttpMsg createUploadHttpMsg(String url, String ukey, String fileKey, String fileSize, String range, String bmd5, byte[] postBody, IProcessor callback) {
        url = url + "/?ver=1223&ukey=" + ukey + "&filekey=" + fileKey + "&filesize=" + fileSize + "&bmd5=" + bmd5;
        HttpMsg requestMsg = new HttpMsg(url, postBody, callback);
        requestMsg.setRequestProperty("Range", range);
        requestMsg.setRequestMethod("POST");
        requestMsg.setRetryTimes(5);
        return requestMsg;
    }

    /**
     * Closes the current file if its type is 1, stops the inactivity timer and removes the
     * controller from the pool. curFileMsg is not cleared here.
     */
    public void finishTransfer() {
        synchronized (this.lock) {
            if (this.curFileMsg != null && this.curFileMsg.fileType == 1) {
                this.curFileMsg.close();
            }
            this.stopTimer();
            this.registerListener();
            return;
        }
    }

    /**
     * Sends a state byte for the current file. A sent file is named by sUuid; a received file is
     * named by returnsUuid from the download-address reply. Uploads send 0 after the last chunk,
     * and downloads send 3 when complete or cancelled.
     */
    public void sendSetOLFileState(byte ctype) {
        QLog.log("sendSetOLFileState ..." + ctype);
        byte[] uuid = this.curFileMsg.sendOrRecv == 0 ? this.curFileMsg.sUuid : this.curFileMsg.returnsUuid;
        QQ.commEngine.sendBytesByte(this.curFileMsg.oppositUin, uuid, ctype, this);
        QLog.log("OfflineFileController.sendSetOLFileState. result is " + ctype);
    }

    /**
     * Turns down the offered file. The reply type is the offer's action plus one (5 gives 6,
     * anything else gives 2), and byte 2 is the value onMessage sends when it refuses an offer.
     * State 24 then puts the file in history.
     */
    public void refuseFile(int reason) {
        QLog.log("refuseFile fileID is " + reason);
        synchronized (this.lock) {
            int ctype = this.curFileMsg.interActionSubType == 5 ? 6 : 2;
            QQ.commEngine.sendTypedPacket(this.curFileMsg.oppositUin, (byte)ctype, (byte)2, PkgTools.hexToBytes(this.curFileMsg.curFileKey), this);
            this.curFileMsg.stateCode = 24;
            this.handleRelayMsg(this.curFileMsg);
        }
        this.stopTimer();
    }

    /**
     * Attaches the output stream the download will write to and sets state 35. It then answers the
     * peer with byte 1, using the same action-plus-one type as refuseFile. Nothing is sent when no
     * file is current.
     */
    public void acceptFile(int fileID, QQOutputStream fullPathName) {
        QLog.log("acceptFile fileID is " + fileID);
        synchronized (this.lock) {
            int ctype;
            if (this.curFileMsg != null) {
                this.curFileMsg.fileId = fileID;
                this.curFileMsg.outputStream = fullPathName;
                this.curFileMsg.stateCode = 35;
                this.handleRelayMsg(this.curFileMsg);
                ctype = this.curFileMsg.interActionSubType == 5 ? 6 : 2;
                QQ.commEngine.sendTypedPacket(this.curFileMsg.oppositUin, (byte)ctype, (byte)1, PkgTools.hexToBytes(this.curFileMsg.curFileKey), this);
            }
            return;
        }
    }

    /**
     * The file becomes curFileMsg and is queued as outgoing. Its content hash becomes the file
     * key, and then the server and the peer are contacted. Hashing runs between the two locked
     * sections, so the lock is not held while the stream is read; if hashing throws, abortSend
     * ends the transfer with state 4.
     */
    public void startSendOLFile(long friendVipLevel, long friendOnlineLevel, FileMsg fileMsg) {
        synchronized (this.lock) {
            QLog.log("--------------------->startSendOLFile lock");
            this.curFileMsg = fileMsg;
            this.curFileMsg.sendOrRecv = 0;
            this.curFileMsg.friendOnlineLevel = friendOnlineLevel;
            this.curFileMsg.friendVipLevel = friendVipLevel;
            this.addFileMsgToQueue(this.curFileMsg);
        }
        byte[] md5;
        try {
            QLog.log("OffLineFileController MD5 file size is :" + this.curFileMsg.inputStream.getSize());
            // only the first 10002432 bytes are hashed
            md5 = MD5.digestStream(this.curFileMsg.inputStream.stream, this.curFileMsg.inputStream.getSize() < 10002432L ? this.curFileMsg.inputStream.getSize() : 10002432L);
        }
        catch (Exception e) {
            this.abortSend();
            return;
        }
        synchronized (this.lock) {
            if (this.curFileMsg != null) {
                this.startTimer();
                // The stream is reset after hashing has read it. readFileChunk works out its
                // position from size minus available.
                this.curFileMsg.inputStream.reset();
                this.curFileMsg.curFileKey = PkgTools.bytesToHex(md5);
                // Sends the buddy's VIP and online levels to the server. tranStep 0 lets onMessage
                // accept the signature reply (subtype 6), which it ignores once tranStep reaches
                // 1.
                QQ.commEngine.sendThreeLongs(this.curFileMsg.oppositUin, friendVipLevel, friendOnlineLevel, this);
                this.curFileMsg.tranStep = 0;
                UICore.getAccount();
                BuddyRecord selectedBuddy = QQ.findBuddy(this.curFileMsg.oppositUin);
                // The offer goes to the peer as a CC packet only if the buddy is online-visible or
                // its status is neither 30 nor 10. The buddy lookup must return a record.
                if (selectedBuddy.isOnlineVisible() || selectedBuddy.getOnlineStatus() != 30 && selectedBuddy.getOnlineStatus() != 10) {
                    QLog.log("---------------------> Is mobile user startSendOLFile send CC message to reciver");
                    QQ.commEngine.sendCCDataPacket(this.curFileMsg.oppositUin, this.curFileMsg.fileName, PkgTools.hexToBytes(this.curFileMsg.curFileKey), (byte)this.curFileMsg.fileType, this.curFileMsg.inputStream.getSize(), this);
                }
            }
        }
    }

    /**
     * Sends the whole send request as a single command, with this controller receiving the reply.
     */
    public void sendFileRequest(long seq, byte[] fileUuid, byte[] relayIP, short relayPort, long fileSize, String fileName, byte[] hdMd5, byte[] fileMd5, String localPath) {
        QLog.log("start Request to send the file .will response cmd is 0x1 when success ");
        QQ.commEngine.sendComplexPacket(seq, fileUuid, relayIP, relayPort, fileSize, fileName, hdMd5, fileMd5, localPath, this);
    }

    /**
     * Starts a download from byte 0 with state 30 and tranStep 6, and starts the inactivity timer
     * first.
     */
    public void startRecvFile(FileMsg fileMsg) {
        QLog.log("startRecvFile " + fileMsg.fileName);
        fileMsg.stateCode = 30;
        fileMsg.tranStep = 6;
        this.startTimer();
        this.downOLFile(fileMsg, 0);
    }

    public void downOLFile(FileMsg fileMsg, int startIndex) {
        QLog.log("downOLFile " + fileMsg.fileName + " startPos is " + startIndex);
        String range = "";
        if (QQManager.communicator.isRangeLimited()) {
            if (startIndex + '\u8400' < fileMsg.fileSize - 1L) {
                this.curFileMsg.endOffset = startIndex + '\u8400';
                range = "bytes=" + startIndex + "-" + (this.curFileMsg.endOffset - 1L);
            } else if (fileMsg.fileSize - (long)startIndex > 0L) {
                this.curFileMsg.endOffset = fileMsg.fileSize;
                range = "bytes=" + startIndex + "-";
            } else {
                fileMsg.stateCode = 31;
                this.handleRelayMsg(fileMsg);
                return;
            }
        } else {
            range = "bytes=" + startIndex + "-";
        }
        HttpMsg requestMsg = this.createRangeHttpMsg(fileMsg.reqUrl, range, this);
        requestMsg.setKeepAlive(true);
        // Stored as httpResponse because onHttpResponse accepts 206 replies only for this request
        // and cancels any other.
        this.curFileMsg.httpResponse = requestMsg;
        requestMsg.setNeedProgress(true);
        QQManager.communicator.sendRequestWithTimeout(requestMsg, 1200L);
    }

    /**
     * Reads the chunk that starts at startIndex and posts it. The first call sets state 3 and
     * tranStep 2 and sends 1024 bytes, or the whole file if it is 1024 bytes or less. Later calls
     * send 10240 bytes, or only the remainder: a 15000-byte file at startIndex 10240 sends 4760
     * bytes.
     */
    public void startUploadFile(FileMsg fileMsg, long startIndex) {
        QLog.log("Start upload file .current startPos is" + startIndex);
        if (startIndex == 0L) {
            fileMsg.stateCode = 3;
            fileMsg.tranStep = 2;
            if (fileMsg.inputStream.getSize() > 1024L) {
                this.readFileChunk(fileMsg, startIndex, 1024);
            } else {
                fileMsg.fileData = fileMsg.inputStream.readAll();
            }
        } else if (startIndex + 10240L < fileMsg.inputStream.getSize()) {
            this.readFileChunk(fileMsg, startIndex, 10240);
        } else {
            this.readFileChunk(fileMsg, startIndex, (int)(fileMsg.inputStream.getSize() - startIndex));
        }
        this.startUpload(fileMsg);
    }

    @Override
    public void onMessage(ImMsg pInMsg) {
        // A result of 1 fails the current file with state 32. Command 101 carries the peer's CC
        // messages (181 for offers and cancels, 169 for upload notices), and command 144 carries
        // the server's offline-file replies; both are handled under the lock.
        if (pInMsg.getResult() == 1) {
            QLog.log("Respone error." + (int)pInMsg.getCmd());
            QQError.reportCmdError(pInMsg.getCmd(), pInMsg.errorInfo);
            if (this.curFileMsg != null) {
                this.curFileMsg.stateCode = 32;
                this.handleRelayMsg(this.curFileMsg);
            }
            return;
        }
        int n = pInMsg.getCmd();
        QLog.log("Server response cmd is :" + n);
        switch (n) {
            case 101: {
                CCHead ccMsg = (CCHead)pInMsg;
                synchronized (this.lock) {
                    QLog.log("curFileMsg  ====== " + this.curFileMsg);
                    switch (ccMsg.subCmd) {
                        case 181: {
                            FileMsg fileMsg;
                            OLFileInteractionCCMsg interactionCCMsg = (OLFileInteractionCCMsg)pInMsg;
                            QLog.log("    __olFileInteractionCCMsg" + interactionCCMsg.toString());
                            switch (interactionCCMsg.action) {
                                case 1: 
                                case 5: {
                                    // An offer (action 1 or 5) is refused with type action+1 and
                                    // byte 2 in two cases. If CommEngine is disabled and the file
                                    // is not type 1, the state is 21; if another file is already
                                    // current, the state is 20. The placeholder FileMsg only
                                    // carries the peer for the listener's removal callback.
                                    if (!CommEngine.isEnabled() && interactionCCMsg.fileType != 1) {
                                        QQ.commEngine.sendTypedPacket(interactionCCMsg.fromUin, (byte)(interactionCCMsg.action + 1), (byte)2, interactionCCMsg.fileKey, this);
                                        fileMsg = new FileMsg();
                                        fileMsg.oppositUin = interactionCCMsg.fromUin;
                                        fileMsg.stateCode = 21;
                                        this.handleRelayMsg(fileMsg);
                                        break;
                                    }
                                    if (this.curFileMsg != null) {
                                        QQ.commEngine.sendTypedPacket(interactionCCMsg.fromUin, (byte)(interactionCCMsg.action + 1), (byte)2, interactionCCMsg.fileKey, this);
                                        fileMsg = new FileMsg();
                                        fileMsg.oppositUin = interactionCCMsg.fromUin;
                                        fileMsg.stateCode = 20;
                                        this.handleRelayMsg(fileMsg);
                                        break;
                                    }
                                    Runtime runtime = Runtime.getRuntime();
                                    runtime.gc();
                                    long freeMemory = runtime.freeMemory();
                                    // Otherwise the offer becomes curFileMsg as an incoming file
                                    // (sendOrRecv 1) and starts at state 28 so the new file is
                                    // announced.
                                    this.curFileMsg = new FileMsg();
                                    this.curFileMsg.fileSize = interactionCCMsg.fileSize;
                                    this.curFileMsg.fileType = interactionCCMsg.fileType;
                                    this.curFileMsg.oppositUin = interactionCCMsg.fromUin;
                                    this.curFileMsg.curFileKey = PkgTools.bytesToHex(interactionCCMsg.fileKey);
                                    this.curFileMsg.selfUin = QQ.getUin();
                                    this.curFileMsg.sendOrRecv = 1;
                                    this.curFileMsg.hasStateFlag = true;
                                    this.curFileMsg.interActionSubType = interactionCCMsg.action;
                                    long minRemainFreeMemory = freeMemory - this.curFileMsg.fileSize;
                                    this.curFileMsg.fileName = interactionCCMsg.fileName;
                                    this.curFileMsg.stateCode = 28;
                                    switch (this.curFileMsg.fileType) {
                                        case 3: {
                                            this.curFileMsg.stateCode = 28;
                                            break;
                                        }
                                        case 1: {
                                            this.curFileMsg.stateCode = 28;
                                            break;
                                        }
                                        case 2: {
                                            // A type 2 offer larger than 1048576 bytes is refused
                                            // at once with state 23; exactly 1048576 passes. With
                                            // DefaultSetting.debugEnabled the state is 29 instead
                                            // of 28, and handleRelayMsg handles 28 and 29 the same
                                            // way.
                                            if (this.curFileMsg.fileSize > 1048576L) {
                                                this.curFileMsg.stateCode = 23;
                                                QQ.commEngine.sendTypedPacket(interactionCCMsg.fromUin, (byte)(interactionCCMsg.action + 1), (byte)2, interactionCCMsg.fileKey, this);
                                                break;
                                            }
                                            if (DefaultSetting.debugEnabled) {
                                                this.curFileMsg.stateCode = 29;
                                                break;
                                            }
                                            this.curFileMsg.stateCode = 28;
                                        }
                                    }
                                    this.handleRelayMsg(this.curFileMsg);
                                    break;
                                }
                                case 3: 
                                case 7: {
                                    // A peer cancel (action 3 or 7) counts only when both the peer
                                    // uin and the file key match the current file. The state
                                    // becomes 5 if this side was sending and 26 if it was
                                    // receiving.
                                    if (this.curFileMsg == null || this.curFileMsg.oppositUin != interactionCCMsg.fromUin || !this.curFileMsg.curFileKey.equals(PkgTools.bytesToHex(interactionCCMsg.fileKey))) break;
                                    if (this.curFileMsg.sendOrRecv == 0) {
                                        this.curFileMsg.stateCode = 5;
                                    } else {
                                        this.curFileMsg.stateCode = 26;
                                    }
                                    this.handleRelayMsg(this.curFileMsg);
                                    break;
                                }
                            }
                            break;
                        }
                        case 169: {
                            OLFileCCMsg olFileCCMsg = (OLFileCCMsg)pInMsg;
                            QLog.log("  olFileCCMsg.cSubCmd" + (int)olFileCCMsg.subCmd + " olFileCCMsg.sFileName" + olFileCCMsg.fileName);
                            if (olFileCCMsg.subType == 1) {
                                // A notice for the file this side is receiving, arriving before
                                // its uuid is known, stores the uuid and requests the file. Any
                                // other notice goes to requestWapFile with the uuid bytes as text
                                // and is announced as a new file with state 34.
                                if (this.curFileMsg != null && this.curFileMsg.oppositUin == olFileCCMsg.fromUin && this.curFileMsg.sUuid == null && this.curFileMsg.sendOrRecv == 1) {
                                    this.curFileMsg.sUuid = olFileCCMsg.uuid;
                                    this.requestOfflineFile(this.curFileMsg);
                                    break;
                                }
                                String uidStr = PkgTools.bytesToString(olFileCCMsg.uuid, 0, olFileCCMsg.uuid.length);
                                this.requestWapFile(olFileCCMsg.fromUin, uidStr, 2);
                                FileMsg aFileMsg = new FileMsg();
                                aFileMsg.selfUin = QQ.getUin();
                                aFileMsg.oppositUin = olFileCCMsg.fromUin;
                                aFileMsg.hasStateFlag = false;
                                aFileMsg.stateCode = 34;
                                this.handleRelayMsg(aFileMsg);
                                break;
                            }
                            // A reply with subtype 2 and replyType 1 records a type 1 file of the
                            // given name and size under state 12. That state adds history and
                            // removes the controller from the pool.
                            if (olFileCCMsg.subType != 2 || olFileCCMsg.replyType != 1) break;
                            FileMsg aFileMsg = new FileMsg();
                            aFileMsg.fileName = olFileCCMsg.name;
                            aFileMsg.stateCode = 12;
                            aFileMsg.selfUin = QQ.getUin();
                            aFileMsg.oppositUin = olFileCCMsg.fromUin;
                            aFileMsg.fileType = 1;
                            aFileMsg.fileSize = olFileCCMsg.fileSize;
                            this.handleRelayMsg(aFileMsg);
                            QLog.log("<<<<<<<----has recevice--->>>>>>>>");
                        }
                    }
                }
                break;
            }
            case 144: {
                synchronized (this.lock) {
                    OfflineFileMsg offlineFileMsg = (OfflineFileMsg)pInMsg;
                    QLog.log("0x90 + subcmd  " + (int)offlineFileMsg.subType);
                    switch (offlineFileMsg.subType) {
                        case 6: {
                            QLog.log("Get send file sig is successful.");
                            // Signature reply. Once tranStep is 1 or more it is ignored, so a
                            // repeated reply cannot send a second request. On success the send
                            // request goes out and tranStep moves to 1.
                            if (this.curFileMsg == null) break;
                            if (this.curFileMsg.tranStep >= 1) break;
                            if (offlineFileMsg.result != 0L) {
                                this.curFileMsg.stateCode = 32;
                                this.handleRelayMsg(this.curFileMsg);
                                break;
                            }
                            this.curFileMsg.sSig = offlineFileMsg.sig;
                            byte[] bFileKey = PkgTools.hexToBytes(this.curFileMsg.curFileKey);
                            // The signature is passed both as the file uuid and as the relay IP,
                            // with seq and port 0. The file-key bytes fill both MD5 arguments.
                            this.sendFileRequest(0L, offlineFileMsg.sig, offlineFileMsg.sig, (short)0, this.curFileMsg.inputStream.getSize(), this.curFileMsg.fileName, bFileKey, bFileKey, "C:\\");
                            this.curFileMsg.tranStep = 1;
                            this.refreshTimer();
                            break;
                        }
                        case 1: {
                            if (this.curFileMsg == null) break;
                            // Upload-address reply, accepted only once: before isReadyToUploadFile
                            // is set and while tranStep is below 2. An ip of 0 counts as failure,
                            // like a non-zero result.
                            if (this.curFileMsg.isReadyToUploadFile || this.curFileMsg.tranStep >= 2) break;
                            if (offlineFileMsg.result != 0L || offlineFileMsg.ip == 0L) {
                                QLog.log("Respone error. at dwResult is :" + offlineFileMsg.result + " or dwIp is :" + offlineFileMsg.ip);
                                this.curFileMsg.stateCode = 32;
                                this.handleRelayMsg(this.curFileMsg);
                                break;
                            }
                            this.refreshTimer();
                            this.curFileMsg.sUuid = offlineFileMsg.uuid;
                            this.curFileMsg.uKey = PkgTools.bytesToHex(offlineFileMsg.uKey);
                            String ipprotocol = "http://";
                            // Port 80 is left out of the URL; any other port is added after a
                            // colon.
                            String ipstr = PkgTools.ipToString(offlineFileMsg.ip) + (offlineFileMsg.port == 80 ? "" : ":" + (int)offlineFileMsg.port);
                            this.curFileMsg.reqUrl = ipprotocol + ipstr;
                            this.curFileMsg.maxUploadSize = (int)offlineFileMsg.maxUploadSize;
                            // Once this flag is set, checkTimer starts the upload the next time it
                            // sees state 2 or 9.
                            this.curFileMsg.isReadyToUploadFile = true;
                            QLog.log("Ready to upload file by allowed .upload url is " + this.curFileMsg.reqUrl);
                            break;
                        }
                        case 2: {
                            // State confirmation. It is ignored when the state is already 6, or 27
                            // after a successful result. A download waiting in state 30 completes
                            // as 31. Any other state completes an upload as 6, and the peer is
                            // told through sendOLFileUploadedCCMsg before the state is handled.
                            if (this.curFileMsg == null) break;
                            if (this.curFileMsg.stateCode == 6) break;
                            if (offlineFileMsg.result != 0L) {
                                this.curFileMsg.stateCode = 32;
                                this.handleRelayMsg(this.curFileMsg);
                                break;
                            }
                            if (this.curFileMsg.stateCode == 27) break;
                            if (this.curFileMsg.stateCode == 30) {
                                this.curFileMsg.stateCode = 31;
                                this.handleRelayMsg(this.curFileMsg);
                                break;
                            }
                            this.curFileMsg.stateCode = 6;
                            this.sendOLFileUploadedCCMsg();
                            this.handleRelayMsg(this.curFileMsg);
                            break;
                        }
                        case 3: {
                            QLog.log("file query ctype " + (int)offlineFileMsg.cType + "  " + (int)offlineFileMsg.fileCount);
                            if (offlineFileMsg.cType == 6) {
                                if (this.curFileMsg == null) break;
                                if (offlineFileMsg.result != 0L) {
                                    this.curFileMsg.stateCode = 32;
                                    this.handleRelayMsg(this.curFileMsg);
                                    break;
                                }
                            }
                            // Download-address reply for exactly one file. The server's key
                            // replaces the local key when they differ, returnsUuid is kept for
                            // later state packets, and the URL carries the hex rKey. Any other
                            // file count ends with state 37.
                            if (offlineFileMsg.cType == 6) {
                                if (offlineFileMsg.fileCount == 1) {
                                    if (!this.curFileMsg.curFileKey.equals(PkgTools.bytesToHex(offlineFileMsg.files[0].fileKey))) {
                                        this.curFileMsg.curFileKey = PkgTools.bytesToHex(offlineFileMsg.files[0].fileKey);
                                    }
                                    this.curFileMsg.returnsUuid = offlineFileMsg.files[0].uuid;
                                    this.curFileMsg.reqUrl = "http://" + PkgTools.ipToString(offlineFileMsg.files[0].ip);
                                    this.curFileMsg.reqUrl = this.curFileMsg.reqUrl + "/?ver=1223&encodetype=1&" + "rkey" + "=" + PkgTools.bytesToHex(offlineFileMsg.files[0].rKey);
                                    this.startRecvFile(this.curFileMsg);
                                } else {
                                    this.curFileMsg.stateCode = 37;
                                    this.handleRelayMsg(this.curFileMsg);
                                }
                            } else if (offlineFileMsg.cType == 5) {
                                // List reply. While endFlag is 0, the next page is requested from
                                // startIndex plus listCount; for example, a first page of 10
                                // starting at 0 asks for 10 next. endFlag 1 or an empty page sets
                                // remoteFinished.
                                if (offlineFileMsg.fileCount > 0) {
                                    for (int i = 0; i < offlineFileMsg.files.length; ++i) {
                                    }
                                    if (offlineFileMsg.endFlag == 0) {
                                        QQ.commEngine.sendShortPair((short)0, (short)(offlineFileMsg.startIndex + offlineFileMsg.listCount), this);
                                        break;
                                    }
                                    if (offlineFileMsg.endFlag != 1) break;
                                    this.remoteFinished = true;
                                    break;
                                }
                                this.remoteFinished = true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHttpResponse(HttpMsg req, HttpMsg resp) {
        QLog.log("OffLineFileController decode ....HttpMsg req =" + (Object)req + " --response" + resp);
        // Every exception inside this block cancels the request that produced the reply. That
        // includes the ones thrown when no file is current and when a 206 reply belongs to an
        // older request.
        synchronized (this.lock) {
            try {
                if (this.curFileMsg == null) {
                    throw new Exception("send or recv canceled");
                }
                if (resp.getResponseCode() == 200) {
                    // A 200 reply counts only for the current httpRequest. A GET asks downOLFile
                    // for the next range from transferredBytes; a POST reports the server's upload
                    // progress.
                    if (this.curFileMsg.httpRequest == req) {
                        if ("GET".equals(req.getRequestMethod())) {
                            this.refreshTimer();
                            this.downOLFile(this.curFileMsg, (int)this.curFileMsg.transferredBytes);
                        } else {
                            this.refreshTimer();
                            String userReturnCode = resp.getHeader("User-ReturnCode");
                            // User-ReturnCode 0 puts the server's next expected offset in Range.
                            // If that offset does not pass transferredBytes, state 7 is set and
                            // the timer stops. Otherwise the offset is adopted and the next chunk
                            // is sent, unless it equals the file size, in which case state byte 0
                            // is sent and tranStep becomes 3.
                            if (userReturnCode.equals("0")) {
                                String strRang = resp.getHeader("Range");
                                int range = Integer.parseInt(strRang);
                                if (range <= this.curFileMsg.transferredBytes) {
                                    this.curFileMsg.stateCode = 7;
                                    this.handleRelayMsg(this.curFileMsg);
                                    this.stopTimer();
                                } else {
                                    this.curFileMsg.transferredBytes = range;
                                    this.curFileMsg.lastProgressBytes = range;
                                    // Example: size 15000 and Range 10240. 10240+10240 is not
                                    // below 15000 and 10240 is not equal to 15000, so the last
                                    // branch sends the 4760-byte tail.
                                    if (this.curFileMsg.transferredBytes + 10240L < this.curFileMsg.inputStream.getSize()) {
                                        this.startUploadFile(this.curFileMsg, this.curFileMsg.transferredBytes);
                                    } else if (this.curFileMsg.transferredBytes == this.curFileMsg.inputStream.getSize()) {
                                        this.sendSetOLFileState((byte)0);
                                        this.curFileMsg.tranStep = 3;
                                    } else {
                                        this.startUploadFile(this.curFileMsg, this.curFileMsg.transferredBytes);
                                    }
                                }
                            }
                        }
                    }
                } else if (resp.getResponseCode() == 206) {
                    if (this.curFileMsg.httpResponse != req) {
                        throw new Exception("Send or recv canceled");
                    }
                    this.refreshTimer();
                    if (this.curFileMsg.outputStream != null) {
                        try {
                            byte[] receivedData;
                            byte[] data = resp.getResponseData();
                            // the first chunk may start with a 4-byte header whose second byte is the XOR key
                            if (this.curFileMsg.transferredBytes == 0L && data[0] == 1) {
                                this.xorKey = data[1];
                                // Bytes from index 4 on are decoded. A negative byte gains 256
                                // (255, then 1) so it is XORed as a value from 0 to 255, and the
                                // cast keeps the low eight bits. For example, -1 is XORed as 255.
                                for (int i = 4; i < data.length; ++i) {
                                    int t = data[i];
                                    if (t < 0) {
                                        t += 255;
                                        t++;
                                    }
                                    t ^= this.xorKey;
                                    data[i] = (byte)t;
                                }
                                receivedData = new byte[data.length - 4];
                                System.arraycopy(data, 4, receivedData, 0, receivedData.length);
                            } else {
                                // Chunks without the header are decoded from index 0 with the key
                                // saved from the first chunk.
                                for (int i = 0; i < data.length; ++i) {
                                    int t = data[i];
                                    if (t < 0) {
                                        t += 255;
                                        t++;
                                    }
                                    t ^= this.xorKey;
                                    data[i] = (byte)t;
                                }
                                receivedData = new byte[data.length];
                                System.arraycopy(data, 0, receivedData, 0, receivedData.length);
                            }
                            this.curFileMsg.outputStream.stream.write(receivedData);
                            FileMsg fileMsg = this.curFileMsg;
                            // transferredBytes grows by the full response length, header included.
                            // After a first chunk with the header it therefore runs four ahead of
                            // the bytes written, which is why completion is tested as
                            // transferredBytes - 4 == fileSize. Example: a 1000-byte file in one
                            // such chunk gives 1004.
                            fileMsg.transferredBytes+=
                            ((long)resp.getResponseData().length);
                            this.notifyFileStateChanged(this.curFileMsg);
                            if (this.curFileMsg.transferredBytes - 4L == this.curFileMsg.fileSize) {
                                this.sendSetOLFileState((byte)3);
                            }
                        }
                        catch (Throwable e22) {
                            // Any failure while decoding or writing ends the download with state
                            // 32.
                            QLog.log("sssssssssssssss err " + e22.toString());
                            this.curFileMsg.stateCode = 32;
                            this.handleRelayMsg(this.curFileMsg);
                            e22.printStackTrace();
                        }
                    }
                } else if (resp.getResponseCode() == 404) {
                    // A 404 reply only logs its User-ReturnCode header.
                    String userReturnCode = resp.getHeader("User-ReturnCode");
                    QLog.log(userReturnCode);
                }
            }
            catch (Exception e3) {
                QQManager.communicator.cancelRequest(req.getRequestId());
            }
            return;
        }
    }

    @Override
    public void onStateChanged(short reqType) {
        QLog.log("OffLineFileController handleRequestDiscard.");
    }

    @Override
    public boolean onHttpStatus(HttpMsg req, HttpMsg resp, int status) {
        QLog.log("status " + status);
        return true;
    }

    /**
     * Tells the peer the upload finished, naming the file by sUuid with a type byte. The byte
     * stays 0 unless hasStateFlag is set and either retryCount is 3 or the buddy is neither
     * online-visible nor in a status other than 30 and 10. In those cases type 2 gives -127, type
     * 3 gives -126, and type 1 gives -128 only at retryCount 3. A name ending in .gif, in any
     * letter case, always sends 0.
     */
    public void sendOLFileUploadedCCMsg() {
        boolean isMobileUser = true;
        int ctype = 0;
        QLog.log("sendOLFileUploadedCCMsg isOnlineMode" + this.curFileMsg.hasStateFlag);
        if (this.curFileMsg.hasStateFlag) {
            UICore.getAccount();
            BuddyRecord selectedFriend = QQ.findBuddy(this.curFileMsg.oppositUin);
            if (selectedFriend.isOnlineVisible() || selectedFriend.getOnlineStatus() != 30 && selectedFriend.getOnlineStatus() != 10) {
                isMobileUser = false;
            }
            if (isMobileUser || this.curFileMsg.retryCount == 3) {
                if (this.curFileMsg.fileType == 2) {
                    ctype = -127;
                } else if (this.curFileMsg.fileType == 3) {
                    ctype = -126;
                } else if (this.curFileMsg.fileType == 1 && this.curFileMsg.retryCount == 3) {
                    ctype = -128;
                }
            }
        }
        if (this.curFileMsg.fileRealName.toLowerCase().endsWith(".gif")) {
            QQ.commEngine.sendCCBytePacket(this.curFileMsg.oppositUin, (byte)0, this.curFileMsg.sUuid, this);
        } else {
            QQ.commEngine.sendCCBytePacket(this.curFileMsg.oppositUin, (byte)ctype, this.curFileMsg.sUuid, this);
        }
    }

    /**
     * Switches on file.getState() and then always calls notifyFileStateChanged. States 1, 4, 5, 6,
     * 10, 32 and 36 add history and finish the transfer; 12 adds history and leaves the pool; 24,
     * 26 and 27 add history only, and 31 sets the thumbnail path first. States 20 to 23 and 37
     * release the file and tell the listener; 0 and 30 queue it; 28, 29 and 34 announce a new
     * file.
     */
    public void handleRelayMsg(FileMsg file) {
        QLog.log("Handle RelayMsg fileID:" + file.getFileId() + ",State:" + file.stateCode);
        switch (file.getState()) {
            case 1: 
            case 4: 
            case 5: 
            case 6: 
            case 10: 
            case 32: 
            case 36: {
                this.addFileHistory(file);
                this.finishTransfer();
                break;
            }
            case 12: {
                this.addFileHistory(file);
                this.registerListener();
                break;
            }
            case 31: {
                file.thumbnailPath = SendRevFileAction.getThumbnailPath(file);
                this.addFileHistory(file);
                break;
            }
            case 24: 
            case 26: 
            case 27: {
                this.addFileHistory(file);
                break;
            }
            case 30: {
                QLog.log("  --->>>>----RECVER_STATE_USER_ACCEPT=29 RECVER_STATE_USER_ACCEPT=30 state=" + file.getState() + " fileMsg size is " + file.fileSize);
                this.addFileMsg(file);
                break;
            }
            case 34: {
                QLog.log("RECVER_STATE_NEW_OLFILE_COME");
                QQ.sendRevFileHandler.notifyNewFile(file);
                break;
            }
            case 20: {
                this.releaseFileMsg(file);
                if (this.listener != null) {
                    this.listener.onFileRemoved(file.oppositUin, file);
                    break;
                }
                break;
            }
            case 21: 
            case 23: 
            case 37: {
                this.releaseFileMsg(file);
                if (this.listener != null) {
                    this.listener.onFileRemoved(file.oppositUin, file);
                    break;
                }
                break;
            }
            case 22: {
                this.releaseFileMsg(file);
                if (this.listener != null) {
                    this.listener.onFileRemoved(file.oppositUin, file);
                    break;
                }
                break;
            }
            case 0: {
                this.addFileMsg(file);
                break;
            }
            case 28: 
            case 29: {
                QQ.sendRevFileHandler.notifyNewFile(file);
            }
        }
        this.notifyFileStateChanged(file);
    }

    @Override
    public void onHttpError(HttpMsg req, HttpMsg resp) {
        QLog.log("HttpMsg request, HttpMsg response" + (Object)req + " --response" + resp);
        synchronized (this.lock) {
            if (this.curFileMsg != null) {
                try {
                    if (this.curFileMsg.sendOrRecv == 0) {
                        if (resp.getErrorString() != null && resp.getErrorString().equals("error")) {
                            this.curFileMsg.stateCode = 36;
                            this.handleRelayMsg(this.curFileMsg);
                        } else {
                            this.refreshTimer();
                            this.startUpload(this.curFileMsg);
                        }
                    } else if (this.curFileMsg.sendOrRecv == 1) {
                        this.downOLFile(this.curFileMsg, (int)this.curFileMsg.transferredBytes);
                    }
                }
                catch (Exception e) {
                    if (this.curFileMsg.sendOrRecv == 0) {
                        this.curFileMsg.stateCode = 36;
                    } else if (this.curFileMsg.sendOrRecv == 1) {
                        this.curFileMsg.stateCode = 25;
                    }
                    this.handleRelayMsg(this.curFileMsg);
                }
            }
            return;
        }
    }

    public FileMsg getCurFileMsg() {
        return this.curFileMsg;
    }

    public void startTimer() {
        QLog.log("startTimer");
        this.timerStartMillis = System.currentTimeMillis();
        this.timerRunning = true;
    }

    public void stopTimer() {
        QLog.log("stopTimer");
        this.timerRunning = false;
        this.timerStartMillis = 0L;
    }

    /**
     * Restarts the inactivity window after progress. If checkTimer had marked the file stalled (7
     * or 25), the state saved in formerState is restored. Requires a current file.
     */
    public void refreshTimer() {
        QLog.log("refreshTimer");
        this.timerStartMillis = System.currentTimeMillis();
        this.timerRunning = true;
        if (this.curFileMsg.stateCode == 7 || this.curFileMsg.stateCode == 25) {
            this.curFileMsg.stateCode = this.curFileMsg.formerState;
        }
    }

    public void checkTimer() {
        // Nothing happens while the timer is stopped, and the lock is not taken.
        if (!this.timerRunning) {
            return;
        }
        synchronized (this.lock) {
            if (this.curFileMsg == null) {
                this.stopTimer();
            } else if (System.currentTimeMillis() - this.timerStartMillis > 120000L) {
                // Stalled send: formerState keeps the old state for refreshTimer. State 0 becomes
                // 10; state 3 keeps its code but saves transferredBytes as startOffset; state 6 is
                // left alone; anything else becomes 7. A stalled receive becomes 25 unless it is
                // already 31. handleRelayMsg then applies the state and the timer stops.
                if (this.curFileMsg.sendOrRecv == 0) {
                    this.curFileMsg.formerState = this.curFileMsg.stateCode;
                    if (this.curFileMsg.stateCode == 0) {
                        this.curFileMsg.stateCode = 10;
                    } else if (this.curFileMsg.stateCode == 3) {
                        this.curFileMsg.startOffset = this.curFileMsg.transferredBytes;
                    } else if (this.curFileMsg.stateCode != 6) {
                        this.curFileMsg.stateCode = 7;
                    }
                } else {
                    this.curFileMsg.formerState = this.curFileMsg.stateCode;
                    if (this.curFileMsg.stateCode != 31) {
                        this.curFileMsg.stateCode = 25;
                    }
                }
                this.handleRelayMsg(this.curFileMsg);
                this.stopTimer();
            } else {
                QLog.log("syste state " + this.curFileMsg.stateCode);
                switch (this.curFileMsg.stateCode) {
                    // State 2 waits until the upload address has arrived, then sends the first
                    // chunk.
                    case 2: {
                        if (this.curFileMsg.isReadyToUploadFile) {
                            this.startUploadFile(this.curFileMsg, 0L);
                        }
                        break;
                    }
                    case 3: {
                        // advances the shown progress a little while waiting for the server
                        if (this.curFileMsg.lastProgressBytes < this.curFileMsg.startTime - 1024L) {
                            int n = this.random.nextInt();
                            if ((n %= 2000) < 0) {
                                n = -n;
                            }
                            if (this.curFileMsg.lastProgressBytes + (long)n < this.curFileMsg.startTime) {
                                FileMsg fileMsg = this.curFileMsg;
                                fileMsg.lastProgressBytes+=
                                ((long)n);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    // State 9 needs a file key. It sends state command 3 to the peer, moves to
                    // state 2, and starts uploading if the address is already known.
                    case 9: {
                        if (this.curFileMsg.curFileKey == null) break;
                        this.sendFileState(this.curFileMsg, (byte)3);
                        this.curFileMsg.stateCode = 2;
                        if (this.curFileMsg.isReadyToUploadFile) {
                            this.startUploadFile(this.curFileMsg, 0L);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stops a send. The upload request is cancelled only if a file key exists, which
     * startSendOLFile sets after hashing succeeds, and state 4 then finishes the transfer.
     */
    public void abortSend() {
        synchronized (this.lock) {
            if (this.curFileMsg != null) {
                if (this.curFileMsg.curFileKey != null) {
                    this.cancelHttpRequest(this.curFileMsg);
                }
                this.curFileMsg.stateCode = 4;
                this.handleRelayMsg(this.curFileMsg);
            }
            return;
        }
    }

    /**
     * Stops a receive. The peer is told with type 7 for an action 5 offer and 3 otherwise, the two
     * types onMessage treats as cancels. Set-state 3 is sent if a download address was already
     * obtained, and state 27 records the file in history.
     */
    public void cancelCurRecvFile() {
        QLog.log("cancelCurRevingFile..");
        synchronized (this.lock) {
            byte ctype;
            if (this.curFileMsg != null) {
                ctype = this.curFileMsg.interActionSubType == 5 ? (byte)7 : (byte)3;
                this.sendFileState(this.curFileMsg, ctype);
                if (this.curFileMsg.returnsUuid != null) {
                    this.sendSetOLFileState((byte)3);
                }
                this.curFileMsg.stateCode = 27;
                this.handleRelayMsg(this.curFileMsg);
            }
            return;
        }
    }

    /**
     * Requests the whole list with the same URL building as requestWapFile, again passing no
     * processor.
     */
    public void updateAllWapOLFiles() {
        QLog.log("updateAllWapOLFiles ");
        String url = "http://active.example/mobile/sendFromMobile/onewayRequest?type=getlist";
        url = Config.buildUrl(url, -1, null);
        QQManager.communicator.sendRequest(new HttpMsg(url, null, null));
    }

    /**
     * Chooses the cancel by direction: sendOrRecv 0 goes to abortSend and 1 to cancelCurRecvFile;
     * any other value does nothing.
     */
    public void cancelCurrentFile() {
        synchronized (this.lock) {
            if (this.curFileMsg != null) {
                if (this.curFileMsg.sendOrRecv == 0) {
                    this.abortSend();
                } else if (this.curFileMsg.sendOrRecv == 1) {
                    this.cancelCurRecvFile();
                }
            }
            return;
        }
    }
}
