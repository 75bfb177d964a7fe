/*
 * Routes incoming IM packets from onMessage, by command and subtype, to handlers that turn them
 * into MsgRecords, file them on a buddy, group or reserved record, and then notify the UI handlers
 * held on QQ. Incoming records that are kept also pass through addToRecent, which keeps
 * recentRecords as a list of at most 20 records with the most recent first. Group messages whose
 * sender is not in the member cache wait in pendingGroupMsgs, at most 50 with the newest first,
 * until eviction or collectGroupUins stores them. Outgoing buddy and group text goes through
 * splitText and findSplitIndex, which cut long bodies into numbered parts before commEngine sends
 * them. lastMsgSeq drops a server or status packet that repeats the previous packet's seq.
 */
package com.tencent.gqq2010.core.im;

import android.util.Log;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.QMailInfoEcho;
import com.tencent.gqq2010.core.comm.struct.ServerMsg;
import com.tencent.gqq2010.core.comm.struct.SmsEchoMsg;
import com.tencent.gqq2010.core.comm.struct.TempTalkMsgEcho;
import com.tencent.gqq2010.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2010.core.comm.struct.stGroupDownMSG43;
import com.tencent.gqq2010.core.comm.struct.stGroupMemExitMsg34;
import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.im.util.VectorUtil;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.SendRevFileAction;
import com.tencent.qq.UICore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

class ImMessageHandler
  implements ImListener
{
  /**
   * Records with recent traffic, most recent at index 0. addToRecent caps the list at 20.
   * getRecentRecords returns this same vector, so callers see and share the live list.
   */
  private Vector recentRecords = new Vector();
  /**
   * Seq of the last accepted cmd 86 or cmd 88 packet. Both commands share it, so only a packet
   * whose seq equals the one just before it is dropped. It starts at -1.
   */
  private int lastMsgSeq = -1;
  /**
   * Null until setSessionKey runs. sendIfChatActive needs it to be non-empty before it sends a
   * session command.
   */
  private String sessionKey = null;
  /**
   * Queue of group messages whose sender has no cached member. Index 0 holds the newest message
   * and the last element the oldest. receiveGroupMsg and collectGroupUins lock on this vector
   * while they change it.
   */
  private Vector pendingGroupMsgs = new Vector(51);
  private final int timeWindowMillis;

  ImMessageHandler()
  {
    this.timeWindowMillis = 180000;
  }

  // Splits a long text into parts of at most paramInt characters, preferring punctuation as break points.
  private static ArrayList splitText(String paramString, int paramInt)
  {
    // An input at or under the limit comes back as a one-element list. A null string would throw
    // on length().
    ArrayList localArrayList = new ArrayList();
    if (paramString.length() <= paramInt)
    {
      localArrayList.add(paramString);
      return localArrayList;
    }
    String str = paramString;
    // Each pass cuts the first findSplitIndex characters off. Example: a 450-char text with limit
    // 400 and a comma at index 390 yields parts of 391 and 59 chars.
    while (true)
    {
      if (str.length() <= paramInt)
      {
        localArrayList.add(str);
        return localArrayList;
      }
      int i = findSplitIndex(str, paramInt);
      localArrayList.add(str.substring(0, i));
      str = str.substring(i);
    }
  }

  /**
   * Files a type-5 message on a buddy record's pending messages. The record is looked up by uin,
   * then by uin plus contact, or created with type 9 and the given paramInt. The record is then
   * notified, moved to the front of the recent list, marked dirty and announced through
   * basicHandler. A record of type 9 or 3 also has its common-buddy entry refreshed.
   */
  private void addBuddyMessage(long paramLong, String paramString1, String paramString2, String paramString3, int paramInt)
  {
    String str;
    // A null or empty body becomes "" before the record is built.
    if ((paramString3 == null) || (paramString3.length() == 0))
      str = "";
    else
      str = paramString3;
    MsgRecord localMsgRecord = new MsgRecord(5, paramLong, paramString1, QQ.userData.getSelfUin(), paramString2, str);
    localMsgRecord.setTimeflag(new Date().getTime());
    BuddyRecord localBuddyRecord = null;
    // Lookup by uin runs only for positive uins. Case 12 in onMessage passes 0, so that record is
    // found by contact or created with type 9.
    if (paramLong > 0L)
      localBuddyRecord = QQ.buddyManager.getBuddyRecord(paramLong);
    if (localBuddyRecord == null)
      localBuddyRecord = QQ.buddyManager.findBuddyRecord(paramLong, paramString2);
    if (localBuddyRecord == null)
      localBuddyRecord = new BuddyRecord(paramLong, paramString1, paramString2, (short)9, paramInt);
    localBuddyRecord.addPendingMessage(localMsgRecord);
    QQ.buddyManager.notifyBuddyChanged((CommonBuddyRecord)localBuddyRecord);
    if ((localBuddyRecord.getType() == 9) || (localBuddyRecord.getType() == 3))
      QQ.buddyManager.refreshCommonBuddy(localBuddyRecord);
    addToRecent(localBuddyRecord);
    localBuddyRecord.markDirty();
    QQ.basicHandler.notifyBuddyMessage(localBuddyRecord, localMsgRecord);
  }

  /**
   * Uins rejected by QQ.isValidUin are ignored. The online notice fires only for status 10, when
   * changeBuddyStatus returned a record and the user enabled login hints.
   */
  private void handleBuddyStatus(long paramLong, short paramShort)
  {
    if (!QQ.isValidUin(paramLong))
      return;
    BuddyRecord localBuddyRecord = QQ.buddyManager.changeBuddyStatus(paramLong, paramShort);
    if ((localBuddyRecord != null) && (paramShort == 10) && (QQ.userData.isBuddyLoginHint()))
      QQ.basicHandler.notifyOnline(localBuddyRecord);
  }

  /**
   * Delivers the mail echo's text as subtype 12 to reserved uin 9903. Because 12 is at least 9,
   * deliverMessage drops the record if no reserved record exists for 9903.
   */
  private void showMailNotice(QMailInfoEcho paramQMailInfoEcho)
  {
    MsgRecord localMsgRecord = new MsgRecord(1, 9903L, QQ.userData.getSelfUin(), paramQMailInfoEcho.toString());
    localMsgRecord.setSubType(12);
    localMsgRecord.setTimeflag(new Date().getTime());
    deliverMessage(9903L, localMsgRecord);
  }

  /**
   * Senders rejected by isValidUin are handled as system messages. msgType 10 from a uin with no
   * buddy record is dropped. contentType 1 builds a body-type-3 record, contentType 0 builds a
   * plain text record, and any other content type is ignored.
   */
  private void handleServerText(ServerMsg paramServerMsg)
  {
    if (!QQ.isValidUin(paramServerMsg.fromUin))
    {
      handleSystemServerMsg(paramServerMsg);
      return;
    }
    if ((paramServerMsg.msgType == 10) && (QQ.buddyManager.getBuddyRecord(paramServerMsg.fromUin) == null))
      return;
    MsgRecord localMsgRecord1;
    if (paramServerMsg.contentType == 1)
    {
      localMsgRecord1 = new MsgRecord(0, paramServerMsg.fromUin, QQ.userData.getSelfUin(), 3, paramServerMsg.text);
    }
    else if (paramServerMsg.contentType == 0)
    {
      String str1 = paramServerMsg.text;
      // Example: "hi wapOLPicParam=abc" gives body "hi " and olPicParam "abc". Without the marker,
      // olPicParam is set to "", so text records never leave it null.
      int i = str1.indexOf("wapOLPicParam=");
      String str2 = null;
      if (i != -1)
      {
        str2 = str1.substring(i + "wapOLPicParam=".length());
        str1 = str1.substring(0, i);
      }
      localMsgRecord1 = new MsgRecord(0, paramServerMsg.fromUin, QQ.userData.getSelfUin(), str1);
      if (str2 != null)
        localMsgRecord1.olPicParam = str2;
      else
        localMsgRecord1.olPicParam = "";
    }
    else
    {
      localMsgRecord1 = null;
      return;
    }
    long l1 = System.currentTimeMillis();
    // The server time is in seconds, so it is scaled to milliseconds. Example: a server time 100 s
    // from the local clock falls inside the 180 s window and takes the local time; one 10 minutes
    // off keeps the server time.
    long l2 = 1000L * paramServerMsg.time;
    // Server time close to local time: use local time
    if (Math.abs(l1 - l2) < 180000L)
      localMsgRecord1.setTimeflag(l1);
    else
      localMsgRecord1.setTimeflag(l2);
    // With no active session the record is parked in userData through saveMessage.
    // flushPendingMessages later hands it to deliverToBuddy. Otherwise it is delivered now and the
    // sender is marked online.
    if (!QQ.networkController.isSessionActive())
      saveMessage(localMsgRecord1);
    else
      deliverToBuddy(paramServerMsg.fromUin, localMsgRecord1, true);
  }

  /**
   * A sender already in the member cache is stored at once under its nickname. Otherwise the
   * message is queued at index 0 under the queue lock. When 50 messages are queued, the oldest is
   * evicted and stored under its sender uin as a name, so the queue never holds more than 50.
   * storeGroupMsg runs while the lock is held.
   */
  private void receiveGroupMsg(stGroupDownMSG43 paramstGroupDownMSG43)
  {
    if (paramstGroupDownMSG43 == null)
      return;
    QGroupMember localQGroupMember = QGroupInfoRecord.getCachedMember(paramstGroupDownMSG43.senderUin);
    if (localQGroupMember != null)
    {
      storeGroupMsg(paramstGroupDownMSG43, localQGroupMember.nickname);
      return;
    }
    synchronized (this.pendingGroupMsgs)
    {
      if (this.pendingGroupMsgs.size() == 50)
      {
        // The last element is the oldest because inserts always go to index 0.
        stGroupDownMSG43 localstGroupDownMSG432 = (stGroupDownMSG43)this.pendingGroupMsgs.lastElement();
        this.pendingGroupMsgs.removeElement(localstGroupDownMSG432);
        QLog.debug("DDD", "doReceiveQGroupMsg = " + localstGroupDownMSG432.text);
        storeGroupMsg(localstGroupDownMSG432, String.valueOf(localstGroupDownMSG432.senderUin));
      }
      this.pendingGroupMsgs.insertElementAt(paramstGroupDownMSG43, 0);
      return;
    }
  }

  /**
   * Drops the message for an unknown group, or when it has no picture vector and empty text. Each
   * call removes at most one picture from the message's own pictures vector, so the caller's
   * object is changed. Example: three pictures produce three records, each holding one picture and
   * the message's text.
   */
  private void storeGroupMsg(stGroupDownMSG43 paramstGroupDownMSG43, String paramString)
  {
    QGroupInfoRecord localQGroupInfoRecord = QQ.groupInfoController.findGroup(paramstGroupDownMSG43.groupUin);
    if (localQGroupInfoRecord == null)
      return;
    if ((paramstGroupDownMSG43.pictures == null) && (paramstGroupDownMSG43.text.length() == 0))
      return;
    Vector localVector;
    if ((paramstGroupDownMSG43.pictures != null) && (paramstGroupDownMSG43.pictures.size() > 0))
    {
      localVector = new Vector();
      localVector.addElement(paramstGroupDownMSG43.pictures.elementAt(0));
      paramstGroupDownMSG43.pictures.removeElementAt(0);
    }
    else
    {
      localVector = null;
    }
    MsgRecord localMsgRecord1;
    // contentType 0 with a picture builds a body-type-4 record with a snapshot. contentType 0
    // without one builds plain text. contentType 1 replaces either choice with a body-type-3
    // record. Any other type leaves the record null, and the message is dropped.
    if (paramstGroupDownMSG43.contentType == 0)
    {
      if ((localVector == null) || (localVector.size() == 0))
      {
        localMsgRecord1 = new MsgRecord(2, paramstGroupDownMSG43.senderUin, localQGroupInfoRecord.getUin(), paramstGroupDownMSG43.text);
      }
      else
      {
        String str = (String)localVector.firstElement();
        localMsgRecord1 = new MsgRecord(2, paramstGroupDownMSG43.senderUin, localQGroupInfoRecord.getUin(), 4, paramstGroupDownMSG43.text);
        localMsgRecord1.setSnapshot(localVector);
        // buildChatImageUrl reads snapshot element 0, so setSnapshot must run first.
        localMsgRecord1.addBody(buildChatImageUrl(paramstGroupDownMSG43.groupUin, localMsgRecord1, 0));
        // The local file name is nextPhotoName plus ".gif" when the picture name ends in .gif in
        // any letter case, else ".jpg", followed by ".rev".
        localMsgRecord1.setOlPicParam(SendRevFileAction.nextPhotoName(false) + (str.toLowerCase().endsWith(".gif") ? ".gif" : ".jpg") + ".rev");
      }
    }
    else
      localMsgRecord1 = null;
    if (paramstGroupDownMSG43.contentType == 1)
      localMsgRecord1 = new MsgRecord(2, paramstGroupDownMSG43.senderUin, localQGroupInfoRecord.getUin(), 3, paramstGroupDownMSG43.text);
    if (localMsgRecord1 == null)
      return;
    long l1 = System.currentTimeMillis();
    long l2 = 1000L * paramstGroupDownMSG43.time;
    // This uses the same 180 s rule as handleServerText: local time if the server time is near,
    // else the server time.
    if (Math.abs(l1 - l2) < 180000L)
      localMsgRecord1.setTimeflag(l1);
    else
      localMsgRecord1.setTimeflag(l2);
    localMsgRecord1.setSenderName(paramString);
    localQGroupInfoRecord.addMessage(localMsgRecord1);
    QQ.buddyManager.notifyBuddyChanged(localQGroupInfoRecord);
    addToRecent(localQGroupInfoRecord);
    localQGroupInfoRecord.markDirty();
    localQGroupInfoRecord.saveFirstMessage();
    QQ.groupHandler.onGroupMessage(localQGroupInfoRecord, localMsgRecord1);
    // Each remaining picture becomes a message of its own
    if ((paramstGroupDownMSG43.pictures != null) && (paramstGroupDownMSG43.pictures.size() > 0))
      storeGroupMsg(paramstGroupDownMSG43, paramString);
  }

  /**
   * Sends a session command with subcommand byte 2 carrying sessionKey to the buddy's uin. This
   * handler is passed as the listener for the reply.
   */
  private void sendSessionMessage(BuddyRecord paramBuddyRecord)
  {
    QQ.commEngine.sendSessionCommand(paramBuddyRecord.getUin(), (byte)2, this.sessionKey, null, this);
  }

  /**
   * Parks the record in userData's recent messages until flushPendingMessages delivers it.
   */
  private void saveMessage(MsgRecord paramMsgRecord)
  {
    QQ.userData.addRecentMessage(paramMsgRecord);
  }

  /**
   * Maps msgType to addBuddyMessage's last argument: 8 and 11 give 100, and 7 and 12 give 101.
   * Case 12 reaches the call after the switch. Types 9, 10 and all other unlisted types add
   * nothing.
   */
  private void addSystemMessage(short paramShort, long paramLong, String paramString1, String paramString2, String paramString3)
  {
    switch (paramShort)
    {
    case 9:
    case 10:
    default:
      return;
    case 8:
      addBuddyMessage(paramLong, paramString1, paramString2, paramString3, 100);
      return;
    case 7:
      addBuddyMessage(paramLong, paramString1, paramString2, paramString3, 101);
      return;
    case 11:
      addBuddyMessage(paramLong, paramString1, paramString2, paramString3, 100);
      return;
    case 12:
    }
    addBuddyMessage(paramLong, paramString1, paramString2, paramString3, 101);
  }

  /**
   * Returns how many characters to cut. The search covers only the first paramInt characters. Each
   * mark in the array is tried in turn, and the first mark whose last occurrence lies past index 0
   * and within the window's last 20 chars wins, with the cut placed just after it. A "/" in that
   * range is used next, with the cut placed before it so the slash opens the next part. Otherwise
   * the cut falls hard at paramInt.
   */
  private static int findSplitIndex(String paramString, int paramInt)
  {
    if (paramInt < paramString.length())
    {
      String str = paramString.substring(0, paramInt);
      String[] arrayOfString = { "\u3002", "\uff1f", "\uff01", "!", "?", "\uff0c", "\uff1b", ",", " " };
      for (int k = 0; k < arrayOfString.length; k++)
      {
        int n = str.lastIndexOf(arrayOfString[k]);
        // The window is paramInt chars long, so the mark must sit beyond index paramInt - 20.
        // Example: limit 200, no earlier mark present, "!" at 185 and "," at 198: "!" comes first
        // in the array and gives a cut of 186.
        if ((n > 0) && (n > -20 + str.length()))
          return n + 1;
      }
      int m = str.lastIndexOf("/");
      if ((m > 0) && (m > -20 + str.length()))
        return m;
      return paramInt;
    }
    return paramString.length() - 1;
  }

  /**
   * Builds a type-1 record stamped with the current time and gives it a subtype by msgType before
   * deliverMessage. Type 3 removes the buddy first. Types 7, 8 and unlisted ones are dropped. Type
   * 513 falls through to ad handling: ADParser ad types 0 and 2 are delivered as subtypes 10 and
   * 11. Ad type 3 updates the sender's reserved record instead of delivering anything. Other ad
   * types are dropped.
   */
  private void handleSystemServerMsg(ServerMsg paramServerMsg)
  {
    MsgRecord localMsgRecord = new MsgRecord(1, paramServerMsg.fromUin, QQ.userData.getSelfUin(), paramServerMsg.text);
    localMsgRecord.setTimeflag(new Date().getTime());
    switch (paramServerMsg.msgType)
    {
    case 7:
    case 8:
    default:
      return;
    case 1:
      localMsgRecord.setSubType(7);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 2:
      localMsgRecord.setSubType(6);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 3:
      QQ.buddyManager.removeBuddy(paramServerMsg.fromUin);
      localMsgRecord.setSubType(0);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 4:
      localMsgRecord.setSubType(1);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 5:
      localMsgRecord.setSubType(8);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 6:
    case 9:
    case 10:
      localMsgRecord.setSubType(9);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 513:
    }
    switch (ADParser.getAdType(paramServerMsg.text))
    {
    default:
      return;
    case 0:
      localMsgRecord.setSubType(10);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 2:
      localMsgRecord.setSubType(11);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      return;
    case 3:
    }
    // This is reached only for ad type 3. The ad is applied only when the sender has a reserved
    // record.
    ReservedBuddyRecord localReservedBuddyRecord = QQ.buddyManager.findReservedRecord(paramServerMsg.fromUin);
    if (localReservedBuddyRecord != null)
      ADParser.applyAd(paramServerMsg.text, localReservedBuddyRecord);
  }

  /**
   * Sends only with a non-empty session key while UICore reports online status 30.
   */
  void sendIfChatActive(BuddyRecord paramBuddyRecord)
  {
    if ((this.sessionKey != null) && (sessionKey.length() > 0) && (UICore.getQQ().getOnlineStatus() == 30))
      sendSessionMessage(paramBuddyRecord);
  }

  /**
   * Files a message the user sent on the buddy record. It stamps the buddy's display name as
   * receiver, notifies the list and flushes basicHandler's cache.
   */
  private void attachMessageToBuddy(BuddyRecord paramBuddyRecord, MsgRecord paramMsgRecord)
  {
    paramMsgRecord.setReceiverName(paramBuddyRecord.getDisplayName());
    paramBuddyRecord.addMessage(paramMsgRecord);
    QQ.buddyManager.notifyBuddyChanged((CommonBuddyRecord)paramBuddyRecord);
    QQ.basicHandler.flushCache();
  }

  /**
   * Invalid records are not added, but the group change is announced either way.
   */
  private void attachMessageToGroup(QGroupInfoRecord paramQGroupInfoRecord, MsgRecord paramMsgRecord)
  {
    if (paramMsgRecord.isValid())
      paramQGroupInfoRecord.addMessage(paramMsgRecord);
    QQ.buddyManager.notifyBuddyChanged(paramQGroupInfoRecord);
  }

  /**
   * Linear search using equals. It returns the first matching index, or -1 for null or no match.
   */
  private int indexOfRecent(CommonBuddyRecord paramCommonBuddyRecord)
  {
    int i = -1;
    if (paramCommonBuddyRecord == null)
      return -1;
    for (int j = 0; (i < 0) && (j < this.recentRecords.size()); j++)
      if (paramCommonBuddyRecord.equals((CommonBuddyRecord)this.recentRecords.elementAt(j)))
        i = j;
    return i;
  }

  /**
   * Acts only on msgType 34. Exit type 1 builds a text that the group was dissolved. Type 3 builds
   * a removal text worded differently when the removed member is the current user. Type 2 builds a
   * member-left text. Any other exit type leaves the body null. Subtype 19 lets deliverMessage
   * fall back to the system record when the sender has no reserved record.
   */
  private void handleGroupExitMsg(ServerMsg paramServerMsg)
  {
    MsgRecord localMsgRecord = new MsgRecord(1, paramServerMsg.fromUin, QQ.userData.getSelfUin(), paramServerMsg.text);
    localMsgRecord.setTimeflag(new Date().getTime());
    switch (paramServerMsg.msgType)
    {
    case 34:
      stGroupMemExitMsg34 localstGroupMemExitMsg34 = paramServerMsg.groupExitMsg;
      String strText = getGroupName(localstGroupMemExitMsg34.groupUin);
      String str = 1 == localstGroupMemExitMsg34.exitType
          ? "群:" + strText + "(" + localstGroupMemExitMsg34.groupUin + ")已解散"
          : 3 == localstGroupMemExitMsg34.exitType
          ? QQ.getUin() == localstGroupMemExitMsg34.memberUin
          ? "您已被" + localstGroupMemExitMsg34.operatorName + "(" + localstGroupMemExitMsg34.operatorUin + ")移出群:\n" + strText + "(" + localstGroupMemExitMsg34.groupUin + ")"
          : localstGroupMemExitMsg34.operatorName + "(" + localstGroupMemExitMsg34.operatorUin + ")已将" + localstGroupMemExitMsg34.memberUin + "移出群:\n" + strText + "(" + localstGroupMemExitMsg34.groupUin + ")"
          : 2 == localstGroupMemExitMsg34.exitType
          ? localstGroupMemExitMsg34.memberUin + "已退出群：\n" + strText + "(" + localstGroupMemExitMsg34.groupUin + ")"
          : null;
      localMsgRecord.setMsgBody(str);
      localMsgRecord.setSubType(19);
      deliverMessage(paramServerMsg.fromUin, localMsgRecord);
      // groupHandler hears of the exit only after the notice has been delivered.
      QQ.groupHandler.onMessageReceived(paramServerMsg.fromUin, localstGroupMemExitMsg34.operatorUin, localstGroupMemExitMsg34.memberUin, localstGroupMemExitMsg34.exitType);
      break;
    default:
      break;
    }
  }

  /**
   * Needs a notice payload. It delivers title and content as subtype 14 to reserved uin 9903's
   * neighbour 9902, and is dropped when 9902 has no reserved record, since 14 is at least 9.
   */
  private void handleNoticeMsg(ServerMsg paramServerMsg)
  {
    if ((paramServerMsg == null) || (paramServerMsg.notice == null))
      return;
    MsgRecord localMsgRecord = new MsgRecord(1, 9902L, QQ.userData.getSelfUin(), paramServerMsg.msgType, paramServerMsg.notice.title, paramServerMsg.notice.content);
    localMsgRecord.setSubType(14);
    localMsgRecord.setTimeflag(new Date().getTime());
    deliverMessage(9902L, localMsgRecord);
  }

  /**
   * Builds a picture download address from snapshot element paramInt, the group uin and the
   * record's timeflag, with a fixed size parameter.
   */
  public String buildChatImageUrl(long paramLong, MsgRecord paramMsgRecord, int paramInt)
  {
    return "http://pic-download.example/cgi/svr/chatimg/get?pic=" + (String)paramMsgRecord.getSnapshot().elementAt(paramInt) + "&gid=" + paramLong + "&time=" + paramMsgRecord.getTimeflag() + "&size=800*600";
  }

  /**
   * Copies the parked messages into an array and clears the list before delivering. Delivery
   * therefore never iterates a list that is changing, and each message is handed over once, with
   * the sender marked online.
   */
  public void flushPendingMessages()
  {
    Vector localVector = QQ.userData.getRecentMessages();
    Object[] arrayOfObject = new Object[localVector.size()];
    localVector.copyInto(arrayOfObject);
    QQ.userData.clearRecentMessages();
    for (int i = 0; i < arrayOfObject.length; i++)
    {
      MsgRecord localMsgRecord = (MsgRecord)arrayOfObject[i];
      deliverToBuddy(localMsgRecord.getSenderUin(), localMsgRecord, true);
    }
  }

  /**
   * Hands a validate-code echo straight to smsHandler's result callback.
   */
  public void forwardPacket(byte paramByte1, byte paramByte2, String paramString, byte[] paramArrayOfByte)
  {
    QQ.smsHandler.onSmsValidateResult(paramByte1, paramByte2, paramString, paramArrayOfByte);
  }

  /**
   * This handler is registered as the listener for the request's reply.
   */
  public void sendRequest(byte paramByte, String paramString)
  {
    QQ.commEngine.sendRequest(paramByte, paramString, this);
  }

  /**
   * A uin of 0 clears the dirty flag on every recent record and empties the list. The system
   * message record's uin removes only the first entry with that uin. Any other uin leaves the list
   * as it is.
   */
  public void clearRecent(long paramLong)
  {
    if (paramLong == 0L)
    {
      for (int i = 0; i < this.recentRecords.size(); i++)
        ((CommonBuddyRecord)this.recentRecords.elementAt(i)).clearDirty();
      this.recentRecords.removeAllElements();
    }
    else if (paramLong == BuddyListManager.systemMessageRecord.getUin())
    {
      for (int j = 0; j < this.recentRecords.size(); j++)
      {
        CommonBuddyRecord localCommonBuddyRecord = (CommonBuddyRecord)this.recentRecords.elementAt(j);
        if (localCommonBuddyRecord.getUin() == paramLong)
        {
          localCommonBuddyRecord.clearDirty();
          this.recentRecords.removeElementAt(j);
          return;
        }
      }
    }
  }

  /**
   * Uses the sender's reserved record when one exists. Otherwise subtypes below 9, plus 19, 20 and
   * 21, go to the shared system message record and all other subtypes are dropped. Example:
   * subtype 7 from a uin without a reserved record lands on the system record, while subtype 12 is
   * dropped.
   */
  public void deliverMessage(long paramLong, MsgRecord paramMsgRecord)
  {
    ReservedBuddyRecord localReservedBuddyRecord = QQ.buddyManager.findReservedRecord(paramLong);
    int i = paramMsgRecord.getSubType();
    if (localReservedBuddyRecord == null)
    {
      if ((i >= 9) && (i != 19) && (i != 20) && (i != 21))
        return;
      localReservedBuddyRecord = BuddyListManager.systemMessageRecord;
    }
    paramMsgRecord.setSenderName(localReservedBuddyRecord.getDisplayName());
    localReservedBuddyRecord.addMessage(paramMsgRecord);
    localReservedBuddyRecord.markDirty();
    addToRecent(localReservedBuddyRecord);
    QQ.basicHandler.notifyMessage(paramMsgRecord.getMsgType(), paramMsgRecord);
  }

  public void deliverToBuddy(long paramLong, MsgRecord paramMsgRecord, boolean paramBoolean)
  {
    // Messages from a group uin, or from a uin found in the vector returned by removeBlackBuddies,
    // are dropped. The match uses a new BuddyRecord(paramLong) probe, so it relies on
    // BuddyRecord's equality.
    if ((QQ.groupInfoController.findGroup(paramLong) != null) || (VectorUtil.indexOf(QQ.userData.removeBlackBuddies(), new BuddyRecord(paramLong)) >= 0))
      return;
    BuddyRecord localBuddyRecord1 = QQ.buddyManager.getBuddyRecord(paramLong);
    // An unknown sender reuses an equal record from the pending buddies. Failing that, a new
    // type-2 record is created and its details are requested. Either way the record is then added
    // to the pending buddies.
    if (localBuddyRecord1 == null)
    {
      int k = VectorUtil.indexOf(QQ.buddyManager.getPendingBuddies(), new BuddyRecord(paramLong));
      if (k >= 0)
      {
        localBuddyRecord1 = (BuddyRecord)QQ.buddyManager.getPendingBuddies().elementAt(k);
      }
      else
      {
        localBuddyRecord1 = new BuddyRecord(paramLong, (short)2);
        QQ.buddyManager.requestBuddyDetails(localBuddyRecord1);
      }
      QQ.buddyManager.addToPendingBuddies(localBuddyRecord1);
    }
    // When paramBoolean is set, the sender is shown online with status 10, both in the manager and
    // on the record.
    if ((localBuddyRecord1.getOnlineStatus() != 10) && (paramBoolean))
    {
      QQ.buddyManager.changeBuddyStatus(paramLong, (short)10);
      localBuddyRecord1.setOnlineState((short)10);
    }
    // A body-type-5 message skips the change notification. A null message still notifies and only
    // refreshes the recent position and the dirty flag.
    if ((paramMsgRecord == null) || (paramMsgRecord.getMsgBodyType() != 5))
      QQ.buddyManager.notifyBuddyChanged((CommonBuddyRecord)localBuddyRecord1);
    if (paramMsgRecord != null)
    {
      localBuddyRecord1.addMessage(paramMsgRecord);
      addToRecent(localBuddyRecord1);
      localBuddyRecord1.markDirty();
      QQ.basicHandler.notifyBuddyMessage(localBuddyRecord1, paramMsgRecord);
      // Auto-reply records (type 4, built in onMessage) do not trigger a session command back, so
      // one auto-reply cannot answer another.
      if (paramMsgRecord.getMsgType() != 4)
        sendIfChatActive(localBuddyRecord1);
    }
    else
    {
      addToRecent(localBuddyRecord1);
      localBuddyRecord1.markDirty();
    }
  }

  /**
   * A result of 1 reports the command error and stops. Otherwise the command picks the handler,
   * and unlisted commands are ignored.
   */
  @Override
  public void onMessage(ImMsg paramImMsg)
  {
    if (paramImMsg.getResult() == 1)
    {
      QQError.reportCmdError(paramImMsg.getCmd(), paramImMsg.errorInfo);
      return;
    }
    switch (paramImMsg.getCmd())
    {
    case 86:
    {
      // A repeated seq is dropped before any parsing.
      if (paramImMsg.seq == this.lastMsgSeq)
        return;
      this.lastMsgSeq = paramImMsg.seq;
      ServerMsg localServerMsg = (ServerMsg)paramImMsg;
      switch (localServerMsg.msgType)
      {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        handleSystemServerMsg(localServerMsg);
        break;
      case 9:
      case 10:
        QLog.info("autotest", "Msgcontroller class->handleIMMsg() pkger back msg.getCmd() == CMD_SERVER_MSG And serverMsg.wMsgType == 9 or 10");
        handleServerText(localServerMsg);
        break;
      case 11:
        // Type 11 takes uin, nick and text from buddyInfo. Type 12 passes uin 0 and an empty nick,
        // with text from contactInfo.
        addSystemMessage(localServerMsg.msgType, localServerMsg.buddyInfo.uin, localServerMsg.buddyInfo.nick, localServerMsg.contactInfo.contact, localServerMsg.buddyInfo.text);
        break;
      case 12:
        addSystemMessage(localServerMsg.msgType, 0L, "", localServerMsg.contactInfo.contact, localServerMsg.contactInfo.text);
        break;
      case 18:
        // Type 18 asks commEngine to resend request byte 2 to recordManager.
        QQ.commEngine.resendRequest((byte)2, QQ.recordManager);
        break;
      case 24:
      case 96:
        // Notice types 24 and 96 show only when the Qzone hint setting is on.
        if (QQ.userData.isQzoneHint())
          handleNoticeMsg(localServerMsg);
        break;
      case 34:
        handleGroupExitMsg(localServerMsg);
        break;
      case 43:
        receiveGroupMsg(localServerMsg.groupMsg);
        break;
      case 140:
        handleServerText(localServerMsg);
        break;
      case 513:
        handleSystemServerMsg(localServerMsg);
        break;
      default:
        break;
      }
      return;
    }
    case 88:
    {
      if (paramImMsg.seq == this.lastMsgSeq)
        return;
      this.lastMsgSeq = paramImMsg.seq;
      UpdateStatEchoMsg localUpdateStatEchoMsg = (UpdateStatEchoMsg)paramImMsg;
      handleBuddyStatus(localUpdateStatEchoMsg.uin, localUpdateStatEchoMsg.status);
      return;
    }
    case 99:
    {
      SmsEchoMsg localSmsEchoMsg = (SmsEchoMsg)paramImMsg;
      // Cmd 99 uses only the first element of each array. A missing or empty array gives -1, or ""
      // for the text.
      byte b = (localSmsEchoMsg.flags != null) && (localSmsEchoMsg.flags.length > 0) ? localSmsEchoMsg.flags[0] : (byte)-1;
      byte b1 = (localSmsEchoMsg.states != null) && (localSmsEchoMsg.states.length > 0) ? localSmsEchoMsg.states[0] : (byte)-1;
      String str = (localSmsEchoMsg.texts != null) && (localSmsEchoMsg.texts.length > 0) ? localSmsEchoMsg.texts[0].trim() : "";
      long l = (localSmsEchoMsg.uins != null) && (localSmsEchoMsg.uins.length > 0) ? localSmsEchoMsg.uins[0] : -1L;
      byte b2 = (localSmsEchoMsg.codes != null) && (localSmsEchoMsg.codes.length > 0) ? localSmsEchoMsg.codes[0] : (byte)-1;
      byte b3 = (localSmsEchoMsg.kinds != null) && (localSmsEchoMsg.kinds.length > 0) ? localSmsEchoMsg.kinds[0] : (byte)-1;
      QQ.smsHandler.onSmsValidateDetail(localSmsEchoMsg.type, localSmsEchoMsg.uin, localSmsEchoMsg.result, localSmsEchoMsg.message, b, b1, str, l, b2, b3);
      return;
    }
    case 101:
      switch (((CCHead)paramImMsg).subCmd)
      {
      case 11:
      {
        CCTxtMsg localCCTxtMsg2 = (CCTxtMsg)paramImMsg;
        // The auto-reply text is prefixed and filed as type 4 without marking the sender online.
        MsgRecord localMsgRecord2 = new MsgRecord(4, localCCTxtMsg2.fromUin, QQ.userData.getSelfUin(), "[自动回复]" + localCCTxtMsg2.text);
        Log.v("MSG", "msgRecord---" + localMsgRecord2.getMsgType());
        deliverToBuddy(localCCTxtMsg2.fromUin, localMsgRecord2, false);
        // This gives sessionKey a non-empty value, so later deliveries can pass sendIfChatActive's
        // check.
        setSessionKey("[自动1回复]" + localCCTxtMsg2.text);
        break;
      }
      case 169:
      case 181:
        QLog.debug("file msg come in ");
        QQ.offlineFilePool.handleFileMsg(paramImMsg);
        break;
      default:
        break;
      }
      return;
    case 119:
    {
      ValidateCodeEchoMsg localValidateCodeEchoMsg = (ValidateCodeEchoMsg)paramImMsg;
      forwardPacket(localValidateCodeEchoMsg.type, localValidateCodeEchoMsg.result, localValidateCodeEchoMsg.message, localValidateCodeEchoMsg.codeImage);
      return;
    }
    case 121:
    {
      QMailInfoEcho localQMailInfoEcho = (QMailInfoEcho)paramImMsg;
      // The unread count is stored on every mail echo. The notice appears only for status 2 with
      // mail hints enabled.
      QQ.serverController.setUnreadCount(localQMailInfoEcho.unreadCount);
      if ((localQMailInfoEcho.status == 2) && (QQ.userData.isMailHint()))
        showMailNotice(localQMailInfoEcho);
      return;
    }
    case 131:
      QQ.buddyManager.applyFriendInfo(paramImMsg);
      return;
    case 132:
      QQ.buddyManager.applyFriendInfo(paramImMsg);
      return;
    case 134:
    {
      TempTalkMsgEcho localTempTalkMsgEcho = (TempTalkMsgEcho)paramImMsg;
      QQ.basicHandler.notifyTempTalk((int)localTempTalkMsgEcho.result);
      return;
    }
    case 152:
      QQ.videoController.onVideoCallData(paramImMsg.toBytes());
      return;
    case 148:
    {
      GrpCardImMsg localGrpCardImMsg = (GrpCardImMsg)paramImMsg;
      switch (localGrpCardImMsg.type)
      {
      case 1:
      case 2:
        // Card types 1 and 2 use the card name as sender name. Types 3 to 5 use the sender's buddy
        // display name, or the uin as text when the sender has no buddy record.
        storeGroupMsg(localGrpCardImMsg.groupMsg, localGrpCardImMsg.cardName);
        break;
      case 3:
      case 4:
      case 5:
      {
        BuddyRecord localBuddyRecord = QQ.buddyManager.getBuddyRecord(localGrpCardImMsg.groupMsg.senderUin);
        String str2;
        if (localBuddyRecord != null)
          str2 = localBuddyRecord.getDisplayName();
        else
          str2 = Long.toString(localGrpCardImMsg.groupMsg.senderUin);
        storeGroupMsg(localGrpCardImMsg.groupMsg, str2);
        break;
      }
      default:
        break;
      }
      return;
    }
    case 149:
    {
      AddFriendSysMsg localAddFriendSysMsg = (AddFriendSysMsg)paramImMsg;
      MsgRecord localMsgRecord2 = new MsgRecord(1, localAddFriendSysMsg.fromUin, QQ.userData.getSelfUin(), localAddFriendSysMsg.text);
      localMsgRecord2.setTimeflag(new Date().getTime());
      // sysType 40 and 42 give subtype 7 and 41 gives 6. Types 43 and 44 remove the buddy and
      // deliver subtype 0. Type 43 then also delivers a second subtype-7 record with the same
      // text.
      switch (localAddFriendSysMsg.sysType)
      {
      case 40:
      case 42:
        localMsgRecord2.setSubType(7);
        deliverMessage(localAddFriendSysMsg.fromUin, localMsgRecord2);
        break;
      case 41:
        localMsgRecord2.setSubType(6);
        deliverMessage(localAddFriendSysMsg.fromUin, localMsgRecord2);
        break;
      case 43:
      {
        QQ.buddyManager.removeBuddy(localAddFriendSysMsg.fromUin);
        localMsgRecord2.setSubType(0);
        deliverMessage(localAddFriendSysMsg.fromUin, localMsgRecord2);
        MsgRecord localMsgRecord4 = new MsgRecord(1, localAddFriendSysMsg.fromUin, QQ.userData.getSelfUin(), localAddFriendSysMsg.text);
        localMsgRecord4.setSubType(7);
        deliverMessage(localAddFriendSysMsg.fromUin, localMsgRecord4);
        break;
      }
      case 44:
        QQ.buddyManager.removeBuddy(localAddFriendSysMsg.fromUin);
        localMsgRecord2.setSubType(0);
        deliverMessage(localAddFriendSysMsg.fromUin, localMsgRecord2);
        break;
      default:
        break;
      }
      return;
    }
    default:
      return;
    }
  }

  protected void sendBuddyMessageParts(BuddyRecord paramBuddyRecord, MsgRecord paramMsgRecord)
  {
    // Splits at 400 chars. A body that fits is sent unchanged. Example: a 900-char body with no
    // break marks is sent as "[1/3]" + 400 chars, "[2/3]" + 400 and "[3/3]" + 100. The full record
    // is attached only once, after all the parts have been sent.
    ArrayList localArrayList = splitText(paramMsgRecord.getMsgBody(), 400);
    if ((localArrayList == null) || (localArrayList.size() <= 1))
    {
      QQ.commEngine.sendBuddyText(paramBuddyRecord.getUin(), paramMsgRecord.getMsgBody(), this);
      attachMessageToBuddy(paramBuddyRecord, paramMsgRecord);
      return;
    }
    int i = 0;
    while (true)
      if (i >= localArrayList.size())
      {
        attachMessageToBuddy(paramBuddyRecord, paramMsgRecord);
        return;
      }
      else
      {
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("[").append(i + 1).append("/").append(localArrayList.size()).append("]").append((String)localArrayList.get(i));
        QQ.commEngine.sendBuddyText(paramBuddyRecord.getUin(), localStringBuffer.toString(), this);
        i++;
      }
  }

  public void removeFromRecent(CommonBuddyRecord paramCommonBuddyRecord)
  {
    int i = indexOfRecent(paramCommonBuddyRecord);
    if (i < 0)
      return;
    this.recentRecords.removeElementAt(i);
  }

  public void sendGroupMessageParts(QGroupInfoRecord paramQGroupInfoRecord, MsgRecord paramMsgRecord)
  {
    // Same scheme as for buddies, with a 200-char limit and group sending.
    ArrayList localArrayList = splitText(paramMsgRecord.getMsgBody(), 200);
    if ((paramMsgRecord == null) || (localArrayList.size() <= 1))
    {
      QQ.commEngine.sendGroupText(paramQGroupInfoRecord.getUin(), paramMsgRecord.getMsgBody(), this);
      attachMessageToGroup(paramQGroupInfoRecord, paramMsgRecord);
      return;
    }
    int i = 0;
    while (true)
      if (i >= localArrayList.size())
      {
        attachMessageToGroup(paramQGroupInfoRecord, paramMsgRecord);
        return;
      }
      else
      {
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("[").append(i + 1).append("/").append(localArrayList.size()).append("]").append((String)localArrayList.get(i));
        QQ.commEngine.sendGroupText(paramQGroupInfoRecord.getUin(), localStringBuffer.toString(), this);
        i++;
      }
  }

  protected void setSessionKey(String paramString)
  {
    this.sessionKey = paramString;
  }

  /**
   * Parses the target uin and decodes the text with PkgTools.decodeText, then sends with no
   * listener, so no reply reaches this handler.
   */
  protected void sendTextTo(String paramString1, String paramString2)
  {
    long l = 0L;
    String str = "";
    // A non-numeric uin skips decoding, and nothing is sent.
    try
    {
      l = Long.parseLong(paramString1);
      str = PkgTools.decodeText(paramString2);
    }
    catch (NumberFormatException localNumberFormatException)
    {
      return;
    }
    QQ.commEngine.sendBuddyText(l, str, null);
  }

  /**
   * State changes need no handling here.
   */
  @Override
  public void onStateChanged(short paramShort)
  {
  }

  /**
   * Returns null for a group uin that groupInfoController does not know.
   */
  public String getGroupName(long paramLong)
  {
    QGroupInfoRecord localQGroupInfoRecord = QQ.groupInfoController.findGroup(paramLong);
    if (localQGroupInfoRecord != null)
      return localQGroupInfoRecord.getDisplayName();
    return null;
  }

  protected void addToRecent(CommonBuddyRecord paramCommonBuddyRecord)
  {
    // A record already at the front is left as is; one found further back, or an older copy of
    // it (equal, another object), is replaced by it at the front, not duplicated.
    int i = indexOfRecent(paramCommonBuddyRecord);
    // The identity check means an equal but different object at index 0 is still swapped for the
    // new one.
    if ((i == 0) && (this.recentRecords.elementAt(0) == paramCommonBuddyRecord))
      return;
    if (i >= 0)
      this.recentRecords.removeElementAt(i);
    // At 20 entries the last, least recent one is removed before the insert, so the list never
    // exceeds 20. Example: a 21st distinct record evicts the oldest.
    if (this.recentRecords.size() >= 20)
      recentRecords.removeElementAt(19);
    this.recentRecords.insertElementAt(paramCommonBuddyRecord, 0);
  }

  // Stores pending group messages whose sender is now known; returns the oldest pending
  // message's group uin followed by the sender uins still unknown in that group, or null.
  long[] collectGroupUins()
  {
    synchronized (this.pendingGroupMsgs)
    {
      // The loop walks backwards so that removeElementAt(i) shifts only entries already visited.
      // storeGroupMsg runs under the queue lock, oldest message first.
      for (int i = -1 + this.pendingGroupMsgs.size(); i > -1; i--)
      {
        stGroupDownMSG43 localstGroupDownMSG43 = (stGroupDownMSG43)this.pendingGroupMsgs.elementAt(i);
        QGroupMember localQGroupMember = QGroupInfoRecord.getCachedMember(localstGroupDownMSG43.senderUin);
        if (localQGroupMember == null)
          continue;
        this.pendingGroupMsgs.removeElementAt(i);
        storeGroupMsg(localstGroupDownMSG43, localQGroupMember.nickname);
      }
      if (this.pendingGroupMsgs.size() == 0)
        return null;
      stGroupDownMSG43 localstGroupDownMSG432 = (stGroupDownMSG43)this.pendingGroupMsgs.lastElement();
      // 51 slots hold the group uin plus up to 50 sender uins, the queue's maximum.
      long[] arrayOfLong1 = new long[51];
      long l1 = localstGroupDownMSG432.groupUin;
      long l2 = localstGroupDownMSG432.senderUin;
      arrayOfLong1[0] = l1;
      arrayOfLong1[1] = l2;
      int j = 2;
      // Starts one before the oldest entry, whose sender is already in slot 1, and takes only
      // senders of the same group, repeats included. Example: queue [(g2,s3), (g1,s2), (g1,s1)]
      // yields [g1, s1, s2].
      for (int k = -1 + (this.pendingGroupMsgs.size() - 1); k > -1; k--)
      {
        stGroupDownMSG43 localstGroupDownMSG433 = (stGroupDownMSG43)this.pendingGroupMsgs.elementAt(k);
        if (localstGroupDownMSG433.groupUin != l1)
          continue;
        int m = j + 1;
        arrayOfLong1[j] = localstGroupDownMSG433.senderUin;
        j = m;
      }
      // The result is trimmed to the slots that were filled.
      long[] arrayOfLong2 = new long[j];
      System.arraycopy(arrayOfLong1, 0, arrayOfLong2, 0, j);
      return arrayOfLong2;
    }
  }

  /**
   * Returns the front of the recent list, or null when it is empty.
   */
  public CommonBuddyRecord getLatestRecord()
  {
    if (this.recentRecords.size() == 0)
      return null;
    return (CommonBuddyRecord)this.recentRecords.elementAt(0);
  }

  /**
   * The recent list is cleared only while QQManager.qq reports paused. Pending group messages are
   * cleared every time.
   */
  public void reset()
  {
    if (QQManager.qq.isPaused())
      this.recentRecords.removeAllElements();
    this.pendingGroupMsgs.removeAllElements();
  }

  /**
   * Returns the live vector, not a copy.
   */
  protected Vector getRecentRecords()
  {
    return this.recentRecords;
  }

  public void clearAllLists()
  {
    if (this.pendingGroupMsgs != null)
      this.pendingGroupMsgs.clear();
    if (this.recentRecords != null)
      this.recentRecords.clear();
  }

  /** The unread state of a record changed; the recent list shows it anew. */
  public void onRecordChanged(CommonBuddyRecord paramCommonBuddyRecord)
  {
    // Only a record present in the recent list triggers the refresh.
    if (indexOfRecent(paramCommonBuddyRecord) >= 0)
      QQ.basicHandler.refreshRecentList();
  }
}
