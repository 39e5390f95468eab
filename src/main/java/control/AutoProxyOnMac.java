package control;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Looks up the proxy that the system uses for a URL. The Mac build did this through the native
 * libAutoProxy.jnilib; this one asks the JDK's proxy selector, which serves the system's settings
 * and, before them, the http.proxyHost / https.proxyHost properties.
 * No getter returns null: a value that is not found is "".
 */
public class AutoProxyOnMac {
	private String proxyAddr = "";
	private String proxyPort = "";
	private String username = "";
	private String password = "";

	public void GetAutoProxy(String url) {
		if (System.getProperty("java.net.useSystemProxies") == null)
			System.setProperty("java.net.useSystemProxies", "true");

		try {
			URI uri = new URI(url);
			for (Proxy proxy : ProxySelector.getDefault().select(uri)) {
				if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
					InetSocketAddress addr = (InetSocketAddress) proxy.address();
					proxyAddr = addr.getHostString();
					proxyPort = String.valueOf(addr.getPort());
					break;
				}
			}
			username = System.getProperty(uri.getScheme() + ".proxyUser", "");
			password = System.getProperty(uri.getScheme() + ".proxyPassword", "");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public String GetProxyAddr() { return proxyAddr; }

	public String GetProxyPort() { return proxyPort; }

	public String GetUsername() { return username; }

	public String GetPassword() { return password; }

	public void EndAutoProxy() {
		proxyAddr = "";
		proxyPort = "";
		username = "";
		password = "";
	}
}
