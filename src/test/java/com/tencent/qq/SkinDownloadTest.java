/*
 * Runs the theme screen against a local SkinServer for a logged-in account; the server's URL goes
 * into the system property that SkinDownLoad reads. One test fetches the list, downloads row 2's
 * package to the card directory, plays the system installer by installing it into the shadow
 * package manager, then applies the skin. The other points the list URL at a picture and expects
 * no kept list and a retry dialog. Setup and teardown clear the statics and files that another
 * test or run could leave.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.qq.skindownload.SkinDownLoad;
import com.tencent.qq.utils.Tools;
import com.tencent.qq.widget.QqDialog;

import java.io.File;

import local.skinserver.SkinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The skin list and a skin package downloaded from the local skin server (setting
 * skin.server.url), through the theme screen's own download code, then installed and applied.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinDownloadTest {
    private SkinServer server;
    private Application app;
    /** Where the screen downloads the package to (the card directory is a real, shared one). */
    private final File apk = new File(Tools.getSdCardDir(), "Tencent/QQ/skin/qq_skin_night.apk");

    @Before
    public void start() throws Exception {
        ImLoginTest.loginToMain("10001", "alice123");
        server = new SkinServer(0, new File("stubs/local/skinserver/skins"));
        server.start();
        // The property must be set before the theme screen opens, since its download code reads
        // the URL from it.
        System.setProperty(SkinDownLoad.SERVER_PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static state left by an earlier test would otherwise give the screen a list or a skin
        // without any fetch.
        SkinEngine.cachedState = null;
        ThemeSettingActivity.skinList = null;
        // no list stored yet; the last check is recent, so only the screen's first fetch runs
        new File(app.getFilesDir(), "skinconfig.xml").delete();
        apk.delete();
        app.getSharedPreferences("QQSharePrefs", 0).edit()
                .putLong("skin_list_update_time", System.currentTimeMillis()).commit();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty(SkinDownLoad.SERVER_PROPERTY);
        server.stop();
        apk.delete();
        ImLoginTest.stop();
        SkinEngine.cachedState = null;
        ThemeSettingActivity.skinList = null;
        // The static resources map outlives the test, so the entry added for the installed package
        // is removed here.
        ShadowPackageManager.resources.remove("qq.skin.night");
    }

    private static ListView list(ThemeSettingActivity themes) {
        return (ListView) ((ViewGroup) themes.findViewById(R.id.id2_container)).getChildAt(0);
    }

    private static void click(ThemeSettingActivity themes, int row) {
        ListView list = list(themes);
        // The adapter's getView runs for the row before the click, as it would when the row is
        // drawn.
        list.getAdapter().getView(row, null, list);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void aSkinFromTheServersListIsDownloadedInstalledAndApplied() throws Exception {
        ThemeSettingActivity themes = SettingsScreensTest.open(ThemeSettingActivity.class);
        // The list comes from a background fetch, so the test waits for three rows; row 2 must be
        // the night skin.
        assertTrue(ImLoginTest.waitFor(() -> themes.skinItems.size() == 3));
        assertEquals("qq.skin.night", themes.getSkinName(2));

        click(themes, 2);
        ((QqDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The download ends with a dialog whose positive button reads 安装; only then is the file
        // complete, so the length check follows this wait.
        assertTrue(ImLoginTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QqDialog
                && ((QqDialog) ShadowDialog.getLatestDialog()).getPositiveButton().getText().toString().equals("安装")));
        // The downloaded file must have the same length as the file the server serves.
        assertEquals(new File("stubs/local/skinserver/skins/qq_skin_night.apk").length(), apk.length());
        ((QqDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        // the system installer's part: the package handed over is installed
        Intent install = Shadows.shadowOf(app).getNextStartedActivity();
        // The started intent hands the downloaded file to the installer.
        assertEquals(apk.getPath(), install.getData().getPath());
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals("qq.skin.night", info.packageName);
        // Installing into the shadow package manager and mapping the package to SkinPackage
        // resources do what the system installer would do.
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(info.packageName, new SkinThemeTest.SkinPackage(app.getResources(), info.packageName));

        // A new theme screen finds the package installed, so the same row's confirm now applies
        // the skin, which SysOptActivity then reports.
        ThemeSettingActivity again = SettingsScreensTest.open(ThemeSettingActivity.class);
        click(again, 2);
        ((QqDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertEquals("qq.skin.night", SettingsScreensTest.open(SysOptActivity.class).getSkinName());
    }

    @Test
    public void aListThatIsNotTheSkinXmlKeepsNoListAndOffersARetry() throws Exception {
        // The list URL points at a PNG on the server, so the fetched body is not the skin list
        // XML.
        System.setProperty(SkinDownLoad.SERVER_PROPERTY, server.getBase() + SkinServer.FILES_PATH + "qq_skin_blue.png");
        ThemeSettingActivity themes = SettingsScreensTest.open(ThemeSettingActivity.class);
        assertTrue(ImLoginTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QqDialog
                && ((QqDialog) ShadowDialog.getLatestDialog()).getPositiveButton().getText().toString().equals("重试")));
        assertNull(ThemeSettingActivity.skinList);
        // No list is kept, and the screen's list holds a single row.
        assertEquals(1, list(themes).getAdapter().getCount());
    }
}
