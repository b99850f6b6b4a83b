/*
 * Part of the stub server (see StubServer): the global-buy pages. Their banners and recommendation
 * rows (204, resources 20160801-20160813 and 396-417) come from data/resources_globalbuy.json
 * through the shared 204 handler. Here:
 *  - 9: one page of the goods of a category (requestData.c, searchInfo.pageModel.pageNo/pageSize)
 *    from data/globalbuy_goods.json: {"resultInfo":{"pageModel":{pageNo,pageSize,totalPage,
 *    totalCount,rows:[[goods],...]}}}, rows left out past the last page;
 *  - 222: the special-sale products of the day of ssdate (the "specials" of globalbuy_goods.json by
 *    day of the week): {"count":n,"list":[{"productId"}]};
 *  - 13: the goods of requestData.productIds: {"resultInfo":{"count":n,"rows":[goods]}};
 *  - 15 for parentId 9999112368 (the global-buy catalog): its categories from
 *    data/globalbuy_categories.json; every other parentId goes to the 15 handler registered before.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class GlobalBuyApi {

	/** Tests only: how many of the next global-buy category requests (15) fail as an outage would. */
	public static final AtomicInteger OUTAGE = new AtomicInteger();

	public static void register(StubServer server) {
		server.register("9", GlobalBuyApi::goodsPage);
		server.register("222", GlobalBuyApi::specials);
		final StubServer.Api earlier13 = server.registered("13");
		server.register("13", params -> goodsByIds(params, earlier13));
		final StubServer.Api earlier15 = server.registered("15");
		server.register("15", params -> categories(params, earlier15));
	}

	/** requestData arrives as JSON text inside the params (or, leniently, as an object). */
	static JsonObject requestData(JsonObject params) {
		JsonElement data = params.get("requestData");
		if (data != null && data.isJsonPrimitive()) {
			data = JsonParser.parseString(data.getAsString());
		}
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
	}

	static JsonArray goods() {
		return Data.load("globalbuy_goods.json").getAsJsonObject().getAsJsonArray("goods");
	}

	/** The goods as the app reads them, without the server's own category list. */
	static JsonObject view(JsonObject goods) {
		JsonObject copy = goods.deepCopy();
		copy.remove("categories");
		return copy;
	}

	static int intOf(JsonObject o, String key, int otherwise) {
		JsonElement e = o.get(key);
		if (e == null || e.isJsonNull()) {
			return otherwise;
		}
		try {
			return Integer.parseInt(e.getAsString().trim());
		} catch (NumberFormatException ex) {
			return otherwise;
		}
	}

	static JsonElement goodsPage(JsonObject params) throws StubServer.Failure {
		JsonObject request = requestData(params);
		String category = Members.param(request, "c");
		if (category.isEmpty()) {
			throw new StubServer.Failure("01", "缺少分类");
		}
		JsonObject pageModel = request.has("searchInfo") && request.getAsJsonObject("searchInfo").has("pageModel")
				? request.getAsJsonObject("searchInfo").getAsJsonObject("pageModel") : new JsonObject();
		int pageNo = Math.max(1, intOf(pageModel, "pageNo", 1));
		int pageSize = Math.max(1, intOf(pageModel, "pageSize", 10));
		JsonArray matching = new JsonArray();
		for (JsonElement e : goods()) {
			JsonObject g = e.getAsJsonObject();
			for (JsonElement c : g.getAsJsonArray("categories")) {
				if (c.getAsString().equals(category)) {
					matching.add(g);
					break;
				}
			}
		}
		int total = matching.size();
		JsonArray rows = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(total, pageNo * pageSize); i++) {
			JsonArray row = new JsonArray();
			row.add(view(matching.get(i).getAsJsonObject()));
			rows.add(row);
		}
		JsonObject page = new JsonObject();
		page.addProperty("pageNo", pageNo);
		page.addProperty("pageSize", pageSize);
		page.addProperty("totalCount", total);
		page.addProperty("totalPage", (total + pageSize - 1) / pageSize);
		// past the last page the server sends no rows at all (the pages read a missing list as the end)
		if (rows.size() > 0) {
			page.add("rows", rows);
		}
		JsonObject resultInfo = new JsonObject();
		resultInfo.add("pageModel", page);
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "00100000");
		answer.add("resultInfo", resultInfo);
		return answer;
	}

	static JsonElement specials(JsonObject params) throws StubServer.Failure {
		String start = Members.param(params, "ssdate");
		LocalDate day;
		try {
			day = LocalDate.parse(start.length() >= 10 ? start.substring(0, 10) : start);
		} catch (DateTimeParseException e) {
			throw new StubServer.Failure("01", "日期格式错误: " + start);
		}
		JsonElement ids = Data.load("globalbuy_goods.json").getAsJsonObject().getAsJsonObject("specials")
				.get(String.valueOf(day.getDayOfWeek().getValue()));
		JsonArray list = new JsonArray();
		if (ids != null) {
			for (JsonElement id : ids.getAsJsonArray()) {
				JsonObject product = new JsonObject();
				product.addProperty("productId", id.getAsString());
				product.addProperty("startDate", day + " 00:00:00");
				product.addProperty("endDate", day + " 23:59:59");
				list.add(product);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("count", list.size());
		answer.add("list", list);
		return answer;
	}

	static JsonElement goodsByIds(JsonObject params, StubServer.Api earlier) throws StubServer.Failure {
		JsonObject request = requestData(params);
		List<String> ids = Arrays.asList(Members.param(request, "productIds").split(","));
		JsonArray rows = new JsonArray();
		for (String id : ids) {
			for (JsonElement e : goods()) {
				if (e.getAsJsonObject().get("goodsId").getAsString().equals(id.trim())) {
					rows.add(view(e.getAsJsonObject()));
				}
			}
		}
		if (rows.size() == 0 && earlier != null) {
			// none of them is a global-buy goods: the ids are another area's
			return earlier.answer(params);
		}
		JsonObject resultInfo = new JsonObject();
		resultInfo.addProperty("count", rows.size());
		resultInfo.add("rows", rows);
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "00100000");
		answer.add("resultInfo", resultInfo);
		return answer;
	}

	static JsonElement categories(JsonObject params, StubServer.Api earlier) throws StubServer.Failure {
		String parentId = Members.param(requestData(params), "parentId");
		JsonElement children = Data.load("globalbuy_categories.json").getAsJsonObject().get(parentId);
		if (children != null && OUTAGE.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
			throw new StubServer.Failure("99", "服务繁忙，请稍后再试");
		}
		if (children == null) {
			if (earlier == null) {
				throw new StubServer.Failure("01", "分类不存在: " + parentId);
			}
			return earlier.answer(params);
		}
		JsonObject resultInfo = new JsonObject();
		resultInfo.add("categorys", children);
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "00100000");
		answer.add("resultInfo", resultInfo);
		return answer;
	}
}
