/*
 * Plug-in offers are tested against a PluginServer on a free port (port 0), whose messages file
 * decides what it offers. The @Before serves the default file, logs Alice in through
 * MainScreensTest.core and gives the shadow ConnectivityManager a connected Wi-Fi network. Each
 * test builds ContactListActivity to bring on a handshake. It then opens each activity the program
 * starts, through nextStarted and open, and presses dialog buttons found by
 * UpdateCheckTest.waitForDialog. server.requests() lists what the client sent, in order. The
 * DialogArgsActivity shadow, registered in @Config, is what lets PluginDialogActivity's dialogs be
 * created at all.
 */
package com.tencent.qq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import PeldaVan.ReqClientReport;
import PeldaVan.ReqHandshakePack;

import com.tencent.qq.plugin.PluginDialogActivity;
import com.tencent.qq.widget.QqDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import local.pluginserver.PluginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plug-in offers against the local plug-in server (local.pluginserver.PluginServer, setting
 * "plugin.server.url"): the contact
 * list's handshake brings an offer (message type 1) as a PluginDialogActivity dialog; taking it
 * reports the choice, downloads the package with the download dialog and hands it to the
 * system installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginOfferTest.DialogArgsActivity.class)
public class PluginOfferTest {
    /**
     * Robolectric's Activity.showDialog(id, args) asks only onCreateDialog(id); the platform asks
     * onCreateDialog(id, args), which PluginDialogActivity implements. This shadow does the latter
     * and keeps the dialog under its id.
     */
    @Implements(Activity.class)
    public static class DialogArgsActivity extends ShadowActivity {
        /**
         * The shadowed activity itself, needed to call its own two-argument onCreateDialog.
         */
        @RealObject Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // ShadowActivity's private dialogForId map is read by reflection; a dialog already
            // made under this id is shown again instead of being created anew.
            java.util.Map<Integer, Dialog> managed = ReflectionHelpers.getField(this, "dialogForId");
            Dialog dialog = managed.get(id);
            if (dialog == null) {
                // Calling through Activity.class with both parameter types reaches the
                // two-argument overload, which dispatches to PluginDialogActivity's override.
                dialog = ReflectionHelpers.callInstanceMethod(Activity.class, real, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                // When onCreateDialog gives null, nothing is kept or shown and false is returned.
                if (dialog == null) return false;
                managed.put(id, dialog); // kept for dismissDialog/removeDialog, as the platform keeps it
            }
            dialog.show();
            return true;
        }
    }

    private PluginServer server;

    @Before
    public void start() throws Exception {
        serve("stubs/local/pluginserver/plugins.txt");
        new MainScreensTest().core(); // the account made current, as MainScreensTest does
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one, so code reading the connectivity state
        // finds a connection.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void serve(String messages) throws IOException {
        if (server != null) server.stop();
        server = new PluginServer(0, new File(messages));
        server.start();
        System.setProperty("plugin.server.url", server.getUrl());
    }

    @After
    public void stop() throws Exception {
        // The property is cleared so tests run after this one do not reach a stopped server.
        System.clearProperty("plugin.server.url");
        ImLoginTest.stop();
        server.stop();
    }

    /** Runs the main looper until the program starts an activity; returns its intent. */
    private static Intent nextStarted() {
        // 100 rounds, each running the main looper 100 ms ahead and sleeping 50 ms for other
        // threads, give background work about 5 s of real time before the error.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            StartRun.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The activity class is loaded by the name in the intent, so whatever screen was started
        // can be built with that intent.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void offerFromTheHandshakeIsReportedDownloadedAndInstalled() throws Exception {
        // Creating the contact list sends the handshake whose reply carries the offer.
        Robolectric.buildActivity(ContactListActivity.class).setup();
        Intent offer = nextStarted();
        assertEquals(PluginDialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(1, offer.getIntExtra("dialogtype", -1));
        // The server records requests in the order they arrive: the handshake comes first.
        ReqHandshakePack handshake = (ReqHandshakePack) server.requests().get(0);
        assertEquals("com.tencent.qq", handshake.getSLocalPkg());

        open(offer);
        UpdateCheckTest.waitForDialog("安装示例插件？").getPositiveButton().performClick();
        Intent download = nextStarted();
        assertEquals(2, download.getIntExtra("dialogtype", -1));
        open(download);
        UpdateCheckTest.waitForDialog("下载完成，是否安装？").getPositiveButton().performClick();

        // The installer is reached through ACTION_VIEW with the package MIME type. Its data path
        // names the downloaded file, which must equal the served package byte for byte.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/local/pluginserver/sample_plugin.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The choice report comes second; nUserSel is 1 for the accepted offer here and 0 for the
        // refused one in the next test.
        ReqClientReport report = (ReqClientReport) server.requests().get(1);
        assertEquals(1, report.nGuid); // the guid the server gave this client
        assertEquals(1, report.nMsgId);
        assertEquals(1, report.nUserSel);
        // Only the handshake and the report were recorded as requests.
        assertEquals(2, server.requests().size());
    }

    /** A refused offer is reported and not made again: the next handshake's reply has an error code. */
    @Test
    public void refusedOfferIsReportedAndTheNextReplyWithAnErrorCodeOffersNothing() throws Exception {
        Robolectric.buildActivity(ContactListActivity.class).setup();
        Activity dialog = open(nextStarted());
        UpdateCheckTest.waitForDialog("安装示例插件？").getNegativeButton().performClick();
        // The refusal's report reaches the server some time later, so the request count is polled.
        assertTrue(ImLoginTest.waitFor(() -> server.requests().size() == 2));
        assertEquals(0, ((ReqClientReport) server.requests().get(1)).nUserSel);
        assertTrue(dialog.isFinishing());

        // A second contact list sends a new handshake, which carries the guid 1 from the first
        // reply.
        Robolectric.buildActivity(ContactListActivity.class).setup();
        assertTrue(ImLoginTest.waitFor(() -> server.requests().size() == 3));
        assertEquals(1, ((ReqHandshakePack) server.requests().get(2)).nGuid);
        // Ten rounds of 100 ms on the looper and 100 ms of sleep leave about a second for an offer
        // to appear.
        for (int i = 0; i < 10; i++) { // the reply is read and handled meanwhile
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StartRun.sleep(100);
        }
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadOffersARetryThatDownloadsAgain() throws Exception {
        // This messages file makes the download fail, which brings up the retry dialog.
        serve("src/test/resources/local/pluginserver/missing-package.txt");
        Robolectric.buildActivity(ContactListActivity.class).setup();
        open(nextStarted());
        UpdateCheckTest.waitForDialog("安装示例插件？").getPositiveButton().performClick();
        open(nextStarted());
        QqDialog failed = UpdateCheckTest.waitForDialog("下载失败，是否重试？");
        failed.getPositiveButton().performClick();
        // A different dialog object shows that the retry ran the download again, rather than
        // leaving the first dialog up.
        assertNotSame(failed, UpdateCheckTest.waitForDialog("下载失败，是否重试？")); // the download ran and failed again
    }
}
