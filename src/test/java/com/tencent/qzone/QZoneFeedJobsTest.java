/*
 * Exercises the QZone feed screens against QZoneTestServer, whose data is seeded with extra moods
 * so the friend feeds span more than one page. openQZoneTab signs Alice in, opens the QZone tab
 * through QZoneTabTest and steps QZoneTabTest.run until a known feed row appears. The helpers read
 * the screens by walking view trees: collect gathers the texts of visible TextViews, findType
 * returns the first view of a class, and feedRows and openRow scan the expandable list's children,
 * passing over null children. Each wait repeats QZoneTabTest.run a bounded number of times and
 * then asserts, printing the texts it saw.
 */
package com.tencent.qzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.UserData;
import com.tencent.qq.MainActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs of the QZone feed list against the local QZone server, opened from the QZone tab as
 * QZoneTabTest does: guest-book details and photo comments from their feed rows, and load more.
 */
@RunWith(RobolectricTestRunner.class)
public class QZoneFeedJobsTest {
  /** The server's data, and 35 older moods of Carol's: more than a page (30) of friend feeds. */
  @Rule
  public QZoneTestServer server = new QZoneTestServer(oldMoods());

  /**
   * Builds 35 mood lines for account 10003, with ids old0 to old34. Times run from 1200000000 to
   * 1200000034, so "Old note 34" is the newest and "Old note 0" the oldest.
   */
  private static String oldMoods() {
    StringBuilder moods = new StringBuilder();
    for (int i = 0; i < 35; i++) {
      // One mood per line, with its fields separated by " | ".
      moods.append("mood | id=old" + i + " | uin=10003 | time=" + (1200000000 + i) + " | emotion=0 | text=Old note " + i + "\n");
    }
    return moods.toString();
  }

  @After
  public void release() throws Exception {
    // Stops the IM login and releases the feed and check singletons, so no cached feed or account
    // carries into the next test.
    com.tencent.qq.ImLoginTest.stop();
    QZoneFeedData.getInstance().releaseInstance();
    QZoneCheckData.getInstance().release();
  }

  private QZoneActivity openQZoneTab() throws Exception {
    MainActivity main = com.tencent.qq.ImLoginTest.loginToMain("10001", "alice123");
    QZoneActivity qzone = QZoneTabTest.tabController(main).get();
    // Gives the tab up to 60 steps to show a known feed row; it returns even if the row never
    // appears, and the test's own assertions then fail.
    for (int i = 0; i < 60 && !feedRows(qzone).contains("Rainy day, reading at home"); i++) {
      QZoneTabTest.run();
    }
    return qzone;
  }

  /** Clicks the feed row that shows text, in either group. */
  private static void openRow(QZoneActivity qzone, String text) {
    // Expands every group, because children of a collapsed group are not listed. The click uses
    // the flat position computed from the packed group and child position.
    ExpandableListView list = findType(qzone.getWindow().getDecorView(), ExpandableListView.class);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    for (int g = 0; g < adapter.getGroupCount(); g++) {
      list.expandGroup(g);
      // Scanning a group stops at its first null child, the row that loads more feeds, because it
      // has no item to match.
      for (int c = 0; c < adapter.getChildrenCount(g) && adapter.getChild(g, c) != null; c++) {
        List<String> texts = new ArrayList<String>();
        collect(adapter.getChildView(g, c, false, null, list), texts);
        if (texts.contains(text)) {
          // No row view is passed to the click; only the flat position and id 0 reach the list's
          // listener.
          list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
          return;
        }
      }
    }
    // Failing here lists every feed row text, so the message shows what the list held instead.
    throw new AssertionError(text + " not in " + feedRows(qzone));
  }

  /**
   * Steps the tab up to 60 times until some visible text on the QZone screen equals text exactly,
   * then asserts and prints all texts if it is still missing.
   */
  private static void await(QZoneActivity qzone, String text) throws InterruptedException {
    for (int i = 0; i < 60 && !texts(qzone).contains(text); i++) {
      QZoneTabTest.run();
    }
    assertTrue(texts(qzone).toString(), texts(qzone).contains(text));
  }

  @Test
  public void guestBookMessageOpenedFromFeedListTakesAReply() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    openRow(qzone, "Dropping by to say hi");
    await(qzone, "Dropping by to say hi");
    // The title shows the writer's QZone profile once it comes.
    for (int i = 0; i < 60 && !texts(qzone.getParent()).toString().contains("22岁"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(texts(qzone.getParent()).toString(), texts(qzone.getParent()).toString().contains("22岁"));

    ((EditText) qzone.findViewById(R.id.Feed_CommentInput)).setText("Hi Carol!");
    qzone.findViewById(R.id.Feed_CommentSendButton).performClick();
    for (int i = 0; i < 60 && !commentRows(qzone).contains("Hi Carol!"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(commentRows(qzone).toString(), commentRows(qzone).contains("Hi Carol!"));
  }

  @Test
  public void blogOpenedFromFeedListShowsItsTextAndTakesACommentAndAReply() throws Exception {
    // A chat message from Bob leaves a last record, so the blog view's icon handler gets a
    // picture to size when it is attached.
    com.tencent.qq.Peer bob = com.tencent.qq.ImLoginTest.peer(10002, "bob123");
    QZoneActivity qzone = openQZoneTab();
    bob.engine.sendBuddyText(10001, "see my blog", null);
    // Only once Alice's QQ holds a last record does the blog view have the picture its title icon
    // is sized to.
    assertTrue(com.tencent.qq.ImLoginTest.waitFor(() -> UICore.getQQ().getLastRecord() != null));
    openRow(qzone, "Three days by the sea. The first morning we walked along the");
    await(qzone, "Lovely write-up");
    assertTrue(texts(qzone).toString(), texts(qzone).contains("Which town was it?"));
    // The title shows the author's QZone profile once it comes.
    for (int i = 0; i < 60 && !texts(qzone.getParent()).toString().contains("Bob\n男  27岁"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(texts(qzone.getParent()).toString(), texts(qzone.getParent()).toString().contains("Bob\n男  27岁"));
    // The title icon shows the new message, sized to the view's reference picture.
    assertTrue(((android.widget.ImageView) qzone.findViewById(R.id.title_center_icon)).getDrawable()
        instanceof android.graphics.drawable.AnimationDrawable);

    ((EditText) qzone.findViewById(R.id.comment_input)).setText("Take me next time");
    qzone.findViewById(R.id.comment_send).performClick();
    await(qzone, "Take me next time");
    // Two seconds later the blog scrolls down: its last row takes focus and is highlighted.
    ViewGroup comments = (ViewGroup) qzone.findViewById(R.id.blog_comments);
    View focused = null;
    // This wait allows 80 steps instead of the usual 60, because the scroll comes a delay after
    // the comment is sent.
    for (int i = 0; i < 80 && (focused = comments.getFocusedChild()) == null; i++) {
      QZoneTabTest.run();
    }
    assertTrue(comments.isShown() && focused != null);
    // The focused row's first child having a background is what marks it as highlighted.
    assertTrue(((ViewGroup) focused).getChildAt(0).getBackground() != null);

    // A comment row opens its replies, which take a reply.
    View row = findRow(qzone.findViewById(R.id.blog_comments), "Lovely write-up");
    row.performClick();
    QZoneTabTest.run();
    for (int i = 0; i < 60 && !commentRows(qzone).contains("Glad you liked it"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(commentRows(qzone).toString(), commentRows(qzone).contains("Glad you liked it"));
    ((EditText) qzone.findViewById(R.id.Feed_CommentInput)).setText("Sure did");
    qzone.findViewById(R.id.Feed_CommentSendButton).performClick();
    for (int i = 0; i < 60 && !commentRows(qzone).contains("Sure did"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(commentRows(qzone).toString(), commentRows(qzone).contains("Sure did"));
  }

  @Test
  public void moodWithAPhotoShowsItsTextUnderThePhotoAndItsAuthorsProfilePopup() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    openRow(qzone, "New cat photos are up");
    // Waits for both the photo view and Alice's profile, since the later checks use the list under
    // the photo and the profile popup.
    for (int i = 0; i < 60 && (qzone.findViewById(R.id.Feed_CommentPhoto) == null
        || QZoneUserInfoData.getInstance().getProfile(10001L) == null); i++) {
      QZoneTabTest.run();
    }
    // On the default screen the list under the photo has room, and shows the mood's text.
    ListView list = (ListView) qzone.findViewById(R.id.Feed_CommentListView);
    assertEquals(View.VISIBLE, qzone.findViewById(R.id.Feed_CommentPhoto).getVisibility());
    // A height above zero shows that layout left the list room under the photo.
    assertTrue(String.valueOf(list.getHeight()), list.getHeight() > 0);
    List<String> shown = new ArrayList<String>();
    collect(list, shown);
    assertTrue(shown.toString(), shown.contains("New cat photos are up"));
    // The profile popup (no screen sends its message, so it is opened as that message would).
    qzone.showProfile(10001L);
    assertEquals("女", ((TextView) qzone.getOverlay().findViewById(R.id.popup_profile_sex)).getText().toString());
    assertEquals("1987-03-12", ((TextView) qzone.getOverlay().findViewById(R.id.popup_profile_birthday)).getText().toString());
  }

  /**
   * The given view must be a ViewGroup, or the cast throws; the first direct child whose texts
   * include text wins, and none found is an AssertionError.
   */
  private static View findRow(View list, String text) {
    ViewGroup group = (ViewGroup) list;
    for (int i = 0; i < group.getChildCount(); i++) {
      List<String> texts = new ArrayList<String>();
      collect(group.getChildAt(i), texts);
      if (texts.contains(text)) return group.getChildAt(i);
    }
    throw new AssertionError(text);
  }

  @Test
  public void friendFeedsLoadMoreFromTheMoreRow() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    ExpandableListView list = findType(qzone.getWindow().getDecorView(), ExpandableListView.class);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    // Group 1 holds the friend feeds, where Carol's 35 moods are added to the server data.
    list.expandGroup(1);
    List<String> rows = feedRows(qzone);
    // The first page (30 feeds) reaches the newest moods, such as note 34, but not the oldest,
    // note 0.
    assertTrue(rows.toString(), rows.contains("Old note 34") && !rows.contains("Old note 0"));
    // The last child of the group is the more row, which the adapter reports as a null child.
    int more = adapter.getChildrenCount(1) - 1;
    assertNull(adapter.getChild(1, more));
    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, more)), 0);
    for (int i = 0; i < 60 && !feedRows(qzone).contains("Old note 0"); i++) {
      QZoneTabTest.run();
    }
    rows = feedRows(qzone);
    // After loading more, the list holds the oldest mood as well as the rows from the first page.
    assertTrue(rows.toString(), rows.contains("Old note 0") && rows.contains("Rainy day, reading at home"));
  }

  @Test
  public void photoCommentsOpenedFromFeedListTakeACommentAndAReply() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    openRow(qzone, "Cute cat");
    // The photo comment row opens its screen by starting an activity, so the test polls up to 20
    // steps for the started intent.
    Intent intent = null;
    for (int i = 0; i < 20 && intent == null; i++) {
      QZoneTabTest.run();
      intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertEquals(QZonePhotoCommentActivity.class.getName(), intent.getComponent().getClassName());
    // Builds the comments screen from the captured intent, because Robolectric only records starts
    // and does not run them.
    QZonePhotoCommentActivity comments = Robolectric.buildActivity(QZonePhotoCommentActivity.class, intent).setup().get();
    ListView list = (ListView) comments.findViewById(R.id.commentList);
    for (int i = 0; i < 60 && !listRows(list).contains("Cute cat"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(listRows(list).toString(), listRows(list).contains("Cute cat"));

    ((EditText) comments.findViewById(R.id.replyText)).setText("Where is it?");
    comments.findViewById(R.id.btnSend).performClick();
    for (int i = 0; i < 60 && !listRows(list).contains("Where is it?"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(listRows(list).toString(), listRows(list).contains("Where is it?"));

    // A comment row opens its replies.
    int row = 1;
    while (!rowTexts(list, row).contains("Cute cat")) row++;
    list.performItemClick(null, row, 0);
    // The reply screen's intent is expected right after the click, with no stepping in between.
    intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(QZonePhotoReplyActivity.class.getName(), intent.getComponent().getClassName());
    QZonePhotoReplyActivity replies = Robolectric.buildActivity(QZonePhotoReplyActivity.class, intent).setup().get();
    ListView replyList = (ListView) replies.findViewById(R.id.commentList);
    for (int i = 0; i < 60 && !listRows(replyList).contains("She says hi"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(listRows(replyList).toString(), listRows(replyList).contains("She says hi"));
    ((EditText) replies.findViewById(R.id.replyText)).setText("Jealous!");
    replies.findViewById(R.id.btnSend).performClick();
    for (int i = 0; i < 60 && !listRows(replyList).contains("Jealous!"); i++) {
      QZoneTabTest.run();
    }
    assertTrue(listRows(replyList).toString(), listRows(replyList).contains("Jealous!"));
  }

  /**
   * Creates a fresh row view from the adapter and collects its visible texts, without depending on
   * which rows the list has laid out.
   */
  private static List<String> rowTexts(ListView list, int row) {
    List<String> out = new ArrayList<String>();
    collect(list.getAdapter().getView(row, null, list), out);
    return out;
  }

  /** The texts of every row of a list's adapter (header rows too). */
  private static List<String> listRows(ListView list) {
    // A list with no adapter yet yields no rows, so callers can poll before the data arrives.
    List<String> out = new ArrayList<String>();
    if (list.getAdapter() == null) return out;
    for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(rowTexts(list, i));
    return out;
  }

  /**
   * Uses the first ListView found in the QZone screen, whose adapter must already be set.
   */
  private static List<String> commentRows(QZoneActivity qzone) {
    ListView comments = findType(qzone.getWindow().getDecorView(), ListView.class);
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < comments.getAdapter().getCount(); i++) {
      collect(comments.getAdapter().getView(i, null, comments), rows);
    }
    return rows;
  }

  /**
   * Depth-first and parent before children, so the outermost match in child order is returned;
   * null if the tree holds none.
   */
  static <T> T findType(View view, Class<T> cls) {
    if (cls.isInstance(view)) return cls.cast(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = findType(group.getChildAt(i), cls);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Matches a Button whose text equals text exactly, searching depth-first; null if none.
   */
  static android.widget.Button findButton(View view, String text) {
    if (view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
      return (android.widget.Button) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        android.widget.Button found = findButton(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Collects every visible text in the activity's whole window, title bars included.
   */
  static List<String> texts(android.app.Activity activity) {
    List<String> out = new ArrayList<String>();
    collect(activity.getWindow().getDecorView(), out);
    return out;
  }

  /**
   * Returns an empty list while the feed list or its adapter is not yet built, so it can be polled
   * from the tab's first step.
   */
  private static List<String> feedRows(QZoneActivity qzone) {
    List<String> out = new ArrayList<String>();
    ExpandableListView list = findType(qzone.getWindow().getDecorView(), ExpandableListView.class);
    if (list == null || list.getExpandableListAdapter() == null) return out;
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    for (int g = 0; g < adapter.getGroupCount(); g++) {
      for (int c = 0; c < adapter.getChildrenCount(g); c++) {
        // Null children, such as the more row, are skipped, and group headers are not read.
        if (adapter.getChild(g, c) != null) collect(adapter.getChildView(g, c, false, null, list), out);
      }
    }
    return out;
  }

  static void collect(View view, List<String> out) {
    // A view that is not VISIBLE is skipped along with its whole subtree, and empty texts are not
    // added.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
    }
  }
}
