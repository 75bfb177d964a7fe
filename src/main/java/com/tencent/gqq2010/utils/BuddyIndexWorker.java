/*
 * Background thread that refills buddytable from SearchDBTools.records, starting a fresh pass
 * whenever pending is set again during a pass, and quitting on cancelled or on the first failed
 * insert.
 */
package com.tencent.gqq2010.utils;

import com.tencent.gqq2010.core.im.BuddyRecord;

import java.util.Enumeration;

/**
 * 后台工作线程，用于批量索引好友记录
 * 
 */
final class BuddyIndexWorker extends Thread {
	@Override
	public void run() {
		while (SearchDBTools.pending) {
			SearchDBTools.pending = false;
			if (SearchDBTools.records != null) {
				SearchDBTools.getDatabase().delete("buddytable", null, null);

				Enumeration e = SearchDBTools.records.elements();
				// A new pending flag ends this pass early, so the outer loop clears the table and
				// indexes the replaced vector from the start.
				while (!SearchDBTools.pending && e.hasMoreElements() && !SearchDBTools.cancelled) {
					BuddyRecord br = (BuddyRecord) e.nextElement();
					if (!SearchDBTools.insertBuddy(br)) {
						return;
					}
					synchronized (this) {
						try {
							wait(50);
						} catch (InterruptedException ie) { }
					}
				}
			}
		}
	}
}
