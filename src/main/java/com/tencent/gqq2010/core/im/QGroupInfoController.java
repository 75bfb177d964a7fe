/*
 * Keeps the shared group list in step with the server and drives three timed request loops from
 * tick(). In the list-sync loop (pauseGroupSync, then tick or each group-info reply), groups whose
 * info is unfinished are requested one at a time, and the sync states are saved once none is left.
 * The editing loop starts with startEditingGroup and fetches group info, then member info in
 * batches of up to 20, then online status, and finally hands a sorted buddy list to the group
 * handler. A third loop pulls pending member uins from the record manager and caches their info.
 * onMessage routes each reply to the right loop by comparing group uins.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.im.util.VectorUtil;

import java.util.Vector;

public class QGroupInfoController implements ImListener
{
	/**
	 * True when no list sync is running; tick only re-sends syncNextGroup while this is false.
	 */
	private boolean groupListIdle;
	/**
	 * Ticks since the last list-sync request; tick re-sends once it reaches 10, and each
	 * group-info reply for the list resets it to 0.
	 */
	private int groupListRetryCount;
	/**
	 * Group being edited. It is set by startEditingGroup and cleared together with editingMembers
	 * once online status has been applied.
	 */
	private QGroupInfoRecord editingRecord;
	/**
	 * QGroupMember entries gathered so far for editingRecord; comparing them with its member uins
	 * shows which members are still missing.
	 */
	private Vector editingMembers;
	/**
	 * Countdown in ticks to the next fetchMissingMembers retry; 0 makes the next tick request at
	 * once.
	 */
	private int memberInfoTimer;
	private boolean memberInfoIdle;
	private int groupInfoTimer;
	private boolean groupInfoIdle;
	/**
	 * Group asked for by requestNewGroup; the matching info reply fills it and then clears it.
	 */
	private QGroupInfoRecord newRecord;

	public QGroupInfoController()
	{
		this.groupListIdle = true;

		this.groupListRetryCount = 0;

		this.editingRecord = null;

		this.editingMembers = null;

		this.memberInfoTimer = 0;

		this.memberInfoIdle = true;

		this.groupInfoTimer = 0;

		this.groupInfoIdle = true;

		this.newRecord = null;
	}

	/**
	 * Sets every group's sync state to 0; markGroupsChanged is the counterpart that sets 1.
	 */
	public void resetGroupStates()
	{
		Vector groups = QQ.userData.getGroupList();
		if ((groups == null) || (groups.size() <= 0))
			return;
		for (int i = 0; i < groups.size(); ++i)
			((QGroupInfoRecord)groups.elementAt(i)).updateSyncState((byte)0);
	}

	/**
	 * Invalid uins are ignored. Otherwise the reply is matched against newRecord in onMessage and
	 * passed to onGroupInfo only if the group is already in the list.
	 */
	protected void requestNewGroup(long groupUin)
	{
		if (!(QQ.isValidUin(groupUin)))
			return;
		this.newRecord = new QGroupInfoRecord(groupUin);
		QQ.commEngine.requestGroupInfo(groupUin, this);
	}

	/**
	 * Copies the reply's basic fields onto the listed record with the same uin and marks it dirty
	 * for saving. Intro, notice and members are not copied here, and groups not in the list are
	 * skipped.
	 */
	private void applyGroupInfo(GrpGetInfoEchoMsg infoMsg)
	{
		QGroupInfoRecord record = findGroup(infoMsg.groupUin);
		if (record != null)
		{
			record.setGroupCode(infoMsg.groupCode);
			record.setGroupType(infoMsg.groupType);
			record.setFace(infoMsg.groupFace);
			record.setGroupName(infoMsg.groupName);
			record.setConstructorUin(infoMsg.constructorUin);
			QQ.userData.markGroupDirty(record);
		}
	}

	/**
	 * Last step of an edit. It builds one BuddyRecord per member uin, takes face and nickname from
	 * editingMembers when present, and gives online state 10 to those found in onlineUins. It
	 * hands the list to the group handler and ends the edit. Example: members [1,2,3] with online
	 * [2] give three buddies, with only 2 marked online.
	 */
	private void updateEditingMembers(long[] onlineUins)
	{
		if ((this.editingMembers == null) || (this.editingRecord == null) || (onlineUins == null))
			return;
		Vector buddies = new Vector();
		long[] memberUins = this.editingRecord.getMemberUins();
		for (int i = 0; i < memberUins.length; ++i)
		{
			int index = this.editingMembers.indexOf(new QGroupMember(memberUins[i]));
			QGroupMember member = (index < 0) ? null : (QGroupMember)this.editingMembers.elementAt(index);
			BuddyRecord buddy = new BuddyRecord(memberUins[i]);
			if (member != null)
			{
				buddy.setFace(member.face);
				buddy.setNickname(member.nickname);
			}
			for (int k = 0; k < onlineUins.length; ++k)
			{
				if (memberUins[i] != onlineUins[k])
					continue;
				buddy.setOnlineState((short)10);
				break;
			}
			// Inserting in order keeps the handler's list sorted by the buddy comparator without a
			// separate sort.
			VectorUtil.insertSorted(buddies, buddy, BuddyListManager.getComparator());
		}
		QQ.groupHandler.onGroupMembers(0, buddies);
		this.editingRecord = null;
		this.editingMembers = null;
	}

	/**
	 * Records a member-info batch for the edited group; an empty batch or mismatched array lengths
	 * drop the whole batch. A member already present is removed and re-added, so a repeated reply
	 * replaces the entry rather than duplicating it.
	 */
	private void storeMembers(long[] memberUins, String[] nicknames, short[] faces)
	{
		if ((this.editingRecord == null) || (memberUins == null) || (nicknames == null) || (faces == null) || (memberUins.length == 0) || (memberUins.length != nicknames.length) || (memberUins.length != faces.length))
			return;
		for (int i = 0; i < memberUins.length; ++i)
		{
			QGroupMember member = new QGroupMember(memberUins[i]);
			int index = this.editingMembers.indexOf(member);
			if (index >= 0)
				this.editingMembers.removeElementAt(index);
			member.face = faces[i];
			member.nickname = ((nicknames[i] == null) ? "" : nicknames[i]);
			this.editingMembers.addElement(member);
		}
	}

	/**
	 * Same checks as storeMembers, but the batch goes to the static cache on QGroupInfoRecord
	 * instead of the edit.
	 */
	private void cacheMembers(long[] memberUins, String[] nicknames, short[] faces)
	{
		if ((memberUins == null) || (nicknames == null) || (faces == null) || (memberUins.length == 0) || (memberUins.length != nicknames.length) || (memberUins.length != faces.length))
			return;
		for (int i = 0; i < memberUins.length; ++i)
			QGroupInfoRecord.cacheMemberInfo(memberUins[i], faces[i], ((nicknames[i] == null) ? "" : nicknames[i]));
	}

	/**
	 * Requests info for the first group not yet finished. When every group is finished, it saves
	 * the sync states and ends list sync. The reply comes back through onMessage, which calls this
	 * again, so groups are fetched one at a time.
	 */
	private void syncNextGroup()
	{
		Vector groups = QQ.userData.getGroupList();
		QGroupInfoRecord record = null;
		for (int i = 0; i < groups.size(); ++i)
		{
			if (QQ.userData.isGroupInfoFinished((QGroupInfoRecord)groups.elementAt(i)))
				continue;
			record = (QGroupInfoRecord)groups.elementAt(i);
			break;
		}
		if (record == null)
		{
			saveGroups();
			markGroupListIdle();
			return;
		}
		QQ.commEngine.requestGroupInfo(record.getUin(), this);
	}

	/**
	 * Example: [code, 7, 8] requests info for members 7 and 8 of the group with that code. Codes
	 * not in the list are dropped.
	 */
	private void requestNextMemberInfo()
	{
		// first entry is the group code, the rest are member uins
		long[] pending = QQ.recordManager.collectGroupUins();
		if ((pending == null) || (pending.length < 2))
			return;
		QGroupInfoRecord record = findGroupByCode(pending[0]);
		if (record == null)
			return;
		long[] memberUins = new long[pending.length - 1];
		System.arraycopy(pending, 1, memberUins, 0, memberUins.length);
		requestMemberInfo(record.getUin(), memberUins);
	}

	/**
	 * Requests the next batch of members the edit still lacks, at most 20 at a time. Example: 45
	 * member uins with 20 stored give a batch of min(25, 20) = 20, and 40 stored give 5. Once the
	 * counts match, the member loop stops and online status is requested.
	 */
	private void fetchMissingMembers()
	{
		if ((this.editingMembers == null) || (this.editingRecord == null))
			return;
		long[] memberUins = this.editingRecord.getMemberUins();
		if (this.editingMembers.size() == memberUins.length)
		{
			resetMemberInfoIdle();
			finishEditingGroup();
			return;
		}
		// More stored members than uins leaves nothing to request.
		if (memberUins.length - this.editingMembers.size() < 0)
			return;
		int count = 0;
		long[] missing = new long[Math.min(memberUins.length - this.editingMembers.size(), 20)];
		int j = 0;
		while (j < memberUins.length)
		{
			if (!(this.editingMembers.contains(new QGroupMember(memberUins[j]))))
			{
				missing[(count++)] = memberUins[j];
				if (count == missing.length)
					break;
			}
			++j;
		}
		// The request goes out only when the batch was filled to its computed size.
		if (count == missing.length)
			requestMemberInfo(this.editingRecord.getUin(), missing);
	}

	/**
	 * Needs both edit fields set; the status reply then arrives as subcommand 11.
	 */
	private void finishEditingGroup()
	{
		if ((this.editingRecord == null) || (this.editingMembers == null))
			return;
		requestGroupDetail(this.editingRecord);
	}

	private void markGroupListIdle()
	{
		this.groupListIdle = true;
	}

	protected void requestMemberInfo(long groupUin, long[] memberUins)
	{
		QQ.commEngine.requestGroupMemberInfo(groupUin, memberUins, this);
	}

	/**
	 * Reply type 1 is reported as an error and stops here. Command 109 with result 0 is dispatched
	 * by subcommand: 4 for group info, 11 for member online status and 12 for member info. Results
	 * 1 to 5 are reported. Command 112 with reply type 0 triggers a refresh.
	 */
	@Override
	public void onMessage(ImMsg msg)
	{
		if (msg.getReplyType() == 1)
		{
			QQError.reportCmdError(msg.getCommand(), msg.errorInfo);
			return;
		}
		switch (msg.getCommand())
		{
		case 109:
			switch (msg.getReplyType())
			{
			case 0:
				GrpEchoMsg echoMsg = (GrpEchoMsg)msg;
				switch (echoMsg.getResult())
				{
				case 0:
					switch (echoMsg.getSubCommand())
					{
					case 4:
						GrpGetInfoEchoMsg infoMsg = (GrpGetInfoEchoMsg)echoMsg;
						// The edit is checked first, then newRecord, then list sync, so a reply
						// matching the edit is never treated as a list-sync reply.
						if ((this.editingRecord != null) && (this.editingMembers != null) && (infoMsg.groupUin == this.editingRecord.getUin()))
						{
							if (findGroup(infoMsg.groupUin) == null)
								return;
							applyGroupInfo(infoMsg);
							this.editingRecord.setGroupCode(infoMsg.groupCode);
							this.editingRecord.setGroupType(infoMsg.groupType);
							this.editingRecord.setFace(infoMsg.groupFace);
							this.editingRecord.setGroupName(infoMsg.groupName);
							this.editingRecord.setConstructorUin(infoMsg.constructorUin);
							this.editingRecord.setIntro(infoMsg.intro);
							this.editingRecord.setNotice(infoMsg.notice);
							// Member uins are copied into a new array, so the record does not
							// share the message's array.
							long[] memberUins = new long[infoMsg.memberUins.length];
							System.arraycopy(infoMsg.memberUins, 0, memberUins, 0, memberUins.length);
							this.editingRecord.setMemberUins(memberUins);
							// Starts the member loop; timer 0 makes the next tick call
							// fetchMissingMembers.
							this.memberInfoIdle = false;
							this.memberInfoTimer = 0;
						}
						else if ((this.newRecord != null) && (infoMsg.groupUin == this.newRecord.getUin()))
						{
							if (findGroup(infoMsg.groupUin) != null)
							{
								applyGroupInfo(infoMsg);
								this.newRecord.setGroupCode(infoMsg.groupCode);
								this.newRecord.setGroupType(infoMsg.groupType);
								this.newRecord.setFace(infoMsg.groupFace);
								this.newRecord.setGroupName(infoMsg.groupName);
								this.newRecord.setConstructorUin(infoMsg.constructorUin);
								this.newRecord.setIntro(infoMsg.intro);
								this.newRecord.setNotice(infoMsg.notice);
								long[] memberUins = new long[infoMsg.memberUins.length];
								System.arraycopy(infoMsg.memberUins, 0, memberUins, 0, memberUins.length);
								this.newRecord.setMemberUins(memberUins);

								QQ.groupHandler.onGroupInfo(this.newRecord);
							}
							// Cleared even when the group is not in the list, so a reply is used
							// only once.
							this.newRecord = null;
						}
						else
						{
							applyGroupInfo(infoMsg);
							// A reply resets the retry count and moves straight on to the next
							// group rather than waiting for tick.
							this.groupListRetryCount = 0;
							syncNextGroup();
						}
						break;
					case 11:
						GrpGetMemStatEchoMsg memStatMsg = (GrpGetMemStatEchoMsg)echoMsg;
						QGroupInfoRecord statRecord = findGroup(memStatMsg.groupUin);
						// Status for any group other than the edited one is ignored.
						if ((statRecord == null) || (!(statRecord.equals(this.editingRecord))))
							return;
						updateEditingMembers(memStatMsg.onlineUins);
						break;
					case 12:
						GrpGetMemInfoEchoMsg memInfoMsg = (GrpGetMemInfoEchoMsg)echoMsg;
						QGroupInfoRecord memberRecord = findGroup(memInfoMsg.groupUin);
						// Member info for a group other than the edited one goes to the shared
						// cache and immediately asks for the next pending batch, pushing the tick
						// timer back to 5.
						if ((memberRecord == null) || (!(memberRecord.equals(this.editingRecord))))
						{
							cacheMembers(memInfoMsg.memberUins, memInfoMsg.nicknames, memInfoMsg.faces);

							this.groupInfoTimer = 5;
							requestNextMemberInfo();
						}
						else
						{
							storeMembers(memInfoMsg.memberUins, memInfoMsg.nicknames, memInfoMsg.faces);

							// Pushes the tick retry back 10 ticks, because the next batch is
							// requested right away below.
							this.memberInfoTimer = 10;
							fetchMissingMembers();
						}
						break;
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					default:
						break;
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					QQError.reportSubCmdError(echoMsg.getCommand(), echoMsg.getSubCommand(), echoMsg.getResult(), echoMsg.getErrorInfo());
				}
				break;
			case 1:
			case 2:
			default:
				break;
			}
		case 110:
		case 111:
		default:
			break;
		case 112:
			switch (msg.getReplyType())
			{
			case 0:
				QQ.groupHandler.onRefresh();
				break;
			case 1:
			case 2:
			}
		}
	}

	/**
	 * Asks for member online status; the reply finishes the edit in updateEditingMembers.
	 */
	protected void requestGroupDetail(QGroupInfoRecord record)
	{
		QQ.commEngine.requestGroupMemberStatus(record.getUin(), this);
	}

	@Override
	public void onStateChanged(short state)
	{
	}

	/**
	 * Sets every group's sync state to 1; resetGroupStates sets 0.
	 */
	public void markGroupsChanged()
	{
		Vector groups = QQ.userData.getGroupList();
		if ((groups == null) || (groups.size() <= 0))
			return;
		for (int i = 0; i < groups.size(); ++i)
			((QGroupInfoRecord)groups.elementAt(i)).updateSyncState((byte)1);
	}

	/**
	 * Appends a bare record only for a valid uin not already listed, so duplicates are ignored.
	 */
	public void addGroup(long groupUin)
	{
		if ((!(QQ.isValidUin(groupUin))) || (findGroup(groupUin) != null))
			return;
		QQ.userData.getGroupList().addElement(new QGroupInfoRecord(groupUin));
	}

	/**
	 * Removes the group from the recent list (notifying only if it was there) and from the group
	 * list, clears its dirty flag and reports the change. Returns the removed record, or null when
	 * absent.
	 */
	public QGroupInfoRecord removeGroup(long groupUin)
	{
		QGroupInfoRecord record = findGroup(groupUin);
		if (record == null)
			return null;
		if (VectorUtil.remove(QQ.userData.getRecentBuddies(), record))
			QQ.basicHandler.onRecentListChanged();
		VectorUtil.remove(QQ.userData.getGroupList(), record);

		record.clearDirty();
		QQ.recordManager.onRecordChanged(record);
		return record;
	}

	/**
	 * Saves the states locally keyed by the group uins, and sends the same states with the group
	 * codes. Nothing happens for an empty list.
	 */
	protected void saveGroups()
	{
		byte[] states = getGroupStates();
		long[] codes = getGroupUins();
		if ((states == null) || (codes == null) || (states.length != codes.length))
			return;
		QQ.userData.saveGroupStates(getGroupCodes(), states);
		QQ.commEngine.sendGroupStates((short)states.length, states, codes, this);
	}

	/**
	 * Linear search by uin; invalid uins return null without searching.
	 */
	public QGroupInfoRecord findGroup(long groupUin)
	{
		if (!(QQ.isValidUin(groupUin)))
			return null;
		Vector groups = QQ.userData.getGroupList();
		for (int i = 0; i < groups.size(); ++i)
		{
			QGroupInfoRecord record = (QGroupInfoRecord)groups.elementAt(i);
			if (record.getUin() != groupUin)
				continue;
			return record;
		}
		return null;
	}

	/**
	 * Returns each group's code in list order, or null for an empty list.
	 */
	public long[] getGroupUins()
	{
		Vector groups = QQ.userData.getGroupList();
		if ((groups == null) || (groups.size() <= 0))
			return null;
		long[] result = new long[groups.size()];
		for (int i = 0; i < groups.size(); ++i)
		{
			QGroupInfoRecord record = (QGroupInfoRecord)groups.elementAt(i);
			result[i] = record.getGroupCode();
		}
		return result;
	}

	/**
	 * Same search as findGroup but matched on group code; the code passes through the uin validity
	 * test first.
	 */
	public QGroupInfoRecord findGroupByCode(long groupCode)
	{
		if (!(QQ.isValidUin(groupCode)))
			return null;
		Vector groups = QQ.userData.getGroupList();
		for (int i = 0; i < groups.size(); ++i)
		{
			QGroupInfoRecord record = (QGroupInfoRecord)groups.elementAt(i);
			if (record.getGroupCode() != groupCode)
				continue;
			return record;
		}
		return null;
	}

	/**
	 * Returns each group's uin in list order, or null for an empty list.
	 */
	public long[] getGroupCodes()
	{
		Vector groups = QQ.userData.getGroupList();
		if ((groups == null) || (groups.size() <= 0))
			return null;
		long[] result = new long[groups.size()];
		for (int i = 0; i < groups.size(); ++i)
		{
			QGroupInfoRecord record = (QGroupInfoRecord)groups.elementAt(i);
			result[i] = record.getUin();
		}
		return result;
	}

	/**
	 * Starts a fresh edit and discards any previous one; the info reply (subcommand 4) starts the
	 * member loop.
	 */
	public void startEditingGroup(long groupUin)
	{
		this.editingRecord = new QGroupInfoRecord(groupUin);
		this.editingMembers = new Vector();
		if (!(QQ.isValidUin(groupUin)))
			return;
		QQ.commEngine.requestGroupInfo(groupUin, this);
	}

	/**
	 * Collects each group's sync state in list order. If no state is 1, the store is told all
	 * groups are in state true; if no state is 0, it is told false. Example: [0,0] sets true,
	 * [1,1] sets false, and [0,1] sets neither.
	 */
	public byte[] getGroupStates()
	{
		Vector groups = QQ.userData.getGroupList();
		if ((groups == null) || (groups.size() <= 0))
			return null;
		byte[] states = new byte[groups.size()];
		boolean allCleared = true;
		boolean allSet = true;
		for (int i = 0; i < groups.size(); ++i)
		{
			states[i] = ((QGroupInfoRecord)groups.elementAt(i)).getSyncState();
			if ((allCleared) && (states[i] == 1))
				allCleared = false;
			if ((!(allSet)) || (states[i] != 0))
				continue;
			allSet = false;
		}
		if (allCleared)
			QQ.userData.setAllGroupsState(true);
		if (allSet)
			QQ.userData.setAllGroupsState(false);
		return states;
	}

	/**
	 * Called periodically. Each active loop counts its ticks and re-sends its request when due:
	 * list sync and the member loop every 10 ticks, the pending-member loop every 5.
	 */
	public void tick()
	{
		if (!(this.groupListIdle))
		{
			// Starting from 0, the first re-send happens on the eleventh tick and then every tenth
			// tick, unless a reply resets the count.
			if (this.groupListRetryCount >= 10)
			{
				this.groupListRetryCount = 0;
				syncNextGroup();
			}
			this.groupListRetryCount += 1;
		}
		if (!(this.memberInfoIdle))
		{
			// Timer 0 fires on the first tick after the loop starts.
			if (this.memberInfoTimer <= 0)
			{
				this.memberInfoTimer = 10;
				fetchMissingMembers();
			}
			this.memberInfoTimer -= 1;
		}
		if (!(this.groupInfoIdle))
		{
			if (this.groupInfoTimer <= 0)
			{
				this.groupInfoTimer = 5;
				requestNextMemberInfo();
			}
			this.groupInfoTimer -= 1;
		}
	}

	public void resetMemberInfoIdle()
	{
		this.memberInfoIdle = true;
	}

	/**
	 * Starts list sync from a zero retry count and also starts the pending-member loop.
	 */
	public void pauseGroupSync()
	{
		this.groupListIdle = false;

		this.groupListRetryCount = 0;

		enableGroupInfoSync();
	}

	public void enableGroupInfoSync()
	{
		this.groupInfoIdle = false;

		this.groupInfoTimer = 0;
	}

	public void disableGroupInfoSync()
	{
		this.groupInfoIdle = true;
	}

	/**
	 * Stops all three loops, so tick does nothing until one is restarted.
	 */
	protected void resetSyncFlags()
	{
		markGroupListIdle();
		resetMemberInfoIdle();
		disableGroupInfoSync();
	}

	/**
	 * Emptying the gathered members makes fetchMissingMembers request all of them again.
	 */
	public void clearEditingMembers()
	{
		if (this.editingMembers != null)
			this.editingMembers.clear();
	}

	/** Types of the groups, in the order of getGroupCodes. */
	public byte[] getGroupTypes()
	{
		Vector groups = QQ.userData.getGroupList();
		if ((groups == null) || (groups.size() <= 0))
			return null;
		byte[] result = new byte[groups.size()];
		for (int i = 0; i < groups.size(); ++i)
			result[i] = ((QGroupInfoRecord)groups.elementAt(i)).getGroupType();
		return result;
	}
}
