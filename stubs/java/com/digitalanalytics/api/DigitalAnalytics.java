/*
 * Stand-in for the web-analytics SDK com.digitalanalytics.api.DigitalAnalytics, which is not
 * served on Maven Central. It keeps the calls the app makes and only logs each tag; nothing is sent.
 */
package com.digitalanalytics.api;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class DigitalAnalytics {

	private static final String TAG = "DigitalAnalytics";

	private static boolean started;

	public static void startup(Context context) {
		started = true;
	}

	public static void shutdown() {
		started = false;
	}

	public static void fireElement(String elementId, String category, String[] attributes) {
		log("element", elementId, category, Arrays.toString(attributes));
	}

	public static void firePageview(String pageId, String category, String searchString, String searchResults,
			String[] attributes, String[] extraFields) {
		log("pageview", pageId, category, searchString, searchResults, Arrays.toString(attributes));
	}

	public static void fireProductview(String pageId, String productId, String productName, String category,
			String[] attributes) {
		log("productview", pageId, productId, productName, category, Arrays.toString(attributes));
	}

	public static void fireShopAction5(String productId, String productName, String quantity, String unitPrice,
			String category, String currency, String[] attributes) {
		log("shop5", productId, productName, quantity, unitPrice, category, Arrays.toString(attributes));
	}

	/**
	 * orderId, orderTotal and customerId never reach the log here, while the real SDK sends them
	 * with the order tag.
	 */
	public static void fireOrder(String productId, String productName, String quantity, String unitPrice,
			String orderId, String orderTotal, String customerId, String category, String[] attributes) {
		log("order", productId, productName, quantity, unitPrice, category, Arrays.toString(attributes));
	}

	private static void log(String kind, String... values) {
		if (started) {
			Log.d(TAG, kind + " " + Arrays.toString(values));
		}
	}
}
