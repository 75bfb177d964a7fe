/*
 * Sends add-buddy, search and buddy-detail requests through the comm engine and turns their
 * replies into buddy-manager updates and basic-handler callbacks. Most requests pass this object
 * as listener, so replies come back to onMessage, which dispatches on command number and reply
 * type. Shared state links requests to replies: pendingUin and newAddUin track the add in flight,
 * lastUin and busy track a submitted record, and currentRecord with currentInfo hold the buddy
 * bound by bindRecord. tickCounters must be called periodically, because it is what clears a
 * stalled search or fetch after more than 20 ticks so later requests are not blocked.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.Add2ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.AddFriendQuestionMsg;
import com.tencent.gqq2010.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2010.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendValidateInfoMsg;
import com.tencent.gqq2010.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.NewAddFriendMsg;
import com.tencent.gqq2010.core.comm.struct.ReverselyDelMsg;
import com.tencent.gqq2010.utils.QLog;

import java.util.Vector;

/**
 * All background(BKG) processing for buddy operation is here.
 */
class BuddyAssistantController implements ImListener {
	/**
	 * Holds the records of the latest searchBuddy call; searchBuddy returns this same Vector, so
	 * the caller sees face and nickname appear on its first element when the info reply with
	 * infoType 2 arrives.
	 */
	private Vector records = new Vector();
	/** Uin of buddy to request add. Used as flag of pending add request */
	private long pendingUin = 0;

	/** Uin of the buddy last requested to add */
	private long newAddUin = 0;
	/** Add-request timeout check flag */
	private boolean searchIdle = true;
	/** Add-request timeout counter */
	private int searchTicks = 0;
	/** BKG process check flag */
	private boolean fetchIdle = true;
	/** BKG process counter */
	private int fetchTicks = 0;

	/** Record for detailed information acquisition */
	private BuddyRecord currentRecord = null;
	/** Redundant buddy info containing whole profile data */
	private RedundantBuddyInfo currentInfo = null;
	/** Uin of the record last submitted */
	private long lastUin = 0;
	/** List operation busy flag */
	private boolean busy = false;
	/** BKG process flag */
	private boolean pendingRequest = false;

	private void handleFriendMemEcho(GetFriendMemEchoMsg msg) {
		if (QQ.buddyManager.updateBuddyNames(msg.uins, msg.remarks)) {
			// Only the first uin of the reply is compared with the bound record, matching
			// bindRecord, which asks for the members of a single uin; the remark is then read back
			// from the record's alert name after the buddy manager's update.
			if (currentRecord != null && msg.uins[0] == currentRecord.getUin()) {
				currentInfo.remark = currentRecord.getAlertName();
				QQ.basicHandler.onRemarkUpdated();
			}
		}
		else {
			if (currentRecord != null && msg.uins == null) {}
		}
	}

	/**
	 * The buddy manager gets nick and face for any uin, but the whole reply is copied into
	 * currentInfo only when it concerns the bound record.
	 */
	private void handleInfoEcho(GetInfoEchoMsg msg) {
		QQ.buddyManager.updateBuddyInfo(msg.uin, msg.nick, msg.face);
		if (currentRecord != null && msg.uin == currentRecord.getUin()) {
			currentInfo.updateFrom(msg);
			QQ.basicHandler.onBasicInfoUpdated();
		}
	}

	private void handleOffInfoEcho(GetOffInfoEchoMsg msg) {
		if (QQ.buddyManager.updateRecordsInfo(msg.uins, msg.seqs, msg.signatures)) {
			// The bound record is refreshed only when its uin is among the uins in the reply.
			if (currentRecord != null && containsUin(msg.uins, currentRecord.getUin())) {
				// The signature is read back from the record after the buddy manager's update, so
				// currentInfo mirrors what the record now holds.
				currentInfo.signature = currentRecord.getOffInfo();
				QQ.basicHandler.onSignatureUpdated();
			}
		}
	}

	/**
	 * Linear scan; a null array holds no uin and yields false.
	 */
	private static boolean containsUin(long[] uins, long uin) {
		if (uins != null) {
			for (int i = 0; i < uins.length; i++) {
				if (uins[i] == uin) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * One record per index of the parallel arrays, each set to online state 10; if uins is null or
	 * empty or the three lengths differ, an empty Vector is returned, e.g. two uins with three
	 * states give no records.
	 */
	private Vector buildBuddyRecords(long[] uins, short[] states, String[] names) {
		Vector result = new Vector();
		if (uins != null && uins.length != 0 && uins.length == states.length && uins.length == names.length) {
			for (int i = 0; i < uins.length; i++) {
				BuddyRecord record = new BuddyRecord(uins[i], states[i], names[i]);
				record.setOnlineState((short) 10);
				result.addElement(record);
			}
		}
		return result;
	}

	/**
	 * Same construction as buildBuddyRecords; used for the command 120 reply.
	 */
	private Vector buildBuddyRecordList(long[] uins, short[] states, String[] names) {
		Vector result = new Vector();
		if (uins != null && uins.length != 0 && uins.length == states.length && uins.length == names.length) {
			for (int i = 0; i < uins.length; i++) {
				BuddyRecord record = new BuddyRecord(uins[i], states[i], names[i]);
				record.setOnlineState((short) 10);
				result.addElement(record);
			}
		}
		return result;
	}

	/**
	 * Clearing pendingUin is what lets requestAddBuddy accept a new add; searchIdle is left
	 * unchanged, so the search timer keeps counting.
	 */
	private void resetSearchCounter() {
		pendingUin = 0;
		searchTicks = 0;
	}

	/**
	 * The record's alert name is sent as the request text, which is why sendRecordWithMessage
	 * stores its message there first.
	 */
	private void requestBuddy(BuddyRecord record) {
		QQ.commEngine.sendAddRequest((byte) 0, record.getUin(), record.getAlertName(), this);
	}

	private void clearCurrent() {
		currentRecord = null;
		currentInfo = null;
	}

	/**
	 * Full reset used by the timeout and by resetSearchState: clears the pending add and stops the
	 * search timer.
	 */
	private void resetSearch() {
		resetSearchCounter();
		searchIdle = true;
	}

	/**
	 * tickCounters advances searchTicks only while searchIdle is false.
	 */
	private void startCounting() {
		searchTicks = 0;
		searchIdle = false;
	}

	/**
	 * Setting busy makes addRecord and submitRecord refuse new records until endFetch runs, either
	 * on the command 94 reply or on the fetch timeout.
	 */
	private void startFetch() {
		fetchTicks = 0;
		fetchIdle = false;
		busy = true;
	}

	private void endFetch() {
		fetchIdle = true;
		busy = false;
	}

	/**
	 * Build a list of buddy records of type 3 from parallel arrays
	 * 
	 * @param uins Uin array of buddies
	 * @param states State array of buddies
	 * @param names Nickname array of buddies
	 * @return Vector of BuddyRecord, empty if the arrays do not match
	 */
	protected Vector buildTypedRecords(long[] uins, short[] states, String[] names) {
		Vector result = new Vector();
		if (uins != null && uins.length != 0 && uins.length == states.length && uins.length == names.length) {
			for (int i = 0; i < uins.length; i++) {
				// Unlike the other builders, each record is built with the extra type argument 3.
				BuddyRecord record = new BuddyRecord(uins[i], states[i], names[i], (short) 3);
				record.setOnlineState((short) 10);
				result.addElement(record);
			}
		}
		return result;
	}

	/**
	 * Request to add a buddy with requester's uin
	 * 
	 * @param uin Uin of requested buddy
	 * @return Request result
	 */
	protected short requestAddBuddy(long uin) {
		// Checks run in order: 2 when an add is already pending, 4 for the user's own uin, 3 when
		// the uin is already a buddy, else 0; an invalid uin also returns 0 but sends nothing.
		// Example: while pendingUin is 12345, every call returns 2 until a reply or the timeout
		// clears it.
		short result = 0;
		if (pendingUin != 0) {
			result = 2;
		}
		else if (uin == QQ.userData.getSelfUin()) {
			result = 4;
		}
		else if (QQ.isValidUin(uin)) {
			if (QQ.buddyManager.getBuddyRecord(uin) != null) {
				result = 3;
			}
			else {
				// pendingUin gates further adds and is cleared when the answer comes, while
				// newAddUin keeps the uin for the later validate, question and answer replies
				// (commands 145 and 146).
				pendingUin = uin;
				newAddUin = uin;
				QQ.commEngine.requestValidateInfo(uin, this);
				startCounting();
			}
		}
		return result;
	}

	/**
	 * Add a buddy with input buddy record
	 * 
	 * @param record Submitted buddy record
	 * @return result
	 */
	public short addRecord(BuddyRecord record) {
		// Returns 1 when busy or when submitRecord refuses, otherwise 0 after the record joins the
		// pending buddies; pendingRequest set here is what lets the later command 94 reply send
		// confirmUpdate.
		short result;
		if (busy) {
			QQ.basicHandler.onBusy();
			result = 1;
		}
		else {
			pendingRequest = true;
			int code = submitRecord(record);
			if (code == 1) {
				result = 1;
			}
			else {
				QQ.buddyManager.addToPendingBuddies(record);
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Adds a buddy with input buddy record and message
	 * 
	 * @param record Submitted buddy record
	 * @param message Text stored on the record and sent with the add buddy request
	 * @return always 0
	 */
	public short sendRecordWithMessage(BuddyRecord record, String message) {
		// The message overwrites the record's alert name, because requestBuddy sends the alert
		// name as the request text.
		record.setAlertName(message);
		requestBuddy(record);
		return 0;
	}

	protected void resetSearchState() {
		resetSearch();
	}

	/**
	 * Sends an add-friend request of kind 2 with text; the command 146 path uses it to send the
	 * stored answer. Invalid uins send nothing.
	 */
	protected void sendRequestWithText(long uin, String text) {
		if (QQ.isValidUin(uin)) {
			QQ.commEngine.sendAddFriend(uin, (short) 2, text, this);
		}
	}

	public void sendRequestWithData(long uin, byte[] requestData) {
		// Invalid uins send nothing.
		if (QQ.isValidUin(uin)) {
			QQ.commEngine.sendDataRequest((byte) 16, uin, requestData, this);
		}
	}

	/**
	 * Handle all QQ buddy-related event here. Mainly IM message callback.
	 * 
	 * @param msg IMMsg Object. Usually it is ImMsg or it's subclass.
	 */
	@Override
	public void onMessage(ImMsg msg) {
		// Reply type 1 marks a failed command: the error is reported and nothing else is done.
		// Other replies are dispatched by command; several cases act only on reply type 0, while
		// 120, 147, 133, 145 and 146 do not check it.
		if (msg.getReplyType() == 1) {
			QQError.reportCmdError(msg.getCommand(), msg.errorData);
			if (msg.getCommand() == 94) {
			}
		}
		else {
			switch (msg.getCommand()) {
			// buddy list fetch
				case 91:
					switch (msg.getReplyType()) {
						case 0: {
							FingerEchoMsg fingerEcho = (FingerEchoMsg) msg;
							// Search replies become records and go to onSearchResult; mismatched
							// or missing arrays deliver an empty Vector.
							Vector buddies = buildBuddyRecords(fingerEcho.uins, fingerEcho.faces, fingerEcho.nicks);
							QQ.basicHandler.onSearchResult(buddies);
							break;
						}
					}
					break;
				case 120: {
					FingerByNickEcho fingerNickEcho = (FingerByNickEcho) msg;
					Vector buddies = buildBuddyRecordList(fingerNickEcho.uins, fingerNickEcho.faces, fingerNickEcho.nicks);
					QQ.basicHandler.onSearchResult(buddies);
					break;
				}
				case 111:
					switch (msg.getReplyType()) {
						case 0: {
							FingerMEchoMsg fingerMEcho = (FingerMEchoMsg) msg;
							Vector buddies = buildTypedRecords(fingerMEcho.uins, fingerMEcho.states, fingerMEcho.nicks);
							QQ.basicHandler.onSearchResult(buddies);
							break;
						}
					}
					break;

				// Get buddy's basic information
				case 90:
					switch (msg.getReplyType()) {
						case 0: {
							GetInfoEchoMsg infoEcho = (GetInfoEchoMsg) msg;
							switch (infoEcho.infoType) {
								case 1: {
									// infoType 1 updates only the nickname, passing -1 as the
									// face.
									QQ.buddyManager.updateBuddyInfo(infoEcho.uin, infoEcho.nick, (short) -1);
									break;
								}
								case 2: {
									// infoType 2 answers searchBuddy: the first element of records
									// is filled only when the reply's uin matches it, so a late
									// reply for an earlier search is ignored.
									if (records != null && records.size() > 0) {
										BuddyRecord rec = (BuddyRecord) records.elementAt(0);
										if (rec != null && infoEcho != null && infoEcho.uin == rec.getUin()) {
											rec.setFace(infoEcho.face);
											rec.setNickname(infoEcho.nick);
											rec.setOnlineState((short) 10);
											QQ.basicHandler.onBasicInfoUpdated();
										}
									}
									break;
								}
								case 3:
									// infoType 3 answers the info request sent by bindRecord.
									handleInfoEcho(infoEcho);
									break;
							}
						}
					}
					break;

				case 106:
					switch (msg.getReplyType()) {
						case 0: {
							GetOffInfoEchoMsg offInfoEcho = (GetOffInfoEchoMsg) msg;
							switch (offInfoEcho.subType) {
								case 3:
									handleOffInfoEcho(offInfoEcho);
									break;
							}
						}
					}
					break;

				case 107: {
					switch (msg.getReplyType()) {
						case 0: {
							GetFriendMemEchoMsg fmEcho = (GetFriendMemEchoMsg) msg;
							switch (fmEcho.subType) {
								// Subtype 1 reports a level; subtype 3 answers the remark request
								// sent by bindRecord.
								case 1:
									QQ.basicHandler.onLevel((short) fmEcho.level);
									break;
								case 3:
									handleFriendMemEcho(fmEcho);
									break;
							}
						}
					}
					break;
				}

				case 92: {
					// Add-to-list replies are acted on only while an add is pending; otherwise
					// they are dropped.
					if (pendingUin != 0) {
						switch (msg.getReplyType()) {
							case 0: {
								Add2ListEchoMsg addEcho = (Add2ListEchoMsg) msg;
								// Result 0 removes the uin from the buddy manager and reports
								// validation 2, 1 reports 4, 2 reports 3, anything else 5;
								// afterwards pendingUin is cleared in each case.
								switch (addEcho.result) {
									case 0:
										QQ.buddyManager.removeBuddy(pendingUin);
										QQ.basicHandler.onValidationResult((short) 2, pendingUin);
										break;
									case 1:
										QQ.basicHandler.onValidationResult((short) 4, pendingUin);
										break;
									case 2:
										QQ.basicHandler.onValidationResult((short) 3, pendingUin);
										break;
									default:
										QQ.basicHandler.onValidationResult((short) 5, pendingUin);
										break;
								}
								resetSearchCounter();
							}
						}
					}
					break;
				}
				case 93:
					switch (msg.getReplyType()) {}
					break;
				case 94:
					switch (msg.getReplyType()) {
						case 0:
							// confirmUpdate goes out only for a reply that follows addRecord while
							// the fetch is still running; pendingRequest is then cleared so it is
							// sent once.
							if (pendingRequest) {
								if (busy) {
									QQ.commEngine.confirmUpdate(lastUin, this);
									pendingRequest = false;
								}
							}
							// The server took the buddy off its list: so does this one.
							QQ.buddyManager.deleteBuddy(QQ.buddyManager.getBuddyRecord(lastUin));
							// endFetch clears busy and stops the fetch timer, so the next submit
							// is accepted.
							endFetch();
							busy = false;
							break;
						default:
							// Other reply types clear busy but leave the fetch timer running until
							// tickCounters ends it.
							busy = false;
					}
					break;
				case 147: {
					NewAddFriendMsg friendMsg = (NewAddFriendMsg) msg;
					// The add has its answer: another may start.
					resetSearchCounter();
					// Result 0 with result type 0, 1, 3 or 16 reports validation 2; any other
					// combination, e.g. result 0 with type 2, forwards the server's message with
					// code 17.
					if (friendMsg.result == 0
							&& (friendMsg.resultType == 0
									|| friendMsg.resultType == 1
									|| friendMsg.resultType == 3 || friendMsg.resultType == 16)) {
						QQ.buddyManager.removeBuddy(friendMsg.uin);
						QQ.basicHandler.onValidationResult((short) 2, friendMsg.uin);
					}
					else {
						QQ.basicHandler.onValidationMessage((short) 17, friendMsg.uin, friendMsg.message);
					}
					break;
				}
				case 133:
					QQ.basicHandler.onServerNotice();
					break;
				case 145: {
					FriendValidateInfoMsg friendValidateInfoMsg = (FriendValidateInfoMsg) msg;
					// The mask keeps the low 8 bits as 0..255, so a signed byte of -103 reads as
					// 153 and can match case 153.
					int iResult = friendValidateInfoMsg.result & 0xFF;
					QLog.debug("autotest", "BuddyAssistantController class->handleIMMsg() " + "pkger back iResult  = " + iResult
							+ "---->friendValidateInfoMsg.cAllow = " + (int) friendValidateInfoMsg.allow + "----> newAddUin=" + newAddUin);
					switch (iResult) {
						case 0: {
							// With result 0, allow picks the next step: 0 sends the flag request
							// at once, 1 and 2 end the add with validation 4 or 3, and 3 asks for
							// the buddy's question, answered as command 146; pendingUin stays set
							// in cases 0 and 3 because the add goes on.
							switch (friendValidateInfoMsg.allow) {
								case 0: {
									sendBuddyFlag(newAddUin);
									break;
								}
								case 1:
									resetSearchCounter();
									QQ.basicHandler.onValidationResult((short) 4, newAddUin);
									break;
								case 2: {
									resetSearchCounter();
									QQ.basicHandler.onValidationResult((short) 3, newAddUin);
									break;
								}
								case 3: {
									QQ.commEngine.requestAddQuestion(newAddUin, this);
									break;
								}
							}
							break;
						}
						case 153:
							QQ.basicHandler.onValidationMessage((short) 3, newAddUin, "");
							break;
					}
					break;
				}
				case 154: {
					switch (msg.getReplyType()) {
						case 0:
							switch (((ReverselyDelMsg) msg).result) {
								default:
									break;
							}
							break;
						default:
							break;
					}
					break;
				}
				case 146: {
					AddFriendQuestionMsg q1msg = (AddFriendQuestionMsg) msg;
					// Subcommand 7 with result 0 shows the buddy's question; subcommand 8 with
					// result 0 sends the answer as a kind-2 add request, and result 1 reports
					// validation 18, both for newAddUin.
					switch (q1msg.subCommand) {
						case 7: {
							switch (q1msg.result) {
								case 0: {
									QQ.basicHandler.onValidationMessage((short) 16, newAddUin, q1msg.question);
									break;
								}
							}
							break;
						}
						case 8: {
							switch (q1msg.result) {
								case 0: {
									sendRequestWithText(newAddUin, q1msg.answer);
									break;
								}
								case 1: {
									QQ.basicHandler.onValidationResult((short) 18, newAddUin);
									break;
								}
							}
							break;
						}
						default:
							break;
					}
					break;
				}
			}
		}
	}

	protected void sendRequest(String text) {
		QQ.commEngine.sendTextRequest(text, this);
	}

	@Override
	public void onStateChanged(short event) {
	}

	/**
	 * Send a list request of type 10 with the given listener.
	 */
	protected void requestWithListener(short flag, short subFlag, short count, ImListener listener) {
		// Arguments are narrowed to bytes and passed as subFlag, flag, count after the fixed 10,
		// so values above 127 wrap negative.
		QQ.commEngine.requestList((byte) 10, (byte) subFlag, (byte) flag, (byte) count, listener);
	}

	/**
	 * Request with flag to control the behavior.
	 */
	protected void requestWithFlag(short flag, short subFlag, short count, boolean withTransmitter) {
		// With the transmitter, flag and subFlag are raised by 1 and count by 2, e.g. (3, 0, 5)
		// becomes (4, 1, 7); without it the values go unchanged to requestRange.
		if (withTransmitter) {
			requestWithListener((short) (flag + 1), (short) (subFlag + 1), (short) (count + 2), this);
		}
		else {
			QQ.commEngine.requestRange(flag, subFlag, count, this);
		}
	}

	/**
	 * Submit buddy record to server.
	 */
	public short submitRecord(BuddyRecord record) {
		// When not busy the record is always saved, but only a sync state of 1 registers it, sends
		// it and starts the fetch that blocks further submits; lastUin keeps its uin for the
		// command 94 reply. Then the record is marked modified, the record manager is notified and
		// 0 is returned.
		short result;
		if (busy) {
			QQ.basicHandler.onBusy();
			result = 1;
		}
		else {
			record.saveRecord();
			if (record.getSyncState() == 1) {
				QQ.buddyManager.registerBuddy(record);
				lastUin = record.getUin();
				QQ.commEngine.sendBuddyUpdate(record.getUin(), this);
				busy = true;
				startFetch();
			}
			record.markModified();
			QQ.recordManager.onRecordChanged(record);
			result = 0;
		}
		return result;
	}

	/**
	 * Update the operation timeout counters.
	 */
	public void tickCounters() {
		// A timer is cleared on its 21st tick, since the test is greater than 20; a search timeout
		// frees pendingUin and a fetch timeout frees busy.
		if (!searchIdle) {
			searchTicks++;
			if (searchTicks > 20) {
				resetSearch();
			}
		}
		if (!fetchIdle) {
			fetchTicks++;
			if (fetchTicks > 20) {
				endFetch();
			}
		}
	}

	public void sendBuddyFlag(long uin) {
		// The flag request carries the fixed two-byte payload 1, 0.
		byte[] reqData = { 1, 0 };
		QQ.commEngine.sendFlagRequest((byte) 0, uin, reqData, this);
	}

	protected void sendSearchRequest(long uin, String text) {
		// Same as sendRequestWithText but with kind 1.
		if (QQ.isValidUin(uin)) {
			QQ.commEngine.sendAddFriend(uin, (short) 1, text, this);
		}
	}

	/**
	 * Search buddy record to acquire whole property data of buddy.
	 * 
	 * @param record BuddyRecord object
	 * @return RedundantBuddyInfo object
	 */
	protected RedundantBuddyInfo bindRecord(BuddyRecord record) {
		// Rebinding before sending means replies for the previous record no longer match
		// currentRecord. The replies to the three requests (command 90 type 3, 106 subtype 3, 107
		// subtype 3) fill the returned currentInfo in place, each followed by a basic-handler
		// callback.
		clearCurrent();
		currentRecord = record;
		currentInfo = new RedundantBuddyInfo(record, null);
		QQ.commEngine.requestInfo(record.getUin(), (short) 3, this);
		QQ.commEngine.requestOfflineInfo(record.getUin(), this);
		QQ.commEngine.requestFriendMembers(new long[] { record.getUin() }, new long[] { record.getTimestamp() }, this);
		return currentInfo;
	}

	public void clearRecords() {
		// Empties the same Vector that searchBuddy returned, so holders of that reference see it
		// cleared.
		if (records != null) {
			records.clear();
		}
	}

	protected void requestBuddyInfo(long uin) {
		// Kind 0 request with no text; invalid uins send nothing.
		if (QQ.isValidUin(uin)) {
			QQ.commEngine.sendAddFriend(uin, (short) 0, null, this);
		}
	}

	/** 好友匹配搜索 */
	public Vector searchBuddy(long uin) {
		// Replaces the contents of records with one placeholder for the uin and returns that same
		// Vector; the infoType 2 reply later fills face and nickname in place and calls
		// onBasicInfoUpdated.
		records.removeAllElements();
		BuddyRecord rec = new BuddyRecord(uin);
		records.addElement(rec);
		QQ.commEngine.requestInfo(uin, (short) 2, this);
		return records;
	}
}
