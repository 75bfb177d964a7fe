package com.tencent.qzone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.UserData;
import com.tencent.qq.MainActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.network.http.Http;
import com.tencent.qzone.view.Feed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Publishing from the QZone feed list against the local QZone server: a text mood from the
 * list's button (with its counter, limit and draft), and a photo with a caption uploaded as
 * multipart to qzone.upload.url. The publish screen's result goes back to the feed list as the
 * framework would hand it (request 100).
 */
@RunWith(RobolectricTestRunner.class)
public class QZonePublishMoodTest {
  @Rule
  public QZoneTestServer server = new QZoneTestServer();
  private ActivityController<QZoneActivity> qzoneController;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void release() throws Exception {
    com.tencent.qq.ImLoginTest.stop();
    QZoneFeedData.getInstance().releaseInstance();
    QZoneCheckData.getInstance().release();
  }

  private QZoneActivity openQZoneTab() throws Exception {
    MainActivity main = com.tencent.qq.ImLoginTest.loginToMain("10001", "alice123");
    qzoneController = QZoneTabTest.tabController(main);
    QZoneActivity qzone = qzoneController.get();
    awaitRow(qzone, "Rainy day, reading at home");
    return qzone;
  }

  private static void awaitRow(QZoneActivity qzone, String text) throws InterruptedException {
    for (int i = 0; i < 80 && !firstRows(qzone).contains(text); i++) {
      QZoneTabTest.run();
    }
  }

  private static Intent nextStarted() throws InterruptedException {
    Intent intent = null;
    for (int i = 0; i < 20 && intent == null; i++) {
      QZoneTabTest.run();
      intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertEquals(QZonePublishMoodActivity.class.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** The publish screen started by the feed list, which the feed list's screen leaves for. */
  private ActivityController<QZonePublishMoodActivity> openPublish(Intent intent) {
    qzoneController.pause();
    return Robolectric.buildActivity(QZonePublishMoodActivity.class, intent).setup();
  }

  /**
   * Sends the publish screen's text, waits until it finishes, and hands its result back to the
   * feed list's screen as the framework does on return.
   */
  private void publish(ActivityController<QZonePublishMoodActivity> controller) throws InterruptedException {
    QZonePublishMoodActivity publish = controller.get();
    publish.findViewById(R.id.ID_TEXT_SEND).performClick();
    for (int i = 0; i < 100 && !publish.isFinishing(); i++) {
      QZoneTabTest.run();
    }
    assertTrue(publish.isFinishing());
    assertEquals(1001, Shadows.shadowOf(publish).getResultCode());
    controller.pause();
    qzoneController.get().handleActivityResult(100, 1001, null);
    qzoneController.resume();
    controller.stop().destroy();
  }

  @Test
  public void moodFromFeedListButtonShowsOnTopAndKeepsADraft() throws Exception {
    QZoneActivity qzone = openQZoneTab();
    qzone.findViewById(0x7f0d00e7).performClick();
    Intent intent = nextStarted();
    ActivityController<QZonePublishMoodActivity> controller = openPublish(intent);
    QZonePublishMoodActivity publish = controller.get();
    EditText input = (EditText) publish.findViewById(R.id.ID_EDIT_POST);
    TextView counter = (TextView) publish.findViewById(R.id.ID_LEAVE_COUNT);

    // With no picture, sending waits for a text that is not blank.
    View send = publish.findViewById(R.id.ID_TEXT_SEND);
    assertEquals(View.INVISIBLE, publish.findViewById(R.id.ID_ICON_PREVIEW).getVisibility());
    assertFalse(send.isEnabled());
    input.setText("    ");
    assertFalse(send.isEnabled());

    // The editor stops at 140 characters and counts them.
    StringBuilder longText = new StringBuilder();
    for (int i = 0; i < 150; i++) longText.append('x');
    input.setText(longText);
    assertTrue(send.isEnabled());
    assertEquals(140, input.getText().length());
    assertEquals("(140/140)", counter.getText().toString());

    // Leaving keeps the text as a draft, and the next editor opens on it.
    input.setText("Half a thought");
    publish.findViewById(R.id.ID_BUTTO_CANCEL).performClick();
    assertTrue(publish.isFinishing());
    controller.pause().stop().destroy();
    controller = Robolectric.buildActivity(QZonePublishMoodActivity.class, intent).setup();
    input = (EditText) controller.get().findViewById(R.id.ID_EDIT_POST);
    assertEquals("Half a thought", input.getText().toString());

    input.setText("Sunny again, off to the park");
    publish(controller);
    awaitRow(qzone, "Sunny again, off to the park");
    assertEquals(firstRows(qzone).toString(), "Sunny again, off to the park", firstMood(qzone));
  }

  @Test
  public void photoUploadedWithCaptionShowsInFeeds() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    QZoneActivity qzone = openQZoneTab();
    // The picture the camera or gallery hands back (request 600) opens the publish screen on it.
    File picture = folder.newFile("garden.jpg");
    Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GREEN);
    FileOutputStream out = new FileOutputStream(picture);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    out.close();
    qzone.handleActivityResult(600, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    Intent intent = nextStarted();
    ActivityController<QZonePublishMoodActivity> controller = openPublish(intent);
    assertTrue(controller.get().findViewById(R.id.ID_TEXT_SEND).isEnabled());

    ((EditText) controller.get().findViewById(R.id.ID_EDIT_POST)).setText("Our garden in spring");
    publish(controller);
    awaitRow(qzone, "Our garden in spring");
    assertEquals(firstRows(qzone).toString(), "Our garden in spring", firstMood(qzone));
    // The picture address of its row serves the photo that was uploaded.
    ExpandableListView list = QZoneFeedJobsTest.findType(qzone.getWindow().getDecorView(), ExpandableListView.class);
    String url = ((Feed) list.getExpandableListAdapter().getChild(0, 0)).pictureUrl;
    assertArrayEquals(Files.readAllBytes(picture.toPath()), Http.openStream(url).readAllBytes());
  }

  @Test
  public void moodDoodleIsSavedWhereDoodleUtilSaysAndItsPathReturned() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    com.tencent.qq.ImLoginTest.loginToMain("10001", "alice123");
    // Nothing in the app starts the mood doodle screen: it is run directly.
    QzoneMoodDoodleActivity doodle = Robolectric.buildActivity(QzoneMoodDoodleActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    android.widget.Button done = QZoneFeedJobsTest.findButton(doodle.getWindow().getDecorView(), "完成");
    android.view.View canvas = doodle.findViewById(android.R.id.content);
    canvas = ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) canvas).getChildAt(0)).getChildAt(0)).getChildAt(0);
    // The screen draws it once (Robolectric does not draw), as the doodle takes its size then.
    canvas.draw(new android.graphics.Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
    canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
    canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 120, 90, 0));
    done.performClick();

    org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(doodle);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    String path = shadow.getResultIntent().getStringExtra("picPath");
    assertTrue(path, path.startsWith(com.tencent.qq.DoodleUtil.qqRootDir + QQ.getAccount() + "/photo/"));
    assertTrue(path, new File(path).length() > 0);
    String preview = shadow.getResultIntent().getStringExtra("previewPath");
    assertTrue(preview, new File(preview).length() > 0 && preview.contains("/photo/thumbnail/"));
    assertTrue(doodle.isFinishing());
  }

  /** The texts of the rows of the first group (the account's own feeds). */
  private static List<String> firstRows(QZoneActivity qzone) {
    List<String> out = new ArrayList<String>();
    ExpandableListView list = QZoneFeedJobsTest.findType(qzone.getWindow().getDecorView(), ExpandableListView.class);
    if (list == null || list.getExpandableListAdapter() == null) return out;
    ExpandableListAdapter adapter = list.getExpandableListAdapter();
    for (int c = 0; c < adapter.getChildrenCount(0) && adapter.getChild(0, c) != null; c++) {
      QZoneFeedJobsTest.collect(adapter.getChildView(0, c, false, null, list), out);
    }
    return out;
  }

  /** The mood text of the first row of the account's own feeds. */
  private static String firstMood(QZoneActivity qzone) {
    ExpandableListView list = QZoneFeedJobsTest.findType(qzone.getWindow().getDecorView(), ExpandableListView.class);
    List<String> out = new ArrayList<String>();
    QZoneFeedJobsTest.collect(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), out);
    for (String s : out) {
      if (s.startsWith("Sunny") || s.startsWith("Our garden")) return s;
    }
    return out.toString();
  }
}
