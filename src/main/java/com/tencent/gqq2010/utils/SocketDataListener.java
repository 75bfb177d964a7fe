package com.tencent.gqq2010.utils;

/**
 * Receives what a TcpSocket reads, and its error events (40 connect, 41 read, 42 write, 80
 * security).
 */
public interface SocketDataListener {
	void onDataReceived(byte[] data, int size, TcpSocket socket);

	void onSocketEvent(int event, String message, TcpSocket socket);
}
