package com.tencent.gqq2010.utils;

import android.content.Context;
import android.util.Log;

/**
 * Application logger over android.util.Log. Messages below the current level are dropped; the
 * default level lets everything through.
 */
public class QLog {
	private static final String TAG = "QQ";

	public static Context context;

	private static int logLevel = Log.VERBOSE;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	private static void write(int priority, String tag, String msg) {
		if (priority < logLevel) {
			return;
		}
		Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
	}

	public static void log(String msg) {
		write(Log.INFO, TAG, msg);
	}

	public static void log(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void info(String msg) {
		write(Log.INFO, TAG, msg);
	}

	public static void info(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void debug(String msg) {
		write(Log.DEBUG, TAG, msg);
	}

	public static void debug(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	/** With force set the message is written whatever the level. */
	public static void debug(String tag, String msg, boolean force) {
		if (force) {
			Log.println(Log.DEBUG, tag == null ? TAG : tag, msg == null ? "null" : msg);
		} else {
			write(Log.DEBUG, tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void c(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void verbose(String msg) {
		write(Log.VERBOSE, TAG, msg);
	}

	public static void warn(String msg) {
		write(Log.WARN, TAG, msg);
	}

	public static void logError(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void logWithTag(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void logException(Exception e) {
		write(Log.ERROR, TAG, Log.getStackTraceString(e));
	}

	/** android.util.Log writes through at once, so there is nothing buffered to flush. */
	public static void flush() {
	}
}
