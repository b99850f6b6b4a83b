/*
 * Part of the stub server (see StubServer): the shopping cart (ShoppingCartViewModel, MainPage's
 * badge, the add-to-cart of the goods list and detail). Each member (by the token or id the request
 * carries) has a cart kept in memory: lines {goodsLineNbr, goodsId, goodsNumber, checked}, copied
 * from data/cart_goods.json's "carts" on first use. Everything else is computed on each request
 * from the goods of cart_goods.json (stock, purchase limit, prices, shelf state, merchant, section):
 *  - 233 / 234: the cart grouped by merchant and section (精选篮筐 "任选N件M元", 满减 "满X减Y",
 *    plain goods), with the totals of the ticked goods that can be paid (on sale, in stock, not in
 *    an unfulfilled basket); 234 first sets the ticks of the lines sent;
 *  - 235: sets quantities, bounded by 1, stock and purchase limit; 236: deletes lines; 237: clears;
 *  - 150: adds productId or productIdList "a|b" to the member's favourites (kept by MineApi);
 *  - 247: checks the goods about to be settled: unavailable ones in errorList, the rest in
 *    effectiveGoodsList with their totals, pricechange "true" when the totals differ from the app's;
 *  - 250: the cart's goods for the tab badge; 245: adds goods (a goods of another area's file is
 *    looked up through GoodsDetailApi, an unknown one takes the request's fields and defaultGoods).
 * A merchant with an orderLimit gets a msg when its ticked goods exceed it. The banner text of the
 * cart (204, resource 778) is in data/resources_cart.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class CartApi {

	private static final String FILE = "cart_goods.json";

	/** Each member's cart lines, by member id. */
	private static final Map<String, List<JsonObject>> CARTS = new HashMap<String, List<JsonObject>>();
	private static int nextLine = 1;

	/** The handlers by request id. */
	private static final Map<String, StubServer.Api> APIS = new LinkedHashMap<String, StubServer.Api>();
	static {
		APIS.put("233", params -> cart(memberOf(params, "member_token"), null));
		APIS.put("234", CartApi::select);
		APIS.put("235", CartApi::quantity);
		APIS.put("236", CartApi::delete);
		APIS.put("237", CartApi::clear);
		APIS.put("150", CartApi::favourite);
		APIS.put("247", CartApi::check);
		APIS.put("250", CartApi::count);
		APIS.put("245", CartApi::add);
	}

	/** An id that answers the failure message instead (for tests): set by setFailure, null for none. */
	private static volatile String failingId, failingMsg;

	public static void register(StubServer server) {
		for (final Entry<String, StubServer.Api> e : APIS.entrySet()) {
			server.register(e.getKey(), params -> {
				if (e.getKey().equals(failingId)) {
					throw new StubServer.Failure("99", failingMsg);
				}
				return e.getValue().answer(params);
			});
		}
	}

	/** Forgets every member's cart, so that the next request starts from cart_goods.json again (for tests). */
	public static synchronized void reset() {
		CARTS.clear();
		STOCK.clear();
		failingId = null;
	}

	/** Stock changed in the shop since cart_goods.json, by goods id (for tests): set by setStock. */
	private static final Map<String, Integer> STOCK = new HashMap<String, Integer>();

	/** Sets the stock of goodsId, as the shop's sales would (for tests). */
	public static synchronized void setStock(String goodsId, int stock) {
		STOCK.put(goodsId, stock);
	}

	/** Lets request id fail with msg until set back to null (for tests of the cart's error paths). */
	public static void setFailure(String id, String msg) {
		failingId = id;
		failingMsg = msg;
	}

	/** Answers a request as it would another device of the member (for tests: the cart changed elsewhere). */
	public static JsonElement fromAnotherDevice(String id, JsonObject params) throws StubServer.Failure {
		return APIS.get(id).answer(params);
	}

	// ---- the member and the cart lines ----

	private static String memberOf(JsonObject params, String tokenKey) throws StubServer.Failure {
		String token = Members.param(params, tokenKey);
		if (token.isEmpty()) {
			throw new StubServer.Failure("01", "请先登录");
		}
		return Members.byToken(token).get("member_id").getAsString();
	}

	static synchronized List<JsonObject> lines(String memberId) {
		List<JsonObject> lines = CARTS.get(memberId);
		if (lines == null) {
			lines = new ArrayList<JsonObject>();
			JsonElement initial = Data.load(FILE).getAsJsonObject().getAsJsonObject("carts").get(memberId);
			if (initial != null) {
				for (JsonElement e : initial.getAsJsonArray()) {
					JsonObject line = e.getAsJsonObject().deepCopy();
					line.addProperty("goodsLineNbr", String.valueOf(nextLine++));
					lines.add(line);
				}
			}
			CARTS.put(memberId, lines);
		}
		return lines;
	}

	/** The line of goodsLineNbr, or (without a line number) the first line of goodsId. */
	private static JsonObject line(List<JsonObject> lines, JsonObject asked) {
		String nbr = Members.param(asked, "goodsLineNbr");
		String id = Members.param(asked, "goodsId");
		for (JsonObject line : lines) {
			if (nbr.isEmpty() ? str(line, "goodsId").equals(id) : str(line, "goodsLineNbr").equals(nbr)) {
				return line;
			}
		}
		return null;
	}

	private static JsonArray goodsList(JsonObject params) {
		JsonElement list = params.get("goodsList");
		return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject ok(String key, String code, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty(key, code);
		answer.addProperty("resultMsg", msg);
		return answer;
	}

	// ---- the goods ----

	/**
	 * The goods of goodsId, as in cart_goods.json: from its goods, else a goods of another area's
	 * file, else the line's own record (saved by 245), else null.
	 */
	static JsonObject goods(JsonObject data, String goodsId, JsonObject line) {
		for (JsonElement g : data.getAsJsonArray("goods")) {
			if (str(g.getAsJsonObject(), "goodsId").equals(goodsId)) {
				JsonObject goods = g.getAsJsonObject().deepCopy();
				goods.addProperty("goodsPicUrl", "assets://cart/" + str(goods, "pic"));
				if (STOCK.containsKey(goodsId)) {
					goods.addProperty("stor", STOCK.get(goodsId));
				}
				return goods;
			}
		}
		JsonObject goods = foreign(data, goodsId);
		if (goods == null && line != null && line.has("goods")) {
			goods = line.getAsJsonObject("goods");
		}
		return goods;
	}

	/** A goods of the goods detail's or another area's file, in the form of cart_goods.json. */
	private static JsonObject foreign(JsonObject data, String goodsId) {
		JsonObject goods = data.getAsJsonObject("defaultGoods").deepCopy();
		goods.addProperty("goodsId", goodsId);
		GoodsDetailApi.Found found;
		try {
			found = GoodsDetailApi.find(GoodsDetailApi.data(), goodsId);
		} catch (IllegalStateException e) {
			found = null; // no goods detail file
		}
		JsonObject other = found == null ? GoodsDetailApi.findOther(goodsId) : null;
		if (found != null) {
			goods.addProperty("goodsName", str(found.goods, "goodsSalesName"));
			goods.addProperty("goodsPicUrl", str(found.goods, "pictureUrl"));
			goods.addProperty("salePrice", GoodsDetailApi.money(GoodsDetailApi.money(str(found.goods, "salePrice"))));
			goods.addProperty("originalPrice", GoodsDetailApi.money(GoodsDetailApi.money(str(found.goods, "price"))));
			goods.addProperty("stor", GoodsDetailApi.intOf(found.goods, "stockNum", 0));
			int limit = GoodsDetailApi.intOf(found.goods, "limitBuySum", 0);
			goods.addProperty("limitBuySum", limit > 0 ? String.valueOf(limit) : "-1");
			goods.addProperty("proSellBit", str(found.goods, "proSellBit"));
		} else if (other != null) {
			goods.addProperty("goodsName", GoodsDetailApi.first(other, "goodsSalesName", "goodsName", "name", "goodsMsg", "productName"));
			goods.addProperty("goodsPicUrl", GoodsDetailApi.first(other, "pictureUrl", "goodsImgPath", "goodsPic", "imageUrl", "picUrl", "url"));
			String sale = GoodsDetailApi.money(GoodsDetailApi.money(GoodsDetailApi.first(other, "salePrice", "goodsPrice", "sale_price", "actPrice")));
			String original = GoodsDetailApi.first(other, "marketPrice", "originalPrice", "price");
			goods.addProperty("salePrice", sale);
			goods.addProperty("originalPrice", original.isEmpty() ? sale : GoodsDetailApi.money(GoodsDetailApi.money(original)));
			goods.addProperty("stor", GoodsDetailApi.intOf(other, "stock", GoodsDetailApi.intOf(other, "stockNum", GoodsDetailApi.intOf(other, "goodsNum", 0))));
			if (inGlobalBuy(goodsId)) {
				goods.addProperty("merchant", "global");
				goods.addProperty("globalType", "8");
			}
		} else {
			return null;
		}
		return goods;
	}

	private static boolean inGlobalBuy(String goodsId) {
		try {
			for (JsonElement g : Data.load("globalbuy_goods.json").getAsJsonObject().getAsJsonArray("goods")) {
				if (str(g.getAsJsonObject(), "goodsId").equals(goodsId)) {
					return true;
				}
			}
		} catch (IllegalStateException e) {
			// no global-buy goods file
		}
		return false;
	}

	private static boolean onSale(JsonObject goods) {
		return str(goods, "proSellBit").equals("4");
	}

	private static int stock(JsonObject goods) {
		return goods.get("stor").getAsInt();
	}

	/** The most of the goods one may have: its stock, or its purchase limit when that is lower. */
	private static int most(JsonObject goods) {
		int most = stock(goods);
		String limit = str(goods, "limitBuySum");
		if (!limit.isEmpty() && !limit.equals("-1")) {
			most = Math.min(most, Integer.parseInt(limit));
		}
		return most;
	}

	// ---- 233 / 234: the cart ----

	/** One merchant's goods while the cart is computed. */
	private static final class Merchant {
		final JsonObject info;
		final Map<String, List<JsonObject>> sections = new LinkedHashMap<String, List<JsonObject>>();
		BigDecimal amount = BigDecimal.ZERO;
		BigDecimal discount = BigDecimal.ZERO;

		Merchant(JsonObject info) {
			this.info = info;
		}
	}

	/**
	 * {"resultInfo":{goodsGroupDtoList, totalGoodsAmount, totalcheckedGoodsNumber, orderPay,
	 * orderDiscount}}. With ticked set, the lines of those line numbers count as ticked instead of
	 * the lines' own ticks (for 247).
	 */
	static synchronized JsonObject cart(String memberId, Set<String> ticked) {
		JsonObject data = Data.load(FILE).getAsJsonObject();
		JsonObject merchantsInfo = data.getAsJsonObject("merchants");
		JsonObject sectionsInfo = data.getAsJsonObject("sections");
		Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
		for (Entry<String, JsonElement> e : merchantsInfo.entrySet()) {
			merchants.put(e.getKey(), new Merchant(e.getValue().getAsJsonObject()));
		}
		int total = 0;
		int checkedTotal = 0;
		for (JsonObject line : lines(memberId)) {
			JsonObject goods = goods(data, str(line, "goodsId"), line);
			if (goods == null) {
				continue;
			}
			JsonObject item = cartGoods(data, goods, line);
			if (ticked != null) {
				item.addProperty("checked", ticked.contains(str(line, "goodsLineNbr")));
			}
			Merchant merchant = merchants.get(str(goods, "merchant"));
			String section = str(goods, "section");
			List<JsonObject> items = merchant.sections.get(section);
			if (items == null) {
				items = new ArrayList<JsonObject>();
				merchant.sections.put(section, items);
			}
			items.add(item);
			total += item.get("goodsNumber").getAsInt();
		}
		JsonArray carts = new JsonArray();
		BigDecimal pay = BigDecimal.ZERO;
		BigDecimal discount = BigDecimal.ZERO;
		for (Merchant merchant : merchants.values()) {
			if (merchant.sections.isEmpty()) {
				continue;
			}
			String groupType = str(merchant.info, "groupType");
			JsonArray groups = new JsonArray();
			boolean cartChecked = true;
			boolean cartPayable = false;
			// 篮筐和满减在前, 普通商品在后
			List<String> order = new ArrayList<String>(merchant.sections.keySet());
			if (order.remove("")) {
				order.add("");
			}
			for (String section : order) {
				List<JsonObject> items = merchant.sections.get(section);
				JsonObject info = section.isEmpty() ? null : sectionsInfo.getAsJsonObject(section);
				JsonObject group = group(info, section, groupType, items, merchant);
				groups.add(group);
				for (JsonObject item : items) {
					if (payable(item) && !"true".equals(str(group, "dissatisfy"))) {
						cartPayable = true;
						if (item.get("checked").getAsBoolean()) {
							checkedTotal += item.get("goodsNumber").getAsInt();
						} else {
							cartChecked = false;
						}
					}
				}
			}
			BigDecimal merchantPay = merchant.amount.subtract(merchant.discount);
			JsonObject cart = new JsonObject();
			cart.addProperty("merchantName", str(merchant.info, "merchantName"));
			cart.addProperty("groupType", groupType);
			cart.add("goodsGroupList", groups);
			cart.addProperty("orderAmount", money(merchant.amount));
			cart.addProperty("orderDiscount", money(merchant.discount));
			cart.addProperty("orderPay", money(merchantPay));
			cart.addProperty("checked", cartChecked && cartPayable);
			String limit = str(merchant.info, "orderLimit");
			if (!limit.isEmpty() && merchantPay.compareTo(new BigDecimal(limit)) > 0) {
				cart.addProperty("msg", str(merchant.info, "limitMsg"));
				for (JsonElement g : groups) {
					g.getAsJsonObject().addProperty("msg", str(merchant.info, "limitMsg"));
				}
			}
			carts.add(cart);
			pay = pay.add(merchantPay);
			discount = discount.add(merchant.discount);
		}
		JsonObject info = new JsonObject();
		info.add("goodsGroupDtoList", carts);
		info.addProperty("totalGoodsAmount", String.valueOf(total));
		info.addProperty("totalcheckedGoodsNumber", String.valueOf(checkedTotal));
		info.addProperty("orderPay", money(pay));
		info.addProperty("orderDiscount", money(discount));
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", info);
		return answer;
	}

	/** A goods that can be ticked and paid for: on sale and in stock (247 checks the quantity). */
	private static boolean payable(JsonObject item) {
		return onSale(item) && Integer.parseInt(str(item, "stor")) > 0;
	}

	/**
	 * One section of a merchant, with its discount: a basket of N goods for M yuan is fulfilled
	 * (dissatisfy "false") once it holds N goods, and then every N ticked goods cost M; a 满X减Y
	 * activity takes Y off when its ticked goods reach X. Adds the ticked goods to the merchant.
	 */
	private static JsonObject group(JsonObject info, String section, String groupType, List<JsonObject> items, Merchant merchant) {
		String kind = info == null ? "" : str(info, "kind");
		JsonObject group = new JsonObject();
		JsonArray goodsList = new JsonArray();
		BigDecimal amount = BigDecimal.ZERO;
		int count = 0;
		int checkedCount = 0;
		boolean checked = true;
		List<BigDecimal> units = new ArrayList<BigDecimal>();
		for (JsonObject item : items) {
			goodsList.add(item);
			count += item.get("goodsNumber").getAsInt();
		}
		boolean dissatisfy = kind.equals("basket") && count < info.get("count").getAsInt();
		for (JsonObject item : items) {
			if (!payable(item) || dissatisfy) {
				continue;
			}
			if (!item.get("checked").getAsBoolean()) {
				checked = false;
				continue;
			}
			int number = item.get("goodsNumber").getAsInt();
			BigDecimal price = new BigDecimal(str(item, "salePrice"));
			amount = amount.add(price.multiply(BigDecimal.valueOf(number)));
			checkedCount += number;
			for (int i = 0; i < number; i++) {
				units.add(price);
			}
		}
		BigDecimal discount = BigDecimal.ZERO;
		if (kind.equals("basket") && !dissatisfy) {
			int n = info.get("count").getAsInt();
			int sets = checkedCount / n;
			BigDecimal price = new BigDecimal(str(info, "price")).multiply(BigDecimal.valueOf(sets));
			for (int i = sets * n; i < units.size(); i++) {
				price = price.add(units.get(i));
			}
			discount = amount.subtract(price).max(BigDecimal.ZERO);
		} else if (kind.equals("cut") && amount.compareTo(new BigDecimal(str(info, "threshold"))) >= 0) {
			discount = new BigDecimal(str(info, "discount"));
		}
		merchant.amount = merchant.amount.add(amount);
		merchant.discount = merchant.discount.add(discount);
		group.add("goodsList", goodsList);
		group.addProperty("groupType", groupType);
		group.addProperty("groupName", info == null ? "" : str(info, "groupName"));
		group.addProperty("groupDes", info == null ? "" : str(info, "groupDes"));
		group.addProperty("rule", section);
		group.addProperty("dissatisfy", String.valueOf(dissatisfy));
		group.addProperty("basketMark", kind.equals("basket") ? "1" : "0");
		group.addProperty("activityMark", kind.equals("cut") ? "1" : "0");
		group.addProperty("orderDiscount", money(discount));
		group.addProperty("checked", checked && checkedCount > 0);
		return group;
	}

	/** A line as the app's Goods: the goods' fields, the line's number and tick, and the compose goods' parts and gifts. */
	private static JsonObject cartGoods(JsonObject data, JsonObject goods, JsonObject line) {
		int number = line.get("goodsNumber").getAsInt();
		JsonObject item = plainGoods(goods, number, str(line, "goodsLineNbr"));
		item.addProperty("checked", line.get("checked").getAsBoolean() && payable(item));
		item.addProperty("totalPrice", money(new BigDecimal(str(goods, "salePrice")).multiply(BigDecimal.valueOf(number))));
		if (goods.has("subGoods")) {
			JsonArray subs = new JsonArray();
			int stor = stock(goods);
			for (JsonElement s : goods.getAsJsonArray("subGoods")) {
				JsonObject part = goods(data, str(s.getAsJsonObject(), "goodsId"), null);
				int per = s.getAsJsonObject().get("number").getAsInt();
				subs.add(plainGoods(part, per, str(line, "goodsLineNbr")));
				stor = Math.min(stor, stock(part) / per);
			}
			// 套装的库存是各件商品能凑成的套数
			item.addProperty("stor", String.valueOf(stor));
			item.add("subGoodsList", subs);
			item.addProperty("checked", line.get("checked").getAsBoolean() && payable(item));
		}
		if (goods.has("gifts")) {
			JsonArray gifts = new JsonArray();
			for (JsonElement g : goods.getAsJsonArray("gifts")) {
				JsonObject gift = goods(data, str(g.getAsJsonObject(), "goodsId"), null);
				JsonObject info = new JsonObject();
				info.addProperty("gifGoodsId", str(gift, "goodsId"));
				info.addProperty("gifName", str(gift, "goodsName"));
				info.add("gifGoods", plainGoods(gift, g.getAsJsonObject().get("number").getAsInt() * number, ""));
				gifts.add(info);
			}
			item.add("giftInfoList", gifts);
		}
		return item;
	}

	/** The fields of a goods that the app reads, with number and line number. */
	private static JsonObject plainGoods(JsonObject goods, int number, String lineNbr) {
		JsonObject item = new JsonObject();
		item.addProperty("goodsId", str(goods, "goodsId"));
		item.addProperty("goodsLineNbr", lineNbr);
		item.addProperty("goodsNumber", String.valueOf(number));
		item.addProperty("goodsName", str(goods, "goodsName"));
		item.addProperty("goodsPicUrl", str(goods, "goodsPicUrl"));
		item.addProperty("originalPrice", str(goods, "originalPrice"));
		item.addProperty("salePrice", str(goods, "salePrice"));
		item.addProperty("stor", String.valueOf(stock(goods)));
		item.addProperty("limitBuySum", str(goods, "limitBuySum").isEmpty() ? "-1" : str(goods, "limitBuySum"));
		item.addProperty("proSellBit", str(goods, "proSellBit"));
		item.addProperty("goodsType", str(goods, "goodsType").isEmpty() ? "0" : str(goods, "goodsType"));
		item.addProperty("globalType", str(goods, "globalType").isEmpty() ? "0" : str(goods, "globalType"));
		item.addProperty("priceType", str(goods, "priceType"));
		item.addProperty("virtualSellFlag", str(goods, "virtualSellFlag"));
		item.addProperty("isTakenBySelf", str(goods, "isTakenBySelf"));
		item.addProperty("type", str(goods, "type"));
		item.addProperty("rule", str(goods, "type").equals("6") ? str(goods, "section") : str(goods, "rule"));
		item.addProperty("categoryid", str(goods, "categoryid"));
		item.addProperty("shopSid", str(goods, "shopSid"));
		item.addProperty("deviceNo", "");
		for (String list : new String[] { "attrList", "popDetails" }) {
			if (goods.has(list)) {
				item.add(list, goods.get(list).deepCopy());
			}
		}
		return item;
	}

	/** 234: ticks the lines sent ("checked" "true" or "false"; goods that cannot be paid stay unticked), then the cart. */
	static synchronized JsonElement select(JsonObject params) throws StubServer.Failure {
		String memberId = memberOf(params, "memberToken");
		List<JsonObject> lines = lines(memberId);
		for (JsonElement e : goodsList(params)) {
			JsonObject line = line(lines, e.getAsJsonObject());
			if (line != null) {
				line.addProperty("checked", "true".equals(Members.param(e.getAsJsonObject(), "checked")));
			}
		}
		return cart(memberId, null);
	}

	// ---- 235, 236, 237, 245: changing the cart ----

	/** 235: each line's quantity becomes the one sent, at least 1 and at most the stock and the purchase limit. */
	static synchronized JsonElement quantity(JsonObject params) throws StubServer.Failure {
		String memberId = memberOf(params, "member_token");
		List<JsonObject> lines = lines(memberId);
		JsonObject data = Data.load(FILE).getAsJsonObject();
		for (JsonElement e : goodsList(params)) {
			JsonObject line = line(lines, e.getAsJsonObject());
			if (line == null) {
				throw new StubServer.Failure("02", "商品不在购物车中");
			}
			int number;
			try {
				number = Integer.parseInt(Members.param(e.getAsJsonObject(), "goodsNumber").trim());
			} catch (NumberFormatException x) {
				throw new StubServer.Failure("03", "购买数量不正确");
			}
			JsonObject goods = goods(data, str(line, "goodsId"), line);
			int most = most(goods);
			line.addProperty("goodsNumber", Math.max(1, most > 0 ? Math.min(number, most) : number));
		}
		return ok("resultCode", "200", "修改成功");
	}

	/** 236: removes the lines sent; resultCode "200" when all were in the cart. */
	static synchronized JsonElement delete(JsonObject params) throws StubServer.Failure {
		List<JsonObject> lines = lines(memberOf(params, "member_token"));
		JsonArray asked = goodsList(params);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : asked) {
			JsonObject line = line(lines, e.getAsJsonObject());
			if (line == null) {
				throw new StubServer.Failure("02", "商品不在购物车中");
			}
			found.add(line);
		}
		lines.removeAll(found);
		return ok("resultCode", "200", "删除成功");
	}

	/** 237: empties the member's cart. */
	static synchronized JsonElement clear(JsonObject params) throws StubServer.Failure {
		lines(memberOf(params, "member_token")).clear();
		return ok("resultCode", "200", "购物车已清空");
	}

	/**
	 * 245: adds goodsNumber of each goods (one more line, or more of the line of the same goods),
	 * bounded by stock and purchase limit; a goods that is off the shelf or sold out is refused.
	 */
	static synchronized JsonElement add(JsonObject params) throws StubServer.Failure {
		String memberId = memberOf(params, "member_token");
		List<JsonObject> lines = lines(memberId);
		JsonObject data = Data.load(FILE).getAsJsonObject();
		JsonArray asked = goodsList(params);
		if (asked.size() == 0) {
			throw new StubServer.Failure("02", "请选择要加入购物车的商品");
		}
		String msg = "加入购物车成功";
		for (JsonElement e : asked) {
			JsonObject request = e.getAsJsonObject();
			String goodsId = Members.param(request, "goodsId");
			JsonObject goods = goods(data, goodsId, null);
			JsonObject record = null;
			if (goods == null) {
				// 不在任何商品数据中: 记下请求带来的名称和价格
				record = data.getAsJsonObject("defaultGoods").deepCopy();
				record.addProperty("goodsId", goodsId);
				record.addProperty("goodsName", Members.param(request, "goodsName"));
				record.addProperty("goodsPicUrl", Members.param(request, "goodsPicUrl"));
				String sale = Members.param(request, "salePrice");
				String original = Members.param(request, "originalPrice");
				record.addProperty("salePrice", money(new BigDecimal(sale.isEmpty() ? "0" : sale)));
				record.addProperty("originalPrice", original.isEmpty() ? str(record, "salePrice") : money(new BigDecimal(original)));
				record.addProperty("categoryid", Members.param(request, "CategoryID"));
				goods = record;
			}
			String name = str(goods, "goodsName");
			if (!onSale(goods)) {
				throw new StubServer.Failure("04", name + " 已下架");
			}
			if (stock(goods) <= 0) {
				throw new StubServer.Failure("05", name + " 已售罄");
			}
			int number;
			try {
				number = Integer.parseInt(Members.param(request, "goodsNumber").trim());
			} catch (NumberFormatException x) {
				number = 1;
			}
			JsonObject line = null;
			for (JsonObject l : lines) {
				if (str(l, "goodsId").equals(goodsId)) {
					line = l;
				}
			}
			int had = line == null ? 0 : line.get("goodsNumber").getAsInt();
			int most = most(goods);
			if (had >= most) {
				throw new StubServer.Failure("06", name + " 已达到可购买的最大数量");
			}
			if (had + Math.max(1, number) > most) {
				msg = "已加入购物车，" + name + " 最多可购买" + most + "件";
			}
			if (line == null) {
				line = new JsonObject();
				line.addProperty("goodsLineNbr", String.valueOf(nextLine++));
				line.addProperty("goodsId", goodsId);
				line.addProperty("checked", true);
				if (record != null) {
					line.add("goods", record);
				}
				lines.add(line);
			}
			line.addProperty("goodsNumber", Math.min(most, had + Math.max(1, number)));
		}
		return ok("statusCode", "200", msg);
	}

	// ---- 150, 247, 250 ----

	/** 150: adds the goods of productId or productIdList ("a|b") to the member's favourites. */
	static JsonElement favourite(JsonObject params) throws StubServer.Failure {
		String memberId = memberOf(params, "member_token");
		String ids = Members.param(params, "productIdList");
		if (ids.isEmpty()) {
			ids = Members.param(params, "productId");
		}
		if (ids.isEmpty()) {
			throw new StubServer.Failure("02", "请选择要收藏的商品");
		}
		for (String id : ids.split("\\|")) {
			if (!id.trim().isEmpty()) {
				MineApi.setFavouriteGoods(memberId, id.trim(), true);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("resCode", "00100000");
		return answer;
	}

	/**
	 * 247: {"result":{errorList, effectiveGoodsList, orderAmount, orderPay, pricechange}}. A goods is
	 * in error when it left the cart, is off the shelf, or has less stock than asked; the totals are
	 * those of the cart with only the effective goods ticked.
	 */
	static synchronized JsonElement check(JsonObject params) throws StubServer.Failure {
		String memberId = Members.byId(Members.param(params, "memberId")).get("member_id").getAsString();
		List<JsonObject> lines = lines(memberId);
		JsonObject data = Data.load(FILE).getAsJsonObject();
		JsonArray errors = new JsonArray();
		JsonArray effective = new JsonArray();
		Set<String> ticked = new HashSet<String>();
		for (JsonElement e : goodsList(params)) {
			JsonObject asked = e.getAsJsonObject();
			JsonObject line = line(lines, asked);
			JsonObject goods = goods(data, line == null ? Members.param(asked, "goodsId") : str(line, "goodsId"), line);
			if (goods == null) {
				continue;
			}
			int number;
			try {
				number = Integer.parseInt(Members.param(asked, "goodsNumber").trim());
			} catch (NumberFormatException x) {
				number = line == null ? 1 : line.get("goodsNumber").getAsInt();
			}
			JsonObject item = line == null ? plainGoods(goods, number, Members.param(asked, "goodsLineNbr"))
					: cartGoods(data, goods, line);
			item.addProperty("goodsNumber", String.valueOf(number));
			if (line == null || !onSale(item) || Integer.parseInt(str(item, "stor")) < number) {
				errors.add(item);
			} else {
				effective.add(item);
				ticked.add(str(line, "goodsLineNbr"));
			}
		}
		JsonObject info = cart(memberId, ticked).getAsJsonObject("resultInfo");
		BigDecimal amount = BigDecimal.ZERO;
		for (JsonElement c : info.getAsJsonArray("goodsGroupDtoList")) {
			amount = amount.add(new BigDecimal(str(c.getAsJsonObject(), "orderAmount")));
		}
		String pay = str(info, "orderPay");
		String asked = Members.param(params, "orderPay");
		boolean changed = errors.size() == 0 && !asked.isEmpty()
				&& new BigDecimal(asked).compareTo(new BigDecimal(pay)) != 0;
		JsonObject result = new JsonObject();
		result.add("errorList", errors);
		result.add("effectiveGoodsList", effective);
		result.addProperty("orderAmount", money(amount));
		result.addProperty("orderPay", pay);
		result.addProperty("pricechange", String.valueOf(changed));
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		return answer;
	}

	/** 250: {"resultInfo":{"goodsList":[{goodsId, proSellBit, stor, goodsNumber}]}} with numbers as numbers. */
	static synchronized JsonElement count(JsonObject params) throws StubServer.Failure {
		String memberId = memberOf(params, "memeber_token");
		JsonObject data = Data.load(FILE).getAsJsonObject();
		JsonArray goodsList = new JsonArray();
		for (JsonObject line : lines(memberId)) {
			JsonObject goods = goods(data, str(line, "goodsId"), line);
			if (goods == null) {
				continue;
			}
			JsonObject item = cartGoods(data, goods, line);
			JsonObject out = new JsonObject();
			out.addProperty("goodsId", str(item, "goodsId"));
			String bit = str(item, "proSellBit");
			out.addProperty("proSellBit", bit.matches("\\d+") ? Integer.parseInt(bit) : 0);
			out.addProperty("stor", Integer.parseInt(str(item, "stor")));
			out.addProperty("goodsNumber", line.get("goodsNumber").getAsInt());
			goodsList.add(out);
		}
		JsonObject info = new JsonObject();
		info.add("goodsList", goodsList);
		JsonObject answer = new JsonObject();
		answer.add("resultInfo", info);
		return answer;
	}

	// ---- helpers ----

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
