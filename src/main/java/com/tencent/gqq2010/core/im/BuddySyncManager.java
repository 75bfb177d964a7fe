/*
 * Sends buddy-group requests through QQ.commEngine and applies the replies, which arrive in
 * onMessage as command 108 messages and are routed by sub-command. Each send method stores its
 * arguments in shared fields (allNames, batchValues, extraValues, batchUins), and the matching
 * reply branch reads them later, so a reply applies whatever the latest send left there. Group
 * names, counts and flags live in 16-entry arrays in QQ.userData, indexed by slot. slotCounts
 * keeps a per-slot tally updated from buddy add, remove and status events. markActive starts a
 * periodic query that tick sends until a reply resets the idle state.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.PkgTools;

class BuddySyncManager implements ImListener {
	/**
	 * Per-slot tally for the 16 group slots; every updater ignores slot indices outside 0..15.
	 */
	private int[] slotCounts = new int[16];
	/**
	 * While this is true, tick sends nothing; markActive clears it and resetState sets it again.
	 */
	private boolean idle = true;
	private int tickCount = 0;

	/**
	 * Position in allUins of the next entry to send; the 0xAA reply keeps sending while it is
	 * below allUins.length.
	 */
	private int index;
	private long[] allUins;
	private int[] allTypes;
	private String[] allNames;
	private long[] batchUins;
	private int[] batchValues;
	private int[] extraValues;

	public BuddySyncManager() {
		resetCounts();
	}

	private void applyReply(byte[] slots, String[] names, byte[] kinds, long seq) {
		QQ.buddyManager.filterByStatus(slots);
		QQ.userData.setSessionId(seq);
		// Only names and slots are compared, but kinds is read with the same index, so it must be
		// at least as long; on a mismatch the status filter and session id are already applied but
		// the views are not refreshed.
		if (names.length != slots.length)
			return;
		if ((names != null) && (names.length > 0)) {
			for (int i = 0; i < names.length; i++) {
				String s = PkgTools.normalizeName(names[i]);
				setSlotInfo(slots[i], kinds[i], s);
			}
			QQ.userData.clearSettings();
		}
		QQ.basicHandler.updateGroupView();
		QQ.basicHandler.updateBuddyView();
	}

	private void resetCounts() {
		for (int i = 0; i < 16; i++)
			slotCounts[i] = 0;
	}

	private void sendHeartbeat() {
		// Same command 31 as requestGroupList, but with sub-command 2 and uin 0.
		QQ.commEngine.sendGroupQuery((byte) 31, (byte) 2, 0, this);
	}

	private void resetState() {
		idle = true;
		tickCount = 0;
	}

	public void requestGroupList() {
		long l = QQ.userData.getUin();
		QQ.commEngine.sendGroupQuery((byte) 31, (byte) 1, l, this);
	}

	public void onStatusChange(short s, BuddyRecord buddyRecord) {
		if ((buddyRecord == null) || (buddyRecord.getOnlineStatus() == s))
			return;
		byte b = buddyRecord.getGroupId();
		if ((b < 0) || (b >= 16))
			return;
		// Only a move across the boundary between {30, 10} and all other statuses changes the
		// tally: leaving 30 or 10 adds one, entering it subtracts one, and a change within one
		// side leaves it alone.
		if ((s != 30) && (s != 10) && ((buddyRecord.getOnlineStatus() == 30) || (buddyRecord.getOnlineStatus() == 10)))
			slotCounts[b] += 1;
		if (((s == 30) || (s == 10)) && (buddyRecord.getOnlineStatus() != 30) && (buddyRecord.getOnlineStatus() != 10))
			slotCounts[b] -= 1;
	}
	
	@Override
	public void onMessage(ImMsg imMsg) {
		if (imMsg.getState() == 1) {
			QQError.reportCmdError(imMsg.getCommand(), imMsg.errorInfo);
			return;
		}

		int cmd = imMsg.getCommand();

		switch(cmd){
		case 108: 
			switch(imMsg.getState()){
			case 0:
				// Any successful 108 reply stops the periodic query started by markActive.
				resetState();
				FriendGroupInfoEchoMsg groupMsg = (FriendGroupInfoEchoMsg)imMsg;
				cmd = groupMsg.subCmd & 0xFF;
							
				switch (cmd) {
				case 0x1f:
					switch(groupMsg.result){
					case 0:
						// Slots are wiped first, so groups absent from the reply stay empty (name
						// "", count and flag -1).
						clearSlots();
						applyReply(groupMsg.groupSlots, groupMsg.groupNames, groupMsg.groupKinds, groupMsg.groupSeq);
						QQ.userData.saveSettings();
						break;
					case 1:
						QQ.basicHandler.updateBuddyView();
						QQ.userData.saveSettings();
						break;
					}
					break;
				case 0x1b:
					switch(groupMsg.result){
					case 0:
						QQ.userData.setSessionId(groupMsg.groupSeq);
						// allNames holds the name given to sendNewGroup; the slot id and kind come
						// from the reply.
						if ((allNames != null) && (allNames.length > 0)) {
							String str = PkgTools.normalizeName(allNames[0]);
							QQ.userData.setGroupEntry(groupMsg.groupId, str, groupMsg.groupKind);
							QQ.basicHandler.onCommandSuccess(cmd);
						}
						break;
					}
					break;
				case 0x10:
					switch(groupMsg.result){
					case 0:
						QQ.userData.setSessionId(groupMsg.groupSeq);
						// The arrays from sendPairs are stored only when both have the same
						// length; success is reported either way.
						if ((batchValues != null) && (extraValues != null) && (batchValues.length == extraValues.length))
							QQ.userData.setGroupData(batchValues, extraValues);
						QQ.basicHandler.onCommandSuccess(cmd);
						break;
					default:
						QQ.basicHandler.onCommandFailed(cmd);
						break;
					}
					break;
				case 0x0c:
					switch(groupMsg.result){
					case 0:
						QQ.userData.setSessionId(groupMsg.groupSeq);
						// With no value stored by sendStatus, this returns without reporting
						// success.
						if ((batchValues == null) || (batchValues.length <= 0))
							return;
						QQ.userData.applyStatus((byte) batchValues[0]);
						QQ.buddyManager.clearRecordsOfGroup(batchValues[0]);
						QQ.basicHandler.onCommandSuccess(cmd);
						break;
					}
					break;
				case 0xAA:
					switch(groupMsg.result){
					case 0:
						if (batchUins != null)
							for (int i = 0;; i++) {
								if (i >= batchUins.length)
									break;
								BuddyRecord buddy = QQ.buddyManager.getBuddyRecord(batchUins[i]);
								if (buddy == null)
									continue;
								buddy.setGroupId((byte) batchValues[i]);
							}
						// While index is below allUins.length the next batch goes out; otherwise
						// the batch state is cleared and success is reported.
						if (index < allUins.length) {
							sendBatch(index, allUins, allTypes);
						} else {
							index = 0;
							allUins = null;
							allTypes = null;
							QQ.basicHandler.onCommandSuccess(cmd);
						}
						break;
					default:
						QQ.basicHandler.onCommandFailed(cmd);
						break;
					}
					break;
				case 0x1D:
					switch(groupMsg.result){
					case 0:
						QQ.userData.setSessionId(groupMsg.groupSeq);
						// Uses the slot and name stored by sendNameUpdate.
						String str = PkgTools.normalizeName(allNames[0]);
						QQ.userData.setGroupName(batchValues[0], str);
						QQ.basicHandler.onCommandSuccess(cmd);
						break;
					}
					break;
				}
				
				break;
			}
			break;
		}
	}

	@Override
	public void onStateChanged(short s) {
		return;
	}

	public void onBuddyAdded(BuddyRecord buddyRecord) {
		if (buddyRecord == null)
			return;
		byte b = buddyRecord.getGroupId();
		if ((b < 0) || (b >= 16))
			return;
		if ((buddyRecord.getOnlineStatus() == 30) || (buddyRecord.getOnlineStatus() == 10))
			++slotCounts[b];
		// The member count changes for every buddy in a valid slot, whatever its status.
		++QQ.userData.getGroupMemberCounts()[b];
	}

	protected void sendNewGroup(String s) {
		long l1 = QQ.userData.getUin();
		// The new slot is one past the last used index, e.g. a last index of 4 gives slot 5.
		byte b = (byte) (1L + QQ.userData.getLastGroupIndex());
		allNames = (new String[] { s });
		QQ.commEngine.sendGroupString((byte) 27, l1, b, s, this);
	}

	protected void sendNameUpdate(int argByte, String argString) {
		long uin = QQ.userData.getUin();
		this.allNames = new String[1];
		this.allNames[0] = argString;
		this.batchValues = new int[1];
		this.batchValues[0] = argByte;
		QQ.commEngine.sendGroupNamed((byte) 29, uin, (byte) argByte,
				argString, this);
	}

	protected void sendPairs(int argByte, int[] slots, int[] kinds) {
		long uin = QQ.userData.getUin();
		int i = 0;
		int j = 0;
		// The count is sent as a byte, so it must be 0..127, and slots and kinds need at least
		// that many entries.
		byte count = (byte) argByte;
		int len = count * 2;
		byte[] arrayOfByte = new byte[len];
		// Packs slot and kind alternately: count 2, slots {3,5} and kinds {1,0} give the bytes
		// 3,1,5,0.
		while (true) {
			int k = count;
			if (j >= k) {
				this.batchValues = slots;
				this.extraValues = kinds;
				QQ.commEngine.sendGroupData((byte) 16, uin, count, arrayOfByte, this);
				break;
			}
			int n = i + 1;
			arrayOfByte[i] = ((byte)slots[j]);
			i = n + 1;
			arrayOfByte[n] = ((byte)kinds[j]);
			j++;
		}
	}
	
	protected void sendStatus(int argByte) {
		long l = QQ.userData.getUin();
		this.batchValues = new int[1];
		// The value is stored after a byte cast, so arguments above 127 are stored as negatives
		// (200 becomes -56); the 0x0c reply reads this value.
		this.batchValues[0] = (byte) argByte;
		QQ.commEngine.sendGroupByte((byte) 12, l, (byte) argByte, this);
	}

	public void setSlotInfo(int argByte1, int argByte2, String argString) {
		if ((argByte1 < 0) || (argByte1 >= 16))
			return;
		// Empty names are stored as a single space, and the flag entry records the slot's own
		// index.
		QQ.userData.getGroupNames()[argByte1] = (argString.length() == 0 ? " " : argString);
		QQ.userData.getGroupCounts()[argByte1] = argByte2;
		QQ.userData.getGroupFlags()[argByte1] = argByte1;
	}

	// Each entry is a 4-byte uin followed by a 1-byte value.
	private void sendBatch(int offset, long[] uins, int[] types) {
		int i = 0;
		int j = uins.length > 0 ? uins.length : 0;
		batchValues = new int[j];
		batchUins = new long[j];
		System.arraycopy(uins, offset, batchUins, 0, j);
		System.arraycopy(types, offset, batchValues, 0, j);

		long l = QQ.userData.getUin();
		// With 3 uins the packet is 15 bytes: uin k sits at offset 5k and its value at 5k+4.
		int len = j * 5;
		byte[] arrayOfByte = new byte[len];
		for (int k = 0;; k++) {
			if (k >= j) {
				// index moves past the entries before the request goes out, so the 0xAA reply sees
				// the new position.
				index += j;
				// -86 is the byte value of 0xAA, the sub-command that the reply branch matches.
				QQ.commEngine.sendBuddyGroupBatch((byte) -86, l, (short) j, arrayOfByte, this);
				return;
			}
			int m = i + 4;
			PkgTools.writeUint32(arrayOfByte, i, batchUins[k]);
			arrayOfByte[m] = ((byte) batchValues[k]);
			i = m + 1;
		}
	}

	protected void sendAllBatches(long[] uins, int[] types) {
		index = 0;
		allUins = uins;
		allTypes = types;
		sendBatch(index, allUins, types);
	}

	protected void tick() {
		if (idle)
			return;
		// tickCount starts at 0, so the first active tick sends at once, then every tenth tick (0,
		// 10, 20, ...).
		if (tickCount % 10 == 0)
			sendHeartbeat();
		tickCount += 1;
	}

	public void onBuddyRemoved(BuddyRecord buddyRecord) {
		if (buddyRecord == null)
			return;
		byte b = buddyRecord.getGroupId();
		if ((b < 0) || (b >= 16))
			return;
		if ((buddyRecord.getOnlineStatus() == 30) || (buddyRecord.getOnlineStatus() == 10))
			slotCounts[b] -= 1;
		QQ.userData.getGroupMemberCounts()[b] -= 1;
	}

	protected void markActive() {
		idle = false;
	}

	protected void clearCounts() {
		resetCounts();
	}

	protected void reset() {
		resetState();
	}

	public void clearSlots() {
		// Marks every slot empty (name "", count and flag -1); setSlotInfo fills slots in again
		// from a list reply.
		for (int i = 0; i < 16; i++) {
			QQ.userData.getGroupNames()[i] = "";
			QQ.userData.getGroupCounts()[i] = -1;
			QQ.userData.getGroupFlags()[i] = -1;
		}
	}
}
