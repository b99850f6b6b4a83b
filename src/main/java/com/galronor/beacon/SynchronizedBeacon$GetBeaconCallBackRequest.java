package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.database.BeaconDatabaseAgent;
import com.galronor.beacon.database.RegionDatabaseAgent;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.HttpRequestServer.ICallBackRequest;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PublicMethod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the developer-account beacon list and replaces every beacon stored under the manager's
 * app id.
 */
class SynchronizedBeacon$GetBeaconCallBackRequest implements ICallBackRequest{
	private AppManager manager;
	private Context context;
	public SynchronizedBeacon$GetBeaconCallBackRequest(AppManager manager, Context c){
		this.manager = manager;
		this.context = c;
	}
	@Override
	public void setInteractServerResult(int status, String result) {
		switch (status) {
		/**
		 * 发送成功，并返回结果进行解析
		 */
		case 1:
			try{
				JSONObject jsonObj=new JSONObject(result);
				JSONObject statusObj = jsonObj.getJSONObject("serverStatus");
				// Only code 0 changes anything; other codes leave the stored data as it is.
				if(PublicMethod.getJSONToInteger(statusObj, "code")==0){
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
						// Fixed at 2.7 because this reply carries no height.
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
						// Each uuid is stored as a region and ranged immediately; uuid also serves
						// as the region's name.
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
		case 2:				
    		// Failures are only logged in debug builds; no retry is made here.
    		if(InitGalronorBeacon.IS_DEBUG){
               LogUtil.v("SynchronizedBeacon", "Key="+manager.getAppId()+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_fail")),result));
    		}
    		break;
    	/**
    	 * 出现异常
    	 */
		case 3:
			if(InitGalronorBeacon.IS_DEBUG){
    	       LogUtil.v("SynchronizedBeacon", "Key="+manager.getAppId()+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_error")),result));
			}
			break;
		}
		
	}		
}
