/*
 * Drives the chat screens after a real login to the local server: sending to offline and online
 * buddies, emoticon input, notices for messages that arrive while the app is left, the history's
 * pages, export and delete, and the message box. Every screen built through chat or open records
 * its ActivityController in the static opened list. end tears those screens down, resets the
 * restore and chat state, then stops the login. Incoming traffic comes from Peer objects logged in
 * as other accounts, and waitFor polls until the UI or the stored history catches up.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ui.EmoWindow;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Chatting with a buddy, its history, the message box and incoming-message notices, from the login. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    @After
    public void end() throws Exception {
        // the unread messages kept for a restore go, as RestoreManagerTest leaves it
        if (UICore.getInstance().getContext() != null) RestoreManager.getInstance().reset();
        // the screens opened here close, so later logins find none of them holding the app's context
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // The list is static and shared by every test. It is emptied only after each screen in it
        // has been destroyed.
        opened.clear();
        // the open chats go with the account, as the app's logout does it (UICore.handleLogout)
        if (UICore.getInstance().chatHeader != null) UICore.getInstance().chatHeader.release();
        // Runs last, once the screens and the open chats are released.
        ImLoginTest.stop();
    }

    /**
     * Every controller built by chat or open, in build order, for end to destroy.
     */
    static final List<ActivityController<?>> opened = new java.util.ArrayList<ActivityController<?>>();

    /** The chat as the buddy list opens it (ContactListActivity.openChat). */
    static ActivityController<ChatWindowsActivity> chat(long uin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindowsActivity.class);
        // The flag and the two extras copy the buddy list's intent. id carries the buddy's uin as
        // a long.
        intent.setFlags(0x4000000);
        intent.putExtra("id", uin);
        intent.putExtra("type", 0);
        ActivityController<ChatWindowsActivity> c = Robolectric.buildActivity(ChatWindowsActivity.class, intent).setup();
        opened.add(c);
        ShadowLooper.idleMainLooper();
        return c;
    }

    static <T extends Activity> T open(Class<T> cls, Intent next) {
        // A null intent means nothing was started. The message says so instead of a
        // NullPointerException on the next line.
        assertNotNull("no screen started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        opened.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /**
     * Takes the next started intent off Robolectric's queue, or null when none is left.
     */
    static Intent started() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static List<String> texts(Activity a) {
        return StartRun.texts(a.getWindow().getDecorView());
    }

    /**
     * A depth-first search in child order that returns the first GridView found, or null when the
     * tree has none.
     */
    static GridView firstGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = firstGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    static void confirmDialog() {
        ((com.tencent.qq.widget.QqDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chatWithABuddy() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        assertTrue(ImLoginTest.waitFor(() -> QQ.findBuddy(10003) != null));
        // Carol is offline: what Alice types (with an emoticon of the grid) waits for her
        ChatWindowsActivity chat = chat(10003).get();
        // a call's row (body 5) goes when the list lays it out, with a question; a line after it stays
        chat.onSendRevFile(0, 10003, 10001, "Carol", "", 0, 5, null, new MsgRecord(0, 10003, 10001, 5, "call"));
        // Two records from 10003 are fed in as if they had arrived: body type 5, then body type 1.
        chat.onSendRevFile(0, 10003, 10001, "Carol", "", 0, 1, null, new MsgRecord(0, 10003, 10001, 1, "still here"));
        assertTrue(ImLoginTest.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        // Confirming the question lets the rows settle, and the wait below checks that "still
        // here" stayed.
        confirmDialog();
        assertTrue(ImLoginTest.waitFor(() -> texts(chat).toString().contains("still here")));
        chat.inputEdit.setText("hi Carol ");
        chat.inputEdit.setSelection(chat.inputEdit.length());
        chat.emoToggle.performClick();
        assertTrue("the grid shows under the input row", chat.emoView.isShown() && chat.inputEdit.isShown());
        GridView page = firstGrid(chat.emoView);
        // Item 13 of the first emoticon page appends "/f013" at the cursor, which was moved to the
        // end of the text.
        page.performItemClick(null, 13, 13);
        assertEquals("hi Carol /f013", chat.inputEdit.getText().toString());
        say(chat, chat.inputEdit.getText().toString());
        assertEquals("", chat.inputEdit.getText().toString());
        // The row count is taken after the send, so the check can show that an empty Send adds
        // none.
        int rows = chat.header.getMessages().size();
        chat.findViewById(R.id.Send).performClick();
        assertEquals("an empty text sends nothing", rows, chat.header.getMessages().size());

        // a message from Bob waits behind the hint button, which opens his chat
        bob.engine.sendBuddyText(10001, "hello Alice", null);
        // buddyList fills once Bob's unread message arrives. leftImage then switches this same
        // window to his chat.
        assertTrue(ImLoginTest.waitFor(() -> !chat.buddyList.isEmpty()));
        chat.leftImage.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10002, chat.header.getUin());
        assertTrue(texts(chat).toString(), texts(chat).toString().contains("hello Alice"));

        Peer carol = ImLoginTest.peer(10003, "carol123");
        // Carol's peer logs in only now and receives the waiting line. Its text holds the emoticon
        // as EMO_MARK followed by the char with code 13, not the typed /f013.
        ImMsg got = carol.await(0x56);
        assertEquals("hi Carol " + EmoWindow.EMO_MARK + (char) 13, got.text);
    }

    @Test
    public void anIncomingMessageWhileAwayIsNotifiedAndOpensTheChat() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        ActivityController<ChatWindowsActivity> carol = chat(10003);
        // The vibrate state is saved and setting 9 is set to 0. Further down it is restored as 0
        // if vibrate was on and 1 if it was off.
        boolean vibrate = UICore.getInstance().isVibrateEnabled();
        UICore.getQQ().setSetting(9, (short) 0);
        // the user leaves the app (home key)
        carol.userLeaving();
        Notification n = noticeOf(bob, "are you there", "hello?");
        // Two lines from Bob give the title 2条新消息.
        assertEquals("2条新消息", Shadows.shadowOf(n).getContentTitle().toString());
        assertTrue(Shadows.shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        UICore.getQQ().setSetting(9, (short) (vibrate ? 0 : 1));

        // The pending intent's saved intent is the one a tap would start.
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        ChatWindowsActivity chat = open(ChatWindowsActivity.class, tap);
        assertEquals(10002, chat.header.getUin());
        assertTrue(texts(chat).toString(), texts(chat).toString().contains("hello?"));
        // back in the app: the notice goes and the count starts again
        assertEquals(null, Shadows.shadowOf(notices()).getNotification(2130838056));
    }

    static NotificationManager notices() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Bob sends the lines to Alice, who is away: the new-message notice, once it tells of the last. */
    static Notification noticeOf(Peer bob, String... lines) throws Exception {
        // The lines are sent one after another. The wait holds until the notice exists and its
        // ticker ends with the last line, so an earlier state of the notice is never returned.
        for (String line : lines) bob.engine.sendBuddyText(10001, line, null);
        assertTrue(ImLoginTest.waitFor(() -> Shadows.shadowOf(notices()).getNotification(2130838056) != null
                && Shadows.shadowOf(notices()).getNotification(2130838056).tickerText.toString().endsWith(lines[lines.length - 1])));
        return Shadows.shadowOf(notices()).getNotification(2130838056);
    }

    /** The texts of the chat's rows, oldest first, as its list shows them. */
    static List<String> rows(ChatWindowsActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.ChatList);
        List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Collects each item's getSender value, in adapter order.
            rows.add(((com.tencent.qq.ui.MessageItem) list.getAdapter().getItem(i)).getSender());
        }
        return rows;
    }

    /** Types a line in the chat's input row, which shows, and taps Send. */
    static void say(ChatWindowsActivity chat, String line) {
        // Asserts that the input row and Send are both shown before typing.
        assertTrue(chat.inputEdit.isShown() && chat.findViewById(R.id.Send).isShown());
        chat.inputEdit.setText(line);
        chat.findViewById(R.id.Send).performClick();
    }

    @Test
    public void aChatOpenedAgainFromTheNoticeShowsEachLineOnce() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        // The history is emptied first, so each line's count below starts from zero.
        UICore.getQQ().deleteChatHistory(10002);
        ActivityController<ChatWindowsActivity> first = chat(10002);
        ChatWindowsActivity chat = first.get();
        assertFalse("no video request: no request bar", chat.findViewById(R.id.qq_chat_edit).isShown());
        say(chat, "Are we still on for lunch");
        bob.engine.sendBuddyText(10001, "Yes, at noon", null);
        assertTrue(ImLoginTest.waitFor(() -> rows(chat).contains("Yes, at noon")));
        say(chat, "See you there");
        // Alice leaves the chat (home key); Bob's next lines are notified
        first.userLeaving();
        Intent tap = Shadows.shadowOf(noticeOf(bob, "Running ten minutes late", "Order for me").contentIntent).getSavedIntent();
        // the tap (FLAG_ACTIVITY_CLEAR_TOP) opens the chat again and closes the window left behind
        ChatWindowsActivity again = open(ChatWindowsActivity.class, tap);
        // The first window is destroyed here and removed from opened, so end does not tear it down
        // a second time.
        first.pause().stop().destroy();
        opened.remove(first);
        List<String> lines = java.util.Arrays.asList("Are we still on for lunch", "Yes, at noon", "See you there",
                "Running ten minutes late", "Order for me");
        // The reopened chat holds all five lines in order: the three from before leaving, then the
        // two that were notified.
        assertEquals(lines, rows(again));
        // the history keeps each line once, the notified one too
        String history = ImLoginTest.text(10002);
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
        // number of times the line occurs. A line found once gives two parts. The lines act as
        // regular expressions and hold no special characters.
        for (String line : lines) assertEquals(history, 1, history.split(line, -1).length - 1);
    }

    @Test
    public void historyShowsPagesAndDeletes() throws Exception {
        Peer bob = ImLoginTest.peer(10002, "bob123");
        ImLoginTest.loginToMain("10001", "alice123");
        UICore.getQQ().deleteChatHistory(10002);
        for (int i = 1; i <= 17; i++) {
            String line = "line " + i;
            bob.engine.sendBuddyText(10001, line, null);
            // one at a time, so each has a time of its own (the history pages by time)
            assertTrue(ImLoginTest.waitFor(() -> ImLoginTest.text(10002).contains(line + "\n")));
            StartRun.sleep(2);
        }
        ChatWindowsActivity chat = chat(10002).get();
        Shadows.shadowOf(chat).clickMenuItem(R.id.group_history);
        ChatHistory history = open(ChatHistory.class, started());
        TextPage last = new TextPage(history);
        // The history opens on its last page.
        assertEquals("2/2", last.indicator);
        assertTrue(last.text, last.text.contains("line 17") && last.text.contains("line 16") && !last.text.contains("line 15"));
        history.findViewById(R.id.button1).performClick();
        TextPage first = new TextPage(history);
        assertEquals("1/2", first.indicator);
        assertTrue(first.text, first.text.contains("line 1:") && first.text.contains("line 15") && !first.text.contains("line 16"));

        // export: the code looks for the device's card at /sdcard and writes to the external storage
        java.io.File card = new java.io.File("/sdcard");
        // mkdir returns true only when it created the folder, and only then is the folder removed
        // after the export.
        boolean made = card.mkdir();
        history.findViewById(R.id.button3).performClick();
        confirmDialog();
        if (made) card.delete();
        assertEquals("聊天记录导出成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        java.io.File[] exported = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Examplesoft/QQ/Chat").listFiles();
        // exported[0] is the first file listed. Its text uses CRLF line ends and puts the sender's
        // name on its own line before each message.
        String written = new String(java.nio.file.Files.readAllBytes(exported[0].toPath()), "UTF-8");
        assertTrue(written, written.contains("Bob:\r\nline 1\r\n") && written.contains("line 17"));

        history.findViewById(R.id.button4).performClick();
        confirmDialog();
        // Delete, once confirmed, leaves the buddy with no stored messages.
        assertEquals(0, QQ.findBuddy(10002).getMessageCount());
    }

    /** The texts and page number a history page shows. */
    static class TextPage {
        final String indicator;
        final String text;

        TextPage(ChatHistory h) {
            // Idles first, so the list and the indicator show the page the last click selected.
            ShadowLooper.idleMainLooper();
            ListView list = (ListView) h.findViewById(R.id.message_listview);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                b.append(((com.tencent.qq.ui.MessageItem) list.getAdapter().getItem(i)).getSender()).append(':');
            }
            indicator = ((android.widget.TextView) h.findViewById(R.id.page_indicator)).getText().toString();
            text = b.toString();
        }
    }

    @Test
    public void serverNoticesLandInTheMessageBox() throws Exception {
        ImLoginTest.loginToMain("10003", "carol123");
        // Waits until the reserved buddy holds at least one pending notice for account 10003.
        assertTrue(ImLoginTest.waitFor(() -> UICore.getQQ().getReservedBuddy().getPendingCount() > 0));
        MessageBox box = open(MessageBox.class, new Intent(RuntimeEnvironment.getApplication(), MessageBox.class));
        String shown = texts(box).toString();
        assertTrue(shown, shown.contains("Welcome to the local server"));
        ListView list = (ListView) box.findViewById(R.id.msg_box_list);
        // Ends as the index of the last row whose getSender is the notice text, or -1 if no row
        // matches.
        int notice = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Welcome to the local server".equals(((com.tencent.qq.ui.MessageItem) list.getAdapter().getItem(i)).getSender())) notice = i;
        }
        list.performItemClick(null, notice, notice);
        AdMsgActivity ad = open(AdMsgActivity.class, started());
        assertTrue(texts(ad).toString(), texts(ad).contains("Welcome to the local server"));

        // Send, once confirmed, closes the box.
        box.findViewById(R.id.send).performClick();
        confirmDialog();
        assertTrue(box.isFinishing());
    }

    @Test
    public void emoticonsTurnBetweenInputTextAndMessageCodes() {
        // Only "/f013" becomes EMO_MARK plus the char 13, while "/f107" and "/f1" stay as typed.
        // convertToText turns the result back into the input text, and toPlainText shows [表情] in
        // place of the emoticon.
        String sent = EmoWindow.encodeEmotions("a/f013b/f107/f1");
        assertEquals("a" + EmoWindow.EMO_MARK + (char) 13 + "b/f107/f1", sent);
        assertEquals("a/f013b/f107/f1", EmoWindow.convertToText(sent));
        assertEquals("a[表情]b/f107/f1", EmoWindow.toPlainText(sent));
    }
}
