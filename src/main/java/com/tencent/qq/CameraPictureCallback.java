/*
 * Picture callback that stores the taken bytes in CameraCapture, derives pendingState from
 * lastOrientation, then starts the save thread.
 */
package com.tencent.qq;

import android.hardware.Camera;

class CameraPictureCallback implements Camera.PictureCallback {
	final CameraCapture capture;
	
	CameraPictureCallback(CameraCapture capture) {
		this.capture = capture;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Null data leaves the previous jpegBuffer in place.
		if (data != null) {
			capture.jpegBuffer = data;
		}
					
		/* 采集图像的方向减去270度 */
		capture.pendingState = (capture.lastOrientation - 270);
		capture.startSaveThread(capture);
	}
	
}
