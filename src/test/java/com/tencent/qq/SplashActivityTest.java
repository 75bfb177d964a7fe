/*
 * Drives SplashActivity's consent dialog in Robolectric, once accepted and once declined. Each
 * test first runs StartRun.startServices, so the manifest's services exist and earlier service
 * starts are drained before the activity is set up. The accept path then polls for the next
 * screen. It checks the stored acceptance, the skin files in the files directory and the service
 * started afterwards. The decline path checks that the activity finishes, the process is killed
 * and no files are written.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** The first start: the consent dialog, then either the login screen or the end of the app. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Runs the main looper while the splash thread (500 ms) posts its step; the next screen started, or null. */
    static Intent nextScreen() {
        // 50 rounds of 100 ms give the splash thread about 5 s of real time; null comes back only
        // after every round has run.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            // Peeking leaves the intent queued, so a later getNextStartedActivity can still read
            // it.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The splash thread runs in real time, so only a real pause lets it post its step;
            // idling the looper alone would not.
            StartRun.sleep(100);
        }
        return null;
    }

    /**
     * Fails the test when no dialog was shown or it is already closed; a dialog of another type
     * fails at the cast.
     */
    private static AlertDialog consent() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptingTheConsentLeadsToTheLoginScreen() throws Exception {
        StartRun.startServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        consent().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = nextScreen();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // With 0 as the default, a missing key fails the check just as a decline would.
        assertEquals(1, splash.getSharedPreferences("accept", 0).getInt("isAccepted", 0));
        // the skin config for the screen and the cached skin images, copied from assets/
        assertTrue(new File(splash.getFilesDir(), "skinconfig.xml").length() > 0);
        for (String skin : new String[] {"Green.png", "Black.png", "Outdoor.png", "Night.png"}) {
            assertTrue(skin, new File(splash.getFilesDir(), skin).length() > 0);
        }
        // startServices drained the earlier starts before setup, so this is the first service
        // started after it.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QQService_2.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void decliningTheConsentClosesTheApp() throws Exception {
        StartRun.startServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        consent().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's posted work must run before finishing and the kill can be seen.
        ShadowLooper.idleMainLooper();

        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Takes the full 5 s of polling here, since success means that no intent ever appears.
        assertNull(nextScreen());
        assertFalse(new File(splash.getFilesDir(), "skinconfig.xml").exists());
    }
}
