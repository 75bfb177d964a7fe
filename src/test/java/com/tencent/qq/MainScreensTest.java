package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.tencent.gqq2010.core.im.QQ;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

/** The main screens open after Alice (10001) has logged in from the start to the local IM server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Before
    public void core() throws Exception {
        ImLoginTest.loginToMain("10001", "alice123");
    }

    /** The session ends (the next test's new start leaves no saved account). */
    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<String> texts(Activity activity) {
        return StartRun.texts(activity.getWindow().getDecorView());
    }

    private static String tabScreen(ShadowTabHost tabs, String tag) {
        return Shadows.shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
    }

    @Test
    public void mainActivityShowsItsHeaderAndThreeTabs() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // the header: the account's nickname once the server has sent it, its number before
        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList(UICore.getQQ().getDisplayName(), "设置", "更多")));
        assertTrue(Arrays.asList("Alice", "10001").contains(UICore.getQQ().getDisplayName()));
        assertEquals(3, main.getTabWidget().getChildCount());
        // Robolectric's TabHost does not run a tab's activity inside it: the tabs' screens are
        // checked here and opened on their own below.
        ShadowTabHost tabs = Shadows.shadowOf(main.getTabHost());
        assertEquals("com.tencent.qzone.QZoneActivity", tabScreen(tabs, "0"));
        assertEquals(ContactListActivity.class.getName(), tabScreen(tabs, "1"));
        assertEquals(QQBrowserActivity.class.getName(), tabScreen(tabs, "2"));
        // MainStartupTask opens the contact list tab
        assertEquals(1, main.getTabHost().getCurrentTab());
    }

    @Test
    public void contactListShowsItsLists() {
        ContactListActivity list = open(ContactListActivity.class, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.contact_flipper).getVisibility());
        assertNotNull(list.findViewById(R.id.contact_flat_list));
        assertNotNull(list.findViewById(R.id.contact_friend_list));
    }

    @Test
    public void chatWindowShowsItsHeaderAndInput() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class);
        intent.putExtra("id", 10002L);
        intent.putExtra("type", 0);
        ChatWindowsActivity chat = open(ChatWindowsActivity.class, intent);
        assertTrue(texts(chat).toString(), texts(chat).containsAll(Arrays.asList("10002", "发送")));
        assertNotNull(chat.findViewById(R.id.ChatList));
        assertNotNull(chat.findViewById(R.id.ChatInputText));
    }
}
