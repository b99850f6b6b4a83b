/*
 * Part of the stub server (see StubServer): the goods detail page (IBLCommodityViewModel, and
 * IBLShopViewModel for the v3 page). Answers are computed from data/goodsdetail_goods.json: its
 * products (each with its goods, one per spec combination, and its pictures, specs, supplier, brand,
 * category, promotions and packages), the gifts of the full-gift promotions, the coupon templates and
 * the reviews by product. Goods of the other areas' files (goodslist_goods, sale_goods,
 * globalbuy_goods) get a plain single-goods detail, so that every list can open its goods.
 *  - 41: the detail of one goods (goodsSid);
 *  - 1 / 2: the review counts / one page of reviews of the product (dshh supplier, dsphh goods);
 *  - 90: the product's promotions; 13: the gifts (or goods) of requestData.productIds;
 *  - 225: the coupon templates of the coupon rules in ruleIds; 109: a member claims a template
 *    (limits per member and in total; the coupon goes to the member's coupons in MineApi);
 *  - 138: removes a favourite (MineApi keeps the favourites; 150 adds, 137 lists);
 *  - 248 / 257 / 256: the recommendations: same category, best sellers, same brand or price;
 *  - 21: buy now: checks the member, stock, shelf state and purchase limit, and settles the goods
 *    at the server's prices (resultCode "200"), or says why not (another resultCode).
 * The operating banner (204, resource 1070) is in data/resources_goodsdetail.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class GoodsDetailApi {

	private static final String FILE = "goodsdetail_goods.json";
	/** Goods files of other areas: a goods of theirs gets a plain detail. */
	private static final String[] OTHER_FILES = { "goodslist_goods.json", "sale_goods.json", "globalbuy_goods.json" };

	/** Coupons claimed so far, by template, and by member and template. */
	private static final Map<String, Integer> CLAIMED = new HashMap<String, Integer>();
	private static final Map<String, Integer> CLAIMED_BY_MEMBER = new HashMap<String, Integer>();

	/** For tests: the next OUTAGE detail requests (41) fail as a busy server's would. */
	public static final AtomicInteger OUTAGE = new AtomicInteger();

	/** For tests: forgets the coupons claimed so far. */
	public static synchronized void reset() {
		CLAIMED.clear();
		CLAIMED_BY_MEMBER.clear();
		OUTAGE.set(0);
	}

	public static void register(StubServer server) {
		server.register("41", params -> {
			if (OUTAGE.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				throw new StubServer.Failure("99", "商品服务繁忙，请稍后再试");
			}
			return details(params);
		});
		server.register("1", GoodsDetailApi::reviewCounts);
		server.register("2", GoodsDetailApi::reviews);
		server.register("90", GoodsDetailApi::promotions);
		final StubServer.Api earlier13 = server.registered("13");
		server.register("13", params -> gifts(params, earlier13));
		server.register("225", GoodsDetailApi::coupons);
		final StubServer.Api earlier109 = server.registered("109");
		server.register("109", params -> claimCoupon(params, earlier109));
		server.register("138", GoodsDetailApi::unfavourite);
		server.register("248", params -> recommend(params, "248"));
		server.register("257", params -> recommend(params, "257"));
		server.register("256", params -> recommend(params, "256"));
		server.register("21", GoodsDetailApi::buyNow);
	}

	// ---- the data ----

	static JsonObject data() {
		return Data.load(FILE).getAsJsonObject();
	}

	/** A goods and the product it belongs to. */
	static final class Found {
		final JsonObject product;
		final JsonObject goods;

		Found(JsonObject product, JsonObject goods) {
			this.product = product;
			this.goods = goods;
		}
	}

	/** The goods whose goodsSid is sid, or null. */
	static Found find(JsonObject data, String sid) {
		for (JsonElement p : data.getAsJsonArray("products")) {
			for (JsonElement g : p.getAsJsonObject().getAsJsonArray("goods")) {
				if (str(g.getAsJsonObject(), "goodsSid").equals(sid)) {
					return new Found(p.getAsJsonObject(), g.getAsJsonObject());
				}
			}
		}
		return null;
	}

	/** The package (group goods) whose bindingGoodsSid is sid, with its product, or null. */
	static Found findPackage(JsonObject data, String sid) {
		for (JsonElement p : data.getAsJsonArray("products")) {
			JsonArray packages = p.getAsJsonObject().getAsJsonArray("packages");
			if (packages != null) {
				for (JsonElement k : packages) {
					if (str(k.getAsJsonObject(), "bindingGoodsSid").equals(sid)) {
						return new Found(p.getAsJsonObject(), k.getAsJsonObject());
					}
				}
			}
		}
		return null;
	}

	/** A goods of another area's file, or null. */
	static JsonObject findOther(String sid) {
		for (String file : OTHER_FILES) {
			JsonElement all;
			try {
				all = Data.load(file).getAsJsonObject().get("goods");
			} catch (IllegalStateException e) {
				continue;
			}
			if (all == null || !all.isJsonArray()) {
				continue;
			}
			for (JsonElement g : all.getAsJsonArray()) {
				if (g.isJsonObject() && first(g.getAsJsonObject(), "goodsId", "goodsSid", "sid").equals(sid)) {
					return g.getAsJsonObject();
				}
			}
		}
		return null;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The first non-empty of the keys. */
	static String first(JsonObject o, String... keys) {
		for (String key : keys) {
			String v = str(o, key);
			if (!v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	static int intOf(JsonObject o, String key, int otherwise) {
		String v = str(o, key).trim();
		if (v.isEmpty()) {
			return otherwise;
		}
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static double money(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** The JSON text that params carries under key, parsed (or the object itself). */
	static JsonObject nested(JsonObject params, String key) {
		JsonElement e = params.get(key);
		if (e != null && e.isJsonPrimitive()) {
			e = JsonParser.parseString(e.getAsString());
		}
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static String memberId(JsonObject member) {
		return member.get("member_id").getAsString();
	}

	// ---- 41: details ----

	static JsonElement details(JsonObject params) throws StubServer.Failure {
		String sid = Members.param(params, "goodsSid").trim();
		Found found = find(data(), sid);
		if (found != null) {
			return details(found.product, found.goods);
		}
		JsonObject other = findOther(sid);
		if (other != null) {
			return otherDetails(sid, other);
		}
		throw new StubServer.Failure("01", "商品不存在或已下架");
	}

	/** The detail of one goods of a product, as BLProductDetails reads it. */
	static JsonObject details(JsonObject product, JsonObject goods) {
		JsonObject d = new JsonObject();
		long now = System.currentTimeMillis();
		d.addProperty("goodsSid", Long.parseLong(str(goods, "goodsSid")));
		d.addProperty("productSid", str(product, "productSid"));
		d.addProperty("goodsSalesName", str(goods, "goodsSalesName"));
		d.addProperty("goodsStandaName", str(product, "goodsStandaName"));
		d.add("pictures", pictures(product, str(goods, "pictureUrl")));
		d.addProperty("price", str(goods, "price"));
		d.addProperty("salePrice", str(goods, "salePrice"));
		d.addProperty("promotionPrice", str(goods, "salePrice"));
		d.addProperty("stor", intOf(goods, "stockNum", 0));
		d.addProperty("proSellBit", intOf(goods, "proSellBit", 0));
		d.addProperty("limitBuySum", intOf(goods, "limitBuySum", 0));
		d.addProperty("limitBuyPersonSum", intOf(product, "limitBuyPersonSum", 0));
		int priceType = intOf(product, "priceType", 0);
		d.addProperty("priceType", priceType);
		if (priceType == 6 || priceType == 13) {
			// an activity price: it started an hour ago and ends priceEndInMinutes from now (the end of
			// the day when not given)
			int minutes = intOf(product, "priceEndInMinutes", 0);
			long end = minutes > 0 ? now + minutes * 60000L : endOfToday(now);
			d.addProperty("priceStartDate", String.valueOf(now - 3600000L));
			d.addProperty("priceEndDate", String.valueOf(end));
			d.addProperty("activeCode", str(product, "activeCode"));
		}
		JsonArray propSids = goods.getAsJsonArray("propSids");
		for (int i = 0; propSids != null && i < propSids.size() && i < 5; i++) {
			d.addProperty("prop" + (i + 1) + "Sid", propSids.get(i).getAsString());
		}
		for (String key : new String[] { "yunType", "ifCOD", "ifPickup", "if7Return", "etdDays", "goodsDesc",
				"pcPrice", "appPrice", "h5Price", "priceParityChannel" }) {
			if (product.has(key)) {
				d.addProperty(key, str(product, key));
			}
		}
		d.addProperty("goodsType", 0);
		JsonObject com = new JsonObject();
		com.addProperty("id", str(product, "com"));
		d.add("com", com);
		d.add("supplier", product.get("supplier").deepCopy());
		if (product.has("store")) {
			d.add("store", product.get("store").deepCopy());
		}
		if (!str(product, "sellPoint").isEmpty()) {
			JsonObject sellPoint = new JsonObject();
			sellPoint.addProperty("value", str(product, "sellPoint"));
			sellPoint.addProperty("startTime", String.valueOf(now - 86400000L));
			sellPoint.addProperty("endTime", String.valueOf(now + 30 * 86400000L));
			d.add("sellPoint", sellPoint);
		}
		JsonArray packages = product.getAsJsonArray("packages");
		if (packages != null && packages.size() > 0) {
			d.add("packageInfoList", packages.deepCopy());
		}
		d.add("product", productPart(product));
		return d;
	}

	static long endOfToday(long now) {
		java.time.ZonedDateTime t = java.time.Instant.ofEpochMilli(now).atZone(java.time.ZoneId.systemDefault());
		return t.toLocalDate().plusDays(1).atStartOfDay(t.getZone()).toInstant().toEpochMilli() - 1000;
	}

	/** The product's pictures, the goods' own picture first. */
	static JsonArray pictures(JsonObject product, String goodsPicture) {
		List<String> urls = new ArrayList<String>();
		if (!goodsPicture.isEmpty()) {
			urls.add(goodsPicture);
		}
		for (JsonElement e : product.getAsJsonArray("pictures")) {
			if (!urls.contains(e.getAsString())) {
				urls.add(e.getAsString());
			}
		}
		JsonArray pictures = new JsonArray();
		for (int i = 0; i < urls.size(); i++) {
			JsonObject picture = new JsonObject();
			picture.addProperty("type", 1);
			picture.addProperty("sort", i);
			picture.addProperty("url", urls.get(i));
			picture.addProperty("isEnable", 1);
			picture.addProperty("specCode", "");
			pictures.add(picture);
		}
		return pictures;
	}

	/** details.product: all the product's goods, its specs, parameters, category and brand. */
	static JsonObject productPart(JsonObject product) {
		JsonObject part = new JsonObject();
		JsonArray goodsList = new JsonArray();
		for (JsonElement e : product.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("goodsSid", str(g, "goodsSid"));
			item.addProperty("proSellBit", str(g, "proSellBit"));
			JsonArray propSids = g.getAsJsonArray("propSids");
			for (int i = 0; propSids != null && i < propSids.size() && i < 5; i++) {
				item.addProperty("prop" + (i + 1) + "Sid", propSids.get(i).getAsString());
			}
			item.addProperty("goodsSalesName", str(g, "goodsSalesName"));
			item.addProperty("salePrice", str(g, "salePrice"));
			item.addProperty("stockNum", intOf(g, "stockNum", 0));
			item.addProperty("limitBuySum", intOf(g, "limitBuySum", 0));
			item.addProperty("pictureUrl", str(g, "pictureUrl"));
			goodsList.add(item);
		}
		part.add("goodsList", goodsList);
		part.add("groupProperties", product.has("groupProperties") ? product.get("groupProperties").deepCopy() : new JsonArray());
		part.add("properties", new JsonArray());
		part.add("mdmCategory", product.get("category").deepCopy());
		part.add("brand", product.get("brand").deepCopy());
		JsonArray props = product.getAsJsonArray("props");
		for (int i = 0; props != null && i < props.size() && i < 5; i++) {
			part.add("prop" + (i + 1), props.get(i).deepCopy());
		}
		return part;
	}

	/** A single-goods detail for a goods of another area's file. */
	static JsonObject otherDetails(String sid, JsonObject g) {
		JsonObject d = new JsonObject();
		try {
			d.addProperty("goodsSid", Long.parseLong(sid));
		} catch (NumberFormatException e) {
			// goodsSid is a number in the app's entity: an id that is not one is left out
		}
		String name = first(g, "goodsSalesName", "goodsName", "name", "goodsMsg", "productName", "goodsImgTetle");
		String salePrice = first(g, "salePrice", "goodsPrice", "sale_price", "actPrice");
		String price = first(g, "marketPrice", "originalPrice", "price");
		String picture = first(g, "pictureUrl", "goodsImgPath", "goodsPic", "imageUrl", "picUrl", "url");
		int stock = intOf(g, "stock", intOf(g, "stockNum", intOf(g, "goodsNum", 0)));
		d.addProperty("productSid", sid);
		d.addProperty("goodsSalesName", name);
		d.addProperty("goodsStandaName", name);
		JsonArray pictures = new JsonArray();
		if (!picture.isEmpty()) {
			JsonObject p = new JsonObject();
			p.addProperty("type", 1);
			p.addProperty("sort", 0);
			p.addProperty("url", picture);
			p.addProperty("isEnable", 1);
			pictures.add(p);
		}
		d.add("pictures", pictures);
		d.addProperty("price", price.isEmpty() ? salePrice : price);
		d.addProperty("salePrice", salePrice);
		d.addProperty("stor", stock);
		d.addProperty("proSellBit", 4);
		d.addProperty("priceType", 0);
		d.addProperty("goodsType", 0);
		d.addProperty("yunType", first(g, "yunType"));
		d.addProperty("ifPickup", first(g, "ifPickup"));
		d.addProperty("goodsDesc", "<p>" + name + "</p>");
		if (!str(g, "proSellPoint").isEmpty()) {
			JsonObject sellPoint = new JsonObject();
			sellPoint.addProperty("value", str(g, "proSellPoint"));
			d.add("sellPoint", sellPoint);
		}
		JsonObject com = new JsonObject();
		com.addProperty("id", first(g, "comSid").isEmpty() ? "1000" : str(g, "comSid"));
		d.add("com", com);
		JsonObject supplier = new JsonObject();
		supplier.addProperty("id", first(g, "supplierSid").isEmpty() ? "SUP00" : str(g, "supplierSid"));
		d.add("supplier", supplier);
		JsonObject part = new JsonObject();
		JsonArray goodsList = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("goodsSid", sid);
		item.addProperty("proSellBit", "4");
		item.addProperty("goodsSalesName", name);
		item.addProperty("salePrice", salePrice);
		item.addProperty("stockNum", stock);
		item.addProperty("pictureUrl", picture);
		goodsList.add(item);
		part.add("goodsList", goodsList);
		part.add("groupProperties", new JsonArray());
		JsonObject brand = new JsonObject();
		brand.addProperty("id", first(g, "brandSid"));
		part.add("brand", brand);
		JsonObject category = new JsonObject();
		category.addProperty("sid", first(g, "categoryId", "categoryid", "mdmCategorySid"));
		part.add("mdmCategory", category);
		d.add("product", part);
		return d;
	}

	// ---- 1 / 2: reviews ----

	/** The reviews of the product of goods dsphh; dshh must be its supplier. */
	static JsonArray reviewsOf(JsonObject params) throws StubServer.Failure {
		JsonObject data = data();
		String sid = Members.param(params, "dsphh");
		Found found = find(data, sid);
		if (found == null) {
			if (findOther(sid) != null) {
				return new JsonArray();
			}
			throw new StubServer.Failure("01", "商品不存在");
		}
		if (!Members.param(params, "dshh").equals(str(found.product.getAsJsonObject("supplier"), "id"))) {
			throw new StubServer.Failure("02", "供应商与商品不符");
		}
		JsonElement rows = data.getAsJsonObject("reviews").get(str(found.product, "productSid"));
		return rows == null ? new JsonArray() : rows.getAsJsonArray();
	}

	/** 1: {"resultInfo":{"t_num","s_num","star_4","star_5"}}: all, with pictures, four and five stars. */
	static JsonElement reviewCounts(JsonObject params) throws StubServer.Failure {
		int total = 0, withPictures = 0, four = 0, five = 0;
		for (JsonElement e : reviewsOf(params)) {
			JsonObject r = e.getAsJsonObject();
			total++;
			JsonElement pictures = r.get("pictures");
			if (pictures != null && pictures.isJsonArray() && pictures.getAsJsonArray().size() > 0) {
				withPictures++;
			}
			int score = (int) Math.round(r.get("score").getAsDouble());
			if (score == 4) {
				four++;
			} else if (score == 5) {
				five++;
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("t_num", total);
		info.addProperty("s_num", withPictures);
		info.addProperty("star_4", four);
		info.addProperty("star_5", five);
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", info);
		return answer;
	}

	/** 2: {"resultInfo":{"total","pageNo","pageSize","rows":[...]}}, newest first. */
	static JsonElement reviews(JsonObject params) throws StubServer.Failure {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : reviewsOf(params)) {
			all.add(e.getAsJsonObject());
		}
		Collections.sort(all, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return str(b, "createTime").compareTo(str(a, "createTime"));
			}
		});
		int pageSize = Math.max(1, intOf(params, "pageSize", 10));
		int pageNo = Math.max(1, intOf(params, "pageNo", 1));
		JsonArray rows = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
			JsonObject row = all.get(i).deepCopy();
			if (!row.has("headPic")) {
				row.add("headPic", JsonNull.INSTANCE);
			}
			rows.add(row);
		}
		JsonObject info = new JsonObject();
		info.addProperty("total", all.size());
		info.addProperty("pageNo", pageNo);
		info.addProperty("pageSize", pageSize);
		info.add("rows", rows);
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", info);
		return answer;
	}

	// ---- 90 / 13: promotions and gifts ----

	/** 90: {"list":[{ruletype,ruleid,memo,rules}]}: the promotions of the goods in params.list. */
	static JsonElement promotions(JsonObject params) {
		JsonObject data = data();
		JsonArray list = new JsonArray();
		Set<Integer> seen = new HashSet<Integer>();
		JsonElement asked = params.get("list");
		if (asked != null && asked.isJsonArray()) {
			for (JsonElement e : asked.getAsJsonArray()) {
				Found found = find(data, str(e.getAsJsonObject(), "goodsDetSid"));
				if (found == null || !found.product.has("promotions")) {
					continue;
				}
				for (JsonElement p : found.product.getAsJsonArray("promotions")) {
					if (seen.add(p.getAsJsonObject().get("ruleid").getAsInt())) {
						list.add(p.deepCopy());
					}
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("list", list);
		return answer;
	}

	/**
	 * 13: {"resultInfo":{"count","rows":[{goodsId,isInventory,goodsImgPath,goodsImgTetle}]}} for the
	 * gifts or goods of requestData.productIds; ids of none of them go to the handler before.
	 */
	static JsonElement gifts(JsonObject params, StubServer.Api earlier) throws StubServer.Failure {
		JsonObject data = data();
		JsonArray rows = new JsonArray();
		for (String id : Members.param(nested(params, "requestData"), "productIds").split(",")) {
			id = id.trim();
			JsonObject row = null;
			for (JsonElement g : data.getAsJsonArray("gifts")) {
				if (str(g.getAsJsonObject(), "goodsId").equals(id)) {
					JsonObject gift = g.getAsJsonObject();
					row = new JsonObject();
					row.addProperty("goodsId", id);
					row.addProperty("isInventory", String.valueOf(intOf(gift, "stock", 0)));
					row.addProperty("goodsImgPath", str(gift, "goodsImgPath"));
					row.addProperty("goodsImgTetle", str(gift, "goodsImgTetle"));
				}
			}
			Found found = row == null ? find(data, id) : null;
			if (found != null) {
				row = new JsonObject();
				row.addProperty("goodsId", id);
				row.addProperty("isInventory", String.valueOf(intOf(found.goods, "stockNum", 0)));
				row.addProperty("goodsImgPath", str(found.goods, "pictureUrl"));
				row.addProperty("goodsImgTetle", str(found.goods, "goodsSalesName"));
			}
			if (row != null) {
				rows.add(row);
			}
		}
		if (rows.size() == 0 && earlier != null) {
			return earlier.answer(params);
		}
		JsonObject info = new JsonObject();
		info.addProperty("count", rows.size());
		info.add("rows", rows);
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", info);
		return answer;
	}

	// ---- 225 / 109: coupons ----

	static JsonObject couponTemplate(JsonObject data, String templateId) {
		for (JsonElement e : data.getAsJsonArray("coupons")) {
			if (str(e.getAsJsonObject(), "couponTemplateId").equals(templateId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static synchronized int claimed(String key, Map<String, Integer> counts) {
		Integer n = counts.get(key);
		return n == null ? 0 : n;
	}

	/** 225: a top-level array of the coupon templates of the rules in ruleIds ("11,13"). */
	static JsonElement coupons(JsonObject params) {
		Set<String> rules = new HashSet<String>(Arrays.asList(Members.param(params, "ruleIds").split(",")));
		JsonArray list = new JsonArray();
		for (JsonElement e : data().getAsJsonArray("coupons")) {
			JsonObject t = e.getAsJsonObject();
			if (!rules.contains(str(t, "ruleId"))) {
				continue;
			}
			JsonObject c = new JsonObject();
			for (String key : new String[] { "couponTemplateId", "couponTypeId", "couponType", "couponName",
					"offsetAmount", "couponDesc", "enableTimeFrom", "enableTimeTo", "openTimeFrom", "openTimeTo",
					"signinAcquire" }) {
				c.addProperty(key, str(t, key));
			}
			boolean left = claimed(str(t, "couponTemplateId"), CLAIMED) < intOf(t, "total", 0);
			c.addProperty("canAcquireCoupon", left ? "1" : "0");
			list.add(c);
		}
		return list;
	}

	/**
	 * 109: the member of userToken claims couponTemplateId: {"couponCode","couponTemplateId",
	 * "resultMsg"}. Templates that are not here go to the handler registered before.
	 */
	static synchronized JsonElement claimCoupon(JsonObject params, StubServer.Api earlier) throws StubServer.Failure {
		String templateId = Members.param(params, "couponTemplateId");
		JsonObject template = couponTemplate(data(), templateId);
		if (template == null) {
			if (earlier != null) {
				return earlier.answer(params);
			}
			throw new StubServer.Failure("01", "优惠券不存在");
		}
		String memberId = memberId(Members.byToken(Members.param(params, "userToken")));
		String memberKey = memberId + "/" + templateId;
		if (claimed(memberKey, CLAIMED_BY_MEMBER) >= intOf(template, "perMember", 1)) {
			throw new StubServer.Failure("02", "您已领取过该优惠券");
		}
		int total = claimed(templateId, CLAIMED);
		if (total >= intOf(template, "total", 0)) {
			throw new StubServer.Failure("03", "优惠券已领完");
		}
		CLAIMED.put(templateId, total + 1);
		CLAIMED_BY_MEMBER.put(memberKey, claimed(memberKey, CLAIMED_BY_MEMBER) + 1);
		String code = "CP" + memberId + templateId + (total + 1);
		JsonObject coupon = new JsonObject();
		coupon.addProperty("couponCode", code);
		for (String key : new String[] { "couponTemplateId", "couponTypeId", "couponName", "couponDesc", "offsetAmount",
				"signinAcquire" }) {
			coupon.addProperty(key, str(template, key));
		}
		coupon.addProperty("couponScope", "0");
		coupon.addProperty("jumpType", "0");
		coupon.addProperty("jumpValue", "");
		coupon.addProperty("effectiveTime", str(template, "enableTimeFrom").split(" ")[0]);
		coupon.addProperty("expireTime", str(template, "enableTimeTo").split(" ")[0]);
		MineApi.addCoupon(memberId, coupon);
		JsonObject answer = new JsonObject();
		answer.addProperty("couponCode", code);
		answer.addProperty("couponTemplateId", templateId);
		answer.addProperty("resultMsg", "领券成功");
		return answer;
	}

	// ---- 138: favourites ----

	/** 138: removes productId from the favourites of the member of member_token. */
	static JsonElement unfavourite(JsonObject params) throws StubServer.Failure {
		String memberId = memberId(Members.byToken(Members.param(params, "member_token")));
		String productId = Members.param(params, "productId");
		if (productId.isEmpty()) {
			throw new StubServer.Failure("01", "商品编号为空");
		}
		MineApi.setFavouriteGoods(memberId, productId, false);
		JsonObject answer = new JsonObject();
		answer.addProperty("resCode", "00100000");
		return answer;
	}

	// ---- 248 / 257 / 256: recommendations ----

	/**
	 * {"api","method","goodsList":[{sid,url,goods_sales_name,sale_price}]}: one goods of each other
	 * product on sale. 248: the same category first, then the rest, best sellers first; 257: the best
	 * sellers; 256: the same brand first, then the nearest in price.
	 */
	static JsonElement recommend(JsonObject params, String id) {
		JsonObject data = data();
		Found current = find(data, Members.param(params, "gId"));
		final String category = current == null ? "" : str(current.product.getAsJsonObject("category"), "mdmCategorySid");
		final String brand = current == null ? "" : str(current.product.getAsJsonObject("brand"), "id");
		final double price = current == null ? 0 : money(str(current.goods, "salePrice"));
		List<Found> candidates = new ArrayList<Found>();
		for (JsonElement e : data.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject();
			if (current != null && p == current.product) {
				continue;
			}
			for (JsonElement g : p.getAsJsonArray("goods")) {
				if (str(g.getAsJsonObject(), "proSellBit").equals("4")) {
					candidates.add(new Found(p, g.getAsJsonObject()));
					break;
				}
			}
		}
		final Comparator<Found> bySales = new Comparator<Found>() {
			@Override
			public int compare(Found a, Found b) {
				return intOf(b.product, "sales", 0) - intOf(a.product, "sales", 0);
			}
		};
		String api;
		String method;
		int limit;
		if ("248".equals(id)) {
			api = "rec.everyone";
			method = "category";
			limit = 12;
			Collections.sort(candidates, new Comparator<Found>() {
				@Override
				public int compare(Found a, Found b) {
					boolean sa = str(a.product.getAsJsonObject("category"), "mdmCategorySid").equals(category);
					boolean sb = str(b.product.getAsJsonObject("category"), "mdmCategorySid").equals(category);
					return sa != sb ? (sa ? -1 : 1) : bySales.compare(a, b);
				}
			});
		} else if ("257".equals(id)) {
			api = "rec.hot";
			method = "sales";
			limit = 9;
			Collections.sort(candidates, bySales);
		} else {
			api = "rec.final";
			method = "brand";
			limit = 12;
			Collections.sort(candidates, new Comparator<Found>() {
				@Override
				public int compare(Found a, Found b) {
					boolean sa = str(a.product.getAsJsonObject("brand"), "id").equals(brand);
					boolean sb = str(b.product.getAsJsonObject("brand"), "id").equals(brand);
					if (sa != sb) {
						return sa ? -1 : 1;
					}
					return Double.compare(Math.abs(money(str(a.goods, "salePrice")) - price),
							Math.abs(money(str(b.goods, "salePrice")) - price));
				}
			});
		}
		JsonArray goodsList = new JsonArray();
		for (int i = 0; i < candidates.size() && i < limit; i++) {
			JsonObject g = candidates.get(i).goods;
			JsonObject item = new JsonObject();
			item.addProperty("sid", str(g, "goodsSid"));
			item.addProperty("url", str(g, "pictureUrl"));
			item.addProperty("goods_sales_name", str(g, "goodsSalesName"));
			item.addProperty("sale_price", str(g, "salePrice"));
			goodsList.add(item);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("api", api);
		answer.addProperty("method", method);
		answer.add("goodsList", goodsList);
		return answer;
	}

	// ---- 21: buy now ----

	static JsonObject refusal(String code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", code);
		answer.addProperty("resultMsg", msg);
		return answer;
	}

	/**
	 * 21: {"resultCode":"200","resultMsg","resultInfo":{"orderAmount","goodsGroupList":[{"goodsList":
	 * [{goodsId,goodsName,goodsPicUrl,originalPrice,salePrice,goodsNumber}]}]}}, at the server's
	 * prices; a goods that cannot be bought gives another resultCode and the reason.
	 */
	static JsonElement buyNow(JsonObject params) throws StubServer.Failure {
		JsonObject member = Members.byToken(Members.param(params, "member_token"));
		if (!Members.param(params, "memberid").equals(memberId(member))) {
			throw new StubServer.Failure("01", "会员信息不符");
		}
		JsonElement asked = params.get("goodsList");
		if (asked == null || !asked.isJsonArray() || asked.getAsJsonArray().size() == 0) {
			return refusal("300", "请选择要购买的商品");
		}
		JsonObject data = data();
		JsonArray goodsList = new JsonArray();
		double amount = 0;
		for (JsonElement e : asked.getAsJsonArray()) {
			if (!e.isJsonObject()) {
				return refusal("300", "请选择要购买的商品");
			}
			JsonObject line = e.getAsJsonObject();
			String goodsId = str(line, "goodsId");
			int number = intOf(line, "goodsNumber", 0);
			if (number < 1) {
				return refusal("300", "购买数量至少为1");
			}
			String name;
			String picture;
			double sale;
			double original;
			int stock;
			int limit = 0;
			boolean onSale = true;
			Found found = find(data, goodsId);
			Found pack = found == null ? findPackage(data, goodsId) : null;
			JsonObject other = found == null && pack == null ? findOther(goodsId) : null;
			if (found != null) {
				name = str(found.goods, "goodsSalesName");
				picture = str(found.goods, "pictureUrl");
				sale = money(str(found.goods, "salePrice"));
				original = money(str(found.goods, "price"));
				stock = intOf(found.goods, "stockNum", 0);
				limit = intOf(found.goods, "limitBuySum", 0);
				onSale = str(found.goods, "proSellBit").equals("4");
			} else if (pack != null) {
				name = str(pack.goods, "shortName");
				JsonArray subs = pack.goods.getAsJsonArray("subGoodsInfos");
				picture = subs.size() > 0 ? str(subs.get(0).getAsJsonObject(), "pictureUrl") : "";
				sale = money(str(pack.goods, "salePrice"));
				original = 0;
				for (JsonElement s : subs) {
					original += money(str(s.getAsJsonObject(), "oriPrice")) * intOf(s.getAsJsonObject(), "num", 1);
				}
				stock = intOf(pack.goods, "stockNum", 0);
			} else if (other != null) {
				name = first(other, "goodsSalesName", "goodsName", "name", "goodsMsg", "productName");
				picture = first(other, "pictureUrl", "goodsImgPath", "goodsPic", "imageUrl", "picUrl", "url");
				sale = money(first(other, "salePrice", "goodsPrice", "sale_price", "actPrice"));
				original = money(first(other, "marketPrice", "originalPrice", "price"));
				stock = intOf(other, "stock", intOf(other, "stockNum", intOf(other, "goodsNum", 0)));
			} else {
				return refusal("301", "商品不存在");
			}
			if (!onSale) {
				return refusal("302", name + " 已下架");
			}
			if (stock < number) {
				return refusal("303", stock > 0 ? name + " 库存不足，仅剩" + stock + "件" : name + " 已售罄");
			}
			if (limit > 0 && number > limit) {
				return refusal("304", name + " 限购" + limit + "件");
			}
			JsonObject item = new JsonObject();
			item.addProperty("goodsId", goodsId);
			item.addProperty("goodsName", name);
			item.addProperty("goodsPicUrl", picture);
			item.addProperty("originalPrice", money(original > 0 ? original : sale));
			item.addProperty("salePrice", money(sale));
			item.addProperty("goodsNumber", number);
			goodsList.add(item);
			amount += sale * number;
		}
		JsonObject group = new JsonObject();
		group.add("goodsList", goodsList);
		JsonArray groups = new JsonArray();
		groups.add(group);
		JsonObject info = new JsonObject();
		info.addProperty("orderAmount", money(amount));
		info.add("goodsGroupList", groups);
		JsonObject answer = refusal("200", "结算成功");
		answer.add("resultInfo", info);
		return answer;
	}
}
