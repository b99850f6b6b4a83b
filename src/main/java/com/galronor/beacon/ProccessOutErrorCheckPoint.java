/*
 * Holds back a check-in or check-out result for each area and sends its broadcast only after the
 * entry has gone 15 seconds without a refresh. putLastCheckIn stores the context, data, direction,
 * beacon, area, time, log text and a status code, keyed by area id. updateLastCheckIn,
 * resetOutCheckIn, getIsCacheCheckOut and removeLastCheckIn adjust or drop that entry. A worker
 * thread started by the private constructor scans the map under its lock, sends due broadcasts
 * through SDKInteraction and removes those entries. It then pauses 8 seconds, or, when the map is
 * empty, waits until putLastCheckIn wakes it.
 */
package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PublicMethod;
import com.galronor.beacon.util.SDKInteraction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

public class ProccessOutErrorCheckPoint {

	private static ProccessOutErrorCheckPoint instance = null;

	public static ProccessOutErrorCheckPoint getInstance() {
		if (instance == null) {
			instance = new ProccessOutErrorCheckPoint();
		}
		return instance;
	}

	// value->0Context,1jsonObj,2isIn boolean,3Beacon,4Area,5curTime,6logInfo,7CheckStatus
	HashMap<Long, Object[]> cache = new HashMap<Long, Object[]>();
	/**
	 * Holds the keys found due in one pass. It is filled inside the map lock and cleared at the
	 * start of the next pass.
	 */
	static ArrayList expiredKeys = new ArrayList();
	boolean waiting = false;
	private ProccessOutErrorThread thread = null;
	boolean isProccess = true; // 是否继续在线程中执行
	private ProccessOutErrorCheckPoint() {
		thread = new ProccessOutErrorThread(this);
		thread.start();
	}

	// 缓存状态为2时改为1并返回true，否则返回false
	public boolean getIsCacheCheckOut(long areaId) {
		synchronized (cache) {
			Object[] carray = cache.get(areaId);
			if (carray != null) {
				if (((Integer) carray[7]).intValue() == 2) {
					carray[7] = 1;
					carray[5] = System.currentTimeMillis();
					cache.put(areaId, carray);
					LogUtil.outputDebugLog("获取缓存Area=" + areaId+ ",Minor=" + ((Beacon) carray[3]).getMinor());
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
	}
	
	/**
	 * Only the first call for an area stores data. Later calls while an entry exists keep the
	 * original data and time. New entries start with status 2.
	 */
	public void putLastCheckIn(Context context, JSONArray data,
			boolean isCheckOut, Beacon curBeacon, Area curArea,
			String logInfo) {
		synchronized (cache) {
			Object[] cacharray = cache.get(curArea.getId());
			if (cacharray == null) {
				cacharray = new Object[]{context, data, isCheckOut, curBeacon, curArea, System.currentTimeMillis(), logInfo, 2};
				cache.put(curArea.getId(), cacharray);
				LogUtil.outputDebugLog("新增缓存Area=" + curArea.getId()+ ",Minor=" + ((Beacon) cacharray[3]).getMinor());
				
			}
		}
		// The flag check and the notify happen outside the map lock. The worker is notified only
		// when it is waiting.
		if (waiting) {
			thread.proccessOutErrorNotify();
		}
	}

	/**
	 * Returns true only if an entry was removed, which means its broadcast had not yet been sent.
	 */
	public boolean removeLastCheckIn(long areaId) {
		synchronized (cache) {
			Object[] cacharray = cache.get(areaId);
			if (cacharray != null) {
				cache.remove(areaId);
				LogUtil.outputDebugLog("删除缓存Area="+ areaId + ",Minor="+ ((Beacon) cacharray[3]).getMinor());
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Puts the status back to 2 without touching the time, so the 15-second countdown keeps
	 * running.
	 */
	public void resetOutCheckIn(long areaId) {
		synchronized (cache) {
			Object[] v = cache.get(areaId);
			if (v != null && ((Integer)v[7]).intValue() != 2) {
				v[7] = 2;
				cache.put(areaId, v);
				LogUtil.outputDebugLog("修改缓存至最初CheckOutArea=" + areaId+ ",Minor=" + ((Beacon) v[3]).getMinor());
			}
		}
	}

	/**
	 * Restarts the countdown. For example, an entry created at t=0 and refreshed at t=10 s is sent
	 * no earlier than t=25 s.
	 */
	public void updateLastCheckIn(long areaId) {
		synchronized (cache) {
			Object[] cacharray = cache.get(areaId);
			if (cacharray != null) {
				cacharray[5] = System.currentTimeMillis();
				cacharray[7] = 2;
				cache.put(areaId, cacharray);
				LogUtil.outputDebugLog("扫描到Beacon在该区域范围中,修改缓存Area="+ areaId + ",Minor="+ ((Beacon) cacharray[3]).getMinor());
			}
		}
	}

	public static class ProccessOutErrorThread extends Thread {

		final ProccessOutErrorCheckPoint owner;

		public ProccessOutErrorThread(ProccessOutErrorCheckPoint owner) {
			this.owner = owner;
		}

		public synchronized void proccessOutErrorNotify() {
			notify();
			LogUtil.v("ProccessNotRssiBeacon", "有CheckOut数据进入处理状态");
			owner.waiting = false;
		}

		/**
		 * waiting is set before the map is checked under its lock. An entry added before the check
		 * is seen here, so the method returns without waiting. A later putLastCheckIn sees waiting
		 * as true and calls notify. That call needs this monitor, which is held until wait
		 * releases it, so it cannot slip in between the check and the wait.
		 */
		public synchronized void proccessOutErrorWait() {
			try {
				LogUtil.v("ProccessNotRssiBeacon", "没有CheckOut数据进入wait");
				owner.waiting = true;
				synchronized (owner.cache) {
					if (owner.cache.size() > 0) {
						owner.waiting = false;
						return;
					}
				}
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * This timed wait serves as the 8-second pause. putLastCheckIn does not end it early,
		 * because waiting stays false during it.
		 */
		public synchronized void proccessOutErrorWait(long millis) {
			try {
				LogUtil.v("ProccessNotRssiBeacon", "进入睡眠,睡眠时间:" + millis);
				wait(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 处理CheckOut异常的情况
		 */
		@Override
		public void run() {
			while (owner.isProccess) {
				try {
					synchronized (owner.cache) {
						Iterator<Map.Entry<Long, Object[]>> iter = owner.cache
								.entrySet().iterator();
						// One timestamp is used for the whole pass, so every entry is judged
						// against the same moment.
						long currTime = System.currentTimeMillis();
						owner.expiredKeys.clear();
						while (iter.hasNext()) {
							Map.Entry<Long, Object[]> entry = iter.next();
							// 0context,1jsonArray,2isCheckOut,3beacon,4area,5currenttime,6loginfo,7CheckStatus
							Object[] value = entry.getValue();
							// An entry is due once 15 s have passed since it was created or last
							// refreshed. With 8-second pauses, an entry from t=0 is sent on the
							// first pass at or after 15 s, for example at t=16 s.
							if ((currTime - (Long) value[5]) >= 15 * 1000) {
								Context context = (Context) value[0];
								JSONArray data = (JSONArray) value[1];
								Boolean isCheckOut = (Boolean) value[2];
								Beacon curBeacon = (Beacon) value[3];
								Area curArea = (Area) value[4];
								String logInfo = (String) value[6];
								// 1发送CheckIn/CheckOut广播
								SDKInteraction.sendCheckInOrOutBroadcast(context, data, isCheckOut, curBeacon, curArea);
								// 2发送Notify
								if (InitGalronorBeacon.IS_DEBUG) {
									// In debug builds, the result is also logged and shown through
									// PublicMethod.sendNotify.
									LogUtil.outputDebugLog("非推导数据(已超时):" + logInfo+ ",当前时间:" + Constants.sdf4.format(new Date()));
									BeaconCacheManager beaconCacheManager = BeaconCacheManager.getInstance();
									PublicMethod.sendNotify(context, 2, "Check"+ beaconCacheManager.getCheckInOrCheckOut(isCheckOut), logInfo, curBeacon.getMinor());
								}
								owner.expiredKeys.add(entry.getKey());
							} else {
								// While the device is not moving, each pass resets the entry's
								// time to now. The entry is then never due, and it is held until
								// movement resumes or it is removed.
								if (InitGalronorBeacon.getInstance().getCurrentIsNotMove()) {
									value[5] = currTime;
									owner.cache.put(entry.getKey(), value);
								}
							}
						}
						// Keys are removed after the scan, so the map is not modified while it is
						// being iterated.
						for (int i = 0; i < owner.expiredKeys.size(); i++) {
							owner.cache
									.remove(ProccessOutErrorCheckPoint.expiredKeys
											.get(i));
						}
					}
					// The size is read outside the lock. An entry added just after this read is
					// caught by the re-check inside proccessOutErrorWait.
					if (owner.cache.size() <= 0) {
						proccessOutErrorWait();
					} else {
						proccessOutErrorWait(8000);
					}
				} catch (Exception e) {
					// An exception from one pass is caught, so the worker keeps looping while
					// isProccess is true.
					if (InitGalronorBeacon.IS_DEBUG) {
						StringWriter errors = new StringWriter();
						PrintWriter writer = new PrintWriter(errors);
						e.printStackTrace(writer);
						writer.close();
					}
				}
			}
		}
	}

}
