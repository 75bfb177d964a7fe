package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.im.BehindKeyStep;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ui.Buddylist;
import com.tencent.qq.ui.GroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chat groups from the login on: the group list, group chat through the local server, the
 * group's information and members, group pictures. Account 10001 is in group 20001 (number
 * 30001) with 10002 and 10003.
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class GroupJobsTest {
    /** Chat and group screens opened, closed again at the end (a chat window hands back the header). */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * Chats left open by earlier tests are forgotten, as a logout should do it (nothing calls
     * ChatHeader.release yet).
     */
    @org.junit.Before
    public void noOpenChats() {
        if (UICore.getInstance().chatHeader != null) UICore.getInstance().chatHeader.release();
    }

    @After
    public void end() throws Exception {
        // the group's chat is closed as its exit button does, then its window
        com.tencent.qq.ui.ChatHeader.removeChat(30001);
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        ImLoginTest.stop();
    }

    private static QGroupInfoRecord group() {
        return UICore.getQQ().findGroup(20001);
    }

    /** Logs in and waits until the group's information (name, number) has come. */
    private static MainActivity loginWithGroup() throws Exception {
        MainActivity main = ImLoginTest.loginToMain("10001", "alice123");
        assertTrue(ImLoginTest.waitFor(() -> group() != null && group().getGroupCode() == 30001));
        return main;
    }

    /**
     * Logs in from the login screen with its option "receive group messages" (unset for a new
     * account) set as given, after a peer has started the server; waits for the group as above.
     */
    private static MainActivity loginTaking(boolean groupMessages) throws Exception {
        LoginActivity login = LoginActivityTest.reachLogin();
        QQ.config.load();
        // the account typed first: choosing an account sets the options from its flags
        ((TextView) login.findViewById(R.id.txtUserNum)).setText("10001");
        ((TextView) login.findViewById(R.id.txtPwd)).setText("alice123");
        ((CheckBox) login.findViewById(R.id.cbAcceptGroupMsg)).setChecked(groupMessages);
        login.findViewById(R.id.cmdLostPwd).performClick();
        open(LoginProcessActivity.class, started());
        // the test waits until the server has answered the groups' states, which set the account's
        // group flag
        StatesAnswered states = new StatesAnswered();
        UICore.getInstance().groupUIHandler = states;
        QQ.setGroupEventHandler(states);
        assertTrue(BehindKeyStep.pass());
        MainActivity main = open(MainActivity.class, ImLoginTest.next());
        assertTrue(ImLoginTest.waitFor(() -> states.answered && group() != null
                && group().getGroupCode() == 30001 && UICore.getAccount().isConnected()));
        return main;
    }

    /** The app's group handler, noting when the server has answered the group states (0x70). */
    static class StatesAnswered extends GroupUIHandler {
        volatile boolean answered;

        @Override
        public void onRefresh() {
            answered = true;
            super.onRefresh();
        }
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        if (c.get() instanceof ChatWindowsActivity || c.get() instanceof GroupInfo
                || c.get() instanceof Buddylist) opened.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static Intent started() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the group's chat from the buddy list, as a tap on the group does. */
    private static ChatWindowsActivity openGroupChat() {
        ContactListActivity list = open(ContactListActivity.class, null);
        while (started() != null) {
            // screens the login started before
        }
        list.openChat(group());
        Intent intent = started();
        assertEquals(ChatWindowsActivity.class.getName(), intent.getComponent().getClassName());
        return open(ChatWindowsActivity.class, intent);
    }

    /** On the group tab, taps the group's row, then its options button: the group's screen. */
    private static ContactManagerActivity groupOptions() {
        ContactListActivity list = open(ContactListActivity.class, null);
        while (started() != null) {
            // screens the login started before
        }
        list.onTabSelected(2);
        ListView rows = (ListView) list.findViewById(R.id.contact_flat_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (row.getTag() == group()) {
                rows.performItemClick(row, i, i);
                row.findViewById(R.id.contextbtn).performClick();
            }
        }
        return open(ContactManagerActivity.class, started());
    }

    private static List<String> texts(Activity a) {
        return StartRun.texts(a.getWindow().getDecorView());
    }

    private static boolean shows(Activity a, String part) {
        for (String t : texts(a)) {
            if (t.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void theGroupViewListsTheAccountsGroupsByName() throws Exception {
        loginWithGroup();
        ContactListActivity list = open(ContactListActivity.class, null);
        list.onTabSelected(2);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(list).toString(), texts(list).contains("Local Test Group"));
    }

    @Test
    public void chatWithTheGroupReachesItsMembers() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        loginTaking(true);
        ChatWindowsActivity chat = openGroupChat();

        chat.inputEdit.setText("hello members");
        chat.findViewById(R.id.Send).performClick();
        GrpCardImMsg got = (GrpCardImMsg) bob.await(0x94);
        assertNotNull("Bob got nothing", got);
        assertEquals("hello members", got.groupMsg.text);
        assertEquals(20001, got.groupMsg.groupUin);

        ShadowLooper.idleMainLooper();
        assertTrue(texts(chat).toString(), shows(chat, "hello members"));

    }

    @Test
    public void theListMenuTogglesHidingGroupMessagesOnly() throws Exception {
        ImLoginTest.peer(10002, "bob123");
        loginTaking(true);
        boolean hidden = UICore.getQQ().isMaskFlag();
        boolean autoLogin = QQ.getUserData().isAutoLogin();
        ContactListActivity list = open(ContactListActivity.class, null);
        Shadows.shadowOf(list).clickMenuItem(R.id.menu_toggle_group_msg);
        assertEquals(!hidden, UICore.getQQ().isMaskFlag());
        assertEquals(autoLogin, QQ.getUserData().isAutoLogin());
    }

    @Test
    public void aGroupMessageOutsideTheAppBecomesTheGroupNotification() throws Exception {
        Peer carol = ImLoginTest.peer(10003, "carol123");
        MainActivity main = loginTaking(true);
        main.onUserLeaveHint();
        carol.engine.sendGroupText(20001, "anyone there?", null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ImLoginTest.waitFor(() -> Shadows.shadowOf(nm).getNotification(2130838056) != null));
        assertEquals("Local Test Group:anyone there?",
                String.valueOf(Shadows.shadowOf(nm).getNotification(2130838056).tickerText));
        // back to the app: its notifications go, messages go to the screens again
        UICore.getInstance().resetState();
    }

    @Test
    public void withoutReceiveGroupMessagesTheAccountGetsNone() throws Exception {
        // the option is applied when it differs from the account's last login (LoginSession
        // .syncGroups), so the account has taken group messages last
        ImLoginTest.peer(10002, "bob123");
        loginTaking(true);
        ImLoginTest.stop();
        Peer bob = ImLoginTest.peer(10002, "bob123");
        Peer carol = ImLoginTest.peer(10003, "carol123");
        loginTaking(false);
        // Alice still sends
        UICore.getQQ().saveGroupMessage(group(), MsgRecord.create(2, 30001, 1, "ping", null));
        assertNotNull(bob.await(0x94));

        bob.engine.sendGroupText(20001, "not for Alice", null);
        bob.engine.sendBuddyText(10001, "after it", null);
        assertNotNull("a member that takes group messages gets it", carol.await(0x94));
        assertTrue(ImLoginTest.waitFor(() -> ImLoginTest.text(10002).contains("after it")));
        assertEquals(0, group().getUnreadCount());
    }

    @Test
    public void groupInformationShowsNameNoticeAndMembers() throws Exception {
        ImLoginTest.peer(10002, "bob123");
        loginTaking(true);
        ContactManagerActivity options = groupOptions();
        options.findViewById(R.id.online_status_item).performClick();
        GroupInfo info = open(GroupInfo.class, started());
        assertTrue(ImLoginTest.waitFor(() -> texts(info).contains("Welcome to the test group")));
        List<String> t = texts(info);
        assertEquals("Welcome to the test group", t.get(t.indexOf("群公告") + 1));
        assertEquals("Local Test Group", t.get(t.indexOf("群名称") + 1));
        assertEquals("30001", t.get(t.indexOf("群号码") + 1));
        assertEquals("10001", t.get(t.indexOf("创建者") + 1));
        assertEquals("A chat group served by the local IM server", t.get(t.indexOf("群简介") + 1));

        options.findViewById(R.id.into_group).performClick();
        Buddylist members = open(Buddylist.class, started());
        assertTrue(texts(members).toString(), ImLoginTest.waitFor(() -> shows(members, "Carol")
                && shows(members, "Bob") && shows(members, "Alice")));
        // the members online (Alice, Bob) have status 10, Carol is offline
        for (Object m : UICore.getInstance().groupList) {
            BuddyRecord b = (BuddyRecord) m;
            assertEquals(b.getUin() + "", b.getUin() != 10003, b.getOnlineStatus() == 10);
        }
    }

    /**
     * A picture inside a group message's text, in the markup the app's parser reads
     * (ImMsgPkger.parseGrpCardMarkup): U+0015 '6', the markup's length in chars, the name's
     * length, four format chars, eight chars, the sender and a number in hex, sixteen chars, the
     * name.
     */
    private static String picture(String name) {
        int length = 49 + name.length();
        return "\u0015" + "6" + "0" + (char) ('0' + length / 10) + (char) ('0' + length % 10)
                + (char) ('A' + name.length()) + "AAA" + "        " + "00002712" + "00000000"
                + "                " + name;
    }

    @Test
    public void aFetchedGroupPictureShowsInTheOpenChat() throws Exception {
        // a new start has no saved account of Alice's: her group chat opens empty, scrolled to its end
        java.io.File dir = java.nio.file.Files.createTempDirectory("pics").toFile();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100,
                        new java.io.FileOutputStream(new java.io.File(dir, "sunset.jpg")));
        local.picserver.PicServer pics = new local.picserver.PicServer(0, dir);
        pics.start();
        String hosts = System.getProperty("gqq.picserver");
        System.setProperty("gqq.picserver", pics.getHosts());
        // the device has its SD card with the account's folder, where received pictures go
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(
                android.os.Environment.MEDIA_MOUNTED);
        new java.io.File(com.tencent.gqq2010.core.comm.FileMsg.tencentDir, "10001").mkdirs();
        try {
            Peer bob = ImLoginTest.peer(10002, "bob123");
            loginTaking(true);
            ChatWindowsActivity chat = openGroupChat();

            bob.engine.sendGroupText(20001, "look" + picture("sunset.jpg"), null);
            // a member's message shows in the open chat, its picture fetched
            assertTrue(texts(chat).toString(), ImLoginTest.waitFor(() -> shows(chat, "图片接收完毕")));
            // stored on the SD card as the server has it, the transfer's coding undone
            java.io.File[] got = new java.io.File(com.tencent.gqq2010.core.comm.FileMsg.tencentDir,
                    "10001/photo").listFiles((d, n) -> n.endsWith(".jpg.rev"));
            assertEquals(1, got.length);
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(
                    new java.io.File(dir, "sunset.jpg").toPath()),
                    java.nio.file.Files.readAllBytes(got[0].toPath())));

            // a picture the server does not have ends, after the backup address, as failed
            bob.engine.sendGroupText(20001, "gone" + picture("missing.jpg"), null);
            assertTrue(texts(chat).toString(), ImLoginTest.waitFor(() -> shows(chat, "接收失败.")));
        } finally {
            pics.close();
            System.setProperty("gqq.picserver", hosts);
        }
    }

    /** A 0x94 body as the server sends it (see local.imserver.Session.groupMessage). */
    private static byte[] groupPush(long sender, String text) throws Exception {
        byte[] t = com.tencent.gqq2010.utils.PkgTools.encodeString(text);
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream d = new java.io.DataOutputStream(b);
        d.writeByte(1);
        d.writeByte(6);
        d.write(com.tencent.gqq2010.utils.PkgTools.encodeString("Bob"));
        d.writeShort(31 + t.length);
        d.writeInt(30001);
        d.writeByte(0);
        d.writeInt((int) sender);
        d.writeInt(20001);
        d.writeInt(0);
        d.writeInt(1);
        d.writeShort(10 + t.length);
        d.write(new byte[10]);
        d.write(t);
        return b.toByteArray();
    }

    @Test
    public void groupMessageParsingTakesPicturesAndDropsOwnMessages() throws Exception {
        com.tencent.gqq2010.core.comm.ImMsgPkger packer = new com.tencent.gqq2010.core.comm.ImMsgPkger();
        packer.setSelfUin(10001);
        // a picture, then the markup that shows picture 0 again
        GrpCardImMsg m = new GrpCardImMsg();
        assertTrue(packer.parseGrpCard(m, groupPush(10002, "hi" + picture("a.jpg") + "\u00157006A")));
        assertEquals("hi", m.groupMsg.text);
        assertEquals(java.util.Arrays.asList("a.jpg", "a.jpg"), m.groupMsg.pictures);
        // the account's own message coming back is not taken
        m = new GrpCardImMsg();
        assertFalse(packer.parseGrpCard(m, groupPush(10001, "mine")));
        assertEquals(null, m.groupMsg.text);
    }
}
