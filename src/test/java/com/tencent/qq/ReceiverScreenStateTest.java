/*
 * Drives the screen-state broadcasts through the running core and checks the alarms and wake lock
 * that follow. Screen off schedules an alarm whose operation is the core's wakeupIntent, the
 * wake-up action takes the wake lock and schedules the suspendIntent, and screen on leaves the
 * wake lock null. The steps must run in this order, since each broadcast acts on the state the
 * previous one left.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The screen receiver that UICore registers arms the wake-up alarm, then the suspend alarm. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverScreenStateTest {
    @After
    public void end() throws Exception {
        // Stops what ImLoginTest started, so this test's core and threads do not carry over into
        // the next test.
        ImLoginTest.stop();
    }

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenOffArmsTheWakeAndSuspendAlarms() throws Exception {
        // freshCore sets the core's alarmManager to null before setting the core up again, so the
        // shadow read next starts with no scheduled alarms.
        RestoreManagerTest.freshCore();
        UICore core = UICore.getInstance();
        ShadowAlarmManager alarms = Shadows.shadowOf(core.alarmManager);

        send(Intent.ACTION_SCREEN_OFF);
        // getNextScheduledAlarm takes this alarm off the shadow's list, so the later peek sees the
        // alarm scheduled by the wake-up action.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(core.wakeupIntent, alarm.operation);

        send("com.tencent.qq.action.DEVICE_TO_WAKEUP");
        assertTrue(core.wakeLock.isHeld());
        assertEquals(core.suspendIntent, alarms.peekNextScheduledAlarm().operation);

        send(Intent.ACTION_SCREEN_ON);
        assertNull(core.wakeLock);
    }
}
