/*
 * Drives video calls between Alice's chat window and a second VcController that acts for Bob,
 * under Robolectric. openChat signs both accounts in and reports a connected Wi-Fi network. It
 * wires Bob's controller to a channel that feeds its outgoing call messages into Bob's IM engine,
 * with a dynamic proxy that records each listener callback by name. Tests press chat buttons
 * through tap, which checks the started intent and creates the video screen from it. Both sides
 * are then checked by polling with ImLoginTest.waitFor, and tearDown stops the IM setup after
 * every test.
 */
package com.tencent.qq.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.QQ.video.codec.NativeCommon;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.ImLoginTest;
import com.tencent.qq.Peer;
import com.tencent.qq.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Video chat from Alice's chat window (the app) with Bob, a second account whose side runs the
 * same VcController on the engine stand-in (stubs/native), joined to his own IM connection. The
 * test without the engine runs first, before the app's controller has loaded it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideoJobsTest {
    /**
     * ALICE matches the "10001" account that openChat signs in, and BOB is the peer whose chat is
     * opened and whose controller places and answers calls.
     */
    static final long ALICE = 10001, BOB = 10002;
    Peer bob;
    VcController bobEngine;
    /**
     * Written by the listener proxy and read by waitFor polls; a copy-on-write list lets the two
     * run on different threads without locking.
     */
    final List<String> bobEvents = new CopyOnWriteArrayList<String>();
    /**
     * Holds the second argument of the latest onRecvVideoData callback, so a test can compare the
     * received bytes with the frame that was sent.
     */
    byte[] bobFrame;
    ChatWindowsActivity chat;

    @After
    public void tearDown() throws Exception {
        // Stops what openChat and the peer started, so the next test begins with no login or peer
        // left over.
        ImLoginTest.stop();
    }

    /** Bob online with his engine, Alice logged in on Wi-Fi with her chat with Bob open. */
    void openChat() throws Exception {
        bob = ImLoginTest.peer(BOB, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi one before the chat and video screens are
        // built.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // a start that failed leaves the chat's flag up for the rest of the process
        ChatWindowsActivity.videoSessionActive = false;
        // Each call message that Bob's controller sends goes straight into Bob's IM engine;
        // session logs are dropped.
        AbstractNetChannel channel = new AbstractNetChannel() {
            public void sendVideoCall(byte[] data) {
                bob.engine.dispatchImMsg(data, null);
            }

            public void sendSessionLog(String log) {
            }
        };
        // The proxy stands for every IVideoEventListener method: it stores the frame of
        // onRecvVideoData, records each method name in arrival order and returns null.
        IVideoEventListener events = (IVideoEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { IVideoEventListener.class }, (p, m, a) -> {
                    if (m.getName().equals("onRecvVideoData")) bobFrame = (byte[]) a[1];
                    bobEvents.add(m.getName());
                    return null;
                });
        bobEngine = new VcController();
        bobEngine.setNecessaryComponet(RuntimeEnvironment.getApplication(), channel, events);
        bob.video = channel;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class);
        // The "id" extra selects Bob's chat, and type 0 is the kind of chat these tests open.
        intent.putExtra("id", BOB);
        intent.putExtra("type", 0);
        chat = Robolectric.buildActivity(ChatWindowsActivity.class, intent).setup().get();
    }

    /** Taps a chat button that opens the video screen, and brings that screen up. */
    org.robolectric.android.controller.ActivityController<ChatVideoSessionActivity> videoScreen;

    /**
     * Clicks the button and asserts that the next started activity is the video screen. The screen
     * is only created (not started or resumed), and its controller is kept in videoScreen so a
     * test can destroy it later.
     */
    ChatVideoSessionActivity tap(int button) {
        chat.findViewById(button).performClick();
        Intent call = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatVideoSessionActivity.class.getName(), call.getComponent().getClassName());
        videoScreen = Robolectric.buildActivity(ChatVideoSessionActivity.class, call);
        return videoScreen.create().get();
    }

    /**
     * Returns waitFor's result, which is false if the event name never reaches bobEvents in time;
     * callers assert it.
     */
    boolean bobHears(String event) throws Exception {
        return ImLoginTest.waitFor(() -> bobEvents.contains(event));
    }

    /** Bob's call reaches Alice's chat, which shows the bar for it. */
    void bobCalls() throws Exception {
        // Zero is the success code; Bob (caller) asks Alice (callee) for video through the packer
        // buffer of his own IM engine.
        assertEquals(0, bobEngine.requestVideo(BOB, ALICE, 0, bob.engine.getPackerBuffer(), 1));
        assertTrue(ImLoginTest.waitFor(() -> ImLoginTest.text(BOB).contains("收到视频请求")
                && chat.findViewById(R.id.qq_chat_status).isShown()));
    }

    /**
     * Back opens the quit dialog and its OK button hangs up; the screen must then be finishing.
     */
    void hangUpFromTheQuitDialog(ChatVideoSessionActivity video) {
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.ok).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void aCallWithoutTheEngineEndsWithTheCodesMessage() throws Exception {
        // Renames the VideoCtrl library found on java.library.path so that it cannot load. The
        // finally block renames it back even when an assertion fails, so the later tests still
        // find it.
        File lib = new File(System.getProperty("java.library.path"), System.mapLibraryName("VideoCtrl"));
        File away = new File(lib.getPath() + ".away");
        assertTrue(lib.renameTo(away));
        try {
            openChat();
            ChatVideoSessionActivity video = tap(R.id.image_audio);
            // Without the engine the screen closes at once, and the chat with Bob then shows the
            // expected failure text.
            assertTrue(video.isFinishing());
            assertTrue(ImLoginTest.waitFor(() -> ImLoginTest.text(BOB).contains("视频通话无法建立。")));
        } finally {
            away.renameTo(lib);
        }
    }

    @Test
    public void aliceCallsBobFramesCrossBothWaysAndBobHangsUp() throws Exception {
        openChat();
        ChatVideoSessionActivity video = tap(R.id.image_audio);
        assertTrue(bobHears("onRequestVideo"));
        assertEquals(0, bobEngine.acceptVideo(BOB, ALICE, 0, 1));
        assertTrue(bobHears("onChannelReady"));
        // relayConnected becomes true on Alice's screen once the channel Bob accepted is up; only
        // then is the remote placeholder hidden.
        assertTrue(ImLoginTest.waitFor(() -> video.relayConnected));
        assertEquals(View.INVISIBLE, video.remotePlaceholder.getVisibility());

        // Bob's frame reaches Alice's screen whole, turned for drawing (Robolectric's bitmaps
        // take no RGB565 pixels); Alice's camera frame reaches Bob whole
        video.remoteView.surfaceCreated(video.remoteView.getHolder());
        // A 320 x 240 RGB565 frame takes 2 bytes per pixel, so 153600 bytes. With each even (low)
        // byte 0 and each odd (high) byte 0xf8, every pixel reads 0xf800, which is pure red in
        // RGB565.
        byte[] red = new byte[320 * 240 * 2];
        for (int i = 1; i < red.length; i += 2) red[i] = (byte) 0xf8;
        assertEquals(0, bobEngine.sendVideoData(BOB, ALICE, red, 0, 0));
        // The frame counts as received whole only when Alice's rotated buffer equals every byte
        // Bob sent.
        assertTrue(ImLoginTest.waitFor(() -> Arrays.equals(red, video.rotatedBuffer)));
        // 320 x 240 x 3 / 2 = 115200 bytes, the size of a 12-bit-per-pixel camera preview frame.
        byte[] mine = new byte[320 * 240 * 3 / 2];
        Arrays.fill(mine, (byte) 7);
        // Hands the frame to Alice's camera preview callback as if the camera had produced it, and
        // that path sends it to Bob.
        Shadows.shadowOf(QQ.videoController.getCamera().getCamera()).invokePreviewCallback(mine);
        assertTrue(bobHears("onRecvVideoData"));
        assertArrayEquals(mine, bobFrame);

        // Bob hangs up: Alice's screen must finish on its own and the chat must show the expected
        // end text.
        assertEquals(0, bobEngine.closeVideo(BOB, ALICE));
        assertTrue(ImLoginTest.waitFor(() -> video.isFinishing()));
        assertTrue(ImLoginTest.text(BOB).contains("对方已结束视频聊天"));
    }

    @Test
    public void bobCallsAliceWhoAcceptsAndHangsUp() throws Exception {
        openChat();
        bobCalls();
        // While Bob's call is pending, the video button accepts it, which Bob sees as
        // onAcceptedVideo.
        ChatVideoSessionActivity video = tap(R.id.image_video);
        assertTrue(bobHears("onAcceptedVideo"));
        assertTrue(bobHears("onChannelReady"));
        assertTrue(ImLoginTest.waitFor(() -> video.relayConnected));
        hangUpFromTheQuitDialog(video);
        assertTrue(bobHears("onCloseVideo"));
        // no frame of Bob's was drawn, and the closed screen still goes
        videoScreen.destroy();
    }

    @Test
    public void refusedCancelledAndOfflineCallsEnd() throws Exception {
        openChat();
        bobCalls();
        // Back in the chat while the incoming-call bar is shown rejects Bob's call.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bobHears("onRejectVideo"));
        assertTrue("the bar goes, the input row stays", !chat.findViewById(R.id.qq_chat_status).isShown()
                && chat.findViewById(R.id.ChatInputText).isShown());

        ChatVideoSessionActivity video = tap(R.id.image_audio);
        assertTrue(bobHears("onRequestVideo"));
        hangUpFromTheQuitDialog(video);
        assertTrue(bobHears("onCancelRequest"));

        // Bob goes offline, so the next call must end on its own with the expected offline text.
        bob.close();
        ChatVideoSessionActivity toOffline = tap(R.id.image_audio);
        assertTrue(ImLoginTest.waitFor(() -> toOffline.isFinishing()));
        assertTrue(ImLoginTest.text(BOB).contains("对方已离线，视频聊天结束"));
    }

    @Test
    public void rgb565FramesTurnClockwise() {
        // 2 x 1 frame: pixels A (0x0102) and B (0x0304)
        byte[] src = { 1, 2, 3, 4 };
        byte[] dst = new byte[4];
        // 180 degrees reverses the pixel order but keeps each pixel's two bytes together: A B
        // becomes B A, so 3, 4, 1, 2.
        NativeCommon.RotateRGB565(dst, src, 2, 1, 180);
        assertArrayEquals(new byte[] { 3, 4, 1, 2 }, dst);
        // 270 degrees makes the 2 x 1 frame 1 x 2 with B on top; row by row that is again 3, 4, 1,
        // 2.
        NativeCommon.RotateRGB565(dst, src, 2, 1, 270);
        assertArrayEquals("1 x 2: B above A", new byte[] { 3, 4, 1, 2 }, dst);
        // 2 x 2: A B / C D turned 90 gives C A / D B
        byte[] sq = { 'A', 0, 'B', 0, 'C', 0, 'D', 0 };
        byte[] out = new byte[8];
        // Turned 90 degrees clockwise, the left column C, A (bottom to top) becomes the top row,
        // and D, B becomes the second row.
        NativeCommon.RotateRGB565(out, sq, 2, 2, 90);
        assertArrayEquals(new byte[] { 'C', 0, 'A', 0, 'D', 0, 'B', 0 }, out);
    }
}
