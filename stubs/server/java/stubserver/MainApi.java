/*
 * Part of the stub server (see StubServer): the main page's update check. 65 compares the app's
 * version with the releases of data/app_release.json: "0" when it is current, "2" (forced) when
 * it is older than the oldest supported version, else "1"; with the newest release's url and
 * version. Release files are served under /files/ from data/files.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class MainApi {

	/** For tests only: the oldest supported version instead of the data file's, or null. */
	private static volatile String minVersion;

	public static void setMinVersion(String version) {
		minVersion = version;
	}

	public static void register(StubServer server) {
		server.register("65", MainApi::update);
	}

	static JsonElement update(JsonObject params) {
		JsonObject release = Data.load("app_release.json").getAsJsonObject();
		String version = Members.param(params, "appVersion");
		String latest = release.get("version").getAsString();
		String update = "0";
		if (compare(version, latest) < 0) {
			String oldest = minVersion != null ? minVersion : release.get("minVersion").getAsString();
			update = compare(version, oldest) < 0 ? "2" : "1";
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("update", update);
		answer.addProperty("url", "http://127.0.0.1:" + StubServer.PORT + "/files/" + release.get("file").getAsString());
		answer.addProperty("version", latest);
		return answer;
	}

	/** Compares dotted version numbers ("1.0.0" < "1.2"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}
}
