package com.tencent.qzone.network;

import android.os.Bundle;

import com.tencent.qzone.network.http.Http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Sends one request packet to the QZone server as the body of an HTTP POST on its own thread and
 * hands the reply body to the listener. The server URL is read from the system property
 * {@link #SERVER_URL_PROPERTY}; without it no request is sent and the listener gets onError.
 */
public class QZoneNetTask extends Thread {

    /** System property holding the URL the request packets are posted to. */
    public static final String SERVER_URL_PROPERTY = "qzone.server.url";

    private byte[] requestData = null;
    private QZoneNetListener listener = null;
    private Bundle bundle = null;

    public void setRequestData(byte[] data) {
        requestData = data;
    }

    public void setListener(QZoneNetListener l) {
        listener = l;
    }

    public void setBundle(Bundle b) {
        bundle = b;
    }

    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, "");
    }

    @Override
    public void run() {
        int type = bundle == null ? 0 : bundle.getInt("QZ_requestTyPe");
        HttpURLConnection connection = null;
        try {
            listener.onStart();
            String serverUrl = getServerUrl();
            if (serverUrl == null || serverUrl.length() == 0) {
                listener.onError(type, null, -1);
                return;
            }
            URL url = new URL(serverUrl);
            InetSocketAddress proxy = Http.getProxyAddress();
            if (proxy == null) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
            }
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(requestData.length);
            OutputStream out = connection.getOutputStream();
            out.write(requestData);
            out.close();

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onError(type, null, status);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            listener.onReceive(reply.toByteArray(), type);
        } catch (Exception e) {
            listener.onError(type, null, -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Every request ends here, so the data model always takes it off its pending queue.
            listener.onRequestFailed(bundle);
            listener.onFinish();
        }
    }
}
