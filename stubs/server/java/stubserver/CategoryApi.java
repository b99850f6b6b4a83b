/*
 * Part of the stub server (see StubServer): the category tree of the category tab. Request 15
 * {"requestData":"{\"channelSid\":\"1\",\"parentId\":\"<id>\"}"} answers
 * {"resultInfo":{"categorys":[...]}}: the children of parentId (the root id gives the top
 * categories) in the given channel, each with its children and their children, from
 * data/category.json. lev, parentId, sortOrder and the picture URL are worked out from the tree.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class CategoryApi {

	/** For tests only: when set, request 15 fails with this message. */
	private static volatile String failure;
	/** For tests only: how many requests 15 arrived. */
	private static final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();

	/** For tests only: while set, request 15 waits for release() (30 s at most) before it answers. */
	private static volatile java.util.concurrent.CountDownLatch held;

	public static void setFailure(String message) {
		failure = message;
	}

	public static void hold() {
		held = new java.util.concurrent.CountDownLatch(1);
	}

	public static void release() {
		java.util.concurrent.CountDownLatch latch = held;
		held = null;
		if (latch != null) {
			latch.countDown();
		}
	}

	public static int requests() {
		return requests.get();
	}

	public static void register(StubServer server) {
		server.register("15", CategoryApi::categories);
	}

	static JsonElement categories(JsonObject params) throws StubServer.Failure {
		requests.incrementAndGet();
		java.util.concurrent.CountDownLatch latch = held;
		try {
			if (latch != null) {
				latch.await(30, java.util.concurrent.TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			throw new StubServer.Failure("01", "interrupted");
		}
		if (failure != null) {
			throw new StubServer.Failure("01", failure);
		}
		JsonObject request = requestData(params);
		String channel = Members.param(request, "channelSid");
		String parentId = Members.param(request, "parentId");
		JsonObject data = Data.load("category.json").getAsJsonObject();
		String rootId = data.get("rootId").getAsString();
		JsonArray children;
		int lev;
		if (parentId.isEmpty() || parentId.equals(rootId)) {
			parentId = rootId;
			children = data.getAsJsonArray("categorys");
			lev = 1;
		} else {
			JsonObject parent = find(data.getAsJsonArray("categorys"), parentId);
			if (parent == null) {
				throw new StubServer.Failure("01", "分类不存在: " + parentId);
			}
			children = parent.has("categorys") ? parent.getAsJsonArray("categorys") : new JsonArray();
			lev = parent.get("lev").getAsInt() + 1;
		}
		JsonArray categorys = new JsonArray();
		int order = 0;
		for (JsonElement e : children) {
			JsonObject node = e.getAsJsonObject();
			String nodeChannel = Members.param(node, "channelSid").isEmpty() ? "1" : Members.param(node, "channelSid");
			if (!channel.isEmpty() && !channel.equals(nodeChannel)) {
				continue;
			}
			categorys.add(node(node, parentId, lev, ++order, channel.isEmpty() ? "1" : channel, 2));
		}
		JsonObject resultInfo = new JsonObject();
		resultInfo.add("categorys", categorys);
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "00100000");
		answer.add("resultInfo", resultInfo);
		return answer;
	}

	/** requestData arrives as a JSON string (or, leniently, as an object). */
	static JsonObject requestData(JsonObject params) {
		JsonElement e = params.get("requestData");
		if (e == null || e.isJsonNull()) {
			return params;
		}
		if (e.isJsonObject()) {
			return e.getAsJsonObject();
		}
		JsonElement parsed = JsonParser.parseString(e.getAsString());
		return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
	}

	/** The node with categoryId id anywhere in the tree, with its "lev" filled in. */
	private static JsonObject find(JsonArray nodes, String id) {
		return find(nodes, id, 1);
	}

	private static JsonObject find(JsonArray nodes, String id, int lev) {
		for (JsonElement e : nodes) {
			JsonObject node = e.getAsJsonObject();
			if (id.equals(Members.param(node, "categoryId"))) {
				JsonObject found = node.deepCopy();
				found.addProperty("lev", lev);
				return found;
			}
			if (node.has("categorys")) {
				JsonObject found = find(node.getAsJsonArray("categorys"), id, lev + 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** One node as the app reads it, with depth more levels of children below it. */
	private static JsonObject node(JsonObject source, String parentId, int lev, int order, String channel, int depth) {
		String id = Members.param(source, "categoryId");
		JsonObject out = new JsonObject();
		out.addProperty("categoryId", id);
		out.addProperty("categoryName", Members.param(source, "categoryName"));
		out.addProperty("lev", String.valueOf(lev));
		out.addProperty("parentId", parentId);
		out.addProperty("sortOrder", String.valueOf(order));
		String picture = Members.param(source, "categoryPicture");
		out.addProperty("categoryPicture", picture.isEmpty()
				? "http://127.0.0.1:" + StubServer.PORT + "/img/category/" + id + ".jpg" : picture);
		if (lev > 1) {
			out.add("showNames", new JsonArray());
			out.add("urls", new JsonArray());
			out.add("urlTypes", new JsonArray());
			out.addProperty("channelSid", channel);
			out.addProperty("categoryIcon", "");
			out.addProperty("categoryIconOn", "");
			out.addProperty("merchantId", "");
			out.addProperty("shopId", "");
			out.addProperty("categoryColor", Members.param(source, "categoryColor"));
		}
		if (depth > 0) {
			JsonArray children = new JsonArray();
			if (source.has("categorys")) {
				int childOrder = 0;
				for (JsonElement e : source.getAsJsonArray("categorys")) {
					children.add(node(e.getAsJsonObject(), id, lev + 1, ++childOrder, channel, depth - 1));
				}
			}
			out.add("categorys", children);
		}
		return out;
	}
}
