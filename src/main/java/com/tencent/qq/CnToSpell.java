package com.tencent.qq;

import java.io.UnsupportedEncodingException;

/**
 * Chinese to pinyin initials for the buddy search index: "张三" gives "zs". Characters of the
 * GB2312 level-1 set (the common characters, sorted by pinyin) are mapped through the code range
 * each initial letter starts at; ASCII letters and digits are kept in lower case, anything else
 * is left out.
 */
public class CnToSpell {
    /** GB2312 area-position codes at which each initial starts; the last entry ends level 1. */
    private static final int[] RANGE_STARTS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
            2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
            5249, 5590 };
    private static final char[] INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
            'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

    public static String toPinyin(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toLowerCase(c));
                }
                continue;
            }
            char initial = initialOf(c);
            if (initial != 0) {
                sb.append(initial);
            }
        }
        return sb.toString();
    }

    private static char initialOf(char c) {
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        for (int i = 0; i < INITIALS.length; i++) {
            if (code >= RANGE_STARTS[i] && code < RANGE_STARTS[i + 1]) {
                return INITIALS[i];
            }
        }
        return 0;
    }
}
