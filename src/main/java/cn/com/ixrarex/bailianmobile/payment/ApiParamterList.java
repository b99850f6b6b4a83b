/*
 * Builds the ordered form fields for the member card payment server's requests; values are passed
 * through unchanged, so encryption of card data and the mac signature are done by the caller
 * before this point.
 */
package cn.com.ixrarex.bailianmobile.payment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 会员卡支付服务器各接口的请求参数（表单字段）
 */
public class ApiParamterList {

	/**
	 * 会员卡余额查询：卡号、密码为AES密文，mac为签名
	 */
	public static List<NameValuePair> memberCardBalance(String clientId, String payMethod,
			String payQstate, String payPwd, String payAccount, String format, String time,
			String mac) {
		// Field order is kept as added; HttpConnect.sendPost writes the pairs in this order.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clientId", clientId));
		params.add(new BasicNameValuePair("payMethod", payMethod));
		params.add(new BasicNameValuePair("payQstate", payQstate));
		params.add(new BasicNameValuePair("payPwd", payPwd));
		params.add(new BasicNameValuePair("payAccount", payAccount));
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("mac", mac));
		return params;
	}

	/**
	 * 会员绑定的银行卡列表，mac为签名
	 */
	public static List<NameValuePair> bankCardList(String clientId, String memberId, String format,
			String time, String mac) {
		// A null value here is sent by HttpConnect.sendPost as an empty field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clientId", clientId));
		params.add(new BasicNameValuePair("memberId", memberId));
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("mac", mac));
		return params;
	}
}
