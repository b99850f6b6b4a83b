/*
 * Reports beacon check-ins and check-outs and passes beacon data to other apps.
 * sendCheckInOrOutBroadcast walks the apps registered in BeaconScanProccessManager. For each one
 * it either merges that app's stored offline records into the check data and uploads the result,
 * or, while the network status is 3, saves the data locally. CheckInOrOutCallBack saves the
 * payload again if the upload fails. On success it refreshes stale cached beacons, records the
 * settings time and hands each returned push to BeaconManager and to the app by broadcast. The
 * push and show broadcasts use the target app id plus a suffix as the action and skip this package
 * itself.
 */
package com.galronor.beacon.util;

import android.content.Context;
import android.content.Intent;

import com.galronor.beacon.BeaconCacheManager;
import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.InitGalronorBeacon;
import com.galronor.beacon.NetworkBroadcast;
import com.galronor.beacon.SynchronizedBeacon;
import com.galronor.beacon.database.AppManagerDatabaseAgent;
import com.galronor.beacon.database.UploadCheckedDatabaseAgent;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.BeaconInfo;
import com.galronor.beacon.model.UpLoadChecked;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.util.HttpRequestServer.ICallBackRequest;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKInteraction {
	public static final String SDK_PARAMS = "params";
	/**
	 * Each suffix is appended to a target app's id to form the action; for example,
	 * "com.example.shop" gets "com.example.shop.GALRONOR_BEACON_SHOW".
	 */
	public static final String BEACONSHOW_ACTION = ".GALRONOR_BEACON_SHOW";
	public static final String BEACONPUSH_ACTION = ".GALRONOR_BEACON_PUSH";
	public static final String CHECKED_ACTION = ".GALRONOR_BEACON_CHECKED";
	public static final int CHECKED_STATUS_CHECKIN = 1;
	public static final int CHECKED_STATUS_CHECKOUT = 0;
	/**
	 * The WeChat path sends these strings under CHECKED_STATUS, while sendCheckInOrOutBroadcast
	 * sends the integer codes above under the same key.
	 */
	public static final String CHECKED_CHECKIN = "IN";
	public static final String CHECKED_CHECKOUT = "OUT";
	public static final String CHECKED_STATUS = "checked_status";
	public static final int OFFLINE_NOT = 0;
	public static final int OFFLINE_YES = 1;
	public static final int DIRECTLY_NOT = 0;
	public static final int DIRECTLY_YES = 1;
	
	/**
	 * Written only when no apps are registered and no user is bound. Each such call overwrites the
	 * previous arguments, stored in the order context, checkinouts, checkIn, beacon, area.
	 */
	public static Object[] lastObject = null; // 暂时只临时存checkin或者checkout一个动作，多了不存。
	
	@SuppressWarnings("deprecation")
	static void saveCheckedRecord(Context context, String appId, long appUid, String checkinouts, String positions, String requestString, String appname, 
			String appinfostring, long beaconId, int checked) {
		UpLoadChecked upLoadChecked = new UpLoadChecked();
		upLoadChecked.setAppid(appId);
		upLoadChecked.setAppname(appname);
		upLoadChecked.setAppuid(appUid);
		upLoadChecked.setBeaconid(beaconId);
		upLoadChecked.setDate(Constants.sdf.format(new Date()));// 客户提交时间
		// The requestString argument is stored as the entry and appinfostring as the
		// requeststring; both callers pass the app info JSON as requestString.
		upLoadChecked.setEntry(requestString);
		upLoadChecked.setPositions(positions);
		upLoadChecked.setRequeststring(appinfostring);
		upLoadChecked.setChecked(checked);
		upLoadChecked.setAppUser("");
		// Stored as JSON array text, which getOffLineChecked parses when the records are read
		// back.
		upLoadChecked.setCheckinouts(checkinouts);
		UploadCheckedDatabaseAgent.getInstance(context).addUpLoadChecked(upLoadChecked);
	}
	
	public static BeaconInfo getCheckedBeacon(JSONObject checkin) {
		BeaconInfo checkedBeacon=new BeaconInfo();
		checkedBeacon.setUuid(PublicMethod.getJSONToString(checkin, "uuid"));
		// A missing major or minor becomes -1 and a missing uuid becomes "", through the
		// PublicMethod fallbacks.
		checkedBeacon.setMajor(PublicMethod.getJSONToInteger(checkin, "major"));
		checkedBeacon.setMinor(PublicMethod.getJSONToInteger(checkin, "minor"));
		return checkedBeacon;
	}
	
	public static JSONArray getOffLineChecked(ArrayList<UpLoadChecked> upLoadCheckedList, JSONArray josnArray) {
		for (int i = 0; i < upLoadCheckedList.size(); i++) {
			UpLoadChecked upLoadChecked = upLoadCheckedList.get(i);
			try {
				// The catch skips a record whose text does not parse; objects already appended
				// from that record before the failure stay in the result.
				JSONArray tmpJsonArray = new JSONArray(upLoadChecked.getCheckinouts());
				for(int j = 0; j < tmpJsonArray.length(); ++j) {
					JSONObject checkJson = tmpJsonArray.getJSONObject(j);
					checkJson.put("isoffline", 1);
					// The passed array is changed in place and also returned. Only the re-sent
					// objects get isoffline 1; the caller's own objects are left as they are.
					josnArray.put(checkJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return josnArray;
	}
	
	/**
	 * Reads and then deletes the app's stored records, so each record is handed out once. The
	 * class lock keeps two callers of this method from receiving the same rows.
	 */
	public synchronized static ArrayList<UpLoadChecked> getUpLoadCheckedsByUserId(Context context, String appId, long uId) {
		ArrayList<UpLoadChecked>list= UploadCheckedDatabaseAgent.getInstance(context).findUpLoadCheckedByAppAndUser(appId, uId);
		UploadCheckedDatabaseAgent.getInstance(context).delUpLoadCheckedByAppAndUser(appId, uId);
		return list;
	}
	
	/**
	 * 
	 * 功能描述:发送BeaconPushCallBack回调中的标准json和经加密算法处理后回调中的string
	 */
	public static void sendBeaconPushBroadcast(Context context, AppManager appManager, byte[] encryptParams) {
		// Skipped when the target app is this package itself; CheckInOrOutCallBack gives that app
		// the push through BeaconManager instead.
		if(!context.getPackageName().equalsIgnoreCase(appManager.getAppId())) {
			Intent info = null;
			info = new Intent(appManager.getAppId() + BEACONPUSH_ACTION);
			info.putExtra(SDK_PARAMS, encryptParams);
			context.sendBroadcast(info);
		}
	}
	
	/**
	 * 
	 * 功能描述:发送BeaconShowCallBack回调中的标准json和经加密算法处理后回调中的string
	 */
	public static void sendBeaconShowBroadcast(Context context, byte[] encryptParams) {
		// The app list is fetched again on each pass. Apps with isPush 2 and this package itself
		// get no broadcast.
		for(int i = 0; i < BeaconScanProccessManager.getInstance().getAppManagers().size(); ++i) {
			AppManager appManager = BeaconScanProccessManager.getInstance().getAppManagers().get(i);
			if(appManager.getIsPush() != 2 && !context.getPackageName().equalsIgnoreCase(appManager.getAppId())) {
				Intent info = null;
				info = new Intent(appManager.getAppId() + BEACONSHOW_ACTION);
				info.putExtra(SDK_PARAMS, encryptParams);
				context.sendBroadcast(info);
			}
		}
	}
	
	/**
	 * 
	 * 功能描述:发送CheckIn或者CheckOut回调中的标准json和经加密算法处理后回调中的string
	 * @throws JSONException 
	 */
	public static void sendCheckInOrOutBroadcast(final Context context, final JSONArray checkinouts, final boolean checkIn, 
			final Beacon beacon, final Area area) throws JSONException {
		// Null or empty input returns before anything is built, saved or uploaded.
		if(checkinouts == null || checkinouts.length() <= 0) return;
		// 准备返回所需要的参数
		final JSONObject appinfo = new JSONObject();
		appinfo.put("shopId", beacon.getShopid());
		appinfo.put("buildingId", beacon.getBuildingid());
		appinfo.put("floor", beacon.getFloor());
		appinfo.put("areaid", beacon.getAreaid());
		appinfo.put("name", area.getName());
		appinfo.put("type", area.getType());
		appinfo.put("userTag", PreferenceUtil.getStringValue("usertag", "", context));
		final int checked=checkIn?CHECKED_STATUS_CHECKIN:CHECKED_STATUS_CHECKOUT;
		appinfo.put(SDKInteraction.CHECKED_STATUS, checked);
		// Stays empty, and the same instance is passed to every app's upload and callback.
		final JSONArray positions = new JSONArray();
		// 没有应用信息且未绑定用户时，暂存本次调用的参数
		if(BeaconScanProccessManager.getInstance().getAppManagers().size() <= 0 && !InitGalronorBeacon.IS_BINDUSER) {
			lastObject = new Object[5];
			lastObject[0] = context;
			lastObject[1] = checkinouts;
			lastObject[2] = checkIn;
			lastObject[3] = beacon;
			lastObject[4] = area;
		}
		for(int i = 0; i < BeaconScanProccessManager.getInstance().getAppManagers().size(); ++i) {
			AppManager appManager = BeaconScanProccessManager.getInstance().getAppManagers().get(i);
			if(appManager.getIsPush() == 2) continue;
			if(NetworkBroadcast.NETWORK_STATUS != 3) { // 有网络才直接上报，否则缓存起来等待网络时上报
				// A copy of checkinouts is the target array, so this app's stored offline records
				// are added to the copy only. The merged array is uploaded and saved again on
				// failure.
				final JSONArray newjson = getOffLineChecked(getUpLoadCheckedsByUserId(context, appManager.getAppId(), appManager.getuId()), new JSONArray(checkinouts.toString()));
				// The callback receives the merged array text, so a failed upload saves the
				// current check data together with the offline records that were re-sent.
				HttpRequestMethod.getInstance().newUpLoadCheckInOut(context, newjson, positions, 
						appManager.getAppId(), appManager.getuId(), "", new CheckInOrOutCallBack(context, appManager, appinfo, checked, newjson.toString(), "", 
								positions, beacon.getId(), checkIn));
			} else {
				// This branch saves the caller's array unmerged and leaves the app's earlier
				// records in the database, where a later online call merges them.
				saveCheckedRecord(context, appManager.getAppId(), appManager.getuId(), checkinouts.toString(), "", appinfo.toString(), 
						appManager.getAppName(), "", beacon.getId(), checked);
			}
		}
	}
	
	public static void sendWeChatAnd32CheckInOut(final Context context, final Beacon beacon, boolean checkIn) {
		try {
			final JSONObject checkJsonOjb = new JSONObject();
			checkJsonOjb.put("uuid", beacon.getUuid());
			checkJsonOjb.put("major", beacon.getMajor());
			checkJsonOjb.put("minor", beacon.getMinor());
			final String checked = (checkIn ? CHECKED_CHECKIN : CHECKED_CHECKOUT);
			checkJsonOjb.put(SDKInteraction.CHECKED_STATUS, checked);
			
			// The app is notified before the upload and whatever its outcome. The extra is a JSON
			// string, unlike the byte arrays carried by the push and show broadcasts.
			Intent intent = new Intent(beacon.getAppId()+SDKInteraction.CHECKED_ACTION);
			intent.putExtra(SDKInteraction.SDK_PARAMS, checkJsonOjb.toString());
			context.sendBroadcast(intent);
			HttpRequestMethod.getInstance().upLoadWeChatCheckInOut(context, checked, "", beacon, new ICallBackRequest() {

				@Override
				public void setInteractServerResult(int isSuccess, String resultStr) {
					LogUtil.outputDebugLog("上报返回结果:" + isSuccess + ",返回内容:" + resultStr);
					// Only result code 1 is treated as success; any other code is only logged.
					if(isSuccess == 1) {
						try {
							JSONObject responeJson = new JSONObject(resultStr);
							String updateList = PublicMethod.getJSONToString(responeJson, "updateList");
							// A missing updateList yields "" and never matches. "YES" passes the
							// stored AppManager record for the beacon's app to
							// getBeaconByDevAccount.
							if(updateList.equals("YES")) {
								AppManager appManager = AppManagerDatabaseAgent.getInstance(context).findAppManagerByAppId(beacon.getAppId());
								SynchronizedBeacon.getInstance().getBeaconByDevAccount(context, appManager);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Completion handler for one app's upload. It keeps everything needed to save the same payload
	 * again when the upload fails.
	 */
	public static class CheckInOrOutCallBack implements ICallBackRequest {
		private Context context;
		private AppManager appManager;
		private JSONObject requestJson;
		private int checkedStatus; // true 为1 即checkin； false 为0 即checkout
		private String checkInOutsJson; 
		private String requestString;
		private JSONArray positions;
		private long beaconId;
		private boolean checkIn;
		
		public CheckInOrOutCallBack(Context context, AppManager appManager, JSONObject requestJson, int checkedStatus, String checkInOutsJson, 
				String requestString, JSONArray positions, long beaconId, boolean checkIn) {
			this.appManager = appManager;
			this.requestJson = requestJson;
			this.context = context;
			this.checkedStatus = checkedStatus;
			this.checkInOutsJson = checkInOutsJson;
			this.requestString = requestString;
			this.positions = positions;
			this.beaconId = beaconId;
			this.checkIn = checkIn;
			LogUtil.v("SDKInteraction", "JSONString=" + requestJson.toString());
		}
		
		@Override
		public void setInteractServerResult(int isSuccess, String resultStr) {
			boolean chenckedResult = false;
			try {
				// Only result code 1 counts as success.
				chenckedResult = (isSuccess == 1 ? true : false);
				LogUtil.v(context, "上报是否成功:" + chenckedResult + ",返回内容为:" + resultStr);
				LogUtil.outHint("上报是否成功:" + chenckedResult + ",返回内容为:" + resultStr);
				if(!chenckedResult) { // 所有上报出问题的客户都存到本地数据库，等下一次网络通畅时再上报，确保上报成功率
					SDKInteraction.saveCheckedRecord(context, appManager.getAppId(), appManager.getuId(), checkInOutsJson, positions.toString(), requestJson.toString(), 
							appManager.getAppName(), requestString, beaconId, checkedStatus);
					return;
				}
				LogUtil.e("SDKInteraction", "回调CheckIn/CheckOut:" + resultStr);
				LogUtil.outCheckInOrOutLog(resultStr);
				// 返回对象
				JSONObject returnsJson = new JSONObject(resultStr);
				// A response without serverStatus.message throws JSONException and ends
				// processing. Because the upload itself succeeded, nothing is saved again in that
				// case.
				String msg = returnsJson.getJSONObject("serverStatus").getString("message");
				if(msg != null && msg.equals("OK")) {
					JSONArray beaconshopinfoArray = returnsJson.getJSONArray("beaconshopinfo");
					for(int i = 0; i < beaconshopinfoArray.length(); ++i) {
						JSONObject beaconshopinfo = beaconshopinfoArray.getJSONObject(i);
						// This local beaconId hides the field of the same name for the rest of the
						// loop body.
						long beaconId = beaconshopinfo.getLong("beaconid");
						// Each entry has its own try, so a bad update_time or an uncached beacon
						// problem skips only that entry.
						try {
							String beaconShopInfoUpdateTime = beaconshopinfo.getString("update_time");
							long beaconSIUT = Constants.sdf.parse(beaconShopInfoUpdateTime).getTime();
							Beacon beacon = BeaconCacheManager.getInstance().getCacheBeacon(beaconId);
							if(beacon != null) {
								if(beaconSIUT > beacon.getUpdateTime()) { // 缓存中的beacon比服务器旧时更新检查点信息
									SynchronizedBeacon.getInstance().updateCheckPointInfo(context, beacon.getUuid(), 
											0, beacon.getMajor(), beacon.getMinor(), 34345, 0, 0, "");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Stored as epoch milliseconds parsed with the same Constants.sdf pattern used
					// for saved records. A missing or unparseable value throws, and the pushes are
					// then not handled.
					Long settingsUpdateTimespan = Constants.sdf.parse(returnsJson.getString("settingsupdatetime")).getTime();
					PreferenceUtil.setLongValue("setting_updatetime", settingsUpdateTimespan, context);
					PublicMethod.getJSONToString(returnsJson, "msg");
					final JSONArray pushs=returnsJson.getJSONArray("pushs");
					for(int i=0;i<pushs.length();i++){
						final JSONObject push=pushs.getJSONObject(i);
						// Each push is encrypted once, and the same bytes go to the in-process
						// BeaconManager callback and to the app's broadcast.
						byte[] mBytes = EntryAlgorithm.encrypt(push.toString().getBytes("UTF-8"));
						BeaconManager.getInstance().beaconPushCallBack(mBytes);
						SDKInteraction.sendBeaconPushBroadcast(context, appManager, mBytes);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
