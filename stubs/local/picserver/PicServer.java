// Local replacement for the group-picture download server of the app's IM service (which cannot
// be had): a small HTTP server on 127.0.0.1 that hands out the pictures named in group messages,
// from a directory. The app reaches it through the system property gqq.picserver
// ("127.0.0.1:PORT,127.0.0.1:PORT": the address and its backup, see ImageTransThread).
package local.picserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;

/**
 * GET {@value #PATH}?pic=NAME&amp;gid=...: the file NAME of the directory, in the form the app's
 * ImageTransThread reads: four head bytes, the second of them the key, then the file with each
 * byte XOR the key. A name that is not there, or that leaves the directory, gets 404.
 */
public class PicServer {
    static final String PATH = "/cgi/svr/chatimg/get";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final File dir;

    /** Binds 127.0.0.1:port (0 = any free port); start() begins serving the files of dir. */
    public PicServer(int port, File dir) throws IOException {
        this.dir = dir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public void start() {
        http.start();
    }

    public void close() {
        http.stop(0);
    }

    /** The value for gqq.picserver: this server as the address and as its backup. */
    public String getHosts() {
        String host = "127.0.0.1:" + http.getAddress().getPort();
        return host + "," + host;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            File f = file(ex.getRequestURI().getRawQuery());
            if (f == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            // any key byte but 0
            int key = 1 + RANDOM.nextInt(0xfe);
            byte[] body = new byte[4 + data.length];
            body[1] = (byte) key;
            for (int i = 0; i < data.length; i++) {
                body[4 + i] = (byte) (data[i] ^ key);
            }
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            ex.close();
        }
    }

    /** The file the "pic" parameter names, or null. */
    private File file(String query) throws IOException {
        if (query == null) {
            return null;
        }
        for (String part : query.split("&")) {
            if (part.startsWith("pic=")) {
                String name = URLDecoder.decode(part.substring(4), "UTF-8");
                File f = new File(dir, name);
                boolean inside = f.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile());
                return inside && f.isFile() ? f : null;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        PicServer server = new PicServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Picture server listening; gqq.picserver=" + server.getHosts());
        Thread.currentThread().join();
    }
}
