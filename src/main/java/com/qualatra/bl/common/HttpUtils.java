/*
 * Client for the indoor map server. Each public call serializes a request with CommonUtil.g, sends
 * it through postJson to the base URL plus "/" plus the API name, and parses the reply with the
 * same converter. serverUrl builds the base from a string resource that it looks up by name at
 * call time, so CommonUtil must already hold a context. Every failure becomes null: no context, no
 * resource, a status other than 200, an I/O error or a parse error. Callers can tell these apart
 * only through the log.
 */
package com.qualatra.bl.common;

import android.content.Context;

import com.qualatra.bl.support.IbmFindStoreListReq;
import com.qualatra.bl.support.IbmFindStoreListResp;
import com.qualatra.bl.support.LocRecordReq;
import com.qualatra.bl.support.LocRecordResp;
import com.qualatra.bl.support.VersionRequest;
import com.qualatra.bl.support.VersionResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 室内地图服务器的接口: 请求以 JSON POST 到 http://<indoor_server_host>/<接口名>, 应答为 JSON.
 * 服务器地址取自字符串资源 indoor_server_host (如 "127.0.0.1:18480/indoor"). 网络或解析出错时返回 null.
 */
public class HttpUtils {

	/**
	 * Both timeouts are in milliseconds: 10 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** 地图与定位数据的版本检查 */
	public static VersionResponse checkMapVersion(VersionRequest req) {
		return post("checkMapVersion", CommonUtil.g.toJson(req), VersionResponse.class);
	}

	/** 商户信息的增量更新 (updateDate 晚于 lastTime 的商户) */
	public static IbmFindStoreListResp ibmFindStoreList(IbmFindStoreListReq req) {
		return post("ibmFindStoreList", CommonUtil.g.toJson(req), IbmFindStoreListResp.class);
	}

	/** 上传定位记录 */
	public static LocRecordResp uploadLocRecord(LocRecordReq req) {
		return post("uploadLocRecord", CommonUtil.g.toJson(req), LocRecordResp.class);
	}

	/** 服务器根地址 (不以 / 结尾); 未初始化或未设置时为 null */
	static String serverUrl() {
		Context context = CommonUtil.getContext();
		if (context == null) {
			return null;
		}
		// The resource is looked up by name rather than through an R constant, so the app that
		// includes this module can supply the host. getIdentifier returns 0 when no such string
		// exists.
		int id = context.getResources().getIdentifier("indoor_server_host", "string", context.getPackageName());
		if (id == 0) {
			return null;
		}
		String host = context.getString(id).trim();
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		// A scheme is added only when none is given, and plain http is the default.
		return host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
	}

	/** POST 一个 JSON 请求到接口 api, 应答解析为 type; 出错返回 null */
	static <T> T post(String api, String json, Class<T> type) {
		String body = postJson(api, json);
		if (body == null) {
			return null;
		}
		try {
			// A body that isn't valid JSON for type ends up here as null.
			return CommonUtil.g.fromJson(body, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** POST 一个 JSON 请求到接口 api, 返回应答正文; 出错或非 200 返回 null */
	static String postJson(String api, String json) {
		String base = serverUrl();
		if (base == null) {
			CommonUtil.log("indoor server not configured");
			return null;
		}
		HttpURLConnection con = null;
		try {
			// The API name goes into the path unescaped.
			con = (HttpURLConnection) new URL(base + "/" + api).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] data = json.getBytes(StandardCharsets.UTF_8);
			// A fixed length lets the connection send Content-Length and stream the body without
			// buffering it first.
			con.setFixedLengthStreamingMode(data.length);
			OutputStream out = con.getOutputStream();
			out.write(data);
			out.close();
			// Only 200 counts as success, so 201 or 204 also give null, and error bodies are never
			// read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				CommonUtil.log(api + ": HTTP " + con.getResponseCode());
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			CommonUtil.log(api + ": " + e);
			return null;
		} finally {
			// Disconnecting in finally releases the connection on every path, including the early
			// null returns.
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
