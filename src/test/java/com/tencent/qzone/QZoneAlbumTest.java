package com.tencent.qzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cannon.Album;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.UserData;
import com.tencent.qq.MainActivity;
import com.tencent.qq.UICore;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.DataFileAccess.AlbumListAccess;

import java.io.File;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * A user's album list from the local QZone server through QZAlbumData, kept in AlbumListAccess,
 * and the album view that QZoneActivity.showView(ALBUM_VIEW) shows.
 */
@RunWith(RobolectricTestRunner.class)
public class QZoneAlbumTest {
  @Rule
  public QZoneTestServer server = new QZoneTestServer();
  /** The QZAlbumData states reported to the observer, in arrival order. */
  private final List<Integer> states = new ArrayList<Integer>();

  private final DataObserver observer = new DataObserver() {
    @Override
    public void onStateChanged(int type) {
      states.add(type);
    }

    @Override
    public void onFailed(int error, String field) {
    }

    @Override
    public void onResult(int what, String from) {
    }

    @Override
    public Context hideOverlay() {
      return RuntimeEnvironment.getApplication();
    }
  };

  @After
  public void release() throws Exception {
    com.tencent.qq.ImLoginTest.stop();
    QZAlbumData.getInstance().releaseInstance();
    QZoneFeedData.getInstance().releaseInstance();
    QZoneCheckData.getInstance().release();
  }

  /** Lets the request threads run and the main looper deliver, until states holds state. */
  private void await(int state) throws InterruptedException {
    for (int i = 0; i < 100 && !states.contains(state); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
    assertTrue("expected " + state + " in " + states, states.contains(state));
  }

  private static List<String> titles(List albums) {
    List<String> out = new ArrayList<String>();
    if (albums != null) {
      for (Object a : albums) {
        out.add(((Album) a).title);
      }
    }
    return out;
  }

  /** Alice's albums as Alice sees them, from the server, and again from the cache files. */
  @Test
  public void albumListFromServerIsCachedAndReadBack() throws Exception {
    QZoneCheckData.getInstance().setUin(10001L);
    AlbumListAccess.getInstance().deleteFiles("10001" + File.separator + "AlbumList");
    QZAlbumData data = QZAlbumData.getInstance();
    data.setObserver(observer);

    assertNull(data.getAlbums(10001L));
    await(3083);
    // Her own list holds her private album too, newest first.
    assertEquals("[Private, Cats]", titles(data.getAlbums(10001L)).toString());
    assertEquals("[Private, Cats]", titles(AlbumListAccess.getInstance().loadAlbums(10001L, 0, 20)).toString());

    // A new instance shows the cached albums before any reply comes.
    data.releaseInstance();
    states.clear();
    QZAlbumData fresh = QZAlbumData.getInstance();
    fresh.setObserver(observer);
    assertEquals("[Private, Cats]", titles(fresh.getAlbums(10001L)).toString());
    await(3083);
  }

  /** Others see only the albums whose privacy lets them (1 or 4). */
  @Test
  public void othersSeeOnlyPublicAlbums() throws Exception {
    QZoneCheckData.getInstance().setUin(10002L);
    AlbumListAccess.getInstance().deleteFiles("10001" + File.separator + "AlbumList");
    QZAlbumData data = QZAlbumData.getInstance();
    data.setObserver(observer);

    data.getAlbums(10001L);
    await(3083);
    assertEquals("[Cats]", titles(data.getAlbums(10001L)).toString());
    // The cache files keep the whole list; the filter is applied again when it is read.
    assertEquals("[Private, Cats]", titles(AlbumListAccess.getInstance().loadAlbums(10001L, 0, 20)).toString());
    data.releaseInstance();
    states.clear();
    QZAlbumData fresh = QZAlbumData.getInstance();
    fresh.setObserver(observer);
    assertEquals("[Cats]", titles(fresh.getAlbums(10001L)).toString());
    await(3083);
  }

  /** The album view of QZoneActivity lists Alice's albums; a tap opens the single-photo viewer. */
  @Test
  public void albumViewListsAlbumsAndOpensTheViewer() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    AlbumListAccess.getInstance().deleteFiles("10001" + File.separator + "AlbumList");
    qzone.showView(QZoneContant.ALBUM_VIEW, null, false);
    ListView list = null;
    for (int i = 0; i < 100 && (list == null || rows(list).size() < 2); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      list = QZoneFeedJobsTest.findType(qzone.getWindow().getDecorView(), ListView.class);
    }
    assertNotNull(list);
    assertEquals("[Private\n0张, Cats\n1张]", rows(list).toString());

    ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    while (app.getNextStartedActivity() != null) {
    }
    list.performItemClick(null, 1, 1);
    ShadowLooper.idleMainLooper();
    Intent started = app.getNextStartedActivity();
    assertNotNull(started);
    assertEquals(QZoneSinglePhotoActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(10001L, started.getLongExtra("QZ_new_uin", 0));
    assertEquals("a2", started.getStringExtra("QZ_ALBUM_ID"));
  }

  /**
   * Logs Alice (10001) in from the start to the local IM server; without a current account the
   * QZone screens hand over to RestoreActivity.
   */
  static MainActivity signInAlice() throws Exception {
    return com.tencent.qq.ImLoginTest.loginToMain("10001", "alice123");
  }

  /** Starts MainActivity and its QZone tab for Alice (10001), as QZoneTabTest does. */
  private QZoneActivity openQZoneTab() throws Exception {
    MainActivity main = signInAlice();
    QZoneActivity qzone = QZoneTabTest.tabController(main).get();
    ShadowLooper.idleMainLooper();
    return qzone;
  }

  private static List<String> rows(ListView list) {
    List<String> out = new ArrayList<String>();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      View row = adapter.getView(i, null, list);
      out.add(QZoneFeedJobsTest.findType(row, TextView.class).getText().toString());
    }
    return out;
  }
}
