package com.tencent.qq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.QQ.video.codec.NativeCommon;
import com.tencent.qq.video.ChatVideoSessionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Video chat from a chat window; the native engine (libVideoCtrl) is a device part that is not here. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    @After
    public void tearDown() throws Exception {
        ImLoginTest.stop();
    }

    @Test
    public void withoutTheEngineAVideoCallEndsWithTheCodesMessage() throws Exception {
        ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class);
        intent.putExtra("id", 10002L);
        intent.putExtra("type", 0);
        ChatWindowsActivity chat = Robolectric.buildActivity(ChatWindowsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        chat.findViewById(R.id.image_audio).performClick();
        Intent call = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatVideoSessionActivity.class.getName(), call.getComponent().getClassName());
        ChatVideoSessionActivity video = Robolectric.buildActivity(ChatVideoSessionActivity.class, call).create().get();
        ShadowLooper.idleMainLooper();
        assertTrue(video.isFinishing());
        assertTrue(ImLoginTest.waitFor(() -> ImLoginTest.text(10002).contains("视频通话无法建立。")));
    }

    @Test
    public void rgb565FramesTurnClockwise() {
        // 2 x 1 frame: pixels A (0x0102) and B (0x0304)
        byte[] src = { 1, 2, 3, 4 };
        byte[] dst = new byte[4];
        NativeCommon.RotateRGB565(dst, src, 2, 1, 180);
        assertArrayEquals(new byte[] { 3, 4, 1, 2 }, dst);
        NativeCommon.RotateRGB565(dst, src, 2, 1, 270);
        assertArrayEquals("1 x 2: B above A", new byte[] { 3, 4, 1, 2 }, dst);
        // 2 x 2: A B / C D turned 90 gives C A / D B
        byte[] sq = { 'A', 0, 'B', 0, 'C', 0, 'D', 0 };
        byte[] out = new byte[8];
        NativeCommon.RotateRGB565(out, sq, 2, 2, 90);
        assertArrayEquals(new byte[] { 'C', 0, 'A', 0, 'D', 0, 'B', 0 }, out);
    }
}
