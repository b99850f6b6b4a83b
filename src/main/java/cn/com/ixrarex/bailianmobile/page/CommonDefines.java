/*
 * Holds shared key strings and builds the Gson JSON object for a goods detail view, using these
 * constants as its property names.
 */
package cn.com.ixrarex.bailianmobile.page;

import com.google.gson.JsonObject;

public class CommonDefines {
	public static final String EXIT = "EXIT";
	/** good detail page, goods id str **/
	public static final String GOOD_SID = "goodsid";
	public static final String DEVICE_NO = "deviceNo";

	public static final String TITLE = "TITLE";
	public static final String IMAGE_URL = "IMAGE_URL";
	public static final String PRICE = "PRICE";

	/**
	 * Every value is added as a string property; Gson stores a null argument as JSON null rather
	 * than leaving the key out.
	 */
	public static JsonObject genGoodDetailViewParams(String goodSid,
			String imgUrl, String price, String title) {
		JsonObject jo = new JsonObject();
		jo.addProperty(GOOD_SID, goodSid);
		jo.addProperty(TITLE, title);
		jo.addProperty(PRICE, price);
		jo.addProperty(IMAGE_URL, imgUrl);
		return jo;
	}

}
