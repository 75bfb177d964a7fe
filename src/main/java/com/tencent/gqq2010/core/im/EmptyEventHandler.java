package com.tencent.gqq2010.core.im;

import java.util.Vector;

/**
 * This class has all default implementations of event handling methods of BasicEventHandler and
 * SmsValidateCodeEventHandler, so that they can override only the necessary event.
 */
class EmptyEventHandler implements BasicEventHandler, SmsValidateCodeEventHandler {
	@Override
	public void onBuddyUpdated(BuddyRecord rec) {
	}

	@Override
	public void onBuddyInfo(RedundantBuddyInfo bi) {
	}

	@Override
	public void onIndexChanged(int idx) {
	}

	/**
	 * Defaults to false; subclasses override to return true.
	 */
	@Override
	public boolean onIndexedMessage(int idx, MsgRecord msg) {
		return false;
	}

	@Override
	public void onBuddyRequest(BuddyRecord rec, byte[] requestData) {
	}

	@Override
	public void onRichContent(StringBuffer stbContent, boolean isFriend, int bgColor) {
	}

	@Override
	public void onContent(String content, boolean onList) {
	}

	/**
	 * Receives results for commands 91, 111 and 120. The vector is empty when the reply's arrays
	 * do not match.
	 */
	@Override
	public void onSearchResult(Vector newUIDs) {
	}

	@Override
	public void onBuddyChanged(BuddyRecord rec) {
	}

	@Override
	public void onValidateChanged(boolean validate) {
	}

	@Override
	public void onSizeChanged(int footSize) {
	}

	@Override
	public void onCode(short code) {
	}

	/**
	 * Receives the result codes of add and validation replies, paired with the buddy's uin.
	 */
	@Override
	public void onValidationResult(short validation, long uin) {
	}

	/**
	 * Defaults to false; subclasses override to return true.
	 */
	@Override
	public boolean onBuddyMessage(BuddyRecord rec, MsgRecord msg) {
		return false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRemarkUpdated() {
	}

	@Override
	public void onSignatureUpdated() {
	}

	@Override
	public void onServerNotice() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onBasicInfoUpdated() {
	}

	@Override
	public void onLevel(short nLevel) {
	}

	@Override
	public void onUpdate() {
	}

	@Override
	public void onReload() {
	}

	@Override
	public void onClear() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	/**
	 * Receives server or question text for a validation step. The text may be empty.
	 */
	@Override
	public void onValidationMessage(short validation, long uin, String name) {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onResult(int ret) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onIdle() {
	}

	/**
	 * Called when an add or submit is refused because a list operation is still running.
	 */
	@Override
	public void onBusy() {
	}

	@Override
	public void onSmsValidateResult(byte replyCommand, byte subCommand, String keyValue, byte[] data) {
	}

	@Override
	public void onSmsValidateDetail(byte replyCommand, long uin, byte result, String countryCode, byte countryLength,
			byte phoneNumberLength, String name, long currentUin, byte resendCount, byte cantSendTime) {
	}

	@Override
	public void onSmsCodeExpired() {
	}
}
