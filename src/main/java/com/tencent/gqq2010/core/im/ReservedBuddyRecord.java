/*
 * Implements a special buddy record that queues messages in four places. A single pinned slot
 * holds subtype 15, a system vector holds subtype 11, and a recent vector holds the other
 * non-notifying subtypes. A static pending list, shared by every instance, holds notifying
 * subtypes and is periodically written to QQ.userData. pollMessage takes one message at a time in
 * priority order, and drainMessages returns all pending ones. As an HTTP processor, the record
 * turns a response body into a subtype 15 message and hands it to QQ.recordManager.deliverMessage.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;

import java.util.Date;
import java.util.Vector;

public class ReservedBuddyRecord extends CommonBuddyRecord implements IProcessor
{
	private String alias;
	private int msgCount;
	private Vector recentMsgs;
	private Vector systemMsgs;
	private MsgRecord pinnedMsg;
	private boolean hasPinnedMsg;
	private int pendingCount;
	/**
	 * Newest first at index 0; it is written to storage and emptied at 100 entries or whenever
	 * collectMessages runs.
	 */
	private static Vector pendingMsgs = new Vector();

	/**
	 * Only this constructor sets type 7 and the markers msgCount -1 and face -2.
	 */
	protected ReservedBuddyRecord(long uin, String alias)
	{
		this.alias = "";
		this.msgCount = 0;
		this.recentMsgs = new Vector();
		this.systemMsgs = new Vector();
		this.pinnedMsg = null;
		this.hasPinnedMsg = false;
		this.pendingCount = 0;
		this.uin = uin;
		this.alias = alias;
		this.msgCount = -1;
		this.face = -2;
		super.setType((short) 7);
	}

	protected ReservedBuddyRecord(long uin, String alias, short face, int msgCount)
	{
		this.alias = "";
		this.msgCount = 0;
		this.recentMsgs = new Vector();
		this.systemMsgs = new Vector();
		this.pinnedMsg = null;
		this.hasPinnedMsg = false;
		this.pendingCount = 0;
		this.msgCount = msgCount;
		this.uin = uin;
		this.alias = alias;
		this.face = face;
	}

	@Override
	public String getDisplayName()
	{
		// Falls back to the uin as text when the alias is null or empty.
		return (this.alias != null) && (this.alias.length() != 0) ? this.alias : this.uin + "";
	}

	/**
	 * The priority order is pinned message, then system, then recent (skipped when pending is
	 * true), then pending. The vectors are filled at index 0, so taking the last element returns
	 * the oldest.
	 */
	public MsgRecord pollMessage(boolean pending)
	{
		MsgRecord result = null;
		int recentSize = this.recentMsgs.size();
		int systemSize = this.systemMsgs.size();
		if (this.hasPinnedMsg)
		{
			result = this.pinnedMsg;
			this.hasPinnedMsg = false;
		} else if (systemSize > 0)
		{
			result = (MsgRecord) this.systemMsgs.elementAt(systemSize - 1);
			this.systemMsgs.removeElementAt(systemSize - 1);
			systemSize--;
		} else if ((!pending) && (recentSize > 0))
		{
			result = (MsgRecord) this.recentMsgs.elementAt(recentSize - 1);
			this.recentMsgs.removeElementAt(recentSize - 1);
			recentSize--;
		} else if (this.pendingCount > 0)
		{
			Vector messages = collectMessages(getUin());
			if (messages.size() > 0)
			{
				// Example: pendingCount 3 with 5 collected messages gives index 2, and
				// pendingCount drops to 2.
				int index = Math.min(this.pendingCount, messages.size()) - 1;
				result = (MsgRecord) messages.elementAt(index);
				messages.removeElementAt(index);
				this.pendingCount = index;
			}
		}
		// The pinned slot is not counted, so the record can be marked clean while a pinned message
		// was just returned.
		if ((systemSize <= 0) && (recentSize <= 0) && (this.pendingCount <= 0))
		{
			this.dirty = false;
			QQ.recordManager.onRecordChanged(this);
		}
		return result;
	}

	@Override
	public int getPendingCount()
	{
		return this.pendingCount;
	}

	/**
	 * Resets pendingCount to zero, but clears dirty only when the system and recent vectors are
	 * also empty.
	 */
	public Vector drainMessages()
	{
		Vector result = collectMessages(getUin());
		this.pendingCount = 0;
		if ((this.systemMsgs.size() <= 0) && (this.recentMsgs.size() <= 0))
		{
			this.dirty = false;
			QQ.recordManager.onRecordChanged(this);
		}
		return result;
	}

	protected void addMessage(MsgRecord mr)
	{
		if (shouldNotify(mr))
		{
			pendingMsgs.insertElementAt(mr, 0);
			this.pendingCount += 1;
			// Writes the shared list under the system message record's uin; pendingCount keeps its
			// count after the list is emptied.
			if (pendingMsgs.size() >= 100)
			{
				QQ.userData.setMessages(BuddyListManager.systemMessageRecord.getUin(), pendingMsgs);
				pendingMsgs.removeAllElements();
			}
		} else if (mr.getSubType() == 15)
		{
			this.pinnedMsg = mr;
			this.hasPinnedMsg = true;
			// A new pinned message replaces the previous one, and the stored messages for this uin
			// are reduced to it alone.
			QQ.userData.clearMessagesFor(getUin());
			QQ.userData.addMessage(getUin(), this.pinnedMsg);
		} else if (mr.getSubType() == 11)
		{
			this.systemMsgs.insertElementAt(mr, 0);
			// Capped at 100, dropping the oldest entry at the end.
			if (this.systemMsgs.size() > 100)
			{
				this.systemMsgs.removeElementAt(this.systemMsgs.size() - 1);
			}
		} else
		{
			this.recentMsgs.insertElementAt(mr, 0);
			if (this.recentMsgs.size() > 100)
			{
				this.recentMsgs.removeElementAt(this.recentMsgs.size() - 1);
			}
		}
	}

	/**
	 * Returns false for subtypes 11, 12, 14 and 15. Subtypes 12 and 14 therefore go to the recent
	 * vector.
	 */
	private static boolean shouldNotify(MsgRecord mr)
	{
		boolean notify = true;
		switch (mr.getSubType())
		{
		case 11:
		case 12:
		case 14:
		case 15:
			notify = false;
		}
		return notify;
	}

	/**
	 * Merges the shared pending list with stored messages, flushing the pending list to storage
	 * first. It keeps messages sent by uin, or, for uin 10000, any sender at or below 10000. For
	 * the system record it keeps the others too and rewrites the bodies of buddy notices in place.
	 * Example: subtype 1 from 12345 becomes "(12345)拒绝添加您为好友".
	 */
	private static Vector collectMessages(long uin)
	{
		Vector tempVec = new Vector();
		tempVec.addAll(pendingMsgs);
		tempVec.addAll(QQ.userData.loadMessagesRange(10000L, 1, 20, 0L, 0));
		if (pendingMsgs.size() > 0)
		{
			QQ.userData.setMessages(BuddyListManager.systemMessageRecord.getUin(), pendingMsgs);
			pendingMsgs.removeAllElements();
		}
		Vector result = new Vector();
		for (int i = 0; i < tempVec.size(); i++)
		{
			MsgRecord mr = (MsgRecord) tempVec.elementAt(i);
			if ((mr.getSenderUin() == uin) || ((uin == 10000L) && (mr.getSenderUin() <= 10000L)))
			{
				switch (mr.getSubType())
				{
				case 6:
				case 9:
				}
				result.addElement(mr);
			} else if (uin == BuddyListManager.systemMessageRecord.getUin())
			{
				// A request from one who is a buddy by now is dropped; the other notices are about
				// new buddies.
				if (mr.getSubType() == 6 && QQ.buddyManager.getBuddyRecord(mr.getSenderUin()) != null)
				{
					continue;
				}
				result.addElement(mr);
				switch (mr.getSubType())
				{
				case 2:
					mr.setMsgBody("(" + mr.getSenderUin() + ")成功添加您为好友");
					break;
				case 0:
					mr.setMsgBody("(" + mr.getSenderUin() + ")同意您加他为好友");
					break;
				case 1:
					mr.setMsgBody("(" + mr.getSenderUin() + ")拒绝添加您为好友");
					break;
				case 7:
					mr.setMsgBody("(" + mr.getSenderUin() + ")已添加您为好友");
					break;
				case 6:
					mr.setMsgBody("(" + mr.getSenderUin() + ")请求添加您为好友：\n" + mr.getMsgBody());
				}
			}
		}
		return result;
	}

	@Override
	public void onHttpResponse(HttpMsg cookedMsg, HttpMsg originalMsg)
	{
		byte[] buffer = originalMsg.getResponseData();
		// When the decoded text is empty it retries with the platform's default charset.
		String str = PkgTools.bytesToString(buffer, 0, buffer.length);
		if (str.length() <= 0)
		{
			str = new String(buffer);
		}
		MsgRecord mr = new MsgRecord(1, getUin(), QQ.userData.getSelfUin(), str);
		mr.setTimeflag(new Date().getTime());
		// Subtype 15 is the one addMessage stores as the pinned message.
		mr.setSubType(15);
		QQ.recordManager.deliverMessage(getUin(), mr);
	}

	/**
	 * HTTP errors are dropped without any notice.
	 */
	@Override
	public void onHttpError(HttpMsg cookedMsg, HttpMsg response)
	{
	}

	@Override
	public boolean onHttpStatus(HttpMsg cookedMsg, HttpMsg retryMsg, int retCode)
	{
		// Always returns true, whatever the status code.
		return true;
	}
}
