/*
 * Checks crash reporting end to end: each test starts a local HTTP receiver, points the
 * "log.report.url" system property at it, sets up ExceptionHandler, then waits for the reports to
 * arrive. The receiver thread appends every request to the shared posts list while the test thread
 * polls that list through ImLoginTest.waitFor. The fields saved, server and setting hold what each
 * test changed, and restore() puts it back after every test so later tests see the earlier default
 * handler and property.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tencent.log.ExceptionHandler;
import com.tencent.log.UploadDataHandle;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens install the error handler; an uncaught exception is taken, posted by
 * UploadDataHandle to the report address (setting "log.report.url", here a receiver on 127.0.0.1)
 * and handed on to the handler found before.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    /**
     * Default handler in place before the test, set back by restore(); if a test fails before
     * assigning it, restore() sets the default handler to null.
     */
    private Thread.UncaughtExceptionHandler saved;
    private HttpServer server;
    /**
     * Earlier value of "log.report.url" as returned by System.setProperty, null when it was unset;
     * handed to ImLoginTest.restore.
     */
    private String setting;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        ImLoginTest.restore("log.report.url", setting);
        // server stays null when startReceiver never ran; stop(0) closes it without waiting for
        // open exchanges.
        if (server != null) server.stop(0);
    }

    /**
     * Copy-on-write because the server's handler thread adds entries while the test thread reads
     * them in posted().
     */
    private final List<String> posts = new CopyOnWriteArrayList<String>();

    /** The report address: a receiver on 127.0.0.1 that keeps each post's query and body. */
    private void startReceiver() throws Exception {
        // Port 0 lets the system pick a free port, read back below; backlog 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            // Each entry is the query, a newline, then the body, so a startsWith check on
            // "hexHead=554c\n" proves the query was exactly that.
            posts.add(exchange.getRequestURI().getQuery() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), "utf-8"));
            // Length -1 sends the 200 reply with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The address ends in "hexHead=", so the uploader's appended value becomes the query the
        // receiver records.
        setting = System.setProperty("log.report.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/report?hexHead=");
    }

    @Test
    public void uncaughtExceptionIsPostedAndHandedOn() throws Exception {
        startReceiver();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        final AtomicReference<Throwable> before = new AtomicReference<Throwable>();
        // The test's own default handler is in place before install, so it is the handler found
        // before that the crash must reach.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.set(e));
        ExceptionHandler.install(RuntimeEnvironment.getApplication());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

        final RuntimeException crash = new RuntimeException("crash in worker");
        Thread worker = new Thread(() -> { throw crash; });
        // The uncaught handler runs on the worker before it ends, so after join the handed-on
        // exception is already in before.
        worker.start();
        worker.join();
        assertSame(crash, before.get());
        // Posting is asynchronous, so the report is polled for rather than read at once.
        assertTrue(ImLoginTest.waitFor(() -> posted(posts, "crash in worker") != null));
        assertTrue(posted(posts, "crash in worker").startsWith("hexHead=554c\n")); // the tag "UL"

        // A posted report is dropped: the next one carries only its own lines.
        UploadDataHandle.checkReport("status_offline", true);
        assertTrue(ImLoginTest.waitFor(() -> posted(posts, "status_offline") != null));
        assertFalse(posted(posts, "status_offline").contains("crash in worker"));
    }

    /** Records kept from before are posted by the next start's handler set-up, then dropped. */
    @Test
    public void keptRecordsArePostedAtTheNextStartOnce() throws Exception {
        startReceiver();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        ExceptionHandler.addRecord("kept record");
        ExceptionHandler.init(RuntimeEnvironment.getApplication());
        // Reads the static cleanupThread by reflection and joins it, so the kept record's post
        // finishes before the later record is made.
        java.lang.reflect.Field running = ExceptionHandler.class.getDeclaredField("cleanupThread");
        running.setAccessible(true);
        Thread cleanup = (Thread) running.get(null);
        if (cleanup != null) cleanup.join();

        ExceptionHandler.record("later record", true);
        assertTrue(ImLoginTest.waitFor(() -> posted(posts, "kept record") != null
                && posted(posts, "later record") != null));
        // Exactly one post may carry the kept record, so init's post and the later one don't both
        // send it.
        assertEquals(1, posts.stream().filter(p -> p.contains("kept record")).count());
    }

    /**
     * Returns the first recorded post that contains line, or null when none does yet.
     */
    private static String posted(List<String> posts, String line) {
        for (String p : posts) if (p.contains(line)) return p;
        return null;
    }
}
