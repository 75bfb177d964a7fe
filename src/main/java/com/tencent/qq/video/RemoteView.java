package com.tencent.qq.video;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface the buddy's frames are drawn on. The frame bitmap the drawing thread fills is made when
 * the surface exists; the activity recycles it when it closes.
 */
class RemoteView extends SurfaceView implements SurfaceHolder.Callback {

	private final ChatVideoSessionActivity activity;

	RemoteView(ChatVideoSessionActivity activity) {
		super(activity);
		this.activity = activity;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (activity.frameBitmap == null) {
			activity.frameBitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
