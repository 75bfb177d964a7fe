/*
 * Worker loop that blocks on ResLoader's queue, passes each task to taskHandler and reports the
 * outcome to listener; subclasses set the handlers. The running flag is checked only between
 * tasks, so a thread blocked in takeTask does not see it until a task arrives.
 */
package com.tencent.qzone.datamodel.resmodel;

import java.io.IOException;

public class ResLoaderCustomer implements Runnable {

	public volatile boolean running = true;
	protected ResLoadListener listener = null;
	protected Taskhandler taskHandler = null;
	protected CacheHandler cacheHandler = null;

	public ResLoaderCustomer(ResLoadListener listener) {
		this.listener = listener;

	}

	public void run() {
		while (this.running) {
			ResLoader loader = ResLoader.getInstance();
			ResTask rt = null;
			try {
				rt = loader.takeTask();
				if (taskHandler != null) {
					// A false result reports nothing, so the URL stays in ResLoader's pending set.
					if (taskHandler.handle(rt) == true) {
						listener.onComplete(rt);
					}
				}
			} catch (IOException ex) {
				listener.onError(rt, ex);
			} catch (Exception e) {
				// If takeTask was interrupted, rt is still null when it reaches onError.
				listener.onError(rt, e);
			}
		}
	}

}
