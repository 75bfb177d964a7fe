package com.tencent.qzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cannon.Photo;

import com.tencent.qq.R;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.DataFileAccess.PhotoListAccess;
import com.tencent.qzone.view.PhotoGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The photo grid of an album (QZonePhotosActivity, which nothing in the app starts, so it is run
 * directly as the album screens would start it) and the single-photo viewer, against the local
 * QZone server. Alice (10001) looks at Bob's album a1 (photos p2 and p1, newest first).
 */
@RunWith(RobolectricTestRunner.class)
public class QZonePhotoTest {
  @Rule
  public QZoneTestServer qzone = new QZoneTestServer();

  @Before
  public void signIn() throws Exception {
    QZoneAlbumTest.signInAlice();
    QZoneCheckData.getInstance().setUin(10001L);
    PhotoListAccess.getInstance().deleteFiles("10002" + File.separator + "PHOTOLIST" + "a1".hashCode());
  }

  @After
  public void release() throws Exception {
    com.tencent.qq.ImLoginTest.stop();
    QZAlbumData.getInstance().releaseInstance();
    QZoneCheckData.getInstance().release();
    System.clearProperty("robolectric.useRealSpinnerSelection");
  }

  private static Intent albumIntent(Class<?> cls) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
    intent.putExtra("QZ_new_uin", 10002L);
    intent.putExtra("QZ_ALBUM_ID", "a1");
    intent.putExtra("QZ_ALBUM_USERNAME", "Bob");
    return intent;
  }

  private static List<String> ids(List photos) {
    List<String> out = new ArrayList<String>();
    if (photos != null) {
      for (Object p : photos) {
        out.add(((Photo) p).photoId);
      }
    }
    return out;
  }

  private static List<String> gridIds(PhotoGridView grid) {
    List<String> out = new ArrayList<String>();
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      out.add(grid.getPhotoList().getPhoto(i).photoId);
    }
    return out;
  }

  @Test
  public void photoGridFromServerIsCachedAndOpensTheViewer() throws Exception {
    QZonePhotosActivity photos = Robolectric.buildActivity(QZonePhotosActivity.class,
        albumIntent(QZonePhotosActivity.class)).setup().get();
    assertTrue(!photos.isFinishing());
    for (int i = 0; i < 100 && photos.gridView.getAdapter().getCount() < 2; i++) {
      QZoneTabTest.run();
    }
    assertEquals("[p2, p1]", gridIds(photos.gridView).toString());
    // The page is kept in the album's photo list file.
    assertEquals("[p2, p1]", ids(PhotoListAccess.getInstance().loadPhotos(10002L, "a1", Integer.MAX_VALUE, 20)).toString());

    // A tap opens the viewer on that photo of the album, also for photos past the first.
    ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    while (app.getNextStartedActivity() != null) {
    }
    photos.gridView.getGridView().performItemClick(null, 1, 1);
    Intent started = app.getNextStartedActivity();
    assertNotNull(started);
    assertEquals(QZoneSinglePhotoActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(10002L, started.getLongExtra("QZ_new_uin", 0));
    assertEquals("a1", started.getStringExtra("QZ_ALBUM_ID"));
    assertEquals("p1", started.getStringExtra("QZ_PHOTO_ID"));
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    QZoneSinglePhotoActivity viewer = Robolectric.buildActivity(QZoneSinglePhotoActivity.class, started).setup().get();
    for (int i = 0; i < 20 && viewer.currentPhoto == null; i++) {
      QZoneTabTest.run();
    }
    assertEquals("p1", viewer.currentPhoto.photoId);

    // A new data instance reads the album from the file before any reply.
    QZAlbumData.getInstance().releaseInstance();
    assertEquals("[p2, p1]", ids(QZAlbumData.getInstance().getAlbumsByName(10002L, "a1")).toString());
  }

  @Test
  public void singlePhotoViewerSwitchesPhotosAndOpensComments() throws Exception {
    // The gallery reports its selection on layout, as on a device, not at once from setSelection.
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    QZoneSinglePhotoActivity viewer = Robolectric.buildActivity(QZoneSinglePhotoActivity.class,
        albumIntent(QZoneSinglePhotoActivity.class)).setup().get();
    assertTrue(!viewer.isFinishing());
    // The thumbnail strip is drawn on the white of the colour resource.
    assertEquals(viewer.getResources().getColor(R.color.white), ((ColorDrawable) viewer.gallery.getBackground()).getColor());
    for (int i = 0; i < 100 && (viewer.adapter.getCount() < 2 || viewer.currentPhoto == null); i++) {
      QZoneTabTest.run();
    }
    assertEquals(2, viewer.adapter.getCount());
    assertEquals("p2", viewer.currentPhoto.photoId);

    // A fling to the left shows the next photo; past the last one it stays.
    FlingGestureListener fling = new FlingGestureListener(viewer);
    MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
    MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0);
    assertTrue(fling.onFling(from, to, -250, 0));
    ShadowLooper.idleMainLooper();
    assertEquals("p1", viewer.currentPhoto.photoId);
    assertTrue(fling.onFling(from, to, -250, 0));
    ShadowLooper.idleMainLooper();
    assertEquals("p1", viewer.currentPhoto.photoId);
    // A short one does nothing.
    MotionEvent near = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 250, 100, 0);
    assertTrue(!fling.onFling(from, near, -250, 0));

    // A tap on the photo hides the thumbnail strip, a second shows it again.
    viewer.photoSwitcher.performClick();
    assertEquals(View.GONE, viewer.gallery.getVisibility());
    viewer.photoSwitcher.performClick();
    assertEquals(View.VISIBLE, viewer.gallery.getVisibility());

    // The middle button of the bar opens the comments of the photo shown.
    ViewGroup bar = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.bar_container)).getChildAt(0);
    bar.getChildAt(1).performClick();
    ShadowActivity.IntentForResult comments = Shadows.shadowOf(viewer).getNextStartedActivityForResult();
    assertNotNull(comments);
    assertEquals(737373, comments.requestCode);
    assertEquals(QZonePhotoCommentActivity.class.getName(), comments.intent.getComponent().getClassName());
    assertEquals(10002L, comments.intent.getLongExtra("QZ_new_uin", 0));
    assertEquals("a1", comments.intent.getStringExtra("QZ_ALBUM_ID"));
    assertEquals("p1", comments.intent.getStringExtra("QZ_PHOTO_ID"));
  }
}
