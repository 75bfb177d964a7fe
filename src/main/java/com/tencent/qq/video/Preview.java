/*
 * SurfaceView for the camera preview: it attaches the video controller's camera to the holder when
 * the surface is created, starts preview on each surface change and stops it on destroy, skipping
 * each step when no camera is present.
 */
package com.tencent.qq.video;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;

class Preview extends SurfaceView implements SurfaceHolder.Callback{

	
	@SuppressWarnings("deprecation")
	Preview( Context  context )
	{	
		super(context);
		// Push-buffer type is what older platform levels require for a camera preview surface.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getHolder().addCallback(this);
		
	
	}

	public  void surfaceCreated(SurfaceHolder surfaceholder) {
		Camera c = QQ.videoController.getCamera().getCamera();
		if (c != null)
		{
			try {
				c.setPreviewDisplay(surfaceholder);
			}
			catch (Exception ioexception)
			{
				ioexception.printStackTrace();
			}
		}					
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Camera c = QQ.videoController.getCamera().getCamera();
		if (c != null)
			c.stopPreview();				
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
	{
		QLog.log("DDD", "surfaceChanged");
		Camera c = QQ.videoController.getCamera().getCamera();
		if (c != null)
			c.startPreview();
	}
}
