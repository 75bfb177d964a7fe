package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.gqq2010.core.comm.ImMsgPkger;
import com.tencent.gqq2010.core.im.BehindKeyStep;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.qq.widget.QqDialog;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Staying logged in: the server forcing the session off leads to the offline dialog, whose
 * relogin brings the session back; a verification-code picture from the server is shown and its
 * answer lets the login go on.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    @Test
    public void aSessionForcedOffShowsTheOfflineDialogWhoseReloginBringsItBack() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10));

        // The account logs in elsewhere: the server tells the app's session (0x66) and drops it.
        Peer elsewhere = ImLoginTest.peer(10001, "alice123");
        assertTrue("the offline dialog", ImLoginTest.waitFor(() -> texts().contains("重新登录")));
        QqDialog offline = (QqDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts().toString(), texts().contains("离线"));
        assertEquals(20, UICore.getAccount().getOnlineStatus());
        elsewhere.close();
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 20));

        offline.getPositiveButton().performClick();
        Dialog reconnecting = ShadowDialog.getLatestDialog();
        assertTrue(reconnecting instanceof OffLineDialog && reconnecting.isShowing());
        assertTrue(BehindKeyStep.pass());
        assertTrue("buddies see the relogin", ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10
                && UICore.getAccount().isConnected()));
        assertTrue(ImLoginTest.waitFor(() -> !reconnecting.isShowing()));
    }

    @Test
    public void aVerificationCodePictureIsShownAndItsAnswerLetsTheLoginGoOn() throws Exception {
        UICore.messageState = 0; // a new start
        ImLoginTest.login("10001", "alice123");

        // 0x77 type 1 as the packer parses it: prompt, then the picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] prompt = PkgTools.encodeString("请输入验证码");
        byte[] picture = png.toByteArray();
        byte[] body = new byte[5 + prompt.length + picture.length];
        body[0] = 1;
        PkgTools.writeShort(body, 1, (short) prompt.length);
        PkgTools.writeBytes(body, 3, prompt, prompt.length);
        PkgTools.writeShort(body, 3 + prompt.length, (short) picture.length);
        PkgTools.writeBytes(body, 5 + prompt.length, picture, picture.length);
        receive(new ImMsgPkger().buildPacket(10001, (short) 0x1234, (short) 0x77, body.length, body));
        ShadowLooper.idleMainLooper();

        QqDialog dialog = UICore.getInstance().inputDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ImageView shown = (ImageView) dialog.findViewById(2131558740);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);

        ((EditText) dialog.findViewById(R.id.dialogInputContent)).setText("abcd");
        dialog.findViewById(2131558744).performClick();
        Intent main = ImLoginTest.next();
        assertNotNull("the login goes on", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    /** Hands a packet to the app's connection as its socket would. */
    private static void receive(byte[] packet) throws Exception {
        java.lang.reflect.Field engine = com.tencent.gqq2010.core.im.QQ.class.getDeclaredField("commEngine");
        engine.setAccessible(true);
        java.lang.reflect.Method handle = com.tencent.gqq2010.core.comm.CommEngine.class
                .getDeclaredMethod("handlePacket", byte[].class);
        handle.setAccessible(true);
        handle.invoke(engine.get(null), (Object) packet);
    }

    private static java.util.List<String> texts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? new java.util.ArrayList<String>()
                : StartRun.texts(d.getWindow().getDecorView());
    }
}
