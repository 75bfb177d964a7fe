// Local replacement for the app's plug-in server (the handshake after login that offers plug-ins,
// the reports of the user's choice and the plug-in package downloads) and for the download host of
// the client update package, which cannot be had: a small HTTP server on 127.0.0.1 that answers
// from a message list (plugins.txt) and serves the files beside it. The app reaches it through the
// system property plugin.server.url, e.g. -Dplugin.server.url=http://127.0.0.1:PORT/plugin.
package local.pluginserver;

import PeldaVan.PkgInfo;
import PeldaVan.ReqClientReport;
import PeldaVan.ReqHandshakePack;
import PeldaVan.ResClientReport;
import PeldaVan.ResHandshakePack;

import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.tencent.qq.jce.wup.UniPacket;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import local.LoopbackHttpServer;

/**
 * Serves:
 * <ul>
 * <li>POST {@value #PLUGIN_PATH}: a UniPacket whose "req" is a ReqHandshakePack or a
 * ReqClientReport, answered with a UniPacket whose "res" is a ResHandshakePack or a
 * ResClientReport.</li>
 * <li>GET {@value #FILES_PATH}NAME: the file NAME of the list's folder (404 when it is not
 * there).</li>
 * </ul>
 * A handshake with guid 0 gets a new guid; the guid then names the client. Its handshakes report
 * the last offered package installed (state 1) or not, its reports the offers it refused. The
 * answer is the first message of the list that the client has not refused and whose type fits
 * the package's state (5 and 6 installed, the others not); when none is left the answer carries
 * code {@value #NOTHING_TO_OFFER} and no message.
 */
public class PluginServer extends LoopbackHttpServer {
	public static final String PLUGIN_PATH = "/plugin";
	public static final String FILES_PATH = "/files/";
	public static final byte NOTHING_TO_OFFER = 1;

	/** What the server has learnt of one client. */
	private static class Client {
		final Set<String> installed = new HashSet<String>();
		final Set<Integer> refused = new HashSet<Integer>();
	}

	private final File list;
	private final Map<Integer, Client> clients = new HashMap<Integer, Client>();
	private final List<JceStruct> requests = new CopyOnWriteArrayList<JceStruct>();
	private int lastGuid = 0;

	/** Binds 127.0.0.1:port (0 for any free port) for the message list; start() serves. */
	public PluginServer(int port, File messageList) throws IOException {
		super(port);
		list = messageList;
	}

	/** The value for the system property plugin.server.url. */
	public String getUrl() {
		return getBase() + PLUGIN_PATH;
	}

	/** The handshakes and reports received so far, in order. */
	public List<JceStruct> requests() {
		return requests;
	}

	/** Starts a server: args are the port (0 for any free one) and the message list. */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: PluginServer <port> <plugins.txt>");
			System.exit(2);
		}
		PluginServer server = new PluginServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("Plug-in server at " + server.getUrl());
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			File file = path.startsWith(FILES_PATH) ? new File(list.getParentFile(), path.substring(FILES_PATH.length())) : null;
			if (method.equals("POST") && path.equals(PLUGIN_PATH)) {
				UniPacket in = new UniPacket();
				in.a(exchange.getRequestBody().readAllBytes());
				Object req = in.b("req");
				UniPacket out = new UniPacket();
				if (req instanceof ReqHandshakePack) {
					requests.add((JceStruct) req);
					out.a("res", handshake((ReqHandshakePack) req));
				} else if (req instanceof ReqClientReport) {
					requests.add((JceStruct) req);
					out.a("res", report((ReqClientReport) req));
				} else {
					exchange.sendResponseHeaders(400, -1);
					return;
				}
				send(exchange, out.a());
			} else if (method.equals("GET") && file != null && file.isFile()
					&& file.getParentFile().equals(list.getParentFile()) && !file.equals(list)) {
				send(exchange, Files.readAllBytes(file.toPath()));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	private Client client(int guid) {
		Client client = clients.get(guid);
		if (client == null) {
			client = new Client();
			clients.put(guid, client);
		}
		return client;
	}

	private ResHandshakePack handshake(ReqHandshakePack req) throws IOException {
		int guid = req.nGuid != 0 ? req.nGuid : ++lastGuid;
		Client client = client(guid);
		for (int i = 0; req.nPkgIds != null && i < req.nPkgIds.size(); i++) {
			PkgInfo pkg = req.nPkgIds.get(i);
			if (pkg.nState == 1) {
				client.installed.add(pkg.sPkgId);
			} else {
				client.installed.remove(pkg.sPkgId);
			}
		}
		ResHandshakePack res = new ResHandshakePack();
		res.setNGuid(guid);
		Map<Integer, String> tips = new HashMap<Integer, String>();
		res.setMapTip(tips); // every field is written, this one also when nothing is offered
		for (String[] f : messages()) {
			int msgId = Integer.parseInt(f[0]);
			byte type = Byte.parseByte(f[1]);
			boolean forInstalled = type == 5 || type == 6;
			if (client.refused.contains(msgId) || forInstalled != client.installed.contains(f[4])) {
				continue;
			}
			tips.put(0, f[2]);
			tips.put(1, f[3]);
			res.setNMsgId(msgId);
			res.setNMsgType(type);
			res.setSNext(f[4]);
			res.setSInst(getBase() + FILES_PATH + f[5]);
			return res;
		}
		res.setNCode(NOTHING_TO_OFFER);
		return res;
	}

	private ResClientReport report(ReqClientReport req) {
		if (req.nUserSel == 0) {
			client(req.nGuid).refused.add(req.nMsgId);
		}
		return new ResClientReport((byte) 0);
	}

	/** The lines of the message list, each split into its six fields. */
	private List<String[]> messages() throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			out.add(f);
		}
		return out;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
