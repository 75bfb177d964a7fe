/*
 * Sender loop for a TcpSocket. Until stopped, it writes queued byte arrays in order, waiting on
 * the socket while disconnected and on sendQueue while the queue is empty. A failed write closes
 * the connection and reports event 42 to the listener.
 */
package com.tencent.gqq2010.utils;

import com.tencent.log.UploadDataHandle;

/**
 * 等待数据发送
 * 
 */
class TcpSendLoop implements Runnable {
	final TcpSocket socket;

	TcpSendLoop(TcpSocket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		String message;
		for (; !socket.stopped;) {
			if (!socket.connected) {
				synchronized (socket) {
					try {
						socket.wait(10000);
					} catch (InterruptedException e) {
					}
				}
				continue;
			}
			message = null;
			if (socket.sendQueue.isEmpty()) {
			} else {
				try {
					// The head is removed only after a successful write, so after a failure it
					// stays queued and is sent again once the connection is back.
					final byte[] data = (byte[]) socket.sendQueue
							.elementAt(0);
					if (socket.stopped) {
						break;
					}
					UploadDataHandle.recordFlow(false, false, data.length);
					socket.output.write(data);
					socket.output.flush();

					TcpSocket.writeBytes += data.length;
					if (TcpSocket.writeBytes > 3000) {
						TcpSocket.rollWriteCounter();
					}

					socket.sendQueue.removeElement(data);
				} catch (Exception e) {
					message = e.getMessage();

					socket.closeConnection();

					if (socket.listener != null) {
						socket.listener.onSocketEvent(42, message, socket);
					}

				}
			}

			// The wait is capped at 10 s, so a notify missed before waiting only delays sending.
			synchronized (socket.sendQueue) {
				if (socket.sendQueue.size() == 0) {
					try {
						socket.sendQueue.wait(10000);		
					} catch (InterruptedException ex) {
					}
				}
			}
		}
	}
}
