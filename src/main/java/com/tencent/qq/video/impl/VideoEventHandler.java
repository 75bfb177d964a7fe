package com.tencent.qq.video.impl;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.UICore;

/**
 * Runs the controller's engine events on the UI thread. msg.what is the event posted by
 * QVideoController.postEvent, the buddy uin is in the data under "fromuin". A call that ended
 * leaves its reason as a system message in the buddy's chat.
 */
class VideoEventHandler extends Handler {

	private final QVideoController controller;

	VideoEventHandler(QVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		long uin = msg.getData().getLong("fromuin");
		switch (msg.what) {
		case 2:
			UICore.getInstance().showMessage("摄像头无法使用，不能进行视频聊天");
			break;
		case 3:
			if (controller.sessionActivity != null) {
				controller.sessionActivity.RelayConnected();
			}
			break;
		case 1:
			controller.endVideoSession(uin, "对方已结束视频聊天");
			break;
		case 10:
			controller.endVideoSession(uin, "对方拒绝了您的视频请求");
			break;
		case 14:
			controller.endVideoSession(uin, "对方的版本不支持视频聊天");
			break;
		case 15:
			controller.endVideoSession(uin, "对方已离线，视频聊天结束");
			break;
		case 16:
			controller.endVideoSession(uin, "好友取消视频请求");
			break;
		case 17:
			controller.endVideoSession(uin, "正在与其他好友视频聊天");
			break;
		case 18:
			controller.endVideoSession(uin, "网络错误，视频聊天中断");
			break;
		case 19:
			controller.endVideoSession(uin, "操作超时，视频聊天结束");
			break;
		case 20:
			controller.endVideoSession(uin, "网络超时，视频聊天中断");
			break;
		case 21:
			controller.endVideoSession(uin, "视频聊天意外中断");
			break;
		default:
			break;
		}
	}
}
