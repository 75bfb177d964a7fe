/*
 * Schedules message 32 on CameraCapture's handler once each autofocus attempt ends, waiting 10000
 * ms after success and 2000 ms after failure.
 */
package com.tencent.qq;

import android.hardware.Camera;

class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
	final CameraCapture capture;
	
	CameraAutoFocusCallback(CameraCapture capture) {
		this.capture = capture;
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			capture.handler.sendEmptyMessageDelayed(32, 10000);
		}else {
			capture.handler.sendEmptyMessageDelayed(32, 2000);
		}
	}
	
}
