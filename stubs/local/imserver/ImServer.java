/*
 * Local replacement for the app's IM server (which cannot be had): a small TCP server on
 * 127.0.0.1 that speaks the app's own packet protocol, so the app can log in, load its buddies
 * and groups, and chat through it.
 */
package local.imserver;

import com.tencent.gqq2010.utils.PkgTools;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on 127.0.0.1 and serves each connection on its own thread (see {@link Session}). Keeps
 * who is online and holds pushes for users that are not, until they log in.
 * <p>
 * Use: {@code ImServer s = new ImServer(0, dataFile); s.start(); ... s.getPort(); ...
 * s.close();} or from the command line {@code java local.imserver.ImServer PORT [DATA_FILE]}.
 * Without a data file the server reads stubs/local/imserver/accounts.txt, or the resource
 * local/imserver/accounts.txt on the class path.
 */
public class ImServer implements Closeable {
	public static final String DEFAULT_DATA = "stubs/local/imserver/accounts.txt";
	private static final String DATA_RESOURCE = "local/imserver/accounts.txt";

	/** Statuses as the app uses them. */
	public static final int ONLINE = 10;
	public static final int OFFLINE = 20;
	public static final int AWAY = 30;
	public static final int INVISIBLE = 40;

	final Directory dir;
	private final ServerSocket listener;
	private Thread acceptThread;
	private volatile boolean closed;

	private final Map<Long, Session> online = new HashMap<Long, Session>();
	private final Map<Long, List<Push>> held = new HashMap<Long, List<Push>>();
	private final List<Session> sessions = new ArrayList<Session>();
	private local.fileserver.FileServer files;

	/** A packet body waiting for its receiver. */
	static class Push {
		final short cmd;
		final byte[] body;

		Push(short cmd, byte[] body) {
			this.cmd = cmd;
			this.body = body;
		}
	}

	/** Binds 127.0.0.1:port (0 = any free port) and reads the data; start() begins serving. */
	public ImServer(int port, Directory dir) throws IOException {
		this.dir = dir;
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public ImServer(int port, String dataFile) throws IOException {
		this(port, loadData(dataFile));
	}

	public ImServer(int port) throws IOException {
		this(port, (String) null);
	}

	/** The data file at the path, else the default file, else the class path resource. */
	public static Directory loadData(String path) throws IOException {
		if (path != null) {
			return Directory.load(new File(path));
		}
		File f = new File(DEFAULT_DATA);
		if (f.isFile()) {
			return Directory.load(f);
		}
		InputStream in = ImServer.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
		if (in == null) {
			throw new IOException("no data file: " + DEFAULT_DATA);
		}
		try {
			return Directory.load(in);
		} finally {
			in.close();
		}
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	/** socket://127.0.0.1:port, the form the app takes as a server address. */
	public String getUrl() {
		return "socket://127.0.0.1:" + getPort();
	}

	public Directory getDirectory() {
		return dir;
	}

	/** The offline file server the 0x90 replies point at, started on first use. */
	public synchronized local.fileserver.FileServer files() throws IOException {
		if (files == null) {
			files = new local.fileserver.FileServer();
		}
		return files;
	}

	public synchronized void start() {
		if (acceptThread != null) {
			return;
		}
		acceptThread = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "imserver-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = listener.accept();
				Session session = new Session(this, s);
				synchronized (this) {
					if (closed) {
						s.close();
						return;
					}
					sessions.add(session);
				}
				Thread t = new Thread(session, "imserver-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (closed) {
					return;
				}
			}
		}
	}

	/** Stops listening and drops every connection. */
	public void close() {
		List<Session> all;
		synchronized (this) {
			closed = true;
			all = new ArrayList<Session>(sessions);
			sessions.clear();
			online.clear();
		}
		try {
			listener.close();
		} catch (IOException e) {
		}
		for (Session s : all) {
			s.close();
		}
		synchronized (this) {
			if (files != null) {
				files.close();
				files = null;
			}
		}
		if (acceptThread != null) {
			try {
				acceptThread.join(2000);
			} catch (InterruptedException e) {
			}
		}
	}

	// ---- who is online ----

	/** The status others see: invisible counts as offline. */
	static int visible(int status) {
		return status == INVISIBLE ? OFFLINE : status;
	}

	synchronized Session sessionOf(long uin) {
		return online.get(uin);
	}

	/** The status of uin as its buddies see it. */
	synchronized int statusOf(long uin) {
		Session s = online.get(uin);
		return s == null ? OFFLINE : visible(s.status);
	}

	/** Records the login; a session already logged in with the same uin is told and dropped. */
	void loggedIn(Session s) {
		Session old;
		synchronized (this) {
			old = online.put(s.uin, s);
		}
		if (old != null && old != s) {
			old.kickOff();
		}
		pushStatus(s.uin);
	}

	void loggedOut(Session s) {
		boolean was;
		synchronized (this) {
			was = online.get(s.uin) == s;
			if (was) {
				online.remove(s.uin);
			}
		}
		if (was) {
			pushStatus(s.uin);
		}
	}

	synchronized void ended(Session s) {
		sessions.remove(s);
	}

	/** Tells the online users that have uin as a buddy its status (0x58). */
	void pushStatus(long uin) {
		int status = statusOf(uin);
		byte[] body = new byte[6];
		PkgTools.writeUInt(body, 0, uin);
		PkgTools.writeShort(body, 4, (short) status);
		List<Directory.Account> watchers;
		synchronized (dir) {
			watchers = dir.watchersOf(uin);
		}
		for (Directory.Account a : watchers) {
			Session w = sessionOf(a.uin);
			if (w != null && w.ready) {
				w.push((short) 0x58, body);
			}
		}
	}

	/** Sends the push to uin now, or holds it until uin has logged in. */
	void deliver(long uin, short cmd, byte[] body) {
		Session s;
		synchronized (this) {
			s = online.get(uin);
			if (s == null || !s.ready) {
				List<Push> list = held.get(uin);
				if (list == null) {
					list = new ArrayList<Push>();
					held.put(uin, list);
				}
				list.add(new Push(cmd, body));
				return;
			}
		}
		s.push(cmd, body);
	}

	/** Takes the pushes held for uin. */
	synchronized List<Push> takeHeld(long uin) {
		List<Push> list = held.remove(uin);
		return list == null ? new ArrayList<Push>() : list;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		String data = args.length > 1 ? args[1] : null;
		ImServer server = new ImServer(port, data);
		server.start();
		System.out.println("IM server listening on " + server.getUrl());
		Thread.currentThread().join();
	}
}
