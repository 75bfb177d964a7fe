/*
 * Makes the chat window's left avatar blink, using a Handler that re-posts message to itself. Each
 * message redraws leftImage from the record on top of buddyList. The shared blinkFlag alternates
 * between a 30 dp scaled avatar and a 40 dp blank ALPHA_8 bitmap, and the handler posts message 0
 * again after 500 ms. Nothing is re-posted once buddyList is empty, so the blinking stops then.
 */
package com.tencent.qq;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;

/**
 * 聊天窗口头像闪烁的Handler
 *
 */
class ChatWindowsBlinkHandler extends Handler {
    final ChatWindowsActivity activity;
    private Bitmap blankBitmap = null;
    
    ChatWindowsBlinkHandler(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.buddyList.size() != 0) {
            // Converts 5 dp to pixels with rounding: at density 1.5 this gives (int)(7.5 + 0.5) =
            // 8.
            int padding = (int)(activity.density * 5 + 0.5f);
            Bitmap bitmap;
            CommonBuddyRecord comRecord = (CommonBuddyRecord)activity.buddyList.get(
                    activity.buddyList.size() - 1);
            if (comRecord instanceof ReservedBuddyRecord) {
                bitmap = com.tencent.qq.ResProvider.getReservedAvatar();
                bitmap = com.tencent.qq.ResProvider.getReservedAvatar();
                activity.leftImage.setPadding(padding, padding, padding, padding);
            } else if (comRecord instanceof BuddyRecord) {
                short status = ((CommonBuddyRecord)activity.buddyList.get(
                        activity.buddyList.size() - 1)).getFace();
                boolean bigHead = true;
                if (((BuddyRecord)comRecord).getOnlineStatus() != 20
                        && ((BuddyRecord)comRecord).getOnlineStatus() != 40) {
                    bigHead = true;
                } else {
                    bigHead = false;
                }
                // The face value divided by 3, plus 1, selects the avatar: face 7 gives 7 / 3 + 1
                // = 3. bigHead is false only for online status 20 or 40.
                bitmap = com.tencent.qq.ResProvider.getAvatar(status / 3 + 1, bigHead,
                        comRecord.getUin());
                // cache maps a bitmap to itself, so later ticks reuse the first stored
                // instance equal to it.
                if (activity.cache.containsKey(bitmap)) {
                    bitmap = (Bitmap) activity.cache.get(bitmap);
                } else {
                    activity.cache.put(bitmap, bitmap);
                }
                activity.leftImage.setPadding(padding, padding, padding, padding);
            } else {
                bitmap = com.tencent.qq.ResProvider.getGroupAvatar();
                bitmap = com.tencent.qq.ResProvider.getGroupAvatar();
                activity.leftImage.setPadding(padding, padding, padding, padding);
            }
            if (activity.blinkFlag) {
                int resizeTo = (int)(30 * activity.density + 0.5f);
                activity.leftImage.setImageBitmap(Bitmap.createScaledBitmap(
                        bitmap, resizeTo, resizeTo, false));
            } else {
                int resizeTo = (int)(40 * activity.density + 0.5f);
                if (blankBitmap == null) {
                    blankBitmap = Bitmap.createBitmap(resizeTo, resizeTo, 
                            Bitmap.Config.ALPHA_8);
                }
                // The padded avatar measures 30 dp plus 5 dp on each side, 40 dp in all, so the
                // unpadded 40 dp blank matches that footprint.
                activity.leftImage.setPadding(0, 0, 0, 0);
                activity.leftImage.setImageBitmap(blankBitmap);
            }
            activity.blinkFlag = !activity.blinkFlag;
            // Each handled message queues exactly one more, so every extra message sent here adds
            // another loop that runs alongside the first.
            sendEmptyMessageDelayed(0, 500);
        }
    }
}
