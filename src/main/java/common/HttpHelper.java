/*
 * Builds one HTTP GET or POST request from a URL, string parameters and optional file attachments,
 * sends it, and returns the body as a string or writes it to a file. Each send goes one of two
 * ways: through HttpURLConnection when no proxy is set, or through Apache HttpClient with proxy
 * credentials after setProxy or setAutoProxy. The two public send methods retry on errors and
 * follow redirects by swapping the URL between attempts. An instance keeps state between calls:
 * the params, headers and attaches maps and the method field, which the send paths change, so an
 * instance suits one request.
 */
package common;

import control.AutoProxyOnMac;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HttpHelper<p/>
 * Http 요청을 생성 및 전송하고, 응답을 문자열 또는 파일로 받아 반환하는 유틸리티.
 * 파라미터 및 GET/POST 방식을 지정할 수 있으며, 필요에 따라 다중 데이터 전송(문자열+파일) 가능.
 * 
 */

public class HttpHelper {
	private static final boolean PRINT_LOG = false;
	private static final int RETRY_MAX_COUNT = 3;
	/**
	 * Sent as the User-Agent header on both the direct and the proxy paths.
	 */
	private static final String USER_AGENT		= "RemoteCall-MacViewer";
	private static final String POST_MIME 		= "application/x-www-form-urlencoded; charset=UTF-8";
	private static final String MIME_MULTIPART_PREFIX = "multipart/form-data; boundary=";
	private static final String CRLF = "\r\n";
	public static enum Method {GET, POST};
	public static enum ResponseType {XML, JSON, ANY};

	/**
	 * May be switched to POST by either send path once an attachment exists, and stays switched
	 * for later calls.
	 */
	private Method method = Method.GET;
	private String url = null;
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Seeded by the constructor. The send paths then add or remove Content-Type and Connection
	 * here, so a later call on the same instance sees those changes.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, File> attaches = new HashMap<String, File>(); 
	
	private boolean useProxy = false;
	private String proxyHost = "";
	private String proxyPort = "";
	private String proxyUser = "";
	private String proxyPass = "";
	// The client of the last proxy request; each attempt closes it when done.
	private CloseableHttpClient proxyClient = null;

	public HttpHelper(String requestUrl)
	{
		this(Method.GET, requestUrl, ResponseType.ANY);
	}
	
	public HttpHelper(Method method, String requestUrl)
	{
		this(method, requestUrl, ResponseType.ANY);
	}
	
	public HttpHelper(Method method, String requestUrl, ResponseType respType)
	{
		this.method = method;
		this.url    = requestUrl;
		
		headers.put("User-Agent", USER_AGENT );
		headers.put("Accept-Encoding", "gzip");
		headers.put("Accept-Language", Locale.getDefault().getLanguage());
		headers.put("Connection", "close");
		switch (respType)
		{
		case XML:
			headers.put("Accept", "application/xml, */*");
			break;
			
		case JSON:		
		case ANY:
			headers.put("Accept", "application/json, */*");
			break;

		default:
			break;
		}
	}
	
	public void addParam(String key, String value)
	{
		params.put(key, value);
	}
	
	public void addAttach(String key, File f)
	{
		attaches.put(key, f);
	}

	/**
	 * Opens the connection and, for POST, writes the whole body before returning. The caller then
	 * reads the status with getResponseCode. The multipart boundary goes into Content-Type, and
	 * the same string must reach writeMultipartBody, so both are taken from the single boundary
	 * local.
	 */
	private HttpURLConnection getDirectResponse(String fullUrl)
			throws MalformedURLException, IOException {
		HttpURLConnection conn = null;
		System.out.println("DIRECT: " + fullUrl);

		// 첨부파일이 있으면 무조건 POST
		if (attaches.size() > 0) method = Method.POST;
		
		boolean writeBody = false;
		boolean multipart = false;
		String boundary = "";
		if (method == Method.POST) {
			writeBody = true;
			if (attaches.size() > 0) {
				multipart = true;
				boundary = getBoundary();
				String contentType = MIME_MULTIPART_PREFIX + boundary;
				headers.put("Content-Type", contentType);
			} else {
				headers.put("Content-Type", POST_MIME);
			}
		}

		URL urlObj = new URL(fullUrl);
		conn = (HttpURLConnection) urlObj.openConnection();
		conn.setRequestMethod(getMethodString(method));
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			conn.addRequestProperty(entry.getKey(), entry.getValue());
		}

		conn.setDoInput(true);
		if (writeBody) {
			conn.setDoOutput(true);
			// Built and logged on every POST, but written only for non-multipart bodies. The
			// multipart path writes the params itself.
			String p = makeParameter(params);
			System.out.println("Param= " + p);

			OutputStream os = conn.getOutputStream();
			if (multipart)
				writeMultipartBody(os, boundary);
			else
				os.write(p.getBytes(Charset.forName("UTF-8")));
			os.flush();
		} else {
			// With no body, connect sends the GET now. A POST is sent when getOutputStream is
			// opened.
			conn.setDoOutput(false);
			conn.connect();
		}
		return conn;
	}

	/**
	 * Uses a new HttpClient for each call and keeps it in proxyClient so the caller can close it
	 * in its finally block. The target host, port and scheme come from parseUrlForHttpClient, and
	 * only the path and query go into the request line.
	 */
	private CloseableHttpResponse getProxyResponse(String fullUrl)
			throws IOException {
		System.out.println("PROXY : "
				+ String.format("%s:%s@%s:%s", proxyUser, "****", proxyHost,
						proxyPort));

		// A non-numeric proxy port throws NumberFormatException here, and the callers catch it as
		// a failed attempt.
		int proxyport = Integer.parseInt(proxyPort, 10);
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(new AuthScope(proxyHost, proxyport),
				new UsernamePasswordCredentials(proxyUser, proxyPass));

		// NTLM 인증용 자격 증명
		credsProvider.setCredentials(new AuthScope(proxyHost, proxyport),
				new NTCredentials(proxyUser, proxyPass, "", ""));

		CloseableHttpClient httpclient = proxyClient = HttpClients.custom()
				.setDefaultCredentialsProvider(credsProvider).build();

		String[] parsedUrl = parseUrlForHttpClient(fullUrl);
		// The target port is always a numeric string here unless the URL carried a non-numeric
		// one, for example "host:abc/x", which throws NumberFormatException.
		int targetport = Integer.parseInt(parsedUrl[2], 10);

		HttpHost target = new HttpHost(parsedUrl[1], targetport, parsedUrl[0]);
		HttpHost proxy = new HttpHost(proxyHost, proxyport);

		// Gives the order of schemes tried when the target server asks for authentication. The
		// proxy itself is reached through the credentials provider.
		RequestConfig config = RequestConfig.custom()
				.setTargetPreferredAuthSchemes(
						Arrays.asList(new String[] { "Basic", "Digest", "NTLM" }))
				.setProxy(proxy).build();

		// 첨부파일이 있으면 무조건 POST
		if (attaches.size() > 0) method = Method.POST;

		HttpRequestBase httpreq = null;
		if (method == Method.POST) {
			httpreq = new HttpPost(parsedUrl[3]);
			HttpEntity entity = getAsHttpEntity(params, attaches);
			((HttpPost) httpreq).setEntity(entity);
			// Dropped so that the entity's own type (urlencoded, or multipart with the library's
			// boundary) is sent rather than a value left by an earlier direct call.
			headers.remove("Content-Type");
		} else {
			httpreq = new HttpGet(parsedUrl[3]);
		}
		// Written into the shared headers map, so on this instance the proxy path leaves "close"
		// replaced by "keep-alive".
		headers.put("Connection", "keep-alive");
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			httpreq.addHeader(entry.getKey(), entry.getValue());
		}
		httpreq.setConfig(config);
		return httpclient.execute(target, httpreq);
	}

	/**
	 * Decodes the body with the charset from the Content-Type header, or UTF-8 when none is given,
	 * after unwrapping gzip when Content-Encoding says so.
	 */
	private String getContentString(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		if (isGzipEncoding(conn.getHeaderField("Content-Encoding"))) {
			is = new GZIPInputStream(is);
		}
		InputStreamReader isr = new InputStreamReader(is,
				getEncoding(conn.getHeaderField("Content-Type"), "UTF-8"));
		char[] buf = new char[1024];
		StringBuffer sb = new StringBuffer();
		int nRead;
		while ((nRead = isr.read(buf)) > 0) {
			sb.append(new String(buf, 0, nRead));
		}
		isr.close();
		return sb.toString();
	}
	/**
	 * Returns "" when no attempt gets a 200. A redirect, any other status, or an IOException each
	 * uses up one attempt. A redirect only replaces fullUrl, so the next attempt asks the new
	 * location.
	 */
	public String getResponseAsString()
	{
		String responseBody = "";
		int retryCount = 1;
		boolean bRetry = true;
		String fullUrl = getFullUrl();
		System.out.println("Request URL=" + fullUrl);
		System.out.println("Retry count : " + retryCount + " / " + RETRY_MAX_COUNT );
		do {
			if (useProxy) {
				try {
					CloseableHttpResponse response = getProxyResponse(fullUrl);
					int respcode = response.getStatusLine().getStatusCode();
					if (respcode == 200) {
						// Uses the entity's own charset when the response declares one, and UTF-8
						// otherwise.
						responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
						bRetry = false;
					} else if (isRedirect(respcode)) {
						Header[] headers = response.getHeaders("Location");
						if (headers != null && headers.length > 0) {
							String redir = headers[0].getValue();
							fullUrl = redir;
							System.out.println("Redirect to " + redir);
						}
					} else {
						System.err.println("HTTP Response code=" + respcode);
					}
					// This close is skipped when reading throws, but the finally block still
					// closes the whole client.
					response.close();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					HttpClientUtils.closeQuietly(proxyClient);
				}
			} else {
				try {
					HttpURLConnection conn = getDirectResponse(fullUrl);
					int respCode = conn.getResponseCode();
					if (respCode == 200) {
						responseBody = getContentString(conn);
						bRetry = false;
					} else if (isRedirect(respCode)) {
						String redir = conn.getHeaderField("Location");
						if (redir != null) {
							fullUrl = redir;
							System.out.println("Redirect to " + redir);
						}
					} else {
						System.err.println("HTTP Response = " + respCode);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} while (bRetry && (retryCount++ < RETRY_MAX_COUNT));
		System.out.println("RESPONSE=" + responseBody);
		return responseBody;
	}
	
	/**
	 * Returns true only if some attempt got a 200 and saved its whole body; a 200 opens and
	 * truncates saveTo, so a failed one can leave part of a body there. The proxy
	 * path holds the whole body in memory, while the direct path streams it 1 KiB at a time.
	 */
	public boolean saveResponseAsFile(File saveTo)
	{
		String fullUrl = getFullUrl();
		System.out.println("Request URL=" + fullUrl + " to File=" + saveTo.getAbsolutePath());
		FileOutputStream fos = null;
		long nTotalWrite = 0;
		int retryCount = 1;
		boolean bRetry = true;
		// Because this loop checks retryCount++ <= RETRY_MAX_COUNT, it allows up to four attempts:
		// 1, 2 and 3 pass and 4 stops.
		do {
			if (retryCount != 1) {
				System.out.println("Retry = " + retryCount + " / " + RETRY_MAX_COUNT);
			}
			if (useProxy) {
				try {
					CloseableHttpResponse response = getProxyResponse(fullUrl);
					int respcode = response.getStatusLine().getStatusCode();
					if (respcode == 200) {
						byte[] bin = EntityUtils.toByteArray(response.getEntity());
						// A stream left from an earlier attempt is closed before saveTo is
						// reopened, so only one stream is open on the file at a time.
						if (fos != null) fos.close();
						fos = new FileOutputStream(saveTo);
						fos.write(bin);
						fos.flush();
						nTotalWrite += bin.length;
						bRetry = false;
					} else if (isRedirect(respcode)) {
						Header[] headers = response.getHeaders("Location");
						if (headers != null && headers.length > 0) {
							String redir = headers[0].getValue();
							System.out.println("Redirect to " + redir);
							fullUrl = redir;
						}
					} else {
						System.err.println("HTTP Response code=" + respcode);
					}
					response.close();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					HttpClientUtils.closeQuietly(proxyClient);
				}
			} else {
				try {
					// Writes the raw bytes as received. No Content-Encoding handling is done on
					// this path.
					HttpURLConnection conn = getDirectResponse(fullUrl);
					int respCode = conn.getResponseCode();
					if (respCode == 200) {
						byte[] buf = new byte[1024];
						InputStream is = conn.getInputStream();
						if (fos != null) fos.close();
						fos = new FileOutputStream(saveTo);
						int nRead;
						while ((nRead = is.read(buf)) > 0) {
							fos.write(buf, 0, nRead);
							nTotalWrite += nRead;
						}
						is.close();
						fos.flush();
						bRetry = false;
					} else if (isRedirect(respCode)) {
						String redir = conn.getHeaderField("Location");
						if (redir != null) {
							System.out.println("Redirect to " + redir);
							fullUrl = redir;
						}
					} else {
						System.err.println("HTTP Response = " + respCode);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} while (bRetry && (retryCount++ <= RETRY_MAX_COUNT));
		System.out.println("SaveToFile length = " + nTotalWrite);
		// A null stream means no attempt ever got a 200, so nothing was written.
		if (fos == null) return false;
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return !bRetry;
	}
	
	
	/**
	 * 첨부파일이 있을 경우 MultipartEntity 를 반환.
	 * 그렇지 않을 경우 urlEncoded순서대로 넣은 NameValuePair entity를 반환.
	 */
	private static HttpEntity getAsHttpEntity(Map<String, String> params, Map<String, File> attachment){
		// Multipart is chosen only when attachments exist. Params become UTF-8 text parts, and
		// files become octet-stream parts named by their map key.
		if (attachment != null && attachment.size() > 0) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			if (params != null) {
				for (Map.Entry<String, String> p : params.entrySet()) {
					builder.addPart(p.getKey(), new StringBody(p.getValue(), ContentType.create("text/plain", Consts.UTF_8)));
				}
			}
			for (Map.Entry<String, File> f : attachment.entrySet()) {
				builder.addPart(f.getKey(), new FileBody(f.getValue(), ContentType.DEFAULT_BINARY));
			}
			return builder.build();
		} else {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The map is iterated without a null check. The callers pass the instance field, which
			// is never null.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			return new UrlEncodedFormEntity(list, Consts.UTF_8);
		}
	}
	
	/**
	 * The four values read from the AutoProxyOnMac object go through setProxy. An empty host or
	 * port from it therefore leaves the proxy settings as they were.
	 */
	public void setAutoProxy(String testUrl)
	{
		AutoProxyOnMac autoproxy = new AutoProxyOnMac();
		autoproxy.GetAutoProxy(testUrl);
		setProxy(autoproxy.GetProxyAddr(), autoproxy.GetProxyPort(), autoproxy.GetUsername(), autoproxy.GetPassword());
		autoproxy.EndAutoProxy();
	}
	
	/**
	 * Proxying is switched on only when both host and port are non-empty. Nothing here switches it
	 * off again, and user and pass are stored even when they are null.
	 */
	public void setProxy(String host, String port, String user, String pass)
	{
		if (host != null && host.length() > 0 && port != null && port.length() > 0) {
			this.proxyHost = host;
			this.proxyPort = port;
			this.proxyUser = user;
			this.proxyPass = pass;
	
			useProxy = true;
		}
	}
	
	private String getFullUrl()
	{
		if (method == Method.GET) {
			String params = makeParameter(this.params);
			if (params != null && params.length() > 0) {
				return url + "?" + params;
			} else
				return url;
		} else {
			return url;
		}
	}

	/**
	 * Only the first parameter after ';' is looked at, trimmed and lowercased.
	 * "text/html; charset=EUC-KR" gives "euc-kr", and no ';' gives the default. An unknown name
	 * makes Charset.forName throw an unchecked exception.
	 */
	private static Charset getEncoding(String contentType, String defaultEncoding)
	{
		String charset = defaultEncoding;
		if (contentType != null)
		{
			int idx = contentType.indexOf(';');
			if (idx >= 0)
			{
				String parameter = contentType.substring(idx + 1).trim().toLowerCase();
				idx = parameter.indexOf('=');
				if (idx > 0)
				{
					String key = parameter.substring(0, idx);
					if ("charset".equals(key))
					{
						charset = parameter.substring(idx + 1);
					}
				}
			}
		}
		System.out.println("Detecting charset: " + contentType + " --> " + charset);
		return Charset.forName(charset);
	}
	
	private static String[] parseUrlForHttpClient(String url)
	{
		String scheme = "";
		String host = "";
		String port = "";
		String uri = "";
		if (url != null)
		{
			int idx = url.indexOf("://");
			if (idx == -1)
			{
				scheme = "http";
			}
			else
			{
				scheme = url.substring(0, idx);
				url = url.substring(idx + 3);
			}
			
			// The path keeps any query string, because only the first '/' after the host is looked
			// for.
			idx = url.indexOf('/');
			String hostport = "";
			if (idx == -1)
			{
				hostport = url;
				uri = "/";
			}
			else
			{
				hostport = url.substring(0, idx);
				uri = url.substring(idx);
			}
			
			idx = hostport.indexOf(':');
			if (idx == -1)
			{
				host = hostport;
				// A default port is filled in from the scheme, 443 for https and 80 for anything
				// else, because HttpHost needs an explicit number.
				if ("https".equals(scheme)) port = "443";
				else port = "80";
			}
			else
			{
				host = hostport.substring(0, idx);
				port = hostport.substring(idx + 1);
			}
		}
		return new String[] {scheme, host, port, uri};
	}
	
	private static boolean isGzipEncoding(String header)
	{
		if (header != null)
		{
			// Matches only when the whole header is "gzip" after trimming, ignoring case. A list
			// such as "gzip, br" does not match.
			if ("gzip".equals(header.trim().toLowerCase()))
				return true;
		}
		return false;
	}
	
	private static String getMethodString(Method m)
	{
		switch (m)
		{
		  case GET: 	return "GET";
		  case POST:	return "POST";
		  default:		return "";
		}
	}
	
	/**
	 * Joins the entries as key=value with '&' in HashMap iteration order. Only the values are
	 * URL-encoded as UTF-8, and a null value is sent as the text "null". For example, {q="a b"}
	 * gives "q=a+b", and an empty map gives "".
	 */
	private static String makeParameter(Map<String, String> params)
	{
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			String val = entry.getValue();
			if (val == null) val = "null";
			try {
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(val, "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				System.out.println("ERR PARAM : " + entry.getKey() + "=" + entry.getValue());
				e.printStackTrace();
			}
		}
		String param = sb.toString();
		// Strips the trailing '&' that the loop leaves after the last pair.
		if (param.endsWith("&")) param = param.substring(0, param.length()-1);
		
		return param;
	}
	
	/**
	 * Only these four codes are followed. A 303 or any other 3xx goes to the error branch and is
	 * retried at the same URL.
	 */
	private boolean isRedirect(int httpcode)
	{
		switch (httpcode)
		{
		  case 301:
		  case 302:
		  case 307:
		  case 308:
			  return true;
			  
		  default:
			  return false;
		}
	}
	
	/**
	 * Builds the boundary from a fixed prefix plus ten characters from the 62-character set.
	 */
	private static String getBoundary()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("----------HttpHelperBoundary_");
		String charSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		
		for (int i=0; i<10; i++) {
			// Math.random() * 100 gives 0 to 99, and taking it modulo 62 maps that to an index
			// into charSet.
			int rand = (int)(Math.random() * 100);
			sb.append(charSet.charAt(rand % charSet.length()));
		}
		return sb.toString();
	}
	
	/**
	 * Writes each part as a delimiter line, part headers, a blank line, the content and CRLF, with
	 * params first and files after, then the closing delimiter. The part headers use the platform
	 * default charset, while param values are written as UTF-8.
	 */
	private void writeMultipartBody(OutputStream os, String boundary) throws IOException
	{
		byte[] crlf = CRLF.getBytes();
		byte[] bndr = ("--" + boundary).getBytes();
		
		// String param
		for (Map.Entry<String, String> p : params.entrySet()) {
			String val = p.getValue();
			if (val == null) val = "null";
			
			os.write(bndr);
			os.write(crlf);
			os.write("Content-Type: text/plain; charset=UTF-8\r\n".getBytes());
			os.write(
					new StringBuilder()
					.append("Content-Disposition: form-data; name=\"").append(p.getKey()).append("\"")
					.append(CRLF).append(CRLF)
					.toString().getBytes());
			os.write(val.getBytes(Charset.forName("UTF-8")));
			os.write(crlf);
		}
		
		// binary file
		String ctype = "Content-Type: application/octet-stream\r\n";
		String disposition = "Content-Disposition: form-data; filename=\"%s\"; name=\"%s\"\r\n";
		
		// A single 1 MiB buffer is reused for every attached file.
		byte[] buf = new byte[1048576];
		for (Map.Entry<String, File> f : attaches.entrySet()) {
			String disp = String.format(disposition, f.getValue().getName(), f.getKey());
			
			os.write(bndr);
			os.write(crlf);
			os.write(ctype.getBytes());
			os.write(disp.getBytes());
			os.write(crlf);
			
			FileInputStream fis = new FileInputStream(f.getValue());
			try {
				int nRead;
				while ((nRead = fis.read(buf)) > 0) {
					os.write(buf, 0, nRead);
				}
			} finally {
				fis.close();
			}
			
			os.write(crlf);
		}
		
		// The closing delimiter is the boundary with "--" on both sides, which ends the multipart
		// body.
		os.write(			
			new StringBuilder()
			.append("--").append(boundary).append("--")
			.append(CRLF).toString().getBytes()
		);
	}
}
