/*
 * Runs TcpSocket.connect on the thread that executes it; reconnect uses this.
 */
package com.tencent.gqq2010.utils;

class TcpConnectTask implements Runnable {
	final TcpSocket socket;

	TcpConnectTask(TcpSocket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		socket.connect();
	}
}
