/*
 * Checks Common's static helpers inside a fresh /rsupport: the install folder for each module
 * kind, reading jar and module versions, the built command lines, the rerun flag and the hex dump.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommonTest {
	@Before
	public void setUp() {
		TestDirs.setUp();
	}

	@After
	public void tearDown() {
		TestDirs.tearDown();
	}

	@Test
	public void decideModulePathByKind() {
		assertEquals("/rsupport/conf", Common.decideModulePath("versioninfo.txt"));
		assertEquals("/rsupport/lib64", Common.decideModulePath("libAutoProxy.jnilib"));
		assertEquals("/rsupport/lib64", Common.decideModulePath("librszip.dylib"));
		assertEquals("/rsupport/lib64", Common.decideModulePath("agent.jar"));
		assertEquals("/rsupport/res", Common.decideModulePath("agent.icns"));
		// A name with no known extension gets no install folder.
		assertNull(Common.decideModulePath("notes.txt"));
	}

	@Test
	public void jarAndModuleVersions() throws Exception {
		TestDirs.writeJar("/rsupport/lib64/with.jar", "1.2.3.4");
		TestDirs.writeJar("/rsupport/lib64/without.jar", null);
		assertEquals("1.2.3.4", Common.getJarVersion(new JarFile("/rsupport/lib64/with.jar")));
		assertNull(Common.getJarVersion(new JarFile("/rsupport/lib64/without.jar")));
		assertEquals("1.2.3.4", Common.getModuleVersion("with.jar"));
		assertNull(Common.getModuleVersion("without.jar"));
		// Module versions come from the manifest of the jar in lib64. A jar without
		// Implementation-Version gives null, while a missing file gives "0.0".
		assertEquals("0.0", Common.getModuleVersion("missing.jar"));
	}

	@Test
	public void commandLines() {
		String updater = Common.getUpdaterCmdLine();
		assertTrue(updater, updater.startsWith(Common.getJava() + " -Djsse.enableSNIExtension=false"
				+ " -cp /rsupport/lib64/startup.jar:/rsupport/lib64/commons-logging-1.2.jar:"));
		// The class path ends with a colon just before the library path option.
		assertTrue(updater, updater.contains(".jar: -Djava.library.path=/rsupport/lib64 -Xdock:icon=/rsupport/res/autoup.icns "));
		assertTrue(updater, updater.endsWith(" RemoteCall"));
		assertTrue(Common.getAgentCmdLine("a=1").endsWith(" Launcher a=1"));
		assertTrue(Common.getViewerCmdLine("v").endsWith(" JavaViewerx v"));
	}

	@Test
	public void reRunFlag() {
		assertFalse(Common.isReRun());
		Common.makeReRun();
		assertTrue(Common.isReRun());
		Common.removeReRun();
		assertFalse(Common.isReRun());
	}

	@Test
	public void toByteString() {
		// Each byte prints as two upper-case hex digits and a space; -1 prints as FF.
		assertEquals("0A FF ", Common.toByteString(new byte[] { 0x0A, -1 }));
		// Starting at index 1, with 5 reaching past the end of the two-byte array, only the FF
		// byte is printed.
		assertEquals("FF ", Common.toByteString(new byte[] { 0x0A, -1 }, 1, 5));
	}
}
