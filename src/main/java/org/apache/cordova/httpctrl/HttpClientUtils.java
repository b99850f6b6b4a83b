/*
 * Sends HTTP GET and form-encoded POST requests through HttpURLConnection and returns the response
 * body as a string. The public HttpPost and HttpGET entry points either pass a raw body or build a
 * URL-encoded string from a map with getReqContent. All of them then reach the string-content
 * execute, which opens the connection, writes the body for POST, and reads gzip-aware UTF-8 text
 * on a 200 response. Other statuses become a small JSON error. Checked exceptions are caught
 * inside, so failures come back as a fixed fallback string, or as null when encoding the params
 * fails.
 */
package org.apache.cordova.httpctrl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtils {

	private final static String TAG = "HttpClientUtils";

	/* 请求数据 */
	private static String getReqContent(Map<String, String> params) throws IOException {
		// Builds key=value pairs joined by '&' in the map's iteration order, URL-encoding only the
		// values as UTF-8; for example {q:"a b"} gives q=a+b. Null params give null, and an empty
		// map gives an empty string.
		String reqContent = null;
		if (params != null) {
			StringBuffer sb = new StringBuffer();
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) { // 遍历
				Map.Entry<String, String> en = it.next();
				sb.append(en.getKey());
				sb.append("=");
				sb.append(URLEncoder.encode(en.getValue(), "UTF-8"));
				sb.append("&");
			}

			// Drops the trailing '&' that the loop leaves.
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			reqContent = sb.toString();
		}
		return reqContent;
	}

	/* 获取数据 */
	protected static String execute(String urlString, final String content, final String Method, final int TimeOut) {
		// The connect timeout is fixed at 5000 ms; TimeOut only limits reads.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(Method);// 设置请求方式
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(TimeOut);
			conn.setDoInput(true);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			if (Method != null && Method.equals("POST")) {
				/* 如果本次为POST请求 */
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				// Content-Length counts bytes in the platform default charset, the same charset
				// the OutputStreamWriter below uses to write the body.
				int length = (content == null) ? 0 : content.getBytes().length;
				conn.setRequestProperty("Content-Length", String.valueOf(length));

				OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
				if (length != 0) {
					writer.write(content);
				}
				writer.flush();
			} else {
				/* 发送Http协议请求头 */
				conn.setRequestProperty("Content-type", "text/html");
			}
			int ResponseCode = conn.getResponseCode();
			if (ResponseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				// Only a gzip Content-Encoding, in any letter case, is unwrapped; other encodings
				// are read as they come.
				if (conn.getContentEncoding() != null && "gzip".compareToIgnoreCase(conn.getContentEncoding()) == 0) {
					inputStream = new GZIPInputStream(inputStream);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				String line;
				// readLine strips line breaks, so a multi-line body is returned joined without
				// them.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				String result = builder.toString();
				// A body that is just the text null counts as no result and falls through to the
				// fallback string.
				if (!result.trim().equals("null"))
					return result; 
			} else {
				// A non-200 response returns {"status_error": message} when a status message is
				// present; otherwise it falls through to the fallback.
				String m = conn.getResponseMessage();
				System.err.println("Method failed: " + m);
				if (m != null && !m.equals("null")) {
					JSONObject jsonData = new JSONObject();
					jsonData.put("status_error", m);
					return jsonData.toString();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		// Reached on any caught exception, on a body of null, and on a non-200 response with no
		// message.
		return "{resCode:404,msg:服务器繁忙，请稍后重试}";
	}

	private static String execute(String href, Map<String, String> params, String method, int timeOut) {
		String ret_value = null;
		// If encoding the params throws, this returns null instead of the fallback string.
		try {
			String content = getReqContent(params);
			ret_value = execute(href, content, method, timeOut);
		} catch (IOException e) {

		}
		return ret_value;
	}

	/**
	 * Builds a TLS context that trusts only the one X.509 certificate read from load-der.crt in
	 * the working directory, held in a fresh in-memory KeyStore under a single alias.
	 */
	@SuppressWarnings("unused")
	private static SSLContext configSSLContext() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException,
			IOException {
		SSLContext context = SSLContext.getInstance("TLS");
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));
		Certificate ca;
		try {
			ca = cf.generateCertificate(caInput);
			System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
		} finally {
			caInput.close();
		}

		// Create a KeyStore containing our trusted CAs
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		keyStore.load(null, null);
		keyStore.setCertificateEntry("mobile.bl.com", ca);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf;

		tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Create an SSLContext that uses our TrustManager
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	public static String HttpPost(String href, Map<String, String> params) {
		// Map-based POSTs default to a read timeout of 30000 ms.
		return execute(href, params, "POST", 30000);
	}

	public static String HttpPost(String href, Map<String, String> params, int TimeOut) {
		return execute(href, params, "POST", TimeOut);
	}

	public static String HttpPost(String href, String content, int TimeOut) {
		return execute(href, content, "POST", TimeOut);
	}

	public static String HttpGET(String href, Map<String, String> params) {
        // The encoded params are appended after '?' even when they are empty; if encoding throws,
        // reqContent is still null and that null is returned.
        String reqContent = null;
        try {
            reqContent = getReqContent(params);
            return execute(href + "?" + reqContent, (String) null, "GET", 30000);
        } catch (IOException e) {
        		LOG.e(TAG, e.getMessage());
        }

        return reqContent;
    }

	public static String HttpGET(String href) {
		return execute(href, (String) null, "GET", 30000);
	}
}
