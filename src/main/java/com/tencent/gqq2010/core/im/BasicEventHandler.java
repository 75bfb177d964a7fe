package com.tencent.gqq2010.core.im;

import java.util.Vector;

/**
 * Events the IM core raises towards the user interface. QQ keeps one handler; a null handler is
 * replaced by EmptyEventHandler.
 */
public interface BasicEventHandler {

    // login and connection

    /** Login progress: 1 connecting, 2 key received, 3 logged in, 4 buddy list ready. */
    void notifyStep(short step);

    void notifyLoginSuccess();

    /** Buddy list is loaded and its status query starts. */
    void onBuddiesReady();

    /** Own online status after login. */
    void showStatus(int status);

    /** Connection was dropped at the user's request (going offline). */
    void notifyOffline();

    /** Session ended; the core has stopped. */
    void notifyLoggedOut();

    /** Resuming from energy-save mode failed. */
    void handleResumeFailure();

    /** Error text; showAlert asks for a dialog, type is the error code. */
    void notifyError(StringBuffer msg, boolean showAlert, int type);

    /** Server text during login; isAd marks an advertisement notice. */
    void showMessage(String msg, boolean isAd);

    // messages

    boolean notifyBuddyMessage(BuddyRecord buddy, MsgRecord msg);

    /** System message of the given message type. */
    boolean notifyMessage(int type, MsgRecord msg);

    /** A sent message was stored with its buddy. */
    void flushCache();

    void notifyTempTalk(int result);

    // buddy list

    void notifyOnline(BuddyRecord buddy);

    /** One buddy changed, or the whole list when buddy is null. */
    void refreshBuddyList(BuddyRecord buddy);

    void refreshRecentList();

    void onRecentListChanged();

    void onRecentCleared();

    void refreshPendingList();

    void refreshNewBuddyList();

    void refreshReservedList();

    void onCustomFaceLoaded(BuddyRecord buddy, byte[] data);

    void onGroupSync();

    void updateGroupView();

    void updateBuddyView();

    /** Buddy-group command cmd succeeded or failed. */
    void onCommandSuccess(int cmd);

    void onCommandFailed(int cmd);

    // buddy details, search and add-friend

    void onBasicInfoUpdated();

    void onRemarkUpdated();

    void onSignatureUpdated();

    void onLevel(short level);

    void onSearchResult(Vector buddies);

    void onValidationResult(short result, long uin);

    void onValidationMessage(short type, long uin, String text);

    void onServerNotice();

    /** An add or submit was refused because a list operation is running. */
    void onBusy();

    // own information

    void notifySelfInfoUpdated();

    void refreshSelfInfo();

    void notifySignatureUpdated();

    /** Result of setting the own signature. */
    void notifyOffInfoResult(boolean success);
}
