/*
 * Part of the stub server (see StubServer): the scan and payment area.
 *
 * Request ids (the /api/ envelope):
 * - 224 scan sign-in {memberToken, sysid, channelId, onOffChannel, storeId}: the member (by token)
 *   signs in at a store of data/payment_signin.json once a day; answers {storeId, storeName,
 *   signDate, points, signCount}. Sign-ins are kept in memory.
 * - 232 coupon activation {userToken, couponCode, channelId, businessId, shopId, merchantId}: a code
 *   of data/payment_coupons.json, not expired, for that merchant when the code names one, activated
 *   once; answers {couponCode, couponName, amount, endDate, memberId}. Activations are in memory.
 * - 124 {member_token, timestamp, sysid}: the member of the token, {memberId, memberName}.
 * - 160 {memberId, orderNo}: a parking order of data/payment_orders.json that belongs to the member,
 *   {orderNo, orderTime, needMoney (fen), activeTime, parkName, plateNo}; the fee is worked out from
 *   the parked minutes with the rates of data/payment_parking.json.
 *
 * The member-card / 安付宝 payment server under /CTITS/ (the app's setting payment_card_server):
 * form POSTs answered with JSON {Result_code, Result_msg, resp_info}, the protocol of
 * payment.MemberActivity: fields clientId, time and mac (MD5, upper case, of the fields in order
 * followed by the client key of data/payment_cards.json); card number and password AES/CBC
 * encrypted with the client key plus the last four digits of time (16 bytes, see AESUtil) and the
 * iv time+"bl".
 * - service/turn/forward/syn/000000000098 member-card balance: {dye: balance in fen, dsjhm: the
 *   card's mobile or null} for the card and password of data/payment_cards.json.
 * - service/turn/forward/syn/000000000097 the bank cards a member has bound: {cards:[{bankAbbr,
 *   bankCard, cardType}]}, those of the data file and those added by the web form.
 * - safepass/addCard (POST memberId, returnUrl) the add-card web form; safepass/bindCard records the
 *   card and redirects to returnUrl; safepass/return and tenpay/showH5.jsp are the result pages.
 * - tenpay/pay?merOrderNo&orderAmt Tenpay's payment page for an order, leading to tenpay/showH5.jsp.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PaymentApi {

	static final String CARD_SERVER = "/CTITS/";

	/** "memberId|storeId|yyyyMMdd" of every sign-in */
	private static final Set<String> SIGN_INS = new HashSet<String>();
	/** member id -> number of sign-ins */
	private static final Map<String, Integer> SIGN_COUNTS = new HashMap<String, Integer>();
	/** activated coupon code -> member id */
	private static final Map<String, String> ACTIVATED = new LinkedHashMap<String, String>();
	/** member id -> bank cards added through the web form */
	private static final Map<String, List<JsonObject>> ADDED_CARDS = new HashMap<String, List<JsonObject>>();

	private PaymentApi() {
	}

	public static void register(StubServer server) {
		server.register("224", PaymentApi::signIn);
		server.register("232", PaymentApi::activateCoupon);
		server.register("124", PaymentApi::memberOfToken);
		server.register("160", PaymentApi::parkingOrder);
		server.context(CARD_SERVER, PaymentApi::cardServer);
	}

	/** Forgets sign-ins, activations and added bank cards. */
	public static synchronized void reset() {
		SIGN_INS.clear();
		SIGN_COUNTS.clear();
		ACTIVATED.clear();
		ADDED_CARDS.clear();
	}

	// ---- /api/ ids ----

	static synchronized JsonElement signIn(JsonObject params) throws StubServer.Failure {
		JsonObject member = Members.byToken(Members.param(params, "memberToken"));
		String storeId = Members.param(params, "storeId");
		JsonObject data = Data.load("payment_signin.json").getAsJsonObject();
		JsonObject store = null;
		for (JsonElement e : data.getAsJsonArray("stores")) {
			if (Members.param(e.getAsJsonObject(), "storeId").equals(storeId)) {
				store = e.getAsJsonObject();
			}
		}
		if (store == null) {
			throw new StubServer.Failure("01", "门店不存在，无法签到");
		}
		String memberId = Members.param(member, "member_id");
		String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		if (!SIGN_INS.add(memberId + "|" + storeId + "|" + today)) {
			throw new StubServer.Failure("02", "今天已在" + Members.param(store, "storeName") + "签到过了");
		}
		Integer count = SIGN_COUNTS.get(memberId);
		count = count == null ? 1 : count + 1;
		SIGN_COUNTS.put(memberId, count);
		JsonObject answer = new JsonObject();
		answer.addProperty("storeId", storeId);
		answer.addProperty("storeName", Members.param(store, "storeName"));
		answer.addProperty("signDate", today);
		answer.addProperty("points", data.get("points").getAsInt());
		answer.addProperty("signCount", count);
		return answer;
	}

	static synchronized JsonElement activateCoupon(JsonObject params) throws StubServer.Failure {
		JsonObject member = Members.byToken(Members.param(params, "userToken"));
		String code = Members.param(params, "couponCode");
		JsonObject coupon = null;
		for (JsonElement e : Data.load("payment_coupons.json").getAsJsonArray()) {
			if (Members.param(e.getAsJsonObject(), "couponCode").equalsIgnoreCase(code)) {
				coupon = e.getAsJsonObject();
			}
		}
		if (coupon == null) {
			throw new StubServer.Failure("01", "券码无效");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		if (Members.param(coupon, "endDate").compareTo(today) < 0) {
			throw new StubServer.Failure("03", "该券已过期");
		}
		String merchantId = Members.param(coupon, "merchantId");
		if (!merchantId.isEmpty() && !merchantId.equals(Members.param(params, "merchantId"))) {
			throw new StubServer.Failure("04", "该券不适用于此商户");
		}
		String couponCode = Members.param(coupon, "couponCode");
		if (ACTIVATED.containsKey(couponCode)) {
			throw new StubServer.Failure("02", "该券码已被激活");
		}
		String memberId = Members.param(member, "member_id");
		ACTIVATED.put(couponCode, memberId);
		JsonObject answer = new JsonObject();
		answer.addProperty("couponCode", couponCode);
		answer.addProperty("couponName", Members.param(coupon, "couponName"));
		answer.addProperty("amount", coupon.get("amount").getAsInt());
		answer.addProperty("endDate", Members.param(coupon, "endDate"));
		answer.addProperty("memberId", memberId);
		return answer;
	}

	static JsonElement memberOfToken(JsonObject params) throws StubServer.Failure {
		JsonObject member = Members.byToken(Members.param(params, "member_token"));
		JsonObject answer = new JsonObject();
		answer.addProperty("memberId", Members.param(member, "member_id"));
		answer.addProperty("memberName", Members.param(member, "member_name"));
		return answer;
	}

	static JsonElement parkingOrder(JsonObject params) throws StubServer.Failure {
		String memberId = Members.param(params, "memberId");
		String orderNo = Members.param(params, "orderNo");
		JsonObject order = null;
		for (JsonElement e : Data.load("payment_orders.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			if (Members.param(o, "orderNo").equals(orderNo) && Members.param(o, "memberId").equals(memberId)) {
				order = o;
			}
		}
		if (order == null) {
			throw new StubServer.Failure("01", "订单不存在");
		}
		JsonObject rates = Data.load("payment_parking.json").getAsJsonObject();
		int minutes = order.get("parkMinutes").getAsInt() - rates.get("freeMinutes").getAsInt();
		if (minutes <= 0) {
			throw new StubServer.Failure("03", "免费停车时段内，无需缴费");
		}
		int hours = (minutes + 59) / 60;
		int fee = Math.min(hours * rates.get("feePerHour").getAsInt(), rates.get("maxFee").getAsInt());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String orderTime = Members.param(order, "orderTime");
		String activeTime;
		try {
			Date time = format.parse(orderTime);
			activeTime = format.format(new Date(time.getTime() + rates.get("payMinutes").getAsInt() * 60000L));
		} catch (ParseException e) {
			throw new IllegalStateException("payment_orders.json orderTime " + orderTime, e);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("orderNo", orderNo);
		answer.addProperty("orderTime", orderTime);
		answer.addProperty("needMoney", fee);
		answer.addProperty("activeTime", activeTime);
		answer.addProperty("parkName", Members.param(order, "parkName"));
		answer.addProperty("plateNo", Members.param(order, "plateNo"));
		return answer;
	}

	// ---- the card-payment server ----

	private static void cardServer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CARD_SERVER.length());
		byte[] raw = readAll(ex.getRequestBody());
		try {
			if (path.equals("service/turn/forward/syn/000000000098")) {
				json(ex, balance(form(raw, StandardCharsets.UTF_8)));
			} else if (path.equals("service/turn/forward/syn/000000000097")) {
				json(ex, bankCards(form(raw, StandardCharsets.UTF_8)));
			} else if (path.equals("safepass/addCard")) {
				html(ex, addCardPage(form(raw, Charset.forName("GBK")), null));
			} else if (path.equals("safepass/bindCard")) {
				bindCard(ex, form(raw, StandardCharsets.UTF_8));
			} else if (path.equals("safepass/return")) {
				html(ex, page("银行卡", "<p>银行卡已添加，正在返回…</p>"));
			} else if (path.equals("tenpay/pay")) {
				Map<String, String> order = form(String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				html(ex, page("财付通", "<p>订单号：" + escape(value(order, "merOrderNo")) + "</p><p>金额（分）："
						+ escape(value(order, "orderAmt")) + "</p><p><a href=\"" + CARD_SERVER + "tenpay/showH5.jsp?merOrderNo="
						+ escape(value(order, "merOrderNo")) + "\">确认支付</a></p>"));
			} else if (path.equals("tenpay/showH5.jsp")) {
				html(ex, page("支付结果", "<p>支付结果处理中…</p>"));
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		}
	}

	static JsonObject balance(Map<String, String> form) {
		String clientKey = clientKey(form.get("clientId"));
		if (clientKey == null) {
			return result("402", "商户未开通", null);
		}
		String time = value(form, "time");
		String account, password;
		try {
			String key = clientKey + (time.length() > 4 ? time.substring(time.length() - 4) : time);
			account = aesDecrypt(key, value(form, "payAccount"), time + "bl");
			password = aesDecrypt(key, value(form, "payPwd"), time + "bl");
		} catch (Exception e) {
			return result("400", "参数解密失败", null);
		}
		String mac = md5(account + value(form, "payMethod") + password + value(form, "payQstate") + time
				+ value(form, "clientId") + clientKey);
		if (!mac.equals(value(form, "mac"))) {
			return result("403", "签名错误", null);
		}
		for (JsonElement e : Data.load("payment_cards.json").getAsJsonObject().getAsJsonArray("memberCards")) {
			JsonObject card = e.getAsJsonObject();
			if (Members.param(card, "cardNo").equals(account)) {
				if (!Members.param(card, "password").equals(password)) {
					break;
				}
				JsonObject info = new JsonObject();
				info.addProperty("dye", String.valueOf(card.get("balance").getAsLong()));
				JsonElement mobile = card.get("mobile");
				info.add("dsjhm", mobile == null || mobile.isJsonNull() ? JsonNull.INSTANCE : mobile);
				return result("200", "成功", info);
			}
		}
		return result("401", "卡号或密码错误", null);
	}

	static synchronized JsonObject bankCards(Map<String, String> form) {
		String clientKey = clientKey(form.get("clientId"));
		if (clientKey == null) {
			return result("402", "商户未开通", null);
		}
		String memberId = value(form, "memberId");
		String mac = md5(memberId + value(form, "time") + value(form, "clientId") + clientKey);
		if (!mac.equals(value(form, "mac"))) {
			return result("403", "签名错误", null);
		}
		JsonArray cards = new JsonArray();
		JsonObject bound = Data.load("payment_cards.json").getAsJsonObject().getAsJsonObject("bankCards");
		if (bound.has(memberId)) {
			cards.addAll(bound.getAsJsonArray(memberId));
		}
		List<JsonObject> added = ADDED_CARDS.get(memberId);
		if (added != null) {
			for (JsonObject card : added) {
				cards.add(card);
			}
		}
		JsonObject info = new JsonObject();
		info.add("cards", cards);
		return result("200", "成功", info);
	}

	private static synchronized void bindCard(HttpExchange ex, Map<String, String> form) throws IOException {
		String memberId = value(form, "memberId");
		String bankAbbr = value(form, "bankAbbr");
		String bankCard = value(form, "bankCard").replace(" ", "");
		String cardType = "1".equals(form.get("cardType")) ? "1" : "0";
		boolean knownBank = false;
		for (JsonElement e : Data.load("payment_cards.json").getAsJsonObject().getAsJsonArray("banks")) {
			knownBank |= e.getAsString().equals(bankAbbr);
		}
		String error = null;
		if (memberId.isEmpty()) {
			error = "缺少会员号";
		} else if (!knownBank) {
			error = "请选择开户银行";
		} else if (!bankCard.matches("\\d{12,19}")) {
			error = "银行卡号应为12到19位数字";
		}
		if (error != null) {
			html(ex, addCardPage(form, error));
			return;
		}
		JsonObject card = new JsonObject();
		card.addProperty("bankAbbr", bankAbbr);
		card.addProperty("bankCard", bankCard);
		card.addProperty("cardType", cardType);
		List<JsonObject> added = ADDED_CARDS.get(memberId);
		if (added == null) {
			added = new ArrayList<JsonObject>();
			ADDED_CARDS.put(memberId, added);
		}
		added.add(card);
		String returnUrl = value(form, "returnUrl");
		if (returnUrl.isEmpty()) {
			html(ex, page("银行卡", "<p>银行卡已添加</p>"));
			return;
		}
		ex.getResponseHeaders().set("Location", returnUrl);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static String addCardPage(Map<String, String> form, String error) {
		StringBuilder banks = new StringBuilder();
		for (JsonElement e : Data.load("payment_cards.json").getAsJsonObject().getAsJsonArray("banks")) {
			String bank = e.getAsString();
			banks.append("<option value=\"").append(bank).append("\"")
					.append(bank.equals(form.get("bankAbbr")) ? " selected" : "").append(">").append(bank)
					.append("</option>");
		}
		return page("添加银行卡", (error == null ? "" : "<p style=\"color:#E60012\">" + escape(error) + "</p>")
				+ "<form method=\"post\" action=\"" + CARD_SERVER + "safepass/bindCard\" accept-charset=\"UTF-8\">"
				+ "<input type=\"hidden\" name=\"memberId\" value=\"" + escape(value(form, "memberId")) + "\">"
				+ "<input type=\"hidden\" name=\"returnUrl\" value=\"" + escape(value(form, "returnUrl")) + "\">"
				+ "<p>开户银行 <select name=\"bankAbbr\">" + banks + "</select></p>"
				+ "<p>银行卡号 <input name=\"bankCard\" inputmode=\"numeric\" value=\"" + escape(value(form, "bankCard")) + "\"></p>"
				+ "<p><label><input type=\"radio\" name=\"cardType\" value=\"0\" checked>储蓄卡</label> "
				+ "<label><input type=\"radio\" name=\"cardType\" value=\"1\">信用卡</label></p>"
				+ "<p><button type=\"submit\">确认添加</button></p></form>");
	}

	// ---- helpers ----

	private static String clientKey(String clientId) {
		for (JsonElement e : Data.load("payment_cards.json").getAsJsonObject().getAsJsonArray("clients")) {
			if (Members.param(e.getAsJsonObject(), "clientId").equals(clientId)) {
				return Members.param(e.getAsJsonObject(), "clientKey");
			}
		}
		return null;
	}

	private static JsonObject result(String code, String msg, JsonObject info) {
		JsonObject answer = new JsonObject();
		answer.addProperty("Result_code", code);
		answer.addProperty("Result_msg", msg);
		if (info != null) {
			answer.add("resp_info", info);
		}
		return answer;
	}

	/** AES/CBC/PKCS5Padding of Base64 text; a key that is not 16, 24 or 32 bytes is cut or zero-padded to 16 (as the app's AESUtil). */
	static String aesDecrypt(String key, String base64, String iv) throws Exception {
		byte[] raw = key.getBytes(StandardCharsets.UTF_8);
		if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
			raw = Arrays.copyOf(raw, 16);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String value(Map<String, String> form, String key) {
		String v = form.get(key);
		return v == null ? "" : v;
	}

	private static Map<String, String> form(byte[] raw, Charset charset) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			form.put(URLDecoder.decode(pair.substring(0, eq), charset.name()),
					URLDecoder.decode(pair.substring(eq + 1), charset.name()));
		}
		return form;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void json(HttpExchange ex, JsonObject answer) throws IOException {
		send(ex, "application/json; charset=UTF-8", answer.toString());
	}

	private static void html(HttpExchange ex, String html) throws IOException {
		send(ex, "text/html; charset=UTF-8", html);
	}

	private static void send(HttpExchange ex, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
