/*
 * Part of the stub server (see StubServer): the ids the app's start sends. 207 answers the
 * documents of the resources asked for (252 guide, 259 advert) from data/resources.json, their
 * pictures under data/files served at /files/; 72 checks
 * a member token and answers that member; 201 and 53 answer the order and refund status
 * dictionaries of data/dictionaries.json; 204 answers the adverts of the resource ids asked for
 * (otherresource.resourceId, comma separated) from every data/resources*.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class StartApi {

	public static void register(StubServer server) {
		server.register("207", StartApi::documents);
		server.register("72", params -> Members.byToken(Members.param(params, "member_token")));
		server.register("201", params -> dictionary("order_status"));
		server.register("53", params -> dictionary(Members.param(params, "type")));
		server.register("204", StartApi::otherResources);
	}

	/** {"documents1":[...]}: the documents of every resource id in params.resource. */
	static JsonElement documents(JsonObject params) {
		JsonObject resources = Data.resources();
		JsonArray documents = new JsonArray();
		if (params.has("resource")) {
			for (JsonElement r : params.getAsJsonArray("resource")) {
				JsonElement docs = resources.get(r.getAsJsonObject().get("resourceId").getAsString());
				if (docs != null) {
					for (JsonElement d : docs.getAsJsonArray()) {
						// a picture of data/files is served by this server
						String url = d.getAsJsonObject().get("mediaUrl").getAsString();
						if (url.startsWith("/files/")) {
							d.getAsJsonObject().addProperty("mediaUrl", "http://127.0.0.1:" + StubServer.PORT + url);
						}
						documents.add(d);
					}
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("documents1", documents);
		return answer;
	}

	/** {"otherResource":[{"resourceId":id,"advList":[...]}]} for each resource id that has adverts. */
	static JsonElement otherResources(JsonObject params) {
		JsonElement other = params.get("otherresource");
		if (other != null && other.isJsonPrimitive()) {
			other = JsonParser.parseString(other.getAsString());
		}
		JsonArray list = new JsonArray();
		if (other != null && other.isJsonObject() && other.getAsJsonObject().has("resourceId")) {
			for (String id : other.getAsJsonObject().get("resourceId").getAsString().split(",")) {
				JsonElement adverts = Data.resources().get(id.trim());
				if (adverts != null) {
					JsonObject resource = new JsonObject();
					resource.addProperty("resourceId", Long.parseLong(id.trim()));
					resource.add("advList", adverts);
					list.add(resource);
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("otherResource", list);
		return answer;
	}

	private static JsonElement dictionary(String type) throws StubServer.Failure {
		JsonElement list = Data.load("dictionaries.json").getAsJsonObject().get(type);
		if (list == null) {
			throw new StubServer.Failure("01", "unknown dictionary " + type);
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		return answer;
	}
}
