/*
 * Part of the stub server (see StubServer): the members of data/users.json and those registered
 * while the server runs, found by the token or id that a request carries (answered without password).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Members {

	/** Members registered while the server runs (H5Api, userRegister), after those of users.json. */
	private static final List<JsonObject> REGISTERED = new CopyOnWriteArrayList<JsonObject>();

	/** Every member with its password: users.json, then the members registered while the server runs. */
	static JsonArray all() {
		JsonArray all = Data.load("users.json").getAsJsonArray();
		for (JsonObject member : REGISTERED) {
			all.add(member.deepCopy());
		}
		return all;
	}

	/** Adds a member registered while the server runs. */
	static void add(JsonObject member) {
		REGISTERED.add(member.deepCopy());
	}

	/** A member as answered: without its password. */
	private static JsonObject answer(JsonObject member) {
		JsonObject copy = member.deepCopy();
		copy.remove("password");
		return copy;
	}

	/** The member whose member_token is token. */
	public static JsonObject byToken(String token) throws StubServer.Failure {
		for (JsonElement e : all()) {
			if (e.getAsJsonObject().get("member_token").getAsString().equals(token)) {
				return answer(e.getAsJsonObject());
			}
		}
		throw new StubServer.Failure("BL10012", "登录已失效，请重新登录");
	}

	/** The member whose member_id is id. */
	public static JsonObject byId(String id) throws StubServer.Failure {
		for (JsonElement e : all()) {
			if (e.getAsJsonObject().get("member_id").getAsString().equals(id)) {
				return answer(e.getAsJsonObject());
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
