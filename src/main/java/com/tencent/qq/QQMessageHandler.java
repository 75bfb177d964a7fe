/*
 * Turns the latest unread record into a screen or a blinking icon. perform reads
 * UICore.getQQ().getLastRecord(): a ReservedBuddyRecord yields one message shown by its subtype
 * through SystemMessage, RequestDone, AdMsgActivity or RequestAuthorition, while buddy and group
 * records open a chat window through emitChatter. handleMessage, for message codes 8, 18 and 65,
 * builds a looping two-frame AnimationDrawable from that same record's icon, hands it to
 * AnimationStarter, and stores it on the message. The context used for resources is fixed in the
 * constructor and can be swapped later with setContext.
 */
package com.tencent.qq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;
import com.tencent.qq.ui.RequestAuthorition;
import com.tencent.qq.ui.RequestDone;
import com.tencent.qq.ui.SystemMessage;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class QQMessageHandler extends Handler {
    /**
     * Used only in handleMessage to load drawables; setContext replaces it, for example when
     * another activity takes over.
     */
    private Context context;

    public QQMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Groups are identified by group code and everyone else by uin, both under the "id" extra,
     * with the record type as an int. FLAG_ACTIVITY_CLEAR_TOP closes activities above an already
     * running chat window. A null record starts nothing.
     */
    private static void emitChatter(Context context, CommonBuddyRecord ibr) {
        if (ibr != null) {
            Intent it = new Intent(context, ChatWindowsActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(0x040000);
            if (ibr instanceof QGroupInfoRecord) {
                QGroupInfoRecord qg = (QGroupInfoRecord) ibr;
                it.putExtra("id", qg.getGroupCode());
            } else {
                it.putExtra("id", ibr.getUin());
            }
            it.putExtra("type", (int) ibr.getType());
            context.startActivity(it);
        }
    }

    public static void perform(Context context)
    {
        CommonBuddyRecord lastRecord = UICore.getQQ().getLastRecord();
        // The instanceof test alone already excludes null; records of other types match no branch
        // and nothing opens.
        if (lastRecord != null && lastRecord instanceof ReservedBuddyRecord) {
            /**
             * 弹出系统消息框
             */
            ReservedBuddyRecord reserved = (ReservedBuddyRecord) lastRecord;
            // One message is taken from the reserved record, and its subtype alone decides which
            // screen opens.
            MsgRecord msgRecord = reserved.pollMessage(false);
            final int APPLY = 3;
            final int TEMPAPPLY = 6;

            Intent intent = new Intent();
            intent.addFlags(0x040000);
            // The pattern prints year, month and day with Chinese unit characters followed by
            // 24-hour time; format also accepts the time flag as a number of milliseconds.
            SimpleDateFormat formater = new SimpleDateFormat("",
                    Locale.SIMPLIFIED_CHINESE);
            formater.applyPattern("yyyy年MM月dd日 HH:mm:ss");
            switch (msgRecord.getSubType()) {
                // Subtypes 0, 1 and 7 build the same "name:(uin)" text with a different ending and
                // show it in SystemMessage.
                case 0: {
                    // 同意加为好友
                    String msgShow = msgRecord.getSenderName() + ":("
                            + msgRecord.getSenderUin() + ")同意您加他为好友";
                    intent.setClass(context, SystemMessage.class);
                    intent.putExtra("sysMsg", msgShow);
                    context.startActivity(intent);
                    break;
                }
                case 1: {
                    // 拒绝添加你为好友
                    String msgShow = msgRecord.getSenderName() + ":("
                            + msgRecord.getSenderUin() + ")拒绝添加您为好友";
                    intent.setClass(context, SystemMessage.class);
                    intent.putExtra("sysMsg", msgShow);
                    context.startActivity(intent);
                    break;
                }
                // The request-done screen gets no extras from the message.
                case 2: {
                    intent.setClass(context, RequestDone.class);
                    context.startActivity(intent);
                    break;
                }
                case 7: {
                    // 已添加你为好友
                    String msgShow = msgRecord.getSenderName() + ":("
                            + msgRecord.getSenderUin() + ")已添加您为好友";
                    intent.setClass(context, SystemMessage.class);
                    intent.putExtra("sysMsg", msgShow);
                    context.startActivity(intent);
                    break;
                }
                case 19: {
                    // 提示消息
                    String msgShowed = msgRecord.getMsgBody();
                    intent.setClass(context, SystemMessage.class);
                    intent.putExtra("sysMsg", msgShowed);
                    context.startActivity(intent);
                    break;
                }
                // Subtypes 14 and 12 show the raw body under a fixed title, with the subtype and
                // formatted time as extras.
                case 14: {
                    intent.setClass(context, AdMsgActivity.class);
                    intent.putExtra("title", "来自Qzone的新消息");
                    intent.putExtra("body", msgRecord.getMsgBody());
                    intent.putExtra("msgType",
                            String.valueOf(14));
                    intent.putExtra("time",
                            formater.format(msgRecord.getTimeflag()));
                    context.startActivity(intent);
                    break;
                }
                case 12: {
                    intent.setClass(context, AdMsgActivity.class);
                    intent.putExtra("title", "您有新的邮件");
                    intent.putExtra("body", msgRecord.getMsgBody());
                    intent.putExtra("msgType",
                            String.valueOf(12));
                    intent.putExtra("time",
                            formater.format(msgRecord.getTimeflag()));
                    context.startActivity(intent);
                    break;
                }
                // If parseNotice returns null, no screen opens for this notice.
                case 11: {
                    ADMsg msg = ADParser.parseNotice(msgRecord.getMsgBody());
                    if (msg != null) {
                        intent.setClass(context, AdMsgActivity.class);
                        intent.putExtra("title", msg.title);
                        intent.putExtra("body", msg.body);
                        intent.putExtra("url", msg.url);
                        intent.putExtra("button", msg.button);
                        intent.putExtra("msgType",
                                String.valueOf(11));
                        intent.putExtra("time",
                                formater.format(msgRecord.getTimeflag()));
                        context.startActivity(intent);
                    }
                    break;
                }
                case 9: {
                    String root = QQ.getContext().getResources()
                            .getString(R.string.ad_msg_root);
                    // The parse root comes from a string resource; a blank title falls back to the
                    // sender name and a blank body to the raw message body.
                    ADMsg am = ADParser.parseWithRoot(root, msgRecord.getMsgBody(), false);
                    if (am != null) {
                        if (am.title == null || am.title.trim().length() == 0) {
                            am.title = msgRecord.getSenderName();
                        }
                        if (am.body == null || am.body.trim().length() == 0) {
                            am.body = msgRecord.getMsgBody();
                        }
                        intent.setClass(context, AdMsgActivity.class);
                        intent.putExtra("title", am.title);
                        intent.putExtra("body", am.body);
                        intent.putExtra("url", am.url);
                        intent.putExtra("button", am.button);
                        intent.putExtra("time", formater.format(msgRecord
                                .getTimeflag()));
                        intent.putExtra("msgType", String
                                .valueOf(9));
                        context.startActivity(intent);
                    }
                    break;
                }
                case 10: {
                    // When parsing fails the intent already has its class but is not started, so
                    // nothing shows.
                    ADMsg am = ADParser.parse(msgRecord.getMsgBody(), false);
                    intent.setClass(context, AdMsgActivity.class);
                    if (am != null) {
                        intent.putExtra("title", am.title);
                        intent.putExtra("body", am.body);
                        intent.putExtra("url", am.url);
                        intent.putExtra("button", am.button);
                        intent.putExtra("time", formater.format(msgRecord
                                .getTimeflag()));
                        intent.putExtra("msgType", String
                                .valueOf(10));
                        context.startActivity(intent);
                    }
                    break;
                }
                // Subtypes 3 and 6 both open the authorization screen with the sender's uin and
                // name; any subtype not listed in this switch opens nothing.
                case APPLY:
                case TEMPAPPLY: {
                    // 请求添加好友
                    intent.setClass(context, RequestAuthorition.class);
                    intent.putExtra("senderUin", msgRecord.getSenderUin());
                    intent.putExtra("senderName", msgRecord.getSenderName());
                    context.startActivity(intent);
                    break;
                }
            }
        } else if (lastRecord instanceof BuddyRecord) {
            // 直接聊天
            emitChatter(context, (BuddyRecord) lastRecord);
        } else if (lastRecord instanceof QGroupInfoRecord) {
            emitChatter(context, (QGroupInfoRecord) lastRecord);
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Handler's own handleMessage does nothing, so this call has no effect on the message.
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 8:
            case 18:
            case 65: {
                CommonBuddyRecord lastRecord = UICore.getQQ()
                        .getLastRecord();
                if (lastRecord != null) {
                    Drawable drawable;
                    // System records blink a fixed status icon, groups the small default head and
                    // buddies their own avatar.
                    if (lastRecord instanceof ReservedBuddyRecord) {
                        drawable = context.getResources().getDrawable(
                                R.drawable.msg_status_icon);
                    } else {
                        int iconFlag = lastRecord.getFace();
                        Bitmap face;
                        if (lastRecord instanceof QGroupInfoRecord) {
                            face = ResProvider.getDefaultHeadSmall();

                        } else {
                            // The face value is divided by three with integer division and shifted
                            // by one to get the avatar index, for example face 7 gives 7 / 3 = 2,
                            // then 3.
                            iconFlag = (iconFlag / 3) + 1;
                            Bitmap bm = ResProvider.getAvatar(iconFlag, true,
                                    lastRecord.getUin());
                            // The avatar is scaled to 30 by 30 pixels without filtering.
                            face = Bitmap.createScaledBitmap(bm, 30, 30, false);
                        }
                        drawable = new BitmapDrawable(face);
                    }

                    // Two 500 ms frames, the icon then an empty ColorDrawable, loop because
                    // one-shot is off, which makes the icon blink once per second.
                    AnimationDrawable ad = new AnimationDrawable();
                    ad.addFrame(drawable, 500);

                    ad.addFrame(new ColorDrawable(), 500);
                    ad.setVisible(true, true);
                    ad.setOneShot(false);

                    // The drawable goes to AnimationStarter through this handler's queue, so that
                    // step runs after the current message returns.
                    post(new AnimationStarter(this, ad));
                    msg.obj = ad;
                    // Code 65 is rewritten to 8 on the message, so anything reading this Message
                    // afterwards sees it as code 8 along with the drawable in obj.
                    if (msg.what == 65) {
                        msg.what = 8;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
