/*
 * Builds the request bodies and endpoint addresses for every call this SDK makes to its beacon
 * server, and hands each one to HttpRequestServer as a GET or a POST. Every endpoint address is
 * fixed when the single shared instance is built, from either the host set through setHost or a
 * built-in debug or release host. Callers get that instance from getInstance; setHost drops it, so
 * the next getInstance builds a new one with new addresses. Some methods pass the caller's
 * callback straight through. Others handle the reply here: they store values in preferences,
 * change static tuning fields, or chain a second request.
 */
package com.galronor.beacon.util;

import android.content.Context;
import android.content.Intent;

import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.InitGalronorBeacon;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.sdk.AppUser;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.sdk.ErrorCode;
import com.galronor.beacon.sdk.ResponseCallback;
import com.galronor.beacon.util.HttpRequestServer.ICallBackRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestMethod {
	public static final String TAG = "HttpRequestMethod";
	/**
	 * Lazily created shared instance. It is set back to null by setHost so that every final URL
	 * field is rebuilt from the new host.
	 */
	private static HttpRequestMethod instance = null;

	/**
	 * 服务器地址的设置值（setHost：应用的设置或测试工具选择的地址），为null时用下面的默认地址。
	 * It is kept across instances, since setHost drops the instance to rebuild the urls.
	 */
	private static String settingHost = null;

	/**
	 * Both host fields read settingHost at construction time, so a later setHost call has no
	 * effect on an instance that already exists. They must stay declared above the baseUrl
	 * initializer, because Java runs field initializers and instance blocks in source order, and
	 * getHost() reads them there.
	 */
	protected String URL_HOST = settingHost != null ? settingHost : "bl.beaconvendor.example";
	protected String URL_DEBUG_HOST = settingHost != null ? settingHost : "bl-debug.beaconvendor.example";
	protected static final String SERVER_PORT = "80";

	/**
	 * Every URL derived from baseUrl is frozen for the life of this instance; with a debug build
	 * it points at the debug host.
	 */
	private final String baseUrl;
	{
		baseUrl = "http://" + getHost();
	}

	private final String checkPointUrl;
	{
		checkPointUrl = baseUrl + "/checkpoint.php";
	}
	private final String checkPointV2Url;
	{
		checkPointV2Url = baseUrl + "/checkpoint_v2.php";
	}
	
	/**
	 * With a host override the developer endpoints live under a "/dev" path on that same host.
	 * Without one they use a separate default host, independent of the debug flag.
	 */
	private final String devBaseUrl = settingHost != null ? "http://" + settingHost + "/dev" : "http://zbcdev.beaconvendor.example";
	private final String checkPointAltUrl;
	{
		checkPointAltUrl = baseUrl + "/checkpoint.php";
	}
	/**拉取微信的Beacon*/
	private final String wxBeaconListUrl = devBaseUrl + "/wxBeaconList";
	private final String checkInUrl;
	{
		checkInUrl = baseUrl + "/checkin";
	}
	
	private final String checkInPhpUrl;
	{
		checkInPhpUrl = baseUrl + "/checkin.php";
	}
	
	private final String mCheckInOutUrl;
	{
		mCheckInOutUrl = baseUrl + "/mcheckinout";
	}
	
	private final String mCheckInOutMsgUrl;
	{
		mCheckInOutMsgUrl = baseUrl + "/mcheckinout_msg";
	}
	
	private final String checkInOutUrl = devBaseUrl + "/checkInOut";
	
	private final String checkInAndroidUrl;
	{
		checkInAndroidUrl = baseUrl +  "/checkin_android.php";
	}
	private final String checkOutUrl;
	{
		checkOutUrl = baseUrl +  "/checkout";
	}
	
	private final String checkOutPhpUrl;
	{
		checkOutPhpUrl = baseUrl +  "/checkout.php";
	}
	
	private final String beaconShowUrl;
	{
		beaconShowUrl = baseUrl +  "/beacon_show.php";
	}
	
	private final String rangeUrl;
	{
		rangeUrl = baseUrl +  "/range.php";
	}
	
	private final String andrxpUrl;
	{
		andrxpUrl = baseUrl +  "/andrxp.php";
	}
	
	private final String settingsUrl;
	{
		settingsUrl = baseUrl +  "/settings";
	}
	private final String phoneAppRegisterUrl;
	{
		phoneAppRegisterUrl = baseUrl + "/phoneappregister";
	}
	
	private final String phoneAppUsersBindUrl;
	{
		phoneAppUsersBindUrl = baseUrl + "/phoneappusersbind";
	}
		
	/**
	 * The update-check address ignores the debug flag and baseUrl. It uses the override host when
	 * one is set, otherwise its own default host.
	 */
	private final String appUpdateUrl = (settingHost != null ? "http://" + settingHost : "http://appupdate-debug.beaconvendor.example") + "/szb/checkupdate.php";
	
	
	private final String beaconShowTagUrl;	
	{
		beaconShowTagUrl = baseUrl + "/beaconshowtag";
	}
	
	
	/**
	 * Returns the cached instance, creating it on first use or after setHost has cleared it.
	 * Callers that kept an older reference keep the old addresses.
	 */
	public static HttpRequestMethod getInstance() {
		if (instance == null) {
			instance = new HttpRequestMethod();
		}
		return instance;
	}
	
	private HttpRequestMethod(){
		
	}
	
	public static final String PARAM_ID = "id";
	public static final String PARAM_MAJOR = "major";
	public static final String PARAM_MINOR = "minor";
	public static final String PARAM_APPID = "appid";
	public static final String PARAM_APPSTATE = "appstate";
	public static final String PARAM_UID = "uid";
	public static final String PARAM_UUID = "uuid";
	public static final String PARAM_REQUESTSTRING = "requeststring";
	
	public static final String PARAM_APIVERSION = "apiVersion";
	public static final String PARAM_PLATFORM = "platform";
	public static final String PARAM_PLATFORM_NAME = "name";
	public static final String PARAM_PLATFORM_VERSION = "version";
	public static final String PARAM_BEACONLIST_DATE= "beaconListDate";
	public static final String PARAM_ACTION = "action";
	public static final String PARAM_BEACON = "beacon";
	public static final String PARAM_BEACON_UUID = "beaconUuid";
	public static final String PARAM_BEACON_MAJOR = "beaconMajor";
	public static final String PARAM_BEACON_MINOR = "beaconMinor";
	public static final String PARAM_ISDIRECTLY = "isdirectly";
	public static final String PARAM_OFFLINE_RECORD = "offlinecheckrecord";
	public static final String PARAM_OFFLINE_ACTION = "action";
	public static final String PARAM_OFFLINE_UID = "uid";
	public static final String PARAM_OFFLINE_TIME = "time";
	public static final String PARAM_OFFLINE_BEACONID = "beaconid";
	public static final String PARAM_OFFLINE_APPID = "appid";
	public static final String PARAM_LASTBEACONINFOTIME = "lastbeaconinfotime";
	public static final String PARAM_LASTBEACONNUM = "lastbeaconnum";
	public static final String PARAM_POSITIONS = "positions";
	public static final String PARAM_UNLIMITPUSHAD = "unlimitpushad";
	
	public static final String PARAM_APPUSER = "appuser";
	public static final String PARAM_BEACONID = "beaconid";
	public static final String PARAM_ISOFFLINE = "isoffline";
	/**上报商家ID*/
	public static final String PARAM_VENDORID = "vendorid";
	public static final String PARAM_USERID = "userid";
	public static final String PARAM_CHECKINOUTS = "checkinouts";
	public static final String PARAM_RSSI = "rssi";
	public static final String PARAM_RANGE = "range";
	public static final String PARAM_TIME = "time";
	/**范围上报Parameter*/
	public static final String PARAM_RANGEUID = "user_id";
	
	
	public static final String PARAM_USERTAG = "userTag";
	public static final String PARAM_AREAID = "areaid";
	public static final String PARAM_ISCHECKIN = "ischeckin";
	public static final String PARAM_APPBUNDLEID = "appbundleid";
	public static final String ANDRXP_MODEL = "model";
	public static final String ANDRXP_MANU = "manu";
			
	/**版本升级接口参数*/
	public static final String UPDATE_APPNAME = "appName";
	public static final String UPDATE_OSTYPE = "osType";
	public static final String UPDATE_APPVERSIONNUM = "appVersionNum";
	public static final String UPDATE_COMPANYNAME = "companyName";
	
	/**
	 * Picks the debug host when InitGalronorBeacon.IS_DEBUG is set, else the release host, and
	 * logs which one it chose. This is also called from the initializer that builds baseUrl.
	 */
	public String getHost() {
		String host = null;
		if (InitGalronorBeacon.IS_DEBUG) {
			host = URL_DEBUG_HOST;
			LogUtil.outHint("Debug->Host:" + host);
		} else {
			host = URL_HOST;
			LogUtil.outHint("Release->Host:" + host);
		}
		return host;
	}
	
	public String getRequestHost(String url) {
		String host = null;
		if (null == url || url.indexOf("http://") == -1){
			host = URL_HOST;
		} else {
			try {
				url = url.substring(url.indexOf("//") + 2, url.length());
				url = url.substring(0, url.indexOf("/"));
				host = url;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null == host || host.trim().equals("")) {
				host = getHost();
			}
		}
		return host;
	}
	
	/**
	 * Stores the override and discards the shared instance. Only objects obtained from getInstance
	 * afterwards use the new host.
	 */
	public void setHost(String host) {
		settingHost = host;
		instance = null;
	}

	/**
	 * 发送范围上报信息
	 * @param beacon
	 */
	public synchronized void upLoadRange(Beacon beacon) {
		// When the configured interval equals 6536 the method returns at once and no range report
		// is sent.
		if (InitGalronorBeacon.upLoadRangeIntervalTime == 6536) {
			return;
		}
		int major = beacon.getMajor();
		int minor = beacon.getMinor();
		int rssi = beacon.getRssi();
		// Distance is scaled by 100 and truncated toward zero, so 1.237 becomes 123.
		int range = (int)(beacon.getDistance() * 100); 
		String uuid = beacon.getUuid();
		long currentTime = System.currentTimeMillis();
		// Throttled by the static last-upload time and an interval in seconds. With an interval of
		// 30 and a last upload at 0 ms, a call at 20000 ms sends nothing, and a call at 31000 ms
		// sends and moves the mark to 31000. The method is synchronized so two callers cannot both
		// pass this check before the mark is updated.
		if (currentTime - InitGalronorBeacon.lastUpdateDate > InitGalronorBeacon.upLoadRangeIntervalTime * 1000) {
			InitGalronorBeacon.lastUpdateDate = currentTime;
			// One GET is sent per registered AppManager, each with that manager's uid and the same
			// beacon readings. The reply is only logged.
			for (int i = 0; i< BeaconScanProccessManager.getInstance().getAppManagers().size(); i++) {
				AppManager appManager = BeaconScanProccessManager.getInstance().getAppManagers().get(i);
				List<NameValuePair> namePairs = new ArrayList<NameValuePair>();				
				namePairs.add(new BasicNameValuePair(PARAM_RANGEUID, appManager.getuId() + ""));
				namePairs.add(new BasicNameValuePair(PARAM_MAJOR, major + ""));
				namePairs.add(new BasicNameValuePair(PARAM_MINOR, minor + ""));
				namePairs.add(new BasicNameValuePair(PARAM_RANGE, range + ""));
				namePairs.add(new BasicNameValuePair(PARAM_RSSI, rssi + ""));
				namePairs.add(new BasicNameValuePair(PARAM_VENDORID, uuid));
				
				// The beacon's uuid is sent under the vendor-id parameter name.
				HttpRequestServer.getInstance().requestServerByGet(namePairs, rangeUrl, new ICallBackRequest() {
				
					@Override
					public void setInteractServerResult(int type, String result) {						
						LogUtil.d(TAG, "Type=" + type +",Result=" + result);
					}
				});
			}
			
		}

	}
	
	/**
	 * 显示信息
	 */
	public void getBeaconShow(String url, ICallBackRequest iCallBackRequest) {
		// Posts an empty body to a path supplied by the caller, relative to baseUrl, and passes
		// the reply straight to the caller's callback.
		String content = "";
		HttpRequestServer.getInstance().requestServerByPost(content, baseUrl +"/" + url, iCallBackRequest);
	}
	
	/**
	 * 请求检查点信息
	 */
	public void getCheckPoint(String uuid, int id, int major, int minor, int appId, int appState, int uid,
			String requestString, String lastBeaconInfoTime, int lastBeaconNum, ICallBackRequest iCallBackRequest) {
		// A JSONException while filling the object is only printed, so whatever fields were added
		// before it are still posted.
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put(PARAM_ID, id);
			requestJson.put(PARAM_MAJOR, major);
			requestJson.put(PARAM_MINOR, minor);
			requestJson.put(PARAM_APPID, appId);
			requestJson.put(PARAM_APPSTATE, appState);
			requestJson.put(PARAM_UID, uid);
			requestJson.put(PARAM_UUID, uuid);
			requestJson.put(PARAM_REQUESTSTRING, requestString);
			requestJson.put(PARAM_LASTBEACONINFOTIME, lastBeaconInfoTime);
			requestJson.put(PARAM_LASTBEACONNUM, lastBeaconNum);
			requestJson.put(PARAM_POSITIONS, new JSONArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request is posted to the checkpoint_v2 endpoint, always with an empty positions
		// array.
		HttpRequestServer.getInstance().requestServerByPost(requestJson.toString(), checkPointV2Url, iCallBackRequest);
	}
	
	/**
	 * 发送推送信息
	 */
	public void upLoadCheckIn(Context context, JSONArray offlineCheckRecord, long uId, String appId, long uid, String requestString, String position,
			ICallBackRequest iCallBackRequest) {
		JSONObject requestJson = new JSONObject();
		try {
			// The push flag is read from the "unlimited_push" preference and defaults to false
			// when unset.
			boolean unlimitPush = PreferenceUtil.getBooleanValue("unlimited_push", false, context);
			if (unlimitPush) {
				requestJson.put(PARAM_UNLIMITPUSHAD, 1);
			} else {
				requestJson.put(PARAM_UNLIMITPUSHAD, 0);
			}
			
			requestJson.put(HttpRequestMethod.PARAM_ID, uId);
			requestJson.put(HttpRequestMethod.PARAM_APPID, appId);
			requestJson.put(HttpRequestMethod.PARAM_UID, uid);
			requestJson.put(HttpRequestMethod.PARAM_REQUESTSTRING, requestString);
			requestJson.put(HttpRequestMethod.PARAM_POSITIONS, position);
			requestJson.put(HttpRequestMethod.PARAM_UNLIMITPUSHAD, unlimitPush);
			requestJson.put(HttpRequestMethod.PARAM_OFFLINE_RECORD, offlineCheckRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Same body shape as upLoadCheckOut; only the endpoint differs.
		HttpRequestServer.getInstance().requestServerByPost(requestJson.toString(), checkInPhpUrl, iCallBackRequest);
	}
	
	/**
	 * 发送注销信息
	 */
	public void upLoadCheckOut(Context context, JSONArray offlineCheckRecord,  long uId, String appId, long uid, String requestString, String position,
			ICallBackRequest iCallBackRequest) {
		JSONObject requestJson = new JSONObject();		
		try {
			boolean unlimitPush = PreferenceUtil.getBooleanValue("unlimited_push", false, context);
			if (unlimitPush) {
				requestJson.put(PARAM_UNLIMITPUSHAD, 1);
			} else {
				requestJson.put(PARAM_UNLIMITPUSHAD, 0);
			}
			
			requestJson.put(PARAM_ID, uId);
			requestJson.put(PARAM_APPID, appId);
			requestJson.put(PARAM_UID, uid);
			requestJson.put(PARAM_REQUESTSTRING, requestString);
			requestJson.put(PARAM_POSITIONS, position);
			requestJson.put(PARAM_UNLIMITPUSHAD, unlimitPush);
			requestJson.put(HttpRequestMethod.PARAM_OFFLINE_RECORD, offlineCheckRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		HttpRequestServer.getInstance().requestServerByPost(requestJson.toString(), checkOutPhpUrl, iCallBackRequest);
	}
	
	/**
	 * 获取微信beaconList
	 * @param context
	 * @param manager
	 * @param beaconListDate
	 * @param iCallBackRequest
	 */
	public void getWeChatBeaconList(Context context, AppManager manager, String beaconListDate, 
			ICallBackRequest iCallBackRequest) {
		// The platform name is the managed app's id, and the version is looked up for that package
		// rather than for the calling app.
		JSONObject requestJson = new JSONObject();

		try {
			requestJson.put(PARAM_APIVERSION, "1.0");
			JSONObject platformJson = new JSONObject();
			platformJson.put(PARAM_PLATFORM_NAME, manager.getAppId());
			platformJson.put(PARAM_PLATFORM_VERSION, PhoneInfo.getInstance().getPackageVersion(context, manager.getAppId()));
		
			requestJson.put(PARAM_PLATFORM, platformJson);
			requestJson.put(PARAM_BEACONLIST_DATE, beaconListDate);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// The signature is an MD5 of app id, serialized body and developer key. It is computed
		// over the exact string that is posted, so the body must not change between signing and
		// sending.
		String sign = PublicMethod.md5Encrypt(manager.getAppId() + requestJson.toString() + BeaconManager.getInstance().getDevKey());
		
		HttpRequestServer.getInstance().requestServerByPost(requestJson.toString(), wxBeaconListUrl + "?sign=" + sign, iCallBackRequest);		
	}
	
	
	/**
	 * 微信微颖请求
	 * @param context
	 * @param action
	 * @param beaconListDate
	 * @param beacon
	 * @param iCallBackRequest
	 */
	public void upLoadWeChatCheckInOut(Context context, String action, String beaconListDate,
			Beacon beacon, ICallBackRequest iCallBackRequest) {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put(PARAM_APIVERSION, "1.0");
			JSONObject platformJson = new JSONObject();
			platformJson.put(PARAM_PLATFORM_NAME, context.getPackageName());
			platformJson.put(PARAM_PLATFORM_VERSION, PhoneInfo.getInstance().getVersionName(context));
			requestJson.put(PARAM_PLATFORM, platformJson);
			requestJson.put(PARAM_BEACONLIST_DATE, beaconListDate);
			requestJson.put(PARAM_ACTION, action);
		
			JSONObject beaconJson = new JSONObject();
			beaconJson.put(PARAM_BEACON_UUID, beacon.getUuid());
			beaconJson.put(PARAM_BEACON_MAJOR, beacon.getMajor());
			beaconJson.put(PARAM_BEACON_MINOR, beacon.getMinor());
			requestJson.put(PARAM_BEACON, beaconJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Signed the same way as getWeChatBeaconList, but it uses the calling app's package name
		// instead of a managed app id.
		String sign = PublicMethod.md5Encrypt(context.getPackageName()+ requestJson.toString() + BeaconManager.getInstance().getDevKey());
		HttpRequestServer.getInstance().requestServerByPost(requestJson.toString(), checkInOutUrl + "?sign=" + sign, iCallBackRequest);
	}
	
	/**
	 * 注册APP
	 * @param context
	 * @param appName
	 * @param appkey
	 * @param appUser
	 * @param responseCallback
	 */
	public void registerPhoneApp(final Context context, final String appName, final String appkey, final AppUser appUser, final ResponseCallback responseCallback) {
		// The first step of a two-request chain: register the phone and app, then bind the app
		// user. The caller's ResponseCallback receives one result from whichever step ends the
		// chain. If building the JSON throws, the error is only printed and no request is sent.
		try {
			JSONObject json = new JSONObject();
			JSONObject phoneJson = new JSONObject();
			phoneJson.put("phone_uuid",  PhoneInfo.getInstance().getIMEI(context));
			phoneJson.put("model", PhoneInfo.getInstance().getModelName());
			phoneJson.put("os", "ANDROID");
			phoneJson.put("version", PhoneInfo.getInstance().getSysVersion());
			phoneJson.put("manufacture", PhoneInfo.getInstance().getManufacturerName());
			phoneJson.put("mac", PhoneInfo.getInstance().getMAC());
			phoneJson.put("btmac", PhoneInfo.getInstance().getBtMac());
			phoneJson.put("rom", PhoneInfo.getInstance().getFreeMem(context));
			phoneJson.put("ram", PhoneInfo.getInstance().getFreeMem(context));
			json.put("phone", phoneJson);
			JSONObject appJson = new JSONObject();
			appJson.put("bundleid",context.getPackageName());
			appJson.put("app_version", PhoneInfo.getInstance().getPackageVersion(context));
			appJson.put("beacon_sdk_version", 1);
			appJson.put("name", appName);
			appJson.put("key", appkey);
			json.put("app", appJson);
			HttpRequestServer.getInstance().requestServerByPost(json.toString(), phoneAppRegisterUrl, new ICallBackRequest() {			
				@Override
				public void setInteractServerResult(int type, String result) {
					LogUtil.v("AppBackground", "注册UID返回内容＝" + result +",Type=" + type);
					// Reply types map to error codes: success with result "OK" continues the
					// chain, any other result gives FAIL, bad JSON gives ERROR, and transport
					// failure or error give REQUEST_FAIL or REQUEST_ERROR.
					if (type == HttpRequestServer.REQUEST_STATUS_SUCCESS) {
						try {
							JSONObject resultJson = new JSONObject(result);
							String resultString  = resultJson.getString("result");
							if (resultString.equals("OK")) {
								// The new server id is stored under the "uid" preference, which
								// getBeaconShow2 reads later. Binding starts only after this is
								// saved.
								long id = resultJson.getInt("id");
								PreferenceUtil.setLongValue("uid", id, context);
								HttpRequestMethod.getInstance().bindAppUser(context, appName, appkey, appUser, responseCallback);
							} else {
								responseCallback.responseCallback(ErrorCode.FAIL);
							}
						} catch (JSONException e) {		
							e.printStackTrace();
							responseCallback.responseCallback(ErrorCode.ERROR);
						}
					} else if (type == HttpRequestServer.REQUEST_STATUS_FAIL){
						responseCallback.responseCallback(ErrorCode.REQUEST_FAIL);
					} else if (type == HttpRequestServer.REQUEST_STATUS_ERROR) {
						responseCallback.responseCallback(ErrorCode.REQUEST_ERROR);
					}			
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Called by registerPhoneApp with the app name and key, which arrive here as devAccount and
	 * devKey. Those values are only forwarded in the broadcast on success.
	 */
	public void bindAppUser(final Context context, final String devAccount, final String devKey, AppUser appUser, final ResponseCallback responseCallback) {
		JSONObject json = new JSONObject();
		try {
			JSONObject appuserJson = new JSONObject();
			appuserJson.put("phone_uuid", PhoneInfo.getInstance().getIMEI(context));
			appuserJson.put("bundleid", context.getPackageName());
			appuserJson.put("appuserid", appUser.getUserId());
			appuserJson.put("username", appUser.getUserName());
			appuserJson.put("gender", appUser.getGender());
			appuserJson.put("age", appUser.getAge());
			appuserJson.put("portrait", appUser.getPortrait());
			appuserJson.put("memberlevel", appUser.getMemberLevel());
			appuserJson.put("descirption", appUser.getDescription());
			appuserJson.put("points", appUser.getPoints());
			appuserJson.put("isvip", appUser.getIsVip());
			json.put("appusers", appuserJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Transport error and failure map to REQUEST_ERROR and REQUEST_FAIL. A non-"OK" result
		// gives FAIL.
		HttpRequestServer.getInstance().requestServerByPost(json.toString(), phoneAppUsersBindUrl, new ICallBackRequest() {
			@Override
			public void setInteractServerResult(int type, String result) {
				LogUtil.v("AppBackground", "绑定UID返回内容＝" + result +",Type=" + type);
				if (type == HttpRequestServer.REQUEST_STATUS_ERROR) {
					responseCallback.responseCallback(ErrorCode.REQUEST_ERROR);
				} else if (type == HttpRequestServer.REQUEST_STATUS_FAIL) {
					responseCallback.responseCallback(ErrorCode.REQUEST_FAIL);
				} else if (type == HttpRequestServer.REQUEST_STATUS_SUCCESS) {
					try {
						JSONObject resultJson = new JSONObject(result);
						String resultString  = resultJson.getString("result");
						// SUCCESS is reported to the caller before the id is read and the
						// broadcast is sent, so the callback does not wait for the broadcast.
						if (resultString.equals("OK")) {
							responseCallback.responseCallback(ErrorCode.SUCCESS);
							long uid = resultJson.getLong("id");							
							
							// Announces the bound user to any component listening for this action,
							// with the package, app name, server id, developer credentials and
							// fixed SDK and push values as extras.
							Intent intent = new Intent("com.galronor.beacon.BIND_APPUSER");
							intent.putExtra("appid", context.getPackageName());
							intent.putExtra("appname",PhoneInfo.getInstance().getPackageAppName(context));
							intent.putExtra("appuid", uid);
							intent.putExtra("devaccount", devAccount);
							intent.putExtra("devkey", devKey);
							intent.putExtra("sdkversion", 15090815);
							intent.putExtra("ispush", 1);
							context.sendBroadcast(intent);
						} else {
							responseCallback.responseCallback(ErrorCode.FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
			}
		});
	}
	
	public void newUpLoadCheckInOut(Context context, JSONArray checkInOuts, JSONArray positionsArray, String appBundleId, long userId, String requestString,  ICallBackRequest iCallBackRequest) {
		JSONObject json = new JSONObject();
		// The user tag comes from the "usertag" preference and is an empty string when it has
		// never been stored.
		String userTag = PreferenceUtil.getStringValue("usertag", "", context);
		try {
			JSONObject userTagJson = new JSONObject();
			userTagJson.put(PARAM_APPBUNDLEID, appBundleId);
			userTagJson.put(PARAM_USERID, userId);
			userTagJson.put(PARAM_REQUESTSTRING, requestString);
			userTagJson.put(PARAM_USERTAG, userTag);
			json.put("appuser", userTagJson);
			json.put(PARAM_CHECKINOUTS, checkInOuts);
			json.put(PARAM_POSITIONS, positionsArray);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		LogUtil.outHint("请求Push信息:url=" + mCheckInOutMsgUrl +",checkinouts=" + checkInOuts +",Uid=" + userId +",userTag=" + userTag);
		HttpRequestServer.getInstance().requestServerByPost(json.toString(), mCheckInOutMsgUrl, iCallBackRequest);
	}

	/**
	 * 获取VerCode 接口
	 * @param context 程序上下文
	 * @param iCallBackRequest 回调接口
	 */
	public void getLatestVersionInfo(Context context, int versionCode,
			ICallBackRequest iCallBackRequest) {
		// Query parameters for the update check. The OS type is always "1", and the version code
		// is sent as text.
		List<NameValuePair> namePair = new ArrayList<NameValuePair>();
		namePair.add(new BasicNameValuePair(UPDATE_APPNAME, context.getPackageName()));
		namePair.add(new BasicNameValuePair(UPDATE_OSTYPE, "1"));
		namePair.add(new BasicNameValuePair(UPDATE_APPVERSIONNUM, versionCode + ""));
		try {
			// The company name is URL-encoded before being added. If UTF-8 were unsupported, the
			// parameter would be skipped and the request sent without it.
			namePair.add(new BasicNameValuePair(UPDATE_COMPANYNAME, URLEncoder.encode("beaconvendor","UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpRequestServer.getInstance().requestServerByGet(namePair, appUpdateUrl, iCallBackRequest);
	}
	
	/**
	 * 获取设置
	 * @param context
	 */
	public void getSetting(final Context context) {
		// Settings are fetched when they have never been fetched (last fetch time 0), or when the
		// stored server update time is later than the last fetch. For example, a last fetch at
		// 1000 and a stored update time of 2000 triggers a new fetch; an update time of 900 does
		// not.
		long lastUpdateTime = PreferenceUtil.getLongValue("setting_last_updatetime", 0, context);
		boolean isNeedUpdate = false;
		if (lastUpdateTime > 0) {
			long updateTime = PreferenceUtil.getLongValue("setting_updatetime", 0, context);
			if (updateTime > lastUpdateTime) {
				isNeedUpdate = true;
			} 
		} else {
			isNeedUpdate = true;
		}
		if (isNeedUpdate) {
						
			HttpRequestServer.getInstance().requestServerByGet(null, settingsUrl, new ICallBackRequest() {				
				@Override
				public void setInteractServerResult(int type, String result) {
					// Only a successful reply is handled. Failures change nothing, so the next
					// call retries while the stored times still allow it.
					if (type == HttpRequestServer.REQUEST_STATUS_SUCCESS) {
						try {
							JSONObject json = new JSONObject(result);
							int interval = json.getInt("phonerangereportinterval");
							String romUpdatetime = json.getString("settingsupdatetime");
							// The interval takes effect at once for upLoadRange and is also
							// persisted.
							InitGalronorBeacon.upLoadRangeIntervalTime = interval;
							PreferenceUtil.setIntValue("phonerangereportinterval", interval, context);
							PreferenceUtil.setLongValue("setting_last_updatetime", System.currentTimeMillis(), context);
							// This parse runs after the interval and fetch time are saved. If the
							// date fails to parse, those two values stay updated and the stored
							// update time keeps its old value.
							PreferenceUtil.setLongValue("setting_updatetime", Constants.sdf.parse(romUpdatetime).getTime(), context);
							
						} catch (JSONException e) {						
							e.printStackTrace();
						} catch (ParseException e) {							
							e.printStackTrace();
						}
						
					}
				}
			});
		}
	}
	
	/**
	 * 向服务器请求rxp
	 * @param context
	 */
	public void getAndroidRxp(final Context context) {
		// Manufacturer and model are URL-encoded before being put into the JSON body. If encoding
		// throws, the body is posted with whatever fields were already set.
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put(ANDRXP_MANU, URLEncoder.encode(PhoneInfo.getInstance().getManufacturerName(), "UTF-8"));
			requestJson.put(ANDRXP_MODEL, URLEncoder.encode(PhoneInfo.getInstance().getModelName(), "UTF-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpRequestServer.getInstance().requestServerByPost(requestJson.toString(), andrxpUrl, new ICallBackRequest() {
			
			@Override
			public void setInteractServerResult(int type, String result) {
				if (type == HttpRequestServer.REQUEST_STATUS_SUCCESS) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int rxp = jsonObject.getInt("rxp");
						PreferenceUtil.setIntValue("rxp", rxp, context);
						// A server value of 0 falls back to 10 for the static RSSI partial used by
						// Beacon. Any other value is used as given. The raw value, 0 included, is
						// what gets stored.
						if (rxp == 0) {
							Beacon.defaultRssiPartial = 10;
						} else {
							Beacon.defaultRssiPartial = rxp;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				} else {
					// Any non-success reply resets the stored "updaterxptime" to 0.
					PreferenceUtil.setLongValue("updaterxptime", 0, context);
				}
			}
		});
	}
	
	/**
	 * 显示信息2
	 */
	public void getBeaconShow2(Context context, long beaconId, ICallBackRequest iCallBackRequest) {
		JSONObject requestJson = new JSONObject();
		String userTag = PreferenceUtil.getStringValue("usertag", "", context);

		// A missing uid defaults to -1. Any value of zero or below is sent as 0, so the server
		// never receives a negative user id.
		long uid = PreferenceUtil.getLongValue("uid", -1, context);
		if (uid <= 0) {
			uid = 0;
		}
		
		try {
			requestJson.put(PARAM_APPBUNDLEID, context.getPackageName());
			requestJson.put(PARAM_USERID, uid);
			requestJson.put(PARAM_BEACONID, beaconId);
			requestJson.put(PARAM_USERTAG, userTag);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		LogUtil.outHint("请求Show信息:url=" + beaconShowTagUrl +",userTag=" + userTag +",Uid=" + uid);
		// The body is posted to the beaconshowtag endpoint, and the reply goes straight to the
		// caller's callback.
		HttpRequestServer.getInstance().requestServerByPost(requestJson.toString(), beaconShowTagUrl, iCallBackRequest);
	}
	
}
