/*
 * Endlessly offers generated key/value strings to the manager's shared queue, sleeping 500 to 3499
 * ms between offers, with an id drawn from activeCount.
 */
package com.tencent.httpeng;

class DataProducer implements Runnable {

	final HttpDownLoadManager	manager;

	DataProducer(final HttpDownLoadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		int id = manager.activeCount++;
		int seq = 0;
		int data = 0;

		for (;;) {
			// Keys look like "2,7" for producer 2's eighth item; SemQueue.offer rejects a key that
			// is already queued.
			String key = Integer.toString(id) + "," + Integer.toString(seq++);
			String val = "prod " + Integer.toString(id) + ", data = "
					+ Integer.toString(data++);
			manager.queue.offer(key, val);
			try {
				Thread.sleep(500 + manager.random.nextInt(3000));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
