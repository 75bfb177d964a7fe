package com.tencent.gqq2010.net;

import java.net.HttpURLConnection;

/**
 * Cookie store for HTTP requests: gives the Cookie header for a URL and takes the Set-Cookie
 * headers of a reply.
 */
public interface QCookieHandler {
    String getCookie(String url, String host);

    String extractCookies(HttpURLConnection urlConn);
}
