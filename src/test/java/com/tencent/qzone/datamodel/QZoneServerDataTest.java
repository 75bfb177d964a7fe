/*
 * Drives QZoneFeedData and QZMoodData against the local test server. Each test gives a data class
 * an observer whose main-looper Handler records replies in seen, starts a request, then polls. The
 * polling helpers sleep so the request threads can run and idle the Robolectric main looper so
 * replies get delivered. setUp fixes the account at uin 10001. release clears the static
 * pendingRequests and releases the singletons so no state leaks into the next test.
 */
package com.tencent.qzone.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cannon.Mood;

import com.tencent.qzone.command.QZoneNetCMD;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The QZone data classes against the local QZone server: requests go through QZoneNetCMD and
 * QZoneNetTask on real threads, replies come back to the observer on the main looper. The
 * account is the one QZoneCheckData holds (Alice, 10001), as the app stores it after login.
 */
@RunWith(RobolectricTestRunner.class)
public class QZoneServerDataTest {
  @Rule
  public com.tencent.qzone.QZoneTestServer server = new com.tencent.qzone.QZoneTestServer();
  /** Refresh types (QZoneRefreshCMD), and "what:arg1" of every other message, in arrival order. */
  private final List<String> seen = new ArrayList<String>();
  private UIDataObserver observer;
  private Handler handler;

  @Before
  public void setUp() throws Exception {
    // A what of 0 carries a Bundle and is recorded as "refresh:N"; any other message becomes
    // "what:arg1", e.g. what 501 with arg1 -5 becomes "501:-5".
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 0) {
          seen.add("refresh:" + ((Bundle) msg.obj).getInt("QZ_refreshType"));
        } else {
          seen.add(msg.what + ":" + msg.arg1);
        }
      }
    };
    observer = new UIDataObserver(handler, null, RuntimeEnvironment.getApplication());
    // Set before any test runs, so every request goes out as uin 10001.
    QZoneCheckData.getInstance().setUin(10001L);
  }

  @After
  public void release() {
    // pendingRequests is static and shared, so a stale entry would make the next test's
    // buildRequest of that type return null.
    QZoneBaseData.pendingRequests.clear();
    QZoneFeedData.getInstance().releaseInstance();
    QZMoodData.getInstance().releaseInstance();
    QZoneCheckData.getInstance().release();
  }

  /** Lets the request threads run and the main looper deliver, until seen holds what. */
  private void await(String what) {
    // Up to 100 rounds of a 50 ms sleep plus a 100 ms looper idle; after that the assertion fails
    // and prints what did arrive.
    for (int i = 0; i < 100 && !seen.contains(what); i++) {
      sleep(50);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    assertTrue("expected " + what + " in " + seen, seen.contains(what));
  }

  /** Waits until no request of any data class is pending. */
  private void awaitIdle() {
    // Unlike await, this does not fail on timeout; after at most 100 sleeps the final idle
    // delivers whatever replies were posted.
    for (int i = 0; i < 100 && !QZoneBaseData.pendingRequests.isEmpty(); i++) {
      sleep(50);
    }
    ShadowLooper.idleMainLooper();
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so it is not lost while the wait goes on.
      Thread.currentThread().interrupt();
    }
  }

  private static List<String> keys(List feeds) {
    List<String> keys = new ArrayList<String>();
    for (Object f : feeds) {
      keys.add(((QZoneViewFeed) f).feedKey);
    }
    return keys;
  }

  /** The feed of a mood posted now: the cache files give back only feeds of the last 7 days. */
  private static final String NEW_MOOD = "Posted from the test";

  private static List<String> moods(List feeds) {
    List<String> moods = new ArrayList<String>();
    for (Object o : feeds) {
      QZoneViewFeed f = (QZoneViewFeed) o;
      // Feeds without a moodFeed are skipped, so index 0 is the first mood feed rather than the
      // first feed.
      if (f.moodFeed != null) moods.add(f.moodFeed.mood);
    }
    return moods;
  }

  /** Posts NEW_MOOD as Alice and waits for the reply. */
  private void postMood(QZoneFeedData data) {
    data.sendMood(0, NEW_MOOD, false, false);
    awaitIdle();
    assertTrue(data.consumeMoodPosted());
  }

  @Test
  public void feedListFromServerIsCachedAndReadBack() {
    QZoneFeedData data = QZoneFeedData.getInstance();
    data.setObserver(observer);
    postMood(data);
    // The server refresh started here reports back as refresh type 323.
    data.getCachedFeeds();
    await("refresh:323");
    awaitIdle();

    List feeds = data.getFeeds();
    assertTrue(moods(feeds).toString(), moods(feeds).contains("New cat photos are up"));
    // The mood posted just before must come first.
    assertEquals(NEW_MOOD, moods(feeds).get(0));

    // A new instance shows the feeds from the cache files before any reply comes.
    data.releaseInstance();
    QZoneFeedData fresh = QZoneFeedData.getInstance();
    fresh.setObserver(observer);
    List cached = fresh.getCachedFeeds();
    awaitIdle();
    assertNotNull(cached);
    assertEquals(NEW_MOOD, moods(cached).get(0));
    // The cache can give back fewer feeds than the server sent, so only the prefix of the same
    // length is compared, in the same order.
    assertEquals(keys(feeds).subList(0, cached.size()), keys(cached));
  }

  @Test
  public void friendFeedsFromServerAreCachedAndReadBack() {
    QZoneFeedData data = QZoneFeedData.getInstance();
    data.setObserver(observer);
    postMood(data);
    data.getCachedFriendFeeds();
    // Friend feeds refresh as type 324.
    await("refresh:324");
    awaitIdle();

    List feeds = data.getCachedFriendFeeds();
    List<Long> uins = new ArrayList<Long>();
    for (Object o : feeds) {
      uins.add(((QZoneViewFeed) o).uin);
    }
    // The list must hold feeds from both friends, 10002 and 10003.
    assertTrue(uins.toString(), uins.contains(10002L) && uins.contains(10003L));
    assertEquals(NEW_MOOD, moods(feeds).get(0));

    data.releaseInstance();
    QZoneFeedData fresh = QZoneFeedData.getInstance();
    fresh.setObserver(observer);
    List cached = fresh.getCachedFriendFeeds();
    awaitIdle();
    assertNotNull(cached);
    assertEquals(NEW_MOOD, moods(cached).get(0));
    assertEquals(keys(feeds).subList(0, cached.size()), keys(cached));
  }

  @Test
  public void addedCommentShowsInNextMoodRead() {
    QZMoodData mood = QZMoodData.getInstance();
    mood.setObserver(observer);
    mood.requestAddComment("m1", 10002L, "Lovely, see you soon");
    // seen accumulates, so these two waits check only that both the add-comment reply (2002, arg1
    // 0) and refresh 307 arrived, not their order.
    await("2002:0");
    await("refresh:307");
    awaitIdle();

    MoodWithComment read = mood.popMoodWithComment(10002L, "m1", 20, 1);
    assertNotNull(read);
    assertEquals("Back from the trip, tired but happy", read.mood.content);
    List<String> texts = new ArrayList<String>();
    for (Object c : read.comments) {
      texts.add(((Mood) c).content);
    }
    // The read must show both the new comment and one already on the server.
    assertTrue(texts.toString(), texts.contains("Lovely, see you soon"));
    assertTrue(texts.toString(), texts.contains("Welcome back!"));
  }

  @Test
  public void errorIRetReachesHandleErrorCode() {
    // The server answers a call it does not serve (the unread count) with iRet -5.
    QZoneFeedData data = QZoneFeedData.getInstance();
    data.setObserver(observer);
    Bundle b = new Bundle();
    // Builds the command by hand with type 31; the -5 the server returns reaches the handler as
    // "501:-5".
    b.putInt("QZ_requestTyPe", 31);
    new QZoneNetCMD(b, data).startNetTask();
    await("501:-5");
    awaitIdle();
  }

  @Test
  public void sameTypeRequestIsDroppedOnlyWhilePending() {
    QZoneFeedData data = QZoneFeedData.getInstance();
    data.setObserver(observer);
    Bundle first = new Bundle();
    first.putInt("QZ_requestTyPe", 1);
    Bundle second = new Bundle();
    second.putInt("QZ_requestTyPe", 1);

    // The first build registers type 1 as pending, so the second build of the same type returns
    // null until removePendingRequest frees it.
    assertNotNull(data.buildRequest(first));
    assertNull(data.buildRequest(second));
    data.removePendingRequest(first);
    assertNotNull(data.buildRequest(second));
  }

  @Test
  public void secondFeedRequestIsSentAfterTheFirstEnds() {
    QZoneFeedData data = QZoneFeedData.getInstance();
    data.setObserver(observer);
    // The reply to requestFeedList goes to listener, so pointing it at this handler puts "10001:0"
    // in seen.
    data.listener = handler;
    data.requestFeedList(0);
    await("10001:0");
    awaitIdle();
    // An empty pending set after the first reply is what lets the second request be sent instead
    // of dropped.
    assertTrue(QZoneBaseData.pendingRequests.isEmpty());

    // Clearing seen means the next await can only match a reply to the second request.
    seen.clear();
    data.requestFeedList(0);
    await("10001:0");
    awaitIdle();
    assertFalse(seen.isEmpty());
  }
}
