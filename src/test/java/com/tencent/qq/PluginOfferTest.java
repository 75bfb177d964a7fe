package com.tencent.qq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import PeldaVan.ResHandshakePack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.plugin.PluginDialogActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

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
 * Plug-in offers against a plug-in server on 127.0.0.1 (setting "plugin.server.url"): the contact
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
        @RealObject Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            java.util.Map<Integer, Dialog> managed = ReflectionHelpers.getField(this, "dialogForId");
            Dialog dialog = managed.get(id);
            if (dialog == null) {
                dialog = ReflectionHelpers.callInstanceMethod(Activity.class, real, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                if (dialog == null) return false;
                managed.put(id, dialog); // kept for dismissDialog/removeDialog, as the platform keeps it
            }
            dialog.show();
            return true;
        }
    }

    private static final byte[] PACKAGE = "plugin package bytes".getBytes();
    private final List<Object> requests = new CopyOnWriteArrayList<Object>();
    private HttpServer server;
    private String base;
    private int code = 0;
    private String inst = "/plugin.apk";
    private final java.util.concurrent.atomic.AtomicInteger replies = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.atomic.AtomicInteger misses = new java.util.concurrent.atomic.AtomicInteger();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugin", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                UniPacket in = new UniPacket();
                in.a(readAll(exchange.getRequestBody()));
                requests.add(in.b("req"));
                UniPacket out = new UniPacket();
                out.a("res", offer());
                reply(exchange, out.a());
                replies.incrementAndGet();
            }
        });
        server.createContext("/missing.apk", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                misses.incrementAndGet();
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.createContext("/plugin.apk", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, PACKAGE);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("plugin.server.url", base + "/plugin");

        new MainScreensTest().core(); // the account made current, as MainScreensTest does
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("plugin.server.url");
        new MainScreensTest().removeAccount();
        server.stop(0);
    }

    private ResHandshakePack offer() {
        ResHandshakePack res = new ResHandshakePack();
        HashMap<Integer, String> tips = new HashMap<Integer, String>();
        tips.put(0, "插件");
        tips.put(1, "安装示例插件？");
        res.setMapTip(tips);
        res.setNGuid(7);
        res.setNMsgId(3);
        res.setNMsgType((byte) 1);
        res.setNCode((byte) code);
        res.setSInst(base + inst);
        res.setSNext("com.example.plugin");
        return res;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Runs the main looper until the program starts an activity; returns its intent. */
    private static Intent nextStarted() {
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
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void offerFromTheHandshakeIsReportedDownloadedAndInstalled() throws Exception {
        Robolectric.buildActivity(ContactListActivity.class).setup();
        Intent offer = nextStarted();
        assertEquals(PluginDialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(1, offer.getIntExtra("dialogtype", -1));
        ReqHandshakePack handshake = (ReqHandshakePack) requests.get(0);
        assertEquals("com.tencent.qq", handshake.getSLocalPkg());

        open(offer);
        UpdateCheckTest.waitForDialog("安装示例插件？").getPositiveButton().performClick();
        Intent download = nextStarted();
        assertEquals(2, download.getIntExtra("dialogtype", -1));
        open(download);
        UpdateCheckTest.waitForDialog("下载完成，是否安装？").getPositiveButton().performClick();

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(PACKAGE, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        ReqClientReport report = (ReqClientReport) requests.get(1);
        assertEquals(7, report.nGuid);
        assertEquals(3, report.nMsgId);
        assertEquals(1, report.nUserSel);
        assertEquals(2, requests.size());
    }

    @Test
    public void refusedOfferIsReportedAndNothingDownloaded() throws Exception {
        Robolectric.buildActivity(ContactListActivity.class).setup();
        Activity dialog = open(nextStarted());
        UpdateCheckTest.waitForDialog("安装示例插件？").getNegativeButton().performClick();
        assertTrue(ImLoginTest.waitFor(() -> requests.size() == 2));
        assertEquals(0, ((ReqClientReport) requests.get(1)).nUserSel);
        assertTrue(dialog.isFinishing());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadOffersARetryThatDownloadsAgain() throws Exception {
        inst = "/missing.apk";
        Robolectric.buildActivity(ContactListActivity.class).setup();
        open(nextStarted());
        UpdateCheckTest.waitForDialog("安装示例插件？").getPositiveButton().performClick();
        open(nextStarted());
        UpdateCheckTest.waitForDialog("下载失败，是否重试？").getPositiveButton().performClick();
        assertTrue(ImLoginTest.waitFor(() -> misses.get() == 2));
        UpdateCheckTest.waitForDialog("下载失败，是否重试？");
    }

    @Test
    public void handshakeReplyWithAnErrorCodeOffersNothing() throws Exception {
        code = 1;
        Robolectric.buildActivity(ContactListActivity.class).setup();
        assertTrue(ImLoginTest.waitFor(() -> replies.get() == 1));
        for (int i = 0; i < 10; i++) { // the reply is read and handled meanwhile
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StartRun.sleep(100);
        }
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
