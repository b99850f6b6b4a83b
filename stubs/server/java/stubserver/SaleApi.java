/*
 * Part of the stub server (see StubServer): the sale pages. 220 answers the activities of a category
 * (6 flash sale by daily slot 0/9/13/17/21 h, 7 money-saving tips, 8 discounts, 9 clearance) with the
 * server time as cdate; 12 answers one page of an activity's goods (actCode "BK<actNo>"), sorted by
 * price ("pri", sorTye "1" up / "0" down) and filtered to goods in stock (isava) or to one category
 * (props.categorySearchIds); 251 answers an activity's goods categories; 114 answers the claimable
 * coupon templates, each marked for the member as claimable, claimed or gone for the day; 109 claims a
 * template for the member of the token (the coupon goes to the member's coupons in MineApi, which 108
 * lists; a template not in sale_coupons.json goes on to the 109 handler registered before); 258 answers
 * one page of the goods of a full-cut / full-gift rule ("PRN_<ruleId>") with the rule's lines as
 * promotion records; 262 answers the member's cart goods (CartApi's carts) that fall under a rule
 * with their count and the amount after the rule's cut. From data/sale_goods.json, sale_activities.json, sale_coupons.json
 * and sale_fullcut.json; the fresh channel's adverts (204, resources 2203-2311) are in
 * resources_sale.json, which StartApi's 204 serves. The system property stub.sale.now
 * ("yyyy-MM-dd HH:mm:ss") fixes the server clock, so that a test can choose the flash-sale slot.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SaleApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** Claims of each coupon template on claimsDay (starting from the file's claimedToday). */
	private static final Map<String, Integer> CLAIMS = new HashMap<String, Integer>();
	private static LocalDate claimsDay;

	/** An id that answers the failure message instead (for tests): set by setFailure, null for none. */
	private static volatile String failingId, failingMsg;

	/** Lets request id fail with msg until set back to null (for tests of the pages' error paths). */
	public static void setFailure(String id, String msg) {
		failingId = id;
		failingMsg = msg;
	}

	/** Forgets the day's claims counted in memory (for tests). */
	public static synchronized void reset() {
		CLAIMS.clear();
	}

	public static void register(StubServer server) {
		server.register("220", SaleApi::activities);
		server.register("12", SaleApi::activityGoods);
		server.register("251", SaleApi::activityCategories);
		server.register("114", SaleApi::couponTemplates);
		final StubServer.Api earlier109 = server.registered("109");
		server.register("109", params -> claimCoupon(params, earlier109));
		server.register("258", SaleApi::ruleGoods);
		server.register("262", SaleApi::ruleCart);
	}

	/** The server clock: stub.sale.now when set, else now. */
	static LocalDateTime now() {
		String fixed = System.getProperty("stub.sale.now");
		return fixed == null || fixed.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(fixed, TIME);
	}

	// ---- 220 / 12 / 251: activities and their goods ----

	/** 220: {"count":n,"list":[{actNo,cdate,pics:[{picUrl}],timeList:[{startDate,endDate}]}]}, one page. */
	static JsonElement activities(JsonObject params) throws StubServer.Failure {
		if ("220".equals(failingId)) {
			throw new StubServer.Failure("500", failingMsg);
		}
		int cate = number(params, "activityCate", 6);
		LocalDateTime now = now();
		String today = now.toLocalDate().toString();
		JsonArray all = new JsonArray();
		for (JsonElement e : Data.load("sale_activities.json").getAsJsonObject().getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("activityCate").getAsInt() != cate) {
				continue;
			}
			JsonObject act = new JsonObject();
			act.addProperty("actNo", a.get("actNo").getAsString());
			act.addProperty("cdate", now.format(TIME));
			JsonObject pic = new JsonObject();
			pic.addProperty("picUrl", a.get("picUrl").getAsString());
			JsonArray pics = new JsonArray();
			pics.add(pic);
			act.add("pics", pics);
			JsonObject time = new JsonObject();
			time.addProperty("startDate", today + " " + a.get("slot").getAsString());
			time.addProperty("endDate", today + " 23:59:59");
			JsonArray timeList = new JsonArray();
			timeList.add(time);
			act.add("timeList", timeList);
			all.add(act);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("count", all.size());
		answer.add("list", page(all, number(params, "currentPage", 1), number(params, "pageSize", 10)));
		return answer;
	}

	/** 12: {"resultInfo":{"pageModel":{pageNo,pageSize,count,totalPage,rows:[[goods]...]}}}. */
	static JsonElement activityGoods(JsonObject params) throws StubServer.Failure {
		JsonObject request = requestData(params);
		JsonObject activity = activity(Members.param(request, "actCode"));
		JsonObject searchInfo = object(request, "searchInfo");
		JsonObject pageModel = object(searchInfo, "pageModel");
		String category = Members.param(object(searchInfo, "props"), "categorySearchIds");
		boolean inStockOnly = "1".equals(Members.param(searchInfo, "isava"));
		Map<String, JsonObject> goods = goods();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement id : activity.getAsJsonArray("goods")) {
			JsonObject g = goods.get(id.getAsString());
			if (g == null || (inStockOnly && g.get("stock").getAsInt() <= 0)
					|| (!category.isEmpty() && !category.equals(g.get("categoryid").getAsString()))) {
				continue;
			}
			found.add(g);
		}
		if ("pri".equals(Members.param(searchInfo, "sorCol"))) {
			Comparator<JsonObject> byPrice = Comparator.comparing(g -> new BigDecimal(g.get("marketPrice").getAsString()));
			found.sort("0".equals(Members.param(searchInfo, "sorTye")) ? byPrice.reversed() : byPrice);
		}
		JsonArray rows = new JsonArray();
		for (JsonObject g : found) {
			JsonArray row = new JsonArray();
			row.add(shopRow(g));
			rows.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", pageModel(rows, number(pageModel, "pageNo", 1), number(pageModel, "pageSize", 10)));
		return answer;
	}

	/** 251: {"resultInfo":{"searchCategory":[{name,code}]}}: "all" first, then each category of the activity's goods. */
	static JsonElement activityCategories(JsonObject params) throws StubServer.Failure {
		JsonObject activity = activity(Members.param(requestData(params), "actCode"));
		Map<String, JsonObject> goods = goods();
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (JsonElement id : activity.getAsJsonArray("goods")) {
			JsonObject g = goods.get(id.getAsString());
			if (g != null) {
				names.put(g.get("categoryid").getAsString(), g.get("categoryName").getAsString());
			}
		}
		JsonArray list = new JsonArray();
		list.add(category("全部商品", ""));
		for (Map.Entry<String, String> e : names.entrySet()) {
			list.add(category(e.getValue(), e.getKey()));
		}
		JsonObject info = new JsonObject();
		info.add("searchCategory", list);
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", info);
		return answer;
	}

	// ---- 114 / 109: coupon centre ----

	/** 114: {"list":[template + canAcquireCoupon,isAcquiredCoupon,dayCouponCount,maxNumDay]}, one page. */
	static synchronized JsonElement couponTemplates(JsonObject params) throws StubServer.Failure {
		if ("114".equals(failingId)) {
			throw new StubServer.Failure("500", failingMsg);
		}
		String memberId = Members.param(params, "memberId");
		JsonArray claimed = memberCoupons(memberId);
		JsonArray all = new JsonArray();
		for (JsonElement e : Data.load("sale_coupons.json").getAsJsonObject().getAsJsonArray("templates")) {
			JsonObject t = e.getAsJsonObject().deepCopy();
			String id = t.get("couponTemplateId").getAsString();
			int max = t.get("maxNumDay").getAsInt();
			int today = claimsToday(t);
			t.remove("claimedToday");
			t.addProperty("dayCouponCount", today);
			boolean acquired = holds(claimed, id);
			t.addProperty("isAcquiredCoupon", acquired ? "Y" : "N");
			t.addProperty("canAcquireCoupon", !acquired && today < max ? "Y" : "N");
			all.add(t);
		}
		JsonObject answer = new JsonObject();
		answer.add("list", page(all, number(params, "pageNum", 1), number(params, "pageSize", 10)));
		return answer;
	}

	/** 109: claims couponTemplateId for the member of userToken: {"resultCode":"00","couponCode"}. */
	static synchronized JsonElement claimCoupon(JsonObject params, StubServer.Api earlier) throws StubServer.Failure {
		String templateId = Members.param(params, "couponTemplateId");
		JsonObject template = null;
		for (JsonElement e : Data.load("sale_coupons.json").getAsJsonObject().getAsJsonArray("templates")) {
			if (e.getAsJsonObject().get("couponTemplateId").getAsString().equals(templateId)) {
				template = e.getAsJsonObject();
			}
		}
		if (template == null) {
			if (earlier != null) {
				return earlier.answer(params);
			}
			throw new StubServer.Failure("01", "优惠券不存在");
		}
		String memberId = Members.byToken(Members.param(params, "userToken")).get("member_id").getAsString();
		if (holds(memberCoupons(memberId), templateId)) {
			throw new StubServer.Failure("02", "您已领取过该优惠券");
		}
		int today = claimsToday(template);
		if (today >= template.get("maxNumDay").getAsInt()) {
			throw new StubServer.Failure("03", "今日优惠券已抢光");
		}
		CLAIMS.put(templateId, today + 1);
		LocalDateTime now = now();
		String expire;
		if ("1".equals(Members.param(template, "validType"))) {
			LocalDateTime from = now.plusDays(number(template, "waitDays", 0));
			expire = from.plusDays(number(template, "effectDays", 1)).format(TIME);
		} else {
			expire = Members.param(template, "enableTimeTo");
		}
		String code = "CP" + templateId + memberId + String.format("%03d", today + 1);
		JsonObject coupon = new JsonObject();
		coupon.addProperty("couponCode", code);
		for (String key : new String[] { "couponTemplateId", "couponTypeId", "couponName", "couponDesc", "offsetAmount",
				"couponScope", "jumpType", "jumpValue", "signinAcquire" }) {
			coupon.addProperty(key, Members.param(template, key));
		}
		coupon.addProperty("effectiveTime", now.format(TIME));
		coupon.addProperty("expireTime", expire);
		MineApi.addCoupon(memberId, coupon);
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "00");
		answer.addProperty("resultMsg", "领取成功");
		answer.addProperty("couponCode", code);
		return answer;
	}

	/** Claims of the template today: the file's claimedToday until the first claim of the day. */
	private static int claimsToday(JsonObject template) {
		LocalDate day = now().toLocalDate();
		if (!day.equals(claimsDay)) {
			CLAIMS.clear();
			claimsDay = day;
		}
		Integer n = CLAIMS.get(template.get("couponTemplateId").getAsString());
		return n != null ? n : number(template, "claimedToday", 0);
	}

	/** The member's coupons (MineApi keeps them), empty for no or an unknown member. */
	private static JsonArray memberCoupons(String memberId) {
		if (memberId.isEmpty() || "null".equals(memberId)) {
			return new JsonArray();
		}
		JsonElement coupons = MineApi.member(memberId).get("coupons");
		return coupons != null && coupons.isJsonArray() ? coupons.getAsJsonArray() : new JsonArray();
	}

	private static boolean holds(JsonArray coupons, String templateId) {
		for (JsonElement c : coupons) {
			if (templateId.equals(Members.param(c.getAsJsonObject(), "couponTemplateId"))) {
				return true;
			}
		}
		return false;
	}

	// ---- 258 / 262: full-cut and full-gift rules ----

	/** 258: BLProductShowList {"statusCode":"200","resultInfo":{"pageModel":{...,"rows":[[goods+promotion]]}}}. */
	static JsonElement ruleGoods(JsonObject params) throws StubServer.Failure {
		JsonObject request = requestData(params);
		JsonObject rule = rule(Members.param(request, "ruleNo").replaceFirst("^PRN_", ""));
		JsonObject pageModel = object(object(request, "searchInfo"), "pageModel");
		JsonArray promotion = new JsonArray();
		for (JsonElement line : rule.getAsJsonArray("lines")) {
			promotion.add(String.join(",", "PEN_" + rule.get("activityId").getAsString(),
					"PRN_" + rule.get("ruleId").getAsString(), rule.get("activityName").getAsString(),
					rule.get("endDate").getAsString(), rule.get("ruleType").getAsString(),
					line.getAsJsonObject().get("text").getAsString()));
		}
		Map<String, JsonObject> goods = goods();
		JsonArray rows = new JsonArray();
		for (JsonElement id : rule.getAsJsonArray("goods")) {
			JsonObject g = goods.get(id.getAsString());
			if (g != null) {
				JsonObject row = shopRow(g);
				row.addProperty("goodsNum", "1");
				row.addProperty("goodsType", "0");
				row.addProperty("yunType", "0");
				row.addProperty("activityType", "");
				row.addProperty("isMultiTypeBind", "0");
				row.addProperty("totalEvaluate", g.get("totalEvaluate").getAsString());
				row.addProperty("goodRatio", g.get("goodRatio").getAsString());
				row.add("promotion", promotion);
				JsonArray group = new JsonArray();
				group.add(row);
				rows.add(group);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", "200");
		answer.addProperty("resultCode", "sucess");
		answer.add("resultInfo", pageModel(rows, number(pageModel, "pageNo", 1), number(pageModel, "pageSize", 5)));
		return answer;
	}

	/**
	 * 262: FullCutFullGiftBean {"statusCode":"200","resultInfo":{goodsList,totalGoodsNumber,
	 * totalGoodsAmount,orderDiscount,orderAmount,orderPay}}: the member's cart lines of the rule's
	 * goods; count and amount are those of the ticked lines, with the best cut of the rule that the
	 * amount reaches taken off.
	 */
	static JsonElement ruleCart(JsonObject params) throws StubServer.Failure {
		String memberId = Members.byId(Members.param(params, "memberId")).get("member_id").getAsString();
		JsonObject rule = rule(Members.param(params, "ruleId"));
		List<String> ruleGoods = new ArrayList<String>();
		for (JsonElement id : rule.getAsJsonArray("goods")) {
			ruleGoods.add(id.getAsString());
		}
		JsonArray goodsList = new JsonArray();
		int count = 0;
		BigDecimal amount = BigDecimal.ZERO;
		for (JsonElement e : cartLines(memberId)) {
			JsonObject line = e.getAsJsonObject();
			if (!ruleGoods.contains(Members.param(line, "goodsId"))) {
				continue;
			}
			int n = Integer.parseInt(Members.param(line, "goodsNumber"));
			JsonObject g = new JsonObject();
			for (String key : new String[] { "goodsId", "goodsName", "goodsLineNbr", "goodsPicUrl", "salePrice" }) {
				g.addProperty(key, Members.param(line, key));
			}
			g.addProperty("goodsNumber", String.valueOf(n));
			boolean checked = line.get("checked").getAsBoolean();
			g.addProperty("checked", checked);
			goodsList.add(g);
			if (checked) {
				count += n;
				amount = amount.add(new BigDecimal(Members.param(line, "salePrice")).multiply(BigDecimal.valueOf(n)));
			}
		}
		BigDecimal cut = BigDecimal.ZERO;
		for (JsonElement l : rule.getAsJsonArray("lines")) {
			JsonObject line = l.getAsJsonObject();
			if (amount.compareTo(line.get("full").getAsBigDecimal()) >= 0 && line.get("cut").getAsBigDecimal().compareTo(cut) > 0) {
				cut = line.get("cut").getAsBigDecimal();
			}
		}
		JsonObject info = new JsonObject();
		info.add("goodsList", goodsList);
		info.addProperty("totalGoodsNumber", String.valueOf(count));
		info.addProperty("totalGoodsAmount", money(amount));
		info.addProperty("orderDiscount", money(cut));
		info.addProperty("orderAmount", money(amount.subtract(cut)));
		info.addProperty("orderPay", money(amount.subtract(cut)));
		JsonObject answer = new JsonObject();
		answer.addProperty("statusCode", "200");
		answer.addProperty("resultCode", "00");
		answer.addProperty("resultMsg", "ok");
		answer.add("resultInfo", info);
		return answer;
	}

	/**
	 * The member's cart lines {goodsId,goodsName,goodsNumber,salePrice,goodsLineNbr,goodsPicUrl,checked}:
	 * the carts are CartApi's state, its goods those of cart_goods.json or of another area's file.
	 */
	private static JsonArray cartLines(String memberId) {
		JsonObject data = Data.load("cart_goods.json").getAsJsonObject();
		JsonArray out = new JsonArray();
		synchronized (CartApi.class) {
			for (JsonObject line : CartApi.lines(memberId)) {
				JsonObject goods = CartApi.goods(data, Members.param(line, "goodsId"), line);
				if (goods == null) {
					continue;
				}
				JsonObject l = new JsonObject();
				l.addProperty("goodsId", Members.param(line, "goodsId"));
				l.addProperty("goodsLineNbr", Members.param(line, "goodsLineNbr"));
				l.addProperty("goodsNumber", Members.param(line, "goodsNumber"));
				l.addProperty("checked", !line.has("checked") || line.get("checked").getAsBoolean());
				l.addProperty("goodsName", Members.param(goods, "goodsName"));
				l.addProperty("goodsPicUrl", Members.param(goods, "goodsPicUrl"));
				l.addProperty("salePrice", Members.param(goods, "salePrice"));
				out.add(l);
			}
		}
		return out;
	}

	// ---- data ----

	/** The goods of sale_goods.json by goodsId. */
	private static Map<String, JsonObject> goods() {
		Map<String, JsonObject> all = new HashMap<String, JsonObject>();
		for (JsonElement e : Data.load("sale_goods.json").getAsJsonObject().getAsJsonArray("goods")) {
			all.put(e.getAsJsonObject().get("goodsId").getAsString(), e.getAsJsonObject());
		}
		return all;
	}

	/** The activity of actCode "BK<actNo>". */
	private static JsonObject activity(String actCode) throws StubServer.Failure {
		for (JsonElement e : Data.load("sale_activities.json").getAsJsonObject().getAsJsonArray("activities")) {
			if (("BK" + e.getAsJsonObject().get("actNo").getAsString()).equals(actCode)) {
				return e.getAsJsonObject();
			}
		}
		throw new StubServer.Failure("01", "活动不存在");
	}

	private static JsonObject rule(String ruleId) throws StubServer.Failure {
		for (JsonElement e : Data.load("sale_fullcut.json").getAsJsonObject().getAsJsonArray("rules")) {
			if (e.getAsJsonObject().get("ruleId").getAsString().equals(ruleId)) {
				return e.getAsJsonObject();
			}
		}
		throw new StubServer.Failure("01", "促销规则不存在");
	}

	/** A goods row as the activity pages read it (ShopEntity / RowsBean fields). */
	private static JsonObject shopRow(JsonObject g) {
		JsonObject row = new JsonObject();
		for (String key : new String[] { "goodsId", "goodsMsg", "productName", "goodsImgPath", "goodsPrice",
				"marketPrice", "proSellPoint", "categoryid", "brandSid", "limitBuyPersonSum" }) {
			row.addProperty(key, g.get(key).getAsString());
		}
		row.addProperty("isAvailable", g.get("stock").getAsInt() > 0 ? "1" : "0");
		row.addProperty("goodsNum", String.valueOf(g.get("stock").getAsInt()));
		return row;
	}

	private static JsonObject category(String name, String code) {
		JsonObject c = new JsonObject();
		c.addProperty("name", name);
		c.addProperty("code", code);
		return c;
	}

	/** {"pageModel":{pageNo,pageSize,count,totalPage,rows}} for page pageNo of rows. */
	private static JsonObject pageModel(JsonArray rows, int pageNo, int pageSize) {
		JsonObject model = new JsonObject();
		model.addProperty("pageNo", String.valueOf(pageNo));
		model.addProperty("pageSize", String.valueOf(pageSize));
		model.addProperty("count", rows.size());
		model.addProperty("totalPage", String.valueOf((rows.size() + pageSize - 1) / pageSize));
		model.add("rows", page(rows, pageNo, pageSize));
		JsonObject info = new JsonObject();
		info.add("pageModel", model);
		return info;
	}

	/** Page pageNo (from 1) of pageSize entries. */
	private static JsonArray page(JsonArray all, int pageNo, int pageSize) {
		JsonArray rows = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
			rows.add(all.get(i));
		}
		return rows;
	}

	/** requestData sent as a JSON string (or object); the params themselves when absent. */
	private static JsonObject requestData(JsonObject params) {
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

	private static JsonObject object(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** A numeric value sent as number or text; def when absent or not a positive number. */
	private static int number(JsonObject o, String key, int def) {
		String v = Members.param(o, key).trim();
		return v.matches("\\d+") && Integer.parseInt(v) > 0 ? Integer.parseInt(v) : def;
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
