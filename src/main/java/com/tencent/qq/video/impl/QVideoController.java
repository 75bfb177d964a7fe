/*
 * Acts as both the network channel and the event listener for a VcController it creates. Outgoing
 * engine bytes go out through CommEngine.dispatchImMsg, and incoming call bytes go back through
 * receiveVideoCall with the comm engine's packer buffer as key. Most engine events reset call
 * state and post a numbered Message to a static Handler. The static isVideoConnected flag gates
 * sending preview frames and drawing remote ones. getNetworkType turns the current network into
 * the access-point code the engine takes on request and accept.
 */
package com.tencent.qq.video.impl;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.UICore;
import com.tencent.qq.video.AbstractNetChannel;
import com.tencent.qq.video.ChatVideoSessionActivity;
import com.tencent.qq.video.IVideoEventListener;
import com.tencent.qq.video.VcCamera;
import com.tencent.qq.video.VcCapability;
import com.tencent.qq.video.VcController;

public class QVideoController extends AbstractNetChannel implements
		com.tencent.gqq2010.core.im.VideoEventHandler, IVideoEventListener {
	public QVideoController() {
		// The current activity becomes the engine's context, so loading can succeed only if one
		// exists. appid and terminal ID are set before any load, so VcController caches them and
		// replays them on first load.
		this.commEngine = QQ.commEngine;
		this.vcController = new VcController();
		vcController.setNecessaryComponet(UICore.getInstance().getCurrentActivity(), this, this);
		// handler is static, so each new instance replaces the Handler that postEvent uses for all
		// instances.
		handler = new VideoEventHandler(this);
		vcController.setAppid(QQ.getImei());
		vcController.setTerminalID(QQ.getTerminalId());
	}

	public static void addSystemMessage(long destuin, String message) {
		// Invalid uins are ignored. Messages are stored with type 6, the same type as the cancel
		// tip.
		if (QQ.isValidUin(destuin)) {
			MsgRecord msgitem = new MsgRecord(0, destuin, QQ.getUin(), 6,
					message);
			UICore.getAccount().addMsgRecord(destuin, msgitem);

		}

	}

	public static boolean isVideoEnabled = false;

	/**
	 * Set true in startVideoSession and false in resetCallState; shared by all instances.
	 */
	public static boolean isVideoConnected = false;// 现在是否忙于视频通话

	private static Handler handler;
	private CommEngine commEngine = null;
	private VcController vcController = null;

	/**
	 * cancel selects a type 6 "cancelled" tip; otherwise a type 5 "request received" tip is added.
	 */
	private void sendVideoRequestTip(long destuin, boolean cancel) {
		if (QQ.isValidUin(destuin)) {
			MsgRecord msgitem = null;
			if (cancel) {
				msgitem = new MsgRecord(0, destuin, QQ.getUin(), 6, "好友取消视频请求");

			} else {
				msgitem = new MsgRecord(0, destuin, QQ.getUin(), 5, "收到视频请求");

			}
			UICore.getAccount().addMsgRecord(destuin, msgitem);
		}
	}

	/**
	 * Values seen here: 1 after a successful request, then 4 and 5 in startVideoSession.
	 */
	private int videoState;

	private void setVideoState(int state) {
		this.videoState = state;

	}

	private void resetCallState() {
		isVideoConnected = false;
		this.callActive = false;
		// Every end-of-call path that resets state also stops the camera.
		camera.stop();
	}

	private void onStopped() {
	}

	public int setSpeakerVolume(int value) {
		return vcController.setAudioSpeakerVolume(value);
	}

	public int requestVideo(long destUin) {
		// Server time fills the engine's self-IP argument and the packer buffer is passed as the
		// key. State becomes 1 only when the result is 0.
		int back = vcController.requestVideo(QQ.getUin(), destUin,
				QQ.getServerTime(), QQ.commEngine.getPackerBuffer(),
				getNetworkType());
		if (back == 0) {
			setVideoState(1);
		}
		return back;
	}

	public int setEchoCancelStatus(boolean bEnable, int aggressiveness) {
		return vcController.setAudioECStatus(bEnable, aggressiveness);
	}

	public int onVideoCallData(byte[] data) {

		// The result of receiveVideoCall is not used; this always returns 0.
		receiveVideoCall(data, QQ.commEngine.getPackerBuffer());

		return 0;
	}

	public VcCamera getCamera() {

		return camera;
	}

	public void postEvent(int what, long fromUin) {

		// The source uin travels in the message bundle under "fromuin". The message is dropped if
		// no handler exists yet.
		Message msg = Message.obtain();
		msg.what = what;
		msg.getData().putLong("fromuin", fromUin);
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public void rejectVideo(long fromUin, int reason) {
		vcController.rejectVideo(QQ.getUin(), fromUin);

	}

	ChatVideoSessionActivity sessionActivity = null;

	public void setSessionActivity(ChatVideoSessionActivity activity) {
		this.sessionActivity = activity;
	}

	private boolean callActive = false;

	public void setCallActive(boolean active) {
		this.callActive = active;

	}

	public void drawRemoteVideo(byte[] video, int nAngle) {

		if (video != null && video.length > 0) {
			// Adding 360 keeps the sum non-negative for orientations up to 630. Example:
			// orientation 90 and nAngle 1 give (270+360-90+90)%360 = 270. sessionActivity must be
			// set before frames arrive.
			int opt = (270 + 360 - this.camera.getOrientation()
					+ (90 * nAngle) )% 360;

			sessionActivity.drawRemote(video, opt);
		}
	}

	public void sendPreviewData(byte[] b, int angle, long tm) {
		// Frames go out only during a connected call, and the friend uin is sent as 0.
		if (QVideoController.isVideoConnected) {
			Log.d("don", "OnPreviewData");
			vcController.sendVideoData(QQ.getUin(), 0,
					b, angle, tm);
		}
	}

	public int hangUp() {
		onStop();
		onStopped();

		return 0;
	}

	public int setMicVolume(int value) {
		return vcController.setAudioMicVolume(value);
	}

	public int acceptVideo(long fromUin) {
		// The engine result is not used; this always returns 0.
		vcController.acceptVideo(QQ.getUin(), fromUin, QQ.getServerTime(),
				getNetworkType());
		return 0;
	}

	public int setInputMute(boolean mute) {
		return vcController.setAudioInputMute(mute);
	}

	public int setNoiseSuppression(boolean bEnable, int policy) {
		return vcController.setAudioNSStatus(bEnable, policy);
	}

	public void endVideoSession(long uin, String msg) {
		// The cast fails when the current activity is not a chat window. The exception is
		// swallowed so the cleanup below still runs.
		try {
			((ChatWindowsActivity) UICore.getInstance().getCurrentActivity()).onChatTargetChanged(uin);
		} catch (Exception e) {
		}

		disableLoudspeaker();
		if (sessionActivity != null) {
			sessionActivity.stopLSN();
			sessionActivity.finish();
			// Cleared so a second endVideoSession does not finish the same activity again.
			sessionActivity = null;

		}
		if (msg != null) {
			addSystemMessage(uin, msg);
		}

	}

	public int disableLoudspeaker() {

		setLoudspeakerStatus(false);
		return 0;
	}

	public int setOutputMute(boolean mute) {

		return vcController.setAudioOutputMute(mute);
	}

	public int setAutoGainControl(boolean bEnable, int policy) {

		return vcController.setAudioAGCStatus(bEnable, policy);

	}

	public void closeVideo(long friendUin) {
		// Local state is reset whatever the engine returns.
		vcController.closeVideo(QQ.getUin(), friendUin);
		resetCallState();

	}

	public int setLoudspeakerStatus(boolean enabled) {
		return vcController.setAudioLoudspeakerStatus(enabled);
	}

	public void startVideoSession(long fromUIN) {
		setVideoState(4);
		// The state moves from 4 straight to 5 in one call, so only 5 is ever seen afterwards.
		QVideoController.isVideoConnected = true;
		this.callActive = true;
		setVideoState(5);

	}

	public boolean isVideoIdle() {
		return !isVideoConnected;

	}

	public boolean isCallActive() {
		return this.callActive;
	}

	@Override
	public void dataTransfered(int direction, long dataSize) {

	}

	@Override
	public void onAcceptedVideo(long uin) {

	}

	@Override
	public void onCancelRequest(long uin) {
		// Each ending event resets state before posting its code: cancel 16, close 1, offline 15,
		// network error 18, connect timeout 20, version 14, operation timeout 19, reject 10,
		// unknown 21, conflict 17.
		resetCallState();
		postEvent(16,uin);

	}

	@Override
	public void onChannelReady(long uin) {

		// The ready event posts code 3 with uin 0, then marks the call connected.
		postEvent(3, 0);
		startVideoSession(uin);
	}

	@Override
	public void onCloseVideo(long uin) {
		resetCallState();
		postEvent(1,uin);

	}

	@Override
	public void onFriendOffline(long uin) {
		resetCallState();
		postEvent(15,uin);
	}

	@Override
	public void onNetworkBufferFull(long uin, long dataLen) {
		// A full send buffer is only logged; the call continues.
		Log.d("V_NetError", "FriendUin(" + uin + "), NetErr(" + dataLen + ")");
	}

	@Override
	public void onNetworkError(long uin, long dataLen) {
		resetCallState();
		postEvent(18,uin);
	}

	@Override
	public void onNetworkTimeOut(long uin) {
		resetCallState();
		postEvent(20,uin);
	}

	@Override
	public void onNotSupportVersion(long uin) {
		resetCallState();
		postEvent(14,uin);
	}

	@Override
	public void onOperationTimeOut(long uin) {
		resetCallState();
		postEvent(19,uin);
	}

	@Override
	public void onRecvVideoData(long uin, byte[] videodata, int dataLen) {
		Log.d("don", "onRecvVideoData");
		// Frames that arrive while not connected are discarded.
		if (isVideoConnected) {
			drawRemoteVideo(videodata, dataLen);
		}
	}

	@Override
	public void onRejectVideo(long uin) {
		resetCallState();
		postEvent(10, uin);
	}

	@Override
	public void onRequestVideo(long uin) {

		// An incoming request only adds a chat tip; accepting is left to acceptVideo.
		sendVideoRequestTip(uin, false);

	}

	@Override
	public void onUnknownReasonClosed(long uin) {
		resetCallState();
		postEvent(21,uin);
	}

	@Override
	public void onVideoConflict(long uin) {
		resetCallState();
		postEvent(17,uin);
	}

	/**
	 * The camera is created with this controller, and resetCallState and drawRemoteVideo read it.
	 */
	private VcCamera camera = new VcCamera(this);

	@Override
	public void sendVideoCall(byte[] databuf) {

		if (commEngine != null) {
			// The engine's outgoing call bytes travel as an IM message; they are dropped if
			// commEngine is null.
			commEngine.dispatchImMsg(databuf, null);
		}
	}

	@Override
	public void sendSessionLog(String logFilename) {
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	public void onStop() {

	}

	public void resetCapability() {
		// getVcCapa may trigger the engine load and returns null if it fails, so the reset is then
		// skipped.
		VcCapability vcCapa = vcController.getVcCapa();
		if (vcCapa != null) {
			vcCapa.resetDefault();
		}
	}

	// 根据当前网络（WIFI或接入点）得到视频引擎的接入类型
	public int getNetworkType() {
		// WIFI gives 1. Otherwise the package key is matched case-insensitively against APN nodes
		// 2 to 9, and 0 is left when none match.
		int type = 0;

		if (UICore.getInstance().getNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
			type = 1;
		} else {
			String pkgKey = UICore.getInstance().getPackageKey();
			if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_3)) {
				type = 3;
			} else if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_2)) {
				type = 2;
			} else if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_7)) {
				type = 7;
			} else if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_6)) {
				type = 6;
			} else if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_5)) {
				type = 5;
			} else if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_4)) {
				type = 4;
			} else if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_9)) {
				type = 9;
			} else if (pkgKey.equalsIgnoreCase(PkgTools.APN_NODE_8)) {
				type = 8;
			}
		}
		return type;
	}

}
