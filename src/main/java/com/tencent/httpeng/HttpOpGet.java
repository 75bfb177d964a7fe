/*
 * Performs an HTTP GET with a client from the base class and delivers one Bundle holding a state
 * code, the HTTP status, the response headers and the body bytes. setUri must succeed before
 * execute; otherwise the request has no URI and the bundle reports state 5. execute checks the
 * owning HttpOp before and after the request, so an operation stopped through finish gets state 4
 * and no body. The connection manager is shut down and notifyComplete is called on every path,
 * including the early returns.
 */
package com.tencent.httpeng;

import android.os.Bundle;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpOpGet extends HttpCallbackBase {
    /**
     * Created without a URI; getURI returns null until setUri succeeds.
     */
    private HttpGet request = new HttpGet();

    public HttpOpGet(HttpOp httpOp) {
        super(httpOp);
    }

    /**
     * The body may be null when the entity content can't be opened, yet the method returns true in
     * every case.
     */
    private boolean putBody(Bundle data, HttpResponse http_resp) {
        data.putByteArray("data", super.readEntity(http_resp.getEntity()));
        return true;
    }

    public void execute() {
        HttpClient http_client = null;
        Bundle data = new Bundle();
        // Written first so that a path with no later mark, such as an IOException or an unexpected
        // status, still reports state 2.
        markConnected(data);
        try {
            http_client = createClient();
            if (this.op.isFinished()) {
                markFinished(data);
            } else if (this.request.getURI() != null) {
                HttpResponse http_resp = http_client.execute(this.request);
                if (this.op.isFinished()) {
                    markFinished(data);
                    return;
                }
                int status = http_resp.getStatusLine().getStatusCode();
                data.putInt("status", status);
                // 200 and 206 (partial content) count as success. copyHeaders already delivers the
                // bundle once, and the finally block calls notifyComplete again.
                if (status == 200 || status == 206) {
                    copyHeaders(data, http_resp);
                    if (putBody(data, http_resp)) {
                        markStarted(data);
                    }
                    return;
                }
                // Aborting releases the connection; the bundle keeps state 2 and the status code.
                this.request.abort();
                super.logWarning("doGet, http_resp status = " + String.valueOf(status) + " ! ");
            } else {
                super.logWarning("doGet, http_get.getURI() == null !");
                markFailed(data);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            super.logWarning("doGet, ClientProtocolException : " + e.toString());
        } catch (SocketException e2) {
            e2.printStackTrace();
            super.logWarning("doGet, SocketException : " + e2.toString());
        } catch (SocketTimeoutException e3) {
            e3.printStackTrace();
            super.logWarning("doGet, SocketTimeoutException : " + e3.toString());
            markReceiving(data);
        } catch (IOException e4) {
            super.logWarning("doGet, IOException : " + e4.toString());
        } catch (Throwable e5) {
            super.logWarning("doGet, Throwable : " + e5.toString());
        } finally {
            if (http_client != null) {
                http_client.getConnectionManager().shutdown();
            }
            super.notifyComplete(data);
            System.gc();
        }
    }

    /**
     * A URI that fails to parse returns false and leaves the request's previous URI in place.
     */
    public boolean setUri(String uri) {
        URI requestURI = null;
        try {
            requestURI = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            super.logWarning("setUri failed, " + e.toString());
            return false;
        }
        if (this.request != null) {
            this.request.setURI(requestURI);
            return true;
        }
        return false;
    }
}
