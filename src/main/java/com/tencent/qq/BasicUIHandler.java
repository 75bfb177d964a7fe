/*
 * Passes the messaging core's events to the UI by turning most of them into messages for the
 * single Handler installed with setHandler. Each event gets its own `what` code, with details in a
 * Bundle, in arg1 or in obj. Most senders do nothing while no handler is set. Some events also act
 * directly through UICore, for alerts, notifications, the chat list and the widget broadcast, or
 * through OffLineModeController. Several callbacks are deliberately empty.
 */
package com.tencent.qq;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.BasicEventHandler;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.RedundantBuddyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public class BasicUIHandler implements BasicEventHandler
{
    /**
     * This is null until setHandler is called. Messages are sent to whatever handler is set at the
     * moment of the event.
     */
    Handler handler;

    public BasicUIHandler()
    {
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void setHandler(Handler h)
    {
        this.handler = h;
    }


    @Override
    public void onGroupSync()
    {
    }

    @Override
    public void showStatus(int st)
    {
    }

    @Override
    public void notifyOnline(BuddyRecord buddy)
    {
        // The alert plays whether or not a handler is set.
        UICore.getInstance().playAlert(2);
    }

    // Stores the buddy's avatar as <uin>.png and notifies the UI.
    @Override
    public void onCustomFaceLoaded(BuddyRecord buddy, byte[] data)
    {
        // Without mounted external storage, the image data is dropped.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;

        try {
            File dir = new File(ResProvider.headPath);
            if (!dir.exists())
                dir.mkdirs();
            // The directory is checked again because mkdirs may fail. In that case nothing is
            // written and no message is sent.
            if (dir.exists()) {
                File file = new File(ResProvider.headPath + buddy.getUin() + (".png"));
                if (!file.exists())
                    file.createNewFile();
                // Opening the stream replaces any earlier contents of the file. The finally block
                // closes it even when the write fails.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Message msg = Message.obtain();
                // The uin is narrowed to int to fit arg1, so values outside the int range lose
                // their high bits.
                msg.arg1 = (int)buddy.getUin();
                msg.what = 22;
                // Any exception raised here, from the file or from sending, ends in the empty
                // catch and is dropped.
                handler.sendMessage(msg);
            }
        } catch (Exception e) {

        }
    }

    public void onRedundantBuddyInfo(RedundantBuddyInfo info)
    {
    }

    @Override
    public void showMessage(String action, boolean reg)
    {
        if (handler != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            // This shares what=2 with notifyError, so receivers can tell the two apart only by
            // errorType.
            bundle.putInt("errorType", 80);
            // The same text goes under both "srvMsg" and "msg".
            bundle.putString("srvMsg", action);
            bundle.putString("msg", action);
            msg.setData(bundle);
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void notifyError(StringBuffer action, boolean reg, int errorType)
    {
        if (handler != null) {
            Context context = UICore.getInstance().getCurrentActivity();
            // Because of short-circuiting, showStatusTip runs only when the current screen is
            // neither login screen and no dialog is shown. A message is sent only when one of the
            // four tests passes.
            if (context instanceof LoginProcessActivity || context instanceof LoginActivity ||
                OffLineModeController.getInstance().isDialogShown() ||
                !OffLineModeController.getInstance().showStatusTip(errorType)) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("msg", action.toString());
                bundle.putInt("errorType", errorType);
                msg.setData(bundle);
                msg.what = 2;
                handler.sendMessage(msg);
                // isDialogShown is read again after sending. The login-required prompt follows
                // only for non-registration errors.
                if (!reg && !OffLineModeController.getInstance().isDialogShown()) {
                    UICore.getInstance().showLoginRequired(action.toString());
                }
            }
        }
    }

    @Override
    public void onSearchResult(Vector recentChats)
    {
        // The chat list is stored even without a handler. Message 19 only tells the UI to read it.
        UICore.getInstance().setChatList(recentChats);
        if (handler != null)
            handler.sendEmptyMessage(19);
    }

    @Override
    public void notifyStep(short bigflag)
    {
    }

    @Override
    public void onValidationResult(short type, long uin)
    {
        if (handler != null) {

            Message msg = Message.obtain();
            Bundle bundle = new Bundle();

            // This uses the same code 20 as onValidationMessage, which also adds "text". Receivers
            // can check whether "text" is present to tell them apart.
            bundle.putShort("msgtype", type);
            bundle.putLong("uin", uin);
            msg.setData(bundle);
            msg.what = 20;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onValidationMessage(short type, long uin, String action)
    {
        // Passed on like onValidationResult, with the question (16) or the server's text (17).
        if (handler != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putShort("msgtype", type);
            bundle.putLong("uin", uin);
            bundle.putString("text", action);
            msg.setData(bundle);
            msg.what = 20;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void notifyOffInfoResult(boolean reg)
    {
        if (handler != null) {
            // The runnable runs later on the handler's thread and is given this handler and the
            // flag.
            handler.post(new DelayedToastRunnable(this, reg));
        }
    }

    @Override
    public boolean notifyMessage(int view, MsgRecord msgRecord)
    {
        UICore.getInstance().playAlert(4);
        // In foreground offline mode with view 1, the message becomes a system notification
        // instead of message 18. Both paths return false.
        if (UICore.getInstance().foreground && UICore.getInstance().offLine && view == 1) {
            UICore.getInstance().notifySystemMessage(msgRecord);
        } else if (handler != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("body", msgRecord.getMsgBody());
            bundle.putLong("time", msgRecord.getTimeflag());
            msg.setData(bundle);
            msg.what = 18;
            handler.sendMessage(msg);
        }

        return false;
    }

    @Override
    public boolean notifyBuddyMessage(BuddyRecord sender, MsgRecord msgRecord)
    {
        UICore.getInstance().playAlert(1);
        if (UICore.getInstance().foreground && UICore.getInstance().offLine) {
            // In foreground offline mode, only type 0 messages become notifications, and other
            // types are dropped. Outside that mode, every message is sent to the handler.
            if (msgRecord.getMsgType() == 0)
                UICore.getInstance().notifyBuddyMessage(sender, msgRecord);
        } else {
            if (handler != null) {

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putLong("senderid", sender.getUin());
                bundle.putString("sendername", sender.getDisplayName());
                bundle.putLong("receiveruid", msgRecord.getReceiverUin());
                bundle.putString("body", msgRecord.getMsgBody());
                bundle.putLong("time", msgRecord.getTimeflag());
                bundle.putInt("bodyType", msgRecord.getMsgBodyType());
                bundle.putString("olPicParam", msgRecord.olPicParam);
                msg.setData(bundle);
                msg.what = 8;
                // The record itself rides in obj next to the copied Bundle fields.
                msg.obj = msgRecord;
                handler.sendMessage(msg);
            }
        }
        return false;
    }


    @Override
    public void onBasicInfoUpdated()
    {
        if (handler != null)
            handler.sendEmptyMessage(11);
    }

    @Override
    public void onCommandSuccess(int status)
    {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 50;
            // The status goes in arg1: code 50 here for success, code 51 in onCommandFailed for
            // failure.
            msg.arg1 = status;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void refreshBuddyList(BuddyRecord buddy)
    {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            // A null buddy, for example from updateBuddyView, leaves obj null.
            if (buddy != null) {
                msg.obj = buddy;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onLevel(short bigflag)
    {
    }

    @Override
    public void refreshRecentList()
    {
    }

    @Override
    public void onCommandFailed(int status)
    {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 51;
            msg.arg1 = status;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onBuddiesReady()
    {
        if (handler != null)
            handler.sendEmptyMessage(12);
    }

    @Override
    public void onRecentListChanged()
    {
    }

    @Override
    public void updateGroupView()
    {
    }

    @Override
    public void updateBuddyView()
    {
        refreshBuddyList(null);
    }

    @Override
    public void notifyLoginSuccess()
    {
        // The stopped flag is set before the UI gets message 1.
        UICore.getInstance().setStopped(true);
        if (handler != null)
            handler.sendEmptyMessage(1);
    }

    @Override
    public void notifyOffline()
    {
        // This shares code 32768 with notifyLoggedOut.
        UICore.getInstance().foreground = false;
        if (handler != null)
            handler.sendEmptyMessage(32768);
    }

    @Override
    public void onRecentCleared()
    {
    }

    @Override
    public void refreshPendingList()
    {
    }

    @Override
    public void notifySelfInfoUpdated()
    {
        if (handler != null)
            handler.sendEmptyMessage(104);
    }

    @Override
    public void refreshNewBuddyList()
    {
    }

    @Override
    public void refreshReservedList()
    {
    }

    @Override
    public void onRemarkUpdated()
    {
    }

    @Override
    public void notifyLoggedOut()
    {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // This explicit broadcast targets the widget provider class with a long extra of 0x28.
        intent.setClassName("com.tencent.qq", "com.tencent.qq.WidgetProvider");
        intent.putExtra("widget", 0x28L);
        UICore.getInstance().broadcastIntent(intent);
        UICore.getInstance().foreground = false;
        if (handler != null)
            handler.sendEmptyMessage(32768);

        // Notifications are cleared and the account is refreshed even when no handler is set.
        UICore.getInstance().clearNotifications();
        UICore.getInstance().refreshAccount();
    }

    @Override
    public void onSignatureUpdated()
    {
    }

    public void onOfflineMsgStart()
    {
        // registerHandler runs before each of codes 62, 63 and 64, even when no handler is set.
        OffLineModeController.getInstance().registerHandler();
        if (handler != null) {
            handler.sendEmptyMessage(62);
        }
    }

    public void onOfflineMsgEnd()
    {
        OffLineModeController.getInstance().registerHandler();
        if (handler != null) {
            handler.sendEmptyMessage(63);
        }
    }

    @Override
    public void handleResumeFailure()
    {
        OffLineModeController.getInstance().registerHandler();
        if (handler != null) {
            handler.sendEmptyMessage(64);
        }
    }

    // Events the screens do not show.

    @Override
    public void notifyTempTalk(int result)
    {
    }

    @Override
    public void flushCache()
    {
    }

    @Override
    public void onServerNotice()
    {
    }

    @Override
    public void onBusy()
    {
    }

    @Override
    public void refreshSelfInfo()
    {
    }

    @Override
    public void notifySignatureUpdated()
    {
    }
}
