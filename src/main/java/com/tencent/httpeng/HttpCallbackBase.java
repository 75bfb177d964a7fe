/*
 * Base for the HTTP operations run by an HttpOp. It builds an Apache HttpClient with fixed
 * timeouts and an optional proxy, reads response entities into byte arrays, and writes numeric
 * progress states into a Bundle under the key "state". Results, progress and decoded structs go to
 * an InetCallback tagged with callbackId. Each notify method stays silent while the owning HttpOp
 * reports finished or no callback is set. setCallback and setProxy must be called before
 * createClient and the notify methods for them to have any effect.
 */
package com.tencent.httpeng;

import android.os.Bundle;
import android.util.Log;

import com.qq.jce.wup.TafUniPacket;
import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpCallbackBase {
    /**
     * Owning operation; its isFinished flag decides whether any notify call reaches the callback.
     */
    protected HttpOp op = null;
    /**
     * Created lazily by createClient and reused by later calls, so settings written into it
     * persist; setRedirecting writes into it directly and therefore needs createClient to have run
     * first.
     */
    protected HttpParams params = null;
    /**
     * Handed back with every callback so the receiver can tell which request is reporting.
     */
    private int callbackId = 0;
    private InetCallback callback = null;
    /**
     * Set only by setProxy; the proxy is read when createClient builds a client.
     */
    private boolean useProxy = false;
    private String proxyHost = null;
    private int proxyPort = 0;

    public HttpCallbackBase(HttpOp op) {
        this.op = op;
    }

    /**
     * Gives 60000 ms (60 s) connect and read timeouts, a 4096-byte socket buffer and redirects on.
     * A proxy is attached as the client's default route.
     */
    public HttpClient createClient() {
        if (this.params == null) {
            this.params = new BasicHttpParams();
        }
        HttpConnectionParams.setConnectionTimeout(this.params, 60000);
        HttpConnectionParams.setSoTimeout(this.params, 60000);
        HttpConnectionParams.setSocketBufferSize(this.params, 4096);
        // Each call sets redirecting back to true, overriding any earlier setRedirecting(false) on
        // the same params.
        HttpClientParams.setRedirecting(this.params, true);
        HttpClient client = new DefaultHttpClient(this.params);
        if (this.useProxy) {
            HttpHost httpHost = new HttpHost(this.proxyHost, this.proxyPort);
            client.getParams().setParameter("http.route.default-proxy", httpHost);
        }
        return client;
    }

    public void notifyProgress(int sent, int total) {
        if (!this.op.isFinished() && this.callback != null) {
            this.callback.onProgress(this.callbackId, sent, total);
        }
    }

    public void setCallback(int callbackId, InetCallback callback) {
        this.callbackId = callbackId;
        this.callback = callback;
    }

    public void notifyComplete(Bundle result) {
        if (!this.op.isFinished() && this.callback != null) {
            this.callback.onBundle(this.callbackId, result);
        }
    }

    /**
     * Stores each header as a string keyed by its name and then delivers the bundle. A repeated
     * header name keeps only its last value. A header named "state", "status" or "data" shares
     * keys with the other entries and overwrites or is overwritten by them.
     */
    protected void copyHeaders(Bundle data, HttpResponse http_resp) {
        Header[] headers = http_resp.getAllHeaders();
        int n = http_resp.getAllHeaders().length;
        for (int i = 0; i < n; i++) {
            data.putString(headers[i].getName(), headers[i].getValue());
        }
        notifyComplete(data);
    }

    public void notifyStruct(JceStruct jceStruct, Bundle extra) {
        if (!this.op.isFinished() && this.callback != null) {
            this.callback.onResponse(this.callbackId, jceStruct, extra);
        }
    }

    protected void logWarning(String message) {
        Log.w("HttpCallbackBase", message + '\n');
    }

    /**
     * Only records the values; they take effect on the next createClient.
     */
    public void setProxy(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
        this.useProxy = true;
    }

    public void setRedirecting(boolean redirecting) {
        HttpClientParams.setRedirecting(this.params, redirecting);
    }

    /**
     * Reads the entity one byte at a time until -1. Errors are printed, not thrown: it returns
     * null when the content stream can't be opened, and only the bytes read so far when a read
     * fails partway.
     */
    protected byte[] readEntity(HttpEntity entity) {
        new TafUniPacket();
        byte[] rsp = null;
        int rspLen = (int) entity.getContentLength();
        InputStream is = null;
        try {
            is = entity.getContent();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (is == null) {
            logWarning("readHttpBody, entity.getContent() is null!");
        } else {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try {
                while (true) {
                    int data = is.read();
                    if (data == -1) {
                        break;
                    }
                    bao.write(data);
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            rsp = bao.toByteArray();
            try {
                bao.close();
                is.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
        return rsp;
    }

    /**
     * States 1 to 5 share the "state" key, so the last mark written wins; for example, HttpOpGet
     * writes 2 and then 1 on a successful response.
     */
    protected void markStarted(Bundle extra) {
        extra.putInt("state", 1);
    }

    protected void markConnected(Bundle extra) {
        extra.putInt("state", 2);
    }

    protected void markReceiving(Bundle extra) {
        extra.putInt("state", 3);
    }

    protected void markFinished(Bundle extra) {
        extra.putInt("state", 4);
    }

    protected void markFailed(Bundle extra) {
        extra.putInt("state", 5);
    }
}
