/*
 * Sends name/value pairs as a URL-encoded form POST and returns the response body as text. Every
 * failure, from encoding through reading the response, ends as null with a log line, and the
 * connection is always closed. The call blocks up to two 15-second timeouts, so on Android it must
 * not run on the main thread.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 表单POST请求
 */
public class HttpConnect {
	private static final String TAG = "HttpConnect";
	/**
	 * Used for both connecting and reading, so a slow server can hold the call for up to about 30
	 * seconds.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 以charset编码发送表单，返回响应正文；网络失败或非200响应返回null
	 */
	public static String sendPost(String path, List<NameValuePair> params, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are encoded in the given charset and a null value becomes
				// empty: pairs (a, "1") and (b, "x y") give "a=1&b=x+y".
				body.append(URLEncoder.encode(pair.getName(), charset)).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), charset));
			}
			byte[] data = body.toString().getBytes(charset);
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			// The length is taken from the encoded bytes, not from the character count, so
			// multi-byte characters are counted correctly.
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			// Any status other than 200 returns null without reading the body, so callers cannot
			// tell a server error from a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				result.write(buf, 0, n);
			}
			in.close();
			// The body is decoded with the same charset used for the request.
			return new String(result.toByteArray(), charset);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
