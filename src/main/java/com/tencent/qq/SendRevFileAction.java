package com.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.FileSystemTool;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.QQInputStream;
import com.tencent.gqq2010.utils.QQOutputStream;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that tracks file transfers: packages being sent go into sendMessages, packages being
 * received go into receiveMessages. It also generates the names for stored photos.
 */
public class SendRevFileAction {

    private static final SendRevFileAction INSTANCE = new SendRevFileAction();

    private ArrayList sendMessages = new ArrayList();

    private ArrayList receiveMessages = new ArrayList();

    /**
     * Counter appended to photo names. It climbs while dayStamp matches the current timestamp and
     * goes back to 1 when it doesn't.
     */
    private static long photoSequence = 1L;

    /**
     * Set to the yyyyMMdd of construction time. nextPhotoName compares each new timestamp against
     * it.
     */
    static String dayStamp;

    private SendRevFileAction() {
        Date date = new Date();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        dayStamp = dayFormat.format(date);
    }

    /**
     * Splits filePath at its last '/'. For "/sdcard/a/b.jpg", fileDir is "/sdcard/a/" (slash kept)
     * and fileName is "b.jpg". With no slash, fileName is the whole path and fileDir is "".
     */
    private FileMsg createSendPackage(long oppositUin, String filePath,
            String fileRealName, int fileType, boolean b) {
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
                filePath.length());
        String fileDir = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        int fd = FileSystemTool.openFile(fileName, fileDir, 1, false);
        FileMsg fm = new FileMsg();
        fm.selfUin = QQ.getUin();
        fm.oppositUin = oppositUin;
        fm.inputStream = new QQInputStream(fd);
        fm.fileName = fileName;
        fm.fileDir = fileDir;
        fm.sendOrRecv = 0;

        if (fileRealName != null && !"".equalsIgnoreCase(fileRealName.trim())) {
            fm.fileRealName = fileRealName;
        } else {
            // With no real name given, the name is derived by cutting the external storage root,
            // plus one character, off fileDir. fileDir must extend past that root, or substring
            // throws.
            int rootPathLen = Environment.getExternalStorageDirectory()
                    .getPath().length();
            String realtpath = fileDir.substring(rootPathLen + 1)
                    + fileName;
            fm.fileRealName = realtpath;
        }
        fm.fileSize = fm.inputStream.getSize();
        fm.fileType = fileType;

        // An empty or unreadable file yields null and is never added to sendMessages.
        if (fm.fileSize <= 0) {
            QLog.info("stop file trans... file size < = 0");
            fm = null;
            return fm;
        }

        UICore.getAccount();
        // oppositUin must resolve to a buddy; a null record throws on the next line.
        BuddyRecord buddy = ((BuddyRecord) QQ.findBuddy(fm.oppositUin));
        int oppStatus = buddy.getOnlineStatus();
        // Both visibility branches give the same result: status 30 or 10 forces b to true, and any
        // other status leaves the caller's value.
        if ((false == buddy.isOnlineVisible())
                && (oppStatus == 30 || oppStatus == 10))
            b = true;
        else if ((true == buddy.isOnlineVisible())
                && (oppStatus == 30 || oppStatus == 10))
            b = true;
        fm.hasStateFlag = b;
        // Without the state flag, the type is forced to 1 and stateCode to 2. With it, type 2
        // gives stateCode 2 and any other type gives 0.
        if (!fm.hasStateFlag) {
            fm.fileType = 1;
            fm.stateCode = 2;
        } else if (fm.fileType == 2)
            fm.stateCode = 2;
        else
            fm.stateCode = 0;

        QLog.info("SendRevFileAction", "createSendPackage =" + fm.toString());
        sendMessages.add(fm);
        return fm;
    }

    public static final SendRevFileAction getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the path for a file: URI or the DATA column of the first row for a content: URI. Any
     * other scheme returns "". A content URI must yield at least one row.
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        String imgPath = "";
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            imgPath = uri.getPath();
        } else if ("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor c = context.getContentResolver().query(uri, filePathColumn, null, null,
                    null);
            int ind = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            c.moveToFirst();
            imgPath = c.getString(ind);
            c.close();
        }
        return imgPath;
    }

    public static String getPhotoDir(String userUin) {
        // mkdir creates only one level, so tencentDir has to exist before the user folder. When
        // userUin has several segments, all but the last must already exist.
        File tencent = new File(FileMsg.tencentDir);
        if (tencent.isDirectory() == false)
            tencent.mkdir();

        File PhotoFile = new File(FileMsg.tencentDir + userUin + "/");
        if (PhotoFile.isDirectory() == false)
            PhotoFile.mkdir();
        return PhotoFile.getAbsolutePath() + "/";
    }

    public static String getPhotoPath(String userUin, String photoName) {
        return getPhotoDir(userUin) + photoName;
    }

    /**
     * The name uses the counter value from before this call updates it. Example:
     * "SendPhoto_<yyyyMMddHHmmss>_3" when bool is true, or "RevPhoto_..." when false.
     */
    public static String nextPhotoName(boolean bool) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = dateFormat.format(date);
        String photoName = timeStamp + "_" + photoSequence;
        int length = timeStamp.indexOf(dayStamp);
        if (-1 != length) {
            photoSequence = photoSequence + 1;
        } else {
            photoSequence = 1;
            int days = dayStamp.length();
            dayStamp = timeStamp.subSequence(0, days).toString();
        }

        if (bool == true)
            photoName = "SendPhoto_" + photoName;
        else
            photoName = "RevPhoto_" + photoName;
        return photoName;
    }

    public static String getThumbnailPath(FileMsg fm) {
        // Builds "<uin>/photo/thumbnail/" under tencentDir; only the last segment is created here.
        String filePath = getPhotoDir(QQ.getUin() + "/photo/thumbnail/")
                + fm.fileName;
        return filePath;
    }

    public FileMsg createSendPackageForUin(long oppositUin, String filePath,
            String fileRealName) {

        return createSendPackage(oppositUin, filePath, fileRealName,
                2, false);
    }

    /**
     * Reuses fm and reopens the file from its stored fileName and fileDir. Unlike
     * createSendPackage, it has no size check and does not add fm to sendMessages again.
     */
    public FileMsg createReSendPackage(Context ctx, FileMsg fm) {
        fm.reset();
        fm.sendOrRecv = 0;
        int fd = FileSystemTool.openFile(fm.fileName, fm.fileDir, 1, false);
        fm.inputStream = new QQInputStream(fd);
        fm.fileSize = fm.inputStream.getSize();

        UICore.getAccount();
        boolean b = false;
        BuddyRecord buddy = ((BuddyRecord) QQ.findBuddy(fm.oppositUin));
        int oppStatus = buddy.getOnlineStatus();
        if ((false == buddy.isOnlineVisible())
                && (oppStatus == 30 || oppStatus == 10))
            b = true;
        else if ((true == buddy.isOnlineVisible())
                && (oppStatus == 30 || oppStatus == 10))
            b = true;
        fm.hasStateFlag = b;
        // fileType is set to 2 before the branch, so stateCode ends up 2 on every path.
        fm.fileType = 2;
        if (!fm.hasStateFlag) {
            fm.stateCode = 2;
        } else if (fm.fileType == 2) {
            fm.stateCode = 2;
        } else {
            fm.stateCode = 0;
        }
        QLog.info("SendRevFileAction", "createReSendPackage ="
                + fm.toString());
        return fm;
    }

    /**
     * Matches id against each message's record row id and returns the first match, or null.
     */
    public FileMsg findMsgByUin(boolean send, long id) {
        ArrayList amsg;
        if (send) {
            amsg = sendMessages;
        } else {
            amsg = receiveMessages;
        }

        FileMsg fm = null;
        if (amsg == null || amsg.isEmpty())
            return null;

        for (Iterator it = amsg.iterator(); it.hasNext();) {
            fm = (FileMsg) it.next();
            if (id == fm.getMsgRecord().getRowId()) {
                return fm;
            }
        }
        return null;
    }

    public FileMsg findMsgByPath(boolean send, String filePath) {
        ArrayList amsg;
        if (send) {
            amsg = sendMessages;
        } else {
            amsg = receiveMessages;
        }
        FileMsg fm = null;
        if (amsg == null || amsg.isEmpty())
            return null;

        for (Iterator it = amsg.iterator(); it.hasNext();) {
            fm = (FileMsg) it.next();
            // Case-insensitive match on fileRealName; filePath must be non-null.
            if (filePath.equalsIgnoreCase(fm.fileRealName)) {
                return fm;
            }
        }
        return null;
    }

    public boolean prepareSendPhoto(FileMsg fm) {
        String postFix = ".jpg";
        if (fm.fileName != null) {
            // Only a name ending in lowercase ".gif" keeps .gif. Any other name, including ".GIF",
            // gets .jpg.
            if (fm.fileName.endsWith(".gif" ) && fm.fileName.toLowerCase().endsWith(".gif")) {
                postFix = ".gif";
            }
        }
        
        // Example result: "12345_RevPhoto_<yyyyMMddHHmmss>_1.jpg".
        fm.fileName = fm.oppositUin + "_" + nextPhotoName(false) + postFix;
        fm.fileType = 2;
        String fileDir = getPhotoDir(QQ.getUin() + "/photo");
        fm.fileDir = fileDir;
        fm.fileRealName = fileDir + fm.fileName;
        return createReceivePackage(fm, fileDir);
    }

    /**
     * A null fm returns false. Otherwise fm opens for writing in mode 4, is added to
     * receiveMessages, and the method returns true.
     */
    public boolean createReceivePackage(FileMsg fm, String photoPath) {
        if (fm == null)
            return false;

        int fd = FileSystemTool.openFile(fm.fileName, photoPath, 4, false);
        fm.outputStream = new QQOutputStream(fd);
        fm.sendOrRecv = 1;
        QLog.info("SendRevFileAction", "createRevPackage =" + fm.toString());
        receiveMessages.add(fm);
        return true;
    }

    public boolean removeMsgBySeq(boolean bool, int i) {
        List alm;
        if (bool)
            alm = sendMessages;
        else
            alm = receiveMessages;

        FileMsg fm = null;
        if (alm == null || alm.isEmpty())
            return false;

        for (Iterator it = alm.iterator(); it.hasNext();) {
            fm = (FileMsg) it.next();
            if (i == fm.fileId) {
                // Removing the match and returning at once keeps the iterator from being used
                // after the list changes.
                return alm.remove(fm);
            }
        }
        return false;
    }
}
