/*
 * Holds everything about one file transfer. That covers the peer and own ids, the direction,
 * numeric state codes, upload session data (keys, URL, size limit), the open streams and the
 * progress and timing counters. Static helpers sort raw state codes into icon choices, cancel
 * states and a single merged code. reset clears the per-transfer fields for reuse but keeps the
 * identity: the id, the uins, the names and the message record. close releases the streams and
 * zeroes the size counters.
 */
package com.tencent.gqq2010.core.comm;

import android.os.Environment;

import com.tencent.gqq2010.R;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.utils.QQInputStream;
import com.tencent.gqq2010.utils.QQOutputStream;

/**
 *file transfer msg
 */
public class FileMsg {

    /**fileID*/
    public int fileId = 0;
    public int fileType = -1;

    public int state = 0;
    public long oppositUin = -1;
    public long selfUin = -1;

    /**
     * Built once at class load from the external storage path; the trailing slash lets file names
     * be appended directly.
     */
    public static final String tencentDir = Environment.getExternalStorageDirectory().getPath() + "/Tencent/QQ/";

    /**
     * send or receive message
     */
    public int sendOrRecv = -1;

    public int stateCode = -1;
    public int formerState = -1;
    public int tranStep = -1;
    public String stateMsg = "";

    private MsgRecord msgRecord;

    public boolean hasStateFlag = false;
    public long friendVipLevel = -1;
    public long friendOnlineLevel = -1;
    public byte[] sSig = null;
    public byte[] returnsUuid;
    public String fileName = "";
    public String fileDir = "";
    public String fileRealName = "";

    public String curFileKey;
    public byte[] sUuid;
    public String uKey;
    public String reqUrl;
    public int maxUploadSize;
    public boolean isReadyToUploadFile = false;
    public HttpMsg httpRequest;
    public HttpMsg httpResponse;
    /** Id of the upload request in flight, for cancelling it. */
    public int requestId = -1;
    public String thumbnailPath;

    public byte interActionSubType;
    public long fileSize = 0;
    public long transferredBytes = 0;

    /**
     * reset restores timeoutMillis to this same 1000 ms default.
     */
    public long lastProgressBytes = 0,startTime = 0,timeoutMillis =1000L;
    public long speedBaseValue = 0;
    public String speedBase = "";
    public QQInputStream inputStream = null;
    public QQOutputStream outputStream = null;
    public byte[] fileData;
    public long startOffset = 0;
    public long endOffset = 0;

    public byte retryCount = 0;
    public boolean isCancelled = false;
    public long lastUpdateTime = 0;
    public int pendingState = -1;

    /**
     * Only this constructor draws an id from the global counter.
     */
    public FileMsg() {
         fileId = QQ.globalData.nextFileId();
    }

    /**
     * fileId stays 0 here, so isSameFile treats any two instances made this way as the same file
     * until fileId is set.
     */
    public FileMsg(int sendOrRecv, int stateCode, String fileName, String fileDir,String fileReal){
        this.sendOrRecv = sendOrRecv;
        this.stateCode = stateCode;
        this.fileName = fileName;
        this.fileRealName = fileReal;
        this.fileDir = fileDir;
    }
    
	// 将状态代码转换成要显示的图片资源id
	public static int iconFor(int state,boolean showMsg) {
		// When showMsg is true the state is ignored and sentinelNone is returned. Otherwise states
		// 20 to 27 and 32 give the outgoing-file icon, 31 gives sentinelUnknown (-1) and all
		// others give sentinelDefault (0). For example, iconFor(25, false) gives the icon id and
		// iconFor(5, false) gives 0.
		if(showMsg){
			return sentinelNone;
		} else {
			if((state >= 20 && state <= 27) || state == 32)
				return R.drawable.fileout_icon;
			if(state == 31)
				return sentinelUnknown;
		}
		return sentinelDefault;
	}
	/**
	 * These values are returned in place of drawable ids. They are static but not final, so
	 * iconFor returns whatever they hold when it runs.
	 */
	public static int sentinelUnknown = -1;
	public static int sentinelDefault = 0;
	public static int sentinelNone = -2;

	/**
	 * True only for codes 3, 30 and 35.
	 */
	public static boolean isSpecialType(int type) {
		if (type == 3) {
			return true;
		}
		if (type == 30) {
			return true;
		}
		if (type == 35) {
			return true;
		}
		return false;
	}

	/**
	 * Cancel codes are 2 plus the special codes, so 2, 3, 30 and 35.
	 */
	public static boolean isCancelType(int type) {
		if(type == 2) {
			return true;
		}
		else if (isSpecialType(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Code 35 counts as a cancel code but passes through unchanged; for example, normalizeType(35)
	 * returns 35 while normalizeType(30) returns 32.
	 */
	public static int normalizeType(int type) {
		// 类型3、2、30统一转换为32
		if (type == 3)
			return 32;
		if (type == 2)
			return 32;
		if (type == 30)
			return 32;
		return type;
	}

	/**
	 * Kept across a reset: fileId, oppositUin, selfUin, formerState, the friend levels, the three
	 * file names, msgRecord, requestId, thumbnailPath and speedBase. The stream and HTTP
	 * references are set to null without being closed, so call close first while a transfer is
	 * open.
	 */
	public void reset() {
        fileType = -1;
        state = 0;

        sendOrRecv = -1;
        stateCode = -1;
        tranStep = -1;
        stateMsg = "";

        hasStateFlag = false;
        sSig = null;
        returnsUuid = null;
        curFileKey = null;
        sUuid = null;
        uKey = null;
        reqUrl = null;
        fileData = null;
        maxUploadSize = 0;
        isReadyToUploadFile = false;

        //cInterActionSubType
        interActionSubType = 0;

        fileSize = 0;
        transferredBytes = 0;
        lastProgressBytes = 0;
        startTime = 0;
        timeoutMillis =1000L;
        speedBaseValue = 0;

        //net stream
        outputStream = null;
        inputStream = null;
        httpRequest = null;
        httpResponse = null;
        startOffset = 0;
        endOffset = 0;

        retryCount = 0;
        isCancelled = false;
        lastUpdateTime = 0;
        pendingState = -1;
    }

    /**
     * This writes stateCode, not the separate state field; getState and isCancelState read
     * stateCode as well.
     */
    public void setState(int state){
        this.stateCode = state;
    }

    public void setMsgRecord(MsgRecord msgRecord){
        this.msgRecord = msgRecord;
    }

    /**
     * Identity is by id alone, and fm must not be null.
     */
    public boolean isSameFile(FileMsg fm) {
        return this.fileId == fm.getFileId();
    }

    public int getFileId() {
        return fileId;
    }

    public int getState() {
        return stateCode;
    }

    /**
     * The output stream is closed before the input stream. Both references are nulled, so a second
     * call skips them.
     */
    public void close() {
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }

        // Only the size, progress and speed counters are zeroed; lastProgressBytes, startTime and
        // the offsets keep their values.
        fileSize = 0;
        transferredBytes=0;
        speedBaseValue=0;
    }

    public MsgRecord getMsgRecord() {
        return msgRecord;
    }

    public boolean isCancelState() {
        return FileMsg.isCancelType(getState());
    }

    /**
     * The byte arrays are appended as objects, so they show as type and hash, not as their
     * contents.
     */
    public String toString(){
        StringBuilder buffer = new StringBuilder();
        buffer.append("fileID=").append(fileId);
        buffer.append(",fileType=").append(fileType);
        buffer.append(",oppositUin=").append(oppositUin);
        buffer.append(",selfUin=").append(selfUin);
        buffer.append(",sendOrRecv=").append(sendOrRecv);
        buffer.append(",state=").append(stateCode);
        buffer.append(",formerState=").append(formerState);
        buffer.append(",tranStep=").append(tranStep);
        buffer.append(",friendVipLevel=").append(friendVipLevel);
        buffer.append(",stateMsg=").append(stateMsg);
        buffer.append(",friendOnlineLevel=").append(friendOnlineLevel);
        buffer.append(",sSig=").append(sSig);
        buffer.append(",returnsUuid=").append(returnsUuid);
        buffer.append(",fileName=").append(fileName);
        buffer.append(",fileDir=").append(fileDir);
        buffer.append(",fileRealName=").append(fileRealName);
        buffer.append(",curFileKey=").append(curFileKey);
        buffer.append(",sUuid=").append(sUuid);
        buffer.append(",uKey=").append(uKey);
        buffer.append(",reqUrl=").append(reqUrl);
        buffer.append(",maxUploadSize=").append(maxUploadSize);
        buffer.append(",isReadyToUploadFile=").append(isReadyToUploadFile);
        buffer.append(",cInterActionSubType=").append(interActionSubType);
        buffer.append(",fileSize=").append(fileSize);
        return new String( buffer);
    }
}
