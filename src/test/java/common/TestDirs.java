package common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Lays an empty /rsupport (conf, lib64, res, tmp) for a test, with what was there and in
 * /Applications/Rsupport moved aside, and puts it all back afterwards.
 */
public class TestDirs {
	private static final String[] ROOTS = { "/rsupport", "/Applications/Rsupport" };
	private static boolean madeApplications;

	public static void setUp() {
		madeApplications = !new File("/Applications").exists();
		for (String root : ROOTS) {
			if (new File(root).exists())
				new File(root).renameTo(new File(root + ".testsave"));
		}
		for (String dir : new String[] { "conf", "lib64", "res", "tmp" })
			new File("/rsupport/" + dir).mkdirs();
	}

	public static void tearDown() {
		for (String root : ROOTS) {
			delete(new File(root));
			new File(root + ".testsave").renameTo(new File(root));
		}
		if (madeApplications)
			new File("/Applications").delete();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		f.delete();
	}

	public static void write(String path, String text) throws IOException {
		Files.write(new File(path).toPath(), text.getBytes(Charset.forName("UTF-8")));
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("UTF-8"));
	}

	/** Writes a jar holding only a manifest, with Implementation-Version when version is set. */
	public static void writeJar(String path, String version) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (version != null)
			manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		new JarOutputStream(new FileOutputStream(path), manifest).close();
	}

	/** Points /rsupport/conf/info.conf at the server, with the stand-in's updatedir. */
	public static void writeInfoConf(TestHttpServer server) throws IOException {
		write(Common.SERVERINFO_FILE, "updateaddr=127.0.0.1\nupdateport=" + server.port() + "\nupdatedir=/update\n");
	}
}
