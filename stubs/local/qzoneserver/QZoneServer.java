// Local replacement for the app's QZone server (which cannot be had): a small HTTP server on
// 127.0.0.1 that answers the app's request packets, its photo upload and the image URLs it hands
// out, from a plain text data file. The app reaches it through the system property
// qzone.server.url, e.g. -Dqzone.server.url=http://127.0.0.1:PORT/qzone.
package local.qzoneserver;

import com.qq.taf.jce.JceInputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves, under {@link #PATH}:
 * <ul>
 * <li>POST {@value #PATH}: a request packet (UniPacket with "uin", "sid", "version" and
 * "cannon", the encrypted call parameters). The reply packet holds "iRet" (0, or -5 for a
 * packet that cannot be read or a call that is not served) and "cannon", the encrypted reply
 * attributes with "ret".</li>
 * <li>POST .../upload.jsp?sid=UIN: the multipart photo upload; the answer text holds result=0.</li>
 * <li>GET {@value #PATH}/img/...: an uploaded photo's bytes (the same at each size), or a
 * placeholder PNG for every other image URL handed out.</li>
 * </ul>
 */
public class QZoneServer {
	/** The path the app posts its request packets to. */
	public static final String PATH = "/qzone";

	/** iRet of a packet that cannot be read or asks for a call that is not served. */
	static final int BAD_REQUEST = -5;

	/** The key the app encrypts "cannon" with (its QZoneContant.encodedBytes: 16 zero bytes). */
	private static final byte[] KEY = new byte[16];

	private final HttpServer http;
	private final QZoneCalls calls;
	private ExecutorService pool;

	/** Reads the data file and binds 127.0.0.1:port (0 for any free port); start() serves. */
	public QZoneServer(int port, File dataFile) throws IOException {
		this.calls = new QZoneCalls(QZoneStore.load(dataFile), this);
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public void start() {
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.start();
	}

	public void stop() {
		http.stop(0);
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the system property qzone.server.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	/** The photo upload URL in the app's form: the uin is appended after sid=. */
	public String getUploadUrl() {
		return getUrl() + "/upload.jsp?sid=";
	}

	/** Starts a server: args are the port (0 for any free one) and the data file. */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: QZoneServer <port> <data file>");
			System.exit(2);
		}
		QZoneServer server = new QZoneServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("QZone server at " + server.getUrl() + " (upload " + server.getUploadUrl() + "UIN)");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if (method.equals("POST") && path.endsWith("/upload.jsp")) {
				byte[] body = readAll(exchange.getRequestBody());
				String text = upload(exchange.getRequestURI().getRawQuery(),
						exchange.getRequestHeaders().getFirst("Content-Type"), body);
				send(exchange, 200, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
			} else if (method.equals("POST") && path.equals(PATH)) {
				send(exchange, 200, "application/octet-stream", answer(readAll(exchange.getRequestBody())));
			} else if (method.equals("GET") && path.startsWith(PATH + "/img/")) {
				char size = sizeOf(exchange.getRequestURI().getRawQuery());
				byte[] picture = calls.picture(path.substring(PATH.length() + 5, path.length() - 4));
				send(exchange, 200, picture != null ? "image/jpeg" : "image/png", picture != null ? picture
						: PlaceholderPng.solid(imageWidth(size), imageHeight(size), colourOf(path)));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} finally {
			exchange.close();
		}
	}

	/** The reply packet for a request packet. */
	byte[] answer(byte[] body) {
		int requestId = 0;
		String servant = "";
		String function = "";
		int iRet;
		UniAttribute out = new UniAttribute();
		out.a("utf8");
		try {
			// UniPacket keeps its request id, servant and function to itself; they are read here
			// from the same tags (1, 2, 3) its a(byte[]) reads them from.
			JceInputStream head = new JceInputStream(body);
			head.setServerEncoding("utf8");
			requestId = head.read(0, 1, false);
			servant = orEmpty(head.readString(2, false));
			function = orEmpty(head.readString(3, false));

			UniPacket request = new UniPacket();
			request.a("utf8");
			request.a(body);
			Object uin = request.b("uin");
			UniAttribute in = new UniAttribute();
			in.a("utf8");
			in.a(new Cryptor().a((byte[]) request.b("cannon"), KEY));
			iRet = calls.handle(servant, function, uin instanceof Number ? ((Number) uin).longValue() : 0L, in, out)
					? 0 : BAD_REQUEST;
		} catch (RuntimeException e) {
			iRet = BAD_REQUEST;
		}
		UniPacket reply = new UniPacket();
		reply.a("utf8");
		reply.a(requestId);
		reply.c(servant);
		reply.d(function);
		reply.a("iRet", Integer.valueOf(iRet));
		if (iRet == 0) {
			reply.a("cannon", new Cryptor().b(out.a(), KEY));
		}
		return reply.a();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** The answer text for a multipart upload; result=0 when the photo was stored. */
	private String upload(String query, String contentType, byte[] body) throws UnsupportedEncodingException {
		long uin = 0L;
		if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("sid=")) {
					try {
						uin = Long.parseLong(param.substring(4));
					} catch (NumberFormatException e) {
						uin = 0L;
					}
				}
			}
		}
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (uin <= 0L || b < 0) {
			return "result=" + BAD_REQUEST + "\n";
		}
		Map<String, String> fields = new HashMap<String, String>();
		byte[] picture = null;
		String text = new String(body, "ISO-8859-1");
		String delimiter = "--" + contentType.substring(b + 9).trim();
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			int next = text.indexOf("\r\n" + delimiter, start);
			if (next < 0 || !text.startsWith("\r\n", start)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = text.substring(start + 2, headersEnd);
				String name = headerParam(headers, "name");
				if (name != null) {
					if (headerParam(headers, "filename") != null) {
						if (name.equals("picFile") && next > headersEnd + 4) {
							picture = Arrays.copyOfRange(body, headersEnd + 4, next);
						}
					} else {
						fields.put(name, new String(body, headersEnd + 4, next - headersEnd - 4, "UTF-8"));
					}
				}
			}
			at = next + 2;
		}
		if (picture == null) {
			return "result=" + BAD_REQUEST + "\n";
		}
		return calls.upload(uin, fields, picture);
	}

	/** The value of name="..." in a part's Content-Disposition header, or null. */
	private static String headerParam(String headers, String param) {
		String key = " " + param + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			key = ";" + param + "=\"";
			i = headers.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int end = headers.indexOf('"', i + key.length());
		return end < 0 ? null : headers.substring(i + key.length(), end);
	}

	/**
	 * URL of the image for key; the size letter ('s' small, 'm' medium, 'b' big) is
	 * the query, which the app turns from 's' into 'b' for the big view.
	 */
	String imageUrl(String key, char size) {
		StringBuilder url = new StringBuilder(getUrl()).append("/img");
		try {
			for (String part : key.split("/")) {
				url.append('/').append(URLEncoder.encode(part, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.append(".png?").append(size).toString();
	}

	private static char sizeOf(String query) {
		return query == null || query.length() == 0 ? 'm' : query.charAt(0);
	}

	static int imageWidth(char size) {
		return size == 's' ? 120 : (size == 'b' ? 640 : 320);
	}

	static int imageHeight(char size) {
		return size == 's' ? 90 : (size == 'b' ? 480 : 240);
	}

	/** A mid-tone colour picked by the image path, so different images look different. */
	private static int colourOf(String path) {
		return (path.hashCode() & 0x7f7f7f) | 0x404040;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
