package common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tests' HTTP server on 127.0.0.1. Without a handler it serves the stand-in update server's
 * folder (with overrides by path); it also answers requests in absolute form, as a proxy gets
 * them. Every request is logged as "METHOD URI" and its body kept.
 */
public class TestHttpServer implements HttpHandler {
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, byte[]> overrides = new ConcurrentHashMap<String, byte[]>();
	public volatile String lastContentType;
	public volatile byte[] lastBody;
	private final HttpServer server;
	private final HttpHandler handler;

	public TestHttpServer(HttpHandler handler) throws IOException {
		this.handler = handler;
		// Port 0 lets the system choose a free port, which port() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String port() {
		return String.valueOf(server.getAddress().getPort());
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		log.add(ex.getRequestMethod() + " " + ex.getRequestURI());
		lastContentType = ex.getRequestHeaders().getFirst("Content-Type");
		// The body is read before the handler runs, so handlers get a stream that is already
		// drained.
		lastBody = readAll(ex.getRequestBody());
		if (handler != null) {
			handler.handle(ex);
			return;
		}
		String path = ex.getRequestURI().getPath();
		// An override wins over a file at the same path. getPath() drops the query, and for
		// absolute proxy-style URIs it also drops the scheme and host, so both request forms map
		// to the same file.
		byte[] body = overrides.get(path);
		File f = new File("stubs/update-server" + path);
		if (body == null && f.isFile())
			body = Files.readAllBytes(f.toPath());
		reply(ex, body == null ? 404 : 200, body);
	}

	public static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		// A length of -1 tells the server there is no body at all; the 404 replies use it.
		ex.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}

	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies in 4 KB chunks until the stream reports its end.
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
