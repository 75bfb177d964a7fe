package com.tencent.qzone.util.log;

/**
 * Error log of the QZone screens, written to the Android log.
 */
public class Log {

    public static void e(String tag, String msg, Exception e) {
        android.util.Log.e(tag, msg, e);
    }
}
