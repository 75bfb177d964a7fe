/*
 * Endlessly takes values from the manager's shared queue and logs each one, tagged with an id
 * drawn by incrementing the manager's pendingCount.
 */
package com.tencent.httpeng;

import android.util.Log;

class DataConsumer implements Runnable {
	
	final HttpDownLoadManager manager;
	DataConsumer(final HttpDownLoadManager manager) { this.manager = manager; }
	@Override
	public void run() {
		int id = manager.pendingCount++;
		String taskBody;
		for (;;) {
			taskBody = manager.queue.take();
			
			Log.v("TestManager", "consumer " + Integer.toString(id) + " , out queue val = " + taskBody);
		}
	}
}
