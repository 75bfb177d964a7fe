/*
 * Tests the help screen. Before each test, MainScreensTest.core() sets up the account,
 * HelpActivity is built and the main looper is drained. Each test then taps a row of the screen's
 * only list by position and checks the Intent that the application recorded as started next. After
 * each test, ImLoginTest.stop ends the session and the server.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The help list: 关于 opens QqViewActivity with the fixed about text, 意见反馈 and 帮助 open their
 * pages (with the session parameters) through the QQ browser's VIEW action, which falls back to
 * the system browser only when that launch throws.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpEntriesTest {
    /**
     * Rebuilt before every test, so one test's taps never reach another test's screen.
     */
    private HelpActivity help;

    @Before
    public void open() throws Exception {
        new MainScreensTest().core(); // the account made current, as MainScreensTest does
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Runs the work the activity posted during setup, so the list has its rows before a test
        // taps one.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    /**
     * Searches the view tree depth first and returns the first ListView it meets in child order,
     * or null when there is none.
     */
    static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent click(int position) {
        ListView list = list(help.getWindow().getDecorView());
        // Checks the row count first, so a help entry added or removed fails here rather than as a
        // wrong intent at a shifted position.
        assertEquals(4, list.getCount());
        list.performItemClick(list, position, position);
        ShadowLooper.idleMainLooper();
        // Takes the intent off Robolectric's queue of started activities; it is null when the tap
        // started nothing.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutOpensQqViewActivityWithTheAboutText() {
        Intent about = click(0);
        assertEquals(QqViewActivity.class.getName(), about.getComponent().getClassName());
        QqViewActivity view = Robolectric.buildActivity(QqViewActivity.class, about).setup().get();
        String texts = StartRun.texts(view.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("关于") && texts.contains("Build0050"));
    }

    @Test
    public void feedbackAndHelpOpenInTheQqBrowser() {
        Intent feedback = click(2);
        assertEquals("com.tencent.QQBrowser.action.VIEW", feedback.getAction());
        assertTrue(feedback.getDataString(),
                feedback.getDataString().startsWith("http://forum.example/g/topic_list.jsp?forumId=2409&sid="));
        // Compares the whole flag set, so any flag added besides EXCLUDE_FROM_RECENTS fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, feedback.getFlags());

        Intent page = click(3);
        assertEquals("com.tencent.QQBrowser.action.VIEW", page.getAction());
        // The query is percent-encoded (%3D for '=', %26 for '&'), so the page address must end
        // with the encoded B_UID=10001.
        assertTrue(page.getDataString(), page.getDataString().endsWith("fid%3D460%26g_q%3D4%26B_UID%3D10001"));
    }
}
