/*
 * Tests the theme screen and SkinEngine without a network. Setup writes a two-skin config and two
 * icon PNGs into the files directory and stamps the list update time as now, so the screen reads
 * only the stored list. An installed skin is faked with a PackageInfo in the shadow package
 * manager plus a SkinPackage in its resources map, whose Resources answer only the style sheet and
 * background lookups. The tests cover the list rows, applying a skin, a stored skin that is not
 * installed, and removal of the skin in use.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qq.widget.QqDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Skins: the theme list from the skin config (files/skinconfig.xml, read by DownloadProcessor),
 * applying an installed skin package through SkinEngine, and the fall-back when it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinThemeTest {
    /**
     * The two items are in this order, so the screen's rows are the default followed by these two,
     * and row 2 is the blue skin.
     */
    private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<skins>\n"
            + item("夜间", "qq.skin.night") + item("蓝色", "qq.skin.blue") + "</skins>\n";

    private Application app;
    private SharedPreferences prefs;

    private static String item(String title, String pkg) {
        // Dots become underscores for the file names: qq.skin.blue gives skins/qq_skin_blue.apk
        // and icons/qq_skin_blue.png.
        String name = pkg.replace('.', '_');
        return "<item><title data=\"" + title + "\"/><downdir data=\"http://127.0.0.1:9/\"/>"
                + "<file data=\"skins/" + name + ".apk\"/><size data=\"120K\"/>"
                + "<icon data=\"icons/" + name + ".png\"/><packagename data=\"" + pkg + "\"/></item>\n";
    }

    @Before
    public void core() throws Exception {
        new MainScreensTest().core();
        OffLineModeController.getInstance().restoreSession();
        app = RuntimeEnvironment.getApplication();
        // statics of an earlier test's screens
        SkinEngine.cachedState = null;
        ThemeSettingActivity.skinList = null;
        prefs = app.getSharedPreferences("QQSharePrefs", 0);
        // the list was fetched today, so the screen reads the stored config only
        prefs.edit().putLong("skin_list_update_time", System.currentTimeMillis()).commit();
        // The config goes where DownloadProcessor reads it, encoded as UTF-8 because the titles
        // are not ASCII.
        java.nio.file.Files.write(new File(app.getFilesDir(), "skinconfig.xml").toPath(), CONFIG.getBytes("UTF-8"));
        for (String icon : new String[] {"qq_skin_night.png", "qq_skin_blue.png"}) {
            FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), icon));
            // Each skin gets a 44 by 44 PNG named after its package, as the config names its icon.
            Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    @After
    public void end() throws Exception {
        ImLoginTest.stop();
        SkinEngine.cachedState = null;
        ThemeSettingActivity.skinList = null;
        // Only the blue skin is ever installed in these tests, so only its entry in the static map
        // is removed.
        ShadowPackageManager.resources.remove("qq.skin.blue");
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The shadow keeps its package list and its resources map apart, so both are filled: one
        // marks the package as installed, the other gives it resources.
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        ShadowPackageManager.resources.put(pkg, new SkinPackage(app.getResources(), pkg));
    }

    /**
     * The resources of an installed skin package: its style sheet (xml/styles, with the theme
     * style SkinFactory reads) and its own background picture under the name of the default one.
     */
    static class SkinPackage extends Resources {
        private final String pkg;

        SkinPackage(Resources base, String pkg) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.pkg = pkg;
        }

        @Override
        public int getIdentifier(String name, String type, String defPackage) {
            // Lookups for any other package find nothing; 0 is the framework's value for a missing
            // identifier.
            if (!pkg.equals(defPackage)) {
                return 0;
            }
            if ("xml".equals(type) && "styles".equals(name)) {
                // The styles sheet is answered with an id of this app; getXml below ignores the id
                // and returns its own sheet.
                return R.xml.searchable;
            }
            // The background name maps to an existing drawable of this app, so the skin has a
            // picture to use as its background.
            return "drawable".equals(type) && "skin_default_bg".equals(name) ? R.drawable.bubble : 0;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            // For any id, the parser reads a one-style sheet that names QQThemeDefault.
            final XmlPullParser xml = Xml.newPullParser();
            try {
                xml.setInput(new StringReader("<resources><style name=\"QQThemeDefault\"/></resources>"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // XmlResourceParser is an interface, so a proxy stands in: XmlPullParser methods go to
            // the plain parser and every other method returns null.
            return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {XmlResourceParser.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                            return m.getDeclaringClass() == XmlPullParser.class ? m.invoke(xml, args) : null;
                        }
                    });
        }
    }

    /** Opens the theme screen and waits for DownloadProcessor's thread to hand over the list. */
    private ThemeSettingActivity openThemes() throws Exception {
        ThemeSettingActivity themes = SettingsScreensTest.open(ThemeSettingActivity.class);
        // Polls up to 100 rounds of 50 ms, about five seconds, idling the looper each round so the
        // handed-over list is shown; it returns even if three rows never arrive, and the caller's
        // assertions then decide.
        for (int i = 0; i < 100 && themes.skinItems.size() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return themes;
    }

    private static List<String> rows(ThemeSettingActivity themes) {
        ListView list = (ListView) ((ViewGroup) themes.findViewById(R.id.id2_container)).getChildAt(0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter's getView rather than read from the list's
            // children, so rows that were never laid out are read too.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.skinName)).getText().toString());
        }
        return names;
    }

    @Test
    public void themeListShowsTheSkinsOfTheSkinConfig() throws Exception {
        ThemeSettingActivity themes = openThemes();
        assertEquals(java.util.Arrays.asList("默认皮肤", "夜间", "蓝色"), rows(themes));
        assertEquals("qq.skin.blue", themes.getSkinName(2));
    }

    @Test
    public void applyingAnInstalledSkinChangesTheSkinnedScreensBackground() throws Exception {
        install("qq.skin.blue");
        SysOptActivity before = SettingsScreensTest.open(SysOptActivity.class);
        assertEquals("default", before.getSkinName());
        File background = new File(app.getFilesDir(), "qq_skin_blue.jpg");
        // The background picture does not exist yet; applying the skin must create it.
        assertFalse(background.exists());

        ThemeSettingActivity themes = openThemes();
        // Called only so that the row views are built before the skin status is read.
        rows(themes);
        assertEquals(2, themes.getSkinStatus(2));
        ListView list = (ListView) ((ViewGroup) themes.findViewById(R.id.id2_container)).getChildAt(0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        QqDialog confirm = (QqDialog) ShadowDialog.getLatestDialog();
        confirm.getPositiveButton().performClick();
        // Confirming stores the package name under skin and finishes the theme screen.
        assertEquals("qq.skin.blue", prefs.getString("skin", null));
        assertTrue(themes.isFinishing());

        SysOptActivity after = SettingsScreensTest.open(SysOptActivity.class);
        assertEquals("qq.skin.blue", after.getSkinName());
        // The next skinned screen reads the stored skin, writes qq_skin_blue.jpg into the files
        // directory and uses it as the window background.
        assertTrue(background.exists());
        assertTrue(after.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aStoredSkinThatIsNotInstalledFallsBackToTheDefault() {
        prefs.edit().putString("skin", "qq.skin.night").commit();
        SysOptActivity screen = SettingsScreensTest.open(SysOptActivity.class);
        // The stored name has no installed package, so opening a skinned screen resets the
        // preference to default and still shows a background.
        assertEquals("default", prefs.getString("skin", null));
        assertNotNull(screen.getWindow().getDecorView().getBackground());
    }

    @Test
    public void uninstallingTheSkinInUseRestoresTheDefaultAndTellsTheUser() throws Exception {
        install("qq.skin.blue");
        prefs.edit().putString("skin", "qq.skin.blue").commit();
        SysOptActivity screen = SettingsScreensTest.open(SysOptActivity.class);
        File background = new File(app.getFilesDir(), "qq_skin_blue.jpg");
        assertTrue(background.exists());

        // The package is removed first, so the receiver finds it gone when it runs.
        Shadows.shadowOf(app.getPackageManager()).removePackage("qq.skin.blue");
        Intent removed = new Intent("android.intent.action.PACKAGE_REMOVED", Uri.parse("package:qq.skin.blue"));
        // The host hands a receiver that an activity registered that activity as its context
        // (Robolectric would hand its ContextImpl), so the registered receiver is called so.
        BroadcastReceiver receiver = null;
        for (BroadcastReceiver r : Shadows.shadowOf(app).getReceiversForIntent(removed)) {
            if (r instanceof SkinPackageRemovedReceiver) {
                receiver = r;
            }
        }
        assertNotNull(receiver);
        receiver.onReceive(screen, removed);
        // The receiver must reset the skin to default, set skin_changed, delete the background
        // picture and start the uninstall tip screen.
        assertEquals("default", prefs.getString("skin", null));
        assertTrue(prefs.getBoolean("skin_changed", false));
        assertFalse(background.exists());
        assertEquals(UsingSkinUninstallTipActivity.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
