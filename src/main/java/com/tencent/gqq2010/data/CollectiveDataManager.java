package com.tencent.gqq2010.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.gqq2010.core.im.QQ;

/**
 * Small records kept across runs, by number, in the shared preferences file "collective_data".
 * Texts, byte arrays and longs each have their own numbering. Without a context nothing is
 * stored and every read gives null (0 for a long).
 */
public class CollectiveDataManager {

    private static final String PREFS = "collective_data";

    private static SharedPreferences prefs() {
        Context context = QQ.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The text stored under key, or null. */
    public static String getValue(int key) {
        SharedPreferences p = prefs();
        return p == null ? null : p.getString("t" + key, null);
    }

    public static void putText(int key, String value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString("t" + key, value).commit();
        }
    }

    /** The bytes stored under key, or null. */
    public static byte[] loadBytes(int key) {
        SharedPreferences p = prefs();
        String s = p == null ? null : p.getString("b" + key, null);
        return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
    }

    public static void saveBytes(int key, byte[] value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString("b" + key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP)).commit();
        }
    }

    /** The long stored under key, or 0. */
    public static long loadLong(int key) {
        SharedPreferences p = prefs();
        return p == null ? 0L : p.getLong("l" + key, 0L);
    }

    public static void saveLong(int key, long value) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putLong("l" + key, value).commit();
        }
    }
}
