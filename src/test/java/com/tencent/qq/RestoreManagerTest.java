package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.db.SQLiteManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A message's unread count is written to qq_restore_data; after the process dies (the core's
 * account gone) an activity's tryRestore sends the user to RestoreActivity, and the saved count
 * is put back on the buddy as RestoreActivity's auto-login does (loadRestoreRecords).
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

    static BuddyRecord addBuddy(long uin, String nickname) {
        BuddyRecord buddy = new BuddyRecord(uin) { };
        buddy.setNickname(nickname);
        QQ.getUserData().getBuddies().addElement(buddy);
        QQ.getUserData().getBuddyIndex().put(uin, buddy);
        return buddy;
    }

    @After
    public void removeAccount() throws Exception {
        RestoreManager.getInstance().reset();
        new MainScreensTest().removeAccount();
    }

    @Test
    public void unreadCountSurvivesAKilledProcess() throws Exception {
        freshCore();
        RestoreManager.getInstance().recordMessage(new MsgRecord(0, 10002L, 10001L, 1, "hello"));
        List rows = SQLiteManager.query2(new RestoreRecord(RestoreManager.getInstance()), "qq_restore_data",
                null, "selfuin=?", new String[] {"10001"}, null, null, null, null);
        assertEquals(1, rows.size());
        assertEquals(1, ((RestoreRecord) rows.get(0)).unreadNum);

        killCore();
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(RestoreManager.getInstance().tryRestore(screen, null));
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(RestoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNotNull(RestoreManager.getInstance().getRestoreBundle());

        new MainScreensTest().core();
        BuddyRecord buddy = addBuddy(10002L, "bob");
        RestoreManager.getInstance().loadRestoreRecords();
        assertEquals(1, buddy.getUnreadCount());
    }
}
