package com.tencent.qq.video;

/**
 * Events of the video engine, delivered through VcControllerImpl's callbacks. uin is the buddy
 * the event concerns.
 */
public interface IVideoEventListener {

	void dataTransfered(int direction, long dataSize);

	void onRequestVideo(long uin);

	void onAcceptedVideo(long uin);

	void onRejectVideo(long uin);

	void onCloseVideo(long uin);

	void onRecvVideoData(long uin, byte[] videodata, int dataLen);

	void onChannelReady(long uin);

	void onNotSupportVersion(long uin);

	void onFriendOffline(long uin);

	void onCancelRequest(long uin);

	void onUnknownReasonClosed(long uin);

	void onVideoConflict(long uin);

	void onNetworkError(long uin, long dataLen);

	void onNetworkBufferFull(long uin, long dataLen);

	void onOperationTimeOut(long uin);

	void onNetworkTimeOut(long uin);
}
