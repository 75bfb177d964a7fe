// Local replacement for the app's skin server (the skin list page and the skin package and icon
// downloads, which cannot be had): a small HTTP server on 127.0.0.1 that builds the skin list
// from a data folder and serves the files in it. The app reaches it through the system property
// skin.server.url, e.g. -Dskin.server.url=http://127.0.0.1:PORT/apkskin.jsp.
package local.skinserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;

import local.LoopbackHttpServer;

/**
 * Serves:
 * <ul>
 * <li>GET {@value #LIST_PATH}: the skin list as the app's DownloadProcessor reads it: an XML
 * document of {@code <item>} elements with {@code title}, {@code downdir}, {@code file},
 * {@code size}, {@code icon} and {@code packagename}, each value in a {@code data} attribute; one
 * item per line of the data folder's skins.txt, the download directory being this server's
 * {@value #FILES_PATH}.</li>
 * <li>GET and HEAD {@value #FILES_PATH}NAME: the file NAME of the data folder.</li>
 * </ul>
 */
public class SkinServer extends LoopbackHttpServer {
	public static final String LIST_PATH = "/apkskin.jsp";
	public static final String FILES_PATH = "/skins/";

	private final File data;

	/** Binds 127.0.0.1:port (0 for any free port) for the data folder; start() serves. */
	public SkinServer(int port, File dataFolder) throws IOException {
		super(port);
		data = dataFolder;
	}

	/** The value for the system property skin.server.url. */
	public String getUrl() {
		return getBase() + LIST_PATH;
	}

	/** Starts a server: args are the port (0 for any free one) and the data folder. */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: SkinServer <port> <data folder>");
			System.exit(2);
		}
		SkinServer server = new SkinServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("Skin server at " + server.getUrl());
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			File file = path.startsWith(FILES_PATH) ? new File(data, path.substring(FILES_PATH.length())) : null;
			if (method.equals("GET") && path.equals(LIST_PATH)) {
				send(exchange, "text/xml; charset=utf-8", list().getBytes("UTF-8"));
			} else if ((method.equals("GET") || method.equals("HEAD")) && file != null && file.isFile()
					&& file.getParentFile().equals(data) && !file.getName().equals("skins.txt")) {
				if (method.equals("HEAD")) {
					exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
					exchange.sendResponseHeaders(200, -1);
				} else {
					send(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/** The skin list built from skins.txt. */
	String list() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<skins>\n");
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(data, "skins.txt")), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				String pkgFile = f[2].trim();
				long kb = (new File(data, pkgFile).length() + 1023) / 1024;
				xml.append("<item>")
						.append(value("title", f[0].trim()))
						.append(value("downdir", getBase() + FILES_PATH))
						.append(value("file", pkgFile))
						.append(value("size", kb + "K"))
						.append(value("icon", f[3].trim()))
						.append(value("packagename", f[1].trim()))
						.append("</item>\n");
			}
		} finally {
			in.close();
		}
		return xml.append("</skins>\n").toString();
	}

	private static String value(String name, String data) {
		return "<" + name + " data=\"" + data.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>";
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
