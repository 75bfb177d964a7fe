package com.tencent.gqq2010.core.comm;

/**
 * Watches the connection of a CommEngine: socket errors (40 connect, 41 read, 42 write, 80
 * security), incoming traffic, and the connection-level replies and pushes (0x49, 0x50, 0x51, 0x66,
 * 0x75, 0x8b) that it receives as an ImListener.
 */
public interface NetMonitor extends ImListener {
	/** Data arrived, so the connection works again. */
	void resetFailCount();

	void onSocketError(int status, String message);
}
