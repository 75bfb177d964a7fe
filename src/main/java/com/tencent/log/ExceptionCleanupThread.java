package com.tencent.log;

// Background worker that finishes the exception handler's pending work and resets its reference.
final class ExceptionCleanupThread extends Thread {
	
	@Override
	public void run() {
		// Pending work is flushed before it is cleared.
		ExceptionHandler.flushPending();
		ExceptionHandler.clearPending();
		ExceptionHandler.cleanupThread = null;
	}
}
