/*
 * Exercises HttpHelper against a local server whose answer() handler serves fixed paths: a gzipped
 * body, a charset-tagged body, a body that is broken off, a redirect, a plain 200 and a 404. Each
 * test checks both what HttpHelper returns and what the server logged or received. Together they
 * cover GET query strings, url-encoded and multipart POST bodies, redirects, saving to a file and
 * requests sent through a proxy.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpHelperTest {
	private TestHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestHttpServer(HttpHelperTest::answer);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * /gzip: the query back, gzipped in EUC-KR; /spaced: EUC-KR with "; charset"; /cut: 200 broken
	 * off mid-body; /moved: 307 to /plain; /plain: "plain"; else 404.
	 */
	private static void answer(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/gzip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bos);
			// The text is encoded in EUC-KR and then compressed, so the client must gunzip first
			// and then decode with the charset named in Content-Type.
			gz.write(("한글:" + ex.getRequestURI().getRawQuery()).getBytes("EUC-KR"));
			gz.close();
			ex.getResponseHeaders().add("Content-Encoding", "gzip");
			ex.getResponseHeaders().add("Content-Type", "text/plain;charset=EUC-KR");
			TestHttpServer.reply(ex, 200, bos.toByteArray());
		} else if (path.equals("/spaced")) {
			// The space after the semicolon checks that charset parsing accepts more than one
			// header form.
			ex.getResponseHeaders().add("Content-Type", "text/plain; charset=EUC-KR");
			TestHttpServer.reply(ex, 200, "한글".getBytes("EUC-KR"));
		} else if (path.equals("/cut")) {
			// A length of 0 means a chunked reply with no declared length, so the client sees the
			// body is short only when the handler throws and the exchange is cut off.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("part".getBytes());
			ex.getResponseBody().flush();
			throw new IllegalStateException("connection dropped");
		} else if (path.equals("/moved")) {
			// The Location is absolute and built from the request's Host header, so it points back
			// at this same server.
			ex.getResponseHeaders().add("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + "/plain");
			TestHttpServer.reply(ex, 307, null);
		} else {
			TestHttpServer.reply(ex, path.equals("/plain") ? 200 : 404, path.equals("/plain") ? "plain".getBytes() : null);
		}
	}

	@Test
	public void getSendsParamsAsQueryAndDecodesGzipAndCharset() {
		HttpHelper helper = new HttpHelper(server.base() + "/gzip");
		helper.addParam("q", "a b");
		// The space in the value is sent as + in the query.
		assertEquals("한글:q=a+b", helper.getResponseAsString());
		assertEquals("한글", new HttpHelper(server.base() + "/spaced").getResponseAsString());
	}

	@Test
	public void postSendsUrlEncodedForm() {
		HttpHelper helper = new HttpHelper(HttpHelper.Method.POST, server.base() + "/plain");
		helper.addParam("k", "v 1");
		assertEquals("plain", helper.getResponseAsString());
		assertEquals("POST /plain", server.log.get(0));
		// The prefix check allows a charset parameter after the media type.
		assertTrue(server.lastContentType.startsWith("application/x-www-form-urlencoded"));
		assertEquals("k=v+1", new String(server.lastBody));
	}

	@Test
	public void attachmentMakesMultipartPost() throws Exception {
		File f = File.createTempFile("attach", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), "FILEBYTES".getBytes());
		HttpHelper helper = new HttpHelper(HttpHelper.Method.POST, server.base() + "/plain");
		helper.addParam("name", "value");
		helper.addAttach("file", f);
		assertEquals("plain", helper.getResponseAsString());
		assertEquals("POST /plain", server.log.get(0));
		// Adding a file switches the POST to multipart, with the boundary named in the header.
		assertTrue(server.lastContentType.startsWith("multipart/form-data; boundary="));
		String body = new String(server.lastBody);
		// Each plain field becomes a part that names the field in its header, followed by a blank
		// line and the value.
		assertTrue(body, body.contains("FILEBYTES") && body.contains("name=\"name\"\r\n\r\nvalue"));
	}

	@Test
	public void redirectIsFollowed() {
		assertEquals("plain", new HttpHelper(server.base() + "/moved").getResponseAsString());
		assertEquals(Arrays.asList("GET /moved", "GET /plain"), server.log);
	}

	@Test
	public void notFoundGivesNothingAndOkIsSaved() throws Exception {
		File f = File.createTempFile("save", ".txt");
		f.deleteOnExit();
		assertEquals("", new HttpHelper(server.base() + "/none").getResponseAsString());
		// A 404 makes saveResponseAsFile return false; the broken-off response also gives false
		// even though its status was 200.
		assertFalse(new HttpHelper(server.base() + "/none").saveResponseAsFile(f));
		assertTrue(new HttpHelper(server.base() + "/plain").saveResponseAsFile(f));
		assertEquals("plain", TestDirs.read(f.getPath()));
		assertFalse(new HttpHelper(server.base() + "/cut").saveResponseAsFile(f));
	}

	@Test
	public void proxyGetsAbsoluteUriForGetAndPost() {
		String port = server.port();
		// The log below shows that each request reached the local proxy in absolute form, with
		// port 80 added.
		HttpHelper get = new HttpHelper("http://origin.test/plain");
		get.addParam("q", "1");
		get.setProxy("127.0.0.1", port, "", "");
		assertEquals("plain", get.getResponseAsString());

		HttpHelper post = new HttpHelper(HttpHelper.Method.POST, "http://origin.test/plain");
		post.addParam("k", "v");
		post.setProxy("127.0.0.1", port, "", "");
		assertEquals("plain", post.getResponseAsString());
		// Absolute-form request lines carry the origin's default port 80 and, for GET, the query
		// string; the POST form goes in the body.
		assertEquals(Arrays.asList("GET http://origin.test:80/plain?q=1", "POST http://origin.test:80/plain"), server.log);
		assertEquals("k=v", new String(server.lastBody));

		HttpHelper upload = new HttpHelper(HttpHelper.Method.POST, "http://origin.test/plain");
		upload.addParam("name", "한글");
		// A multipart upload through the proxy, with a Hangul field value that must arrive as
		// UTF-8 bytes.
		upload.addAttach("file", new File("pom.xml"));
		upload.setProxy("127.0.0.1", port, "", "");
		assertEquals("plain", upload.getResponseAsString());
		assertTrue(new String(server.lastBody, StandardCharsets.UTF_8).contains("\r\n\r\n한글\r\n"));
	}
}
