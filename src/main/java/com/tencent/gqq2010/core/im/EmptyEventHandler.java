/*
 * Implements every callback of BasicEventHandler and SmsValidateCodeEventHandler as a no-op, so a
 * subclass overrides only the events it needs and the rest are ignored. The two methods that
 * return a boolean return false, and data passed in such as search results or face bytes is
 * dropped.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

/**
 * This class has all default implementations of event handling methods of BasicEventHandler and
 * SmsValidateCodeEventHandler, so that they can override only the necessary event.
 */
class EmptyEventHandler implements BasicEventHandler, SmsValidateCodeEventHandler {
	@Override
	public void notifyOnline(BuddyRecord rec) {
	}

	@Override
	public void notifyStep(short step) {
	}

	@Override
	public void notifyTempTalk(int result) {
	}

	/**
	 * Returns false for every message unless a subclass overrides it.
	 */
	@Override
	public boolean notifyMessage(int type, MsgRecord msg) {
		return false;
	}

	@Override
	public void onCustomFaceLoaded(BuddyRecord rec, byte[] data) {
	}

	@Override
	public void notifyError(StringBuffer msg, boolean showAlert, int type) {
	}

	@Override
	public void showMessage(String msg, boolean isAd) {
	}

	/**
	 * The search result Vector is ignored here; a subclass that shows results must override this.
	 */
	@Override
	public void onSearchResult(Vector newUIDs) {
	}

	@Override
	public void refreshBuddyList(BuddyRecord rec) {
	}

	@Override
	public void notifyOffInfoResult(boolean success) {
	}

	@Override
	public void onCommandSuccess(int cmd) {
	}

	@Override
	public void showStatus(int status) {
	}

	@Override
	public void onValidationResult(short validation, long uin) {
	}

	/**
	 * Returns false for every buddy message unless a subclass overrides it.
	 */
	@Override
	public boolean notifyBuddyMessage(BuddyRecord rec, MsgRecord msg) {
		return false;
	}

	@Override
	public void notifyLoginSuccess() {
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
	public void refreshRecentList() {
	}

	@Override
	public void onBasicInfoUpdated() {
	}

	@Override
	public void onLevel(short nLevel) {
	}

	@Override
	public void updateBuddyView() {
	}

	@Override
	public void refreshReservedList() {
	}

	@Override
	public void onRecentCleared() {
	}

	@Override
	public void onBuddiesReady() {
	}

	@Override
	public void handleResumeFailure() {
	}

	@Override
	public void onValidationMessage(short validation, long uin, String name) {
	}

	@Override
	public void notifyLoggedOut() {
	}

	@Override
	public void notifyOffline() {
	}

	@Override
	public void refreshPendingList() {
	}

	@Override
	public void refreshNewBuddyList() {
	}

	@Override
	public void onCommandFailed(int cmd) {
	}

	@Override
	public void onRecentListChanged() {
	}

	@Override
	public void onGroupSync() {
	}

	@Override
	public void updateGroupView() {
	}

	@Override
	public void flushCache() {
	}

	@Override
	public void onBusy() {
	}

	@Override
	public void notifySelfInfoUpdated() {
	}

	@Override
	public void refreshSelfInfo() {
	}

	@Override
	public void notifySignatureUpdated() {
	}

	@Override
	public void onSmsValidateResult(byte replyCommand, byte subCommand, String keyValue, byte[] data) {
	}

	/**
	 * All detail fields are ignored by default; a subclass handling SMS validation overrides this.
	 */
	@Override
	public void onSmsValidateDetail(byte replyCommand, long uin, byte result, String countryCode, byte countryLength,
			byte phoneNumberLength, String name, long currentUin, byte resendCount, byte cantSendTime) {
	}

	@Override
	public void onSmsCodeExpired() {
	}
}
