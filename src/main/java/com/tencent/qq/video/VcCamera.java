package com.tencent.qq.video;

import android.hardware.Camera;

import com.tencent.qq.video.impl.QVideoController;

/**
 * The camera of a video call. Frames of its preview go to the controller, which sends them while
 * the call is connected. rotation is the device's angle (0, 90, 180, 270) from the orientation
 * listener, passed on with each frame in quarter turns.
 */
public class VcCamera implements Camera.PreviewCallback {

	/**
	 * The engine encodes frames of this size.
	 */
	private static final int FRAME_WIDTH = 320;
	private static final int FRAME_HEIGHT = 240;

	private final QVideoController controller;
	private Camera camera = null;
	private int rotation = 0;

	public VcCamera(QVideoController controller) {
		this.controller = controller;
	}

	/**
	 * Opens the camera if it is not open yet; false when the device has none or it is busy.
	 */
	public boolean isAvailable() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				camera = null;
			}
			if (camera != null) {
				try {
					Camera.Parameters p = camera.getParameters();
					p.setPreviewSize(FRAME_WIDTH, FRAME_HEIGHT);
					camera.setParameters(p);
				} catch (RuntimeException e) {
					// the device keeps its own preview size
				}
				camera.setPreviewCallback(this);
			}
		}
		return camera != null;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * Angle of the device, used to turn remote frames the same way.
	 */
	public int getOrientation() {
		return rotation;
	}

	/**
	 * Starts the preview again, after its surface moved to the other frame.
	 */
	public void restartPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(this);
			camera.startPreview();
		}
	}

	/**
	 * Stops the preview and frees the camera for other apps.
	 */
	public void stop() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera c) {
		controller.sendPreviewData(data, rotation / 90, System.currentTimeMillis());
	}
}
