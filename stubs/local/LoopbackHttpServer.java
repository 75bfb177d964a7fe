// Part of the local server replacements (stubs/local): the life of a small HTTP server on
// 127.0.0.1 that the skin and plug-in servers share.
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Binds 127.0.0.1:port (0 for any free port) and hands every request to serve; start() serves,
 * on the server's own dispatcher thread, one request at a time.
 */
public abstract class LoopbackHttpServer {
	private final HttpServer http;

	protected LoopbackHttpServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> serve(exchange));
	}

	protected abstract void serve(HttpExchange exchange) throws IOException;

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The base address of this server, e.g. "http://127.0.0.1:PORT". */
	public String getBase() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}
}
