/*
 * Runs queued HTTP requests on a pool of worker threads and reports each result to the message's
 * IProcessor. sendRequest gives a message an id and puts it into a queue ordered by priority, then
 * wakes one worker. Workers exist only after start, so until then messages just wait in the queue.
 * Each worker takes the head of the queue, keeps it in inFlight while running it through
 * HttpURLConnection, and retries I/O failures as far as the message and its processor allow. stop
 * and cancelRequest only set flags, which the workers and process check.
 */
package com.tencent.gqq2010.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gqq2010.core.im.QQ;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Sends queued HttpMsg requests on a small pool of worker threads and reports each outcome to
 * the message's IProcessor.
 */
public class HttpCommunicator {

    /**
     * Both values are in milliseconds; READ_TIMEOUT applies when a message has no positive timeout
     * of its own.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private final int threadCount;
    private final int maxQueue;
    private final Vector<HttpMsg> queue = new Vector<HttpMsg>();
    /**
     * Holds the messages a worker is running, so cancelRequest can still flag them; it uses its
     * own lock, separate from queue.
     */
    private final Vector<HttpMsg> inFlight = new Vector<HttpMsg>();
    private Thread[] workers;
    /**
     * Starts at 1 and is guarded by this, so ids never collide with the -1 of an unsent HttpMsg.
     */
    private int nextId = 1;
    /**
     * Volatile so workers see stop without taking the instance lock.
     */
    private volatile boolean running;

    /**
     * @param threadCount number of worker threads
     * @param maxQueue    queued requests beyond this count are refused with an error
     */
    public HttpCommunicator(int threadCount, int maxQueue) {
        this.threadCount = threadCount;
        this.maxQueue = maxQueue;
    }

    public synchronized void start() {
        // A second start does nothing, so the pool is never doubled.
        if (running) {
            return;
        }
        running = true;
        workers = new Thread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            workers[i] = new Thread(new Runnable() {
                public void run() {
                    work();
                }
            }, "HttpCommunicator-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    /**
     * A worker busy with a request finishes it before it sees the flag; messages still queued get
     * no callback.
     */
    public synchronized void stop() {
        running = false;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * Queues msg and returns its request id. A full queue fails the message at once.
     */
    public int sendRequest(HttpMsg msg) {
        synchronized (this) {
            msg.requestId = nextId++;
        }
        // Cleared so a message that was cancelled earlier can be sent again.
        msg.cancelled = false;
        synchronized (queue) {
            // When the queue is full, onHttpError runs on the caller's thread, not a worker, and
            // the id is still returned.
            if (queue.size() >= maxQueue) {
                HttpMsg resp = msg.newResponse();
                resp.setErrorString("queue full");
                fail(msg, resp);
                return msg.requestId;
            }
            // higher priority first, FIFO among equals
            int pos = queue.size();
            // Walks back from the tail past lower priorities. With a queue of [5,3,3], a priority
            // 3 message stays at 3, after the equal ones, and a priority 4 message stops at 1,
            // before the 3s.
            while (pos > 0 && queue.elementAt(pos - 1).getPriority() < msg.getPriority()) {
                pos--;
            }
            queue.insertElementAt(msg, pos);
            // One new message needs only one worker, so notify rather than notifyAll.
            queue.notify();
        }
        return msg.requestId;
    }

    /** Like sendRequest, with a read timeout in milliseconds for this message. */
    public int sendRequestWithTimeout(HttpMsg msg, long timeout) {
        msg.timeout = timeout;
        return sendRequest(msg);
    }

    /** Drops a queued request, or discards the reply of one being sent. */
    public void cancelRequest(int requestId) {
        synchronized (queue) {
            // Goes backwards so that removing an element does not shift the ones not yet checked.
            for (int i = queue.size() - 1; i >= 0; i--) {
                HttpMsg m = queue.elementAt(i);
                if (m.requestId == requestId) {
                    m.cancelled = true;
                    queue.removeElementAt(i);
                }
            }
        }
        synchronized (inFlight) {
            for (HttpMsg m : inFlight) {
                if (m.requestId == requestId) {
                    // The request still runs to the end; the flag only stops process from making
                    // callbacks.
                    m.cancelled = true;
                }
            }
        }
    }

    /**
     * True when requests go through the mobile network's HTTP proxy (a WAP gateway), which
     * limits the size of one reply, so downloads are split into ranges.
     */
    public boolean isRangeLimited() {
        return getProxy() != null;
    }

    private void work() {
        while (running) {
            HttpMsg msg;
            synchronized (queue) {
                // The loop rechecks after each wakeup, so a stop or an empty queue sends the
                // worker back to waiting or out.
                while (running && queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                msg = queue.remove(0);
            }
            inFlight.add(msg);
            try {
                process(msg);
            } finally {
                // In finally so the message leaves inFlight even when a processor callback throws.
                inFlight.remove(msg);
            }
        }
    }

    private void process(HttpMsg msg) {
        // Only IOExceptions count as failed attempts. With retryTimes 2, attempts 1 and 2 may be
        // retried, and attempt 3 fails for good, so there are at most 3 tries.
        int attempt = 0;
        while (true) {
            attempt++;
            HttpMsg resp = msg.newResponse();
            try {
                execute(msg, resp);
                // Any HTTP status, 404 included, arrives here; onHttpError is only for I/O
                // failures and a full queue.
                if (!msg.cancelled && msg.getProcessor() != null) {
                    msg.getProcessor().onHttpResponse(msg, resp);
                }
                return;
            } catch (IOException e) {
                resp.setErrorString("error");
                if (msg.cancelled) {
                    return;
                }
                IProcessor p = msg.getProcessor();
                // A retry needs the processor's consent, so a message without a processor is never
                // retried.
                if (attempt <= msg.getRetryTimes() && p != null && p.onHttpStatus(msg, resp, attempt)) {
                    continue;
                }
                fail(msg, resp);
                return;
            }
        }
    }

    private void fail(HttpMsg msg, HttpMsg resp) {
        if (msg.getProcessor() != null) {
            msg.getProcessor().onHttpError(msg, resp);
        }
    }

    private void execute(HttpMsg msg, HttpMsg resp) throws IOException {
        URL url = new URL(msg.getUrl());
        java.net.Proxy proxy = getProxy();
        HttpURLConnection conn = (HttpURLConnection) (proxy != null ? url.openConnection(proxy)
                : url.openConnection());
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            // A timeout of zero or less falls back to 60 s.
            conn.setReadTimeout(msg.timeout > 0 ? (int) msg.timeout : READ_TIMEOUT);
            conn.setRequestMethod(msg.getRequestMethod());
            conn.setRequestProperty("Connection", msg.isKeepAlive() ? "keep-alive" : "close");
            for (Map.Entry<String, String> e : msg.getRequestProperties().entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            byte[] body = msg.getBody();
            // A body is not sent with GET.
            if (body != null && !"GET".equals(msg.getRequestMethod())) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // A null key is the status line. Only the first value of a repeated header is kept.
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    resp.putResponseHeader(e.getKey(), e.getValue().get(0));
                }
            }
            // Codes of 400 and up read the error stream, which may be null; readAll then gives an
            // empty array.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            resp.setResponse(code, readAll(in));
        } finally {
            // Disconnects after every request, even when keep-alive was asked for.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The system proxy, used only on a mobile connection (as ImageTransThread does). */
    private static java.net.Proxy getProxy() {
        Context context = QQ.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int netType = info == null ? 0 : info.getType();
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        // When there is no active network info, netType falls back to 0, which equals TYPE_MOBILE.
        // A set default proxy is then used as well.
        if (host != null && port != -1 && netType == ConnectivityManager.TYPE_MOBILE) {
            return new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port));
        }
        return null;
    }
}
