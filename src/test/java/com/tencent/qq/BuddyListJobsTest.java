/*
 * Drives the buddy list tab end to end against the local IM server. Each test logs account 10001
 * in through openList, works the screens by clicking views, then polls with ImLoginTest.waitFor
 * until the server's Directory account and the redrawn list both show the change. rows flattens
 * the expandable adapter into text and group cuts one group out of that text. next and options
 * follow the queue of started intents into the next screen. search builds the search screen for a
 * query and keeps it in lastSearch for a later click.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QQ;

import local.imserver.Directory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The buddy list tab, logged in to the local IM server. */
@RunWith(RobolectricTestRunner.class)
public class BuddyListJobsTest {

    @After
    public void end() throws Exception {
        // Runs after each test, failed ones included, so the teardown in ImLoginTest.stop is never
        // skipped.
        ImLoginTest.stop();
    }

    /** Logs Alice in, waits for her buddies' details and opens the buddy list tab. */
    static ContactListActivity openList() throws Exception {
        ImLoginTest.loginToMain("10001", "alice123");
        // Polls until all four values have arrived: Dave's nickname, Bob's display name and Bob's
        // off info. The list is built only after that, so its first draw already carries them.
        assertTrue(ImLoginTest.waitFor(() -> QQ.findBuddy(10004) != null
                && "Dave".equals(QQ.findBuddy(10004).getNickname())
                && "Bob (school)".equals(QQ.findBuddy(10002).getDisplayName())
                && "今天天气很好".equals(QQ.findBuddy(10002).getOffInfo())));
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the work those steps posted, so the adapter is filled before the caller reads it.
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /**
     * The grouped list as the adapter draws it: one line per group, its rows indented. The core's
     * refresh (message 7) reaches the tab through MainMessageHandler's forward to the tab host's
     * current activity, which Robolectric's TabHost does not run: the test takes that step.
     */
    static String rows(ContactListActivity list) {
        // The refresh message is sent on every call, so each read of the adapter follows the
        // core's latest data.
        list.handleMessage(android.os.Message.obtain(null, 7));
        StringBuilder b = new StringBuilder();
        // Group lines come out unindented and child lines with two leading spaces, e.g. "[我的好友,
        // [1/2]]\n  [Bob (school), 今天天气很好, 选项]\n". The brackets come from the toString of the list
        // that StartRun.texts returns.
        for (int g = 0; g < list.friendAdapter.getGroupCount(); g++) {
            b.append(StartRun.texts(list.friendAdapter.getGroupView(g, true, null, list.friendListView))).append('\n');
            for (int c = 0; c < list.friendAdapter.getChildrenCount(g); c++) {
                b.append("  ").append(StartRun.texts(list.friendAdapter.getChildView(g, c, false, null,
                        list.friendListView))).append('\n');
            }
        }
        return b.toString();
    }

    /** The rows drawn under the group of that name, each on its own line. */
    static String group(ContactListActivity list, String name) {
        String shown = rows(list);
        // Finds the first line beginning "[name, ", which is how a group header starts. When no
        // such line exists the result is an empty string, so a contains check on it fails.
        int at = shown.indexOf("[" + name + ", ");
        if (at < 0) return "";
        // from is the start of the first row under the header. to is the newline that ends that
        // group's last row, found as the next "\n[". Child rows begin "\n  [" and so never match.
        int from = shown.indexOf('\n', at) + 1;
        int to = shown.indexOf("\n[", from);
        // With "[A, [0/1]]\n  [x]\n[B, ..." the result is "  [x]\n", including its final newline.
        // For the last group to is -1, and the rest of the text is returned.
        return shown.substring(from, to < 0 ? shown.length() : to + 1);
    }

    static <T extends android.app.Activity> T next(Class<T> cls) {
        // getNextStartedActivity takes the oldest intent not yet taken, so calls must follow the
        // order in which screens were started. The assert fails if that intent is for a different
        // screen.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Taps a buddy's row, which selects it (a row already selected shows its options button as
     * it is drawn), then its options button: the contact's screen.
     */
    static ContactManagerActivity options(ContactListActivity list, int group, int child) {
        View row = list.friendAdapter.getChildView(group, child, false, null, list.friendListView);
        // The check compares by reference with the record in the row's tag. The click is sent only
        // when this row is not already selected. Otherwise setSelectedView just marks this freshly
        // drawn view.
        if (list.selectedRecord != row.getTag()) {
            list.childClickListener.onChildClick(list.friendListView, row, group, child, child);
        } else {
            list.setSelectedView(row);
        }
        // The button's click starts the contact screen, which next then builds from the queue.
        row.findViewById(R.id.contextbtn).performClick();
        return next(ContactManagerActivity.class);
    }

    @Test
    public void aBuddysOptionsEditItsRemarkMoveItAndDeleteIt() throws Exception {
        ContactListActivity list = openList();
        // The server's own record of account 10001. The checks below read its remarks, buddies,
        // groups and profile to see that the requests reached the server.
        Directory.Account alice = ImLoginTest.server.getDirectory().account(10001);
        ContactManagerActivity bob = options(list, 1, 0);
        assertEquals(10002, bob.uin);

        bob.findViewById(R.id.edit_mark_name).performClick();
        Dialog mark = ShadowDialog.getLatestDialog();
        ((EditText) mark.findViewById(R.id.editmarkname)).setText("Bobby");
        mark.findViewById(R.id.mark_name_ok).performClick();
        // Both sides are polled in turn: first the remark stored in the directory, then the
        // redrawn row under 我的好友 showing Bobby in place of the old name.
        assertTrue(ImLoginTest.waitFor(() -> "Bobby".equals(alice.remarks.get(10002L))));
        assertTrue(rows(list), group(list, "我的好友").contains("  [Bobby, 今天天气很好, 选项]\n"));

        // into another group: the group picker, then Colleagues
        bob.findViewById(R.id.into_new_group_item).performClick();
        FriendGroupManagerListActivity picker = next(FriendGroupManagerListActivity.class);
        // Position 1 of the picker is checked to be Colleagues before the click. The click alone
        // makes the move, with no confirmation.
        View colleagues = picker.adapter.getView(1, null, picker.listView);
        assertEquals("[Colleagues]", StartRun.texts(colleagues).toString());
        colleagues.performClick();
        // 1 is the id of Colleagues in the directory, where buddies maps a buddy's uin to its
        // group id.
        assertTrue(ImLoginTest.waitFor(() -> Integer.valueOf(1).equals(alice.buddies.get(10002L))));
        assertTrue(ImLoginTest.waitFor(() -> group(list, "Colleagues").contains("  [Bobby")));
        assertTrue(!group(list, "我的好友").contains("Bobby"));

        // After the move Bob's row is found at group 2, child 0, and his options screen is opened
        // from there.
        ContactManagerActivity again = options(list, 2, 0);
        again.findViewById(R.id.delete_item).performClick();
        // Deleting asks first, and ok on the latest dialog confirms it. The checks then wait for
        // the server, the list and the local buddy table in turn.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(ImLoginTest.waitFor(() -> !alice.buddies.containsKey(10002L)));
        assertTrue(ImLoginTest.waitFor(() -> !rows(list).contains("Bobby")));
        assertTrue(!UICore.getQQ().hasBuddy(10002));
    }

    /** The group names the group screen shows. */
    static String groupRows(FriendGroupManagerListActivity screen) {
        // Each row's group_name text is wrapped in brackets, with no separator, e.g.
        // "[Colleagues][Family]". Here the default group is not a row, so the text starts with
        // Colleagues.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            View row = screen.adapter.getView(i, null, screen.listView);
            b.append('[').append(((TextView) row.findViewById(R.id.group_name)).getText()).append(']');
        }
        return b.toString();
    }

    /** Selects a row of the group screen and presses one of its buttons. */
    static Dialog press(FriendGroupManagerListActivity screen, int position, int button) {
        screen.adapter.getView(position, null, screen.listView).performClick();
        // The row is drawn again after the click, so the button is looked up on a view drawn with
        // the new selection.
        screen.adapter.getView(position, null, screen.listView).findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void groupsAreCreatedRenamedReorderedAndDeleted() throws Exception {
        ContactListActivity list = openList();
        Directory.Account alice = ImLoginTest.server.getDirectory().account(10001);
        // The settings screen is built directly. Its group_manage entry starts the group screen,
        // which next takes from the queue.
        SettingManagerActivity settings = Robolectric.buildActivity(SettingManagerActivity.class).setup().get();
        settings.findViewById(R.id.group_manage).performClick();
        FriendGroupManagerListActivity screen = next(FriendGroupManagerListActivity.class);
        assertEquals("[Colleagues]", groupRows(screen));

        screen.findViewById(R.id.group_manager_add_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.group_manager_edit_name)).setText("Family");
        add.findViewById(R.id.ok).performClick();
        // The new group is stored under id 2, the key the rename check below also reads.
        assertTrue(ImLoginTest.waitFor(() -> "Family".equals(alice.groups.get(2))));
        assertTrue(ImLoginTest.waitFor(() -> groupRows(screen).equals("[Colleagues][Family]")));

        // Row 1 is Family, the row after Colleagues.
        Dialog rename = press(screen, 1, R.id.group_rename);
        ((EditText) rename.findViewById(R.id.group_manager_edit_name)).setText("Relatives");
        rename.findViewById(R.id.ok).performClick();
        assertTrue(ImLoginTest.waitFor(() -> "Relatives".equals(alice.groups.get(2))));
        assertTrue(ImLoginTest.waitFor(() -> groupRows(screen).contains("[Relatives")));

        // Relatives up, above Colleagues
        screen.adapter.getView(1, null, screen.listView).findViewById(R.id.up).performClick();
        // The server keeps the order as profile entries order.<id>: Relatives (id 2) gets 0 and
        // Colleagues (id 1) gets 1.
        assertTrue(ImLoginTest.waitFor(() -> groupRows(screen).startsWith("[Relatives")));
        assertTrue(ImLoginTest.waitFor(() -> "0".equals(alice.profile.get("order.2"))
                && "1".equals(alice.profile.get("order.1"))));

        // deleting Colleagues moves Dave to the default group
        Dialog delete = press(screen, 1, R.id.group_delete);
        // After the reorder row 1 is Colleagues, so this deletes group 1.
        delete.findViewById(R.id.ok).performClick();
        assertTrue(ImLoginTest.waitFor(() -> !alice.groups.containsKey(1)));
        // Read right after the group is gone, with no waiting: by then 10004 is already back in
        // group 0.
        assertEquals(Integer.valueOf(0), alice.buddies.get(10004L));
        assertTrue(ImLoginTest.waitFor(() -> groupRows(screen).equals("[Relatives]")));
        String shown = rows(list);
        // All three buddies now sit in 我的好友 (0/3: none online, three in total), followed by
        // Relatives at 0/0.
        assertTrue(shown, shown.contains("[我的好友, [0/3]]\n  [Carol, Busy, leave a message, 选项]\n"
                + "  [Dave, Ask before adding me, 选项]\n  [Bob (school), 今天天气很好, 选项]\n[Relatives, [0/0]]\n"));
    }

    /** The recent tab after its menu's 清除最近联系人: Bob, who wrote, is no more listed. */
    @Test
    public void clearingTheRecentContactsEmptiesTheRecentTab() throws Exception {
        // Bob logs in as a peer before the list opens, so he can send a message.
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ContactListActivity list = openList();
        bob.engine.sendBuddyText(10001, "are you there", null);
        ListView flat = (ListView) list.findViewById(R.id.contact_flat_list);
        // The tab is selected again on every poll, so the flat list is rebuilt from the recent
        // list until Bob is in it.
        assertTrue(ImLoginTest.waitFor(() -> {
            list.onTabSelected(0);
            return flat.getAdapter().getCount() > 0 && UICore.getQQ().getRecentList().contains(QQ.findBuddy(10002));
        }));
        SettingsScreensTest.tapMenu(list, "清除最近联系人");
        assertEquals("[清除成功！]", StartRun.texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).toString());
        // If rows remain, the assertion message prints the list's texts.
        assertEquals(StartRun.texts(flat).toString(), 0, flat.getAdapter().getCount());
    }

    /** What the search screen lists for a typed query. */
    static String search(String query) {
        // The screen is built from a search intent carrying the query in SearchManager.QUERY. The
        // loop accepts a null adapter as well as an empty one, and both give "".
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(android.app.SearchManager.QUERY, query);
        SearchBuddyActivity screen = Robolectric.buildActivity(SearchBuddyActivity.class, intent).setup().get();
        ListView found = (ListView) screen.findViewById(R.id.search_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; found.getAdapter() != null && i < found.getAdapter().getCount(); i++) {
            b.append(StartRun.texts(found.getAdapter().getView(i, null, found)));
        }
        // Kept in the static lastSearch so a test can click a row of this screen after reading its
        // text.
        lastSearch = screen;
        return b.toString();
    }

    static SearchBuddyActivity lastSearch;

    @Test
    public void searchFindsBuddiesByNameRemarkOrNumberAndOpensTheChat() throws Exception {
        openList();
        // Only the first query is polled, while the buddies' details are still arriving. "ARO"
        // shows the match ignores case, and "0004" matches part of the uin.
        assertTrue(ImLoginTest.waitFor(() -> search("school").equals("[Bob (school) (10002)]")));
        assertEquals("[Carol (10003)]", search("ARO"));
        assertEquals("[Dave (10004)]", search("0004"));
        assertEquals("", search("nobody"));

        search("carol");
        ListView found = (ListView) lastSearch.findViewById(R.id.search_list);
        // Clicks row 0, the only match for carol. The started intent must be the chat, with the
        // uin in the long extra id.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatWindowsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(10003L, chat.getLongExtra("id", 0));
    }

    @Test
    public void theListShowsGroupsStatusesAndUnreadMessages() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ContactListActivity list = openList();
        String shown = rows(list);
        // Header counts read online/total, so 在线好友 shows 1 of 3 and Bob is the one online.
        assertTrue(shown, shown.contains("[在线好友, [1/3]]\n  [Bob (school), 今天天气很好, 选项]\n"));
        // online first: Bob before Carol, though her level has flag bit 4
        assertTrue(shown, shown.contains("[我的好友, [1/2]]\n  [Bob (school), 今天天气很好, 选项]\n"
                + "  [Carol, Busy, leave a message, 选项]\n"));
        assertTrue(shown, shown.contains("[Colleagues, [0/1]]\n  [Dave, Ask before adding me, 选项]\n"));

        // Carol logs in elsewhere: she comes online here, and goes again when she leaves
        Peer carol = ImLoginTest.peer(10003, "carol123");
        // (both online now, her flag bit 4 puts her first)
        assertTrue(ImLoginTest.waitFor(() -> rows(list).contains("[我的好友, [2/2]]\n  [Carol")));
        // Closing the peer ends Carol's login, so the count falls back to 1/2.
        carol.close();
        assertTrue(ImLoginTest.waitFor(() -> rows(list).contains("[我的好友, [1/2]]")));

        // Bob's message: his row on top of the recent contacts shows the unread mark
        bob.engine.sendBuddyText(10001, "are you there", null);
        ListView flat = (ListView) list.findViewById(R.id.contact_flat_list);
        // The recent tab is selected again on each poll. The check passes once the first row is
        // tagged with uin 10002 and shows the paopao mark.
        assertTrue(ImLoginTest.waitFor(() -> {
            list.onTabSelected(0);
            View row = flat.getAdapter().getCount() == 0 ? null : flat.getAdapter().getView(0, null, flat);
            return row != null && ((CommonBuddyRecord) row.getTag()).getUin() == 10002
                    && row.findViewById(R.id.paopao).getVisibility() == View.VISIBLE;
        }));
    }
}
