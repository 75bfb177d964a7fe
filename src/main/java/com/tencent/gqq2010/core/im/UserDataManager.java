/*
 * Stores and restores one account's IM data in a local SQLite store: buddy lists with their detail
 * rows, recent-contact references, chat-group lists, group-category info, group members, self info
 * and options. Savers write a main row first so its row id can key the detail rows, and most of
 * them wrap their writes in a transaction on the default database. Loaders find the main row by
 * owner uin (and list type), then attach its detail rows. Recent lists hold only references (a
 * type plus a detail-table row id), so the referenced lists must be saved before saveRecentList
 * and loaded into UserData before loadBuddyListWithRecent.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class UserDataManager {
   /**
    * Held by saveBuddyList and saveRecentList, which both delete and reinsert rows keyed by list
    * row ids.
    */
   private static Object buddyLock = new Object();
   private static Object recentLock = new Object();
   /**
    * Held by saveGroupInfo; saveGroupList and saveGroupMembers run without a lock.
    */
   private static Object groupLock = new Object();

   /**
    * Removes every detail row whose buddy_list_id matches and returns the count from deleteRows;
    * the new BuddyRecord only tells deleteRows which record type to use.
    */
   public static int deleteBuddiesInList(long listId) {
      BuddyRecord br = new BuddyRecord(0L);
      return SQLiteManager.deleteRows(br, "qq_buddy_list_detail", "buddy_list_id=?", new String[] { "" + listId });
   }

   /**
    * Looks up the stored detail row for this uin inside one buddy list and returns its row id, or
    * -1 when none exists; rd supplies the record type for the query.
    */
   private static long findBuddyRowId(long buddyListID, long uin, BuddyRecord rd) {
      BuddyRecord br = (BuddyRecord)SQLiteManager.queryFirst(rd, "qq_buddy_list_detail", (String[])null, "buddy_list_id=? and uin=?", new String[] { buddyListID + "", uin + "" });
      return br != null ? br.getRowId() : -1L;
   }

   /**
    * Same lookup as findBuddyRowId, but in the group detail table, matched on list id and group
    * uin; returns -1 when absent.
    */
   private static long findGroupInfoRowId(long groupListID, long uin, QGroupInfoRecord rd) {
      QGroupInfoRecord gr = (QGroupInfoRecord)SQLiteManager.queryFirst(rd, "qq_qGroupList_detail", (String[])null, "qGroupList_id=? and qGroupUin=?", new String[] { groupListID + "", uin + "" });
      return gr != null ? gr.getRowId() : -1L;
   }

   /**
    * No where clause, so this returns whichever selfInfo row the query yields first, regardless of
    * uin; loadSelfInfoByUin filters by uin.
    */
   public static UserData$SelfInfo loadSelfInfo(UserData u) {
      UserData$SelfInfo si = new UserData$SelfInfo(Objects.requireNonNull(u));
      return (UserData$SelfInfo)SQLiteManager.queryFirst(si, "qq_selfInfo", (String[])null, (String)null, (String[])null);
   }

   /**
    * Turns a recent list's cache rows back into live objects: each row gives a type and a
    * detail-table row id, that row is fetched to learn its uin, and the matching object already
    * held by u is appended to ret. Results follow the query's row order and are the same instances
    * u holds.
    */
   private static Vector collectRecentBuddies(UserData u, long listRowID, Vector ret) {
      RecentBuddyCacheRecord rc = new RecentBuddyCacheRecord(0);
      List records = SQLiteManager.query2(rc, "qq_recent_buddy_cache", (String[])null, "recentRecordListID=?", new String[] { "" + listRowID }, null, null, null, null);

      for(int i = 0; i < records.size(); ++i) {
         TableData r = (TableData)records.get(i);
         if (r != null && r instanceof RecentBuddyCacheRecord) {
            RecentBuddyCacheRecord b = (RecentBuddyCacheRecord)r;
            // 1: row of the buddy detail table, 2: row of the group detail table
            switch(b.recordType) {
            case 1:
               // A loaded buddy serves as the query template, so with no buddies in u every type-1
               // entry is skipped.
               if (u.getBuddies().size() > 0) {
                  BuddyRecord temp = (BuddyRecord)SQLiteManager.queryFirst((TableData)u.getBuddies().get(0), "qq_buddy_list_detail", (String[])null, "_ID=?", new String[] { "" + b.recordId });
                  if (temp != null) {
                     BuddyRecord rb = (BuddyRecord)u.getBuddyIndex().get(Long.valueOf(temp.getUin()));
                     ret.add(rb);
                  }
               }
               break;
            case 2:
               if (u.getGroupList().size() > 0) {
                  QGroupInfoRecord g1 = (QGroupInfoRecord)SQLiteManager.queryFirst((TableData)u.getGroupList().get(0), "qq_qGroupList_detail", (String[])null, "_ID=?", new String[] { b.recordId + "" });
                  if (g1 != null) {
                     // Linear scan for the first group with that uin; if none matches, the entry
                     // is dropped.
                     Iterator ite = u.getGroupList().iterator();

                     while(ite.hasNext()) {
                        QGroupInfoRecord t = (QGroupInfoRecord)ite.next();
                        if (t.getUin() == g1.uin) {
                           ret.add(t);
                           break;
                        }
                     }
                  }
               }
            }
         }
      }

      return ret;
   }

   /**
    * Saves the list's main row, deletes its old detail rows, then reinserts each element stamped
    * with the list's row id, so stored details mirror the in-memory list. Elements that are
    * neither BuddyRecord nor QGroupInfoRecord are skipped. Lists of type "buddy" (any case) are
    * then passed to search indexing, after the lock is released.
    */
   public static void saveBuddyList(long selfUin, BuddyListRecord buddies) {
      synchronized(buddyLock) {
         SQLiteManager.getDefaultDatabase().beginTransaction();
         // Must come first: a new list gets its row id here, and both the delete and the inserts
         // key on it.
         buddies.save();
         deleteBuddiesInList(buddies.getRowId());

         for(int i = 0; i < buddies.getElements().size(); ++i) {
            CommonBuddyRecord c = (CommonBuddyRecord)buddies.getElements().get(i);
            if (c instanceof BuddyRecord) {
               BuddyRecord cb = (BuddyRecord)buddies.getElements().get(i);
               cb.setBuddyListId(buddies.getRowId());
               cb.insertRow(SQLiteManager.getDefaultDatabase());
            } else if (c instanceof QGroupInfoRecord) {
               QGroupInfoRecord qr = (QGroupInfoRecord)buddies.getElements().get(i);
               qr.setListId(Long.valueOf(buddies.getRowId()));
               qr.insertRow(SQLiteManager.getDefaultDatabase());
            }
         }

         SQLiteManager.getDefaultDatabase().setTransactionSuccessful();
         SQLiteManager.getDefaultDatabase().endTransaction();
      }

      if (buddies.type.equalsIgnoreCase("buddy")) {
         SearchDBTools.startIndex(buddies.getElements());
      }

   }

   /**
    * Stamps the owner uin before saving because loadGroupList and removeGroupList find the main
    * row by uin; each group then gets the list's row id and saves itself. Old detail rows are not
    * cleared here, unlike saveBuddyList.
    */
   public static void saveGroupList(long selfUIN, QGroupListTable gt) {
      SQLiteManager.getDefaultDatabase().beginTransaction();
      gt.uin = selfUIN;
      gt.save();

      for(int i = 0; i < gt.getItems().size(); ++i) {
         QGroupInfoRecord r = (QGroupInfoRecord)gt.getItems().get(i);
         r.setListId(Long.valueOf(gt.getRowId()));
         r.saveToDb();
      }

      SQLiteManager.getDefaultDatabase().setTransactionSuccessful();
      SQLiteManager.getDefaultDatabase().endTransaction();
   }

   /**
    * Only deletes this buddy's row from the given list, matched on list row id and uin; nothing is
    * written back.
    */
   public static void updateBuddy(BuddyRecord b, BuddyListRecord buddyList) {
      SQLiteManager.deleteRows(b, "qq_buddy_list_detail", "buddy_list_id=? and uin =?", new String[] { buddyList.getRowId() + "", b.uin + "" });
   }

   /**
    * Finds the owner's "recent" main row; if it exists, its cache rows are deleted before the main
    * row. The buddy and group rows those cache rows point to are left in place.
    */
   public static void removeRecentList(UserData u, long selfUIN) {
      BuddyListRecord temp = new BuddyListRecord(Objects.requireNonNull(u), "recent");
      BuddyListRecord record = (BuddyListRecord)SQLiteManager.queryFirst(temp, "qq_buddy_list_main", (String[])null, "selfUin=? and type=?", new String[] { selfUIN + "", "recent" });
      if (record != null) {
         SQLiteManager.deleteRows(new RecentBuddyCacheRecord(0), "qq_recent_buddy_cache", "recentRecordListID=?", new String[] { record.rowId + "" });
         SQLiteManager.deleteRows(temp, "qq_buddy_list_main", "selfUin=? and type=?", new String[] { selfUIN + "", "recent" });
      }

   }

   /**
    * Same two-step removal for a list of any type: detail rows by the found row id, then the main
    * row.
    */
   public static void removeBuddyList(UserData u, long selfUIN, String type) {
      BuddyListRecord temp = new BuddyListRecord(Objects.requireNonNull(u), type);
      BuddyListRecord record = (BuddyListRecord)SQLiteManager.queryFirst(temp, "qq_buddy_list_main", (String[])null, "selfUin=? and type=?", new String[] { selfUIN + "", type });
      if (record != null) {
         deleteBuddiesInList(record.rowId);
         SQLiteManager.deleteRows(temp, "qq_buddy_list_main", "selfUin=? and type=?", new String[] { selfUIN + "", type });
      }

   }

   /**
    * Delegates entirely to selfInfo.save(), with no transaction or lock.
    */
   public static void saveSelfInfo(UserData u, UserData$SelfInfo selfInfo) {
      selfInfo.save();
   }

   /**
    * Writes each recent element as a cache row: type 1 with the row id of the same uin in
    * allBuddyList's detail rows, or type 2 with the row id in gt's group detail rows. These ids
    * come from stored rows, so allBuddyList and gt must be saved first; an unmatched element gets
    * recordId -1, which collectRecentBuddies cannot resolve. Example: buddy uin 10001 stored at
    * _ID 42 gives a cache row (recordType 1, recordId 42, recentListId = recent's row id).
    */
   public static void saveRecentList(UserData u, BuddyListRecord recent, BuddyListRecord allBuddyList, QGroupListTable gt) {
      synchronized(buddyLock) {
         SQLiteManager.getDefaultDatabase().beginTransaction();
         recent.save();
         // Clears this list's previous cache rows so repeated saves do not pile up duplicate
         // references.
         SQLiteManager.deleteRows(new RecentBuddyCacheRecord(0), "qq_recent_buddy_cache", "recentRecordListID=?", new String[] { recent.getRowId() + "" });

         for(int i = 0; i < recent.getElements().size(); ++i) {
            CommonBuddyRecord c = (CommonBuddyRecord)recent.getElements().get(i);
            if (c instanceof BuddyRecord) {
               BuddyRecord cb = (BuddyRecord)recent.getElements().get(i);
               RecentBuddyCacheRecord r = new RecentBuddyCacheRecord(0);
               r.recordId = findBuddyRowId(allBuddyList.getRowId(), cb.getUin(), cb);
               r.recordType = 1;
               r.recentListId = recent.getRowId();
               r.insertRow(SQLiteManager.getDefaultDatabase());
            } else if (c instanceof QGroupInfoRecord) {
               QGroupInfoRecord cb = (QGroupInfoRecord)recent.getElements().get(i);
               RecentBuddyCacheRecord r = new RecentBuddyCacheRecord(0);
               r.recordId = findGroupInfoRowId(gt.getRowId(), cb.getUin(), cb);
               r.recordType = 2;
               r.recentListId = recent.getRowId();
               r.insertRow(SQLiteManager.getDefaultDatabase());
            }
         }

         SQLiteManager.getDefaultDatabase().setTransactionSuccessful();
         SQLiteManager.getDefaultDatabase().endTransaction();
      }

   }

   /**
    * Replaces the account's group-category info: existing rows for u's uin are removed, the main
    * row is inserted, and one detail row is written per array index. values, ids, flags and orders
    * are parallel arrays; values.length bounds the loop, so the other three must be at least as
    * long.
    */
   public static void saveGroupInfo(UserData u, GroupInfoMainTable gInfo) {
      synchronized(groupLock) {
         SQLiteManager.getDefaultDatabase().beginTransaction();
         removeGroupInfo(u, u.getSelfUin());
         // The new row id is kept on gInfo so each detail row below can reference it; the long id
         // is narrowed to int.
         gInfo.rowId = Long.valueOf(SQLiteManager.insert(gInfo)).intValue();

         for(int i = 0; i < gInfo.values.length; ++i) {
            GroupInfoDetailTable gInfoDetail = new GroupInfoDetailTable(Objects.requireNonNull(u));
            gInfoDetail.groupInfoId = gInfo.rowId;
            gInfoDetail.groupName = gInfo.values[i];
            gInfoDetail.groupNo = gInfo.ids[i];
            gInfoDetail.groupUinNum = gInfo.flags[i];
            gInfoDetail.groupSeq = gInfo.orders[i];
            SQLiteManager.insert(gInfoDetail);
         }

         SQLiteManager.getDefaultDatabase().setTransactionSuccessful();
         SQLiteManager.getDefaultDatabase().endTransaction();
      }

   }

   /**
    * Appends every cached group-member row, unfiltered, to members; existing contents of the
    * vector are kept.
    */
   public static void loadGroupMembers(Vector members) {
      QGroupMember remmember = new QGroupMember(0L);
      List records = SQLiteManager.query2(remmember, "qq_qGroupCache", (String[])null, (String)null, (String[])null, null, null, null, null);

      for(int i = 0; i < records.size(); ++i) {
         TableData r = (TableData)records.get(i);
         members.add((QGroupMember)r);
      }

   }

   /**
    * Unlike loadSelfInfo, this matches the uin column, returning null when the account has no row.
    */
   public static UserData$SelfInfo loadSelfInfoByUin(UserData u, long selfUin) {
      UserData$SelfInfo si = new UserData$SelfInfo(Objects.requireNonNull(u));
      return (UserData$SelfInfo)SQLiteManager.queryFirst(si, "qq_selfInfo", (String[])null, "uin=?", new String[] { "" + selfUin });
   }

   /**
    * Returns null when no main row exists; otherwise the stored detail rows are appended to the
    * list's elements, and "buddy" lists are indexed for search, as in saveBuddyList.
    */
   public static BuddyListRecord loadBuddyList(UserData u, long selfUIN, String type) {
      BuddyListRecord buddies = new BuddyListRecord(Objects.requireNonNull(u), type);
      buddies = (BuddyListRecord)SQLiteManager.queryFirst(buddies, "qq_buddy_list_main", (String[])null, "selfUin=? and type=?", new String[] { selfUIN + "", type });
      if (buddies != null) {
         List records = loadBuddyDetails(buddies.rowId);
         if (records != null && records.size() > 0) {
            buddies.getElements().addAll(records);
         }

         if (buddies.type.equalsIgnoreCase("buddy")) {
            SearchDBTools.startIndex(buddies.getElements());
         }
      }

      return buddies;
   }

   public static List loadGroupInfoDetails(long groupListID) {
      QGroupInfoRecord record = new QGroupInfoRecord(0L);
      List records = SQLiteManager.query2(record, "qq_qGroupList_detail", (String[])null, "qGroupList_id=?", new String[] { groupListID + "" }, null, null, null, null);
      return records;
   }

   /**
    * Inserts each member as its own row inside one transaction, with QGroupMember.clearCache
    * called first within it.
    */
   public static void saveGroupMembers(Vector members) {
      SQLiteManager.getDefaultDatabase().beginTransaction();
      QGroupMember.clearCache();
      Iterator ite = members.iterator();

      while(ite.hasNext()) {
         QGroupMember m = (QGroupMember)ite.next();
         SQLiteManager.insert(m);
      }

      SQLiteManager.getDefaultDatabase().setTransactionSuccessful();
      SQLiteManager.getDefaultDatabase().endTransaction();
   }

   public static int deleteGroupInfoDetails(long groupInfoID) {
      QGroupInfoRecord r = new QGroupInfoRecord(0L);
      return SQLiteManager.deleteRows(r, "qq_qGroupList_detail", "qGroupList_id=?", new String[] { groupInfoID + "" });
   }

   /**
    * Reads a list's main row and replaces its elements with objects resolved from cache
    * references, which come from u's in-memory buddies and groups, so those must be loaded first.
    */
   public static BuddyListRecord loadBuddyListWithRecent(UserData u, long selfUIN, String type) {
      BuddyListRecord buddies = new BuddyListRecord(Objects.requireNonNull(u), type);
      buddies = (BuddyListRecord)SQLiteManager.queryFirst(buddies, "qq_buddy_list_main", (String[])null, "selfUin=? and type=?", new String[] { selfUIN + "", type });
      if (buddies != null) {
         buddies.setElements(collectRecentBuddies(u, buddies.rowId, new Vector()));
      }

      return buddies;
   }

   public static void deleteSelfInfo(UserData u, long selfUin) {
      UserData$SelfInfo si = new UserData$SelfInfo(Objects.requireNonNull(u));
      SQLiteManager.deleteRows(si, "qq_selfInfo", "uin=?", new String[] { selfUin + "" });
   }

   /**
    * Returns null when the account has no group list; otherwise its detail rows are appended to
    * the items.
    */
   public static QGroupListTable loadGroupList(UserData u, long selfUIN) {
      QGroupListTable buddies = new QGroupListTable(Objects.requireNonNull(u));
      buddies = (QGroupListTable)SQLiteManager.queryFirst(buddies, "qq_qGroupList_main", (String[])null, "uin=?", new String[] { selfUIN + "" });
      if (buddies != null) {
         List records = loadGroupInfoDetails(buddies.getRowId());
         buddies.getItems().addAll(records);
      }

      return buddies;
   }

   private static List loadBuddyDetails(long buddyListId) {
      BuddyRecord record = new BuddyRecord(0L);
      List records = SQLiteManager.query2(record, "qq_buddy_list_detail", (String[])null, "buddy_list_id=?", new String[] { buddyListId + "" }, null, null, null, null);
      return records;
   }

   public static void removeGroupList(UserData u, long selfUIN) {
      QGroupListTable buddies = new QGroupListTable(Objects.requireNonNull(u));
      QGroupListTable gt = (QGroupListTable)SQLiteManager.queryFirst(buddies, "qq_qGroupList_main", (String[])null, "uin=?", new String[] { selfUIN + "" });
      if (gt != null) {
         deleteGroupInfoDetails(gt.getRowId());
         SQLiteManager.deleteRows(buddies, "qq_qGroupList_main", "uin=?", new String[] { selfUIN + "" });
      }

   }

   /**
    * Refills gt's parallel arrays from the detail rows in query order: row i sets orders[i],
    * ids[i], values[i] and flags[i]. The arrays must therefore already hold at least as many slots
    * as there are detail rows.
    */
   public static GroupInfoMainTable loadGroupInfo(UserData u, long selfUIN) {
      GroupInfoMainTable record = new GroupInfoMainTable(Objects.requireNonNull(u));
      GroupInfoMainTable gt = (GroupInfoMainTable)SQLiteManager.queryFirst(record, "qq_groupInfo_main", (String[])null, "uin=?", new String[] { selfUIN + "" });
      if (gt == null) {
         return null;
      } else {
         List gdt = SQLiteManager.query2(new GroupInfoDetailTable(Objects.requireNonNull(u)), "qq_groupInfo_detail", (String[])null, "groupinfo_id=?", new String[] { gt.rowId + "" }, null, null, null, null);

         for(int i = 0; i < gdt.size(); ++i) {
            GroupInfoDetailTable g = (GroupInfoDetailTable)gdt.get(i);
            gt.orders[i] = g.groupSeq;
            gt.ids[i] = g.groupNo;
            gt.values[i] = g.groupName;
            gt.flags[i] = g.groupUinNum;
         }

         return gt;
      }
   }

   /**
    * Detail rows are deleted by the found id before the main row is deleted by _ID; nothing
    * happens when no main row exists.
    */
   public static void removeGroupInfo(UserData u, long selfUIN) {
      GroupInfoMainTable record = new GroupInfoMainTable(Objects.requireNonNull(u));
      GroupInfoMainTable gt = (GroupInfoMainTable)SQLiteManager.queryFirst(record, "qq_groupInfo_main", (String[])null, "uin=?", new String[] { selfUIN + "" });
      if (gt != null) {
         SQLiteManager.deleteRows(record, "qq_groupInfo_detail", "groupinfo_id=?", new String[] { gt.rowId + "" });
         SQLiteManager.deleteRows(record, "qq_groupInfo_main", "_ID=?", new String[] { gt.rowId + "" });
      }

   }

   /**
    * Returns null when no option row exists for the uin.
    */
   public static SelfOptionTable loadSelfOption(UserData u, long selfUIN) {
      SelfOptionTable option = new SelfOptionTable(Objects.requireNonNull(u));
      option = (SelfOptionTable)SQLiteManager.queryFirst(option, "qq_selfOption", (String[])null, "uin=?", new String[] { selfUIN + "" });
      return option;
   }
}
