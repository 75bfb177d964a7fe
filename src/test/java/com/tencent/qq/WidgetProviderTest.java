/*
 * Tests two home-screen widget providers with Robolectric's widget manager, calling their
 * onReceive directly with update or tap intents. Widget shows the buddy pinned under a preference
 * key of the account's preferences and the account's own name. A picker sets the pin, and tapping
 * the pinned row opens a chat while logged in and a login prompt after logging out. WidgetProvider
 * draws the avatar and status when the widget is created. Its mood entry opens the publish screen
 * while the status is 10, and the start screen once the core is gone.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qzone.QZonePublishMoodActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The home-screen widgets: the first draws the pinned buddy and the account's nickname. */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    /**
     * Runs after every test, even a failed one, so no login or core from one test carries into the
     * next.
     */
    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    @Test
    public void refreshBuildsTheWidgetViews() throws Exception {
        RestoreManagerTest.freshCore();
        // The pin below is only drawn with a name once the core knows buddy 10002 with that
        // nickname.
        assertTrue(ImLoginTest.waitFor(() -> QQ.findBuddy(10002) != null
                && "Bob".equals(QQ.findBuddy(10002).getNickname())));
        Context app = RuntimeEnvironment.getApplication();
        // WidgetActivity pins buddies under keys "0".."3" of the preferences "qq" + uin.
        app.getSharedPreferences("qq10001", 0).edit().putLong("0", 10002L).commit();

        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        // The returned id is the one the refresh names and whose views are read back.
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        Intent refresh = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refresh.putExtra("widget", 1);
        refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        // Calling onReceive directly skips broadcast delivery; the intent carries the extra
        // "widget" set to 1 and the ids to redraw.
        new Widget().onReceive(app, refresh);

        View view = widgets.getViewFor(id);
        // Slot "0" holds 10002, so its row is shown; nothing is stored under "1", so the second
        // row stays invisible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget1).getVisibility());
        assertEquals("Bob", ((TextView) view.findViewById(R.id.widget_item0_name)).getText().toString());
        assertEquals("10002", ((TextView) view.findViewById(R.id.widget_item0_uin)).getText().toString());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.widget2).getVisibility());
        // The name shown is read from the core, so it is not tied to a fixed string.
        assertEquals(UICore.getQQ().getDisplayName(),
                ((TextView) view.findViewById(R.id.widget_me_nick)).getText().toString());
    }

    @Test
    public void aBuddyPickedForTheWidgetOpensItsChatOrOnceLoggedOutTheStart() throws Exception {
        ImLoginTest.peer(10002, "bob123");
        // Killing the core first makes loginToMain go through a full login with the peer
        // registered above.
        RestoreManagerTest.killCore();
        MainActivity main = ImLoginTest.loginToMain("10001", "alice123");
        // The test waits for status 10 on Bob, not just his presence, so the picker lists him
        // among the online buddies of group 0.
        assertTrue(ImLoginTest.waitFor(() -> QQ.findBuddy(10002) != null
                && QQ.findBuddy(10002).getOnlineStatus() == 10 && "Bob".equals(QQ.findBuddy(10002).getNickname())));
        Context app = RuntimeEnvironment.getApplication();

        // The widget once placed (the system's update); its message-box entry opens the picker.
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        Intent placed = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        placed.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        // The intent is copied on each call, so every redraw gets an untouched version of placed.
        new Widget().onReceive(app, new Intent(placed));
        View view = widgets.getViewFor(id);
        // The message-box entry must start the picker, not a chat.
        Intent pick = tap(view, R.id.widget_msgbox);
        assertEquals(WidgetActivity.class.getName(), pick.getComponent().getClassName());

        // The picker: Bob's row in the online group is ticked; the widget shows him, his row opens
        // the chat with him.
        ExpandableListView list = Robolectric.buildActivity(WidgetActivity.class, pick).setup().get().getExpandableListView();
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // Scans group 0 for Bob's child index; the loop assumes he is there.
        int child = 0;
        while (((BuddyRecord) rows.getChild(0, child)).getUin() != 10002) child++;
        // Collapsed children have no flat position, so the group is expanded before the lookup.
        list.expandGroup(0);
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        // getView builds the row, so the click has a view to pass, as a real tap would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
        // Picking a row stores its uin under key "0" of the account's preferences, which the
        // widget reads.
        assertEquals(10002L, app.getSharedPreferences("qq10001", 0).getLong("0", 0));
        // (the picker's redraw names the provider, which Robolectric's widget manager skips)
        new Widget().onReceive(app, new Intent(placed));
        assertEquals("Bob", ((TextView) view.findViewById(R.id.widget_item0_name)).getText().toString());
        // While logged in, the pinned row asks for a send action with the buddy's uin as "id".
        Intent chat = tap(view, R.id.widget1);
        assertEquals("android.intent.qq.action.send", chat.getAction());
        assertEquals(10002L, chat.getLongExtra("id", 0));

        // Logged out: the row asks to log in (WidgetDialog), whose OK opens the start screen.
        main.exitAccount();
        // The test waits for status 20 before the redraw, so the widget sees the account as logged
        // out.
        assertTrue(ImLoginTest.waitFor(() -> UICore.getQQ().getOnlineStatus() == 20));
        new Widget().onReceive(app, new Intent(placed));
        Intent prompt = tap(view, R.id.widget1);
        assertEquals(WidgetDialog.class.getName(), prompt.getComponent().getClassName());
        WidgetDialog dialog = Robolectric.buildActivity(WidgetDialog.class, prompt).setup().get();
        // The dialog's OK must lead back to the start screen.
        dialog.findViewById(R.id.widget_dialog_ok).performClick();
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
    }

    /** Taps a view of the first widget, its broadcast reaching the manifest's provider; returns the screen started. */
    private static Intent tap(View view, int id) {
        // Idling lets the click's broadcast reach the provider, which starts the screen.
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // This takes the intent off the queue, so each tap returns only the screen it started.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void secondWidgetShowsTheAccountAndOpensTheApp() throws Exception {
        RestoreManagerTest.freshCore();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget has Robolectric run the provider's update, so the views are drawn
        // without any intent sent by the test.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_emptymusic);
        View view = widgets.getViewFor(id);
        assertNotNull(((ImageView) view.findViewById(R.id.widget_emptymusic_avatar)).getDrawable());
        assertNotNull(((ImageView) view.findViewById(R.id.widget_emptymusic_status)).getDrawable());
        // The avatar starts SplashActivity straight away, without a broadcast.
        view.findViewById(R.id.widget_emptymusic_avatar).performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());

        // The mood entry: the publish-mood screen while logged in, the start screen once logged out.
        assertTrue(ImLoginTest.waitFor(() -> UICore.getQQ().getOnlineStatus() == 10));
        // While the status is 10, the mood entry opens the publish screen.
        assertEquals(QZonePublishMoodActivity.class.getName(), tapMood(view));
        ImLoginTest.stop();
        RestoreManagerTest.killCore();
        // With the login stopped and the core killed, the same entry opens the start screen
        // instead.
        assertEquals(SplashActivity.class.getName(), tapMood(view));
    }

    /** Taps the mood entry and hands its broadcast to the provider; returns the screen started. */
    private static String tapMood(View view) {
        view.findViewById(R.id.widget_emptymusic_writepomi).performClick();
        // The click only sends a broadcast; the last one sent is the tap's, and the provider is
        // given it directly.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        new WidgetProvider().onReceive(RuntimeEnvironment.getApplication(), sent.get(sent.size() - 1));
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
