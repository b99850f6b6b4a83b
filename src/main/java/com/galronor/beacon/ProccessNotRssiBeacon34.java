/*
 * Tracks, for each area id, when a qualifying beacon was last seen, and marks the area's
 * checkpoint as checked out after about 8 seconds without a fresh sighting. Callers report
 * sightings through putLastCheckIn and drop areas through removeLastCheckIn. Both lock the
 * lastCheckIns map, which the worker thread started by the private constructor also locks while it
 * expires entries. The worker loops: it runs expireEntries, sleeps 8 seconds while entries remain,
 * and otherwise waits on its own monitor until putLastCheckIn wakes it.
 */
package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.MCheckPoint;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProccessNotRssiBeacon34 {

	private static ProccessNotRssiBeacon34 instance = null;

	/**
	 * The first call creates the instance and, through the constructor, starts the worker thread.
	 */
	public static ProccessNotRssiBeacon34 getInstance() {
		if (instance == null) {
			instance = new ProccessNotRssiBeacon34();
		}
		return instance;
	}

	/**
	 * This map also serves as the lock shared by putLastCheckIn, removeLastCheckIn and the
	 * worker's expiry pass.
	 */
	HashMap lastCheckIns = new HashMap();
	/**
	 * Set by expireEntries when entries survive a pass; the worker reads it to choose between
	 * sleeping and waiting.
	 */
	static boolean hasEntries = false;

	/**
	 * True while the worker is blocked in proccessNotRssiWait. putLastCheckIn notifies only when
	 * this flag is set.
	 */
	boolean waiting = false;
	private ProccessNotRssiThread thread = null;

	ArrayList expiredKeys = new ArrayList();
	boolean isProccess = true;

	private ProccessNotRssiBeacon34() {
		thread = new ProccessNotRssiThread(this);
		thread.start();
	}

	static void expireEntries(ProccessNotRssiBeacon34 instance) {
		synchronized (instance.lastCheckIns) {
			Iterator iter = instance.lastCheckIns.entrySet().iterator();
			instance.expiredKeys.clear();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				// key(Area的Id) -> value
				// (LastCheckInTime,Beacon,Context)
				Object[] value = (Object[]) entry.getValue();
				// A sighting at t=0 counts as stale on the first pass at or after t=8000 ms.
				// Passes run about 8 s apart, so an entry refreshed just after a pass can live for
				// nearly 16 s.
				if ((System.currentTimeMillis() - (Long) value[0]) >= 8000) {
					Beacon bcon = (Beacon) value[1];
					Context context = (Context) value[2];
					MCheckPoint checkPoint = BeaconCacheManager.getInstance().getOMCheckPointByBeaconId(context, bcon.getId());
					// Only a checkpoint that is currently checked in is switched to checked out.
					if(checkPoint != null && checkPoint.isCheckIn())
					{
						BeaconCacheManager.getInstance().updateIsCheckInByAreaId34(context, false, checkPoint);
					}
					long areaID = (Long) entry.getKey();
					if (checkPoint != null) {
						LogUtil.outputDebugLog(true, checkPoint.getAreaId(), checkPoint.getMainBeaconId(),
								"Key="+areaID+",超过指定时间没有接收到Beacon信息设置为退出当前区域",
								Constants.sdf4.format(Long.valueOf(System.currentTimeMillis())));
					}
					instance.expiredKeys.add(areaID);
				} else {
					// While the device is reported as not moving, the time is reset to 3 s in the
					// past. The entry then counts as stale 5 s after this pass unless a new
					// sighting refreshes it, so the next pass removes it.
					if (InitGalronorBeacon.getInstance().getCurrentIsNotMove()) {
						value[0] = System.currentTimeMillis() - 3000;
						instance.lastCheckIns.put((Long) entry.getKey(), value);
					}
				}
			}
			// Keys are removed after the iteration, because removing from the map while iterating
			// its entry set would throw ConcurrentModificationException.
			for (int i = 0; i < instance.expiredKeys.size(); i++) {
				instance.lastCheckIns.remove(instance.expiredKeys.get(i));
			}
			if (instance.lastCheckIns.size() > 0) {
				hasEntries = true;
			}
		}
	}

	/**
	 * Only a beacon with the UUID below can create a new entry. For other beacons, an existing
	 * entry is refreshed; if there is none, the call only logs.
	 */
	public void putLastCheckIn(long areaId, Beacon beacon, Context context) {
		synchronized (lastCheckIns) {
			Object[] arrays = (Object[]) lastCheckIns.get(areaId);
			LogUtil.outputDebugLog(true, areaId, beacon.getId(), "更新超时设置Key:" + areaId,
					Constants.sdf4.format(Long.valueOf(System.currentTimeMillis())));
			if (arrays == null && beacon.getUuid().equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F634")) {
				arrays = new Object[]{System.currentTimeMillis(), beacon, context};
			}
			if (arrays != null) {
				arrays[0] = System.currentTimeMillis();
				lastCheckIns.put(areaId, arrays);
				// The worker is woken only if it is waiting. While it sleeps, the new entry is
				// picked up on its next pass.
				if (waiting && thread != null) {
					thread.proccessNotRssiNotify();
				}
			}
		}
	}

	public void removeLastCheckIn(long areaId) {
		synchronized (lastCheckIns) {
			lastCheckIns.remove(areaId);
			if (lastCheckIns.size() <= 0 && !waiting && thread != null) {
				// Cuts the worker's 8-second sleep short, so it finds the map empty and waits; the
				// caller must not wait itself while it holds the map.
				thread.interrupt();
			}
		}
	}

	public static class ProccessNotRssiThread extends Thread {

		final ProccessNotRssiBeacon34 owner;

		public ProccessNotRssiThread(ProccessNotRssiBeacon34 owner) {
			this.owner = owner;
		}

		/**
		 * notify must run while this thread object's monitor is held, which the synchronized
		 * method ensures. It pairs with proccessNotRssiWait.
		 */
		public synchronized void proccessNotRssiNotify() {
			notify();
			LogUtil.v("ProccessNotRssiBeacon", "有可处理的CheckPoint进入处理状态");
			owner.waiting = false;
		}

		/**
		 * wait releases this monitor until proccessNotRssiNotify runs. An interrupt also ends the
		 * wait, and the loop then runs another pass.
		 */
		public synchronized void proccessNotRssiWait() {
			try {
				LogUtil.v("ProccessNotRssiBeacon", "没有可处理的CheckPoint进入wait");
				owner.waiting = true;
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The flag is cleared before each pass, so the worker keeps sleeping only if entries
		 * remain after this pass.
		 */
		public void proccessTimeOutCheckOut() {
			ProccessNotRssiBeacon34.hasEntries = false;
			ProccessNotRssiBeacon34.expireEntries(owner);
			if (ProccessNotRssiBeacon34.hasEntries) {
				try {
					Thread.sleep(8 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// Wait Forever
				proccessNotRssiWait();
			}
		}

		@Override
		public void run() {
			// Exceptions from a pass are caught, so the loop goes on while isProccess stays true.
			while (owner.isProccess) {
				try {
					proccessTimeOutCheckOut();
				} catch (Exception e) {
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
