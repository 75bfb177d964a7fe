/*
 * Runs a full-screen two-party video call screen: onCreate sizes a large remote frame, a small
 * local frame and control strips from the display size, attaches the camera preview and remote
 * view, warns about the network and then starts or accepts the call through the shared
 * QQ.videoController. The public RelayConnected and drawRemote entry points set up call audio and
 * queue decoded frames, which the draw routine takes off pendingFrames and paints onto the remote
 * surface. Orientation, headset and menu events adjust camera rotation and audio, and the Back key
 * goes through quitVideoDialog. onPause closes the session with the peer and onDestroy releases
 * listeners, handler posts, views and the frame bitmap.
 */
package com.tencent.qq.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.QQMessageHandler;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qq.ui.MapBackground;
import com.tencent.qq.video.impl.QVideoController;
import com.tencent.qq.widget.QqDialog;

import java.util.Vector;

public class ChatVideoSessionActivity extends Activity
{
    /**
     * Set from the intent's "type" extra in onCreate; true makes startConnect send a request
     * instead of accepting one. Static, so it is shared by every instance.
     */
    private static boolean outgoing = false;
    /**
     * Peer id from the "UID" extra, 0 when absent; used for connecting, system messages and
     * closing the session.
     */
    static long peerUid;
    private RelativeLayout rootLayout;
    LinearLayout leftControlLayout;
    LinearLayout topControlLayout;
    ImageView remotePlaceholder;
    ImageView localPlaceholder;
    ImageView hintView;
    ImageView speakerToggleButton;
    LinearLayout rightControlLayout;
    TextView remoteLabel;
    TextView localLabel;
    Bitmap frameBitmap = null;
    /**
     * Counts quit dialogs opened; quitVideoDialog only builds a new one while it is 0.
     */
    int quitDialogShown = 0;

    /**
     * Set by RelayConnected; while false the frame-swap handler keeps a placeholder visible over
     * the frame showing the remote view.
     */
    boolean relayConnected = false;
    /**
     * Toggled by the speaker button, which passes it to both mute setters; RelayConnected also
     * uses it for the input mute.
     */
    boolean loudspeakerOn = false;
    /**
     * Queue of DrawData filled by drawRemote and consumed head-first by the draw routine, which
     * removes items under the vector's own monitor.
     */
    Vector pendingFrames = new Vector();
    private OrientationEventListener orientationListener = null;
    /**
     * Scratch target for rotated frames; rotatedBufferSize tracks its length so it is only
     * reallocated when a larger frame arrives.
     */
    byte[] rotatedBuffer = null;
    int rotatedBufferSize = 0;
    Preview localPreview;
    RemoteView remoteView;
    private int frameWidth;
    private int frameHeight;
    private int pipWidth;
    private int pipHeight;
    /**
     * Last rotation passed to imageRotation; starts at 270 so any other first value counts as a
     * change.
     */
    private int rotation = 270;
    private int streamType = AudioManager.STREAM_VOICE_CALL;
    private AudioManager audioManager;

    /**
     * Holds the frame-drawing routine; drawRemote invokes its run() directly rather than starting
     * it.
     */
    private Thread drawThread = new ChatVideoSessionActivity$2(this);

    /**
     * Registered in onResume and unregistered in onPause, so the two calls stay paired across the
     * lifecycle.
     */
    BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver();

    /**
     * Parses the string SDK level, for example "3" fails and "4" or higher passes; onCreate
     * finishes the activity on failure.
     */
    public static boolean checkVersion() {
        String sdkVr = Build.VERSION.SDK;
        int ver = Integer.parseInt(sdkVr);
        if (ver >= 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the angle reported by the orientation listener when it differs from the last one.
     */
    final void imageRotation(int degrees) {
        if (degrees != rotation) {
            rotation = degrees;
            if (degrees == 0 || degrees == 180) {
                int r = (degrees + 270) % 360;

            } else {
                int r = (degrees + 90) % 360;
            }
        }
    }

    /**
     * Reads a flag in the "QQ_SOUND" preferences that defaults to true and writes false on that
     * first read, so it returns true only on the first call until the preferences are cleared.
     */
    private boolean isFirstRunning() {
        SharedPreferences preferences = getSharedPreferences("QQ_SOUND",
                Activity.MODE_PRIVATE);
        boolean isFirstIn = preferences.getBoolean("IS_FIRST_RUNNING", true);
        if (isFirstIn) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("IS_FIRST_RUNNING", false);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * On Wi-Fi, shows a weak-signal warning when RSSI is below -80 dBm, for example -85 warns and
     * -70 does not; on any other network type it recommends switching to Wi-Fi.
     */
    private void notifiyNetworkState() {
        if (UICore.getInstance().getNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null && info.getRssi() < -80) {
                    UICore.getInstance().showMessage("当前WIFI信号不佳，可能影响到视频通信效果");
                }
            }
        } else {
            UICore.getInstance().showMessage("建议使用WIFI网络获得更好的视频通信效果");
        }
    }

    /**
     * Builds a confirm or cancel dialog from the quit strings; if show() throws, it returns
     * without attaching listeners and the counter stays raised.
     */
    final void quitVideoDialog() {
        if (quitDialogShown == 0) {
            quitDialogShown++;
            QqDialog qq = new QqDialog(this, R.string.video_quit_title, 0, getResources()
                .getText(R.string.video_quit_message).toString(), getResources()
                .getText(R.string.button_confirm).toString(), getResources()
                .getText(R.string.button_cancel).toString());

            if (qq == null) {
                finish();
                return;
            }

            try {
                qq.show();
            } catch (Exception ee) {
                Log.d("don", "quitdialog");
                return;
            }
            qq.setOnDismissListener(new ChatVideoSessionActivity$4(this));
            qq.setNegativeListener(new ChatVideoSessionActivity$5(this));
            qq.setPositiveListener(new ChatVideoSessionActivity$6(this));
        }
    }

    /**
     * Creates the orientation listener once, reporting at UI sensor rate, and enables it; after
     * stopLSN disables it, calling this again re-enables the same instance.
     */
    final void registerSensor() {
        if (orientationListener == null) {
            orientationListener = new ChatVideoSessionActivity$1(this, this,
                    SensorManager.SENSOR_DELAY_UI);
        }

        if (orientationListener != null) {
            orientationListener.enable();
        }

    }

    private int acceptMakeVideo(long uid) {
        QVideoController c = QQ.videoController;
        return c.acceptVideo(uid);
    }

    private int requestMakeVideo(long uid) {
        QVideoController c = QQ.videoController;
        return c.requestVideo(uid);
    }

    /**
     * Sends a request for outgoing calls or accepts an incoming one; a result of 0 proceeds to
     * startSession, anything else posts a failure system message to the peer's chat and finishes.
     */
    final void startConnect() {
        int result = outgoing ? requestMakeVideo(peerUid)
                : acceptMakeVideo(peerUid);
        if (result == 0) {
            startSession();
        } else {
            QVideoController c = QQ.videoController;
            c.addSystemMessage(peerUid, getString(R.string.video_accept_failed));
            finish();
        }
        // Whatever the result, the previous timeout post is removed and timeoutTask is re-armed
        // for 3 * 60 * 1000 = 180000 ms.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 3 * 60 * 1000);
    }

    /**
     * Both handlers are created with the activity, so they post to the looper of the thread that
     * constructs it; onDestroy removes their callbacks before dropping them.
     */
    Handler timeoutHandler = new Handler();
    Runnable timeoutTask = new ChatVideoSessionActivity$7(this);

    Handler hintHandler = new Handler();
    Runnable hintTask = new ChatVideoSessionActivity$8(this);
    
    private void startSession() {
        QQ.videoController.hangUp();
    }

    /**
     * Called once the relay link is up: sets up call audio and the controller's audio processing,
     * then hides all placeholders and labels.
     */
    public void RelayConnected() {

        relayConnected = true;

        // Makes the voice-call stream solo and sets it to half its maximum, for example a maximum
        // of 5 gives 2 by integer division.
        audioManager.setStreamSolo(streamType, true);
        int streamSpeakVol = audioManager.getStreamMaxVolume(streamType);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                streamSpeakVol / 2, 0);

        int streamVolume = audioManager.getStreamVolume(streamType);
        boolean mute = loudspeakerOn;
        QQ.videoController.setInputMute(mute);
        // Output is muted only when the stream volume reads back as 0.
        if (streamVolume == 0)
            QQ.videoController.setOutputMute(true);
        else
            QQ.videoController.setOutputMute(false);

        boolean isWiredHeadsetConnected = false;

        // isWiredHeadsetOn is looked up by reflection; any failure leaves the flag false, which
        // turns the speakerphone on.
        try {
            isWiredHeadsetConnected = Boolean.parseBoolean(audioManager
                .getClass().getMethod("isWiredHeadsetOn", new Class[] {})
                .invoke(audioManager, (Object[]) null).toString());
        } catch (Exception e) {
            // do nothing
        }

        if (isWiredHeadsetConnected) {
            audioManager.setSpeakerphoneOn(false);
            QQ.videoController.setLoudspeakerStatus(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
            QQ.videoController.setLoudspeakerStatus(true);
        }

        QQ.videoController.setAutoGainControl(false, 3);
        QQ.videoController.setNoiseSuppression(true, 4);
        QQ.videoController.setEchoCancelStatus(true, 5);

        // Scales the stream volume to 0..255, for example 2 of 5 gives 2 * 255 / 5 = 102; the
        // microphone is set to 255 / 2 = 127.
        int vol = streamVolume * 255 / streamSpeakVol;
        QQ.videoController.setSpeakerVolume(vol);
        int micv = 255 / 2;
        QQ.videoController.setMicVolume(micv);

        remotePlaceholder.setVisibility(View.INVISIBLE);
        remoteLabel.setVisibility(View.INVISIBLE);
        localPlaceholder.setVisibility(View.INVISIBLE);
        localLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Queues the frame with its rotation and then runs the draw routine on the calling thread,
     * which paints the oldest queued frame.
     */
    public void drawRemote(byte[] data, int rotation) {
        synchronized (data) {
            DrawData t = new DrawData(data, rotation);
            pendingFrames.add(t);
        }
        drawThread.run();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Below SDK level 4 the activity closes before any window or controller setup.
        if (!checkVersion()) {
            finish();
            return;
        }
        // requestWindowFeature must run before setContentView further down, which is why the
        // window is configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps the screen awake and hides the status bar for the whole call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        float density = getResources().getDisplayMetrics().density;

        outgoing = getIntent().getBooleanExtra("type", false);
        peerUid = getIntent().getLongExtra("UID", 0);
        // Registers this activity with the controller; onDestroy clears it again with null.
        QQ.videoController.setSessionActivity(this);
        // Without a usable camera it posts event 2 to the controller, closes the video with the
        // peer and finishes.
        if (!QQ.videoController.getCamera().isAvailable())
        {
            QQ.videoController.postEvent(2, 0L);
            QQ.videoController.closeVideo(peerUid);
            finish();
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        setContentView(R.layout.chat_video_session);
        topControlLayout = (LinearLayout) this
            .findViewById(R.id.pip_top_control_container);
        leftControlLayout = (LinearLayout) this
            .findViewById(R.id.pip_left_control_container);
        rightControlLayout = (LinearLayout) this
            .findViewById(R.id.pip_right_control_container);
        remotePlaceholder = (ImageView) this
            .findViewById(R.id.video_remote_placeholder);
        localPlaceholder = (ImageView) this
            .findViewById(R.id.video_local_placeholder);
        hintView = (ImageView) findViewById(R.id.iv_video_hint);
        speakerToggleButton = (ImageView) findViewById(R.id.video_speaker_button);
        remoteLabel = (TextView) this.findViewById(R.id.remote_label);
        localLabel = (TextView) this.findViewById(R.id.local_label);
        rootLayout = (RelativeLayout) this.findViewById(R.id.rl_root);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.video_hint_image);
        rootLayout.setBackgroundDrawable(new MapBackground(bm));

        FrameLayout localFrame = (FrameLayout) this
            .findViewById(R.id.video_frame_local);
        FrameLayout remoteFrame = (FrameLayout) this
            .findViewById(R.id.video_frame_remote);
        RelativeLayout remoteFrameBounding = (RelativeLayout) this
            .findViewById(R.id.bounding_frame_remote);

        RelativeLayout localFrameBounding = (RelativeLayout) this
            .findViewById(R.id.bounding_frame_local);

        // Layout worked example for a 480x320 display at density 1.5: margin = 320 * 5 / 160 = 10,
        // horizontal space = 480 - 30 = 450 and vertical space = 300.
        int margin = display.getHeight() * 5 / 160;
        int topMargin = margin;
        int bottomMargin = margin;
        int leftMargin = margin;
        int rightMargin = margin;
        int totalHorizonalSpace = display.getWidth() - leftMargin
                - rightMargin - margin;
        int totalVerticalSpace = display.getHeight() - topMargin
                - bottomMargin;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remoteFrame
            .getLayoutParams();

        // The remote frame takes 70% of the width at 4:3, 315x236 in the example; if that is
        // taller than the vertical space the height is capped and the width recomputed at 4:3.
        params.width = totalHorizonalSpace * 7 / 10;
        params.height = params.width * 3 / 4;
        if (params.height > totalVerticalSpace) {
            params.height = totalVerticalSpace;
            params.width = params.height * 4 / 3;
        }
        remoteFrame.setLayoutParams(params);

        // Border padding of 3 dp rounded, 3 * 1.5 + 0.5 = 5 px in the example; the bounding box
        // adds it on every side, giving 325x246.
        int hp = (int) (3 * density + 0.5f);
        remoteFrameBounding.setPadding(hp, hp, hp, hp);
        params = (RelativeLayout.LayoutParams) remoteFrameBounding
            .getLayoutParams();

        params.width = remoteFrame.getLayoutParams().width + 2 * hp;
        params.height = remoteFrame.getLayoutParams().height + 2 * hp;
        // The remote box is centred vertically, (320 - 246) / 2 = 37 in the example, and that
        // margin is reused as the top of the small frame and bottom of the top control strip.
        int newMargin = (display.getHeight() - params.height) / 2;
        totalVerticalSpace = display.getHeight() - newMargin * 2;
        params.topMargin = newMargin;
        params.bottomMargin = newMargin;
        params.leftMargin = margin;
        params.rightMargin = margin;
        remoteFrameBounding.setLayoutParams(params);

        // frameWidth and frameHeight are the outer size of the remote box, padding included, and
        // later size the small frame and controls.
        frameHeight = params.height;
        frameWidth = params.width;

        params = (RelativeLayout.LayoutParams) remotePlaceholder
            .getLayoutParams();
        params.width = remoteFrame.getLayoutParams().width;
        params.height = remoteFrame.getLayoutParams().height;
        remotePlaceholder.setBackgroundResource(R.drawable.video_remote_placeholder_bg);
        remotePlaceholder.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) localFrame.getLayoutParams();
        // The small frame gets the width left beside the remote box: 450 - 325 - 10 = 115 wide and
        // 86 high at 4:3, 125x96 with its border.
        params.width = totalHorizonalSpace - frameWidth - 2 * hp;
        params.height = params.width * 3 / 4;
        localFrame.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) localPlaceholder
            .getLayoutParams();
        params.width = localFrame.getLayoutParams().width;
        params.height = localFrame.getLayoutParams().height;
        localPlaceholder.setBackgroundResource(R.drawable.video_local_placeholder_bg);
        localPlaceholder.setLayoutParams(params);
        localPlaceholder.setVisibility(View.INVISIBLE);
        localLabel.setVisibility(View.INVISIBLE);

        localFrameBounding.setPadding(hp, hp, hp, hp);
        params = (RelativeLayout.LayoutParams) localFrameBounding
            .getLayoutParams();
        params.width = localFrame.getLayoutParams().width + 2 * hp;
        params.height = localFrame.getLayoutParams().height + 2 * hp;
        params.topMargin = newMargin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        params.leftMargin = 0;
        localFrameBounding.setLayoutParams(params);
        pipHeight = params.height;
        pipWidth = params.width;

        // 右下角的控制按钮摆放
        int pipControlHeight = frameHeight - pipHeight - 2 * margin;
        // The space under the small box, 246 - 96 - 20 = 130 in the example, is split into two
        // rows: viewWidth / colCount gives each strip half of it, 65.
        int viewWidth = 1;
        int colCount = 2;

        params = (RelativeLayout.LayoutParams) topControlLayout
            .getLayoutParams();
        params.width = pipWidth;
        params.height = pipControlHeight * viewWidth / colCount;
        params.bottomMargin = newMargin;
        params.rightMargin = margin;
        params.leftMargin = 0;
        topControlLayout.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) leftControlLayout
            .getLayoutParams();
        // Two side-by-side strips share the small box's width less one margin gap, (125 - 10) / 2
        // = 57 each in the example.
        params.width = (pipWidth - margin * (colCount - 1)) / colCount;
        params.height = pipControlHeight * viewWidth / colCount;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        params.leftMargin = 0;
        leftControlLayout.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) rightControlLayout
            .getLayoutParams();
        params.width = (pipWidth - margin * (colCount - 1)) / colCount;
        params.height = pipControlHeight * viewWidth / colCount;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        params.leftMargin = 0;
        rightControlLayout.setLayoutParams(params);

        // The camera preview starts in the small frame and the remote view in the large one; the
        // swap handler can exchange them later.
        localPreview = new Preview(this);
        remoteView = new RemoteView(this);

        remoteFrame.addView(remoteView);
        localFrame.addView(localPreview);

        notifiyNetworkState();
        
        // The object receives both frames, which its nested click handlers use to swap the views.
        new ChatVideoSessionActivity$3(this, localFrame, remoteFrame).start();

        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        Toast.makeText(this,
                "如果使用外放时回声较大，建议使用耳机收听声音",
                Toast.LENGTH_LONG).show();

        // Connecting is the last step, once the views and audioManager exist.
        startConnect();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item, id 1, which onOptionsItemSelected handles as the loudspeaker toggle.
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, "声音内置/外置");
        return true;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: detach from the controller, stop drawing and orientation updates, drop
        // queued frames, cancel handler posts before the handlers are released, then free surfaces
        // and the bitmap.
        if (audioManager != null)
            audioManager.setStreamSolo(streamType, false);
        QQ.videoController.setSessionActivity(null);
        try {
            Log.d("doncat", "drawRemote-stop");
            drawThread.stop();
            Log.d("doncat", "drawRemote-stopOK");
        } catch (Exception e) {

        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        drawThread = null;
        if (pendingFrames != null) {
            pendingFrames.clear();
            pendingFrames = null;
        }
        // Callbacks must be removed while the handler references still exist; once they are nulled
        // a pending post could no longer be cancelled.
        timeoutHandler.removeCallbacks(timeoutTask);
        hintHandler.removeCallbacks(hintTask);
        timeoutTask = null;
        hintTask = null;

        timeoutHandler = null;
        hintHandler = null;
        if (hintView != null) {
            hintView.setVisibility(View.INVISIBLE);
        }
        if (localPreview != null) {
            localPreview.destroyDrawingCache();
            localPreview.surfaceDestroyed(localPreview.getHolder());
        }
        localPreview = null;
        if (remoteView != null) {
            remoteView.destroyDrawingCache();
            remoteView.surfaceDestroyed(remoteView.getHolder());
        }
        remoteView = null;
        if (rootLayout != null)
            rootLayout.setBackgroundDrawable(null);
        rootLayout = null;
        leftControlLayout = null;
        topControlLayout = null;
        remotePlaceholder = null;
        hintView = null;
        speakerToggleButton = null;
        rightControlLayout = null;
        remoteLabel = null;
        localLabel = null;
        rotatedBuffer = null;
        // Recycling frees the bitmap's pixel memory; the field is cleared too, and the draw
        // routine returns early once it is null.
        if (frameBitmap != null)
            frameBitmap.recycle();
        frameBitmap = null;

        super.onDestroy();
    }

    // 拦截返回键和搜索键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the quit confirmation instead of closing directly, and Search is consumed so
        // it does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quitVideoDialog();

                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case flips or lowers one local audio setting and pushes it to the controller;
        // volumes step down by 8 and clamp at 0, for example 255 goes to 247 and 5 goes to 0.
        switch (item.getItemId()) {
            case 1:
                loudspeakerEnabled = !loudspeakerEnabled;
                Log.i("*GIPS*", "setAudioLoudspeakerStatus=" + loudspeakerEnabled + " current=false");
                QQ.videoController.setLoudspeakerStatus(loudspeakerEnabled);
                break;
            case 2:
                inputMuted = !inputMuted;
                Log.i("*GIPS*", "setAudioInputMute=" + inputMuted);
                QQ.videoController.setInputMute(inputMuted);
                break;
            case 3:
                echoCancelStatus = !echoCancelStatus;
                Log.i("*GIPS*", "setAudioECStatus=" + echoCancelStatus);
                QQ.videoController.setEchoCancelStatus(echoCancelStatus, 5);
                break;
            case 4:
                noiseSuppressStatus = !noiseSuppressStatus;
                Log.i("*GIPS*", "setAudioNSStatus=" + noiseSuppressStatus);
                QQ.videoController.setNoiseSuppression(noiseSuppressStatus, 5);
                break;
            case 5:
                gainControlStatus = !gainControlStatus;
                Log.i("*GIPS*", "setAudioAGCStatus=" + gainControlStatus);
                QQ.videoController.setAutoGainControl(gainControlStatus, 3);
                break;
            case 6:
                volume -= 8;
                if (volume < 0) volume = 0;
                Log.i("*GIPS*", "setAudioVolume=" + volume);
                QQ.videoController.setSpeakerVolume(volume);
                break;
            case 7:
                micVolume -= 8;
                if (micVolume < 0) micVolume = 0;
                Log.i("*GIPS*", "setAudioMicVolume=" + micVolume);
                QQ.videoController.setMicVolume(micVolume);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the foreground ends the call: the solo stream is released, the video closed and
        // the session with the peer ended.
        audioManager.setStreamSolo(streamType, false);
        QQ.videoController.closeVideo(peerUid);
        QQ.videoController.endVideoSession(peerUid, null);

        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        // Restores solo voice-call audio and starts listening for headset plug broadcasts until
        // onPause.
        audioManager.setStreamSolo(streamType, true);
        super.onResume();
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, f);

    }

    @Override
    public void onUserLeaveHint() {
        // Asks UICore to show its activity notification for this screen when the user navigates
        // away.
        UICore.getInstance().showActivityNotification(this, false);
        super.onUserLeaveHint();
    }

    /**
     * Only disables the listener; onDestroy is what also releases it.
     */
    public void stopLSN() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private final int stateNone = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private final int stateFive = 5;
    private final int stateSix = 6;
    private final int stateSeven = 7;
    /**
     * Local state for the options menu cases, each pushed to the controller when its item is
     * chosen; volumes start at the 255 maximum.
     */
    private boolean loudspeakerEnabled = true;
    private boolean inputMuted = false;
    private boolean echoCancelStatus = false;
    private boolean noiseSuppressStatus = false;
    private boolean gainControlStatus = false;
    private int volume = 255;
    private int micVolume = 255;
    private int idleValue = 0;

    /**
     * One queued remote frame: raw pixel bytes plus the rotation to apply, with -1 treated by the
     * draw routine as nothing to draw.
     */
    class DrawData {
        byte[] data;
        int rotation;

        public DrawData(byte[] data, int rotation) {
            super();
            this.data = data;
            this.rotation = rotation;
        }

    }

    /**
     * Switches the speakerphone off while a wired headset is plugged in (state extra 1) and back
     * on otherwise; audio errors are ignored.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                boolean bOn = intent.getIntExtra("state", 0) == 1;
                try {
                    audioManager.setSpeakerphoneOn(!bOn);
                } catch (Exception e) {
                }
            }
        }
    }

    final QQMessageHandler messageHandler = new ChatVideoSessionActivity$9(this, this);
}
