/*
 * Polls every 3 seconds forever, ignoring interrupts: while offLine it sets updating, and on the
 * first poll back online it clears notifications once and resets updating.
 */
package com.tencent.qq;

class UICoreMonitorRunnable implements Runnable {
	final UICore core;
	
	UICoreMonitorRunnable(UICore core) {
		this.core = core;
	}
	
	@Override
	public void run() {
		while(true) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {}
			if (core.offLine) {
				core.updating = true;
			} else {
				if (core.updating) {
					//定时清除通知
					core.cancelNotifications();
					core.updating = false;
				}
			}
		}
	}
}
