/*
 * Keeps locally installed modules in step with an update server, then starts an agent process with
 * the settings it gathered. Update reads the update address, port and directory from a properties
 * file, looks up proxy settings on macOS, fetches the server's version list into a temp file and
 * compares it with the local list. The changed or new modules, or every module on a first install,
 * then go through downloadFile, which fetches each one into that same temp file and moves it into
 * place or extracts it. A progress dialog built on a separate thread is shared with the download
 * loops through a volatile field, and proxy values typed into a dialog come back through
 * endProxyDlg. launchJavaAgent reads the fields that Update fills, so its parameters reflect
 * Update only when it is called afterwards.
 */
package com;

import common.Common;
import common.HttpHelper;

import control.AutoProxyOnMac;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import modal.progressDlg;
import modal.proxyDlg;

public class Downloader {

	private final String agentClsName = "Launcher";
	// MAC STRING
	private String mac_default_path = "";
	
	public String MAC_UP_PATH = "";
	private final String MAC_USERHOMEFOLDER 	= getMacDefaultPath();
	private final String REMOTECALL_AUTOUP		= "startup.jar";
	private final String JNI_INSTALL_PATH = "/rsupport/lib/";
		
	/**
	 * Raw list of file names that setNeedUpdateFiles or setAllUpdateFiles fill and the no-argument
	 * downloadUpdateFiles walks.
	 */
	private Vector vecUpdateFiles = new Vector();
	private VERSIONFILE[] serverVersionFile = null;
	private VERSIONFILE[] localVersionFile = null;

	private String m_updateaddr = "";
	private String m_updateport = "";
	private String m_updatedir = "";
	/**
	 * Passed on to the agent as the remotecall parameter; set to "true" when the startup jar
	 * changes or no server info file exists, and forced to "false" in agent run mode.
	 */
	private String m_remotecall = "";
	private String m_proxyIP = "";
	private String m_proxyPort = "";
	private String m_proxyUsername = "";
	private String m_proxyPasswd = "";

	/**
	 * Volatile because endProxyDlg sets it on the dialog's thread while setProxyEnvironment polls
	 * it on another.
	 */
	private volatile boolean m_isEndInputProxy = false;
	private boolean m_returnVal = false;
	private Thread m_proxyThread = null;
	private byte[] m_bytesBuf = null;
	private String m_urlBuf = "";

	private boolean m_timeoutProxy = false;
	private boolean m_failProxy = false;
	private boolean m_useProxy = false;

	private proxyDlg m_proxyInput = null;
	/**
	 * Volatile because the dialog is built on a separate thread and the download loops spin until
	 * they see it become non-null.
	 */
	private volatile progressDlg m_progDlg = null;
	private int m_progressPos = 0;

	//OS Type
	private final int WIN = 0;
	private final int MAC = 1;
	/**
	 * Overwritten by getOS in the constructor; every OS name without "mac" in it counts as WIN.
	 */
	private int m_osType = WIN;
	
	public Downloader() {
		// getOS also stores the result in m_osType, so this assignment only repeats that.
		m_osType = getOS();
	}
	
	/**
	 * Parses a properties file into one VERSIONFILE per key, in the order the key set returns
	 * them. If the file cannot be opened the stream stays null, Properties.load then throws
	 * NullPointerException, the catch logs it and the method returns null. A failure part way
	 * through returns an array with null slots.
	 */
	private static VERSIONFILE[] setVersionInfoStatic(File f) {
		InputStream localInputStream = null;
		try {
			localInputStream = new FileInputStream(f);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		VERSIONFILE versionFile[] = null;
		try {
			Properties confProp = new Properties();
			confProp.load(localInputStream);
			
			Object[] keys = confProp.keySet().toArray();
			
			versionFile = new VERSIONFILE[keys.length];
			for(int i =0; i < keys.length; i++) {
				versionFile[i] = new VERSIONFILE();
				versionFile[i].setFileName((String)keys[i]);
				System.out.println((String)keys[i]);
				versionFile[i].setFullVersion(confProp.getProperty((String)keys[i]));
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		finally {
			try {
				if (localInputStream != null) localInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return versionFile;
	}
	
	public static void main(String args[])
	{
		// Only parses versioninfo.txt from the working directory and prints its keys; the parsed
		// array is discarded.
		File localVerFile = new File("versioninfo.txt");
		if ( localVerFile.exists() && localVerFile.length() > 0 ) {
			setVersionInfoStatic(localVerFile);
		}
		
	}
	
	private String m_checkURL = "http://www.naver.com";
	
	/**
	 * Returns true on every path, including after an exception the catch block logs, so callers
	 * learn nothing about success from the result.
	 */
	public boolean Update() {
		
		String strInfoFile = Common.SERVERINFO_FILE;
		String versionfile = Common.VERSIONINFO_LOCAL;
		
		System.out.println("startup strInfoFile : " + strInfoFile);
		System.out.println("startup versionfile : " + versionfile);
		
		InputStream serverInputStream = null;
		InputStream localInputStream = null;
		InputStream infoStream = null;
		try {
			File infoFile = new File(strInfoFile);
			// With no server info file, only the macOS proxy lookup runs and remotecall is set to
			// "true"; nothing is downloaded.
			if (!infoFile.exists() || (infoFile.length() <= 0))
			{
				System.out.println("startup not exist versioninfo file");
				setProxyValue();
				m_remotecall = "true";
				return true;
			}
			
			infoStream = new FileInputStream(strInfoFile);

			Properties prop = new Properties();
			prop.load(infoStream);
			// Any missing key leaves its field null, and getUpdateURL then throws
			// NullPointerException on the port, which the catch block below logs.
			m_updateaddr = prop.getProperty("updateaddr");
			m_updateport = prop.getProperty("updateport");
			m_updatedir = prop.getProperty("updatedir");

			// Fills the proxy fields and m_useProxy before any request is built; the URL is
			// rebuilt on the next line from the same fields.
			setProxyEnvironment(getUpdateURL());

			String strURL = getUpdateURL();
			strURL += "/";
			strURL += Common.VERSIONINFO_FILENAME;
			System.out.println("UPDATE : " + strURL);
			
			HttpHelper helper = new HttpHelper(HttpHelper.Method.GET, strURL);
			if(m_useProxy)
				helper.setProxy(m_proxyIP, m_proxyPort, m_proxyUsername, m_proxyPasswd);

			File tmpFile = new File(Common.DOWNLOAD_TMP_FILE);
			if (!helper.saveResponseAsFile(tmpFile))
				tmpFile.delete(); // nothing stale or partial is read below

			// If the download failed the temp file was deleted above, so this open throws
			// FileNotFoundException and the rest of the update is skipped.
			serverInputStream = new FileInputStream(tmpFile);
			collectVersionInfo(serverInputStream, mServerVer);
			serverInputStream.close();
			serverInputStream=null;

			List<VersionInfo> updateList;
			File localVerFile = new File(versionfile);

			// A missing or empty local version list is treated as a first install, so every module
			// on the server is downloaded.
			if ( localVerFile.exists() && localVerFile.length() > 0 ) {
				// 기존 버전이 깔렸을 경우
				localInputStream = new FileInputStream(localVerFile);
				collectVersionInfo(localInputStream, mLocalVer);
				localInputStream.close();
				localInputStream=null;
				updateList = getUpdateList();
			}
			else {
				// 다운로드를 최초로 할 경우 (최초설치)
				updateList = new ArrayList<VersionInfo>();
				for(VersionInfo module : mServerVer.values()) {
					updateList.add(module);
					System.out.println(module.moduleName + " : NEW DOWNLOAD"); 
				}
			}
			
			downloadUpdateFiles(updateList);		
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (serverInputStream != null) {
				try {
					serverInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (localInputStream != null) {
				try {
					localInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (infoStream != null) {
				try {
					infoStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return true;
	}
	
	/**
	 * Module name to version, parsed from the server's version list.
	 */
	private Map<String, VersionInfo> mServerVer = new HashMap<String, VersionInfo>();
	/**
	 * Module name to installed version; getUpdateList removes each entry it matches, leaving only
	 * modules the server no longer lists.
	 */
	private Map<String, VersionInfo> mLocalVer = new HashMap<String, VersionInfo>();
	/**
	 * Local modules absent from the server's list, collected by getUpdateList.
	 */
	private List<VersionInfo> mLocalDeleteModules = new ArrayList<VersionInfo>();
	
	/**
	 * For each server module: a name also found locally is listed only when the version strings
	 * differ; a name not found locally is always listed. Example: server {a.jar=1.1, b.jar=2.0},
	 * local {a.jar=1.0, c.jar=3.0} gives list [a.jar, b.jar] and moves c.jar into
	 * mLocalDeleteModules. Because matched keys are removed from mLocalVer, a second call would
	 * see every server module as new.
	 */
	private List<VersionInfo> getUpdateList() {
		List<VersionInfo> list = new ArrayList<VersionInfo>();
		Set<Map.Entry<String, VersionInfo>> serverSet = mServerVer.entrySet();
		System.out.println("Module : SERVER VER : LOCAL VER");
		for(Map.Entry<String, VersionInfo> entry : serverSet) {
			
			if(mLocalVer.containsKey(entry.getKey())) {
				// 기존에 설치되어 있던 파일이 새로운 버전으로 업데이트를 해야함
				String key = entry.getKey();
				String serverVer = entry.getValue().moduleVersion;
				String localVer = mLocalVer.get(key).moduleVersion;
				// Exact string comparison, so "1.0" and "1.00" count as different versions.
				if ( !serverVer.equals(localVer) ) {
					list.add(entry.getValue());
					System.out.println(key + " : " + serverVer + " : " + localVer);
					// A changed startup jar is still downloaded with the others, and also marks
					// the agent for remotecall.
					if(key.equalsIgnoreCase(REMOTECALL_AUTOUP)) {
						m_remotecall = "true";
					}
				}
				mLocalVer.remove(key); // 검색한 역할을 다 했으므로 제거
			}
			else {
				// 새로 받을 파일
				list.add(entry.getValue());
				System.out.println(entry.getKey() + " : ------- : " + entry.getValue().moduleVersion);
			}
		}
		for(VersionInfo module : mLocalVer.values()) {
			mLocalDeleteModules.add(module); // 새로운 버전에서 삭제되어야 할 파일들
			System.out.println(module.moduleName+ " : DELETE");
		}
		
		return list;
	}
	
	private boolean m_updatedLibfile = false;
	
	/**
	 * Returns at once for an empty list, so no dialog is created and the version list is not
	 * fetched again.
	 */
	private void downloadUpdateFiles(List<VersionInfo> list)
			throws InterruptedException {
		int size = list.size();
		if (size == 0)
			return;


		Thread th = new Thread() {
			@Override
			public void run() {
				m_progDlg = new progressDlg();
			}
		};
		th.start();

		// Polls every 20 ms until the dialog thread has assigned the field; the volatile read
		// makes that assignment visible here.
		while (m_progDlg == null)
			Thread.sleep(20);
		for(VersionInfo module : list) {
			m_progDlg.setPosition(0);
			m_progressPos = 0;
			m_progDlg.setLabelText(module.moduleName + " : " +module.moduleVersion);
			downloadFile(module.moduleName);
			m_progDlg.setPosition(100);
		}
		// The server's version list itself is fetched last, after every module, through the same
		// download and placement path.
		downloadFile(Common.VERSIONINFO_FILENAME);
		m_progDlg.setFinish();
	}
	
	/**
	 * Works from vecUpdateFiles instead of a module list, and still opens the dialog when the list
	 * is empty but remotecall has been set.
	 */
	private void downloadUpdateFiles() {
		int size = vecUpdateFiles.size();
		System.out.println("size : " + size);

		if (size <= 0 && m_remotecall == "")
			return;

		System.out.println("size : " + size);

		Thread th = new Thread() {
			@Override
			public void run() {
				m_progDlg = new progressDlg();
			}
		};
		th.start();

		while (m_progDlg == null) {
			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < size; i++) {
			m_progDlg.setPosition(0);
			m_progressPos = 0;
			String strFile = (String) vecUpdateFiles.elementAt(i);

			// Only a file named exactly "lib.zip" sets this flag.
			if (isLibfile(strFile)) {
				m_updatedLibfile = true;
			}
			m_progDlg.setLabelText(strFile);
			downloadFile(strFile);
			m_progDlg.setPosition(100);
		}

		downloadFile(Common.VERSIONINFO_FILENAME);
		m_progDlg.setFinish();
	}
	
	
	private boolean isLibfile(String strFile) {
		boolean ret = false;
		if (strFile.equals("lib.zip")) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Progress steps: 0 before the request, 20 once it is set up, 100 after the body is saved.
	 * Failures return early or are logged by the catch, so one bad file does not stop the loop
	 * calling this.
	 */
	private void downloadFile(String strFile) {
		String strHost = getUpdateURL() + "/" + strFile;
		
		try
		{
			// The download itself is done by an object of HttpHelper.
			File tmpFile = new File(Common.DOWNLOAD_TMP_FILE);
			File tmpFileDir = tmpFile.getParentFile();
			// Checks that the temp file's folder is writable before any network traffic, and skips
			// the file when it is not.
			if(!tmpFileDir.canWrite()) {
				System.out.println("Cannot write to " + tmpFileDir.getAbsolutePath());
				return;
			}
			
			m_progDlg.setPosition(0);
			HttpHelper helper = new HttpHelper(HttpHelper.Method.GET, strHost);
			if(m_useProxy)
				helper.setProxy(m_proxyIP, m_proxyPort, m_proxyUsername, m_proxyPasswd);			
			m_progDlg.setPosition(20);
			if (!helper.saveResponseAsFile(tmpFile)) {
				tmpFile.delete();
				return;
			}
			
			m_progDlg.setPosition(100);
			
			// Strips the trailing ".zip" (4 characters), so "Foo.app.zip" is extracted into
			// PACKAGE_ROOT + "/Foo.app".
			if (strFile.endsWith(".app.zip")) {
				String appDir = Common.PACKAGE_ROOT;
				appDir += "/" + strFile.substring(0, strFile.length() - 4);
				unzipApp(tmpFile, appDir);
				setAuthorityToFile(appDir);
			} 
			else  {
				String strFullFileName =  Common.decideModulePath(strFile);
				// A null path from decideModulePath means the file is not placed anywhere; it is
				// only removed with the temp file below.
				if ( strFullFileName != null ) {
					strFullFileName += "/" + strFile;
					System.out.println("Rename to: " + strFullFileName);
					File targetFile = new File(strFullFileName);
					if(targetFile.exists()) {
						targetFile.delete();
					}
					// renameTo can fail, for example across file systems, so the content is copied
					// instead, replacing any existing file.
					if (!tmpFile.renameTo(targetFile))
						Files.copy(tmpFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					setAuthorityToFile(targetFile.getAbsolutePath());
				}
			}
			// After a successful rename the temp file no longer exists and this delete does
			// nothing; after a copy it removes the leftover.
			tmpFile.delete();	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extracts every entry under targetDir, reusing one 1 MB buffer for all entries. Each entry
	 * path is made canonical and must equal targetDir or lie inside it, so a name such as "../x"
	 * makes the whole extraction throw IOException. Files already written stay in place.
	 */
	private void unzipApp(File zipFile, String targetDir) throws Exception {
		ZipFile zip = new ZipFile( zipFile );
		FileOutputStream fos = null;
		byte[] buf = new byte[1024*1024];
		try {
			String basePath = new File(targetDir).getCanonicalPath();
			Enumeration<?> entries = zip.entries();
			while( entries.hasMoreElements() ){
				ZipEntry entry = (ZipEntry)entries.nextElement();
				String fullPath = targetDir + "/" + entry.getName();
				String entryPath = new File(fullPath).getCanonicalPath();
				// The equality case lets an entry that resolves to the target folder itself
				// through.
				if (!entryPath.equals(basePath)
						&& !entryPath.startsWith(basePath + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + entry.getName());
				}
				System.out.println(fullPath);
				if( entry.isDirectory() ){
					new File(fullPath).mkdirs();
                
				} else {
					fos = new FileOutputStream(fullPath);
					InputStream is = zip.getInputStream(entry);
					try {
						int nRead;
						while( (nRead = is.read(buf)) > 0 ){
							fos.write(buf, 0, nRead);
						}
					} finally {
						is.close();
						fos.close();
					}
				}
			}
		} finally {
			zip.close();
		}
	}


	/**
	 * False for directories as well as for missing paths.
	 */
	public boolean __isFileExist(String local) {
		File f = new File(local);
		if (f.exists() && f.isFile())
			return true;
		return false;
	}

	private int m_runmode = 0;
	public final int RUN_SELF 	= 0;
	public final int RUN_AGENT = 1;
	
	public void setRunMode(int mode) {m_runmode = mode;}
	
	/**
	 * Builds a single parameter string of key=value pairs joined by '@'. Example: address "host",
	 * port "80", dir "/up" begins "updateaddr=host@updateport=80@updatedir=/up@remotecall=...".
	 * Common.getAgentCmdLine turns it into the command that is run.
	 */
	public void launchJavaAgent() {
		if ( m_runmode == RUN_AGENT ) {
			m_remotecall = "false";
		}
		
		String param;
		
		param = "updateaddr=" + m_updateaddr;
		param += "@updateport=" + m_updateport;
		param += "@updatedir=" + m_updatedir;
		param += "@remotecall=" + m_remotecall;
		param += "@proxyip=" + m_proxyIP;
		param += "@proxyport=" + m_proxyPort;
		param += "@proxyusername=" + m_proxyUsername;
		param += "@proxypasswd=" + m_proxyPasswd;
		
		String cmd = Common.getAgentCmdLine(param);
		// keep the proxy password out of the log
		String logCmd = cmd;
		// Replaces only the exact "@proxypasswd=<password>" text, so the printed command shows
		// "****" while the executed command keeps the real value.
		if (cmd != null && m_proxyPasswd != null && m_proxyPasswd.length() > 0) {
			logCmd = cmd.replace("@proxypasswd=" + m_proxyPasswd, "@proxypasswd=****");
		}
		System.out.println(logCmd);
		try
		{
			// Runtime.exec(String) splits the command on whitespace and does not wait for the
			// process.
			Runtime.getRuntime().exec(cmd);
		}
		catch ( IOException e ){
			e.printStackTrace();
		}
	}
	
	public String getProxyIP() {return m_proxyIP;}
	public String getProxyPort() {return m_proxyPort;}
	public String getProxyUsername() {return m_proxyUsername;}
	public String getProxyPasswd() {return m_proxyPasswd;}
	
	/**
	 * Does nothing on Windows. On macOS it fills the four proxy fields from the auto-proxy lookup
	 * but, unlike setProxyEnvironment, leaves m_useProxy unchanged.
	 */
	public void setProxyValue()
	{
		if ( this.m_osType == WIN ) return;
		
		AutoProxyOnMac autoproxy = new AutoProxyOnMac();
		autoproxy.GetAutoProxy("https://www.naver.com");
		m_proxyIP = autoproxy.GetProxyAddr();
		m_proxyPort = autoproxy.GetProxyPort();
		m_proxyUsername = autoproxy.GetUsername();
		m_proxyPasswd = autoproxy.GetPassword();
		autoproxy.EndAutoProxy();
	}
	
	/**
	 * Returns false only when the manual proxy dialog ends without a positive result. An empty
	 * proxy address turns the proxy off; otherwise it is used, and the dialog opens only when
	 * m_failProxy is set and the username or password is empty.
	 */
	public boolean setProxyEnvironment(String checkURL) {
		
		if ( this.m_osType == WIN ) return true;
		
		AutoProxyOnMac autoproxy = new AutoProxyOnMac();
		autoproxy.GetAutoProxy(checkURL);
		m_proxyIP = autoproxy.GetProxyAddr();
		m_proxyPort = autoproxy.GetProxyPort();
		m_proxyUsername = autoproxy.GetUsername();
		m_proxyPasswd = autoproxy.GetPassword();
		autoproxy.EndAutoProxy();
		
		System.out.println("---------- proxy m_proxyIP : " + m_proxyIP);
		System.out.println("---------- proxy m_proxyPort : " + m_proxyPort);
		System.out.println("---------- proxy m_proxyUsername : "
				+ m_proxyUsername);
		System.out.println("---------- proxy m_proxyPasswd : "
				+ ((m_proxyPasswd != null && m_proxyPasswd.length() > 0) ? "****" : ""));
		if (m_proxyIP.length() <= 0) {
			m_useProxy = false;
			return true;
		}

		if (m_failProxy
				&& ((m_proxyUsername.length() <= 0) || (m_proxyPasswd.length() <= 0))) {
			System.out.println("m_failProxy == true");
			m_proxyInput = new proxyDlg(this);
			m_proxyInput.setProxyIP(m_proxyIP);
			m_proxyInput.setProxyPort(m_proxyPort);
			m_proxyInput.setUsername(m_proxyUsername);
			m_proxyInput.setPassword(m_proxyPasswd);
			boolean flag = true;
			// Blocks this thread, polling every 100 ms, until endProxyDlg reports that the dialog
			// finished; any exception only restarts the loop.
			while (flag) {
				try {
					if (m_isEndInputProxy) {
						m_proxyInput.close();
						m_isEndInputProxy = false;
						flag = false;
					} else {
						Thread.sleep(100);
					}
				} catch (Exception e) {
					continue;
				}
			}

			if (m_returnVal) {
				m_useProxy = true;
				return true;
			}

			return false;
		}

		m_useProxy = true;
		return true;
	}
	
	/**
	 * Reports a difference when the local entry is not available or when any of the main, sub,
	 * release or patch numbers differ; bRet is never changed, so equal versions return false.
	 */
	private boolean diffVersion(VERSIONFILE serverVer, VERSIONFILE localVer)
	{
		boolean bRet = false;
		if (!localVer.isAvailable())
		{
			return true;
		}
		
		if (serverVer.getMainVer() != localVer.getMainVer())
		{
			return true;
		}

		if (serverVer.getSubVer() != localVer.getSubVer())
		{
			return true;
		}

		if (serverVer.getReleaseVer() != localVer.getReleaseVer())
		{
			return true;
		}
		
		if (serverVer.getPatchVer() != localVer.getPatchVer())
		{
			return true;
		}
		
		return bRet;
	}
	
	/**
	 * For each server entry, a linear search sets j to the matching local index, or to
	 * localVersionFile.length when no local entry matches. Changed entries are queued, except the
	 * startup jar, which only sets remotecall; unchanged entries are queued again only when the
	 * file is missing from the working directory and is not a package module; entries missing from
	 * the local list are always queued.
	 */
	private void setNeedUpdateFiles()
	{
		for (int i =0; i < serverVersionFile.length; i++)
		{
			VERSIONFILE serverElement = serverVersionFile[i];
			int j = 0;
			for (j = 0; j < localVersionFile.length; j++)
			{
				if (serverElement.getFileName().equals(localVersionFile[j].getFileName()))
				{
					break;
				}
			}
			
			if (j != localVersionFile.length)
			{
				if (diffVersion(serverElement, localVersionFile[j]))
				{					
					if (!serverElement.getFileName().equalsIgnoreCase(REMOTECALL_AUTOUP)) {
						vecUpdateFiles.addElement(serverElement.getFileName());
						System.out.println("1 : " + serverElement.getFileName());	
					}
					else {
						m_remotecall = "true";
					}
				}
				else {
					File localFile = null;
					String realFileName = serverElement.getFileName();
					localFile = new File(realFileName);
					if (!localFile.exists()) {
						//Package로 묶인것은 체크 하지 않는다.
						if ( !isPackageModule(localFile.getName()) ) {
							vecUpdateFiles.addElement(serverElement.getFileName());
							System.out.println("2 : " + serverElement.getFileName());
						}
					}
				}
			}
			else
			{
				vecUpdateFiles.addElement(serverElement.getFileName());
				System.out.println("3 : " + serverElement.getFileName());
			}
		}
		
	}
	
	private void setAllUpdateFiles() {
		for (int i =0; i < serverVersionFile.length; i++)
		{
			vecUpdateFiles.addElement(serverVersionFile[i].getFileName());
		}
	}
	/**
	 * Skips non-string keys and empty values, so a module listed without a version is left out of
	 * the map entirely.
	 */
	private void collectVersionInfo(InputStream is, Map<String, VersionInfo> targetMap) throws IOException {
		Properties prop = new Properties();
		prop.load(is);
		
		Set<Object> keys = prop.keySet();
		for(Object key : keys) {
			if(key instanceof String) {
				String ver = prop.getProperty((String)key);
				if(ver!= null && ver.length() > 0) {
					VersionInfo module = new VersionInfo((String)key, ver);
					targetMap.put(module.moduleName, module);
				}
			}
		}
	}
	
	/**
	 * Adds each jar in the library folder whose version Common.getJarVersion reports into
	 * mLocalVer, keyed by file name and keeping its absolute path; jars that cannot be opened are
	 * logged and skipped.
	 */
	private void collectManifestVersion() {
		File libDir = new File(Common.LIB_PATH);
		File[] files = libDir.listFiles();
		System.out.println("---------- JAR FILES -----------");
		for(File f : files) {
			if(f.getName().endsWith(".jar")) {
				try {
					JarFile jar = new JarFile(f);
					String ver = Common.getJarVersion(jar);
					if(ver != null) {
						mLocalVer.put(f.getName(), new VersionInfo(f.getName(), ver, f.getAbsolutePath()));
						System.out.println(f.getName() + " : " + ver);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("---------------------------------");
	}
	/**
	 * Same parsing as setVersionInfoStatic, but the caller owns and closes the stream.
	 */
	private VERSIONFILE[] setVersionInfo(InputStream iStream)
	{
		VERSIONFILE versionFile[] = null;
		try {
			Properties confProp = new Properties();
			confProp.load(iStream);
			
			Object[] keys = confProp.keySet().toArray();
			
			versionFile = new VERSIONFILE[keys.length];
			for(int i =0; i < keys.length; i++) {
				versionFile[i] = new VERSIONFILE();
				versionFile[i].setFileName((String)keys[i]);
				System.out.println((String)keys[i]);
				versionFile[i].setFullVersion(confProp.getProperty((String)keys[i]));
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		return versionFile;
	}
	
	private String getUpdateURL()
	{
		String strURL = "";
		if (m_updateport.equals("443"))
		{
			strURL = "https://";
			strURL = strURL + m_updateaddr;
		}
		else
		{
			strURL = "http://";
			strURL = strURL + m_updateaddr;
			strURL = strURL + ":" + m_updateport;
		}

		strURL = strURL + m_updatedir;
		strURL = strURL + Common.UPDATE_SUBDIR;
		return strURL;		
	}
	
	/**
	 * Copies every value out of the dialog before setting the volatile flag, so the polling loop
	 * in setProxyEnvironment sees the new values once it sees the flag.
	 */
	public void endProxyDlg() {
		m_returnVal = m_proxyInput.getReturnVal();
		m_proxyIP = m_proxyInput.getProxyIP();
		m_proxyPort = m_proxyInput.getProxyPort();
		m_proxyUsername = m_proxyInput.getUsername();
		m_proxyPasswd = m_proxyInput.getUserPasswd();
		m_isEndInputProxy = true;
	}
	
	private String getFileSlash() {
		if (getOS() == WIN) {
			return "\\";
		} else {
			return "/";
		}
	}
	
	/**
	 * Reads os.name each call, prints it and overwrites m_osType as a side effect.
	 */
	private int getOS() {
		String OS = System.getProperty("os.name").toLowerCase();
		System.out.println("OS : " + OS);
		if (OS.indexOf("mac") != -1) {
			m_osType = MAC;
		} else {
			m_osType = WIN;
		}
		
		return m_osType;
	}

	/**
	 * Runs chmod -R 755 on macOS without waiting for it to finish; returns null on Windows or when
	 * the process cannot start.
	 */
	private Process setAuthorityToFile(String fileName) {
		if (getOS() == MAC) {
			try {
				Process authProcess = Runtime.getRuntime().exec(
						new String[] { "chmod", "-R", "755", fileName });
				return authProcess;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String getRealLibName(String strFile) {
		// Only zip names not starting with "RemoteCall" are mapped to their library names; any
		// other name comes back unchanged.
		if ((strFile.endsWith(".zip") && !strFile.startsWith("RemoteCall"))) {
			if (strFile.equals("rszip.zip")) {
				strFile = "rszip.dylib";
			} else if (strFile.equals("librszip.zip")) {
				strFile = "librszip.dylib";
			} else if (strFile.equals("libjzlib.zip")) {
				strFile = "libjzlib.jnilib";
			} else if (strFile.equals("libAutoProxy.zip")) {
				strFile = "libAutoProxy.jnilib";
			}
		}

		return strFile;
	}

	private String getFullFileName(String strFile) {			
		return Common.RC_RES_PATH + getFileSlash() + strFile;		
	}
	
	/**
	 * Extracts into the process working directory and waits for unzip to exit; does nothing
	 * outside macOS.
	 */
	private void unzip(String strFile) throws Exception {
		if (getOS() == MAC) {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("unzip -o " + strFile);
			process.waitFor();
		}
	}
	
	private void moveJniLib() throws Exception {
		if ( getOS() == MAC ) {
			Runtime runtime = Runtime.getRuntime();
			// The script is started right after the unzip command, without waiting for it to exit.
			Process process = runtime.exec("unzip -o lib.zip");
			process = runtime.exec("./movejni.sh");
		}
	}
	
	private void unzipPackageModule() throws Exception {
		if ( getOS() == MAC ) {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("unzip -o ClipListener.zip");
			process.waitFor();
			process = runtime.exec("unzip -o DockAdder.zip");
			process.waitFor();
			process = runtime.exec("unzip -o SWTModal.zip");
			process.waitFor();
		}
	}
	
	/**
	 * Matches by substring, so any name that merely contains a listed archive name also counts,
	 * for example "mylib.zip" contains "lib.zip".
	 */
	private boolean isPackageModule(String module) {
		boolean ret = false;
		if(module.contains("ClipListener.zip") || module.contains("DockAdder.zip")
				|| module.contains("RemoteCallAgent.zip") || module.contains("RemoteCallChat.zip")
				|| module.contains("RemoteCallViewer.zip") || module.contains("RSPlayer.zip")
				|| module.contains("RunShellAutoUp.zip") || module.contains("SWTModal34.zip")
				|| module.contains("SWTModal.zip") || module.contains("lib.zip") || module.contains("icon.zip")
				|| module.contains("ClipListener.zip") || module.contains("RemoteCallAgent.zip")
				|| module.contains("RemoteCallViewer.zip") || module.contains("RunShellAutoUp.zip")
				|| module.contains("SWTModal34.zip") || module.contains("SWTModal.zip"))
		{
			ret = true;
		}
		return ret;
	}
	
	private boolean isResourceModule(String module) {
		boolean ret = false;
		if(module.contains("icon.zip"))
		{
			ret = true;
		}
		return ret;
	}
	
	public void exit() {
		System.exit(0);
	}

	/**
	 * Copies MAC_UP_PATH into mac_default_path only while mac_default_path still holds its initial
	 * value; later calls return the stored value even if MAC_UP_PATH has changed.
	 */
	public String getMacDefaultPath() {
		if(mac_default_path == "")
		{
			mac_default_path = MAC_UP_PATH;
		}		
		return mac_default_path;
	}
}
