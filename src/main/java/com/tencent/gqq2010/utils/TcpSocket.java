/*
 * TCP client whose run method connects, starts a TcpSendLoop thread for sendQueue, then polls
 * available() and passes each chunk read to the listener's onDataReceived. onSocketEvent receives
 * 40 for a failed connect, 41 for a read failure, 42 for a write failure and 80 for a
 * SecurityException. The threads share connected, stopped, output and sendQueue, and coordinate
 * through wait/notify on this object and on sendQueue. The expected order of calls is configure,
 * open, then send; stop or release ends both loops.
 */
package com.tencent.gqq2010.utils;

import com.tencent.log.UploadDataHandle;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class TcpSocket implements Runnable {

	private static long totalReadBytes = 0L; ///< 总接收字节
	private static long totalWriteBytes = 0L; ///< 总发送字节

	/**
	 * Static and shared by every instance: each counter moves into its total once it exceeds 3000
	 * bytes.
	 */
	private static long readBytes = 0L; ///< 最近一段时间内接收字节
	static long writeBytes = 0L; ///< 最近一段时间内发送字节

	public int port; ///< 端口号
	public int timeout; ///< 请求超时时间

	private String url; ///< 请求URL

	private Socket socket = null; ///< Socket

	private InputStream input = null; ///< 读取输入流
	OutputStream output = null; ///< 写入输出流

	SocketDataListener listener; ///< 事件监听

	private int errorCount = 0; ///< 连续出错次数

	boolean stopped; ///< 是否需要停止工作线程
	boolean connected; ///< 是否已连接

	private Thread connectThread = null; ///< 连接请求线程

	private Runnable readerTask; ///< 数据发送任务
	private Thread readThread = null; ///< 数据发送线程

	Vector sendQueue = new Vector(); ///< 待发送数据队列

	/**
	 * 构造
	 */
	public TcpSocket() {
		connectThread = new Thread(this);
	}

	/**
	 * 关闭连接
	 */
	final void closeConnection() {
		connected = false;

		if (output != null) {
			
			try {
				output.close();
				synchronized (this) {
					output = null;
				}
			} catch (Exception e) {
				;
			}
		}

		if (input != null) {
			
			try {
				input.close();
				synchronized (this) {
					input = null;
				}
			} catch (Exception e) {
				;
			}
		}

		if (socket != null) {
			
			try {
				socket.close();
			} catch (Exception e) {
				;
			}
		}

		// 如果需要停止工作线程则清空请求队列列表，仅适用于终止整个Socket的过程
		if (stopped) {
			synchronized (sendQueue) {
				sendQueue.removeAllElements();
				sendQueue.notify();
			}
		}
	}

	/**
	 * 启动发送线程
	 */
	private void startReadThread() {
		readerTask = new TcpSendLoop(this);
		readThread = new Thread(readerTask);
		readThread.start();
	}

	/**
	 * 滚动读计数
	 */
	private static void rollReadCounter() {
		totalReadBytes += readBytes;
		readBytes = 0;
	}

	/**
	 * 滚动写计数
	 */
	static void rollWriteCounter() {
		totalWriteBytes += writeBytes;
		writeBytes = 0;
	}

	/**
	 * 打开Socket，用于发出连接请求。
	 */
	public void open() {
		// The connect thread is also the reader loop. While it runs, a dropped connection is
		// redialled on a separate thread; otherwise a new thread runs all of run().
		if (connectThread.isAlive()) {
			if (!isConnected()) {
				reconnect();
			}
		} else {

			connectThread = new Thread(this);
			connectThread.start();
		}
	}

	/**
	 * 设置请求URL
	 * 
	 * @param in
	 *            请求URL
	 */
	public void setUrl(String in) {
		url = in;
	}

	/**
	 * 配置Socket
	 * 
	 * @param url
	 *            请求URL
	 * @param timeout
	 *            请求超时时间
	 * @param port
	 *            端口号
	 * @param listener
	 *            事件监听
	 */
	public void configure(String url, int timeout, int port,
			SocketDataListener listener) {
		try {
			setUrl(url);

			this.timeout = timeout;
			this.port = port;

			this.listener = listener;
		} catch (IllegalArgumentException ignore) {
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 *            待发送数据
	 */
	public void send(byte[] data) {
		enqueue(data, true);
	}

	/**
	 * 发送队列
	 * 
	 * @param data
	 *            待发送数据
	 * @param notify
	 *            是否立即通知
	 */
	public void enqueue(byte[] data, boolean notify) {
		// Null data or arrays longer than 65533 bytes are dropped without any notice.
		if (data == null || data.length > 65533) {
			return;
		}

		synchronized (sendQueue) {
			sendQueue.addElement(data);

			// With notify false the data waits until the sender's current wait ends, up to 10 s.
			if (notify) {
				sendQueue.notify();
			}
		}
	}

	/**
	 * 是否已连接
	 * 
	 * @return 已连接
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * 重新连接
	 */
	public void reconnect() {
		(new Thread(
				new TcpConnectTask(this))).start();
	}

	public boolean connect() {
		String message = null;
		// 打开连接
		boolean isBroken = true;
		try {
			if(url == null||url.length()<=0){
				
			}
			String host = "";
			String port = "0";
			int idx_port = url.indexOf(':', "socket://".length());
			if (idx_port < 0)
				host = url.substring("socket://".length());
			else {
				host = url.substring("socket://".length(), idx_port);
				port = url.substring(idx_port + 1);
			}
			QLog.d("Connect URL", host+":"+port);
			InetSocketAddress socketAddress = new InetSocketAddress(host,
					Integer.parseInt(port));
			socket = new Socket();

			// 两个IO流
			socket.connect(socketAddress, timeout);
			output = socket.getOutputStream();
			input = socket.getInputStream();

			// 标注为连接成功
			connected = true;

			// 通知所有忙等待连接的线程完成连接
			synchronized (this) {
				notifyAll();
			}

			// 通知发送线程
			synchronized (sendQueue) {
				sendQueue.notify();
			}
			isBroken = false;

			// 抛出异常时断开
		} catch (SecurityException exc) {
			;

			if (listener != null) {
				listener.onSocketEvent(80, null, this);
			}
			return false;
		} catch (IllegalArgumentException exc) {
			;
			message = exc.getMessage();

		} catch (IOException exc) {
			;
			message = exc.getMessage();

		} catch (Exception exc) {
			;
			message = exc.getMessage();
		}

		if (isBroken) {
			if (listener != null) {
				listener.onSocketEvent(40, message, this);
			}
			return false;
		}
		return true;
	}

	/**
	 * 停止Socket通信
	 */
	public void stop() {
		stopped = true;
		closeConnection();
	}

	/**
	 * 获取可读字节数
	 * 
	 * @return 可读字节数
	 * @throws IOException
	 *             连续出错超过20次时抛出
	 */
	public int available() throws IOException {
		// Counts consecutive failures. Once there are more than 20, the finally block throws
		// IOException, overriding the return, and run treats that as a broken connection.
		int count = 0;

		try {
			if (input != null) {
				count = input.available();

				errorCount = 0;
			}
		} catch (Throwable ex) {
			++errorCount;
			return count;
		} finally {
			if (errorCount > 20) {
				errorCount = 0;

				throw new IOException();
			}
		}

		return count;
	}

	/**
	 * 释放Socket对象
	 */
	public void release() {
		// The listener is cleared first, so failures caused by the shutdown are not reported.
		listener = null;
		sendQueue.removeAllElements();
		stop();

	}

	/**
	 * 线程task，等待：读取数据
	 */
	@Override
	public void run() {
		if (!connect()) {
			return;
		}

		// 开始发送线程
		if (readerTask == null) {
			startReadThread();
		}

		// 线程主循环
		String message = "123";
		boolean isBroken = false;

		// checkAvailable holds only for the first data wait: 100 polls of 100 ms with no data
		// (about 10 s) throw a timeout; later waits poll without limit.
		for (boolean checkAvailable = true; !stopped;) {
			try {
				// While disconnected, run waits up to 10 s for connect's notifyAll; after that,
				// checkAvailable is cleared and the loop starts again.
				if (!connected)
					synchronized (this) {
						wait(10000);
					}

				int k = 0;
				int waits = 0;
				while (connected) {
					k = available();

					if (k != 0) {
						break;
					}

					// 仅在首次等待数据时检查超时
					if (waits++ >= 100 && checkAvailable) {
						throw new Exception("网络超时");
					}

					Thread.sleep(100);
				}
				checkAvailable = false;

				if (!connected) {
					continue;
				}

				// The buffer is sized to the bytes available, but read may return fewer, so
				// listeners must use k rather than data.length.
				final byte[] data = new byte[k];

				k = input.read(data);

				readBytes += k;
				if (readBytes > 3000) {
					rollReadCounter();
				}

				if (stopped) {
					break;
				}

				UploadDataHandle.recordFlow(false, true, k);

				if(listener!=null){
					listener.onDataReceived(data, k, this);
				}

			} catch (InterruptedException e) {
			} catch (EOFException exc) {
				message = exc.toString();
				isBroken = true;
			} catch (IOException exc) {
				message = exc.toString();
				isBroken = true;
			} catch (Exception exc) {
				message = exc.toString();
				isBroken = true;
			}

			// The connection is closed and event 41 reported; unless stopped, the loop then waits
			// for a reconnect.
			if (isBroken) {
				closeConnection();
				isBroken= false;
				if (listener!=null){
					listener.onSocketEvent(41, message, this);
				}
			}
		}
	}
}
