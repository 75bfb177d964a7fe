/*
 * Runnable that shows the load-failed toast only when success is false; a true value does nothing.
 */
package com.tencent.qq;

class DelayedToastRunnable implements Runnable{
	
	final BasicUIHandler handler;
	
	 final boolean success;
	
	DelayedToastRunnable(BasicUIHandler handler, boolean success) {
		this.handler=handler;
		this.success=success;
	}

	public void run() {
		if (!success)
            UICore.getInstance().showToast(R.string.load_mic_or_mh_failed);
	}
}
