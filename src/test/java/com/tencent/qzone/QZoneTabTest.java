package com.tencent.qzone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/**
 * The QZone tab (tab 0 of MainActivity) opens on the feed list filled from the local QZone
 * server. Robolectric's TabHost does not start the activities of intent tabs, so the test starts
 * QZoneActivity from tab 0's own intent with MainActivity as its parent and hands it the tab
 * change, as MainActivity.onTabChanged does for the tab's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class QZoneTabTest {
  @Rule
  public QZoneTestServer server = new QZoneTestServer();

  @After
  public void release() throws Exception {
    QZoneFeedData.getInstance().releaseInstance();
    QZoneCheckData.getInstance().release();
    com.tencent.qq.ImLoginTest.stop();
  }

  /** Starts MainActivity and its QZone tab for Alice (10001), and waits for the feed rows. */
  private QZoneActivity openQZoneTab() throws Exception {
    // From the start: Alice (10001) logs in to the local IM server.
    return openQZoneTab(com.tencent.qq.ImLoginTest.loginToMain("10001", "alice123"));
  }

  private QZoneActivity openQZoneTab(MainActivity main) throws Exception {
    QZoneActivity qzone = tabController(main).get();
    for (int i = 0; i < 60 && !feedRows(qzone.getWindow().getDecorView()).contains("Rainy day, reading at home"); i++) {
      run();
    }
    return qzone;
  }

  /**
   * MainActivity's QZone tab (tab 0) as its own activity with MainActivity as parent, created and
   * told of the tab change, as MainActivity.onTabChanged does.
   */
  static ActivityController<QZoneActivity> tabController(MainActivity main) {
    main.getTabHost().setCurrentTab(0);
    ActivityController<QZoneActivity> controller = Robolectric.buildActivity(QZoneActivity.class,
        Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    Shadows.shadowOf(controller.get()).setParent(main);
    QZoneActivity qzone = controller.setup().get();
    qzone.onTabChanged("0");
    return controller;
  }

  /** Lets the request threads run and the main looper deliver their replies. */
  static void run() throws InterruptedException {
    Thread.sleep(50);
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
  }

  @Test
  public void qzoneTabOpensOnFeedsFromServer() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    List<String> rows = feedRows(qzone.getWindow().getDecorView());
    // Alice's own space (group 0) and her friends' feeds (group 1).
    assertTrue(rows.toString(), rows.contains("New cat photos are up"));
    assertTrue(rows.toString(), rows.contains("Back from the trip, tired but happy"));
    assertTrue(rows.toString(), rows.contains("Rainy day, reading at home"));
    // The expanded group shows on screen.
    List<String> shown = new ArrayList<String>();
    QZoneFeedJobsTest.collect(qzone.getWindow().getDecorView(), shown);
    assertTrue(shown.toString(), shown.contains("Cute cat"));
    // As a tab, its menu (which reads MainActivity's tab strip) holds the refresh item.
    RoboMenu menu = new RoboMenu(qzone);
    qzone.onCreateOptionsMenu(menu);
    assertNotNull(menu.findItem(11));
  }

  @Test
  public void nextStartShowsCachedFeedsBeforeTheServerAnswers() throws Exception {
    // The cache files give back feeds of the last 7 days: the server holds a mood of now.
    server.start("mood | id=now | uin=10001 | time=" + System.currentTimeMillis() / 1000 + " | emotion=0 | text=Posted today\n");
    QZoneActivity first = openQZoneTab();
    assertTrue(feedRows(first.getWindow().getDecorView()).toString(), feedRows(first.getWindow().getDecorView()).contains("Posted today"));
    // The next start, with the server gone: the rows come from the cache files.
    server.server.stop();
    QZoneFeedData.getInstance().releaseInstance();
    QZoneActivity qzone = openQZoneTab((MainActivity) first.getParent());
    List<String> rows = feedRows(qzone.getWindow().getDecorView());
    assertTrue(rows.toString(), rows.contains("Posted today"));
  }

  @Test
  public void moodOpenedFromFeedListTakesACommentFromItsView() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    ExpandableListView list = QZoneFeedJobsTest.findType(qzone.getWindow().getDecorView(), ExpandableListView.class);
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    list.expandGroup(1);
    int bobMood = -1;
    for (int c = 0; c < adapter.getChildrenCount(1); c++) {
      List<String> texts = new ArrayList<String>();
      QZoneFeedJobsTest.collect(adapter.getChildView(1, c, false, null, list), texts);
      if (texts.contains("Back from the trip, tired but happy")) bobMood = c;
    }
    assertTrue(bobMood >= 0);
    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, bobMood)), 0);
    for (int i = 0; i < 60 && !texts(qzone).contains("Welcome back!"); i++) {
      run();
    }
    assertTrue(texts(qzone).toString(), texts(qzone).contains("共有2条评论"));

    EditText input = (EditText) qzone.findViewById(R.id.Feed_CommentInput);
    input.setText("Great trip!");
    qzone.findViewById(R.id.Feed_CommentSendButton).performClick();
    for (int i = 0; i < 60 && !texts(qzone).contains("共有3条评论"); i++) {
      run();
    }
    assertTrue(texts(qzone).toString(), texts(qzone).contains("共有3条评论"));
    ListView comments = QZoneFeedJobsTest.findType(qzone.getWindow().getDecorView(), ListView.class);
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < comments.getAdapter().getCount(); i++) {
      QZoneFeedJobsTest.collect(comments.getAdapter().getView(i, null, comments), rows);
    }
    assertTrue(rows.toString(), rows.contains("Great trip!") && rows.contains("Show us the photos"));
  }

  private static List<String> texts(QZoneActivity qzone) {
    List<String> out = new ArrayList<String>();
    QZoneFeedJobsTest.collect(qzone.getWindow().getDecorView(), out);
    return out;
  }

  /** The texts of every feed row the feed list's adapter makes, in both groups. */
  private static List<String> feedRows(View root) {
    List<String> out = new ArrayList<String>();
    ExpandableListView list = QZoneFeedJobsTest.findType(root, ExpandableListView.class);
    if (list == null || list.getExpandableListAdapter() == null) return out;
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    for (int g = 0; g < adapter.getGroupCount(); g++) {
      for (int c = 0; c < adapter.getChildrenCount(g); c++) {
        QZoneFeedJobsTest.collect(adapter.getChildView(g, c, false, null, list), out);
      }
    }
    return out;
  }
}
