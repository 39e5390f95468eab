/*
 * Drives Downloader.Update() against a local HTTP server that serves files from
 * stubs/update-server, then checks what lands under /rsupport and /Applications and which requests
 * were made. The cases are: a first install followed by an incremental one, a failed download that
 * must keep the old file, a missing info.conf, and the Mac path where the system proxy is looked
 * up and every request goes through the local server acting as that proxy.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.TestDirs;
import common.TestHttpServer;

import java.io.File;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DownloaderTest {
	private static final String DIR = "/update/java_mac64/";
	private TestHttpServer server;

	@Before
	public void setUp() throws Exception {
		TestDirs.setUp();
		server = new TestHttpServer(null);
	}

	@After
	public void tearDown() {
		server.stop();
		TestDirs.tearDown();
	}

	/**
	 * Checks one file in each install target (lib64, res, the app bundle) and that the local
	 * versioninfo.txt is identical to the server's copy.
	 */
	private void assertInstalled() throws Exception {
		assertTrue(new File("/rsupport/lib64/agent.jar").isFile());
		assertTrue(new File("/rsupport/res/agent.icns").isFile());
		assertTrue(new File("/Applications/Rsupport/RemoteCall/RemoteCall.app/Contents/Info.plist").isFile());
		assertEquals(TestDirs.read("stubs/update-server" + DIR + "versioninfo.txt"),
				TestDirs.read("/rsupport/conf/versioninfo.txt"));
	}

	@Test
	public void firstInstallFetchesAllThenOnlyWhatChanged() throws Exception {
		TestDirs.writeInfoConf(server);
		assertTrue(new Downloader().Update());
		assertInstalled();
		assertEquals(5, server.log.size());

		server.log.clear();
		// Only agent.jar's version goes up, so the second run fetches just that module, with the
		// version list requested before and after it.
		server.overrides.put(DIR + "versioninfo.txt",
				"agent.jar=1.0.0.2\nagent.icns=1.0.0.1\nRemoteCall.app.zip=1.0.0.1\n".getBytes());
		new Downloader().Update();
		assertEquals(Arrays.asList("GET " + DIR + "versioninfo.txt", "GET " + DIR + "agent.jar",
				"GET " + DIR + "versioninfo.txt"), server.log);
	}

	@Test
	public void aModuleThatFailsToDownloadKeepsTheInstalledOne() throws Exception {
		TestDirs.writeInfoConf(server);
		TestDirs.write("/rsupport/conf/versioninfo.txt", "gone.jar=1\n");
		TestDirs.write("/rsupport/lib64/gone.jar", "old");
		// The server lists a newer gone.jar but has no such file, so its download gets a 404; the
		// installed bytes must stay "old".
		server.overrides.put(DIR + "versioninfo.txt", "gone.jar=2\n".getBytes());
		new Downloader().Update();
		assertEquals("old", TestDirs.read("/rsupport/lib64/gone.jar"));
	}

	@Test
	public void withoutInfoConfNothingIsFetched() {
		// Without info.conf, Update() still returns true and sends no request.
		assertTrue(new Downloader().Update());
		assertTrue(server.log.isEmpty());
	}

	@Test
	public void onMacTheSystemProxyIsLookedUpAndUsed() throws Exception {
		// The JDK picks its platform classes from os.name when they first load.
		SocketChannel.open().close();
		// Loads the Swing and AWT classes as well while os.name is still the real one, before it
		// is switched below.
		new JLabel("warm up").getPreferredSize();
		String port = server.port();
		Map<String, String> props = new HashMap<String, String>();
		props.put("os.name", "Mac OS X");
		props.put("http.proxyHost", "127.0.0.1");
		props.put("http.proxyPort", port);
		props.put("http.proxyUser", "someone");
		props.put("http.nonProxyHosts", "");
		props.put("https.proxyHost", "127.0.0.1");
		props.put("https.proxyPort", port);
		Map<String, String> saved = new HashMap<String, String>();
		// setProperty returns the previous value, or null when the property was unset; the finally
		// block uses it to restore or clear each property.
		for (Map.Entry<String, String> p : props.entrySet())
			saved.put(p.getKey(), System.setProperty(p.getKey(), p.getValue()));
		try {
			Downloader download = new Downloader();
			assertTrue(download.Update()); // no info.conf yet: only the proxy look-up
			assertEquals("127.0.0.1", download.getProxyIP());
			assertTrue(server.log.isEmpty());

			// The expected results are the http.proxyHost, http.proxyPort and http.proxyUser
			// values set above.
			assertTrue(download.setProxyEnvironment(server.base() + DIR));
			assertEquals("127.0.0.1", download.getProxyIP());
			assertEquals(port, download.getProxyPort());
			assertEquals("someone", download.getProxyUsername());

			TestDirs.writeInfoConf(server);
			download.Update();
			assertInstalled();
			Path jar = new File("/rsupport/lib64/agent.jar").toPath();
			// Polls up to 100 times at 50 ms, about five seconds, for the owner execute bit.
			for (int i = 0; i < 100 && !Files.getPosixFilePermissions(jar).contains(PosixFilePermission.OWNER_EXECUTE); i++)
				Thread.sleep(50); // chmod runs on its own
			assertEquals(PosixFilePermissions.fromString("rwxr-xr-x"), Files.getPosixFilePermissions(jar));
			// Every logged URI is absolute, which shows each request, installs included, reached
			// the server as a proxy.
			for (String line : server.log)
				assertTrue(line, line.startsWith("GET " + server.base() + DIR));
		} finally {
			for (Map.Entry<String, String> p : saved.entrySet()) {
				if (p.getValue() == null)
					System.clearProperty(p.getKey());
				else
					System.setProperty(p.getKey(), p.getValue());
			}
		}
	}
}
