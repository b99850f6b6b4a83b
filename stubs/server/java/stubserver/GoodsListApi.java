/*
 * Part of the stub server (see StubServer): the ids the goods list page (productshowlist) sends,
 * computed from data/goodslist_goods.json (categories, brands, properties, category adverts, goods).
 * 254 finds the goods of a category (c) or a keyword (k), applies the quick and side-panel filters,
 * sorts and pages them; 10 (the selected options, which the page does not read) is answered by the
 * same computation; 255 answers the filter titles and values of the same base goods (brands in hot
 * order, properties, related categories); 96 answers the adverts of a category and its parents.
 * The add-to-cart (245) and cart count (250) ids belong to the cart's area.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class GoodsListApi {

	static final String FILE = "goodslist_goods.json";

	/** The requestData (JSON text) of each list request (254) answered, oldest first; tests read and clear it. */
	public static final List<String> LIST_REQUESTS = new CopyOnWriteArrayList<String>();
	/** How many of the next list requests (254) fail as when the search service is down; set by tests. */
	public static final AtomicInteger OUTAGE = new AtomicInteger();

	public static void register(StubServer server) {
		server.register("254", params -> {
			if (OUTAGE.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				throw new StubServer.Failure("99", "搜索服务繁忙，请稍后再试");
			}
			LIST_REQUESTS.add(requestData(params).toString());
			return list(params);
		});
		server.register("10", GoodsListApi::list);
		server.register("255", GoodsListApi::titles);
		server.register("96", GoodsListApi::adverts);
	}

	/** The data file with lookups by id. */
	static final class Catalog {
		final JsonObject data;
		final List<JsonObject> goods = new ArrayList<JsonObject>();
		final Map<String, JsonObject> categories = new LinkedHashMap<String, JsonObject>();
		final Map<String, JsonObject> brands = new LinkedHashMap<String, JsonObject>();

		Catalog() {
			data = Data.load(FILE).getAsJsonObject();
			for (JsonElement e : data.getAsJsonArray("goods")) {
				goods.add(e.getAsJsonObject());
			}
			for (JsonElement e : data.getAsJsonArray("categories")) {
				categories.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
			}
			for (JsonElement e : data.getAsJsonArray("brands")) {
				brands.put(str(e.getAsJsonObject(), "sid"), e.getAsJsonObject());
			}
		}

		/** The category id and its parents, root last. */
		List<String> ancestors(String id) {
			List<String> path = new ArrayList<String>();
			while (id != null && !id.isEmpty() && categories.containsKey(id) && !path.contains(id)) {
				path.add(id);
				id = str(categories.get(id), "parent");
			}
			return path;
		}

		/** Every category the goods is in: its own, its extra ones, and their parents. */
		Set<String> categoryPath(JsonObject g) {
			Set<String> path = new HashSet<String>(ancestors(str(g, "categoryId")));
			if (g.has("extraCategories")) {
				for (JsonElement e : g.getAsJsonArray("extraCategories")) {
					path.addAll(ancestors(e.getAsString()));
				}
			}
			return path;
		}

		String brandName(JsonObject g) {
			JsonObject b = brands.get(str(g, "brandSid"));
			return b == null ? "" : str(b, "name");
		}

		/** The text a keyword is looked for in: name, brand and the names of its categories. */
		String searchText(JsonObject g) {
			StringBuilder sb = new StringBuilder(str(g, "name")).append(' ').append(brandName(g));
			for (String c : categoryPath(g)) {
				sb.append(' ').append(str(categories.get(c), "name"));
			}
			return sb.toString().toLowerCase(Locale.ROOT);
		}
	}

	/** The goods of the base query (category or keyword) and the term searched instead, if any. */
	static final class Base {
		final List<JsonObject> goods;
		final String params;

		Base(List<JsonObject> goods, String params) {
			this.goods = goods;
			this.params = params;
		}
	}

	// ---------------------------------------------------------------- 254 / 10

	static JsonElement list(JsonObject params) throws StubServer.Failure {
		Catalog catalog = new Catalog();
		JsonObject rd = requestData(params);
		JsonObject si = rd.has("searchInfo") && rd.get("searchInfo").isJsonObject() ? rd.getAsJsonObject("searchInfo") : new JsonObject();
		Base base = base(catalog, rd);

		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : base.goods) {
			if (matchesFilters(catalog, g, si)) {
				found.add(g);
			}
		}
		sort(found, first(si, rd, "sorCol", "defSort"), first(si, rd, "sorTye", "0"));

		JsonObject pageModel = si.has("pageModel") && si.get("pageModel").isJsonObject() ? si.getAsJsonObject("pageModel") : new JsonObject();
		int pageSize = Math.max(1, Math.min(100, number(pageModel, "pageSize", 20)));
		int pageNo = Math.max(1, number(pageModel, "pageNo", 1));
		int count = found.size();
		int totalPage = (count + pageSize - 1) / pageSize;

		JsonArray rows = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(count, pageNo * pageSize); i++) {
			JsonArray row = new JsonArray();
			row.add(row(catalog, found.get(i)));
			rows.add(row);
		}
		JsonObject page = new JsonObject();
		page.addProperty("pageSize", String.valueOf(pageSize));
		page.addProperty("count", count);
		page.addProperty("pageNo", String.valueOf(pageNo));
		page.addProperty("totalPage", String.valueOf(totalPage));
		page.add("params", base.params == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(base.params));
		page.add("rows", rows);
		JsonObject resultInfo = new JsonObject();
		resultInfo.add("pageModel", page);
		return success(resultInfo);
	}

	/** The requestData string of the envelope, parsed; an empty object when absent. */
	static JsonObject requestData(JsonObject params) throws StubServer.Failure {
		String text = Members.param(params, "requestData");
		if (text.isEmpty()) {
			return new JsonObject();
		}
		try {
			JsonElement e = JsonParser.parseString(text);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			throw new StubServer.Failure("01", "requestData 格式错误");
		}
	}

	/**
	 * The base goods: those of category c (a "9999" prefix is dropped when the full id is unknown)
	 * or those whose name, brand or categories hold every word of keyword k. A keyword without
	 * goods is replaced by the closest brand or category name, which is answered as params.
	 */
	static Base base(Catalog catalog, JsonObject rd) {
		String c = str(rd, "c");
		String k = str(rd, "k").trim();
		if (rd.has("c") && !rd.get("c").isJsonNull()) {
			String id = c.split("-")[0];
			if (!catalog.categories.containsKey(id) && id.startsWith("9999")) {
				id = id.substring(4);
			}
			List<JsonObject> goods = new ArrayList<JsonObject>();
			for (JsonObject g : catalog.goods) {
				if (catalog.categoryPath(g).contains(id)) {
					goods.add(g);
				}
			}
			return new Base(goods, null);
		}
		if (rd.has("k") && !rd.get("k").isJsonNull()) {
			List<JsonObject> goods = search(catalog, k);
			if (goods.isEmpty() && !k.isEmpty()) {
				String term = suggest(catalog, k);
				if (term != null) {
					return new Base(search(catalog, term), term);
				}
			}
			return new Base(goods, null);
		}
		return new Base(new ArrayList<JsonObject>(catalog.goods), null);
	}

	static List<JsonObject> search(Catalog catalog, String keyword) {
		String[] words = keyword.toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonObject g : catalog.goods) {
			String text = catalog.searchText(g);
			boolean all = true;
			for (String w : words) {
				if (!text.contains(w)) {
					all = false;
					break;
				}
			}
			if (all) {
				goods.add(g);
			}
		}
		return goods;
	}

	/** The brand or category name sharing the most characters with the keyword (then the shortest) that has goods. */
	static String suggest(Catalog catalog, String keyword) {
		Set<Character> chars = new HashSet<Character>();
		for (char ch : keyword.toLowerCase(Locale.ROOT).toCharArray()) {
			if (!Character.isWhitespace(ch)) {
				chars.add(ch);
			}
		}
		List<String> names = new ArrayList<String>();
		for (JsonObject b : catalog.brands.values()) {
			names.add(str(b, "name"));
		}
		for (JsonObject c : catalog.categories.values()) {
			names.add(str(c, "name"));
		}
		String best = null;
		int bestScore = 0;
		for (String name : names) {
			Set<Character> shared = new HashSet<Character>();
			for (char ch : name.toLowerCase(Locale.ROOT).toCharArray()) {
				if (chars.contains(ch)) {
					shared.add(ch);
				}
			}
			int score = shared.size();
			if (score > 0 && (score > bestScore || (score == bestScore && name.length() < best.length()))
					&& !search(catalog, name).isEmpty()) {
				best = name;
				bestScore = score;
			}
		}
		return best;
	}

	/** The quick toggles and the side panel's props, each applied when present and not empty. */
	static boolean matchesFilters(Catalog catalog, JsonObject g, JsonObject si) {
		if (!str(si, "yunType").isEmpty() && !str(si, "yunType").equals(str(g, "yunType"))) {
			return false;
		}
		if (!str(si, "goodsType").isEmpty() && !str(si, "goodsType").equals(str(g, "goodsType"))) {
			return false;
		}
		if (!str(si, "ifPickup").isEmpty() && !str(si, "ifPickup").equals(str(g, "ifPickup"))) {
			return false;
		}
		if ("1".equals(str(si, "isava")) && g.get("stock").getAsInt() <= 0) {
			return false;
		}
		Set<String> acts = codes(str(si, "act"));
		if (!acts.isEmpty() && !acts.contains(str(g, "activityType"))) {
			return false;
		}
		JsonObject props = si.has("props") && si.get("props").isJsonObject() ? si.getAsJsonObject("props") : new JsonObject();
		JsonObject goodsProps = g.getAsJsonObject("props");
		for (Map.Entry<String, JsonElement> e : props.entrySet()) {
			String key = e.getKey();
			String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
			Set<String> wanted = codes(value);
			if (wanted.isEmpty()) {
				continue;
			}
			if ("displayBrandSid".equals(key)) {
				if (!wanted.contains(str(g, "brandSid"))) {
					return false;
				}
			} else if ("categorySearchIds".equals(key)) {
				Set<String> path = catalog.categoryPath(g);
				path.retainAll(wanted);
				if (path.isEmpty()) {
					return false;
				}
			} else if ("salePrice".equals(key)) {
				if (!inRange(value, Double.parseDouble(str(g, "marketPrice")))) {
					return false;
				}
			} else if (goodsProps != null && isProperty(catalog, key)) {
				if (!wanted.contains(str(goodsProps, key))) {
					return false;
				}
			}
		}
		return true;
	}

	static boolean isProperty(Catalog catalog, String code) {
		for (JsonElement p : catalog.data.getAsJsonArray("properties")) {
			if (code.equals(str(p.getAsJsonObject(), "code"))) {
				return true;
			}
		}
		return false;
	}

	/** "a-b" (either end may be empty): a ≤ price ≤ b. A range that is no number filters nothing. */
	static boolean inRange(String range, double price) {
		String[] ends = range.split("-", -1);
		try {
			double low = ends[0].trim().isEmpty() ? 0 : Double.parseDouble(ends[0].trim());
			double high = ends.length < 2 || ends[1].trim().isEmpty() ? Double.MAX_VALUE : Double.parseDouble(ends[1].trim());
			return price >= low && price <= high;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * sorCol: defSort / sortOrder (the data's order), sal (sales), pri (price), crd (newest),
	 * eva (good ratio, then review count). sorTye "1" is ascending, anything else descending.
	 */
	static void sort(List<JsonObject> goods, String sorCol, String sorTye) {
		Comparator<JsonObject> by;
		switch (sorCol) {
			case "sal":
				by = Comparator.comparingInt(g -> g.get("sales").getAsInt());
				break;
			case "pri":
				by = Comparator.comparingDouble(g -> Double.parseDouble(str(g, "marketPrice")));
				break;
			case "crd":
				by = Comparator.comparing(g -> str(g, "shelfDate"));
				break;
			case "eva":
				by = Comparator.<JsonObject>comparingDouble(g -> Double.parseDouble(str(g, "goodRatio")))
						.thenComparingInt(g -> Integer.parseInt(str(g, "totalEvaluate")));
				break;
			default:
				return;
		}
		if (!"1".equals(sorTye)) {
			by = by.reversed();
		}
		goods.sort(by.thenComparing(g -> str(g, "goodsId")));
	}

	/** One list row as the page reads it (BLProductShowList RowsBean). */
	static JsonObject row(Catalog catalog, JsonObject g) {
		JsonObject r = new JsonObject();
		String id = str(g, "goodsId");
		r.addProperty("goodsId", id);
		r.addProperty("productSid", id);
		r.addProperty("mdmGoodsId", id);
		r.addProperty("productName", str(g, "name"));
		r.addProperty("goodsMsg", str(g, "name"));
		r.addProperty("goodsNum", "1");
		r.addProperty("goodsImgPath", str(g, "image"));
		r.addProperty("goodsPrice", str(g, "goodsPrice"));
		r.addProperty("marketPrice", str(g, "marketPrice"));
		r.addProperty("categoryid", str(g, "categoryId"));
		r.addProperty("categoryBackId", str(g, "categoryId"));
		r.addProperty("brandSid", str(g, "brandSid"));
		r.addProperty("isAvailable", g.get("stock").getAsInt() > 0 ? "1" : "0");
		r.addProperty("saleStockSum", g.get("stock").getAsInt());
		r.addProperty("yunType", str(g, "yunType"));
		r.addProperty("goodsType", str(g, "goodsType"));
		r.addProperty("crossBorderType", "8".equals(str(g, "goodsType")) ? "1" : "0");
		r.addProperty("activityType", str(g, "activityType"));
		r.addProperty("isMultiTypeBind", str(g, "isMultiTypeBind"));
		r.addProperty("totalEvaluate", str(g, "totalEvaluate"));
		r.addProperty("goodRatio", str(g, "goodRatio"));
		r.addProperty("proSellPoint", str(g, "proSellPoint"));
		r.addProperty("if7Refund", "1");
		r.addProperty("supplierSid", "S001");
		r.addProperty("comSid", "S001");
		r.addProperty("infoMarchantName", "百联自营");
		r.add("promotion", g.has("promotion") ? g.get("promotion") : new JsonArray());
		r.add("labels", new JsonArray());
		return r;
	}

	// ---------------------------------------------------------------- 255

	/**
	 * The filter data of the base goods: brands in hot order (sales summed over the base goods),
	 * the related categories grouped by their parent, and the properties with the values present.
	 */
	static JsonElement titles(JsonObject params) throws StubServer.Failure {
		Catalog catalog = new Catalog();
		List<JsonObject> goods = base(catalog, requestData(params)).goods;

		JsonArray propTitles = new JsonArray();
		JsonObject props = new JsonObject();

		final Map<String, Integer> brandSales = new HashMap<String, Integer>();
		for (JsonObject g : goods) {
			brandSales.merge(str(g, "brandSid"), g.get("sales").getAsInt(), Integer::sum);
		}
		List<String> brandIds = new ArrayList<String>(brandSales.keySet());
		brandIds.sort(Comparator.<String>comparingInt(brandSales::get).reversed().thenComparing(s -> s));
		JsonArray brandValues = new JsonArray();
		for (String sid : brandIds) {
			JsonObject b = catalog.brands.get(sid);
			brandValues.add(value(b == null ? sid : str(b, "name"), sid));
		}
		if (brandValues.size() > 0) {
			propTitles.add(value2("displayBrandSid", "品牌"));
			props.add("displayBrandSid", brandValues);
		}

		// 相关分类: each goods' own category under its parent
		Map<String, List<String>> byParent = new LinkedHashMap<String, List<String>>();
		for (JsonObject g : goods) {
			String cat = str(g, "categoryId");
			String parent = catalog.categories.containsKey(cat) ? str(catalog.categories.get(cat), "parent") : "";
			List<String> children = byParent.computeIfAbsent(parent, p -> new ArrayList<String>());
			if (!children.contains(cat)) {
				children.add(cat);
			}
		}
		JsonArray groups = new JsonArray();
		JsonArray categoryValues = new JsonArray();
		for (Map.Entry<String, List<String>> e : byParent.entrySet()) {
			JsonObject group = new JsonObject();
			JsonObject parent = catalog.categories.get(e.getKey());
			group.addProperty("categoryName", parent == null ? "其他" : str(parent, "name"));
			JsonArray children = new JsonArray();
			for (String cat : e.getValue()) {
				JsonObject child = new JsonObject();
				String name = catalog.categories.containsKey(cat) ? str(catalog.categories.get(cat), "name") : cat;
				child.addProperty("categoryName", name);
				child.addProperty("categorySid", cat);
				children.add(child);
				categoryValues.add(value(name, cat));
			}
			group.add("props", children);
			groups.add(group);
		}
		if (groups.size() > 0) {
			propTitles.add(value2("categorySearchIds", "相关分类"));
			props.add("categorySearchIds", categoryValues);
		}

		for (JsonElement p : catalog.data.getAsJsonArray("properties")) {
			JsonObject property = p.getAsJsonObject();
			String code = str(property, "code");
			Set<String> present = new HashSet<String>();
			for (JsonObject g : goods) {
				present.add(str(g.getAsJsonObject("props"), code));
			}
			JsonArray values = new JsonArray();
			for (JsonElement v : property.getAsJsonArray("values")) {
				if (present.contains(str(v.getAsJsonObject(), "code"))) {
					values.add(value(str(v.getAsJsonObject(), "name"), str(v.getAsJsonObject(), "code")));
				}
			}
			if (values.size() > 0) {
				propTitles.add(value2(code, str(property, "name")));
				props.add(code, values);
			}
		}

		JsonObject propsObj = new JsonObject();
		propsObj.add("categorySearchIds", groups);
		JsonObject resultInfo = new JsonObject();
		resultInfo.add("propTitles", propTitles);
		resultInfo.add("props", props);
		resultInfo.add("propsObj", propsObj);
		return success(resultInfo);
	}

	// ---------------------------------------------------------------- 96

	/** [{mediaUrl, deployName, jumpId, jumpType, jumpUrl, hint, priority}] of the category and its parents, highest priority first. */
	static JsonElement adverts(JsonObject params) {
		Catalog catalog = new Catalog();
		JsonArray answer = new JsonArray();
		if (!"1201".equals(Members.param(params, "resourceId"))) {
			return answer;
		}
		JsonObject adverts = catalog.data.getAsJsonObject("adverts");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String id : catalog.ancestors(Members.param(params, "categoryId"))) {
			if (adverts.has(id)) {
				for (JsonElement e : adverts.getAsJsonArray(id)) {
					found.add(e.getAsJsonObject());
				}
			}
		}
		found.sort(Comparator.<JsonObject>comparingInt(a -> a.get("priority").getAsInt()).reversed());
		for (JsonObject a : found) {
			answer.add(a);
		}
		return answer;
	}

	// ---------------------------------------------------------------- helpers

	static JsonObject success(JsonObject resultInfo) {
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "sucess");
		answer.addProperty("resultMsg", "成功");
		answer.add("resultInfo", resultInfo);
		return answer;
	}

	static JsonObject value(String name, String code) {
		JsonObject v = new JsonObject();
		v.addProperty("name", name);
		v.addProperty("code", code);
		return v;
	}

	static JsonObject value2(String code, String name) {
		return value(name, code);
	}

	/** The value in searchInfo, else at the root of requestData, else the default. */
	static String first(JsonObject si, JsonObject rd, String key, String def) {
		if (!str(si, key).isEmpty()) {
			return str(si, key);
		}
		return str(rd, key).isEmpty() ? def : str(rd, key);
	}

	static int number(JsonObject o, String key, int def) {
		try {
			return str(o, key).isEmpty() ? def : Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The non-empty entries of a comma-separated list ("101,205," gives 101 and 205). */
	static Set<String> codes(String list) {
		Set<String> set = new HashSet<String>();
		for (String s : Arrays.asList(list.split(","))) {
			if (!s.trim().isEmpty()) {
				set.add(s.trim());
			}
		}
		return set;
	}

	static String str(JsonObject o, String key) {
		if (o == null) {
			return "";
		}
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}
}
