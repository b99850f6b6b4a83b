/*
 * Cordova plugin for the app's initialize call: on the thread pool it DES-encrypts requestData
 * into a data form field and posts it, then returns the decrypted obj when resCode is 00100000,
 * the server's msg on other codes, and a fixed failure message for status_error or any exception.
 * Each run keeps its own status, closes progressDialog if one is set, and sends at most one
 * callback.
 */
package org.apache.cordova.httpctrl;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.utils.DES;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCtrlInit extends CordovaPlugin {
	private static final String TAG = "HttpCtrlInit";
	public String action = null;
	public Context context;
	public ProgressDialog progressDialog;
	/**
	 * Same status convention as the worker: 1 success, 0 error, -1 no callback.
	 */
	public static int callbackstatus = -1;
	public static String callbackres = "";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		System.out.println("############## initialize");
		this.context = this.cordova.getActivity();
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		if (null == progressDialog) {
		}

		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// 每个请求各自的结果 (同时进行的请求不共用)
				int callbackstatus = -1;
				String callbackres = "";
				// Only the initialize action is handled; any other leaves the status at -1 and
				// sends no callback.
				if (action.equals("initialize")) {
					try {
						System.out
								.println("############## execute httpresult");
						// ### 解析 parmeters 参数 ###
						JSONObject arg_object = args.getJSONObject(0);
						String url = arg_object.getString("url");
						String requestData = arg_object.getString("requestData");
						System.out.println("##############execute url = " + url);
						System.out.println("##############execute requestData length = " + requestData.length());
						// ### 使用 DES 加密算法 ###
						String des = DES.encryptDES(requestData.toString(), "YOUR_DES_KEY");
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("data", des);
						// ### 请求服务 ###
						String responseData = HttpClientUtils.HttpPost(url,paramMap);
						System.out.println("##############responseData = "+ responseData);
						JSONObject objMain = new JSONObject(responseData);
						if (objMain.has("status_error")) {
							String desstr = objMain.getString("status_error");
							System.out.println("##############failed resstr = "+ desstr);
							callbackstatus = 0;
							callbackres = "亲，服务器故障，请稍后再试...";
						} else {
							// ### 取得请求结果码 ###
							String rescode = objMain.getString("resCode");
							// ### 如果请求结果成功 ###
							if (rescode.equals("00100000")) {
								System.out.println("##############getdata success!");
								// ### 使用 DES 解密算法 ###
								String res = DES.decryptDES(objMain.getString("obj"), "YOUR_DES_KEY");
								System.out.println("##############success resstr length = "+ res.length());
								// A decrypted value of the text null is replaced by {}, so the
								// page always gets a JSON object on success.
								if (res.equals("null")) {
									System.out.println("##############fatal error: resstr = null!");
									res = "{}";
								}
								callbackstatus = 1;
								callbackres = res;
							} else {
								System.out.println("##############getdata failed!");
								// ### 失败： 后台业务系统未处理成功，例如 内部SQL错误，查找不到数据。 ###
								String desstr = objMain.getString("msg");
								System.out.println("##############failed resstr = "+ desstr);
								callbackstatus = 0;
								callbackres = desstr;
							}
						}
					} catch (Exception e) {
						LOG.e(TAG, "" + e.getMessage());
						callbackstatus = 0;
						callbackres = "亲，服务器故障，请稍后再试...";
					}
				}

				if (!action.equals("partrequest")) {
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
				}
				if (1 == callbackstatus)
					callbackContext.success(callbackres); // Thread-safe.
				else if (0 == callbackstatus)
					callbackContext.error(callbackres);
			}

		});
		return true;
	}
}
