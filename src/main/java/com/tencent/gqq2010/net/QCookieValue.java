package com.tencent.gqq2010.net;

/**
 * A named cookie value with its expiry time (ms since 1970, 0 for a session cookie).
 */
public class QCookieValue {
    public String name;
    public String value;
    public long expires;

    public QCookieValue(String name, String value, long expires) {
        this.name = name;
        this.value = value;
        this.expires = expires;
    }
}
