package com.tencent.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import android.content.Context;

/**
 * Collects error records (uncaught exceptions and records the app adds itself) and hands them to
 * UploadDataHandle for reporting. Reporting runs on an ExceptionCleanupThread, one at a time.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The running report thread, or null; the thread clears it when it ends.
	 */
	static ExceptionCleanupThread cleanupThread = null;

	private static final Vector<String> pending = new Vector<String>();

	private static Thread.UncaughtExceptionHandler previous = null;

	private ExceptionHandler() {
	}

	/**
	 * Called once at start-up: installs the handler and reports what is already pending.
	 */
	public static void init(Context context) {
		UploadDataHandle.init(context);
		install(context);
		startCleanup();
	}

	/**
	 * Makes this the default handler for uncaught exceptions; the handler found before it still
	 * gets every exception afterwards. Installing twice has no further effect.
	 */
	public static synchronized void install(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof ExceptionHandler) {
			return;
		}
		previous = current;
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
	}

	public static void addRecord(String record) {
		record(record, false);
	}

	/**
	 * Queues a record; reportNow starts reporting at once instead of with the next batch.
	 */
	public static void record(String record, boolean reportNow) {
		pending.add(record);
		if (reportNow) {
			startCleanup();
		}
	}

	private static synchronized void startCleanup() {
		if (cleanupThread == null && !pending.isEmpty()) {
			cleanupThread = new ExceptionCleanupThread();
			cleanupThread.start();
		}
	}

	/**
	 * Hands every queued record to UploadDataHandle, which posts it.
	 */
	static void flushPending() {
		Object[] records = pending.toArray();
		for (Object r : records) {
			UploadDataHandle.checkReport((String) r, true);
		}
	}

	static void clearPending() {
		pending.clear();
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		record(sw.toString(), false);
		flushPending();
		clearPending();
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
