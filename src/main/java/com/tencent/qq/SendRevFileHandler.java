package com.tencent.qq;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;

/**
 * Singleton Handler created when the class loads. The no-argument Handler constructor binds to the
 * loading thread's Looper, so that thread needs one.
 */
public class SendRevFileHandler extends Handler {

    private static final SendRevFileHandler INSTANCE = new SendRevFileHandler();

    private SendRevFileHandler() {
    }

    public static final SendRevFileHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Reopens and resets the package first, then queues it as what 0 (send).
     */
    public void sendFile(Context ctx, FileMsg sendPack) {
        SendRevFileAction.getInstance().createReSendPackage(ctx, sendPack);
        postFileMessage(sendPack);
    }

    public void postFileMessage(FileMsg fm) {
        Message msg = new Message();
        msg.obj = fm;
        msg.what = 0;
        sendMessage(msg);
    }

    /**
     * Non-image types go straight to stopTransfer. Images need mounted external storage, and are
     * rejected without it. If preparation fails, no message is queued.
     */
    public void notifyNewFile(FileMsg fm) {
        QLog.info("SendRevFileHandler", fm.toString());
        if (fm.fileType != 2) {
            UICore.getQQ().stopTransfer(fm);
            QLog.info("Current object type is not pic.");
            return;
        }

        if (Environment.getExternalStorageDirectory() != null
                && Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
            boolean createSuccess = SendRevFileAction.getInstance()
                    .prepareSendPhoto(fm);
            if (createSuccess) {
                Message msg = new Message();
                msg.obj = fm;
                msg.what = 1;
                sendMessage(msg);
            }
        } else {
            QLog.warn("SDCard is not exist");
            UICore.getQQ().rejectFile(fm);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int msgType = msg.what;
        FileMsg fm = (FileMsg) msg.obj;

        switch (msgType) {
            case 0: {
                QLog.verbose("**SendRevFileHandler** FILE_SEND");
                UICore.getQQ();
                // The buddy must exist; its two level values are passed along with the file.
                BuddyRecord rec =  QQ.findBuddy(fm.oppositUin);
                long vipLevel = rec.getMqqLevel();
                long coreLevel = rec.getUinLevel();

                UICore.getQQ().sendFile(vipLevel, coreLevel, fm);
            }
                break;

            case 1:
                QLog.verbose("**SendRevFileHandler** FILE_RECV");
                // Only a null storage directory is checked here. In that case a text record with
                // the notice is saved and the file is rejected.
                if (Environment.getExternalStorageDirectory() == null) {
                    String fileManage = "对方发送了图片,SD卡不存在无法接受图片!";

                    MsgRecord message = new MsgRecord(0,
                            fm.oppositUin, QQ.getUin(),
                            1, fileManage);

                    UICore.getAccount().saveMessage(fm.oppositUin, message);
                    UICore.getQQ().rejectFile(fm);
                    break;
                }
                MsgRecord msgRec = new MsgRecord(0,
                        fm.oppositUin, QQ.getUin(), 3, "", fm);

                UICore.getAccount().saveMessage(fm.oppositUin, msgRec);
                // Every state except 28 reaches acceptFile; the 34 branch does the same as the
                // other one.
                if (fm.getState() == 34)
                {
                    UICore.getQQ().acceptFile(fm);
                    QLog.info("Start revFile.");
                }
                else if (fm.getState() != 28)
                {
                    UICore.getQQ().acceptFile(fm);
                    QLog.info("Start revFile.");
                }
                break;

            default:
                break;
        }
    }
}
