package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A message's unread count is written to qq_restore_data and put back on the buddy; after the
 * process dies an activity's tryRestore sends the user to RestoreActivity, whose auto-login brings
 * the session back with the saved status.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreManagerTest {

    /** The core as a fresh process finds it: no account, no alarms; then set up as MainScreensTest does. */
    static void freshCore() throws Exception {
        killCore();
        UICore.getInstance().alarmManager = null;
        new MainScreensTest().core();
    }

    static void killCore() throws Exception {
        Field qq = UICore.class.getDeclaredField("qq");
        qq.setAccessible(true);
        qq.set(UICore.getInstance(), null);
    }

    @After
    public void end() throws Exception {
        RestoreManager.getInstance().reset();
        ImLoginTest.stop();
    }

    @Test
    public void unreadCountsAreSavedPerSenderAndPutBack() throws Exception {
        freshCore();
        RestoreManager.getInstance().recordMessage(new MsgRecord(0, 10002L, 10001L, 1, "hello"));
        RestoreManager.getInstance().recordMessage(new MsgRecord(0, 10002L, 10001L, 1, "again"));
        RestoreManager.getInstance().loadRestoreRecords();
        assertEquals(2, QQ.findBuddy(10002L).getUnreadCount());
    }

    @Test
    public void noRestoreWhileTheAccountIsThereAndNoneFromTheSplash() throws Exception {
        freshCore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertFalse(RestoreManager.getInstance().tryRestore(main, null));

        killCore();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        assertTrue(RestoreManager.getInstance().tryRestore(splash, null));
        assertFalse(splash.isFinishing());
        assertNull(Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aKilledProcessIsRestoredAndLogsInAgain() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        MainActivity main = ImLoginTest.loginToMain("10001", "alice123");
        UICore.getQQ().setAutoLogin(true); // auto login on
        android.os.Bundle saved = new android.os.Bundle();
        main.onSaveInstanceState(saved);

        // The process dies after its session ended (here through the app's own exit): its threads
        // end and the core's account is gone.
        main.exitAccount();
        assertTrue(ImLoginTest.waitFor(() -> bob.statusOf(10001) == 20));
        UICore.getInstance().refreshAccount();
        killCore();

        StartRun.startServices();
        Robolectric.buildActivity(MainActivity.class).create(saved); // finishes in onCreate
        Intent restore = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RestoreActivity.class.getName(), restore.getComponent().getClassName());
        // The new process's core is built before the restore screen runs (its service starts
        // first); else RestoreActivity's first database use can meet its exception handler's
        // thread on the database (SQLITE_BUSY under Robolectric). The ended process's database
        // handles, which its exit closed while its threads still used them, go with it.
        assertTrue("the database opens again", ImLoginTest.waitFor(() -> {
            System.gc();
            System.runFinalization();
            try {
                UICore.getQQ();
                return true;
            } catch (android.database.sqlite.SQLiteDatabaseLockedException e) {
                killCore();
                return false;
            }
        }));
        Robolectric.buildActivity(RestoreActivity.class, restore).setup();
        StartRun.startServices();
        Intent next = ImLoginTest.next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(com.tencent.gqq2010.core.im.BehindKeyStep.pass());
        assertTrue("buddies see the session back", ImLoginTest.waitFor(() -> bob.statusOf(10001) == 10));
    }
}
