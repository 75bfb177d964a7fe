package com.tencent.gqq2010.net;

import java.io.UnsupportedEncodingException;

/**
 * URL helpers for strings that are put into other URLs.
 */
public class URI {

    /**
     * Percent-encodes s as UTF-8. Letters, digits and "-_.*" stay as they are; a space becomes
     * "+" when spaceAsPlus is set, "%20" otherwise.
     */
    public static String encode(String s, boolean spaceAsPlus) {
        if (s == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else if (c == ' ' && spaceAsPlus) {
                sb.append('+');
            } else {
                sb.append('%').append(HEX[c >> 4]).append(HEX[c & 15]);
            }
        }
        return sb.toString();
    }

    /** Host part of an absolute URL ("http://host:port/path" gives "host"), or null. */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < url.length() && "/:?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return end > start ? url.substring(start, end) : null;
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
}
