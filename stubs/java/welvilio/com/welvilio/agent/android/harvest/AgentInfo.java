/*
 * Stand-in for the Welvilio APM agent's AgentInfo (vendor SDK, not served; it sits in the harvest
 * package the bundled harvest sources use): what the agent knows about the app and the device.
 * The app config holds the application token the app starts the agent with and the app's channel
 * (application meta-data CHANNEL_NAME, "" without it); the app info reads the installed version
 * name; the connection info finds the device's IPv4 address on its network interfaces.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welvilio.agent.android.Welvilio;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class AgentInfo {

	public static final class AppConfig {
		private final String appId;
		private final String partnerId;

		AppConfig(String appId, String partnerId) {
			this.appId = appId;
			this.partnerId = partnerId;
		}

		public String getAppId() {
			return appId;
		}

		public String getPartnerId() {
			return partnerId;
		}
	}

	public static final class AppInfo {
		public String getAppVersion() {
			Context context = Welvilio.getContext();
			try {
				String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				return version == null ? "" : version;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
	}

	public static final class ConnectionInfo {
		/** The first IPv4 address of an interface that is up and not loopback; "" when there is none. */
		public String getDeviceIp() {
			try {
				for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (!nif.isUp() || nif.isLoopback()) {
						continue;
					}
					for (InetAddress address : Collections.list(nif.getInetAddresses())) {
						if (address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
				// no interface list: no address
			}
			return "";
		}
	}

	private static final AppInfo APP_INFO = new AppInfo();

	private final AppConfig appConfig;
	private final ConnectionInfo connectionInfo = new ConnectionInfo();
	private DeviceInfo deviceInfo;

	public AgentInfo(Context context, String token) {
		String partner = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("CHANNEL_NAME") != null) {
				partner = info.metaData.getString("CHANNEL_NAME");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no package info: no channel
		}
		appConfig = new AppConfig(token, partner);
	}

	public static AppInfo getAppInfo() {
		return APP_INFO;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
}
