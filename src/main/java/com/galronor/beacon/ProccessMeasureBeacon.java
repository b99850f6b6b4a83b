/*
 * Processes beacon readings taken one at a time from the shared queue
 * `MonitoringCheckPointService.measureQueue` on a dedicated thread. Each queue entry is an
 * Object[] of {Beacon, CheckPoint, BeaconShowModel}, and which of the last two are null picks the
 * handler: a per-beacon distance-trend check-in/out, a proximity "beacon show" state machine that
 * may fetch content from a server, an area check-in counter for checkpoints whose beacon carries
 * one fixed UUID, or a measurement history passed on to the service's `doCheckINOUT`. Handlers
 * keep their state in maps and fields of the owning service, each guarded by synchronizing on that
 * map. When the queue is empty the thread waits on its own monitor, so producers must call
 * `proccessMeasureBeaconNotify` after enqueuing.
 */
package com.galronor.beacon;

import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.BeaconShowModel;
import com.galronor.beacon.model.CheckPoint;
import com.galronor.beacon.model.MCheckPoint;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.Constants.CheckInState;
import com.galronor.beacon.util.HttpRequestMethod;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PublicMethod;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Intended to run as a single consumer: the head entry stays in the queue while it is handled and
 * is removed only afterwards.
 */
public class ProccessMeasureBeacon extends Thread{
	private static final String TAG = "MonitoringCheckPointService";

	public ProccessMeasureBeacon(MonitoringCheckPointService service) {
		this.service = service;
	}
	/**
	 * Owner of all shared state (`lastPointMap`, `checkedStateMap`, `lastSeenMap`,
	 * `lastShowModel`, `measureHistory`); every handler reads and writes it.
	 */
	final MonitoringCheckPointService service;

	/**
	 * Keeps up to 20 recent readings per beacon and needs at least 4. It fits the last four
	 * distances with `straightLineNear`, using |result[0]| as the fit strength and the sign of
	 * result[2] as the direction. It then triggers check-in or check-out depending on the beacon's
	 * current checked state in `checkedStateMap`.
	 */
	public void checkMeasuredBeacon32AndWeChat(Beacon proccessBeacon){
		synchronized (service.lastPointMap) {
		try{
    		String key  = proccessBeacon.getUuid() +":"+proccessBeacon.getMajor()+":"+proccessBeacon.getMinor();
    		// Lowercasing makes the same beacon reported with different UUID casing share one
    		// history list.
    		key = key.toLowerCase(Locale.ENGLISH);
    		ArrayList<Beacon> lastCheckPointBeacon = service.lastPointMap.get(key);
    		if(lastCheckPointBeacon==null){
    			lastCheckPointBeacon = new ArrayList<Beacon>();
    		}
    		lastCheckPointBeacon.add(proccessBeacon);
    		int size = lastCheckPointBeacon.size();
    		int pointNumber = 4;
    		// Only one reading is added per call, so dropping one oldest entry keeps the list at
    		// 20 at most.
    		if(size > 20){
    			lastCheckPointBeacon.remove(0);
    			size = lastCheckPointBeacon.size();
    		}
    		// The put is needed when the list was just created; for an existing list it re-stores
    		// the same object.
    		service.lastPointMap.put(key, lastCheckPointBeacon);
    		//获取最后4个元素
    		if(size < 4){
    			LogUtil.v(TAG,"UUID="+proccessBeacon.getUuid()+",Minor="+proccessBeacon.getMinor()+"收集点数不足");
    			return;
    		}
    		float []cpDistants = new float[4]; 
    		float minValue = 0; 
    		StringBuffer measureTimes = new StringBuffer();
    		// Takes the four newest readings in time order, so index 3 is the latest.
    		for(int i=0;i<4;i++){ 
    			Beacon temp =  lastCheckPointBeacon.get(size-4+i);
    			cpDistants[i]=temp.getDistance(); 
    			measureTimes.append(String.format("%.2f", cpDistants[i])).append(",");
    			// Zero serves as the "not yet set" marker, so a distance of exactly 0 is replaced
    			// by the next reading rather than kept as the minimum.
    			if(minValue ==0){
    				minValue = cpDistants[i];
    			}else{
    				minValue = Math.min(minValue, cpDistants[i]);
    			}
    		}
    		LogUtil.v(TAG, "Distance="+measureTimes.toString());
    		float [] myResult = MonitoringCheckPointService.straightLineNear(cpDistants,pointNumber,0,0);
			float cpr = myResult[0];
			float cpa = myResult[1];
			float cpb = myResult[2];
			
			// Absolute value of the fit strength, compared against 0.75 below.
			float max = cpr>=0?cpr:0-cpr;
			long checkId = proccessBeacon.getId();
			//判断是否已经执行过签到操作
			boolean isWeChatCheckIn = false;
			// A key seen for the first time is recorded as not checked in, so the check-in branch
			// runs for it.
			synchronized (service.checkedStateMap) {
				Boolean checkedStateMap = service.checkedStateMap.get(key);
				if(checkedStateMap!=null){
					isWeChatCheckIn = checkedStateMap.booleanValue();
				}else{
					service.checkedStateMap.put(key, false);
				}
			}
			LogUtil.outputDebugWeChat(isWeChatCheckIn, 0, proccessBeacon.getId(), "cpDistants="+measureTimes.toString()+"pointNumber="+pointNumber+",cpa="+String.format("%.2f", cpa)+",cpb="+String.format("%.2f", cpb)+",cpr"+String.format("%.2f", cpr),Constants.sdf4.format(new Date()));
			if(isWeChatCheckIn==false){
				boolean isCheckInTrigged = false;
				// Example: distances 6,5,4,3 have their last two at 4 and 3, both under 5, so
				// check-in fires through the second branch whatever the fit gives.
				if(max>0.75 && cpb < 0 && minValue < 5f){
					isCheckInTrigged = true;
				}else if(cpDistants[3]<5f && cpDistants[2]<5f){
					isCheckInTrigged = true;
				}
				LogUtil.outputDebugWeChat(isCheckInTrigged, 0, checkId, "cpDistants="+measureTimes.toString()+",pointNumber="+pointNumber+",cpa="+String.format("%.2f", cpa)+",cpb="+String.format("%.2f", cpb)+",cpr"+String.format("%.2f", cpr)+" checkin trigged "+isCheckInTrigged,Constants.sdf4.format(new Date()));
				if(isCheckInTrigged){
					service.checkWeChatInOutTrigged(proccessBeacon, key,true);
				}
			}else if(isWeChatCheckIn==true){
				boolean isCheckOutTrigged = false;
				// Trend exit: strong fit, positive direction and latest reading beyond 10.
				if(max>0.75 && cpb > 0f && cpDistants[pointNumber-1] > 10f){
					isCheckOutTrigged = true;
				}else if(cpDistants[pointNumber-1] > 10f && cpDistants[pointNumber-2] > 10f && cpDistants[pointNumber-3] > 10f){
					isCheckOutTrigged = true;
				}else if(minValue >5){
					isCheckOutTrigged = true;
				}
				LogUtil.outputDebugWeChat(!isCheckOutTrigged, 0, checkId, "cpDistants="+measureTimes.toString()+"pointNumber="+pointNumber+",cpa="+String.format("%.2f", cpa)+",cpb="+String.format("%.2f", cpb)+",>cpr"+String.format("%.2f", cpr)+" checkout trigged "+isCheckOutTrigged,Constants.sdf4.format(new Date()));
				if(isCheckOutTrigged){
					service.checkWeChatInOutTrigged(proccessBeacon, key,false);
				}
			}
			
    	}catch(Exception e){
    		LogUtil.v(TAG, "判断32以及微信CheckInOut异常,异常原因为:"+e.getMessage());
    		e.printStackTrace();
    	}
		}
	}
	
	/**
	 * Tracks how consistently a beacon is near. A per-beacon counter (nearDistance) in
	 * `lastSeenMap` goes up on near readings and down on far ones. When it reaches 2 for a beacon
	 * other than the current show, show content is requested from the server, and `lastShowModel`
	 * is updated.
	 */
	public void proccessBeaconShow(BeaconShowModel showModel,Beacon proccessBeacon){
		synchronized (service.lastSeenMap) {
			// The timestamp is static, so across all instances the checkpoint re-sync runs at most
			// once per hour (3,600,000 ms).
			if(System.currentTimeMillis()-MonitoringCheckPointService.lastUpdateBeaconShow>=1000*60*60l){
				MonitoringCheckPointService.lastUpdateBeaconShow = System.currentTimeMillis();
				SynchronizedBeacon.getInstance().getCheckPoint(service, proccessBeacon.getUuid(), 0, proccessBeacon.getMajor(), proccessBeacon.getMinor(), 34345, 0, 0, "");
			}
			long keyBeaconId = showModel.getBeaconId();
			BeaconShowModel tempBeaconShow = service.lastSeenMap.get(keyBeaconId);
			
			LogUtil.outBeaconShowToOutLog(TAG,"检测是否已经处理过BeaconShow,Minor="+proccessBeacon.getMinor()+",TempBeaconShow is Null "+(tempBeaconShow==null)+",与Beacon距离："+proccessBeacon.getDistance()+",开始Show的距离:"+showModel.getGate()+",Date="+proccessBeacon.getDate());
			
			// The entry gate grows with mounting height: gate 10 and height 4.5 give 10 +
			// (4.5-2.5)*2 = 14, and height 2.5 leaves the gate unchanged.
			float beaconShowGate = showModel.getGate()+(proccessBeacon.getHeight()-2.5f)*2;
			if(proccessBeacon.getDistance()>beaconShowGate){
				// Leaving counts only well beyond the gate: gate 10 and height 4 need more than
				// 10*2 + 2 = 22, or any distance over 35. Readings between the two limits change
				// nothing.
				if(tempBeaconShow!=null&&(proccessBeacon.getDistance()>(showModel.getGate()*2+proccessBeacon.getHeight()/2)||proccessBeacon.getDistance()>35)){//离开
					int nearDistance = tempBeaconShow.getNearDistance();
					nearDistance=nearDistance-1;
					// Acts as hysteresis: a stored count of 1 becomes 0 and is kept, and only the
					// next far reading (0 to -1) clears the show.
					if(nearDistance<0){
						service.lastSeenMap.clear();
						LogUtil.outBeaconShowToOutLog(TAG,"清空当前BeaconShow,Minor="+proccessBeacon.getMinor()+",TempBeaconShow is Null "+(tempBeaconShow==null)+",与Beacon距离："+proccessBeacon.getDistance()+",开始Show的距离:"+showModel.getGate()+",Date="+proccessBeacon.getDate());
						service.lastShowModel = new BeaconShowModel();
						BeaconCacheManager.getInstance().setCurrentBeaconShow(null);				
					}else{
						showModel.setNearDistance(nearDistance);
						service.lastSeenMap.clear();
						service.lastSeenMap.put(keyBeaconId, showModel);
					}
				}
				return;
			}
			
			BeaconShowModel currentBeaconShow = service.lastShowModel;
			// Locks the model object current at this moment; `lastShowModel` may later be
			// replaced, and a new lock object comes with it.
			synchronized (currentBeaconShow) {
				long currentBeaconId = service.lastShowModel.getBeaconId();
				// Hold time grows with height: height 4 gives 1500 + 1500 = 3000 ms.
				long lastDelayTime =1500l;
				if(proccessBeacon.getHeight()>2.5){
					lastDelayTime = 1500l+(long)((proccessBeacon.getHeight()-2.5)*1000);
				}
				// While the current show's beacon was seen within the hold time, readings of any
				// other beacon are ignored.
				if(currentBeaconId >0&& (System.currentTimeMillis()-service.lastShowModel.getBeacon().getDate())<=lastDelayTime){
					if(currentBeaconId!=showModel.getBeaconId()){
						LogUtil.outBeaconShowToOutLog(TAG,"BeaconShow不进行处理,Minor="+proccessBeacon.getMinor()+",TempBeaconShow is Null "+(tempBeaconShow==null)+",与Beacon距离："+proccessBeacon.getDistance()+",开始Show的距离:"+showModel.getGate()+",Date="+proccessBeacon.getDate());
						return;
					}
				}
				// Within half the gate of the shown beacon, the seen map is reset to hold only
				// that show.
				if(currentBeaconId >0&& currentBeaconId == proccessBeacon.getId()&& proccessBeacon.getDistance()<=showModel.getGate()/2){
					service.lastSeenMap.clear();
					service.lastSeenMap.put(currentBeaconId, service.lastShowModel);
				}
			}
			// First near reading of this beacon starts the count at 1.
			if(tempBeaconShow==null){//第一次进入
				LogUtil.outBeaconShowToOutLog(TAG,"第一次处理BeaconShow,Minor="+proccessBeacon.getMinor()+",TempBeaconShow is Null "+(tempBeaconShow==null)+",与Beacon距离："+proccessBeacon.getDistance()+",开始Show的距离:"+showModel.getGate()+",Date="+proccessBeacon.getDate());
				showModel.setNearDistance(1);
				service.lastSeenMap.put(keyBeaconId, showModel);
			}else{
				// At 2 or more the beacon is already established, so only the current show is
				// refreshed.
				if(tempBeaconShow.getNearDistance()<2){
					// In the background the counter is not advanced, so the request waits until
					// the app is in front.
					if(PublicMethod.getCurrentIsBackground(service, BeaconScanProccessManager.getInstance().getAppManagers())){
						LogUtil.outBeaconShowToOutLog(TAG,"当前未打开APP,不进行BeaconShow,Minor="+proccessBeacon.getMinor()+",TempBeaconShow is Null "+(tempBeaconShow==null)+",与Beacon距离："+proccessBeacon.getDistance()+",开始Show的距离:"+showModel.getGate()+",Date="+proccessBeacon.getDate());
					}else{
						int nearDistance = tempBeaconShow.getNearDistance();
						nearDistance=nearDistance+1;
						showModel.setNearDistance(nearDistance);
						// A request is made only on the step to exactly 2 and only for a beacon
						// that is not already the current show.
						if(nearDistance==2&&service.lastShowModel.getBeaconId()!=showModel.getBeaconId()){
							try{
								LogUtil.outBeaconShowToOutLog(TAG,"向服务器请求BeaconShow消息:"+showModel.getName()+",URL="+showModel.getShowUrl()+",当前BeaconShow="+service.lastShowModel.getShowUrl()+",Date="+proccessBeacon.getDate());
								boolean isRequest = true;
								// A null content or name on either model throws here, and the
								// request is then made anyway.
								try{
									if(service.lastShowModel!=null && service.lastShowModel.getContent().equalsIgnoreCase(showModel.getContent())
									&& service.lastShowModel.getName().equalsIgnoreCase(showModel.getName())){
										isRequest = false;
									}
								}catch(Exception e){
									isRequest = true;
									LogUtil.v(TAG, "Beacon Show isRequest=true");
								}
								if(isRequest){
									// The reply arrives later in `BeaconShowCallBack`; the seen
									// map is narrowed to this beacon right away.
									HttpRequestMethod.getInstance().getBeaconShow2(service, keyBeaconId, new BeaconShowCallBack(keyBeaconId, showModel));
									service.lastSeenMap.clear();
									service.lastSeenMap.put(keyBeaconId, showModel);
								}
								// Runs whether or not a request was sent, so the local model can
								// become current before the server reply.
								updateCurrentBeaconShow(showModel);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							service.lastSeenMap.put(keyBeaconId, showModel);
						}
					}
				}else{
					updateCurrentBeaconShow(showModel);
				}
			}
		}
	}
	/**
	 * Applies a server reply for one beacon, stamped with the id and near count captured when the
	 * request was made.
	 */
	class BeaconShowCallBack extends CallBack{

		private long showBeaconId;
		private BeaconShowModel showModel;
		
		public BeaconShowCallBack(long keyBeaconId, BeaconShowModel showModel) {
			super();
			this.showBeaconId = keyBeaconId;
			this.showModel = showModel;
		}
		/**
		 * Replies that are not a `BeaconShowModel` are ignored. A reply is accepted when the
		 * request-time count was above 1, or when it has the same minor as the current show with a
		 * newer date or a shorter distance.
		 */
		@Override
		public void execute(Object obj) {
			try{
				BeaconShowModel currentBeaconShowModel = null;
				if(obj instanceof BeaconShowModel){
					currentBeaconShowModel = (BeaconShowModel)obj;
				}
				if(currentBeaconShowModel!=null){
					currentBeaconShowModel.setBeaconId(this.showBeaconId);
					LogUtil.outBeaconShowToOutLog(getClass().getSimpleName(),"接收服务器BeaconShow数据:"+currentBeaconShowModel.getName()+",URL="+currentBeaconShowModel.getShowUrl()+",SkipURL="+currentBeaconShowModel.getSkipUrl()+",当前BeaconShow="+service.lastShowModel.getShowUrl());
					if(this.showBeaconId!=currentBeaconShowModel.getBeaconId()){
						LogUtil.outBeaconShowToOutLog(getClass().getSimpleName(),"Beacon Id不一致不进行处理。当前信标："+this.showBeaconId+",服务器返回信标:"+currentBeaconShowModel.getBeaconId());
						return;
					}
					BeaconShowModel lastBeaconShow = service.lastShowModel;
					boolean isBeaconShow = false;
					if( showModel.getNearDistance()>1){
						isBeaconShow = true;
					}else if( currentBeaconShowModel.getBeacon().getMinor()==lastBeaconShow.getBeacon().getMinor()){
						long apiBeaconDate = currentBeaconShowModel.getBeaconDate();
						if(apiBeaconDate>lastBeaconShow.getBeaconDate() || currentBeaconShowModel.getBeacon().getDistance()<lastBeaconShow.getBeacon().getDistance()){
							isBeaconShow = true;
						}
					}
					if(isBeaconShow){//更新当前Beacon Show信息
						currentBeaconShowModel.setNearDistance(showModel.getNearDistance());
						// The accepted reply takes over the request-time near count, becomes the
						// current show, is published to the cache, and becomes the only seen-map
						// entry.
						service.lastShowModel = currentBeaconShowModel;
						BeaconCacheManager.getInstance().setCurrentBeaconShow(service.lastShowModel );
						service.lastSeenMap.clear();
						service.lastSeenMap.put(showBeaconId, service.lastShowModel);
						LogUtil.outBeaconShowToOutLog(getClass().getSimpleName(),"当前更新BeaconShow消息:"+currentBeaconShowModel.getName()+",URL="+currentBeaconShowModel.getShowUrl()+",当前BeaconShow="+service.lastShowModel.getShowUrl()+",Date="+currentBeaconShowModel.getBeaconDate());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Distances are judged against multiples of 20: beyond 60 a reading is ignored, within 15 it
	 * counts toward entry, and within 20 it refreshes an existing check-in. Readings are collected
	 * per area in `mapBeacon`, and check-in fires once more than 3 qualify.
	 */
	public void proccessCheck34MeasureBeacon(Beacon beacon,CheckPoint checkPoint){
		synchronized (MonitoringCheckPointService.mapBeacon) {
			int beaconAlias = 20;
			double distance = beacon.getDistance();
			boolean isCheckIn = BeaconCacheManager.getInstance().getMCheckPointAreaIsCheckIn(service,checkPoint.getCp());
			String msg = "CheckPointAreaId="+checkPoint.getAreaid()+",Distance="+distance+",Minor="+beacon.getMinor();
			LogUtil.outputDebugLog(isCheckIn,checkPoint.getAreaid(),checkPoint.getBeaconid(),msg,Constants.sdf4.format(System.currentTimeMillis()));
			if(distance>3*beaconAlias){
				return;
			}
			if(isCheckIn){//已经CheckIn
				MCheckPoint oneEntity = BeaconCacheManager.getInstance().getOMCheckPointByBeaconId(service, beacon.getId());
				// Secondary beacon ids count as absent when null, blank or a single comma; in that
				// case nothing is done while checked in.
				if(oneEntity.getAuxBeaconIds()==null||oneEntity.getAuxBeaconIds().trim().equals("")||oneEntity.getAuxBeaconIds().trim().equals(",")){
					return;
				}
				if(beacon.getDistance()<=beaconAlias){
					ProccessNotRssiBeacon34.getInstance().putLastCheckIn(checkPoint.getAreaid(), beacon,service);
				}
			}else{
				// Readings carrying the fixed UUID count only within 15 (0.75 * 20).
				if(beacon.getUuid().equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F634") && distance>0.75*beaconAlias){
					return;
				}
				long areaId = checkPoint.getAreaid();
				ArrayList<Beacon> beaconList = MonitoringCheckPointService.mapBeacon.get(areaId);
				// Only a fixed-UUID reading starts an area's list; readings with other UUIDs are
				// only appended to a list that already exists.
				if(beaconList==null && beacon.getUuid().equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F634")){
					beaconList = new ArrayList<Beacon>();
					beaconList.add(beacon);
					String msgNew = "新增检测到一个34信号,Minor="+beacon.getMinor()+",所属区域："+checkPoint.getAreaid();
					LogUtil.outputDebugLog(isCheckIn,checkPoint.getAreaid(),checkPoint.getBeaconid(),msgNew,Constants.sdf4.format(System.currentTimeMillis()));
				}else if(beaconList!=null && !beacon.getUuid().equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F634")){
					Beacon oldLastBeacon = beaconList.get(beaconList.size()-1);
					long d = System.currentTimeMillis()-oldLastBeacon.getDate();
					// If the newest stored reading is over 30 s old, the area's collection
					// restarts and this reading is dropped.
					if(d>30000){
						beaconList.clear();
						MonitoringCheckPointService.mapBeacon.remove(areaId);
						return;
					}
					beaconList.add(beacon);
					String msgNew = "新增检测到一个31信号,Minor="+beacon.getMinor()+",所属区域："+checkPoint.getAreaid();
					LogUtil.outputDebugLog(isCheckIn,checkPoint.getAreaid(),checkPoint.getBeaconid(),msgNew,Constants.sdf4.format(System.currentTimeMillis()));
				}
				if(beaconList!=null){
					int pagetIndex = 0;
					MCheckPoint oneEntity = BeaconCacheManager.getInstance().getOMCheckPointByBeaconId(service, beacon.getId());
					if(oneEntity!=null){
						// Same emptiness test as above; this branch handles checkpoints that list
						// secondary beacons.
						if(!(oneEntity.getAuxBeaconIds()==null||oneEntity.getAuxBeaconIds().trim().equals("")||oneEntity.getAuxBeaconIds().trim().equals(","))){
							String msgNew = "2检测34+31的CheckPoint不为空,不为空的信息为:"+beacon.getId();
							LogUtil.outputDebugLog(isCheckIn,checkPoint.getAreaid(),checkPoint.getBeaconid(),msgNew,Constants.sdf4.format(System.currentTimeMillis()));
							int beaconDeviceSize = beaconList.size();
							if(beaconDeviceSize>10){
								// Removing index 1 rather than 0 keeps the reading that started
								// the list while capping the list at 10.
								beaconList.remove(1);
								beaconDeviceSize = beaconList.size();
							}
							// count the recorded signals that are close enough
							for(int i=beaconDeviceSize-1;i>=0;i--){
								Beacon itemBean = beaconList.get(i);
								if(itemBean.getDistance()<=0.75*beaconAlias){
									pagetIndex++;
								}
							}
							MonitoringCheckPointService.mapBeacon.put(areaId, beaconList);
							// Example: with 5 stored readings at distances 3,10,16,8,12, four are
							// within 15, so 4 > 3 triggers check-in and the area's list is
							// discarded.
							if(pagetIndex>3){//CheckIn
								String msgNew2 = "3进入到区域"+checkPoint.getAreaid();
								LogUtil.outputDebugLog(true,checkPoint.getAreaid(),checkPoint.getBeaconid(),msgNew2,Constants.sdf4.format(System.currentTimeMillis()));
								BeaconCacheManager.getInstance().updateIsCheckInByAreaId34(service, true,oneEntity);
								beaconList.clear();
								MonitoringCheckPointService.mapBeacon.remove(areaId);
							}
						}else{
							// Skips re-adding the same reading object when the branch above
							// already appended it.
							if(beaconList.isEmpty() || beaconList.get(beaconList.size()-1)!=beacon){
								beaconList.add(beacon);
							}
							int pageNum = beaconList.size();
							long dateNumber = System.currentTimeMillis();
							// Iterates backwards so removing stale entries (over 60 s) does not
							// shift indexes still to be visited.
							for(int i=pageNum-1;i>=0;i--){
								Beacon itemBean = beaconList.get(i);
								long d = dateNumber-itemBean.getDate();
								if(d>60000){
									beaconList.remove(i);
								}
							}
							int beaconDeviceSize = beaconList.size();
							MonitoringCheckPointService.mapBeacon.put(areaId, beaconList);
							if(beaconDeviceSize>3){//CheckIn
								String msgNew2 = "1进入到区域"+checkPoint.getAreaid();
								LogUtil.outputDebugLog(true,checkPoint.getAreaid(),checkPoint.getBeaconid(),msgNew2,Constants.sdf4.format(System.currentTimeMillis()));
								BeaconCacheManager.getInstance().updateIsCheckInByAreaId34(service, true,oneEntity);
								beaconList.clear();
								MonitoringCheckPointService.mapBeacon.remove(areaId);
							}
						}
					}else{
						String msgNew = "检测34+31的CheckPoint为空,空的信息为:"+beacon.getId();
						LogUtil.outputDebugLog(isCheckIn,checkPoint.getAreaid(),checkPoint.getBeaconid(),msgNew,Constants.sdf4.format(System.currentTimeMillis()));
					}
				}
			}
		}
	}
	
	/**
	 * Groups readings per area and checkpoint key into `CheckPointMeasure` rounds. A new round
	 * starts once the last one is complete, and each completed round hands the whole history to
	 * `doCheckINOUT`.
	 */
	public void proccessCheckMeasureBeacon(Beacon proccessBeacon,CheckPoint checkPoint){
		synchronized (service.measureHistory) {
			long areaID = checkPoint.getAreaid();
			String key = areaID + ":" + checkPoint.getCp();
			ArrayList<CheckPointMeasure> measureHistory = service.measureHistory.get(key);
			CheckPointMeasure checkPointMeasure = null;
			if (measureHistory == null) {
				measureHistory = new ArrayList<CheckPointMeasure>();
				checkPointMeasure = new CheckPointMeasure();
				checkPointMeasure.initWithCheckPoint(checkPoint);
				measureHistory.add(checkPointMeasure);
			} else {
				checkPointMeasure = measureHistory.get(measureHistory.size() - 1);
			}
			if (checkPointMeasure.isCompleteMeasureCheckPoint()) {
				checkPointMeasure = new CheckPointMeasure();
				checkPointMeasure.initWithCheckPoint(checkPoint);
				measureHistory.add(checkPointMeasure);
			}
			// Returns true when this reading completes the round.
			boolean isCompleted = checkPointMeasure.addBeaconToCheckPoint(proccessBeacon);
			measureHistory.set(measureHistory.size() - 1, checkPointMeasure);
			service.measureHistory.put(key, measureHistory);
			if (isCompleted) {
				String debugMsg = checkPoint.getAreaid() + ",UUID="+ proccessBeacon.getUuid()+",Major="+proccessBeacon.getMajor()+",Minor=" + proccessBeacon.getMinor()+ ",Date=" + Constants.sdf2.format(proccessBeacon.getDate())+",RSSI="+proccessBeacon.getRssi()+",距离:"+proccessBeacon.getDistance();
				LogUtil.d(TAG, "开始检测区域"+debugMsg);
				service.doCheckINOUT(measureHistory, key, areaID, checkPoint.getBeaconid());
				LogUtil.d(TAG, "结束检测区域"+debugMsg);
			}
			// A reading closer than 3 times the floor value (floor 2 gives under 6) refreshes the
			// area's last check-in time.
			if(proccessBeacon.getDistance()<proccessBeacon.getFloor()*3){
				ProccessOutErrorCheckPoint.getInstance().updateLastCheckIn(areaID);
			}
		}
		// Debug builds keep raw readings for the areas currently being logged.
		if(InitGalronorBeacon.IS_DEBUG){
			long areaID = checkPoint.getAreaid();
			if(LogUtil.outLogAreaId==areaID || LogUtil.lastOutLogAreaId==areaID){
				synchronized (MonitoringCheckPointService.mSaveBeacon) {
					MonitoringCheckPointService.mSaveBeacon.add(proccessBeacon);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Wakes the run loop if it is waiting; locks the same thread object that
	 * `proccessMeasureBeaconWait` waits on.
	 */
	public synchronized void proccessMeasureBeaconNotify(){
		notify();
		LogUtil.v(TAG, "有可处理的CheckPoint进入处理状态");
	}
	
	/**
	 * The queue is checked under this monitor so that the loop does not wait while entries are
	 * already queued. An interrupt just ends the wait, and the loop checks the queue again.
	 */
	public synchronized void proccessMeasureBeaconWait(){
		try {
			if(MonitoringCheckPointService.measureQueue.size()>0){
				return;
			}
			LogUtil.v(TAG, "没有可处理的CheckPoint进入wait");
			wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The queue lock is held while an entry is handled, so producers that lock the queue block
	 * until the entry is finished. A null beacon ends the loop, and the finally block still
	 * removes that entry.
	 */
	@Override
	public void run(){
		while (true) {
			if(MonitoringCheckPointService.measureQueue.size()>0){
				try {
					synchronized (MonitoringCheckPointService.measureQueue) {
						Object[] objectInfo = MonitoringCheckPointService.measureQueue.get(0);
						Beacon proccessBeacon = (Beacon) objectInfo[0];
						//判断是Beacon Show还是Check In 段落
						if (proccessBeacon == null) {
							break;
						}
						CheckPoint checkPoint = (CheckPoint) objectInfo[1];
						BeaconShowModel showModel = (BeaconShowModel)objectInfo[2];
						// Neither checkpoint nor show model: plain single-beacon check-in/out.
						if(checkPoint==null&&showModel==null){//统一处理逻辑
							MonitorCheckInState.getInstance().putMonitorCheckInState(CheckInState.CHECK_SINGLEPOINT);
							checkMeasuredBeacon32AndWeChat(proccessBeacon);
						}else if(checkPoint==null&&showModel!=null){//统一处理逻辑
							proccessBeaconShow(showModel,proccessBeacon);
							MonitorCheckInState.getInstance().putMonitorCheckInState(CheckInState.CHECK_SINGLEPOINT);
						}else{//CheckIn段落
							MonitorCheckInState.getInstance().putMonitorCheckInState(CheckInState.CHECK_MULTIPOINT);
					    	// Checkpoints whose own beacon has the fixed UUID use the area
					    	// counter; all others use measurement rounds.
					    	if(checkPoint.getBeacon()!=null && checkPoint.getBeacon().getUuid().equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F634")){
								proccessCheck34MeasureBeacon(proccessBeacon,checkPoint);
							}else{
								proccessCheckMeasureBeacon(proccessBeacon,checkPoint);
							}
						}
						MonitorCheckInState.getInstance().putMonitorCheckInState(CheckInState.CHECK_MULTIPOINT);
					}
				}catch(Exception e){
					StringWriter writer = new StringWriter();   
			        PrintWriter printWriter = new PrintWriter(writer);   
			        e.printStackTrace(printWriter);   
			        printWriter.close();
			        LogUtil.e(TAG, "处理CheckPoint发生异常,异常原因为:"+writer.toString());
			        e.printStackTrace();
				}finally{
					synchronized (MonitoringCheckPointService.measureQueue) {
						MonitoringCheckPointService.measureQueue.remove(0);
					}
				}
			}else{
				proccessMeasureBeaconWait();
			}
		}
	}
	
	

	/**
	 * Decides whether the given model replaces the current show. It is taken when there is no
	 * current show (id 0 or less), when it is for a different beacon, or when it is for the same
	 * beacon with a newer reading date; in that last case it keeps the current near count.
	 */
	public void updateCurrentBeaconShow(BeaconShowModel showModel){
		LogUtil.outBeaconShowToOutLog(TAG,"当前更新BeaconShow消息:"+showModel.getName()+",URL="+showModel.getShowUrl()+",当前BeaconShow="+service.lastShowModel.getShowUrl()+",Date="+showModel.getBeacon().getDate());
		BeaconShowModel currentBeaconShow = service.lastShowModel;
		synchronized (currentBeaconShow) {
			if( service.lastShowModel.getBeaconId()<=0){
				service.lastShowModel  = showModel;
				return;
			}
			if(showModel.getBeaconId()==service.lastShowModel.getBeaconId()&&showModel.getBeacon().getDate()>service.lastShowModel.getBeacon().getDate()){
				showModel.setNearDistance(service.lastShowModel.getNearDistance());
				service.lastShowModel  = showModel;
			}else if(showModel.getBeaconId()!=service.lastShowModel.getBeaconId()){
				service.lastShowModel  = showModel;
			}
		}
	}
	
}
