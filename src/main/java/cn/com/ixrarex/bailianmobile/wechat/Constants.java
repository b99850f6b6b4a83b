/*
 * Shared WeChat credentials: the app id used to register the API, plus the merchant id and key.
 */
package cn.com.ixrarex.bailianmobile.wechat;

public class Constants {
	//微信平台申请的appid
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	//微信支付业务中需要用到的商户号与秘钥
	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String API_KEY = "YOUR_API_KEY";
}
