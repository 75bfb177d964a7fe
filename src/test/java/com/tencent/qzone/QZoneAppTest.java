package com.tencent.qzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.tencent.qzone.datamodel.QZoneCheckData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web apps list. Its only starter in the code (message 676767) hangs on a bar that only this
 * screen builds, so it is run directly. The WebView is Robolectric's, which loads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class QZoneAppTest {
  @After
  public void release() throws Exception {
    com.tencent.qq.ImLoginTest.stop();
    QZoneCheckData.getInstance().release();
  }

  @Test
  public void appListOpensAnAppInTheWebViewAndComesBack() throws Exception {
    QZoneAlbumTest.signInAlice();
    QZoneCheckData.getInstance().setUin(10001L);
    QZoneAppActivity apps = Robolectric.buildActivity(QZoneAppActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    assertTrue(!apps.isFinishing());

    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < apps.adapter.getCount(); i++) {
      labels.add(((ListItemView) apps.adapter.getView(i, null, apps.appListView)).label.getText().toString());
    }
    assertEquals(8, labels.size());
    assertEquals("恋爱", labels.get(4));
    assertEquals(View.VISIBLE, apps.appListView.getVisibility());
    assertEquals(View.GONE, apps.webView.getVisibility());

    // An app whose address ends in "?" gets the account and sid as its first parameters.
    apps.appListView.performItemClick(null, 4, 4);
    String url = Shadows.shadowOf(apps.webView).getLastLoadedUrl();
    assertTrue(url, url.startsWith("http://app54.z.qq.com/love_qzone/love.jsp?B_UID=10001&sid="));
    assertEquals(View.VISIBLE, apps.webView.getVisibility());
    assertEquals(View.GONE, apps.appListView.getVisibility());

    // Back with no page history left returns to the list.
    apps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(View.VISIBLE, apps.appListView.getVisibility());
    assertEquals(View.GONE, apps.webView.getVisibility());

    // Another app, with parameters of its own, gets them appended; the list button leaves it.
    apps.appListView.performItemClick(null, 0, 0);
    assertEquals("http://app54.z.qq.com/qzone_app/index.jsp?appid=353&B_UID=10001&sid=" + QZoneCheckData.getInstance().getSid(),
        Shadows.shadowOf(apps.webView).getLastLoadedUrl());
    apps.refreshIcon.performClick();
    assertEquals(View.VISIBLE, apps.appListView.getVisibility());
    assertEquals(View.GONE, apps.webContainer.getVisibility());
  }
}
