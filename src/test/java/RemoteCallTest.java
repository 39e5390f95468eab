/*
 * Runs the RemoteCall entry point in a child JVM against a local HTTP server. Each test checks
 * some of the exit code, the console output, the installed files and the rewritten server info
 * file. Before every test, fresh /rsupport folders and an info.conf pointing at the server are
 * laid down, and both are removed afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.Common;
import common.TestDirs;
import common.TestHttpServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** RemoteCall ends its JVM, so each run is a child process. */
public class RemoteCallTest {
	private TestHttpServer server;
	private int exitCode;

	@Before
	public void setUp() throws Exception {
		TestDirs.setUp();
		server = new TestHttpServer(null);
		TestDirs.writeInfoConf(server);
	}

	@After
	public void tearDown() {
		server.stop();
		TestDirs.tearDown();
	}

	/**
	 * Uses the same java binary and the test's own class path. Errors are merged into the output
	 * so one read drains the pipe. That read ends only at end of stream, before the 60-second
	 * wait. The exit code is kept in a field so a test can check it after reading the output.
	 */
	private String run(String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = Common.getJava();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "RemoteCall";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(TestHttpServer.readAll(p.getInputStream()), "UTF-8");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		exitCode = p.exitValue();
		return out;
	}

	@Test
	public void defaultRunUpdatesAndWritesTheProxySettingsBack() throws Exception {
		run();
		assertEquals(0, exitCode);
		assertTrue(new File("/rsupport/lib64/agent.jar").isFile());
		String conf = TestDirs.read(Common.SERVERINFO_FILE);
		for (String key : new String[] { "proxyip=", "proxyport=", "proxyuser=", "proxypass=", "updatedir=/update" })
			assertTrue(conf, conf.contains(key));
	}

	@Test
	public void agentRunLaunchesTheAgentWithoutRemoteCall() throws Exception {
		String out = run("agent");
		assertTrue(out, out.contains(" Launcher updateaddr=127.0.0.1@"));
		assertTrue(out, out.contains("@remotecall=false@"));
	}

	@Test
	public void versionIsReadFromTheInstalledJar() throws Exception {
		TestDirs.writeJar("/rsupport/lib64/startup.jar", "9.8.7.6");
		assertTrue(run("-version").contains("StartUp Version is 9.8.7.6"));
		// An empty request log shows the version came from the installed jar without any update
		// step.
		assertTrue(server.log.isEmpty());
	}

	@Test
	public void bypassFlagSkipsTheUpdate() throws Exception {
		// An empty .update file in tmp makes the run exit with 0 without sending a single request
		// to the server.
		TestDirs.write("/rsupport/tmp/.update", "");
		run();
		assertEquals(0, exitCode);
		assertTrue(server.log.isEmpty());
	}
}
