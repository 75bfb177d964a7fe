/*
 * Full-screen, landscape capture screen that shows the camera preview and saves a JPEG to the file
 * path of the MediaStore.EXTRA_OUTPUT Uri it was started with. onCreate checks the intent and
 * storage and registers for surface events. surfaceCreated opens the camera and calls
 * startPreview, which picks a picture size, starts the preview and requests autofocus. The
 * shutter, raw and JPEG callbacks, the click listener, the orientation listener and the save
 * thread are separate classes that are handed this activity. Access to `camera` and `previewing`
 * is guarded by synchronized(this). The camera is released when the surface goes away or the
 * activity is destroyed.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Camera Capture Screen.
 * Allows to capture picture from Camera.
 */
public class CameraCapture extends Activity implements SurfaceHolder.Callback {
	
	/**
	 * This is static, so every instance shares it. onCreate sets it to the app's files directory
	 * plus "/".
	 */
	private static String appDataPath = null;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private Button captureButton;
    private PowerManager.WakeLock wakeLock;

    private LayoutInflater inflater;
    private boolean previewing = false;
    private OrientationEventListener orientationListener = null;
    int lastOrientation = 0;
    
    Camera camera;
    /**
     * Set in onCreate. The camera key clears it before taking a picture, so later key presses are
     * ignored until something sets it again.
     */
    boolean canCapture = false;
    int pendingState;

    Camera.ShutterCallback shutterCallback = new CameraShutterCallback(this);
    
    Camera.PictureCallback rawCallback = new EmptyPictureCallback(this);

    Camera.PictureCallback jpegCallback = new CameraPictureCallback(this);
    
    byte[] jpegBuffer;
    private Uri outputUri;
    
    /**
     * The lock covers only the check. The autofocus request itself is made outside it.
     */
    final void requestAutoFocus() {
        synchronized(this) {
            if (camera == null || !previewing) return;
        }
        camera.autoFocus(new CameraAutoFocusCallback(this));
    }

    private void enableOrientationListener() {
        // The listener is created once and then only enabled again on later calls.
        if (orientationListener == null) {
            orientationListener = new CaptureOrientationListener(this, this, SensorManager.SENSOR_DELAY_UI);
        }

        orientationListener.enable();
    }
    /**
     * This starts a new ImageRotateThread built with this activity.
     */
    protected void startSaveThread(Activity activity) {
        ImageRotateThread imageHandler = new ImageRotateThread(
                this);
        imageHandler.start();
    }

    public void saveBitmap(Bitmap bm) throws IOException
    {
    	File outputFile;
		BufferedOutputStream bos;
		// The file is written at the path of outputUri, which onCreate required to be non-null.
		// The JPEG is compressed at quality 80.
		outputFile = new File(outputUri.getPath());
		bos = new BufferedOutputStream(new FileOutputStream(outputFile));
		try {
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

		bos.flush();
		} finally {
		bos.close();
		}
    }
    Handler handler = new CaptureMessageHandler(this);
    private boolean previewStarted = false;
    // Starts the preview.
    public void startPreview(SurfaceHolder holder, int width, int height, int resolution) {
        try {
             synchronized(this) {
                 // A running preview is stopped before the parameters change.
                 if (previewing) {
                     camera.stopPreview();
                     previewing = false;
                 }
             }
             
             Camera.Parameters params = camera.getParameters();
             params.setPictureFormat(ImageFormat.JPEG);

             ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

             List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();

             if (pictureSizes != null && pictureSizes.size() > 0) {
                 int[] sizeHeightTable = new int[pictureSizes.size()];
                 Map<Integer,Integer> sizeTable = new HashMap<Integer, Integer>();

                 int index = 0;
                 // Sizes that share a height keep the width of the last one listed, because put
                 // overwrites.
                 for (Camera.Size size : pictureSizes) {
                     sizeHeightTable[index++] = size.height;
                     sizeTable.put(size.height, size.width);
                 }
                 Arrays.sort(sizeHeightTable);
                 // Pick the smallest height above 319, or the largest one if there is none.
                 final int max_pic_height = 319;
                 index = 0;
                 // For sorted heights {240, 480, 720}, the loop stops at 480. For {240, 300}, it
                 // runs past the end and is pulled back to 300.
                 while (index < sizeHeightTable.length && sizeHeightTable[index] <= max_pic_height) {
                     index++;
                 }
                 if (index >= sizeHeightTable.length)
                     index = sizeHeightTable.length - 1;

                 params.setPictureSize(sizeTable.get(sizeHeightTable[index]), sizeHeightTable[index]);

             } else {
                 // With no supported picture sizes, the screen shows a failure notice and
                 // finishes.
                 Toast.makeText(CameraCapture.this, "初始化摄像头失败", Toast.LENGTH_LONG).show();
                 this.finish();
             }


             camera.setParameters(params);
             try {
                 camera.setPreviewDisplay(holder);
             } catch (IOException e) {
                 camera.release();
                 camera = null;
                 Toast.makeText(CameraCapture.this, "初始化摄像头失败", Toast.LENGTH_LONG).show();
                 this.finish();
             }

             camera.startPreview();
             // previewing is set under the lock, so requestAutoFocus and the release paths see a
             // consistent state.
             previewStarted = true;
             synchronized(this) {
                 previewing = true;
             }

             // Auto focus
             requestAutoFocus();
         } catch (NullPointerException e) {
             // A NullPointerException anywhere in this method is printed and ignored.
             e.printStackTrace();
         }

    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Capture is allowed from the start, so the camera key works once the preview runs.
        canCapture = true;
        
        Intent intent = getIntent();
        if (intent==null)
        {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle==null)
        {
            finish();
            return;
        }
        // Without a storage directory, or when storage is not mounted, the screen shows a notice
        // and closes, because the picture has nowhere to go.
        if (Environment.getExternalStorageDirectory() == null)
        {
            Toast.makeText(CameraCapture.this, "没有存储装置无法拍照", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        } else if (!"mounted".equals(Environment
                .getExternalStorageState())) {
            Toast.makeText(CameraCapture.this, "没有存储装置无法拍照", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }
        outputUri = (Uri) bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
        if (this.outputUri == null)
        {
            finish();
            return;
        }
        this.appDataPath = this.getFilesDir().getAbsolutePath() + "/";

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Window features must be requested before setContentView, so this setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.capture_camera);

        // Enable orientation listener
        enableOrientationListener();
        
        // Force this to landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        surfaceView = (SurfaceView) findViewById(R.id.surface_camera);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // A push-buffers surface lets the camera preview draw straight into the view.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        inflater = LayoutInflater.from(this);


        // A spinner layout is laid over the full screen, on top of the preview.
        addContentView(inflater.inflate(R.layout.job_spinner, null),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        // Bind capture button
        captureButton = (Button) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new CameraShutterListener(this));
    }
    
    @Override
    protected void onDestroy() {
        // Preview and release happen under the same lock that requestAutoFocus uses for its check.
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                previewing = false;
                camera.release();
                camera = null;
            }

        }

        // After removal, the surface no longer calls this activity.
        if (surfaceHolder != null)
            surfaceHolder.removeCallback(this);

        // clear callbacks
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_CAMERA)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
        	// The camera key is consumed even when capture is not allowed, so it never reaches the
        	// default handling.
        	if (canCapture)
        	{
        		canCapture = false;
                camera.takePicture(shutterCallback, rawCallback,
                        jpegCallback);
        	}
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (wakeLock != null) {
            // The wake lock is held only between onResume and onPause. A new one is created on
            // each resume.
            wakeLock.release();
            wakeLock = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MYTagCapture");
        wakeLock.acquire();
    }
    
    @Override
    public void onUserLeaveHint() {
        // On leaving through the user's action, the core is asked to show this screen's
        // notification with false.
        UICore.getInstance().showActivityNotification(this, false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only once. Camera.open returns null when the device has no
        // back-facing camera.
        if (camera == null)
            camera = Camera.open();            
        
        if (camera == null) {
            Toast.makeText(CameraCapture.this, "初始化摄像头失败", Toast.LENGTH_LONG).show();
            this.finish();
        }

        // The preview starts as soon as the surface exists, because surfaceChanged does nothing.
        startPreview(holder, -1, -1, -1);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// The camera is freed when the surface goes, under the same lock as the other release
    	// paths.
    	synchronized(this) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                previewing = false;
                camera.release();
                camera = null;
            }
        }
    }

}
