/*
 * Two tests drive the logged-in app against the local IM server through the ImLoginTest helpers,
 * with Peer accounts as the other clients. The first logs Alice in, logs her account in a second
 * time from another Peer so the server forces the app's session off, and then presses the offline
 * dialog's relogin. Bob's status reports show each change from the outside. The second logs in an
 * account whose login asks for a picture, answers it wrongly and then rightly. texts() reads
 * whichever dialog is showing so that waits can poll it, and the @After ends the session so each
 * test starts without one.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.gqq2010.core.im.BehindKeyStep;
import com.tencent.qq.widget.QqDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Staying logged in: the server forcing the session off leads to the offline dialog, whose
 * relogin brings the session back; an account with a verification code is shown the server's
 * picture at its login, and only the right answer lets the login go on.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    @Test
    public void aSessionForcedOffShowsTheOfflineDialogWhoseReloginBringsItBack() throws Exception {
        // Bob logs in before Alice, so his received list holds every status the server tells of
        // her; statusOf gives the last one, or -1 before any.
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10));

        // The account logs in elsewhere: the server tells the app's session (0x66) and drops it.
        Peer elsewhere = ImLoginTest.peer(10001, "alice123");
        // The dialog appears some time after the server's message, so the latest showing dialog's
        // texts are polled rather than read once.
        assertTrue("the offline dialog", ImLoginTest.waitFor(() -> texts().contains("重新登录")));
        QqDialog offline = (QqDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts().toString(), texts().contains("离线"));
        // The account's own status reads 20 while it is off, the same value Bob is told of once
        // the second login closes.
        assertEquals(20, UICore.getAccount().getOnlineStatus());
        elsewhere.close();
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 20));

        // The positive button is the relogin; it replaces the offline dialog with an OffLineDialog
        // that stays up while the session connects again.
        offline.getPositiveButton().performClick();
        Dialog reconnecting = ShadowDialog.getLatestDialog();
        assertTrue(reconnecting instanceof OffLineDialog && reconnecting.isShowing());
        assertTrue(BehindKeyStep.pass());
        assertTrue("buddies see the relogin", ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10
                && UICore.getAccount().isConnected()));
        // The reconnecting dialog has to close by itself once the session is back.
        assertTrue(ImLoginTest.waitFor(() -> !reconnecting.isShowing()));
    }

    @Test
    public void anAccountWithAVerificationCodeLogsInOnceItsPictureIsAnswered() throws Exception {
        UICore.messageState = 0; // a new start
        ImLoginTest.login("10021", "ivan123");
        // next() gives null because the login stops at the picture and starts no activity.
        assertNull("the picture is asked for", ImLoginTest.next());
        QqDialog dialog = UICore.getInstance().inputDialog;
        assertTrue(dialog.isShowing());
        ImageView shown = (ImageView) dialog.findViewById(R.id.dialogInputeProgress);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        assertTrue("a picture of the shown size is kept", !((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());

        // a wrong answer is refused with a new picture: the app asks again
        answer(dialog, "abcd");
        // After a wrong answer the login still starts nothing; a notice is shown, and accepting it
        // leaves the same input dialog showing for the next answer.
        assertNull(ImLoginTest.next());
        assertTrue(texts().toString(), texts().contains("需要输入验证码才能继续。"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_accept).performClick();
        assertTrue(dialog.isShowing());

        answer(dialog, "8kq3");
        Intent main = ImLoginTest.next();
        assertNotNull("the login goes on", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from the started intent before waiting for the session to
        // report connected.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue("the session is up", ImLoginTest.waitFor(() -> UICore.getAccount().isConnected()));
    }

    /**
     * Fills the dialog's input with the answer and presses its OK button, as a user would.
     */
    private static void answer(QqDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.dialogInputContent)).setText(text);
        dialog.findViewById(R.id.dialog_input_ok).performClick();
    }

    private static java.util.List<String> texts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty list when no dialog is up or the latest one is hidden, so a polled contains()
        // simply stays false.
        return d == null || !d.isShowing() ? new java.util.ArrayList<String>()
                : StartRun.texts(d.getWindow().getDecorView());
    }
}
