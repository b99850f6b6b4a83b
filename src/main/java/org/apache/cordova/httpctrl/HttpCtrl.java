/*
 * Cordova plugin that runs the web page's HTTP requests natively and answers through the Cordova
 * callback. execute decides whether to show a shared progress dialog on the main thread, then
 * cordovaRunnable runs the request on Cordova's thread pool and picks the transport by action
 * name: a DES-encrypted form post, a plain JSON post, a GET, or a map lookup. Responses are sorted
 * into success or error by fields such as status_error, errorCode and resCode, may be cached
 * through BLCacheManager, and login, logoff and profile replies update the shared AppContext
 * through catchLoginResult. The progressDialog field is shared by all requests of an instance and
 * is created and dismissed under the SYNCHRONIZED lock.
 */
package org.apache.cordova.httpctrl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import cn.com.ixrarex.bailianmobile.IxraRexMobileApp;
import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLRequestTrait;
import cn.com.ixrarex.data.entity.BLServiceCfg;
import cn.com.ixrarex.data.entity.BLUserInfo;

import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.utils.DES;
import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCtrl extends CordovaPlugin {

	public String action = null;
	public Context context;
	public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	public static final String TAG = "HttpCtrl";
	/**
	 * Lock for creating and dismissing progressDialog; being a string literal, it is one object
	 * shared by every instance of the plugin.
	 */
	private static final String SYNCHRONIZED = "SYNCHRONIZED";
	/**
	 * Non-null while a loading dialog is on screen; every request except partrequest sets it back
	 * to null when it finishes, so one dialog covers overlapping requests.
	 */
	public IxraRexProgressDialog progressDialog;
	
	/**
	 * Follows the worker's convention: 1 sends success, 0 sends error, -1 sends no callback; the
	 * worker declares its own locals with these names.
	 */
	public static int callbackstatus = -1;
	public static String callbackres = "";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		System.out.println("############## initialize");
		// The activity is kept for building the dialog and for AppContext persistence calls.
		this.context = this.cordova.getActivity();
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean showProgress = true;
		JSONObject argObject=args.getJSONObject(0);
		if(argObject != null)
		{
			try
			{
				// getBoolean throws when isBackground is absent, and the empty catch keeps
				// showProgress true, so requests show the dialog unless they opt out.
				if(argObject.getBoolean("isBackground") == true)
					showProgress = false;
			}
			catch(JSONException e)
			{
				
			}
		}
		// For the keyword autocomplete endpoint an indicator field in requestData suppresses the
		// dialog and is removed before sending; requestData is stored back as an object, and the
		// worker's getString turns it into text again.
		if(argObject.has("url") && argObject.getString("url").endsWith("keyWordAutoIntactive.htm"))
		{
			JSONObject reqObj = new JSONObject(argObject.getString("requestData"));
			if(reqObj.has("indicator"))
			{
				showProgress = false;
				reqObj.remove("indicator");
				
				argObject.put("requestData", reqObj);
				args.put(0, argObject);
			}
		}
		// When a dialog already exists the request runs at once under it rather than opening a
		// second one.
		if(null == progressDialog && showProgress == true)
		{
			// The dialog must be built on the main thread, so on this path the request is only
			// started after the dialog is shown.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run() 
				{
					synchronized (SYNCHRONIZED)
					{
						// Another request may have created the dialog between the check in execute
						// and this post; then the request just runs under it.
						if (HttpCtrl.this.progressDialog != null)
						{
							cordovaRunnable(args, callbackContext, action);
							return;
						}
						HttpCtrl.this.progressDialog = IxraRexProgressDialog.createDialog(HttpCtrl.this.context);
						HttpCtrl.this.progressDialog.setTitle("");
						HttpCtrl.this.progressDialog.setMessage("数据努力加载中..");
						HttpCtrl.this.progressDialog.setCancelable(false);
						// Back dismisses the dialog but neither stops the request nor clears the
						// field; the field is reset only when a request completes.
						HttpCtrl.this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) 
							{
								boolean returnKey = false;
								
								if(keyCode==KeyEvent.KEYCODE_BACK)
								{
									dialog.dismiss();
									returnKey = true;
								}
								
								return returnKey;
							}
						});
						HttpCtrl.this.progressDialog.show();
						cordovaRunnable(args, callbackContext, action);
					}
				}
				
			});
		}
		else
			cordovaRunnable(args, callbackContext, action);

		// Returns true for every action; one no branch handles leaves the status at -1, so no
		// callback is ever sent.
		return true;
	}
	
	/**
	 * Runs one request off the UI thread; each run keeps its own status and result, sends at most
	 * one callback, and closes the shared dialog.
	 */
	private void cordovaRunnable(final JSONArray args, final CallbackContext callbackContext,
			final String action)
	{
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// 每个请求各自的结果 (同时进行的请求不共用)
				int callbackstatus = -1;
				String callbackres = "";
				if (action.equals("httpresult")) {
					try {
						System.out
								.println("############## execute httpresult");
						// ### 解析 parmeters 参数 ###

						JSONObject arg_object = args.getJSONObject(0);
						String url = arg_object.getString("url");
						String requestData = arg_object
								.getString("requestData");
						String requestType = null;

						// reqUrl keeps the filtered URL before any login query is appended, and it
						// is what the endpoint checks and catchLoginResult match against.
						url = BLDataManager.instance().filter(url, requestData);

						String reqUrl = url;
						
						try {

							// getString throws when requestType is missing; the catch below only
							// logs it, so ordinary requests carry on unchanged.
							requestType = arg_object.getString("requestType");

							if ("login".equals(requestType)) {

								JSONObject request = new JSONObject(
										requestData);

								// Login requests are enriched with device model, device name, OS
								// release and, when found, the local IPv4 address.
								request.put("appMobileType", Build.MODEL);
								request.put("appMobileModel", Build.DEVICE);
								request.put("operatingSystem", Build.VERSION.RELEASE);	
								
								String ip = getLocalHostIp();
								if (ip != null) {
									request.put("loginIp", ip);
								}
								requestData = request.toString();
								// The version suffix is added before the trait and cache lookups,
								// so those use the suffixed URL.
								url += "?appVersion="+IxraRexMobileApp.VERSION;

							}

							System.out.println("##############execute requestType = "+requestType);

						} catch (Exception e) {
							LOG.e(TAG,e.getMessage() == null ? "" : e.getMessage());
						}

						System.out.println("##############execute url = "
								+ url);
						System.out.println("##############execute requestData length = "
								+ requestData.length());

						BLRequestTrait config = BLDataManager.instance().getTraitByUrl(url);

						if(null != config){
							// A cache hit answers straight away and returns, skipping the shared
							// completion step at the end of run.
							String response = BLCacheManager.instance().fetchRaw(url, requestData, config.getStorage());
							if(null != response)
							{
								Log.i(TAG,String.format("Cache hit url: %s",url));
								callbackContext.success(response);
								if(progressDialog != null)
								{
									progressDialog.cancel();
									progressDialog = null;
								}
								return ;
							}

						}

						Map<String, String> paramMap = new HashMap<String, String>();
						String responseData;
						// URLs containing & or openapi_params are sent as a plain JSON body over
						// HttpsClientUtils; all others are DES-encrypted into a single data form
						// field.
						if (url.indexOf("&") != -1
								|| url.indexOf("openapi_params") != -1) {
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("content-type", "application/json");
							responseData = HttpsClientUtils.HttpPost(url,
									requestData, headers);
						} else {
							// ### 使用 DES 加密算法 ###
							String des = DES.encryptDES(
									requestData.toString(), "YOUR_DES_KEY");
							paramMap.put("data", des);
							// ### 请求服务 ###
							responseData = HttpClientUtils
									.HttpPost(url, paramMap);
						}
						System.out.println("##############responseData length = "
								+ responseData.length());

						// ### 返回结果为数组时直接返回 ###
						if (responseData.indexOf("[") == 0) {
							callbackstatus = 1;
							callbackres = responseData;
						} else {
							// ### 成功：访问到服务器，但访问出错 ###
							JSONObject objMain = new JSONObject(responseData);
							// A status_error field hides the server text behind the fixed failure
							// message.
							if (objMain.has("status_error")) {
								String desstr = objMain
										.getString("status_error");
								System.out.println("##############failed resstr = "
										+ desstr);

								callbackstatus = 0;
								callbackres = "亲，服务器故障，请稍后再试...";
							}
							else if(objMain.has("errorCode")){
								callbackstatus = 0;
								callbackres = responseData;
							} 
							else if (objMain.has("accessToken")) {
								callbackstatus = 1;
								callbackres = responseData;
								
								AppContext.getInstance().setToken(context, objMain.getString("accessToken"));
								
							} else if (objMain.has("mediaUrl")
									|| objMain.has("code")) {
								callbackstatus = 1;
								callbackres = responseData;
							} else {
								// ### 取得请求结果码 ###
								String rescode = null;
								// Without resCode, rescode stays null and the reply falls into the
								// failure branch below.
								if (objMain.has("resCode"))
									rescode = objMain.getString("resCode");

								// ### 如果请求结果成功 ###
								if ("00100000".equals(rescode)) {
									System.out
											.println("##############getdata success!");

									String res = "{}";
									if (objMain.has("obj")) {
										String desstr = objMain
												.getString("obj");
										// For ordinary APIs obj is DES-decrypted; open API obj is
										// passed on as is; without obj the result is {}.
										if (url.indexOf("openapi_params") == -1) { // 非开放api
																					// 使用默认的解析方法
											// ### 使用 DES 解密算法 ###
											res = DES.decryptDES(desstr,
													"YOUR_DES_KEY");
										}
										else {
											res = desstr;
										}
									}

									System.out
											.println("##############success resstr length = "
													+ res.length());
									// 如果含有obj是json结构，转换下json
									if (res.contains("obj") && res.contains("{")
											&& res.contains("body")
											&& res.contains("requestUrl")) {
										JSONObject obj = new JSONObject(
												new JSONObject(res)
														.getString("obj"));

										String requestUrl = obj
												.getString("requestUrl") + "?";
										// 根据加密过的字符串，返回对应的byte数组
										byte[] byte64 = Base64
												.decodeBase64(obj
														.getString("body")
														.getBytes());
										// 根据返回的byte数组
										JSONObject body = new JSONObject(
												new String(byte64, "UTF-8"));

										Iterator<String> it = body.keys();
										while (it.hasNext()) {
											String key = String.valueOf(it
													.next());
											// The cast requires string values; any other value
											// type throws and ends in the generic failure message.
											String value = (String) body
													.get(key); // 得到每个key多对用value的值
											requestUrl += key + "=" + value
													+ "&";
										}

										callbackstatus = 1;
										callbackres = requestUrl.substring(0,
												requestUrl.length() - 1);// 转换成url
									}
									// 提交购物车时按 resultCode 判断是否成功
									else if(reqUrl.contains("search/submitCartV3.htm"))
									{	
										// For the cart submit endpoint success depends on
										// resultCode equal to 200; a missing resultCode throws and
										// ends in the generic failure message.
										JSONObject jb = new JSONObject(res);
										if(!jb.getString("resultCode").equals("200"))
										{
											callbackstatus = 0;
											callbackres = res;
										}
										else
										{
											callbackstatus = 1;
											callbackres = res;
										}
									}
									else {
										callbackstatus = 1;
										callbackres = res;
									}
									// The decrypted result, not the raw reply, is cached, keyed by
									// URL and the request data as sent.
									if (null != config && config.isCache()) {
										Log.i(TAG, "Cache saved");
										BLCacheManager.instance()
												.cacheData(url, requestData,
														null, res,
														config.getStorage(),
														config.getExpire());
									}
									
									catchLoginResult(reqUrl,requestType,res);
									
								} else {
									System.out
											.println("##############getdata failed! rescode:"
													+ rescode);
									// 配送计算和提交订单失败时，解密返回结果
									if(reqUrl.contains("search/calDeliveryV3.htm") ||
											reqUrl.contains("search/submitOrderV3.htm")){
										String res = "{}";

										if (objMain.has("obj")) {
											String desstr = objMain
													.getString("obj");
											// ### 使用 DES 解密算法 ###
											res = DES.decryptDES(desstr,
													"YOUR_DES_KEY");
										}
										
										callbackstatus = 0;
										callbackres = res;
									}
									else if (objMain.has("zt")) {

										String resCode = objMain.getString("zt");
										// Here a zt of 00 is reported as an error and any other zt
										// as success, with the raw reply either way.
										if ("00".equals(resCode)) {
											callbackstatus = 0;
											callbackres = responseData;
										} else {
											callbackstatus = 1;
											callbackres = responseData;
										}
									} else if ("05111001".equals(rescode)
											|| "05111002".equals(rescode)) {
										callbackstatus = 0;
										callbackres = objMain
												.getString("msg");

									} else if (url.contains("search/walletqueryBalance.htm")) {

										callbackstatus = 0;
										callbackres = responseData;
									}
									// 如果是开放api不解密
									else if (url.indexOf("openapi_params") != -1) {
										if (null != config && config.isCache()) {
											Log.i(TAG, "Cache saved");
											BLCacheManager.instance()
													.cacheData(url, requestData,
															null, responseData,
															config.getStorage(),
															config.getExpire());
										}
										
										catchLoginResult(reqUrl,requestType,responseData);
										
										callbackstatus = 1;
										callbackres = responseData;
									}else {
										// ### 失败： 后台业务系统未处理成功，例如 内部SQL错误，查找不到数据。 ###
										String desstr = objMain
												.getString("msg");
										System.out
												.println("##############failed resstr = "
														+ desstr);

										callbackstatus = 0;
										callbackres = desstr;
									}
								}
							}
						}
					} catch (Exception e) {
						LOG.e(TAG, "" + e.getMessage());
						callbackstatus = 0;
						callbackres = "亲，服务器故障，请稍后再试...";
					}
				} else if (action.equals("httpsresult")) {
					try {
						System.out.println("############## execute httpresult");
						// ### 解析 parmeters 参数 ###
						JSONObject arg_object = args.getJSONObject(0);
						String url = arg_object.getString("url");
						String requestData = arg_object
								.getString("requestData");
						// optString gives an empty string when contentType is missing, so the
						// header is then left out.
						String contentType = arg_object.optString("contentType");

						System.out.println("##############execute url = "
								+ url);
						System.out.println("##############execute requestData length = "
								+ requestData.length());

						Map<String, String> headers = new HashMap<String, String>();
						if (contentType != null && contentType.length() > 0) {
							headers.put("content-type", contentType);
						}

						// ### 请求服务 ###
						String responseData = HttpsClientUtils.HttpPost(url,
								requestData, headers);
						System.out.println("##############responseData length = "
								+ responseData.length());
						// ### 返回结果含数组时直接返回 ###
						if (responseData.indexOf("[") != -1) {
							callbackstatus = 1;
							callbackres = responseData;
						} else {
							// ### 成功：访问到服务器，但访问出错 ###
							JSONObject objMain = new JSONObject(responseData);
							if (objMain.has("status_error")) {
								String desstr = objMain
										.getString("status_error");
								System.out.println("##############failed resstr = "
										+ desstr);

								callbackstatus = 0;
								callbackres = "亲，服务器故障，请稍后再试...";
							} else {
								System.out
										.println("##############getdata success!");
								System.out
										.println("##############success resstr length = "
												+ responseData.length());
								callbackstatus = 1;
								callbackres = responseData;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						callbackstatus = 0;
						callbackres = "亲，服务器故障，请稍后再试...";
					}
				} else if (action.equals("mycar")) {
					try {
						System.out.println("---- findmycar success!");

						// ### 解析 parmeters 参数 ###
						JSONObject arg_object = args.getJSONObject(0);
						String url = arg_object.getString("url");
						String requestData = arg_object
								.getString("requestData");
						JSONObject objMain = new JSONObject(requestData);
						Map<String, String> paramMap = new HashMap<String, String>();

						paramMap.put("endNo", objMain.getString("endNo"));
						paramMap.put("beginNo", objMain.getString("beginNo"));
						// Page bounds are sent as query parameters; resCode must parse as an
						// integer, and 200 means success, with obj returned either way.
						String responseData = HttpClientUtils.HttpGET(url,
								paramMap);
						JSONObject obj = new JSONObject(responseData);
						String message = obj.getString("obj");
						int result = Integer.valueOf(obj.getString("resCode"));
						if (200 == result) {
							callbackstatus = 1;
							callbackres = message;

						} else {
							callbackstatus = 0;
							callbackres = message;
						}
					} catch (Exception e) {

						e.printStackTrace();
						callbackstatus = 0;
						callbackres = "亲，服务器故障，请稍后再试...";
					}

				} else if (action.equals("showMap")) {
					System.out.println("---- find show map success!");

					try {
						JSONObject arg_object = args.getJSONObject(0);
						String url = arg_object.getString("url");
						String requestData = arg_object
								.getString("requestData");

						System.out.println("requestData=" + requestData);
						JSONObject objMain = new JSONObject(requestData);
						Map<String, String> paramMap = new HashMap<String, String>();

						// Coordinates and scriptPath are posted as form fields; only a JSON error
						// is caught here, mapped to a lookup-failed message.
						paramMap.put("longitude", objMain.getString("longitude"));
						paramMap.put("latitude", objMain.getString("latitude"));
						paramMap.put("scriptPath",objMain.getString("scriptPath"));

						String responseData = HttpClientUtils.HttpPost(url,
								paramMap);
						System.out.println("responseData=========" + responseData);
						JSONObject obj = new JSONObject(responseData);
						if (obj.getString("resCode").equals("00100000")) {
							String message = obj.getString("obj");
							callbackstatus = 1;
							callbackres = message;
						} else {
							callbackstatus = 0;
							callbackres = "查找失败";
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callbackstatus = 0;
						callbackres = "查找失败";
					}

				}
				
				// A partrequest call leaves the dialog up for a later request to close; since no
				// branch above handles it, its status stays -1 and it sends no callback.
				if(!action.equals("partrequest"))
				{
					synchronized (SYNCHRONIZED)
					{
						if(progressDialog != null)
						{
							progressDialog.cancel();
							progressDialog = null;
						}
					}
				}
				if (1 == callbackstatus)
					callbackContext.success(callbackres); // Thread-safe.
				else if (0 == callbackstatus)
					callbackContext.error(callbackres);

			}});
	}
	
	/**
	 * Keeps AppContext in step with session endpoints: login and register replies are parsed into
	 * both user info and service config and saved, logOff clears both, and getMyInformation
	 * refreshes the profile fields.
	 */
	private void catchLoginResult(String reqUrl,String requestType,String res)
	{
		if (reqUrl.contains("userLogin") || reqUrl.contains("loginWithSmsCode")
						|| "login".equals(requestType) || reqUrl.contains("userRegister"))
		{
			AppContext appCtx = AppContext.getInstance();
			BLUserInfo usrInfo = new Gson().fromJson(res, BLUserInfo.class);
			BLServiceCfg serviceCfg = new Gson().fromJson(res, BLServiceCfg.class);
			
			appCtx.setUserInfo(usrInfo);
			appCtx.setServiceCfg(serviceCfg);
			appCtx.notifyObservers();
			
			appCtx.saveUserInfo(context);
			appCtx.saveServiceInfo(context);
		}
		else if(reqUrl.contains("logOff"))
		{
			AppContext appCtx = AppContext.getInstance();
			appCtx.setUserInfo(null);
			appCtx.setServiceCfg(null);
			appCtx.notifyObservers();
			appCtx.cleanUserInfo(context);
			appCtx.cleanServiceInfo(context);
		}else if(reqUrl.contains("getMyInformation")) {	//个人信息
			AppContext appCtx = AppContext.getInstance();
			
			try {
				JSONObject jsonObject = new JSONObject(res);
				String nickName = jsonObject.optString("nickName");
				String mobile = jsonObject.optString("mobile");
				String avatarUrl = jsonObject.optString("avatarUrl");
				if(nickName != null && mobile != null)
				{
					BLUserInfo info = appCtx.getUserInfo();
					if(info != null) {
						// optString turns a JSON null into the text null, so that text is mapped
						// back to a real null before storing.
						info.setNickName(nickName.equals("null") ? null : nickName);
						info.setMobile(mobile.equals("null") ? null : mobile);
						info.setAvatarUrl(avatarUrl.equals("null") ? null : avatarUrl);
					}
					appCtx.setUserInfo(info);
					appCtx.notifyObservers();
					
					appCtx.saveUserInfo(context);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks the interfaces in enumeration order and returns the first non-loopback IPv4 address;
	 * returns null when there is none or listing fails.
	 */
	public String getLocalHostIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
				for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
						.hasMoreElements();) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {

						return ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			LOG.e(TAG,e.getMessage() == null ? "" : e.getMessage());
		}
		return null;
	}

}
