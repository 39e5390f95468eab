/*
 * Holds the fixed folder layout under one root and builds shell command strings that start the
 * program's separate Java modules (updater, agent, viewer, chat, modal dialog, clipboard listener,
 * player). Each module builder picks its jar list and JVM options, and all of them end in
 * getJavaCmdLine. That method joins the running JVM's java binary, a classpath of jars under
 * LIB_PATH, the native library path, the main class and any program arguments. The class also
 * reads Implementation-Version from jar manifests, treats empty marker files in TMP_PATH as on/off
 * flags, and hex-dumps byte arrays.
 */
package common;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Common {
	private static final String RSUPPORT_PATH = "/rsupport";
	/**
	 * Serves both as the classpath folder and as java.library.path, so jars and native libraries
	 * are looked up in the same directory.
	 */
	public static final String LIB_PATH = RSUPPORT_PATH + "/lib64";

	public static final String CONF_PATH = RSUPPORT_PATH + "/conf";
	public static final String RES_PATH = RSUPPORT_PATH + "/res";
	public static final String TMP_PATH = RSUPPORT_PATH + "/tmp";
	public static final String DOWNLOAD_TMP_FILE = RSUPPORT_PATH + "/.download.tmp";

	public static final String MODAL_ARG_TMPFILE = TMP_PATH + "/modal_arg.txt";
	public static final String MODAL_IMG_TMPFILE = TMP_PATH + "/modal_img.jdata";

	private static final String RERUN_FLAG_PATH = TMP_PATH + "/.rerun";

	public static final String VERSIONINFO_FILENAME = "versioninfo.txt";
	public static final String SERVERINFO_FILE = CONF_PATH + "/info.conf";
	public static final String VERSIONINFO_LOCAL = CONF_PATH + "/" + VERSIONINFO_FILENAME;
	public static final String UPDATE_SUBDIR = "/java_mac64";

	public static final String PACKAGE_ROOT = "/Applications/Rsupport/RemoteCall";
	public static final String RC_RES_PATH = PACKAGE_ROOT + "/RemoteCall.app/Contents/Resources";

	public static final String AUTH_SERVER = "www.remote-auth.example";


	public static String getJava() {
		// Uses the running JVM's own binary, so child processes run on the same runtime as the
		// caller.
		return System.getProperty("java.home") + "/bin/java";
	}

	public static String makeClasspath(String[] jarFiles) {
		StringBuffer sb = new StringBuffer();
		for(String jar : jarFiles) {
			// Each entry keeps a trailing colon, e.g. {"a.jar","b.jar"} gives
			// "/rsupport/lib64/a.jar:/rsupport/lib64/b.jar:".
			sb.append(LIB_PATH).append("/").append(jar).append(":");
		}
		return sb.toString();
	}

	public static String getJavaCmdLine(String[] jar, String args, String runClass) {
		return getJavaCmdLine(jar, args, runClass, null);
	}

	/**
	 * JVM options must come before runClass because java treats everything after the main class as
	 * program arguments; params therefore goes last.
	 */
	public static String getJavaCmdLine(String[] jar, String args, String runClass, String params) {
		String cmd = getJava();
		cmd += " -Djsse.enableSNIExtension=false";
		cmd += " -cp " + makeClasspath(jar);
		cmd += " -Djava.library.path=" + LIB_PATH;

		// A null args is skipped, while an empty string, as in getAutoShellUpCmdLine, still adds
		// padding spaces.
		if (args != null)
			cmd += " " + args + " ";
		cmd += " " + runClass;
		if (params != null)
			cmd += " " + params;

		return cmd;
	}
	
	private static String makeXoption(String iconfile, String dockname) {
		// These are macOS JVM options for the Dock icon and name; e.g. "agent.icns" resolves to
		// "/rsupport/res/agent.icns".
		return String.format("-Xdock:icon=%s/%s -Xdock:name=%s",
				RES_PATH, iconfile,
				dockname);
	}

	public static String getAutoShellUpCmdLine() {
		return getJavaCmdLine(new String[] { "runShellAutoUp.jar" }, "", "RunShellAutoUp");
	}
	
	public static String getUpdaterCmdLine() {
		return getJavaCmdLine(new String[] {
				"startup.jar", 
				"commons-logging-1.2.jar", 
				"commons-codec-1.9.jar",
				"httpclient-4.5.3.jar",
				"httpcore-4.4.6.jar",
				"httpmime-4.5.3.jar"},
			makeXoption("autoup.icns", "RemoteCall-AutoUp"),
			"RemoteCall");
	}

	public static String getAgentCmdLine(String params) {
		String[] jars = new String[] {
				"agent.jar",
				"agent_res.jar",
				"core_commands.jar",
				"equinox_common.jar",
				"jface_3_3_1.jar",
				"httpmime-4.5.3.jar",
				"eawt.jar",
				"commons-logging-1.2.jar",
				"swt_mac.jar",
				"json-simple-1.1.1.jar",
				"macutil.jar",
				"httpclient-4.5.3.jar",
				"httpcore-4.4.6.jar",
				"commons-codec-1.9.jar"};
		String args = makeXoption("agent.icns", "RemoteCall_Agent") + 
				" -XstartOnFirstThread";

		// params is appended after the built command rather than passed through, so a null value
		// appends the literal text "null".
		return getJavaCmdLine(jars, args, "Launcher") + " " + params;
	}

	public static String getViewerCmdLine(String params) {
		String[] jars = new String[] { 
				"viewer.jar",
				"viewer_res.jar",
				"jst.jar",
				"commons-codec-1.9.jar",
				"commons-logging-1.2.jar",
				"httpclient-4.5.3.jar",
				"httpcore-4.4.6.jar",
				"httpmime-4.5.3.jar",
				"json-simple-1.1.1.jar",
				"rc45jni.jar" };

		String args = "-Xms128m -Xmx512m";
		args += " " +  makeXoption("RemoteCallViewer.icns", "RemoteCallViewer");
		return getJavaCmdLine(jars, args, "JavaViewerx", params);
	}

	public static String getClipListenerCmdLine(int port) {
		String[] jars = new String[] { 
				"swt_mac.jar" };
		// The port is the only program argument, converted to its decimal text.
		return getJavaCmdLine(jars, "-XstartOnFirstThread", "Launcher", String.valueOf(port));
	}
	public static String getModalSwtCmdLine(String params) {
		String[] jars = new String[] {
				"modalswt.jar", 
				"modalswt_res.jar", 
				"swt_mac.jar",
				"json-simple-1.1.1.jar", 
				"jface_3_3_1.jar", 
				"equinox_common.jar", 
				"core_commands.jar", 
				"commons-codec-1.9.jar" };
		return getJavaCmdLine(jars, "-XstartOnFirstThread", "Launcher", params);
	}

	public static String getChatCmdLine(String params) {
		String[] jars = {
				"chat.jar",
				"chat_res.jar",
				"swt_mac.jar",
				"json-simple-1.1.1.jar",
				"jface_3_3_1.jar",
				"jst.jar",
				"equinox_common.jar",
				"core_commands.jar",
				"commons-logging-1.2.jar",
				"commons-codec-1.9.jar",
				"httpclient-4.5.3.jar",
				"httpcore-4.4.6.jar",
				"httpmime-4.5.3.jar" };
		String args = "-XstartOnFirstThread " +
				makeXoption("RemoteCallViewer.icns", "RemoteCallChat");

		return getJavaCmdLine(jars, args, "Launcher", params);
	}

	public static String getPlayerCmdLine() {
		// Starts the app bundle through the macOS open command instead of a JVM; getPlayerJavaRun
		// builds the direct java command.
		return "open " + PACKAGE_ROOT + "/RSPlayer.app";
	}
	public static String getPlayerJavaRun() {
		String[] jars = new String[] {"rsplayer.jar"};
		String args = "-Xms128m -Xmx512m " + 
				makeXoption("RSPlayer.icns", "RSPlayer");
		return getJavaCmdLine(jars, args, "RSPlayer", "");
	}

	public static String getRemoteCallCmdLine() {
		return "open " + PACKAGE_ROOT + "/RemoteCall.app";
	}

	/**
	 * get path of module
	 **/
	public static String decideModulePath(String moduleName) {
		// Stays null for an unknown extension; getModuleVersion then tries to open "null/<name>",
		// fails and returns "0.0".
		String dir = null; 

		if(moduleName.equals(VERSIONINFO_FILENAME))
			dir = CONF_PATH;
		else if(moduleName.endsWith(".jnilib") || moduleName.endsWith(".dylib"))
			dir = LIB_PATH;
		else if(moduleName.endsWith(".jar")) 
			dir = LIB_PATH;
		else if(moduleName.endsWith(".icns"))
			dir = RES_PATH;
		else
			System.out.println("Cannot decide module path : " + moduleName); 
		
		return dir;
	}

	public static String getJarVersion(Class clazz) {
		try {
		    // Turns a class name into a resource path, e.g. a.b.C becomes "/a/b/C.class".
		    String classPath = "/" + clazz.getName().replace('.', '/') + ".class";
		    URL location = clazz.getResource(classPath);
		    
		    String path = location.getFile();
		    // For a jar-loaded class the URL file looks like "file:/x/y.jar!/a/b/C.class";
		    // subtracting the 12-character class path and one more lands on the '!' separator.
		    int exmarkIdx = path.length() - classPath.length() - 1;
		    if (exmarkIdx <= 0)
		        return "UNKNOWN";
		    char exmark = path.charAt(exmarkIdx);
		    // Classes loaded from a plain directory have no '!' there, so they report UNKNOWN.
		    if (exmark != '!')
		        return "UNKNOWN";
		    String jarPath = path.substring(0, exmarkIdx);
		    
		    if (jarPath.startsWith("file:")) {
		        // Drops the "file:" scheme so JarFile receives a filesystem path such as
		        // "/x/y.jar".
		        jarPath = jarPath.substring(5);
		    }
		    
		    JarFile jar = new JarFile(jarPath);
		    Manifest m = jar.getManifest();
		    jar.close();
		    // A missing manifest, or a class whose resource lookup returns null, raises
		    // NullPointerException, which is caught below and yields UNKNOWN; a missing attribute
		    // returns null.
		    String version = m.getMainAttributes().getValue("Implementation-Version");
		    return version;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		return "UNKNOWN";
	}

	public static String getModuleVersion(String moduleName) {
		try {
			JarFile jar = new JarFile(decideModulePath(moduleName) + "/" + moduleName);
			try {
				// May return null when the jar lacks a manifest or attribute; "0.0" is returned
				// only when the jar cannot be opened.
				return getJarVersion(jar);
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "0.0";
	}

	public static String getJarVersion(JarFile jar) throws IOException {
		// Unlike the Class overload, this one reports absence as null and leaves IOException to
		// the caller.
		Manifest manifest = jar.getManifest();
		if (manifest != null) {
			Attributes attrs = manifest.getMainAttributes();
			if (attrs != null) {
				return attrs.getValue("Implementation-Version");
			}
		}
		return null;
	}

	public static boolean isBypassUpdate() {
		// Each flag is an empty marker file whose presence alone counts.
		File f = new File(TMP_PATH + "/.update");
		return f.exists();
	}
	
	public static boolean isLogEnabled() {
		File f = new File(getLogFlagPath());
		return f.exists();
	}

	public static boolean isReRun() {
		File f = new File(RERUN_FLAG_PATH);
		return f.exists();
	}
	
	public static void removeReRun() {
		File f = new File(RERUN_FLAG_PATH);
		// The boolean result is ignored, so removing an absent flag is harmless.
		f.delete();
	}
	public static void makeReRun() {
		try {
			File f = new File(RERUN_FLAG_PATH);
			// Returns false without error when the flag already exists, so repeated calls leave
			// one flag.
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getLogFlagPath() {
		return TMP_PATH + "/.log";
	}

	public static String toByteString(byte[] data) {
		return toByteString(data, 0, data.length);
	}
	public static String toByteString(byte[] data, int start, int len) {
		StringBuffer sb = new StringBuffer();
		try {
			for(int i=start; i<start+len; ++i) {
				// Each byte becomes two uppercase hex digits and a space; negative bytes print
				// unsigned, e.g. {0x0A, -1} gives "0A FF ".
				sb.append(String.format("%02X ", data[i]));
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {
			// A range past the array end returns the bytes formatted so far after printing the
			// trace.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
