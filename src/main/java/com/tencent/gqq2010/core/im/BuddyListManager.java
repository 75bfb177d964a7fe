/*
 * Keeps the signed-in user's buddy records in step with the server. It sends paged requests
 * through QQ.commEngine and receives their replies in onMessage, which writes nicknames, remarks,
 * flags, signatures and online states into records held by QQ.userData and in its own pending
 * list. A cache of buddies, sorted by one shared comparator and locked by synchronizing on the
 * cache vector, feeds the list view through QQ.basicHandler. onTimerTick drives retries: each sync
 * kind has a boolean that, while false, lets a counter rise once per tick and resend a request at
 * a threshold, and the matching reply handler either asks for the next page at once or sets the
 * boolean back to true. Ticks do nothing while running is true, and resetState returns every
 * sequence, counter and flag to its starting value.
 */
package com.tencent.gqq2010.core.im;

import android.net.NetworkInfo;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2010.core.im.util.VectorUtil;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.qq.ResProvider;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Acts as the callback for both IM replies and HTTP replies, passing itself to every request it
 * sends, so all answers come back through onMessage or onHttpResponse.
 */
class BuddyListManager implements ImListener, IProcessor
{
  /**
   * One comparator instance orders cachedBuddies for every insertSorted and indexOfSorted call, so
   * lookups and inserts agree on positions; getComparator hands out the same instance.
   */
  private static BuddyRecordComparator comparator = new BuddyRecordComparator();
  /**
   * Built-in record that reloadReservedRecords always appends last, after the configured items.
   */
  public static ReservedBuddyRecord systemMessageRecord = new ReservedBuddyRecord(10000L, "\u7cfb\u7edf\u6d88\u606f");
  /**
   * Records outside the main buddy list; findBuddyOrPending falls back to this list, and
   * addToPendingBuddies caps it at 20 entries.
   */
  private Vector pendingBuddies;
  private Vector cachedBuddies;
  /**
   * Rebuilt by reloadReservedRecords and searched linearly by uin in findReservedRecord.
   */
  private Vector reservedRecords;
  private Vector staleBuddies;
  /**
   * While true, onTimerTick returns at once; the constructor and resetState set it, stopRunning
   * clears it.
   */
  private boolean running;
  private boolean poll_enabled;
  /**
   * Tick counter for status polling; compared against poll_timeout, which defaults to 360 and is
   * changed only through setPollTimeout.
   */
  private int poll_duration;
  private int poll_timeout;
  /**
   * requestRecentSeq sets this to 0 before every status query, so each polling round starts from
   * the beginning.
   */
  private long stateSeq;
  /**
   * Filled by case 113 of onMessage, four arrays per reply page, and drained by
   * flushPendingQueries or cleared when a new polling round starts.
   */
  private Vector pendingQueries;
  private boolean sync_all_groups;
  private int group_sync_duration;
  /**
   * Next page sequence for simple-info requests; replies whose non-negative nextSeq is not above
   * it are dropped.
   */
  private short easemobSeq;
  private boolean all_buddies_synced;
  /**
   * Position in the main buddy list where the next syncNextBatch request starts; reset to 0 only
   * by resetState.
   */
  private int sync_index;
  private int buddy_sync_duration;
  private int spare_duration;
  private boolean sync_remote_groups;
  private boolean spare_state;
  private boolean check_mobile_status;
  private int status_poll_duration;
  private int groupSyncCounter;
  private int resetCounter;
  private int miscCounter;
  private boolean pull_online;
  private int heartbeat_poll_duration;
  private int brief_poll_duration;
  /**
   * Page number for friend-member requests, incremented after each send; as a byte it wraps from
   * 127 to -128.
   */
  private byte online_seq;
  private boolean pull_refresh;
  private int save_poll_duration;
  /**
   * Next page sequence for type 1 friend-flag requests, advanced only by accepted case 114
   * replies.
   */
  private short buddySeq;
  private int buddy_poll_duration;
  private boolean pull_sync;
  private boolean sync_pending;
  /**
   * Every sync flag starts true and every counter at 0, so the timer resends nothing until a pause
   * method or shutdown clears a flag.
   */
  public BuddyListManager()
  {
    this.pendingBuddies = new Vector();
    this.cachedBuddies = new Vector();
    this.reservedRecords = new Vector();
    this.staleBuddies = new Vector();
    this.running = true;
    this.poll_enabled = true;
    this.poll_duration = 0;
    this.poll_timeout = 360;
    this.stateSeq = 0L;
    this.pendingQueries = new Vector();
    this.sync_all_groups = true;
    this.group_sync_duration = 0;
    this.easemobSeq = 0;
    this.all_buddies_synced = true;
    this.buddy_sync_duration = 0;
    this.sync_index = 0;
    this.resetCounter = 0;
    this.sync_remote_groups = true;
    this.spare_state = false;
    this.check_mobile_status = true;
    this.spare_duration = 0;
    this.groupSyncCounter = 0;
    this.status_poll_duration = 0;
    this.sync_pending = true;
    this.miscCounter = 0;
    this.buddy_poll_duration = 0;
    this.pull_sync = true;
    this.brief_poll_duration = 0;
    this.online_seq = 0;
    this.pull_online = true;
    this.heartbeat_poll_duration = 0;
    this.buddySeq = 0;
    this.pull_refresh = true;
    this.save_poll_duration = 0;
  }

  /**
   * Clearing pull_sync lets onTimerTick resend requestMessageSeq each time brief_poll_duration
   * reaches 8; resumeOfflineSync stops that and restarts the count from 0.
   */
  private void pauseOfflineSync()
  {
    this.pull_sync = false;
  }

  private void resumeOfflineSync()
  {
    this.pull_sync = true;
    this.brief_poll_duration = 0;
  }

  /**
   * Clearing pull_online arms a requestFriendFlags resend every fifth tick; resumeHeartbeat,
   * called when the last flag page arrives, turns it off.
   */
  private void pauseHeartbeat()
  {
    this.pull_online = false;
  }

  private void resumeHeartbeat()
  {
    this.pull_online = true;
    this.heartbeat_poll_duration = 0;
  }

  /**
   * Setting sync_all_groups stops the per-tick simple-info resend in onTimerTick.
   */
  private void enableFriendSync()
  {
    this.sync_all_groups = true;
    this.group_sync_duration = 0;
  }

  /**
   * Clearing all_buddies_synced arms a syncNextBatch call every eighth tick until syncNextBatch
   * runs out of buddies and calls resumeBuddySync.
   */
  private void pauseBuddySync()
  {
    this.all_buddies_synced = false;
  }

  private void resumeBuddySync()
  {
    this.all_buddies_synced = true;
    this.buddy_sync_duration = 0;
  }

  private void enableGroupSync()
  {
    this.sync_remote_groups = true;
    this.spare_duration = 0;
  }

  /**
   * Clearing check_mobile_status arms requestStatusSync, which re-sets the flag itself, so the
   * request goes out once per arming.
   */
  private void pauseStatusSync()
  {
    this.check_mobile_status = false;
  }

  private void resumeStatusSync()
  {
    this.check_mobile_status = true;
    this.status_poll_duration = 0;
  }

  /**
   * Clearing pull_refresh arms the record and face-index requests after 15 ticks; the tick handler
   * then calls resumeProfileSync, making it a single send.
   */
  private void pauseProfileSync()
  {
    this.pull_refresh = false;
  }

  private void resumeProfileSync()
  {
    this.pull_refresh = true;
    this.save_poll_duration = 0;
  }

  /**
   * Returns the index of the first largest value, or -1 for null or empty input. Example: [5, 9,
   * 9, 2] gives 1, because only a strictly greater value moves the index. Case 113 uses it to pick
   * the uin the next status page starts from.
   */
  public static int indexOfMax(long[] paramArrayOfLong)
  {
    int i;
    if ((paramArrayOfLong != null) && (paramArrayOfLong.length > 0))
    {
      long l = paramArrayOfLong[0];
      i = 0;
      for (int j = 0; j < paramArrayOfLong.length; j++)
      {
        if (paramArrayOfLong[j] > l)
        {
          l = paramArrayOfLong[j];
          i = j;
        }
      }
    }
    else
    {
      i = -1;
    }
    return i;
  }

  /**
   * Applies one simple-info page. The count must be non-zero and equal to the length of all four
   * arrays, or nothing changes. For each uin the main-list record gets face, nickname and level,
   * is saved and updated in the search index; a distinct common record that is a BuddyRecord gets
   * the same values in memory only. The temp-list record is updated only on that path, because a
   * missing or identical common record skips straight to the next uin.
   */
  private void updateBuddyInfos(short paramShort, long[] paramArrayOfLong1, long[] paramArrayOfLong2, String[] paramArrayOfString, short[] paramArrayOfShort)
  {
    if ((paramShort == 0) || (paramArrayOfLong1 == null) || (paramArrayOfLong2 == null) || (paramArrayOfString == null) || (paramArrayOfShort == null) || ((paramShort != paramArrayOfLong1.length) || (paramShort != paramArrayOfLong2.length)) || ((paramShort != paramArrayOfString.length) || (paramShort != paramArrayOfShort.length)))
      return;
    for (int i = 0; (i < paramShort); i++)
    {
      BuddyRecord localBuddyRecord1 = getBuddyRecord(paramArrayOfLong1[i]);
      if (localBuddyRecord1 != null)
      {
        localBuddyRecord1.setFace(paramArrayOfShort[i]);
        localBuddyRecord1.setNickname(paramArrayOfString[i]);
        localBuddyRecord1.setUinLevel(paramArrayOfLong2[i]);
        localBuddyRecord1.saveToDb(false);
        SearchDBTools.updateBuddy(localBuddyRecord1);
      }
      CommonBuddyRecord localCommonBuddyRecord = getCommonBuddy(paramArrayOfLong1[i]);
      if ((localCommonBuddyRecord == null) || (localCommonBuddyRecord == localBuddyRecord1))
        continue;
      if ((localCommonBuddyRecord instanceof BuddyRecord))
      {
        BuddyRecord localBuddyRecord3 = (BuddyRecord)localCommonBuddyRecord;
        localBuddyRecord3.setFace(paramArrayOfShort[i]);
        localBuddyRecord3.setNickname(paramArrayOfString[i]);
        localBuddyRecord3.setUinLevel(paramArrayOfLong2[i]);
      }
      BuddyRecord localBuddyRecord2 = findBuddyRecord(paramArrayOfLong1[i], "");
      if (localBuddyRecord2 == null)
        continue;
      localBuddyRecord2.setFace(paramArrayOfShort[i]);
      localBuddyRecord2.setNickname(paramArrayOfString[i]);
      localBuddyRecord2.setUinLevel(paramArrayOfLong2[i]);
    }
    // One list refresh per page rather than per record.
    QQ.basicHandler.refreshBuddyList(null);
  }

  /**
   * Applies one page of flag bytes: uins and byte arrays must be non-empty and of equal length.
   * paramBoolean picks setExtraBytes over setUinFlagEx; the only caller in this class passes
   * false.
   */
  private void updateBuddyData(long[] paramArrayOfLong, byte[][] paramArrayOfByte, boolean paramBoolean)
  {
    if ((paramArrayOfLong == null) || (paramArrayOfByte == null) || (paramArrayOfLong.length != paramArrayOfByte.length) || (paramArrayOfLong.length == 0))
      return;
    for (int i = 0; i < paramArrayOfLong.length; i++)
    {
      // When bit 12 of a uin's flag bytes is clear, its stored avatar is removed, even for uins
      // with no buddy record.
      if (!BuddyRecord.testBit(paramArrayOfByte[i], (byte)12))
        ResProvider.removeAvatar(paramArrayOfLong[i], true);
      BuddyRecord localBuddyRecord1 = getBuddyRecord(paramArrayOfLong[i]);
      if (localBuddyRecord1 == null)
        continue;
      if (paramBoolean)
        localBuddyRecord1.setExtraBytes(paramArrayOfByte[i]);
      else
        localBuddyRecord1.setUinFlagEx(paramArrayOfByte[i]);
      // Only the main-list record is saved; the copy below on a distinct common record stays in
      // memory.
      localBuddyRecord1.saveToDb(false);
      CommonBuddyRecord localCommonBuddyRecord = getCommonBuddy(paramArrayOfLong[i]);
      if ((localCommonBuddyRecord == null) || (localCommonBuddyRecord == localBuddyRecord1) || (!(localCommonBuddyRecord instanceof BuddyRecord)))
        continue;
      BuddyRecord localBuddyRecord2 = (BuddyRecord)localCommonBuddyRecord;
      if (paramBoolean)
      {
        localBuddyRecord2.setExtraBytes(paramArrayOfByte[i]);
        continue;
      }
      localBuddyRecord2.setUinFlagEx(paramArrayOfByte[i]);
    }
  }

  /**
   * Copies each state into the push flags of the matching buddy or pending record, skipping
   * unknown uins; states must be at least as long as uins. Returns true for every message.
   */
  private boolean applyMqqIngInfo(ImMsg paramImMsg)
  {
    MQQIngInfoEchoMsg localMQQIngInfoEchoMsg = (MQQIngInfoEchoMsg)paramImMsg;
    for (int i = 0; i < localMQQIngInfoEchoMsg.uins.length; i++)
    {
      BuddyRecord localBuddyRecord = findBuddyOrPending(localMQQIngInfoEchoMsg.uins[i]);
      if (localBuddyRecord != null)
        localBuddyRecord.setPushFlags(localMQQIngInfoEchoMsg.states[i]);
    }
    return true;
  }

  /**
   * Loops over infos, so uins must be at least as long; unknown uins are skipped and the result is
   * always true.
   */
  private boolean applyMqqInfo(ImMsg paramImMsg)
  {
    MQQInfoEchoMsg localMQQInfoEchoMsg = (MQQInfoEchoMsg)paramImMsg;
    for (int i = 0; i < localMQQInfoEchoMsg.infos.length; i++)
    {
      BuddyRecord localBuddyRecord = findBuddyOrPending(localMQQInfoEchoMsg.uins[i]);
      if (localBuddyRecord != null)
        localBuddyRecord.setMqqLevel(localMQQInfoEchoMsg.infos[i]);
    }
    return true;
  }

  protected static BuddyRecordComparator getComparator()
  {
    return comparator;
  }

  // Queued status replies are stored as groups of four arrays: uins, states, push flags, levels.
  private void flushPendingQueries()
  {
    // Groups are applied in arrival order, so a uin listed on two pages ends with the later page's
    // values.
    for (int i = 0; i < this.pendingQueries.size(); i += 4)
    {
      long[] arrayOfLong1 = (long[])this.pendingQueries.elementAt(i);
      short[] arrayOfShort1 = (short[])this.pendingQueries.elementAt(i + 1);
      short[] arrayOfShort2 = (short[])this.pendingQueries.elementAt(i + 2);
      long[] arrayOfLong2 = (long[])this.pendingQueries.elementAt(i + 3);
      updateRecordFields(arrayOfLong1, arrayOfShort1, arrayOfShort2, arrayOfLong2);
    }
    this.pendingQueries.removeAllElements();
  }

  /**
   * Order matters: every record first gets state 20, then the queued pages overwrite the states of
   * the uins they list, so buddies absent from every page keep state 20; the cache is rebuilt last
   * so it is sorted using the final states.
   */
  void refreshAll()
  {
    resetAllRecords();
    flushPendingQueries();
    rebuildCachedList();
  }

  /**
   * Asks for the simple-info page at easemobSeq; the reply is handled by case 105.
   */
  private void requestMemberSeq()
  {
    QQ.commEngine.getSimpleInfo(this.easemobSeq, this);
  }

  /**
   * Starts a status query from sequence 0; pages come back as case 113 and are queued until the
   * last one arrives.
   */
  private void requestRecentSeq()
  {
    this.stateSeq = 0L;
    QQ.commEngine.queryStatus((byte)2, this.stateSeq, this);
  }

  /**
   * The reply is handled by case 107; the sequence rises after sending, so the next call asks for
   * the following page.
   */
  private void requestMessageSeq()
  {
    QQ.commEngine.getFriendMembers(this.online_seq, this);
    this.online_seq = (byte)(1 + this.online_seq);
  }

  /**
   * Type 1 page request starting at buddySeq; answered by the type 1 branch of case 114.
   */
  private void requestFriendFlags()
  {
    QQ.commEngine.getFriendFlagEx((byte)1, this.buddySeq, 0, this);
  }

  /**
   * Sends at most 10 buddies per request, with their signature sequences, starting at sync_index,
   * and advances sync_index. With 23 buddies the calls send 10, 10 and 3; the fourth call finds
   * nothing left (as it would with a null list), calls resumeBuddySync to stop the timer resend
   * and marks the buddy timestamp.
   */
  private void syncNextBatch()
  {
    Vector localVector = QQ.userData.getBuddies();
    if ((localVector != null) && (localVector.size() > this.sync_index))
    {
      int i = localVector.size() - this.sync_index;
      if (i >= 10)
        i = 10;
      long[] arrayOfLong1 = new long[i];
      long[] arrayOfLong2 = new long[i];
      for (int j = 0; j < arrayOfLong1.length; j++)
      {
        BuddyRecord localBuddyRecord = (BuddyRecord)localVector.elementAt(j + this.sync_index);
        arrayOfLong1[j] = localBuddyRecord.getUin();
        arrayOfLong2[j] = localBuddyRecord.getSignatureSeq();
      }
      this.sync_index += arrayOfLong1.length;
      QQ.commEngine.getOfflineInfo(arrayOfLong1, arrayOfLong2, this);
      return;
    }
    resumeBuddySync();
    QQ.userData.markBuddyTimestamp();
  }

  /**
   * Sets state 20 on the pending list, then the new-buddy list, then the main buddy list.
   */
  private void resetAllRecords()
  {
    for (int i = 0; ; i++)
    {
      if (i < this.pendingBuddies.size())
      {
        ((BuddyRecord)this.pendingBuddies.elementAt(i)).setOnlineState((short)20);
        continue;
      }
      Vector localVector1 = QQ.userData.getNewBuddyList();
      for (int j = 0; ; j++)
      {
        if (j < localVector1.size())
        {
          ((BuddyRecord)localVector1.elementAt(j)).setOnlineState((short)20);
          continue;
        }
        Vector localVector2 = QQ.userData.getBuddies();
        for (int k = 0; ; k++)
        {
          if (k < localVector2.size())
          {
            ((BuddyRecord)localVector2.elementAt(k)).setOnlineState((short)20);
            continue;
          }
          return;
        }
      }
    }
  }

  /**
   * Clearing poll_enabled makes onTimerTick count poll_duration toward the next status query;
   * armPollTimer also preloads that counter.
   */
  private void pausePolling()
  {
    this.poll_enabled = false;
  }

  private void resumePolling()
  {
    this.poll_enabled = true;
    this.poll_duration = 0;
  }

  /**
   * Builds a probe record, passing 100 as the last constructor argument for a positive uin and 101
   * otherwise, and returns the temp-list entry VectorUtil.indexOf matches to it, or null. Callers
   * in this class pass "" as the name.
   */
  public BuddyRecord findBuddyRecord(long paramLong, String paramString)
  {
    BuddyRecord localBuddyRecord1;
    if (paramLong > 0L)
      localBuddyRecord1 = new BuddyRecord(paramLong, "", paramString, (short)9, 100);
    else
      localBuddyRecord1 = new BuddyRecord(paramLong, "", paramString, (short)9, 101);
    int i = VectorUtil.indexOf(QQ.userData.getTempBuddyList(), localBuddyRecord1);
    BuddyRecord localObject1;
    if (i >= 0)
      localObject1 = (BuddyRecord)QQ.userData.getTempBuddyList().elementAt(i);
    else
      if ((paramString == null) || (paramString.length() == 0) || (paramString.trim().length() == 0))
      {
        localObject1 = null;
      }
      else
      {
        int j = VectorUtil.indexOf(QQ.userData.getTempBuddyList(), localBuddyRecord1);
        if (j >= 0)
          localObject1 = (BuddyRecord)QQ.userData.getTempBuddyList().elementAt(j);
        else
          localObject1 = null;
      }
    return localObject1;
  }

  /**
   * An existing buddy or pending record always gets the nickname and gets the face only when it is
   * not negative; otherwise a new record is built and not added to any list here.
   */
  protected BuddyRecord getOrCreateBuddy(long paramLong, String paramString, short paramShort)
  {
    BuddyRecord localBuddyRecord2;
    BuddyRecord localBuddyRecord1 = findBuddyOrPending(paramLong);
    if (localBuddyRecord1 != null)
    {
      if (paramShort >= 0)
        localBuddyRecord1.setFace(paramShort);
      localBuddyRecord1.setNickname(paramString);
      localBuddyRecord2 = localBuddyRecord1;
    }
    else
    {
      localBuddyRecord2 = new BuddyRecord(paramLong, paramShort, paramString);
    }
    return localBuddyRecord2;
  }

  /**
   * Returns null for an unknown uin or an unchanged state, else the updated record. The record
   * leaves the sorted cache before its state changes and is reinserted after, so a comparator that
   * looks at the state finds and places it consistently.
   */
  public BuddyRecord changeBuddyStatus(long paramLong, short paramShort)
  {
    BuddyRecord localBuddyRecord1 = getBuddyRecord(paramLong);
    if ((localBuddyRecord1 == null) || (localBuddyRecord1.getOnlineStatus() == paramShort))
      return null;
    if (this.cachedBuddies != null)
      synchronized (this.cachedBuddies)
      {
        int i = VectorUtil.indexOfSorted(this.cachedBuddies, localBuddyRecord1, comparator);
        if (i >= 0)
          this.cachedBuddies.removeElementAt(i);
      }
    // The group controller receives the old status, because setOnlineState runs only after this
    // call.
    QQ.groupController.onStatusChange(localBuddyRecord1.getOnlineStatus(), localBuddyRecord1);
    localBuddyRecord1.setOnlineState(paramShort);
    if (this.cachedBuddies != null)
      addToCache(localBuddyRecord1);
    return localBuddyRecord1;
  }

  /**
   * Empties and rebuilds the list: configured items of category 10 in index order, then
   * systemMessageRecord; without a config only that record remains. The view is refreshed only
   * when a handler exists.
   */
  protected void reloadReservedRecords()
  {
    this.reservedRecords.removeAllElements();
    systemMessageRecord = systemMessageRecord;
    if (QQ.config != null)
    {
      int count = QQ.config.getItemCount(10);
      for (int i = 0; i < count; i++)
      {
        ReservedBuddyRecord localReservedBuddyRecord = new ReservedBuddyRecord(QQ.config.getItemUin(i), QQ.config.getItemName(10, i), QQ.config.getItemExtra(i), i);
        this.reservedRecords.addElement(localReservedBuddyRecord);
      }
    }
    this.reservedRecords.addElement(systemMessageRecord);
    if (QQ.basicHandler != null)
      QQ.basicHandler.refreshReservedList();
  }

  /**
   * Rebuilds the cache from the full buddy list under the cache lock, moving records of group i to
   * group 0 as they pass.
   */
  public void clearRecordsOfGroup(int i)
  {
	    Vector vector = QQ.userData.getBuddies();
	    synchronized (cachedBuddies) {
	      cachedBuddies.removeAllElements();
	      BuddyRecord buddyrecord = null;
	      int j = 0;
	      for (; j < vector.size(); j++)
	      {
	        buddyrecord = (BuddyRecord) vector.elementAt(j);
	        if (buddyrecord.getGroupId() == i)
	          buddyrecord.setGroupId((byte) 0);
	        VectorUtil.insertSorted(cachedBuddies, buddyrecord, comparator);
	      }
	    }
  }

  /**
   * Acts only when the uin is not already in the main list. It takes the record out of the pending
   * and new-buddy lists, setting state 10 and type 1 and saving it, then registers it, caches it
   * and requests its details. If the new-buddy list holds the uin, that record is the one
   * registered; if neither list does, the probe built on the first line, already with state 10 and
   * type 1, is registered.
   */
  protected void removeBuddy(long l)
  {
	    BuddyRecord buddyrecord = new BuddyRecord(l, (short) 10, (short) 1);
	    if (VectorUtil.indexOf(QQ.userData.getBuddies(), buddyrecord) < 0)
	    {
	      int j = VectorUtil.indexOf(pendingBuddies, buddyrecord);
	      if (j >= 0)
	      {
	        buddyrecord = (BuddyRecord) pendingBuddies.elementAt(j);
	        buddyrecord.setOnlineState((short) 10);
	        buddyrecord.setType((short) 1);
	        buddyrecord.saveRecord();
	        pendingBuddies.removeElementAt(j);
	      }
	      Vector vector = QQ.userData.getNewBuddyList();
	      int k = VectorUtil.indexOf(vector, buddyrecord);
	      if (k >= 0)
	      {
	        buddyrecord = (BuddyRecord) vector.elementAt(k);
	        buddyrecord.setOnlineState((short) 10);
	        buddyrecord.setType((short) 1);
	        buddyrecord.saveRecord();
	        vector.removeElementAt(k);
	      }
	      SearchDBTools.updateBuddy(buddyrecord);
	      QQ.buddyManager.registerBuddy(buddyrecord);
	      QQ.buddyManager.addToCache(buddyrecord);
	      QQ.buddyManager.requestBuddyDetails(buddyrecord);
	    }
  }

  /**
   * Requires a positive server address, at least one item and a valid first uin. Sends a
   * form-encoded HTTP POST to the GetFile path on port 80 of the host PkgTools.getService
   * resolves, naming the self uin, the target uin, the sign string and the source image type, and
   * asking for PNG. The record rides along as user data for onHttpResponse; any exception is
   * dropped and there is no retry.
   */
  public void downloadCustomFace(CustomFaceItem paramCustomFaceItem, BuddyRecord paramBuddyRecord)
  {
    if ((paramCustomFaceItem.serverIp <= 0L) || (paramCustomFaceItem.uins == null) || (paramCustomFaceItem.count <= 0) || (!QQ.isValidUin(paramCustomFaceItem.uins[0])))
      return;
    try
    {
      String str1 = PkgTools.getService(paramCustomFaceItem.serverIp);
      if ((str1 != null) && (str1.length() != 0))
      {
        String str2 = new StringBuilder().append("http://").append(str1).append(":").append(80).append("/").append("GetFile").toString();
        StringBuffer localStringBuffer = new StringBuffer();
        // The source image type name comes from CustomFaceItem.IMAGE_TYPE_NAMES indexed by
        // imageTypes[0].
        localStringBuffer.append("VERSION=").append(1).append("&SRCUSERTYPE=").append(1).append("&SRCUIN=").append(QQ.userData.getSelfUin()).append("&DSTUSERTYPE=").append(1).append("&DSTUIN=").append(paramCustomFaceItem.uins[0]).append("&IMAGETYPE=").append(1).append("&SIGNSTRING=").append(paramCustomFaceItem.signString).append("&SRC-IMAGE-TYPE=").append(CustomFaceItem.IMAGE_TYPE_NAMES[paramCustomFaceItem.imageTypes[0]]).append("&TO-IMAGE-TYPE=").append("PNG");
        HttpMsg localHttpMsg = new HttpMsg(str2, PkgTools.toBytes(localStringBuffer.toString()), this, true);
        localHttpMsg.setRequestMethod("POST");
        localHttpMsg.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        localHttpMsg.setUserData(paramBuddyRecord);
        QQManager.communicator.sendRequest(localHttpMsg);
        return;
      }
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Replies of type 1 are reported through QQError and go no further; all others are dispatched by
   * command number.
   */
  @Override
  public void onMessage(ImMsg paramImMsg){

    if (paramImMsg.getReplyType() == 1){
      QQError.reportCmdError(paramImMsg.getCommand(), paramImMsg.errorInfo);
    }
    else {
      switch (paramImMsg.getCommand()){
        case 90:
        {
            switch (paramImMsg.getReplyType()) {
              case 0:
                GetInfoEchoMsg localGetInfoEchoMsg = (GetInfoEchoMsg) paramImMsg;
                switch (localGetInfoEchoMsg.infoType) {
                  case 2:
                    // The short profile of requestBuddyDetails: nick and face of one buddy.
                    updateBuddyInfo(localGetInfoEchoMsg.uin, localGetInfoEchoMsg.nick, localGetInfoEchoMsg.face);
                    break;
                }
                break;
            }
            break;
        }
        case 107:
        {
            switch (paramImMsg.getReplyType()) {
              case 0:
                GetFriendMemEchoMsg localGetFriendMemEchoMsg = (GetFriendMemEchoMsg) paramImMsg;
                switch (localGetFriendMemEchoMsg.result) {
                  case 0:
                    updateBuddyNames(localGetFriendMemEchoMsg.uins, localGetFriendMemEchoMsg.remarks);
                    // An endFlag of 1 ends paging: the buddies are marked synced and the timer
                    // resend stops. Otherwise the next page is requested at once, and the counter
                    // is reset so the timer does not resend the same request soon after.
                    if (localGetFriendMemEchoMsg.endFlag == 1){
                      QQ.userData.setBuddySynced();
                      resumeOfflineSync();
                    }
                    else{
                      requestMessageSeq();
                      this.brief_poll_duration = 0;
                    }
                    break;
                }
                break;
            }
            break;
        }
        case 106:
        {
            switch (paramImMsg.getReplyType()) {
              case 0:
                GetOffInfoEchoMsg localGetOffInfoEchoMsg = (GetOffInfoEchoMsg) paramImMsg;
                switch (localGetOffInfoEchoMsg.subType) {
                  case 3:
                    // Each accepted page triggers the next batch at once, and the counter reset
                    // keeps the timer resend from firing right behind it.
                    updateRecordsInfo(localGetOffInfoEchoMsg.uins, localGetOffInfoEchoMsg.seqs, localGetOffInfoEchoMsg.signatures);
                    syncNextBatch();
                    this.buddy_sync_duration = 0;
                    break;
                }
                break;
            }
            break;
        }
        case 114:
        {
            switch (paramImMsg.getReplyType()) {
              case 0:
                FriendFlagExEchoMsg localFriendFlagExEchoMsg = (FriendFlagExEchoMsg) paramImMsg;
                if(localFriendFlagExEchoMsg.type == 1){
                  // Ignore replies whose sequence is not newer than the last one handled.
                  if ((localFriendFlagExEchoMsg.nextSeq >= 0) && (localFriendFlagExEchoMsg.nextSeq <= this.buddySeq)) break;
                  // Example with buddySeq 5: nextSeq 3 or 5 is dropped, nextSeq 7 is applied and
                  // stored, and nextSeq -1 passes the check because it is negative, is applied,
                  // and marks the list loaded.
                  this.buddySeq = localFriendFlagExEchoMsg.nextSeq;
                  updateBuddyData(localFriendFlagExEchoMsg.uins, localFriendFlagExEchoMsg.flags, false);
                  // A negative sequence marks the last page; resumeHeartbeat stops the per-tick
                  // flag resend.
                  if (localFriendFlagExEchoMsg.nextSeq <= -1){
                    QQ.userData.setBuddyLoaded();
                    resumeHeartbeat();
                  }
                  break;
                }
                // Type 2 answers the single-uin request from requestBuddyDetails and sets one flag
                // on the buddy or pending record, without saving.
                if(localFriendFlagExEchoMsg.type == 2){
                  FriendFlagExEchoMsg localFriendFlagExEchoMsg2 = (FriendFlagExEchoMsg)paramImMsg;
                  BuddyRecord localBuddyRecord = findBuddyOrPending(localFriendFlagExEchoMsg2.uin);
                  if(localBuddyRecord != null){
                    localBuddyRecord.setUinFlagEx(localFriendFlagExEchoMsg2.flag);
                  }
                }
                break;
            }
            break;
        }
        case 113:
        {
            switch (paramImMsg.getReplyType()) {
              case 0:
                QueryStat2EchoMsg localQueryStat2EchoMsg = (QueryStat2EchoMsg) paramImMsg;
                // Pages are only queued here; refreshAll applies them once a page arrives with a
                // non-zero endFlag.
                this.pendingQueries.addElement(localQueryStat2EchoMsg.uins);
                this.pendingQueries.addElement(localQueryStat2EchoMsg.statuses);
                this.pendingQueries.addElement(localQueryStat2EchoMsg.clientTypes);
                this.pendingQueries.addElement(localQueryStat2EchoMsg.extras);
                if (localQueryStat2EchoMsg.endFlag == 0){
                  // The next page starts from the largest uin on this page.
                  QQ.commEngine.queryStatus((byte) 2, localQueryStat2EchoMsg.uins[indexOfMax(localQueryStat2EchoMsg.uins)], this);
                  break;
                }
                refreshAll();
                break;
            }
            break;
        }
        case 130:
        {
              // Handled for every reply type; skipped when result is non-zero or no items are
              // present.
              CustomFaceItem localCustomFaceItem = (CustomFaceItem)paramImMsg;
              if ((localCustomFaceItem.result != 0) || (localCustomFaceItem.count <= 0))
                break;
              BuddyRecord localBuddyRecord = getBuddyRecord(localCustomFaceItem.uins[0]);
              // Downloads only when the first timestamp is newer than the stored one; storing it
              // first means a repeat with the same timestamp is skipped.
              if ((localBuddyRecord == null) || (localCustomFaceItem.timestamps[0] <= localBuddyRecord.getLastMsgTime()))
                  break;
              localBuddyRecord.setLastMsgTime(localCustomFaceItem.timestamps[0]);
              downloadCustomFace(localCustomFaceItem, localBuddyRecord);
            break;
        }
        case 132:{
          switch (paramImMsg.getReplyType()) {
            case 0:
              applyMqqIngInfo(paramImMsg);
              break;
          }
          break;
        }
        case 131:{
          switch (paramImMsg.getReplyType()) {
            case 0:
              applyMqqInfo(paramImMsg);
              break;
          }
          break;
        }
        case 105:
        {
            switch (paramImMsg.getReplyType()) {
              case 0:
                GetSmpInfoEchoMsg localGetSmpInfoEchoMsg = (GetSmpInfoEchoMsg) paramImMsg;
                // Same sequence rule as case 114: a non-negative nextSeq not above easemobSeq is
                // dropped.
                if ((localGetSmpInfoEchoMsg.nextSeq >= 0) && (localGetSmpInfoEchoMsg.nextSeq <= this.easemobSeq))
                  break;
                this.easemobSeq = localGetSmpInfoEchoMsg.nextSeq;
                updateBuddyInfos(localGetSmpInfoEchoMsg.count, localGetSmpInfoEchoMsg.uins, localGetSmpInfoEchoMsg.levels, localGetSmpInfoEchoMsg.nicknames, localGetSmpInfoEchoMsg.faces);
                // After a negative sequence, shutdown stops keep-alive, flushes user data and
                // clears the other sync flags; otherwise the next page is requested at once and
                // the per-tick resend is switched off.
                if (this.easemobSeq <= -1){
                  shutdown();
                  break;
                }
                QQ.commEngine.getSimpleInfo(this.easemobSeq, this);
                enableFriendSync();
                break;
            }
            break;
        }
        default:
          break;
      }
    }
  }

  /**
   * The sorted lookup needs the record's sort key unchanged since insertion; the list view is
   * refreshed whether or not the record was found.
   */
  public void removeFromCache(BuddyRecord paramBuddyRecord)
  {
    synchronized (this.cachedBuddies)
    {
      int i = VectorUtil.indexOfSorted(this.cachedBuddies, paramBuddyRecord, comparator);
      if (i >= 0)
        this.cachedBuddies.removeElementAt(i);
    }
    QQ.basicHandler.refreshBuddyList(null);
  }

  /**
   * The user's own uin is never added; the recent list view is refreshed only when addWithLimit
   * reports a change, with a cap of 20.
   */
  public void notifyBuddyChanged(CommonBuddyRecord paramCommonBuddyRecord)
  {
    if ((QQ.getUin() != paramCommonBuddyRecord.getUin()) && (VectorUtil.addWithLimit(QQ.userData.getRecentBuddies(), paramCommonBuddyRecord, 20)))
      QQ.basicHandler.refreshRecentList();
  }

  @Override
  public void onHttpResponse(HttpMsg paramHttpMsg1, HttpMsg paramHttpMsg2){
    byte[] arrayOfByte = paramHttpMsg2.getResponseData();
    if (arrayOfByte != null){
      if (arrayOfByte.length == 4){
        switch ((int)PkgTools.getLongData(arrayOfByte, 0))
        {
        default:
          break;
        }
      }
      else {
        // Any body other than four bytes is treated as the face image: the record attached in
        // downloadCustomFace is saved, then the bytes go to onCustomFaceLoaded; exceptions are
        // dropped.
        try{
          if ((paramHttpMsg1.getUserData() instanceof BuddyRecord)){
            ((BuddyRecord)paramHttpMsg1.getUserData()).saveToDb(false);
            QQ.basicHandler.onCustomFaceLoaded((BuddyRecord)paramHttpMsg1.getUserData(), arrayOfByte);
          }
        }
        catch (Exception localException){}
      }
    }
  }

  @Override
  public void onStateChanged(short paramShort)
  {
  }

  /**
   * Rebuilds the cache under its lock, treating the given bytes as the only valid group ids; a
   * null or empty array counts as {0}. Buddies in other groups move to group 0, and the per-group
   * counts follow.
   */
  protected void filterByStatus(byte[] paramArrayOfByte)
  {
	    Vector vector = QQ.userData.getBuddies();
	    synchronized (cachedBuddies) {
	      cachedBuddies.removeAllElements();
	      if (paramArrayOfByte == null || paramArrayOfByte.length == 0)
	        paramArrayOfByte = (new byte[] {
	          0
	        });
	      for (int m = 0; m < vector.size(); m++)
	      {
	        BuddyRecord buddyrecord3 = (BuddyRecord) vector.elementAt(m);
	        int i1 = 0;
	        for (int j1 = 0; j1 < paramArrayOfByte.length; j1++)
	        {
	          if (paramArrayOfByte[j1] != buddyrecord3.getGroupId())
	            continue;
	          i1 = 1;
	          break;
	        }

	        // Buddies of groups that no longer exist move to the default group.
	        if (i1 == 0)
	        {
	          // Example: valid ids {0, 3} and a buddy in group 5: count 5 drops by one, count 0
	          // rises by one, and the buddy's group becomes 0.
	          QQ.userData.getGroupCounts()[buddyrecord3.getGroupId()]--;
	          QQ.userData.getGroupCounts()[0]++;
	          buddyrecord3.setGroupId((byte) 0);
	        }
	        VectorUtil.insertSorted(cachedBuddies, buddyrecord3, comparator);
	      }

	    }

	    QQ.basicHandler.refreshBuddyList(null);
  }

  /**
   * uins and states must be non-null, equal in length and non-empty; push flags and levels are
   * optional and, when given, must be at least as long as uins. Only main-list records change, and
   * a state is set only when it differs.
   */
  protected void updateRecordFields(long[] paramArrayOfLong1, short[] paramArrayOfShort1, short[] paramArrayOfShort2, long[] paramArrayOfLong2){
    if ((paramArrayOfLong1 == null) || (paramArrayOfShort1 == null) || (paramArrayOfLong1.length != paramArrayOfShort1.length) || (paramArrayOfLong1.length == 0))
      return;
    for (int i = 0; i < paramArrayOfLong1.length; i++){
      BuddyRecord localBuddyRecord = getBuddyRecord(paramArrayOfLong1[i]);
      if (localBuddyRecord == null)
        continue;
      if (localBuddyRecord.getOnlineStatus() != paramArrayOfShort1[i])
        localBuddyRecord.setOnlineState(paramArrayOfShort1[i]);
      if (paramArrayOfShort2 != null)
        localBuddyRecord.setPushFlags(paramArrayOfShort2[i]);
      if (paramArrayOfLong2 == null)
        continue;
      localBuddyRecord.setUinLevel(paramArrayOfLong2[i]);
    }
  }

  @Override
  public boolean onHttpStatus(HttpMsg paramHttpMsg1, HttpMsg paramHttpMsg2, int paramInt)
  {
    return true;
  }

  /**
   * Returns false without changes when the array lengths differ. Matching buddy or pending records
   * get the signature text and sequence, narrowed to int, and save it; one list refresh follows.
   */
  protected boolean updateRecordsInfo(long[] paramArrayOfLong1, long[] paramArrayOfLong2, String[] paramArrayOfString)
  {
    if (paramArrayOfLong1.length != paramArrayOfLong2.length)
      return false;
    if (paramArrayOfLong1.length != paramArrayOfString.length)
      return false;
    for (int i = 0; i < paramArrayOfLong1.length; i++)
    {
      BuddyRecord localBuddyRecord = findBuddyOrPending(paramArrayOfLong1[i]);
      if (localBuddyRecord != null)
      {
        localBuddyRecord.setOffInfo(paramArrayOfString[i]);
        localBuddyRecord.setSignatureSeq((int)paramArrayOfLong2[i]);
        localBuddyRecord.saveOffInfo();
      }
    }
    QQ.basicHandler.refreshBuddyList(null);
    return true;
  }

  /**
   * Same pattern as updateBuddyInfos with the remark as alert name; returns false for null,
   * mismatched or empty input and true otherwise.
   */
  public boolean updateBuddyNames(long[] paramArrayOfLong, String[] paramArrayOfString)
  {
    if ((paramArrayOfLong == null) || (paramArrayOfString == null))
      return false;
    if ((paramArrayOfLong.length != paramArrayOfString.length) || (paramArrayOfLong.length == 0))
      return false;
    for (int i = 0; i < paramArrayOfLong.length; i++)
    {
      BuddyRecord localBuddyRecord1 = getBuddyRecord(paramArrayOfLong[i]);
      if (localBuddyRecord1 != null)
      {
        localBuddyRecord1.setAlertName(paramArrayOfString[i]);
        localBuddyRecord1.saveToDb(false);
        SearchDBTools.updateBuddy(localBuddyRecord1);
      }
      CommonBuddyRecord localCommonBuddyRecord = getCommonBuddy(paramArrayOfLong[i]);
      if ((localCommonBuddyRecord == null) || (localCommonBuddyRecord == localBuddyRecord1))
        continue;
      if ((localCommonBuddyRecord instanceof BuddyRecord))
      {
        BuddyRecord localBuddyRecord2 = (BuddyRecord)localCommonBuddyRecord;
        localBuddyRecord2.setAlertName(paramArrayOfString[i]);
      }
      BuddyRecord localBuddyRecord3 = findBuddyRecord(paramArrayOfLong[i], "");
      if (localBuddyRecord3 == null)
        continue;
      localBuddyRecord3.setAlertName(paramArrayOfString[i]);
    }
    QQ.basicHandler.refreshBuddyList(null);
    return true;
  }

  /**
   * Linear scan returning the first record with that uin, or null.
   */
  public ReservedBuddyRecord findReservedRecord(long paramLong){
    for (int i = 0; i < this.reservedRecords.size(); i++) {
      if (((ReservedBuddyRecord)this.reservedRecords.elementAt(i)).getUin() == paramLong)
        return (ReservedBuddyRecord)this.reservedRecords.elementAt(i);
    }
    return null;
  }

  /**
   * Clears the cache and reinserts every buddy with insertSorted, all under the cache lock, so
   * code that synchronizes on it never sees a half-built list; the view is refreshed after the
   * lock is released.
   */
  protected void rebuildCachedList(){
    Vector localVector = QQ.userData.getBuddies();

    synchronized (this.cachedBuddies)
    {
      this.cachedBuddies.removeAllElements();
      for (int i = 0; i < localVector.size(); i++)
      {
        BuddyRecord localBuddyRecord = (BuddyRecord)localVector.elementAt(i);
        VectorUtil.insertSorted(this.cachedBuddies, localBuddyRecord, comparator);
      }
    }
    QQ.basicHandler.refreshBuddyList(null);
  }

  /**
   * Sends five separate requests for one buddy. Their replies come back through onMessage.
   */
  protected void requestBuddyDetails(BuddyRecord paramBuddyRecord)
  {
    // The type 2 info request matches case 90's infoType 2 handling, and the type 2 flag request
    // below matches case 114's type 2 branch.
    QQ.commEngine.getBuddyInfo(paramBuddyRecord.getUin(), (short)2, this);
    QQ.commEngine.getOfflineInfo(new long[] { paramBuddyRecord.getUin() }, new long[] { paramBuddyRecord.getSignatureSeq() }, this);
    QQ.commEngine.getFriendFlagEx((byte)2, (short)0, paramBuddyRecord.getUin(), this);
    QQ.commEngine.getMqqInfo(new long[] { paramBuddyRecord.getUin() }, this);
    QQ.commEngine.getMqqIngInfo(new long[] { paramBuddyRecord.getUin() }, this);
  }

  /**
   * Adds to the temp list with a cap of 20 and calls the SMS handler's callback only when
   * addWithLimit reports an addition.
   */
  public void refreshCommonBuddy(CommonBuddyRecord paramCommonBuddyRecord)
  {
    if (VectorUtil.addWithLimit(QQ.userData.getTempBuddyList(), paramCommonBuddyRecord, 20))
      QQ.smsHandler.onSmsCodeExpired();
  }

  @Override
  public void onHttpError(HttpMsg paramHttpMsg1, HttpMsg paramHttpMsg2)
  {
  }

  /**
   * Doubles the value and keeps it only within 120 to 2000, else uses 360. Examples: 100 gives
   * 200; 50 gives 100, so 360; 20000 overflows the short to -25536, so 360.
   */
  protected void setPollTimeout(short paramShort)
  {
    short s = (short)(paramShort * 2);
    if ((s < 120) || (s > 2000))
      this.poll_timeout = 360;
    else
      this.poll_timeout = s;
  }

  /**
   * An invalid uin returns null without lookup; only the main list is searched, not pending
   * records.
   */
  public BuddyRecord getBuddyRecord(long paramLong){
    if (!QQ.isValidUin(paramLong))
      return null;
    return QQ.userData.findBuddy(paramLong);
  }

  /**
   * Returns the live vector, not a copy; when the cache is empty, for example before the first
   * rebuild, the full buddy list is returned instead.
   */
  public Vector getCachedBuddies()
  {
    if ((this.cachedBuddies == null) || (this.cachedBuddies.size() == 0))
      return QQ.userData.getBuddies();
    return this.cachedBuddies;
  }

  /**
   * Does nothing when indexOfRecord finds no match; otherwise removes the record from the list,
   * the uin index and the cache, notifies the group controller and persists the list.
   */
  public void deleteBuddy(BuddyRecord paramBuddyRecord)
  {
    int i = VectorUtil.indexOfRecord(QQ.userData.getBuddies(), paramBuddyRecord);
    if (i < 0)
      return;
    QQ.userData.getBuddies().removeElementAt(i);
    QQ.userData.getBuddyIndex().remove(Long.valueOf(paramBuddyRecord.getUin()));
    removeFromCache(paramBuddyRecord);
    QQ.groupController.onBuddyRemoved(paramBuddyRecord);
    UserDataManager.updateBuddy(paramBuddyRecord, QQ.userData.buddies);
  }

  /**
   * Also removes the record from the recent, new-buddy, temp and stale lists. Returns the pending
   * instance when there is one, else the recent instance, else null.
   */
  public BuddyRecord removeBuddyRecord(BuddyRecord paramBuddyRecord)
  {
    BuddyRecord localBuddyRecord1;
    int i = VectorUtil.indexOf(QQ.userData.getRecentBuddies(), paramBuddyRecord);
    if (i >= 0)
    {
      localBuddyRecord1 = (BuddyRecord)QQ.userData.getRecentBuddies().elementAt(i);
      QQ.userData.getRecentBuddies().removeElementAt(i);
      UserDataManager.updateBuddy(paramBuddyRecord, QQ.userData.recentBuddies);
      QQ.basicHandler.refreshRecentList();
    }
    else
    {
      localBuddyRecord1 = null;
    }
    int j = VectorUtil.indexOf(this.pendingBuddies, paramBuddyRecord);
    if (j >= 0)
    {
      localBuddyRecord1 = (BuddyRecord)this.pendingBuddies.elementAt(j);
      this.pendingBuddies.removeElementAt(j);
      QQ.basicHandler.refreshPendingList();
    }
    int k = VectorUtil.indexOf(QQ.userData.getNewBuddyList(), paramBuddyRecord);
    if (k >= 0)
    {
      QQ.userData.getNewBuddyList().removeElementAt(k);
      UserDataManager.updateBuddy(paramBuddyRecord, QQ.userData.newBuddies);
      QQ.basicHandler.refreshNewBuddyList();
    }
    int m = VectorUtil.indexOf(QQ.userData.getTempBuddyList(), paramBuddyRecord);
    if (m >= 0)
    {
      QQ.userData.getTempBuddyList().removeElementAt(m);
      QQ.smsHandler.onSmsCodeExpired();
    }
    int n = VectorUtil.indexOf(this.staleBuddies, paramBuddyRecord);
    if (n >= 0)
      this.staleBuddies.removeElementAt(n);
    return localBuddyRecord1;
  }

  /**
   * An invalid uin returns null without lookup.
   */
  public CommonBuddyRecord getCommonBuddy(long paramLong){
    if (!QQ.isValidUin(paramLong))
      return null;
    return QQ.userData.findCommonBuddy(paramLong);
  }

  /**
   * The main list is searched first, then the pending list through a probe record built from the
   * uin; an invalid uin returns null.
   */
  public BuddyRecord findBuddyOrPending(long paramLong)
  {
    BuddyRecord localBuddyRecord2;
    if (!QQ.isValidUin(paramLong))
    {
      localBuddyRecord2 = null;
    }
    else
    {
      if (QQ.userData.findBuddy(paramLong) != null){
          return QQ.userData.findBuddy(paramLong);
      }
      BuddyRecord localBuddyRecord1 = new BuddyRecord(paramLong);
      int i = VectorUtil.indexOf(this.pendingBuddies, localBuddyRecord1);
      if(i >= 0){
        localBuddyRecord2 = (BuddyRecord)this.pendingBuddies.elementAt(i);
      }
      else{
          localBuddyRecord2 = null;
      }

    }
    return localBuddyRecord2;
  }

  /**
   * Sets state 20 and group list index 0 on the main and pending lists, then refreshes the list
   * view once.
   */
  public void resetAllStatus() {
	  Enumeration enumeration = ((Vector) (QQ.userData.getBuddies())).elements();

	  do {
	    if (!enumeration.hasMoreElements())
	      break;
	    BuddyRecord buddyrecord = (BuddyRecord) enumeration.nextElement();
	    buddyrecord.setOnlineState((short) 20);
	    buddyrecord.setGroupListIndex((byte) 0);
	  } while (true);
	  Enumeration enumeration1 = pendingBuddies.elements();
	  do {
	    if (!enumeration1.hasMoreElements())
	      break;
	    BuddyRecord buddyrecord1 = (BuddyRecord) enumeration1.nextElement();
	    buddyrecord1.setOnlineState((short) 20);
	    buddyrecord1.setGroupListIndex((byte) 0);
	  } while (true);
	  QQ.basicHandler.refreshBuddyList(null);
  }

  /**
   * Refreshes just this record and returns true only when insertSorted reports an insertion.
   */
  public boolean addToCache(BuddyRecord paramBuddyRecord)
  {
    synchronized (this.cachedBuddies)
    {
      if (VectorUtil.insertSorted(this.cachedBuddies, paramBuddyRecord, comparator))
      {
        QQ.basicHandler.refreshBuddyList(paramBuddyRecord);
        return true;
      }
      return false;
    }
  }

  /**
   * Preloading the counter to the timeout sends the first status query on the next tick, unless
   * the network is suspended, and then every poll_timeout ticks until resumePolling.
   */
  public void armPollTimer()
  {
    pausePolling();
    this.poll_duration = this.poll_timeout;
  }

  /**
   * Caps the new-buddy list at 10; an added record gets state 20 and type 4 before the view
   * refreshes.
   */
  public boolean addToNewBuddies(BuddyRecord paramBuddyRecord)
  {
    if (VectorUtil.addWithLimit(QQ.userData.getNewBuddyList(), paramBuddyRecord, 10))
    {
      paramBuddyRecord.setOnlineState((short)20);
      paramBuddyRecord.setType((short)4);
      QQ.basicHandler.refreshNewBuddyList();
      return true;
    }
    return false;
  }

  /**
   * Asks for list types 2 and 3, each from sequence 0, then resumeStatusSync disarms the scheduled
   * resend.
   */
  public void requestStatusSync()
  {
    byte[] arrayOfByte = new byte[] { 2, 3 };
    QQ.commEngine.getStatusList(arrayOfByte, new long[] { 0L, 0L }, this);
    resumeStatusSync();
  }

  /**
   * Updates the uin index and the group controller only when addUnique actually adds the record.
   */
  public boolean registerBuddy(BuddyRecord paramBuddyRecord)
  {
    if (VectorUtil.addUnique(QQ.userData.getBuddies(), paramBuddyRecord))
    {
      QQ.userData.getBuddyIndex().put(paramBuddyRecord.getUin(), paramBuddyRecord);
      QQ.groupController.onBuddyAdded(paramBuddyRecord);
      return true;
    }
    return false;
  }

  /**
   * i is 1 unless user data is in saving mode and gates only the record request near the end.
   */
  public void onTimerTick(){
    int i;
    if (!QQ.userData.isSavingMode())
      i = 1;
    else
      i = 0;
    if (this.running)
      return;
    if (!this.sync_all_groups){
      // With the counter at 0 the request goes out on the second tick, and enableFriendSync then
      // re-sets the flag, so it is sent once per arming.
      if (this.group_sync_duration >= 1)
      {
        this.group_sync_duration = 0;
        requestMemberSeq();
        enableFriendSync();
      }
      this.group_sync_duration = (1 + this.group_sync_duration);
    }
    if (!this.pull_sync)
    {
      if (this.brief_poll_duration >= 8)
      {
        this.brief_poll_duration = 0;
        requestMessageSeq();
      }
      this.brief_poll_duration = (1 + this.brief_poll_duration);
    }
    if (!this.pull_online)
    {
      if (this.heartbeat_poll_duration >= 5)
      {
        this.heartbeat_poll_duration = 0;
        requestFriendFlags();
      }
      this.heartbeat_poll_duration = (1 + this.heartbeat_poll_duration);
    }
    if (!this.all_buddies_synced)
    {
      if (this.buddy_sync_duration >= 8)
      {
        this.buddy_sync_duration = 0;
        syncNextBatch();
      }
      this.buddy_sync_duration = (1 + this.buddy_sync_duration);
    }
    if (!this.poll_enabled){
      // While the network is suspended, the counter runs past 960 and then forces the disconnected
      // state and a reconnect instead of querying.
      if (NetworkInfoReceiver.getState() == NetworkInfo.State.SUSPENDED){
        if (this.poll_duration > 960){
          this.poll_duration = 0;
          NetworkInfoReceiver.setState(NetworkInfo.State.DISCONNECTED);
          QQ.statusController.reconnect();
        }
      }
      else if (this.poll_duration >= this.poll_timeout)
      {
        this.poll_duration = 0;
        // Clearing the queue before a new round keeps pages from an unfinished round out of the
        // next refreshAll.
        this.pendingQueries.removeAllElements();
        requestRecentSeq();
      }
      this.poll_duration = (1 + this.poll_duration);
    }
    if (!this.check_mobile_status){
      // scheduleStatusSync presets the counter to 1, so the request goes out on the very next
      // tick.
      if (this.status_poll_duration >= 1)
      {
        this.status_poll_duration = 0;
        requestStatusSync();
      }
      this.status_poll_duration = (1 + this.status_poll_duration);
    }
    if (!this.pull_refresh){
      if (this.save_poll_duration >= 15)
      {
        this.save_poll_duration = 0;
        // The record request goes out only outside saving mode; the face-index request goes out
        // every time.
        if (i != 0)
          QQ.commEngine.requestRecords((byte)1, QQ.recordManager);
        QQ.serverController.requestFaceIndex(QQ.userData.getStatus());
        resumeProfileSync();
      }
      this.save_poll_duration = (1 + this.save_poll_duration);
    }
  }

  /**
   * Caps the pending list at 20; an added record gets state 10 and, unless its type is 10, type 2.
   */
  public boolean addToPendingBuddies(BuddyRecord paramBuddyRecord)
  {
    if (VectorUtil.addWithLimit(this.pendingBuddies, paramBuddyRecord, 20))
    {
      paramBuddyRecord.setOnlineState((short)10);
      if (paramBuddyRecord.type != 10)
        paramBuddyRecord.setType((short)2);
      QQ.basicHandler.refreshPendingList();
      return true;
    }
    return false;
  }

  public void stopRunning()
  {
    this.running = false;
  }

  /**
   * Sends a single-uin state query, and only when the record reports it needs one.
   */
  public void requestBuddyStatus(BuddyRecord paramBuddyRecord)
  {
    if (!paramBuddyRecord.needsStateQuery())
      return;
    byte[] arrayOfByte1 = new byte[1];
    long[] arrayOfLong = new long[1];
    byte[] arrayOfByte2 = new byte[1];
    arrayOfByte1[0] = 1;
    arrayOfByte2[0] = 1;
    arrayOfLong[0] = paramBuddyRecord.getUin();
    QQ.commEngine.getBuddyState(arrayOfByte1, arrayOfLong, arrayOfByte2, this);
  }

  public void startRunning()
  {
    this.running = true;
  }

  /**
   * Clears the offline, buddy, heartbeat, polling, profile and status flags, which arms their
   * resends in onTimerTick, while re-setting sync_all_groups; keep-alive stops and user data is
   * flushed.
   */
  public void shutdown()
  {
    enableFriendSync();
    pauseOfflineSync();
    pauseBuddySync();
    pauseHeartbeat();
    QQ.statusController.stopKeepAlive();
    pausePolling();
    pauseProfileSync();
    pauseStatusSync();
    QQ.userData.flush();
  }

  public void pauseFriendSync()
  {
    this.sync_all_groups = false;
  }

  /**
   * Presetting the counter to 1 makes the tick after this send requestStatusSync.
   */
  public void scheduleStatusSync()
  {
    this.status_poll_duration = 1;
    pauseStatusSync();
  }

  /**
   * Zeroes every sequence, sets running and re-sets every sync flag with its counter at 0, so
   * timed resends stay idle until something clears a flag and stopRunning is called.
   */
  protected void resetState()
  {
    this.sync_index = 0;
    this.easemobSeq = 0;
    this.buddySeq = 0;
    this.online_seq = 0;
    this.stateSeq = 0L;
    this.resetCounter = 0;
    this.miscCounter = 0;
    startRunning();
    resumeBuddySync();
    resumePolling();
    resumeOfflineSync();
    enableFriendSync();
    resumeHeartbeat();
    enableGroupSync();
    resumeProfileSync();
  }

  /**
   * Returns the live vector; changes made through it affect this manager's lookups.
   */
  public Vector getPendingBuddies()
  {
    return this.pendingBuddies;
  }

  /**
   * Empties the pending and stale lists; the main buddy list and the sorted cache are left as they
   * are.
   */
  public void clearBuddyCaches()
  {
    if (this.pendingBuddies != null)
      this.pendingBuddies.clear();
    if (this.staleBuddies != null)
      this.staleBuddies.clear();
  }

  /** Mobile QQ information (command 0x83) or mobile QQ states (0x84) of buddies. */
  public void applyFriendInfo(ImMsg paramImMsg)
  {
    // Both apply methods return true for every message, so a handled 0x83 or 0x84 always ends in
    // one full refresh; other commands change nothing.
    boolean changed = false;
    if (paramImMsg.getCommand() == 0x83)
      changed = applyMqqInfo(paramImMsg);
    else if (paramImMsg.getCommand() == 0x84)
      changed = applyMqqIngInfo(paramImMsg);
    if (changed)
      QQ.basicHandler.refreshBuddyList(null);
  }

  /** Sets the nickname (when given) and the face (when not negative) of a buddy. */
  public void updateBuddyInfo(long paramLong, String paramString, short paramShort)
  {
    BuddyRecord localBuddyRecord = findBuddyOrPending(paramLong);
    if (localBuddyRecord == null)
      return;
    if (paramString != null)
      localBuddyRecord.setNickname(paramString);
    if (paramShort >= 0)
      localBuddyRecord.setFace(paramShort);
    // Saved before the refresh so the view shows what is stored.
    localBuddyRecord.saveToDb(false);
    QQ.basicHandler.refreshBuddyList(localBuddyRecord);
  }
}
