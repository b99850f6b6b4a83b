/*
 * Syncs beacon configuration from a server into local databases and in-memory caches.
 * getCheckPoint builds an upper-cased "UUID:major:minor" key for a scanned beacon and looks it up
 * first in BeaconCacheManager, then in the database. It asks the server for fresh data when the
 * beacon is unknown or its stored times have passed, and updateCheckPointInfo asks
 * unconditionally. The static updating flag blocks new requests from both methods until
 * CallBackRequest clears it. On success resloveResponseJson replaces the range area's beacons,
 * beacon shows, checkpoints and main checkpoints, then reloads the caches; getBeaconByDevAccount
 * separately stores an account's beacon list and starts ranging its UUIDs.
 */
package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.database.BeaconDatabaseAgent;
import com.galronor.beacon.database.BeaconShowDatabaseAgent;
import com.galronor.beacon.database.CheckPointsDatabaseAgent;
import com.galronor.beacon.database.MCheckPointDatabaseAgent;
import com.galronor.beacon.database.RangeAreaDatabaseAgent;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.BeaconShowModel;
import com.galronor.beacon.model.CheckPoint;
import com.galronor.beacon.model.MCheckPoint;
import com.galronor.beacon.model.RangeArea;
import com.galronor.beacon.model.Shops;
import com.galronor.beacon.util.HttpRequestMethod;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;
import com.galronor.beacon.util.PublicMethod;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galronor.beacon.util.HttpRequestServer;
import com.galronor.beacon.util.HttpRequestServer.ICallBackRequest;
import com.galronor.beacon.database.RegionDatabaseAgent;

/**
 * 功能描述：Beacon同步帮助类
 *
 */
public class SynchronizedBeacon {
	/**
	 * Created on the first getInstance call and reused after that; getInstance itself takes no
	 * lock.
	 */
	private static SynchronizedBeacon instance = null;
	/**
	 * Upper-case "UUID:major:minor" keys of every beacon the server has returned, plus each key a
	 * response was requested for. It is shared across calls and never cleared here. getCheckPoint
	 * returns null without a new request for a key in this list that is in neither cache nor
	 * database.
	 */
	private static ArrayList beaconKeys = new ArrayList();
	
	public static SynchronizedBeacon getInstance(){
		if(instance==null){
			instance = new SynchronizedBeacon();
		}
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized void resloveResponseJson(Context context,String result,String key){
		try{
			LogUtil.v("SynchronizedBeacon", "Result="+result);
			// Recorded before any parsing, so a key whose response has no usable data is not
			// requested again by getCheckPoint. No contains check is made here, so a key can
			// appear more than once.
			beaconKeys.add(key);
			JSONObject jsonObj=new JSONObject(result);
			JSONObject rangeareaObj=null,areaObj;
			// A response without "rangearea" ends the method quietly, leaving every stored table
			// as it was.
			try{
				rangeareaObj=jsonObj.getJSONObject("rangearea");
			}catch(Exception e){
				return;
			}
			areaObj=jsonObj.getJSONObject("area");
			// The server value is multiplied by 1000 as a number of seconds, e.g. 3600 becomes
			// 3,600,000 ms, so the data counts as valid for one hour from now.
			long LocalTimeOffset = jsonObj.getLong("validatetime")*1000;
			RangeArea rangeArea=new RangeArea();
			rangeArea.setId(PublicMethod.getJSONToLong(rangeareaObj, "id"));
			rangeArea.setInfos(PublicMethod.getJSONToString(rangeareaObj,"infos"));
			// getCheckPoint requests a refresh once this absolute time is not later than the
			// current time.
			rangeArea.setValiddatetime(System.currentTimeMillis()+LocalTimeOffset);
			Area area=new Area();
			area.setId(PublicMethod.getJSONToLong(areaObj, "id"));
			area.setName(PublicMethod.getJSONToString(areaObj,"name"));
			area.setType(PublicMethod.getJSONToInteger(areaObj,"type"));
			area.setDetailId(PublicMethod.getJSONToLong(areaObj,"detail_id"));
			JSONObject shopObj = areaObj.getJSONObject("shop");
			Shops shop = new Shops();
			shop.setId(PublicMethod.getJSONToInteger(shopObj,"id"));
			shop.setName(PublicMethod.getJSONToString(shopObj,"name"));
			shop.setAddress(PublicMethod.getJSONToString(shopObj, "address"));
			shop.setLogo(PublicMethod.getJSONToString(shopObj, "logo"));
			shop.setActivities(PublicMethod.getJSONToString(shopObj, "activities"));
			area.setShop(shop);
			rangeArea.setArea(area);
			LogUtil.v("SynchronizedBeacon", "Area is Null "+(area==null));
			LogUtil.v("SynchronizedBeacon", "Area is Null "+(area==null));
			LogUtil.v("SynchronizedBeacon", "Shop is Null "+(area.getShop()==null));
			/**
			 * 首先，删除当前RangeId
			 */
			RangeAreaDatabaseAgent.getInstance(context).deleteRangeAreaById(rangeArea.getId());
			LogUtil.v("SynchronizedBeacon", "Delete RangeArea Success "+area.getId());
			RangeAreaDatabaseAgent.getInstance(context).addRangeArea(rangeArea);
			LogUtil.v("SynchronizedBeacon", "Add RangeArea Success "+rangeArea.getId());
			/**
			 * 其次，删除相关的Beacon信息，重新添加一遍
			 */
			Beacon beacon=null;
			// Deleting by range area id before re-adding drops any beacon the server no longer
			// lists for this area.
			BeaconDatabaseAgent.getInstance(context).deleteBeaconByRangeAreaId(rangeArea.getId());
			JSONArray beaconArray=null;
			try{
				// If "beacons" is missing, the JSONException is caught and the method goes on,
				// leaving this range area with no beacons, since they were already deleted above.
				beaconArray=jsonObj.getJSONArray("beacons");
				int size=beaconArray.length();
				String tempUuid;
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<size;i++){
					beacon=new Beacon();
					beacon.setRangeareaid(rangeArea.getId());
					JSONObject beaconObj=beaconArray.getJSONObject(i);
					beacon.setId(PublicMethod.getJSONToLong(beaconObj, "id"));
					beacon.setUuid(PublicMethod.getJSONToString(beaconObj,"uuid"));
					beacon.setMajor(PublicMethod.getJSONToInteger(beaconObj,"major"));
					beacon.setMinor(PublicMethod.getJSONToInteger(beaconObj,"minor"));
					beacon.setRxp(PublicMethod.getJSONToInteger(beaconObj,"rxp"));
					beacon.setDampfactor(PublicMethod.getJSONToInteger(beaconObj,"dampfactor"));
					beacon.setBuildingid(PublicMethod.getJSONToString(beaconObj,"buildingid"));
					beacon.setAreaid(PublicMethod.getJSONToInteger(beaconObj,"areaid"));
					beacon.setShopid(PublicMethod.getJSONToString(beaconObj,"shopid"));
					beacon.setFloor(PublicMethod.getJSONToInteger(beaconObj,"floor"));
					beacon.setX(PublicMethod.getJSONToFloat(beaconObj, "x"));
					beacon.setY(PublicMethod.getJSONToFloat(beaconObj, "y"));
					beacon.setHeight(PublicMethod.getJSONToFloat(beaconObj, "height"));
					beacon.setVendorAreaId(PublicMethod.getJSONToLong(beaconObj, "vendorAreaId"));
					beacon.setVendorShopId(PublicMethod.getJSONToLong(beaconObj, "vendorShopId"));
					beacon.setPositionId(PublicMethod.getJSONToString(beaconObj, "positionId"));
					// Gets the same expiry as the range area; getCheckPoint compares it with the
					// current time.
					beacon.setUpdateTime(System.currentTimeMillis()+LocalTimeOffset);
					beacon.setAppId("");
					beacon.setRange(0);
					BeaconDatabaseAgent.getInstance(context).addBeacon(beacon);
					try{
						// Clears any stored show for this beacon so that only entries from
						// "beaconshows" below remain; a failure here is only logged and does not
						// stop the loop.
						BeaconShowDatabaseAgent.getInstance(context).deleteBeaconShow(beacon.getId());
					}catch(Exception e){
						e.printStackTrace();
					}
					// Builds the same key format getCheckPoint uses, e.g. uuid "ab-cd", major 1,
					// minor 2 gives "AB-CD:1:2".
					sb.setLength(0);
					sb.append(beacon.getUuid().toUpperCase(Locale.ENGLISH));
					sb.append(":").append(beacon.getMajor()).append(":").append(beacon.getMinor());
					tempUuid = sb.toString();
					if(!beaconKeys.contains(tempUuid)){
						beaconKeys.add(tempUuid);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			/**
			 * 保存beacon Show 
			 */
			try{
				// Shows are saved one by one, so an error partway keeps the earlier ones, and the
				// catch lets the method continue.
				JSONArray beaconShowsArray = jsonObj.getJSONArray("beaconshows");
				for(int i=0;i<beaconShowsArray.length();i++){
					JSONObject beaconShowObj = beaconShowsArray.getJSONObject(i);
					BeaconShowModel beaconShow = new BeaconShowModel();					
					beaconShow.setBeaconId(PublicMethod.getJSONToLong(beaconShowObj, "beaconId"));
					beaconShow.setUrlJump(PublicMethod.getJSONToInteger(beaconShowObj,  "urlJump")); 
					// The server's "showRange" field is stored as the show's gate value.
					beaconShow.setGate(PublicMethod.getJSONToFloat(beaconShowObj, "showRange"));
					beaconShow.setShowUrl(PublicMethod.getJSONToString(beaconShowObj, "contentUrl"));  
					beaconShow.setMsgId(PublicMethod.getJSONToLong(beaconShowObj, "msgId"));
					beaconShow.setPushType(PublicMethod.getJSONToString(beaconShowObj, "pushType"));
					beaconShow.setName(PublicMethod.getJSONToString(beaconShowObj, "msgTitle"));
					beaconShow.setContent(PublicMethod.getJSONToString(beaconShowObj, "msgContent"));
					beaconShow.setJumpUrlContentType(PublicMethod.getJSONToString(beaconShowObj, "jumpUrlContentType"));
					beaconShow.setParameter(PublicMethod.getJSONToString(beaconShowObj, "parameter"));
					beaconShow.setExtraMsg(PublicMethod.getJSONToString(beaconShowObj, "extraMsg"));
					BeaconShowDatabaseAgent.getInstance(context).addOrUpdateBeaconShow(beaconShow);  
					
				}
			}catch(Exception e){
				LogUtil.v("Synchronized", "Not Beacon Shows");
				e.printStackTrace();
			}
			/**
			 * 获取当前RangeArea中CheckIn的CheckPoint
			 */
			ArrayList checkIns = null;
			try{
				// Read before the checkpoints are deleted below, because the new rows are all
				// written with checkIn false. A failure leaves checkIns null, and the restore step
				// is then skipped.
				checkIns = CheckPointsDatabaseAgent.getInstance(context).getCurrentCheckIn(rangeArea.getId());
			}catch(Exception e){
				e.printStackTrace();
			}
			/**
			 * 最后,加入最新的CheckPoint信息
			 */
			try{
				// The delete runs before "checkpoints" is read, so a response without that array
				// leaves this range area with no checkpoints. Only JSONException is caught here;
				// any other exception reaches the outer catch.
				CheckPointsDatabaseAgent.getInstance(context).deleteCheckByRangeAreaId(rangeArea.getId());
				JSONArray checkPointArray = jsonObj.getJSONArray("checkpoints");
				for(int i=0;i<checkPointArray.length();i++){
					CheckPoint checkPoint = new CheckPoint();
					JSONObject checkPointObj = checkPointArray.getJSONObject(i);
					checkPoint.setRangeareaid(rangeArea.getId());
					checkPoint.setId(PublicMethod.getJSONToLong(checkPointObj, "id"));
					checkPoint.setCp(PublicMethod.getJSONToLong(checkPointObj, "cp"));
					checkPoint.setRange(PublicMethod.getJSONToFloat(checkPointObj, "range"));
					checkPoint.setRssi_compensation(PublicMethod.getJSONToFloat(checkPointObj, "rssi_compensate"));
					checkPoint.setAreaid(PublicMethod.getJSONToLong(checkPointObj, "areaid"));
					checkPoint.setRef1(PublicMethod.getJSONToLong(checkPointObj, "ref1"));
					checkPoint.setRef1_pos(PublicMethod.getJSONToLong(checkPointObj, "ref1_pos"));
					checkPoint.setRef2(PublicMethod.getJSONToLong(checkPointObj, "ref2"));
					checkPoint.setRef2_pos(PublicMethod.getJSONToLong(checkPointObj, "ref2_pos"));
					checkPoint.setRef3(PublicMethod.getJSONToLong(checkPointObj, "ref3"));
					checkPoint.setRef3_pos(PublicMethod.getJSONToLong(checkPointObj, "ref3_pos"));
					checkPoint.setCheckIn(false);
					JSONObject areaObj1 = checkPointObj.getJSONObject("area");
					Area area1 = new Area();
					area1.setId(PublicMethod.getJSONToLong(areaObj1, "id"));
					area1.setName(PublicMethod.getJSONToString(areaObj1, "name"));
					area1.setType(PublicMethod.getJSONToInteger(areaObj1, "type"));
					area1.setDetailId(PublicMethod.getJSONToLong(areaObj1, "detailid"));
					area1.setParentAreaId(PublicMethod.getJSONToLong(areaObj1, "parent_area_id"));
					checkPoint.setArea(area1);
					CheckPointsDatabaseAgent.getInstance(context).addCheckPoint(checkPoint);
				}
				// The saved list is passed back only after all new checkpoints are inserted, and
				// only when it is non-empty.
				if(checkIns!=null && checkIns.size() > 0){
					CheckPointsDatabaseAgent.getInstance(context).updateCheckOutByAreaIds(1, checkIns);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			/**
			 * 保存主导MCheckPoint
			 */
			try{
				JSONArray mcheckPointArray = jsonObj.getJSONArray("mcheckpoints");				
				JSONObject mcheckPointObj = null;
				long main_beacon_id,area_id,mcp_id;
				String near_mcp_beacon_ids;
				float range;
				JSONObject areaObj2 = null;
				// Area ids whose old main checkpoints have already been deleted during this
				// response. Several entries with the same area id then delete only once, so all of
				// them are kept. The long is boxed to Long for the list.
				ArrayList finishedAreaIds = new ArrayList();
				StringBuffer auxBeaconBuffer = new StringBuffer();
				for(int i=0;i<mcheckPointArray.length();i++){
					mcheckPointObj = mcheckPointArray.getJSONObject(i);
					main_beacon_id = PublicMethod.getJSONToLong(mcheckPointObj, "main_beacon_id");
					JSONArray aux_beacon_ids = mcheckPointObj.getJSONArray("aux_beacon_ids");
					area_id = PublicMethod.getJSONToLong(mcheckPointObj, "area_id");
					mcp_id = PublicMethod.getJSONToLong(mcheckPointObj, "mcp_id");
					near_mcp_beacon_ids = PublicMethod.getJSONToString(mcheckPointObj, "near_mcp_beacon_ids");
					range = PublicMethod.getJSONToFloat(mcheckPointObj, "range");
					MCheckPoint mcheckPoint = new MCheckPoint();
					if(!finishedAreaIds.contains(area_id)){
						finishedAreaIds.add(area_id);
						MCheckPointDatabaseAgent.getInstance(context).deleteOMCheckPointByAreaId(area_id);
					}
					mcheckPoint.setAreaId(area_id);
					mcheckPoint.setMainBeaconId(main_beacon_id);
					// Each aux id is wrapped by commas, e.g. ["5","7"] gives ",5,7,". An empty
					// array gives "" because the closing comma is added only when something was
					// appended.
					auxBeaconBuffer.setLength(0);
					for(int j=0;j<aux_beacon_ids.length();j++){
						auxBeaconBuffer.append(",").append(aux_beacon_ids.getString(j));
					}
					if(auxBeaconBuffer.length()>0){
						auxBeaconBuffer.append(",");
					}
					mcheckPoint.setAuxBeaconIds(auxBeaconBuffer.toString());
					mcheckPoint.setMcpId(mcp_id);
					mcheckPoint.setNearMcpBeaconId(near_mcp_beacon_ids);
					mcheckPoint.setRange(range);
					areaObj2 = mcheckPointObj.getJSONObject("area");
					Area area2 = new Area();
					area2.setId(PublicMethod.getJSONToLong(areaObj2, "id"));
					area2.setName(PublicMethod.getJSONToString(areaObj2, "name"));
					area2.setType(PublicMethod.getJSONToInteger(areaObj2, "type"));
					area2.setDetailId(PublicMethod.getJSONToLong(areaObj2, "detailid"));
					area2.setParentAreaId(PublicMethod.getJSONToLong(areaObj2, "parent_area_id"));					
					mcheckPoint.setArea(area2);
					mcheckPoint.setAreaName(area2.getName());
					mcheckPoint.setCheckIn(false);
					MCheckPointDatabaseAgent.getInstance(context).addMCheckPoint(mcheckPoint);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			/**
			 * 更新数据库后，更新缓存
			 */
			BeaconCacheManager.getInstance().initBeacons(context);
			BeaconCacheManager.getInstance().initCheckPoint(context);
			// Resets the values that getCheckPoint and updateCheckPointInfo send with their next
			// request.
			PreferenceUtil.setStringValue("lastbeaconinfotime", "", context);
			PreferenceUtil.setIntValue("lastbeaconnum", 0, context);
			/**
			 * 调试信息
			 */
			if(InitGalronorBeacon.IS_DEBUG){
				// In debug mode the raw response is kept in preferences under the range area id.
				PreferenceUtil.setStringValue(String.valueOf(rangeArea.getId()), result, context);
			}
			/**
			 * 如果有Checkpoint更新的话，重新设置CheckIn的逻辑
			 */
			BeaconScanProccessManager.getInstance().setBeaconCheckIn(); 
			
		}catch(Exception e){
			// Any failure that reaches this catch is only printed, and the caches are not reloaded
			// for this response.
			e.printStackTrace();
		}
	}
	
	/**
	 * True from the moment a getCheckPoint or updateCheckPointInfo request is sent until
	 * CallBackRequest's finally block runs. It is static, so all instances share it.
	 */
	static boolean updating = false;
	
	/**
	 * Sends the account request; GetBeaconCallBackRequest handles the reply asynchronously.
	 */
	public synchronized void getBeaconByDevAccount(Context context,AppManager manager){
		HttpRequestMethod.getInstance().getWeChatBeaconList(context,manager,"", new GetBeaconCallBackRequest(manager,context));
	}

	/**
	 * Returns a beacon that is known and still fresh, or whatever was found while a request is
	 * already in flight, which can be null or stale. Returns null when this call starts a request.
	 * Example: an unknown key not in beaconKeys, with updating false, starts a request and returns
	 * null. On an exception it returns whatever was found so far.
	 */
	public synchronized Beacon getCheckPoint(Context context, String uuid,
			int method, int major, int minor, int range, int txPower,
			int number, String macString) {
		LogUtil.v("Synchronized", "开始根据UUID,major和minor判断是否需要更新beacon,Minor="+minor);
		Beacon beacon = null;
		try {
			String tempUuid = new StringBuilder(uuid.toUpperCase(Locale.ENGLISH)).append(":")
					.append(major).append(":").append(minor).toString();
			beacon = BeaconCacheManager.getInstance().getCacheBeaconByKey(
					tempUuid);
			LogUtil.v("Synchronized", "获取BeaconCache是否为空:" + (beacon == null)+",Minor="+minor);
			// On a cache miss the database is tried, and a hit is cached so later lookups skip the
			// database.
			if (beacon == null) {
				beacon = BeaconDatabaseAgent.getInstance(context)
						.findBeaconByMajorAndMinor(uuid, major, minor);
				if (beacon != null) {
					BeaconCacheManager.getInstance().addCacheBeaconByKey(
							tempUuid, beacon);
				}
			}
			LogUtil.v("Synchronized", "获取数据库是否为空:" + (beacon == null)+",Minor="+minor);
			// This key was already requested and the server returned nothing for it, so no new
			// request is made.
			if (beacon == null && beaconKeys.contains(tempUuid)) {
				return null;
			}
			// Read before the updating check; they are only used as request parameters.
			String timeString = PreferenceUtil.getStringValue("lastbeaconinfotime", "", context);
			int number_info = PreferenceUtil.getIntValue("lastbeaconnum", 0, context);
			
			if (updating) {
				return beacon;
			}
			if (beacon == null) {
				LogUtil.v("Synchronized", "当前Beacon信息为Null,Minor="+minor);
				updating = true;
				HttpRequestMethod.getInstance().getCheckPoint(uuid.toUpperCase(Locale.ENGLISH), method, major,
						minor, range, txPower, number, macString, timeString, number_info,
						new CallBackRequest(tempUuid,context));
			} else {
				RangeArea rangeArea = RangeAreaDatabaseAgent.getInstance(
						context).findRangeAreaByRangeAreaId(
						beacon.getRangeareaid());
				String logMsg = "当前时间为："+System.currentTimeMillis();
				if (rangeArea != null) {
					logMsg+=",更新时间为:"+rangeArea.getValiddatetime();
				}
				LogUtil.v("Synchronized", logMsg);
				// Refresh when the update time has passed, when the beacon refers to a range area
				// that is not stored, or when that area's valid time has passed. The last clause
				// covers beacons with no range area whose update time is at least 86,400,000 ms
				// (24 h) old. The beacon == null clause cannot be true in this branch.
				if (beacon == null
						|| beacon.getUpdateTime() <= System.currentTimeMillis()
						|| (beacon.getRangeareaid()>0 && rangeArea == null)
						|| (rangeArea != null && rangeArea.getValiddatetime() <= System.currentTimeMillis())
						|| (beacon.getRangeareaid()<=0 && System.currentTimeMillis()>=beacon.getUpdateTime()+1000*3600*24)) {
					updating = true;
					LogUtil.v("Synchronized", "当前达到了需要更新Beacon的时间,Minor="+minor);
					HttpRequestMethod.getInstance().getCheckPoint(uuid.toUpperCase(Locale.ENGLISH), method,
							major, minor, range, txPower, number, macString,
							timeString, number_info, new CallBackRequest(tempUuid,context));

				} else {
					// A fresh beacon is returned without contacting the server.
					return beacon;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return beacon;
		}finally{
			LogUtil.v("Synchronized", "结束根据UUID,major和minor判断是否需要更新beacon,Minor="+minor);
		}
		// Reached after a request was started in either branch.
		return null;
	}
	
	/**
	 * Sends a request for the key without the cache, database or expiry checks that getCheckPoint
	 * makes. It still does nothing while another request is marked as in flight.
	 */
	public synchronized void updateCheckPointInfo(Context context, String uuid,
			int method, int major, int minor, int range, int txPower,
			int number, String macString) {
		if(updating){
			return;
		}
		updating = true;
		String tempUuid = new StringBuilder(uuid.toUpperCase(Locale.ENGLISH)).append(":")
				.append(major).append(":").append(minor).toString();
		String timeString = PreferenceUtil.getStringValue("lastbeaconinfotime", "", context);
		int number_info = PreferenceUtil.getIntValue("lastbeaconnum", 0, context);
		HttpRequestMethod.getInstance().getCheckPoint(uuid.toUpperCase(Locale.ENGLISH), method, major,
				minor, range, txPower, number, macString, timeString, number_info,
				new CallBackRequest(tempUuid,context));
	}

	/**
	 * Handles replies to the getCheckPoint requests; key is the beacon key the request was made
	 * for, and is passed on to resloveResponseJson.
	 */
	static class CallBackRequest implements ICallBackRequest {
	  private String key;
	  private Context context;

	  public CallBackRequest(String key,Context c) {
		 this.key = key;
	     this.context = c;
	  }

	  @Override
	  public void setInteractServerResult(int resultInt, String result) {
	      // Every non-success status resets MonitoringCheckPointService.lastUpdateBeaconShow to 0.
	      if (resultInt != HttpRequestServer.REQUEST_STATUS_SUCCESS) {
	        MonitoringCheckPointService.lastUpdateBeaconShow=0;
	      }

	        try {
	        	switch (resultInt) {
	          /**
	           * 发送成功，并返回结果进行解析
	           */
	          case HttpRequestServer.REQUEST_STATUS_SUCCESS:
	        	  try {
							SynchronizedBeacon.resloveResponseJson(context, result, key);
							// Cached beacon shows are cleared after the database rewrite, and also
							// after a failed parse, since resloveResponseJson catches its own
							// exceptions.
							BeaconCacheManager.getInstance().clearCacheBeaconShow();
						} catch (Exception e) {
							e.printStackTrace();
						}
	        	  break;
	        	/**
	        	 * 发送失败
	        	 */
	          case HttpRequestServer.REQUEST_STATUS_FAIL:          
	        	if(InitGalronorBeacon.IS_DEBUG){
	        		// The localized "request_fail" resource is looked up by name and formatted
	        		// with the server result; this happens only in debug mode.
	        		LogUtil.v("SynchronizedBeacon", "Key="+key+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_fail")),result));
	        	}
	        	break;
	          /**
	           * 出现异常
	           */
	          case HttpRequestServer.REQUEST_STATUS_ERROR:
	        	if(InitGalronorBeacon.IS_DEBUG){
	        		LogUtil.v("SynchronizedBeacon", "Key="+key+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_error")),result));
	        	}
	        	break;
	        }
	        } catch (Exception e) {
	          e.printStackTrace();
	        } finally {
	          // Runs for every status, including one no case matches and any exception, so later
	          // lookups can start a new request.
	          SynchronizedBeacon.updating = false;
	        }
	  }

	}

	/**
	 * Handles the reply to getBeaconByDevAccount; manager supplies the app id that the stored
	 * beacons are tied to.
	 */
	static class GetBeaconCallBackRequest implements ICallBackRequest{
		private AppManager manager;
		private Context context;
		public GetBeaconCallBackRequest(AppManager manager, Context c){
			this.manager = manager;
			this.context = c;
		}
		@Override
		public void setInteractServerResult(int status, String result) {
			switch (status) {
			/**
			 * 发送成功，并返回结果进行解析
			 */
			case HttpRequestServer.REQUEST_STATUS_SUCCESS:
				try{
					JSONObject jsonObj=new JSONObject(result);
					JSONObject statusObj = jsonObj.getJSONObject("serverStatus");
					// Only a reply whose serverStatus code is 0 changes the database; any other
					// code is ignored.
					if(PublicMethod.getJSONToInteger(statusObj, "code")==0){
						// The array is read before the delete below, so a reply without "beacons"
						// leaves this app's stored beacons untouched.
						JSONArray beaconUuidsArray = jsonObj.getJSONArray("beacons");
						Beacon beacon = null;
						/**
						 * 首先删除AppId下所有的Beacon
						 */
						BeaconDatabaseAgent.getInstance(context).deleteBeaconByAppId(manager.getAppId());
						for(int i=0;i<beaconUuidsArray.length();i++){
							JSONObject beaconObj = beaconUuidsArray.getJSONObject(i);
							beacon = new Beacon();
							beacon.setUuid(PublicMethod.getJSONToString(beaconObj, "beaconUuid"));
							beacon.setMajor(PublicMethod.getJSONToInteger(beaconObj, "beaconMajor"));
							beacon.setMinor(PublicMethod.getJSONToInteger(beaconObj, "beaconMinor"));
							beacon.setRxp(PublicMethod.getJSONToInteger(beaconObj, "rxp"));
							beacon.setRange(PublicMethod.getJSONToFloat(beaconObj, "range"));
							// These beacons get a fixed height of 2.7, and no range area id or
							// update time is set on them.
							beacon.setHeight(2.7f);
							beacon.setAppId(manager.getAppId());
							BeaconDatabaseAgent.getInstance(context).addBeacon(beacon);
						}
						/**
						 * 设置监听
						 */
						JSONArray monitorUuidArray=jsonObj.getJSONArray("monitorUuidList");
						for(int i=0;i<monitorUuidArray.length();i++){
							String uuid = monitorUuidArray.getString(i);
							// Each UUID is used as both of the Region's string arguments, with -1
							// for both numeric ones; the region is stored and then ranging starts
							// for it.
							Region region = new Region(uuid,uuid,-1,-1,"");
							RegionDatabaseAgent.getInstance(context).addOrUpdateRegion(region);
							BeaconScanProccessManager.getInstance().startRangingBeacon(region);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			/**
			 * 发送失败
			 */
			case HttpRequestServer.REQUEST_STATUS_FAIL:				
	    		if(InitGalronorBeacon.IS_DEBUG){
	               LogUtil.v("SynchronizedBeacon", "Key="+manager.getAppId()+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_fail")),result));
	    		}
	    		break;
	    	/**
	    	 * 出现异常
	    	 */
			case HttpRequestServer.REQUEST_STATUS_ERROR:
				if(InitGalronorBeacon.IS_DEBUG){
	    	       LogUtil.v("SynchronizedBeacon", "Key="+manager.getAppId()+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_error")),result));
				}
				break;
			}

		}		
	}
}
