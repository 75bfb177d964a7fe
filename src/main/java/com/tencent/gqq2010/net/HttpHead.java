package com.tencent.gqq2010.net;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing of cookie headers. parseItem reads the first ';'-separated item of a header and keeps
 * the rest, which nextToken then hands back, so a header is read item by item with
 * parseItem(header) followed by parseItem(nextToken()) until that returns null.
 */
public class HttpHead {

    private static String rest;

    private static final ThreadLocal<String> REST = new ThreadLocal<String>();

    /** Parses the first item of s ("name=value"); null for a null or blank s. */
    public static synchronized HttpHeadItem parseItem(String s) {
        if (s == null) {
            REST.set(null);
            return null;
        }
        int semi = s.indexOf(';');
        String item = semi < 0 ? s : s.substring(0, semi);
        String next = semi < 0 ? null : s.substring(semi + 1);
        REST.set(next);
        item = item.trim();
        if (item.length() == 0) {
            return next == null ? null : parseItem(next);
        }
        int eq = item.indexOf('=');
        if (eq < 0) {
            return new HttpHeadItem(item, null);
        }
        return new HttpHeadItem(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
    }

    /** The part of the header after the item last parsed, or null at the end. */
    public static synchronized String nextToken() {
        String r = REST.get();
        REST.set(null);
        return (r == null || r.trim().length() == 0) ? null : r;
    }

    /**
     * The cookie domain of a URL or domain attribute: the lower-case host with a leading dot,
     * e.g. ".www.example.com".
     */
    public static String getDomain(String s) {
        if (s == null) {
            return null;
        }
        String host = URI.getHost(s.trim());
        if (host == null) {
            return null;
        }
        host = host.toLowerCase();
        return host.startsWith(".") ? host : "." + host;
    }

    /**
     * The domain one level up (".mail.example.com" gives ".example.com"); null when only two
     * labels are left.
     */
    public static String getParentDomain(String s) {
        String d = getDomain(s);
        if (d == null) {
            return null;
        }
        d = d.substring(1);
        int dot = d.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String parent = d.substring(dot + 1);
        if (parent.indexOf('.') < 0) {
            return null;
        }
        return "." + parent;
    }

    private static final String[] DATE_FORMATS = {
            "EEE, dd-MMM-yy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE, dd-MMM-yyyy HH:mm:ss zzz",
            "EEE, dd MMM yyyy HH:mm:ss zzz",
    };

    /**
     * Parses a cookie date, also when it is given with its attribute ("expires=..."). Returns 0
     * when the date cannot be read.
     */
    public static long parseDate(String s) {
        if (s == null) {
            return 0;
        }
        int eq = s.indexOf('=');
        if (eq >= 0) {
            s = s.substring(eq + 1);
        }
        s = s.trim();
        for (String f : DATE_FORMATS) {
            SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = fmt.parse(s, new ParsePosition(0));
            if (d != null) {
                return d.getTime();
            }
        }
        return 0;
    }
}
