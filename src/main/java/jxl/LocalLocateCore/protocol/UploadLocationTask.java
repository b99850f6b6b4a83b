/*
 * Sends the handler's latest fix to a TCP endpoint once per run. It reads the location and config,
 * builds a JSON line in which every null string is replaced by "", connects with a 5-second
 * timeout, writes the line and closes the socket in every case. JSON and I/O errors are only
 * logged.
 */
package jxl.LocalLocateCore.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 上传最近一次定位结果：连接 uploadConfig 的 IP:Port（TCP），发送一行 UTF-8 JSON
 * {"device","building","floor","x","y","time"} 后关闭连接。建筑与位置取自 LGY_Handler 的
 * pendingBuilding 和 lastLocation。连接失败只记日志。
 */
final class UploadLocationTask implements Runnable {

	private static final int TIMEOUT_MS = 5000;

	private final LGY_Handler handler;

	UploadLocationTask(LGY_Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// Read once into locals, so every field sent comes from the same fix even if another
		// thread replaces lastLocation.
		LocationPoint location = handler.lastLocation;
		UploadLocConfig config = handler.uploadConfig;
		// No fix yet, or no configured host, means nothing is sent.
		if (location == null || config.IP == null || config.IP.length() == 0) {
			return;
		}
		String device;
		try {
			device = handler.getDeviceIdentifier();
		} catch (RuntimeException e) {
			// 没有读取设备标识的权限
			device = null;
		}
		Socket socket = new Socket();
		try {
			JSONObject json = new JSONObject();
			json.put("device", device == null ? "" : device);
			json.put("building", handler.pendingBuilding == null ? "" : handler.pendingBuilding);
			json.put("floor", location.Floor == null ? "" : location.Floor);
			json.put("x", location.Xcor);
			json.put("y", location.Ycor);
			json.put("time", location.Time);
			// The JSON is built before connecting, so a JSON error never opens a connection.
			socket.connect(new InetSocketAddress(config.IP, config.Port), TIMEOUT_MS);
			// Read timeout applies to later reads; this task only writes.
			socket.setSoTimeout(TIMEOUT_MS);
			OutputStream out = socket.getOutputStream();
			out.write((json.toString() + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (JSONException e) {
			LogDebug.w("UploadLocationTask", "bad location: " + e);
		} catch (IOException e) {
			LogDebug.w("UploadLocationTask", "upload failed: " + e);
		} finally {
			try {
				// Runs even when connect failed; closing an unconnected socket is allowed.
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
