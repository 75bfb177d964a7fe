/*
 * Runs a logged-in account against the local server, with a second account as a Peer, and checks
 * what that peer sees. The cases are a status picked in the header's dialog, a logout, and the
 * automatic login on the next start. One test also checks that storing the own face leaves the
 * login token unchanged. Every test ends with ImLoginTest.stop, so the server and client threads
 * do not outlive it.
 */
package com.tencent.qq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.widget.MyCheckBox;
import com.tencent.qq.widget.QqDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Staying logged in: changing the own status, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    @Test
    public void theStatusDialogChangesTheStatusThatBuddiesSee() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        MainActivity main = ImLoginTest.loginToMain("10001", "alice123");
        // Waiting until bob sees 10 first makes sure the login has reached the server, so the
        // later value comes from the status change and not from the login.
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10));

        main.findViewById(R.id.headerCenter).performClick();
        QqDialog dialog = (QqDialog) ShadowDialog.getLatestDialog();
        ListView rows = findList(dialog);
        // Idling runs the pending main-thread work, so the list's rows exist as children for the
        // loop below.
        ShadowLooper.idleMainLooper();
        // rows: online, invisible, away, offline
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((MyCheckBox) rows.getChildAt(i).findViewById(R.id.online_type_check_id)).setChecked(i == 2);
        }
        // OK applies the checked row; the loop left only row 2 checked, so the peer should then
        // see 30.
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 30));
    }

    /**
     * Searches the dialog's view tree breadth-first from the decor view and returns the first
     * ListView it meets, or null if the tree holds none.
     */
    private static ListView findList(Dialog dialog) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof ListView) return (ListView) v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void savingTheOwnFaceKeepsTheLoginToken() throws Exception {
        ImLoginTest.loginToMain("10001", "alice123");
        // The token is read before the face is saved, so the comparison shows that setFaceData
        // changed only the face bytes and timestamp of the stored user data.
        byte[] token = QQ.getUserData().getLoginToken();
        assertNotNull(token);
        QQ.getUserData().setFaceData(new byte[] {1, 2, 3}, 1234567L);
        assertArrayEquals(token, QQ.getUserData().getLoginToken());
        assertArrayEquals(new byte[] {1, 2, 3}, QQ.getUserData().getFaceBytes());
        assertEquals(1234567L, QQ.getUserData().getFaceTimestamp());
    }

    @Test
    public void logoutTellsTheServerAndClosesTheMainScreen() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        MainActivity main = ImLoginTest.loginToMain("10001", "alice123");
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10));

        main.exitAccount();
        assertTrue("buddies see the logout", ImLoginTest.waitFor(() -> bob.statusOf(10001) == 20));
        // The main screen finishes some time after the logout, not at once, hence the wait.
        assertTrue(ImLoginTest.waitFor(main::isFinishing));
    }

    @Test
    public void theNextStartLogsInByItselfWithTheStoredAccount() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        MainActivity main = ImLoginTest.loginToMain("10001", "alice123");
        UICore.getQQ().setAutoLogin(true); // auto login on
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10));
        main.exitAccount();
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 20));

        // With auto login on and the account stored, the splash must reach MainActivity without
        // user input; next returns the intent that this chain started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartRun.startServices();
        Intent next = ImLoginTest.next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // Idling a second of looper time lets delayed main-thread steps of the login run before
        // BehindKeyStep.pass is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(com.tencent.gqq2010.core.im.BehindKeyStep.pass());
        assertTrue("buddies see the login", ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10));
    }
}
