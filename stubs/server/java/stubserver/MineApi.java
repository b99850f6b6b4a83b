/*
 * Part of the stub server (see StubServer): the ids of the Mine tab (MineViewModel, params built by
 * view/mine/data/DateRequestBuilder). Answers are computed from data/mine.json: the level ladder
 * (123), the privileges by level (142), and per member (keyed by member_id, found through the token
 * or id the request carries) points, level points, wallet and e-card balances, coupons, orders,
 * appraisals, favourites and messages. A member's record is copied
 * from the file on first use and then kept in memory, so that other areas can change it
 * (setFavouriteGoods for the goods detail's 150/138, addCoupon for the coupon center's 109).
 * 137 also serves the goods detail's favourite list ("list" of {"productId"}) beside "count", and
 * 108 also serves the my-coupon page ("list" by status 0 unused / 1 used / 2 expired, paged) beside
 * "count". The Mine adverts (resources 701-703, req 204) are in data/resources_mine.json, which
 * StartApi serves.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class MineApi {

	/** Each member's record, copied from mine.json on first use and changed in memory afterwards. */
	private static final Map<String, JsonObject> MEMBERS = new HashMap<String, JsonObject>();

	public static void register(StubServer server) {
		server.register("133", MineApi::points);
		server.register("123", MineApi::level);
		server.register("108", MineApi::coupons);
		server.register("241", MineApi::appraisals);
		server.register("240", MineApi::orderCounts);
		server.register("137", params -> favourites(params, "favouriteGoods", "productId"));
		server.register("101", params -> favourites(params, "favouriteShops", "storeCode"));
		server.register("244", MineApi::ecards);
		server.register("246", MineApi::wallet);
		server.register("142", MineApi::privileges);
		server.register("243", MineApi::messages);
		server.register("59", MineApi::forumToken);
	}

	// ---- state shared with other areas ----

	/** The member's Mine record (an empty one for a member mine.json lacks). */
	static synchronized JsonObject member(String memberId) {
		JsonObject m = MEMBERS.get(memberId);
		if (m == null) {
			JsonElement e = Data.load("mine.json").getAsJsonObject().getAsJsonObject("members").get(memberId);
			m = e != null ? e.getAsJsonObject().deepCopy() : new JsonObject();
			MEMBERS.put(memberId, m);
		}
		return m;
	}

	/** Adds (favourite true) or removes a goods favourite of the member; true when the list changed. */
	public static synchronized boolean setFavouriteGoods(String memberId, String productId, boolean favourite) {
		JsonArray list = array(member(memberId), "favouriteGoods");
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAsString().equals(productId)) {
				if (!favourite) {
					list.remove(i);
				}
				return !favourite;
			}
		}
		if (favourite) {
			list.add(productId);
		}
		return favourite;
	}

	/** The member's favourite goods ids (a copy). */
	public static synchronized List<String> favouriteGoods(String memberId) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : array(member(memberId), "favouriteGoods")) {
			ids.add(e.getAsString());
		}
		return ids;
	}

	/** The template ids of the member's coupons (for tests). */
	public static synchronized List<String> couponTemplates(String memberId) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : array(member(memberId), "coupons")) {
			ids.add(Members.param(e.getAsJsonObject(), "couponTemplateId"));
		}
		return ids;
	}

	/** Gives the member a coupon (fields as in mine.json's coupons; "used" false when absent). */
	public static synchronized void addCoupon(String memberId, JsonObject coupon) {
		JsonObject c = coupon.deepCopy();
		if (!c.has("used")) {
			c.addProperty("used", false);
		}
		array(member(memberId), "coupons").add(c);
	}

	/** Forgets the records changed in memory, so each member is read from mine.json again (for tests). */
	public static synchronized void reset() {
		MEMBERS.clear();
	}

	// ---- ids ----

	/** 133: {"points","bonusPoints"}. */
	static synchronized JsonElement points(JsonObject params) throws StubServer.Failure {
		JsonObject m = byToken(params, "member_token");
		JsonObject answer = new JsonObject();
		answer.addProperty("points", integer(m, "points"));
		answer.addProperty("bonusPoints", integer(m, "bonusPoints"));
		return answer;
	}

	/**
	 * 123: the member's place on the level ladder: the highest level whose points the level points
	 * reach, and the next one ("" at the top). Points are sent as text, the period date as yyyyMMdd.
	 */
	static synchronized JsonElement level(JsonObject params) throws StubServer.Failure {
		JsonObject m = byToken(params, "member_token");
		int points = integer(m, "levelPoints");
		JsonArray levels = Data.load("mine.json").getAsJsonObject().getAsJsonArray("levels");
		int cur = 0;
		for (int i = 0; i < levels.size(); i++) {
			if (points >= levels.get(i).getAsJsonObject().get("points").getAsInt()) {
				cur = i;
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("curLevelCode", levels.get(cur).getAsJsonObject().get("code").getAsString());
		answer.addProperty("curLevelPoints", String.valueOf(points));
		if (cur + 1 < levels.size()) {
			JsonObject next = levels.get(cur + 1).getAsJsonObject();
			answer.addProperty("nextLevelCode", next.get("code").getAsString());
			answer.addProperty("nextLevelPoints", next.get("points").getAsString());
		} else {
			answer.addProperty("nextLevelCode", "");
			answer.addProperty("nextLevelPoints", String.valueOf(points));
		}
		answer.addProperty("curLevelPeriodDate", m.has("levelValidTo") ? m.get("levelValidTo").getAsString() : "");
		return answer;
	}

	/** 108: {"count","list"}: the member's coupons in the asked status (0 unused, 1 used, 2 expired), one page. */
	static synchronized JsonElement coupons(JsonObject params) throws StubServer.Failure {
		JsonObject m = byToken(params, "userToken");
		String status = Members.param(params, "status");
		if (status.isEmpty()) {
			status = "0";
		}
		String today = LocalDate.now().toString();
		JsonArray matching = new JsonArray();
		for (JsonElement e : array(m, "coupons")) {
			JsonObject c = e.getAsJsonObject();
			String state;
			if (c.has("used") && c.get("used").getAsBoolean()) {
				state = "1";
			} else if (c.has("expireTime") && c.get("expireTime").getAsString().compareTo(today) < 0) {
				state = "2";
			} else {
				state = "0";
			}
			if (state.equals(status)) {
				JsonObject copy = c.deepCopy();
				copy.remove("used");
				copy.addProperty("status", state);
				matching.add(copy);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("count", matching.size());
		answer.add("list", page(matching, number(params, "pageNum", 1), number(params, "pageSize", 10)));
		return answer;
	}

	/** 241: {"resultInfo":{"neceCount"}}: the member's bought goods not yet appraised. */
	static synchronized JsonElement appraisals(JsonObject params) throws StubServer.Failure {
		JsonObject m = byId(params, "memberId");
		int count = 0;
		for (JsonElement e : array(m, "appraisals")) {
			if (!e.getAsJsonObject().get("commented").getAsBoolean()) {
				count++;
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("neceCount", count);
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", info);
		return answer;
	}

	/** 240: {"orderStatusList":[{"status","sum"}]}: per asked status, the member's orders of the asked types. */
	static synchronized JsonElement orderCounts(JsonObject params) throws StubServer.Failure {
		JsonObject m = byId(params, "memberId");
		Set<String> types = null;
		if (params.has("orderTypeList") && params.get("orderTypeList").isJsonArray()) {
			types = new HashSet<String>();
			for (JsonElement t : params.getAsJsonArray("orderTypeList")) {
				types.add(t.getAsString());
			}
		}
		JsonArray list = new JsonArray();
		for (String status : Members.param(params, "statusList").split(",")) {
			if (status.trim().isEmpty()) {
				continue;
			}
			int sum = 0;
			for (JsonElement e : array(m, "orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("status").getAsString().equals(status.trim())
						&& (types == null || types.contains(o.get("orderType").getAsString()))) {
					sum++;
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("status", status.trim());
			row.addProperty("sum", String.valueOf(sum));
			list.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.add("orderStatusList", list);
		return answer;
	}

	/** 137 / 101: {"count","list":[{key:id}]}: the member's favourite goods or shops, one page. */
	static synchronized JsonElement favourites(JsonObject params, String field, String key) throws StubServer.Failure {
		JsonObject m = byToken(params, "member_token");
		JsonArray all = new JsonArray();
		for (JsonElement id : array(m, field)) {
			JsonObject row = new JsonObject();
			row.addProperty(key, id.getAsString());
			all.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("count", all.size());
		answer.add("list", page(all, number(params, "currentPage", 1), number(params, "pagesize", 10)));
		return answer;
	}

	/** 244: {"root":[{"accType","cardNo","bal"}]}: the member's e-card accounts of the asked type, balance in fen. */
	static synchronized JsonElement ecards(JsonObject params) throws StubServer.Failure {
		JsonObject m = byId(params, "memberNo");
		String accType = Members.param(params, "accType");
		JsonArray root = new JsonArray();
		for (JsonElement e : array(m, "ecards")) {
			JsonObject card = e.getAsJsonObject();
			if (accType.isEmpty() || card.get("accType").getAsString().equals(accType)) {
				JsonObject row = new JsonObject();
				row.addProperty("accType", card.get("accType").getAsString());
				row.addProperty("cardNo", card.get("cardNo").getAsString());
				row.addProperty("bal", card.get("bal").getAsString());
				root.add(row);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("root", root);
		return answer;
	}

	/** 246: {"bal"}: the member's wallet balance in fen. */
	static synchronized JsonElement wallet(JsonObject params) throws StubServer.Failure {
		JsonObject m = byId(params, "memberNo");
		JsonObject answer = new JsonObject();
		answer.addProperty("bal", String.valueOf(integer(m, "walletBalance")));
		return answer;
	}

	/**
	 * 142: [{"id","mobileIco","title"}]: the privileges whose minLevel the level reaches. The level is
	 * the place of memberLevelCode on the ladder (codes 10..40), else the code's number ("02" is 2).
	 */
	static JsonElement privileges(JsonObject params) {
		JsonObject data = Data.load("mine.json").getAsJsonObject();
		String code = Members.param(params, "memberLevelCode");
		int rank = 0;
		JsonArray levels = data.getAsJsonArray("levels");
		for (int i = 0; i < levels.size(); i++) {
			if (levels.get(i).getAsJsonObject().get("code").getAsString().equals(code)) {
				rank = i + 1;
			}
		}
		if (rank == 0 && code.matches("\\d+")) {
			rank = Integer.parseInt(code);
		}
		JsonArray answer = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("privileges")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("minLevel").getAsInt() <= rank) {
				JsonObject row = new JsonObject();
				row.addProperty("id", p.get("id").getAsString());
				row.addProperty("mobileIco", p.get("mobileIco").getAsString());
				row.addProperty("title", p.get("title").getAsString());
				answer.add(row);
			}
		}
		return answer;
	}

	/** 243: {"dataList":[{"msgId","title","sendTime","isRead"}],"unread"}: the member's messages of the channel. */
	static synchronized JsonElement messages(JsonObject params) throws StubServer.Failure {
		JsonObject m = byId(params, "memberNo");
		String channel = Members.param(params, "chnannel");
		JsonArray list = new JsonArray();
		int unread = 0;
		for (JsonElement e : array(m, "messages")) {
			JsonObject msg = e.getAsJsonObject();
			if (channel.isEmpty() || msg.get("channel").getAsString().equals(channel)) {
				JsonObject row = msg.deepCopy();
				row.remove("channel");
				list.add(row);
				if (!msg.get("isRead").getAsBoolean()) {
					unread++;
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("dataList", list);
		answer.addProperty("unread", unread);
		return answer;
	}

	/** 59: {"access_token","expires_in"}: a new forum token for the member of member_token. */
	static synchronized JsonElement forumToken(JsonObject params) throws StubServer.Failure {
		Members.byToken(Members.param(params, "member_token"));
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token);
		answer.addProperty("expires_in", "7200");
		return answer;
	}

	// ---- helpers ----

	private static JsonObject byToken(JsonObject params, String key) throws StubServer.Failure {
		return member(Members.byToken(Members.param(params, key)).get("member_id").getAsString());
	}

	private static JsonObject byId(JsonObject params, String key) throws StubServer.Failure {
		return member(Members.byId(Members.param(params, key)).get("member_id").getAsString());
	}

	/** The member's array field, created empty (and kept) when absent. */
	private static JsonArray array(JsonObject m, String field) {
		if (!m.has(field) || !m.get(field).isJsonArray()) {
			m.add(field, new JsonArray());
		}
		return m.getAsJsonArray(field);
	}

	private static int integer(JsonObject m, String field) {
		return m.has(field) ? m.get(field).getAsInt() : 0;
	}

	/** A numeric param sent as number or text; def when absent, empty or not a positive number. */
	private static int number(JsonObject params, String key, int def) {
		String v = Members.param(params, key).trim();
		if (!v.matches("\\d+") || Integer.parseInt(v) <= 0) {
			return def;
		}
		return Integer.parseInt(v);
	}

	/** Page pageNum (from 1) of pageSize rows. */
	private static JsonArray page(JsonArray all, int pageNum, int pageSize) {
		JsonArray rows = new JsonArray();
		for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
			rows.add(all.get(i));
		}
		return rows;
	}
}
