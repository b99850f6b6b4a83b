/*
 * Part of the stub server (see StubServer): the ids of the home tab (HomeResourcesIDViewModel,
 * HomeGuessYouLikeViewModel). Answers are computed from data/home.json and, for 228, from the
 * adverts of every data/resources*.json (the home slots are in data/resources_home.json):
 *  - 228: {"resource1":[{"resourceId","advList"}...]} for each id of the comma-separated
 *    "resourceId" that has adverts, and "bActivity": the flash-sale session running now (the daily
 *    sessions of home.json flashSale), with its goods and its time slot first, then today's later
 *    slots (endDate "yyyy-MM-dd HH:mm:ss", so the app counts down to the end of the session);
 *  - 193: the stores within "range" metres of (lantitude, longitude), nearest first, with their
 *    distance in whole metres; "storeType" "1000"/"2000" keeps the types of that family (1xxx
 *    shopping centres, 2xxx supermarkets), another non-empty type keeps that type; "keyword" is
 *    matched in name and address; paged by curPage/pageSize; a non-empty memberToken must be valid;
 *  - 230: the store's (coupon.shopId) campaigns running today, as {"activity":[{"list":[...]}]},
 *    and, when "parkId" is sent, "parkinfo":{"freeSpaceNum"} from the car park's capacity and its
 *    occupancy at this hour;
 *  - 107: a top-level array of the store's (shopId) merchants with their activities and coupons
 *    running today and their place number;
 *  - 242: page pNum (from 1) of pSize of the guess-you-like goods, with the list's api and method;
 *    a page past the last has an empty goodsList; a sent mId must be a member.
 * 229 is not registered: nothing in the app sends it (HomeHotGoodsViewModel is never created).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class HomeApi {

	private static final String FILE = "home.json";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** An id that answers a failure instead (for tests of the home's error paths): null for none. */
	private static volatile String failingId;

	/** Lets request id fail until set back to null (for tests). */
	public static void setFailure(String id) {
		failingId = id;
	}

	public static void register(StubServer server) {
		server.register("228", failing("228", HomeApi::resources));
		server.register("193", failing("193", HomeApi::nearestStores));
		server.register("230", failing("230", HomeApi::storeDeploy));
		server.register("107", failing("107", HomeApi::merchants));
		server.register("242", failing("242", HomeApi::guessYouLike));
	}

	private static StubServer.Api failing(String id, StubServer.Api api) {
		return params -> {
			if (id.equals(failingId)) {
				throw new StubServer.Failure("99", "服务繁忙，请稍后再试");
			}
			return api.answer(params);
		};
	}

	private static JsonObject home() {
		return Data.load(FILE).getAsJsonObject();
	}

	// ---- 228 ----

	static JsonElement resources(JsonObject params) throws StubServer.Failure {
		String ids = Members.param(params, "resourceId");
		if (ids.isEmpty()) {
			throw new StubServer.Failure("01", "缺少资源位 resourceId");
		}
		JsonObject all = Data.resources();
		JsonArray resource1 = new JsonArray();
		for (String id : ids.split(",")) {
			JsonElement adverts = all.get(id.trim());
			if (adverts != null && adverts.isJsonArray()) {
				JsonObject resource = new JsonObject();
				resource.addProperty("resourceId", id.trim());
				resource.add("advList", adverts);
				resource1.add(resource);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("resource1", resource1);
		answer.add("bActivity", flashSale(LocalDateTime.now()));
		return answer;
	}

	/** The session running at now: its goods, its slot and today's later slots; [] when none runs. */
	static JsonArray flashSale(LocalDateTime now) {
		JsonObject sale = home().getAsJsonObject("flashSale");
		JsonArray sessions = sale.getAsJsonArray("sessions");
		JsonArray bActivity = new JsonArray();
		for (int i = 0; i < sessions.size(); i++) {
			JsonObject session = sessions.get(i).getAsJsonObject();
			LocalDateTime start = at(now.toLocalDate(), Members.param(session, "start"));
			LocalDateTime end = at(now.toLocalDate(), Members.param(session, "end"));
			if (now.isBefore(start) || !now.isBefore(end)) {
				continue;
			}
			JsonArray goodsList = new JsonArray();
			for (JsonElement code : session.getAsJsonArray("goods")) {
				JsonObject goods = find(sale.getAsJsonArray("goods"), "goodsCode", code.getAsString());
				if (goods != null) {
					goodsList.add(goods);
				}
			}
			JsonArray timeList = new JsonArray();
			for (int j = i; j < sessions.size(); j++) {
				JsonObject slot = sessions.get(j).getAsJsonObject();
				JsonObject time = new JsonObject();
				time.addProperty("startDate", DATE_TIME.format(at(now.toLocalDate(), Members.param(slot, "start"))));
				time.addProperty("endDate", DATE_TIME.format(at(now.toLocalDate(), Members.param(slot, "end"))));
				timeList.add(time);
			}
			JsonObject activity = new JsonObject();
			activity.add("goodsList", goodsList);
			activity.add("timeList", timeList);
			bActivity.add(activity);
			break;
		}
		return bActivity;
	}

	/** date at "HH:mm"; "24:00" is the next midnight. */
	private static LocalDateTime at(LocalDate date, String hhmm) {
		if ("24:00".equals(hhmm)) {
			return date.plusDays(1).atStartOfDay();
		}
		return date.atTime(LocalTime.parse(hhmm));
	}

	// ---- 193 ----

	static JsonElement nearestStores(JsonObject params) throws StubServer.Failure {
		String token = Members.param(params, "memberToken");
		if (!token.isEmpty()) {
			Members.byToken(token);
		}
		double latitude = number(params, "lantitude");
		double longitude = number(params, "longitude");
		double range = Members.param(params, "range").isEmpty() ? 10000 : number(params, "range");
		String type = Members.param(params, "storeType");
		String keyword = Members.param(params, "keyword");
		int page = Members.param(params, "curPage").isEmpty() ? 1 : (int) number(params, "curPage");
		int size = Members.param(params, "pageSize").isEmpty() ? 20 : (int) number(params, "pageSize");

		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : home().getAsJsonArray("stores")) {
			JsonObject store = e.getAsJsonObject();
			String storeType = Members.param(store, "storeType");
			if (!typeMatches(type, storeType)) {
				continue;
			}
			if (!keyword.isEmpty() && !Members.param(store, "storeName").contains(keyword)
					&& !Members.param(store, "addr").contains(keyword)) {
				continue;
			}
			double distance = distance(latitude, longitude, store.get("latitude").getAsDouble(),
					store.get("longitude").getAsDouble());
			if (distance > range) {
				continue;
			}
			JsonObject out = new JsonObject();
			for (String key : new String[] { "storeId", "storeCode", "storeType", "storeName", "o2oArray",
					"detailImage", "addr", "charge" }) {
				out.addProperty(key, Members.param(store, key));
			}
			out.addProperty("distance", String.valueOf(Math.round(distance)));
			found.add(out);
		}
		found.sort(Comparator.comparingLong(s -> Long.parseLong(s.get("distance").getAsString())));
		JsonArray list = new JsonArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < found.size() && i < Math.max(page, 1) * size; i++) {
			list.add(found.get(i));
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		answer.addProperty("total", String.valueOf(found.size()));
		return answer;
	}

	/** "" keeps all; "1000"/"2000" (a family code ending in 000) keeps types of that family; else equal. */
	static boolean typeMatches(String wanted, String storeType) {
		if (wanted.isEmpty()) {
			return true;
		}
		if (wanted.endsWith("000")) {
			return storeType.startsWith(wanted.substring(0, wanted.length() - 3));
		}
		return wanted.equals(storeType);
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private static double number(JsonObject params, String key) throws StubServer.Failure {
		try {
			return Double.parseDouble(Members.param(params, key));
		} catch (NumberFormatException e) {
			throw new StubServer.Failure("01", "参数 " + key + " 不是数字");
		}
	}

	// ---- 230 ----

	static JsonElement storeDeploy(JsonObject params) throws StubServer.Failure {
		JsonObject coupon = params.has("coupon") && params.get("coupon").isJsonObject()
				? params.getAsJsonObject("coupon") : new JsonObject();
		String shopId = Members.param(coupon, "shopId");
		if (params.has("activity") && params.get("activity").isJsonArray()) {
			for (JsonElement e : params.getAsJsonArray("activity")) {
				if (shopId.isEmpty() && e.isJsonObject()) {
					shopId = Members.param(e.getAsJsonObject(), "shopId");
				}
				String memberId = e.isJsonObject() ? Members.param(e.getAsJsonObject(), "memberid") : "";
				if (!memberId.isEmpty()) {
					Members.byId(memberId);
				}
			}
		}
		JsonObject home = home();
		if (find(home.getAsJsonArray("stores"), "storeCode", shopId) == null) {
			throw new StubServer.Failure("01", "门店不存在: " + shopId);
		}
		LocalDate today = LocalDate.now();
		JsonArray list = new JsonArray();
		JsonElement campaigns = home.getAsJsonObject("campaigns").get(shopId);
		if (campaigns != null) {
			for (JsonElement e : campaigns.getAsJsonArray()) {
				JsonObject campaign = e.getAsJsonObject();
				if (runs(campaign, today)) {
					JsonObject deploy = new JsonObject();
					deploy.addProperty("campNewId", Members.param(campaign, "campNewId"));
					deploy.addProperty("subjectPicUrl", Members.param(campaign, "subjectPicUrl"));
					deploy.addProperty("title", Members.param(campaign, "title"));
					list.add(deploy);
				}
			}
		}
		JsonObject group = new JsonObject();
		group.add("list", list);
		JsonArray activity = new JsonArray();
		activity.add(group);
		JsonObject answer = new JsonObject();
		answer.add("activity", activity);
		String parkId = Members.param(params, "parkId");
		if (!parkId.isEmpty()) {
			JsonElement park = home.getAsJsonObject("parking").get(parkId);
			if (park != null) {
				JsonObject parkinfo = new JsonObject();
				parkinfo.addProperty("freeSpaceNum", freeSpaces(park.getAsJsonObject(), LocalTime.now().getHour()));
				answer.add("parkinfo", parkinfo);
			}
		}
		return answer;
	}

	/** Capacity less the occupied share at hour (0-23), rounded down, never below 0. */
	static int freeSpaces(JsonObject park, int hour) {
		int capacity = park.get("capacity").getAsInt();
		double occupancy = park.getAsJsonArray("occupancy").get(hour).getAsDouble();
		return Math.max(0, (int) Math.floor(capacity * (1 - occupancy)));
	}

	/** startDate <= today <= endDate (yyyy-MM-dd). */
	private static boolean runs(JsonObject item, LocalDate today) {
		return !today.isBefore(LocalDate.parse(Members.param(item, "startDate")))
				&& !today.isAfter(LocalDate.parse(Members.param(item, "endDate")));
	}

	// ---- 107 ----

	static JsonElement merchants(JsonObject params) throws StubServer.Failure {
		String shopId = Members.param(params, "shopId");
		JsonObject home = home();
		if (find(home.getAsJsonArray("stores"), "storeCode", shopId) == null) {
			throw new StubServer.Failure("01", "门店不存在: " + shopId);
		}
		LocalDate today = LocalDate.now();
		JsonArray answer = new JsonArray();
		JsonElement merchants = home.getAsJsonObject("merchants").get(shopId);
		if (merchants != null) {
			for (JsonElement e : merchants.getAsJsonArray()) {
				JsonObject merchant = e.getAsJsonObject();
				JsonObject out = new JsonObject();
				out.addProperty("merchantId", Members.param(merchant, "merchantId"));
				out.addProperty("shopId", shopId);
				out.addProperty("merchantName", Members.param(merchant, "name"));
				out.add("activityList", running(merchant.getAsJsonArray("activities"), today));
				out.add("couponList", running(merchant.getAsJsonArray("coupons"), today));
				if (!Members.param(merchant, "placeNo").isEmpty()) {
					out.addProperty("placeNo", Members.param(merchant, "placeNo"));
				}
				answer.add(out);
			}
		}
		return answer;
	}

	private static JsonArray running(JsonArray items, LocalDate today) {
		JsonArray out = new JsonArray();
		if (items != null) {
			for (JsonElement e : items) {
				if (runs(e.getAsJsonObject(), today)) {
					out.add(e);
				}
			}
		}
		return out;
	}

	// ---- 242 ----

	static JsonElement guessYouLike(JsonObject params) throws StubServer.Failure {
		String memberId = Members.param(params, "mId");
		if (!memberId.isEmpty()) {
			Members.byId(memberId);
		}
		int page = Members.param(params, "pNum").isEmpty() ? 1 : (int) number(params, "pNum");
		int size = Members.param(params, "pSize").isEmpty() ? 10 : (int) number(params, "pSize");
		if (page < 1 || size < 1) {
			throw new StubServer.Failure("01", "分页参数错误");
		}
		JsonObject guess = home().getAsJsonObject("guessYouLike");
		JsonArray goods = guess.getAsJsonArray("goods");
		JsonArray goodsList = new JsonArray();
		for (int i = (page - 1) * size; i < goods.size() && i < page * size; i++) {
			JsonObject g = goods.get(i).getAsJsonObject();
			JsonObject out = new JsonObject();
			out.addProperty("sid", Members.param(g, "sid"));
			out.addProperty("url", Members.param(g, "url"));
			out.addProperty("goods_sales_name", Members.param(g, "name"));
			out.addProperty("sale_price", Members.param(g, "salePrice"));
			out.addProperty("market_price", Members.param(g, "marketPrice"));
			goodsList.add(out);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("api", Members.param(guess, "api"));
		answer.addProperty("method", Members.param(guess, "method"));
		answer.addProperty("pNum", page);
		answer.addProperty("total", goods.size());
		answer.add("goodsList", goodsList);
		return answer;
	}

	private static JsonObject find(JsonArray items, String key, String value) {
		for (JsonElement e : items) {
			if (e.isJsonObject() && value.equals(Members.param(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
