package com.tencent.qzone.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * HTTP helpers of the QZone screens: the system proxy and plain GET downloads.
 */
public class Http {

    /**
     * The proxy the system is set to use, or null for a direct connection.
     */
    public static InetSocketAddress getProxyAddress() {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if (host == null || host.length() == 0 || port <= 0) {
            return null;
        }
        return new InetSocketAddress(host, port);
    }

    /**
     * Opens a GET on the url and returns the body stream; a status other than 200 throws.
     */
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection;
        InetSocketAddress proxy = getProxyAddress();
        if (proxy == null) {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } else {
            connection = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, proxy));
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection.getInputStream();
    }
}
