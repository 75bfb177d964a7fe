package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.im.BehindKeyStep;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;

import java.util.ArrayList;
import java.util.List;

import local.imserver.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Logging in from the login screen to the local IM server and talking through it, the tests
 * beginning behind GET_KEY (BehindKeyStep).
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {
    public static ImServer server;
    /** The server setting before the test's server took its place (surefire's loopback address). */
    static String setting;
    static final List<Peer> peers = new ArrayList<Peer>();

    @After
    public void end() throws Exception {
        stop();
    }

    /** Closes the second accounts, logs the app out and stops the server (each test's end). */
    public static void stop() throws Exception {
        for (Peer p : peers) p.close();
        peers.clear();
        if (QQ.isRunning()) UICore.getQQ().logout();
        // The program's end: its core worker stops before the next test's application starts. The
        // next start shows the login screen, as for a user who turned auto login off (the tests
        // of auto login turn it on); else the stored account's auto login races the typed one.
        if (!UICore.isAccountMissing()) {
            UICore.getQQ().setAutoLogin(false);
            UICore.getInstance().refreshAccount();
        }
        if (server != null) {
            server.close();
            restore("gqq.server", setting);
        }
        server = null;
    }

    /**
     * A new start, as a new process finds the program (each test's application runs it, see
     * TestQQApplication): the earlier test's program has ended, and its saved accounts (with their
     * auto login), the server address that its login session kept, its offline-mode controller
     * bound to its application and its QZone cache files are not carried over. (A kept address
     * would be the earlier test's closed server: the login's first connection would be refused,
     * and that socket's late error could end the new session before GET_KEY.)
     */
    static void newStart() throws Exception {
        stop();
        QQ core = com.tencent.gqq2010.core.im.QQManager.qq;
        if (core != null) {
            core.stop();
            java.lang.reflect.Field session = QQ.class.getDeclaredField("statusController");
            session.setAccessible(true);
            java.lang.reflect.Method address = session.getType().getMethod("setServerUrl", String.class);
            address.setAccessible(true);
            address.invoke(session.get(null), "");
            // The database handles of an earlier test's exit (which closed the databases while its
            // threads still held them) can keep the database locked until they are collected.
            for (int i = 0; ; i++) {
                try {
                    removeSavedAccounts(core);
                    break;
                } catch (android.database.sqlite.SQLiteDatabaseLockedException e) {
                    if (i == 100) throw e;
                    System.gc();
                    System.runFinalization();
                    StartRun.sleep(50);
                }
            }
        }
        java.lang.reflect.Field controller = OffLineModeController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        controller.set(null, null);
        deleteTree(new java.io.File(com.tencent.gqq2010.core.comm.FileMsg.tencentDir + "Qzone"));
    }

    private static void removeSavedAccounts(QQ core) {
        long[] saved = new long[3];
        core.updateBuddyList(saved, new String[3], new int[3], new byte[3], new byte[3][], new short[3]);
        for (long uin : saved) {
            try {
                if (uin != 0) core.setUserField(uin, false, null);
            } catch (IndexOutOfBoundsException notListed) {
                // its stored settings are gone; it was not in the list of saved accounts
            }
        }
    }

    static void deleteTree(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) deleteTree(child);
        }
        file.delete();
    }

    /** Starts the local IM server (once per test) and logs a second account in to it. */
    public static Peer peer(long uin, String password) throws Exception {
        startServer();
        Peer p = new Peer(server.getUrl(), uin, password);
        peers.add(p);
        return p;
    }

    private static void startServer() throws Exception {
        if (server == null) {
            server = new ImServer(0, ImServer.DEFAULT_DATA);
            server.start();
            setting = System.setProperty("gqq.server", server.getUrl());
        }
    }

    /** Puts a setting back as it was before a test changed it. */
    static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /**
     * From the start to the login screen, types the account and password, presses login and
     * passes GET_KEY: returns the login progress screen.
     */
    public static Activity login(String uin, String password) throws Exception {
        startServer();
        LoginActivity login = LoginActivityTest.reachLogin();
        QQ.config.load();
        StartRun.typeLogin(login, uin, password);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity process = Robolectric.buildActivity(LoginProcessActivity.class, next).setup().get();
        boolean passed = BehindKeyStep.pass();
        assertTrue("GET_KEY never reached; " + BehindKeyStep.state() + "; the app's threads: " + appThreads(), passed);
        return process;
    }

    /** Runs the main looper while the core works, until the next screen starts or a dialog shows. */
    public static Intent next() {
        for (int i = 0; i < 300; i++) {
            StartRun.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) return null;
        }
        return null;
    }

    /** Logs in and opens the main screen that the login leads to. */
    public static MainActivity loginToMain(String uin, String password) throws Exception {
        login(uin, password);
        Intent main = next();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull("no screen after the login; dialog: "
                + (shown == null ? null : StartRun.texts(shown.getWindow().getDecorView())) + "; " + appThreads(), main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue("the session is up", waitFor(() -> UICore.getAccount().isConnected()));
        return activity;
    }

    /** The threads running the app's code, with their innermost app frame (for failure messages). */
    static String appThreads() {
        StringBuilder b = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("com.tencent")) {
                    b.append(e.getKey().getName()).append('@').append(f).append(' ');
                    break;
                }
            }
        }
        return b.toString();
    }

    public static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.call()) return true;
            StartRun.sleep(50);
        }
        return false;
    }

    @Test
    public void aLoginOpensTheMainScreenWithBuddiesAndStatuses() throws Exception {
        peer(10002, "bob123");
        loginToMain("10001", "alice123");
        assertTrue(waitFor(() -> QQ.findBuddy(10004) != null
                && "Dave".equals(QQ.findBuddy(10004).getNickname())));
        assertEquals(10, QQ.findBuddy(10002).getOnlineStatus());
        assertEquals(20, QQ.findBuddy(10003).getOnlineStatus());
    }

    @Test
    public void aWrongPasswordShowsTheServersText() throws Exception {
        login("10001", "wrong");
        assertEquals(null, next());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(StartRun.texts(d.getWindow().getDecorView()).toString(),
                StartRun.texts(d.getWindow().getDecorView()).contains("密码错误，请重新输入"));
    }

    @Test
    public void buddyMessagesCrossTheServer() throws Exception {
        Peer bob = peer(10002, "bob123");
        bob.engine.sendBuddyText(10001, "held for Alice", null);
        loginToMain("10001", "alice123");
        assertTrue("offline message", waitFor(() -> text(10002).contains("held for Alice")));

        bob.engine.sendBuddyText(10001, "hello Alice", null);
        assertTrue("live message", waitFor(() -> text(10002).contains("hello Alice")));

        BuddyRecord toBob = QQ.findBuddy(10002);
        UICore.getQQ().saveBuddyMessage(toBob, new MsgRecord(0, 10001, 10002, 0, "hi Bob"));
        ImMsg got = bob.await(0x56);
        assertEquals("hi Bob", got.text);
        assertEquals(10001, ((com.tencent.gqq2010.core.comm.struct.ServerMsg) got).fromUin);
    }

    public static String text(long uin) {
        BuddyRecord r = QQ.findBuddy(uin);
        StringBuilder b = new StringBuilder();
        if (r != null) {
            for (Object m : r.queryMessages(50, 0, 0, 0)) b.append(((MsgRecord) m).getMsgBody()).append('\n');
        }
        return b.toString();
    }
}
