/*
 * Tests the help list's update entry against a local plug-in server started before each test on a
 * free port and stopped after it. With an update address and text stored, clicking the entry shows
 * an offer dialog. Accepting it downloads the package, and a second dialog then offers
 * installation. Accepting that starts an install intent. The test compares the file that intent
 * names, byte for byte, with the served file. With an empty address, no dialog appears.
 */
package com.tencent.qq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.data.RmsSeed;
import com.tencent.qq.widget.QqDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import local.pluginserver.PluginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The update check from the help list (检查更新): with an update address stored (RmsSeed.UPDATE_KEY,
 * here a file of the local plug-in server replacement) it offers the update, downloads the package
 * with the progress dialog and hands the downloaded file to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * A new server for each test; port 0 lets the system pick a free port.
     */
    private PluginServer server;

    @Before
    public void startServer() throws IOException {
        server = new PluginServer(0, new File("stubs/local/pluginserver/plugins.txt"));
        server.start();
    }

    @After
    public void stopServer() {
        // Runs even when the test failed, so the server's port and thread do not outlive the test.
        server.stop();
    }

    /** Runs the main looper (and its clock) until a QqDialog showing the text is up. */
    static QqDialog waitForDialog(String text) {
        // Each round advances the looper clock by 100 ms and sleeps 50 ms of real time, for up to
        // about 10 s of looper time, so the download thread can finish.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // texts lists whole visible texts, so the text must match one TextView exactly, not
            // just part of it.
            if (dialog instanceof QqDialog && dialog.isShowing()
                    && StartRun.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return (QqDialog) dialog;
            }
            StartRun.sleep(50);
        }
        // Names the latest dialog, or null, to show what was up instead.
        throw new AssertionError("no dialog showing " + text + ": " + ShadowDialog.getLatestDialog());
    }

    @Test
    public void helpUpdateEntryDownloadsAndInstallsTheStoredPackage() throws Exception {
        // Mounted storage gives the download a place on external storage, which the install path
        // checked below relies on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QQ.setContext(RuntimeEnvironment.getApplication());
        UICore.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The address is the server's base, then its files path, then the package name, so the
        // download fetches the stub package.
        CollectiveDataManager.putText(RmsSeed.UPDATE_KEY,
                server.getBase() + PluginServer.FILES_PATH + "qq_update.apk");
        // The offer dialog shows this text, which waitForDialog matches.
        CollectiveDataManager.putText(RmsSeed.UPDATE_INFO, "新版本 2.0");

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = HelpEntriesTest.list(help.getWindow().getDecorView());
        // Position 1 is the second entry of the list.
        list.performItemClick(list, 1, 1); // 检查更新
        waitForDialog("新版本 2.0").getPositiveButton().performClick();
        // This second dialog appears only once the download has finished.
        waitForDialog("新版本下载完成，是否立即安装？").getPositiveButton().performClick();

        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_VIEW with the package-archive MIME type is the request the system installer
        // handles.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath(), apk.getPath().endsWith("Tencent/QQ/qq_update.apk"));
        // A byte-for-byte match shows the whole package arrived.
        assertArrayEquals(Files.readAllBytes(new File("stubs/local/pluginserver/qq_update.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void withNoUpdateStoredNothingIsOffered() {
        QQ.setContext(RuntimeEnvironment.getApplication());
        UICore.getInstance().setContext(RuntimeEnvironment.getApplication());
        // An empty address is treated as no update, so the entry must not show any dialog.
        CollectiveDataManager.putText(RmsSeed.UPDATE_KEY, "");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = HelpEntriesTest.list(help.getWindow().getDecorView());
        list.performItemClick(list, 1, 1); // 检查更新
        ShadowLooper.idleMainLooper();
        // Null means no dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
