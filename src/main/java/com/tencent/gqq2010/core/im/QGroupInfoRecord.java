/*
 * Represents one group in the user's group list: its server details, sync state, unread messages
 * and the row that stores it in the qq_qGroupList_detail table. Messages are kept newest first and
 * capped at 100, and the unread count only shows while the record is dirty. saveToDb updates the
 * row matching uin and list id, or inserts one when none matched, and fromCursor rebuilds a record
 * from such a row. A static cache of up to 100 members, shared by all groups, keeps the most
 * recently used entries at its end.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Vector;

public class QGroupInfoRecord extends CommonBuddyRecord implements TableData
{
	private long constructorUin;
	private String intro;
	private String notice;
	private long[] memberUins;
	private long groupCode;
	private byte groupType;
	private String groupName;
	/**
	 * Together with the uin, this is the row key used by saveToDb.
	 */
	private Long listId;
	private long rowId;
	/**
	 * Set to 0 or 1 by the controller; getFace derives the icon from it and from groupType.
	 */
	private byte syncState;
	protected boolean infoFinished;
	/**
	 * Capped at 100 by markDirty, and read as 0 while the record is not dirty.
	 */
	private int unreadCount;

	protected QGroupInfoRecord(long uin)
	{
		this.syncState = (byte)0;

		this.groupType = (byte)1;

		this.groupName = "";

		this.listId = Long.valueOf(0L);

		this.infoFinished = false;

		this.unreadCount = 0;

		this.uin = uin;
		super.setType((short)5);
	}

	/**
	 * Least-recently-used cache: an equal entry is removed before re-adding, and at 100 entries
	 * the oldest at index 0 is evicted. Example: with 100 entries, caching a new uin drops index 0
	 * and appends the new entry at index 99.
	 */
	public static synchronized void cacheMemberInfo(long memberUin, short face, String nickname)
	{
		QGroupMember member = new QGroupMember(memberUin);
		member.nickname = ((nickname == null) ? "" : nickname);

		member.face = face;
		if (memberCache.contains(member))
			memberCache.removeElement(member);
		if (memberCache.size() >= 100)
			memberCache.removeElementAt(0);
		memberCache.addElement(member);
	}

	/**
	 * A hit is moved to the end so it counts as most recently used; a miss returns null.
	 */
	public static synchronized QGroupMember getCachedMember(long memberUin)
	{
		QGroupMember member = new QGroupMember(memberUin);
		int index = memberCache.indexOf(member);
		if (index == -1)
			return null;
		member = (QGroupMember)memberCache.elementAt(index);
		memberCache.removeElementAt(index);
		memberCache.addElement(member);
		return member;
	}

	public long getGroupCode()
	{
		return this.groupCode;
	}

	protected void setGroupType(byte groupType)
	{
		this.groupType = groupType;
	}

	public void setUnreadCount(int unreadCount)
	{
		this.unreadCount = unreadCount;
	}

	protected void setGroupCode(long groupCode)
	{
		this.groupCode = groupCode;
	}

	/**
	 * The newest message goes to index 0; at 100 messages the last, oldest one is dropped first.
	 */
	protected void addMessage(MsgRecord message)
	{
		synchronized(this.messages)
		{
			if (this.messages.size() >= 100)
				this.messages.removeElementAt(this.messages.size() - 1);
			this.messages.insertElementAt(message, 0);
		}
	}

	public void setListId(Long listId)
	{
		this.listId = listId;
	}

	protected void setNotice(String notice)
	{
		this.notice = notice;
	}

	public void setMemberUins(long[] memberUins)
	{
		this.memberUins = memberUins;
	}

	@Override
	public long insertRow(SQLiteDatabase database)
	{
		ContentValues values = new ContentValues();
		values.put("qGroupList_id", this.listId);
		values.put("qGroupUin", Long.valueOf(getUin()));
		values.put("qGroupCode", Long.valueOf(getGroupCode()));
		values.put("groupType", Byte.valueOf(getGroupType()));
		values.put("groupName", getDisplayName());
		values.put("groupFace", Short.valueOf(getFace()));
		values.put("constructorUin", Long.valueOf(getConstructorUin()));
		values.put("groupIsGroupInfoAndMemberListFinished", Boolean.valueOf(this.infoFinished));

		// Keeps the id returned by insert, which SQLiteDatabase.insert reports as -1 on failure.
		this.rowId = database.insert("qq_qGroupList_detail", null, values);
		return this.rowId;
	}

	protected void setConstructorUin(long constructorUin)
	{
		this.constructorUin = constructorUin;
	}

	protected void setIntro(String intro)
	{
		this.intro = intro;
	}

	/**
	 * Returns true only when the state actually changed.
	 */
	public boolean updateSyncState(byte state)
	{
		boolean changed = true;
		if (this.syncState == state)
			return false;
		this.syncState = state;
		return changed;
	}

	protected void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public byte getGroupType()
	{
		return this.groupType;
	}

	public byte getSyncState()
	{
		return this.syncState;
	}

	/**
	 * Copies all messages in order, then clears them and the unread count under the same lock, so
	 * no message can be added between copy and clear.
	 */
	public Vector takeMessages()
	{
		synchronized(this.messages)
		{
			clearUnread();
			Vector result = new Vector(this.messages.size());
			for (int i = 0; i < this.messages.size(); ++i)
				result.addElement(this.messages.elementAt(i));
			clearMessages();
			return result;
		}
	}

	/**
	 * Removes the newest message (or returns null if there is none) and counts one message as
	 * read. When the count reaches 0, the record stops being dirty and the change is reported.
	 * Example: unread 1 becomes 0 and dirty is cleared.
	 */
	public MsgRecord pollMessage()
	{
		synchronized(this.messages)
		{
			MsgRecord message = null;
			if (this.messages.size() > 0)
			{
				message = (MsgRecord)this.messages.firstElement();
				this.messages.removeElementAt(0);
			}
			if (this.unreadCount > 0)
				--this.unreadCount;
			if (this.unreadCount <= 0)
			{
				this.dirty = false;
				QQ.recordManager.onRecordChanged(this);
			}
			return message;
		}
	}

	public void clearUnread()
	{
		this.dirty = false;
		this.unreadCount = 0;
		QQ.recordManager.onRecordChanged(this);
	}

	public void saveMessages()
	{
		synchronized(this.messages)
		{
			if (this.messages.size() == 0)
				return;
			QQ.userData.setMessages(this.uin, this.messages);
		}
	}

	/**
	 * Saves only the newest message.
	 */
	public void saveFirstMessage()
	{
		synchronized(this.messages)
		{
			if (this.messages.size() == 0)
				return;
			Vector first = new Vector(1);
			first.add(this.messages.firstElement());
			QQ.userData.setMessages(this.uin, first);
		}
	}

	public void clearMessages()
	{
		synchronized(this.messages)
		{
			this.messages.clear();
		}
	}

	public String getNotice()
	{
		return ((this.notice == null) ? "" : this.notice);
	}

	public String getIntro()
	{
		return ((this.intro == null) ? "" : this.intro);
	}

	public long getConstructorUin()
	{
		return this.constructorUin;
	}

	public long[] getMemberUins()
	{
		return ((this.memberUins == null) ? new long[0] : this.memberUins);
	}

	public int getUnreadCount()
	{
		return (this.dirty) ? this.unreadCount : 0;
	}

	/**
	 * The row is matched on both uin and list id, so the same group in different lists keeps
	 * separate rows.
	 */
	public void saveToDb()
	{
		ContentValues values = new ContentValues();
		values.put("qGroupCode", Long.valueOf(getGroupCode()));
		values.put("groupType", Byte.valueOf(getGroupType()));
		values.put("groupName", getDisplayName());
		values.put("groupFace", Short.valueOf(getFace()));
		values.put("constructorUin", Long.valueOf(getConstructorUin()));
		values.put("groupIsGroupInfoAndMemberListFinished", Boolean.valueOf(this.infoFinished));

		// insert a new row when no existing row was updated
		if (SQLiteManager.updateRows(this, "qq_qGroupList_detail", values, "qGroupUin=? and qGroupList_id=?", new String[] { String.valueOf(this.uin), String.valueOf(this.listId) }) == 0)
			insertRow(SQLiteManager.getDefaultDatabase());
	}

	public long getRowId()
	{
		return this.rowId;
	}

	@Override
	public int getPendingCount()
	{
		return getUnreadCount();
	}

	/**
	 * Each call adds one unread message; for example, 99 becomes 100 and further calls stay at
	 * 100.
	 */
	@Override
	public synchronized void markDirty()
	{
		super.markDirty();
		++this.unreadCount;
		if (this.unreadCount < 100)
			return;
		this.unreadCount = 100;
	}

	/**
	 * Ignores the stored face: state 0 gives -100; otherwise type 0 gives -102 and any other type
	 * gives -101. insertRow and saveToDb store this derived value.
	 */
	@Override
	public short getFace()
	{
		return (getSyncState() == 0) ? (short)-100 : (getGroupType() == 0) ? (short)-102 : (short)-101;
	}

	@Override
	public String getDisplayName()
	{
		return ((this.groupName == null) || (this.groupName.length() == 0)) ? "" : this.groupName;
	}

	/**
	 * Builds a new record rather than filling this one. The uin starts at 0 and is then read from
	 * the row, and the finished flag is true only for a stored 1.
	 */
	@Override
	public TableData fromCursor(Cursor cursor)
	{
		QGroupInfoRecord record = new QGroupInfoRecord(0L);
		record.rowId = cursor.getLong(cursor.getColumnIndex("_ID"));
		record.listId = Long.valueOf(cursor.getLong(cursor.getColumnIndex("qGroupList_id")));
		record.uin = cursor.getLong(cursor.getColumnIndex("qGroupUin"));
		record.groupCode = cursor.getLong(cursor.getColumnIndex("qGroupCode"));
		record.groupType = (byte)cursor.getInt(cursor.getColumnIndex("groupType"));
		record.groupName = cursor.getString(cursor.getColumnIndex("groupName"));
		record.face = (short)cursor.getInt(cursor.getColumnIndex("groupFace"));
		record.constructorUin = cursor.getLong(cursor.getColumnIndex("constructorUin"));
		record.infoFinished = (cursor.getInt(cursor.getColumnIndex("groupIsGroupInfoAndMemberListFinished")) == 1);
		return record;
	}

	@Override
	public void createTable(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE IF NOT EXISTS qq_qGroupList_detail (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,qGroupList_id INTEGER,qGroupUin INTEGER,qGroupCode INTEGER,groupType INTEGER,groupName INTEGER,groupFace INTEGER,constructorUin INTEGER,groupIsGroupInfoAndMemberListFinished INTEGER);");
	}

	/**
	 * Shared by all groups and accessed through cacheMemberInfo and getCachedMember under the
	 * class lock.
	 */
	static Vector memberCache = new Vector(101);
}
