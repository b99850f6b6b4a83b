/*
 * Part of the stub server (see StubServer): the members of data/users.json, found by the token or
 * id that a request carries.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Members {

	/** The member whose member_token is token. */
	public static JsonObject byToken(String token) throws StubServer.Failure {
		for (JsonElement e : Data.load("users.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("member_token").getAsString().equals(token)) {
				return e.getAsJsonObject();
			}
		}
		throw new StubServer.Failure("BL10012", "登录已失效，请重新登录");
	}

	/** The member whose member_id is id. */
	public static JsonObject byId(String id) throws StubServer.Failure {
		for (JsonElement e : Data.load("users.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("member_id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new StubServer.Failure("01", "会员不存在");
	}

	/** The string value of key in params, or "" when it is absent or null. */
	public static String param(JsonObject params, String key) {
		JsonElement e = params.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
