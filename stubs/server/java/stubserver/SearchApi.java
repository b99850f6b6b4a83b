/*
 * Part of the stub server (see StubServer): the search box. 261 answers the hot words
 * {"wordList":[{"keyword"}...]} of a page type and channel, hottest first, at most num; 11 answers
 * the suggestions for a typed keyword {"resultInfo":{"showCateNum":n,"showKeywords":[{showKeyWord,
 * rowCount,proSellPoint}]}}, those starting with it first, at most count. Both from
 * data/search.json. The search box's deployed hint (204, resource 1335) is answered by StartApi
 * from data/resources_search.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SearchApi {

	public static void register(StubServer server) {
		server.register("261", SearchApi::hotWords);
		server.register("11", SearchApi::suggestions);
	}

	static JsonElement hotWords(JsonObject params) {
		String pageType = Members.param(params, "pageType");
		String chan = Members.param(params, "chan");
		int num = number(Members.param(params, "num"), 30);
		List<JsonObject> words = new ArrayList<JsonObject>();
		for (JsonElement e : Data.load("search.json").getAsJsonObject().getAsJsonArray("hotWords")) {
			JsonObject word = e.getAsJsonObject();
			if ((pageType.isEmpty() || pageType.equals(Members.param(word, "pageType")))
					&& (chan.isEmpty() || chan.equals(Members.param(word, "chan")))) {
				words.add(word);
			}
		}
		words.sort(Comparator.comparingInt((JsonObject w) -> w.get("heat").getAsInt()).reversed());
		JsonArray wordList = new JsonArray();
		for (JsonObject word : words.subList(0, Math.min(num, words.size()))) {
			JsonObject out = new JsonObject();
			out.addProperty("keyword", Members.param(word, "keyword"));
			wordList.add(out);
		}
		JsonObject answer = new JsonObject();
		answer.add("wordList", wordList);
		return answer;
	}

	static JsonElement suggestions(JsonObject params) {
		JsonObject request = CategoryApi.requestData(params);
		final String key = Members.param(request, "keyWord").trim().toLowerCase(Locale.ROOT);
		int count = number(Members.param(request, "count"), 10);
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (!key.isEmpty()) {
			for (JsonElement e : Data.load("search.json").getAsJsonObject().getAsJsonArray("keywords")) {
				JsonObject word = e.getAsJsonObject();
				if (Members.param(word, "showKeyWord").toLowerCase(Locale.ROOT).contains(key)) {
					found.add(word);
				}
			}
		}
		found.sort(Comparator.comparing((JsonObject w) -> !Members.param(w, "showKeyWord").toLowerCase(Locale.ROOT).startsWith(key))
				.thenComparing(Comparator.comparingInt((JsonObject w) -> number(Members.param(w, "rowCount"), 0)).reversed()));
		JsonArray showKeywords = new JsonArray();
		for (JsonObject word : found.subList(0, Math.min(count, found.size()))) {
			showKeywords.add(word.deepCopy());
		}
		JsonObject resultInfo = new JsonObject();
		resultInfo.addProperty("showCateNum", found.size());
		resultInfo.add("showKeywords", showKeywords);
		JsonObject answer = new JsonObject();
		answer.addProperty("resultCode", "00100000");
		answer.add("resultInfo", resultInfo);
		return answer;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
