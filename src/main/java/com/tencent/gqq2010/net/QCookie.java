package com.tencent.gqq2010.net;

import java.util.Vector;

/**
 * The cookie values stored for one domain.
 */
public class QCookie {
    private final String domain;
    private final Vector values = new Vector();

    public QCookie(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public synchronized QCookieValue[] getValues() {
        QCookieValue[] arr = new QCookieValue[values.size()];
        values.copyInto(arr);
        return arr;
    }

    /**
     * Stores name=value. With replace an existing value of that name is updated, otherwise a
     * second one is added.
     */
    public synchronized QCookieValue addValue(String name, String value, long expires, boolean replace) {
        if (replace) {
            for (int i = 0; i < values.size(); i++) {
                QCookieValue v = (QCookieValue) values.elementAt(i);
                if (v.name.equals(name)) {
                    v.value = value;
                    v.expires = expires;
                    return v;
                }
            }
        }
        QCookieValue v = new QCookieValue(name, value, expires);
        values.addElement(v);
        return v;
    }

    /** Removes every value with this name. */
    public synchronized void removeValue(String name) {
        for (int i = values.size() - 1; i >= 0; i--) {
            if (((QCookieValue) values.elementAt(i)).name.equals(name)) {
                values.removeElementAt(i);
            }
        }
    }
}
