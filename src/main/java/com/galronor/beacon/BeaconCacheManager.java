/*
 * Caches beacons, beacon display models, ordinary checkpoints and main/auxiliary checkpoints
 * loaded through the database agents. It turns one area's check-in or check-out into a batch of
 * JSON records: the area itself plus derived changes in sibling, parent and child areas.
 * initBeacons must run before initCheckPoint, because a checkpoint is kept only when its beacon is
 * already cached. The two update entry points flip the area's state in both checkpoint caches and
 * the database, call the sibling and parent/child derivation methods that append to one shared
 * JSONArray, then broadcast the array or pass it to ProccessOutErrorCheckPoint. Most map access
 * synchronizes on the map object itself; some helpers take no lock and rely on their callers.
 */
package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.database.BeaconDatabaseAgent;
import com.galronor.beacon.database.BeaconShowDatabaseAgent;
import com.galronor.beacon.database.CheckPointsDatabaseAgent;
import com.galronor.beacon.database.MCheckPointDatabaseAgent;
import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.BeaconShow;
import com.galronor.beacon.model.BeaconShowModel;
import com.galronor.beacon.model.CheckPoint;
import com.galronor.beacon.model.MCheckPoint;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance holding four raw HashMaps. Ordinary checkpoints are keyed
 * ",cp,ref1,ref2,ref3," with zero references left out. Main/aux checkpoints are keyed by aux
 * beacon ids plus the main beacon id plus ",". Beacons use keys chosen by addCacheBeaconByKey or
 * by the database agent, and display models are keyed by beacon id. Lookups by beacon id scan
 * these maps linearly instead of hashing.
 */
public class BeaconCacheManager {
	public final static String TAG = "BeaconCacheManager";
	/**
	 * 缓存数据的Map：Key = ,cp,ref1,ref2,ref3,,Value=CheckPoint
	 */
	protected HashMap mCacheCheckPoints = new HashMap();

	/**
	 * 34的缓存数据的Map：Key = auxbeaconids+mainbeaconid+",",Value=MCheckPoint
	 */
	private HashMap mCacheOMCheckPoints = new HashMap();

	/**
	 * 设置缓存的Bacons键值对
	 */
	private HashMap mCacheBeacons = new HashMap();
	/**
	 * 缓存Beacon展示信息
	 */
	private HashMap mCacheBeaconShows = new HashMap();

	/**
	 * Built on the first getInstance call; the constructor is private, so every caller shares
	 * these caches.
	 */
	private static BeaconCacheManager instance = null;

	private BeaconCacheManager() {
	}

	/**
	 * Expects a positional array: [0] Context, [1] Integer flag (1 in, 2 out), [2] Boolean
	 * check-in, [3] a message object whose toString is shown, [4] Integer minor. A cast or notify
	 * failure is caught and logged with its stack trace, so a failing debug notification does not
	 * abort the update that sent it.
	 */
	private void sendDebugNotify(Object[] objects) {
		try {
			// The title is "Check" plus the result of getCheckInOrCheckOut, e.g. "CheckIn" when
			// objects[2] is true.
			PublicMethod.sendNotify((Context) objects[0], (Integer) objects[1],
					"Check" + getCheckInOrCheckOut((Boolean) objects[2]),
					objects[3].toString(), (Integer) objects[4]);
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			printWriter.close();
			LogUtil.e(TAG, "Handler异常,异常原因为:"
					+ stringWriter.toString());
		}
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static BeaconCacheManager getInstance() {
		if (instance == null) {
			instance = new BeaconCacheManager();
		}
		return instance;
	}

	/**
	 * Only read and written through getCurrentBeaconShow and setCurrentBeaconShow; no other method
	 * here uses it.
	 */
	private static BeaconShow currentBeaconShow = null;

	/**
	 * Adds or replaces a beacon under a caller-chosen key; getCacheBeacon later finds it by id
	 * whatever the key is.
	 */
	public void addCacheBeaconByKey(String key, Beacon beacon) {
		synchronized (mCacheBeacons) {
			mCacheBeacons.put(key, beacon);
		}
	}

	/**
	 * Empties the display cache, so the next getBeaconShowByBeacon reloads from the database
	 * through initBeaconShowByArea.
	 */
	public void clearCacheBeaconShow() {
		synchronized (mCacheBeaconShows) {
			mCacheBeaconShows.clear();
		}
	}

	/**
	 * Looks up the display model by beacon id; the cache lock is released before any database
	 * fallback.
	 */
	public BeaconShowModel getBeaconShowByBeacon(Context context, Beacon beacon) {
		BeaconShowModel beaconshow = null;
		synchronized (mCacheBeaconShows) {
			beaconshow = (BeaconShowModel) mCacheBeaconShows.get(beacon.getId());
		}
		// On a miss, loads display models for every cached beacon in the same area, which also
		// fills the cache for those neighbours; the result stays null if the database has no model
		// for this beacon.
		if (null == beaconshow) {
			beaconshow = initBeaconShowByArea(context, beacon.getAreaid(), beacon.getId());
		}
		return beaconshow;
	}

	/**
	 * Compares the id of every cached beacon, so cost grows with the cache size; the map key plays
	 * no part.
	 */
	public Beacon getCacheBeacon(long beaconid) {
		Beacon beacon = null;
		synchronized (mCacheBeacons) {
			for (Iterator iterator = mCacheBeacons.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				beacon = (Beacon) entry.getValue();
				if (null != beacon && beacon.getId() == beaconid) {
					break;
				}
				// Reset for each non-matching entry, so a loop that ends without a match returns
				// null rather than the last beacon seen.
				beacon = null;
			}
		}
		return beacon;
	}

	/**
	 * Direct hash lookup by the key the beacon was stored under; null when absent.
	 */
	public Beacon getCacheBeaconByKey(String key) {
		synchronized (mCacheBeacons) {
			return (Beacon) mCacheBeacons.get(key);
		}
	}

	/**
	 * Takes no lock of its own; the update methods call it while holding the mCacheCheckPoints
	 * monitor. Returns a new list, which is empty when no cached checkpoint has this area id.
	 */
	public ArrayList getCacheCheckPointByAreaId(long areaid) {
		ArrayList arrayList = new ArrayList();
		CheckPoint checkpoint = null;
		for (Iterator iterator = mCacheCheckPoints.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			checkpoint = (CheckPoint) entry.getValue();
			if (checkpoint.getAreaid() == areaid) {
				arrayList.add(checkpoint);
			}
		}
		return arrayList;
	}

	/**
	 * Returns the first checkpoint whose key holds the beacon id as a whole comma-delimited
	 * element, so the id can be the checkpoint's own beacon or any reference. For beacon 7, key
	 * ",5,7,9," matches, but ",5,17,9," does not, because ",7," is not a substring of it. When
	 * several keys match, HashMap iteration order decides which one is returned.
	 */
	public CheckPoint getCacheCheckPointByBeaconId(long beaconid) {
		synchronized (mCacheCheckPoints) {
			String key = "," + beaconid + ",";
			CheckPoint checkpoint = null;
			for (Iterator iterator = mCacheCheckPoints.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String checkpointid = (String) entry.getKey();
				if (checkpointid.contains(key)) {
					checkpoint = (CheckPoint) entry.getValue();
					break;
				}
			}
			return checkpoint;
		}
	}

	/**
	 * Maps true to "In" and false to "Out"; used for the debug notification title.
	 */
	public String getCheckInOrCheckOut(boolean isCheckIn) {
		if (isCheckIn) {
			return "In";
		} else {
			return "Out";
		}
	}

	public BeaconShow getCurrentBeaconShow() {
		return currentBeaconShow;
	}

	/**
	 * Builds one upload record. ischeckin is 1 for check-in and 0 for check-out, unlike the 1/2
	 * flag written to the database. The update methods pass isdirectly 1 for the triggering event
	 * and 0 for derived ones, and isoffline is always 0. Example: area 12, beacon 40, derived
	 * check-out gives
	 * {"beaconid":40,"areaid":12,"ischeckin":0,"isdirectly":0,"isoffline":0,"time":time}.
	 */
	public JSONObject getJSONByCheckInOrOut(Area area, long beaconid,
			boolean isCheckIn, int ischeckoutdirect, String time) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("beaconid", beaconid);
			int checkInValue = 0;
			if (isCheckIn) {
				checkInValue = 1;
			} else {
				checkInValue = 0;
			}
			jsonObject.put("areaid", area.getId());
			jsonObject.put("ischeckin", checkInValue);
			jsonObject.put("isdirectly", ischeckoutdirect);
			jsonObject.put("isoffline", 0);
			jsonObject.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * True only when a main/aux checkpoint for this beacon is found in the cache or the database
	 * and is checked in; false when none is found.
	 */
	public boolean getMCheckPointAreaIsCheckIn(Context context, long mainbeaconid) {
		MCheckPoint checkpoint = getOMCheckPointByBeaconId(context, mainbeaconid);
		if (checkpoint != null) {
			return checkpoint.isCheckIn();
		}
		return false;
	}

	/**
	 * Produces the mCacheCheckPoints key. Updates rebuild the key with this method so that put
	 * replaces the existing entry instead of adding a second one.
	 */
	public String getMapKeyByCacheCheckPoint(CheckPoint checkpoint) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(",").append(checkpoint.getCp());
		long ref1 = checkpoint.getRef1();
		long ref2 = checkpoint.getRef2();
		long ref3 = checkpoint.getRef3();
		// Example: cp 5, ref1 7, ref2 0, ref3 9 gives ",5,7,9,"; references that are zero or
		// negative are left out.
		if (ref1 > 0) {
			stringBuffer.append(",").append(ref1);
		}

		if (ref2 > 0) {
			stringBuffer.append(",").append(ref2);
		}

		if (ref3 > 0) {
			stringBuffer.append(",").append(ref3);
		}
		// The trailing comma lets a ",id," search also match the last element.
		stringBuffer.append(",");

		return stringBuffer.toString();
	}

	/**
	 * For check-in, gathers cached entries whose own area id equals areaid; for check-out, cached
	 * entries whose area's parent id equals areaid. Rows from findMainCheckPointByAreaId are then
	 * appended and stored in the cache, replacing any entry with the same key. One key can
	 * therefore appear in the result both as the old cached object and the newly loaded one. Takes
	 * no lock; the update paths call it while holding the mCacheOMCheckPoints monitor.
	 */
	public ArrayList getOMCheckPointByAreaId(Context context, long areaid,
			boolean isCheckIn) {
		ArrayList arrayList = new ArrayList();
		MCheckPoint checkpoint = null;
		for (Iterator iterator = mCacheOMCheckPoints.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			checkpoint = (MCheckPoint) entry.getValue();
			if (isCheckIn && checkpoint.getAreaId() == areaid) {
				arrayList.add(checkpoint);
			} else if (!isCheckIn && checkpoint.getArea().getParentAreaId() == areaid) {
				arrayList.add(checkpoint);
			}
		}
		ArrayList mCheckPoints = MCheckPointDatabaseAgent.getInstance(context).findMainCheckPointByAreaId(areaid, isCheckIn);

		if (mCheckPoints != null && mCheckPoints.size() > 0) {
			for (int i = 0; i < mCheckPoints.size(); i++) {
				MCheckPoint tmpCheckPoint = (MCheckPoint) mCheckPoints.get(i);
				arrayList.add(tmpCheckPoint);
				// Built the same way as every other key of this map, so a loaded row overwrites
				// its cached copy.
				String beaconKey = tmpCheckPoint.getAuxBeaconIds()
						+ tmpCheckPoint.getMainBeaconId() + ",";
				mCacheOMCheckPoints.put(beaconKey, tmpCheckPoint);
			}
		}
		return arrayList;
	}

	/**
	 * The cache search, database fallback and cache fill all happen under the map's lock; null is
	 * returned when neither the cache nor findMainCheckPointByBeaconId has the beacon.
	 */
	public MCheckPoint getOMCheckPointByBeaconId(Context context, long beaconid) {
		synchronized (mCacheOMCheckPoints) {
			String key = "," + beaconid + ",";
			MCheckPoint checkpoint = null;
			for (Iterator iterator = mCacheOMCheckPoints.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String checkpointid = (String) entry.getKey();
				if (checkpointid.contains(key)) {
					checkpoint = (MCheckPoint) entry.getValue();
					break;
				}
			}
			if (null == checkpoint) {
				checkpoint = MCheckPointDatabaseAgent.getInstance(context).findMainCheckPointByBeaconId(beaconid);
				if (null != checkpoint) {
					String beaconKey = checkpoint.getAuxBeaconIds() + checkpoint.getMainBeaconId()+ ",";
					mCacheOMCheckPoints.put(beaconKey, checkpoint);
				}
			}
			return checkpoint;
		}
	}

	/**
	 * Collects the ids of every cached beacon in the area under the beacon lock, then releases
	 * that lock before loading display models. With no cached beacon in the area, the database is
	 * not queried and null is returned. Every loaded model is cached by beacon id, and the one
	 * matching beaconid is returned.
	 */
	public BeaconShowModel initBeaconShowByArea(Context context, long areaid, long beaconid) {
		ArrayList list = new ArrayList();
		synchronized (mCacheBeacons) {
			Beacon beacon = null;
			for (Iterator iterator = mCacheBeacons.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				beacon = (Beacon) entry.getValue();
				if (beacon.getAreaid() == areaid) {
					list.add(beacon.getId());
				}
			}
		}
		BeaconShowModel beaconShow = null;
		if (list.size() > 0) {
			synchronized (mCacheBeaconShows) {
				ArrayList beaconShows = BeaconShowDatabaseAgent.getInstance(context).findBeaconShowByBeaconIds(list);
				for (int i = 0; i < beaconShows.size(); i++) {
					BeaconShowModel tmpBeaconShow = (BeaconShowModel) beaconShows.get(i);
					mCacheBeaconShows.put(
							tmpBeaconShow.getBeaconId(), tmpBeaconShow);
					if (tmpBeaconShow.getBeaconId() == beaconid) {
						beaconShow = tmpBeaconShow;
					}
				}
			}
		}
		return beaconShow;
	}

	/**
	 * Replaces the beacon map with the one returned by findBeaconByAll; clear() first empties the
	 * old map object. Must run before initCheckPoint, which resolves checkpoint beacons from this
	 * cache.
	 */
	public void initBeacons(Context context) {
		synchronized (mCacheBeacons) {
			mCacheBeacons.clear();
			mCacheBeacons = BeaconDatabaseAgent.getInstance(context).findBeaconByAll();
		}
	}

	/**
	 * 初始化需要标记普通主辅Beacon的状态为已进入
	 */
	public void initCacheCheckInMCheckPoint(Context context) {
		// Adds each checked-in main/aux checkpoint from the database without clearing the cache
		// first, so entries under other keys stay and entries with the same key are replaced.
		ArrayList arrayList = MCheckPointDatabaseAgent.getInstance(context).findMainCheckPointByCheckIn();
		MCheckPoint checkpoint = null;
		synchronized (mCacheOMCheckPoints) {
			for (int index = 0; index < arrayList.size(); index++) {
				checkpoint = (MCheckPoint) arrayList.get(index);
				String beaconKey = checkpoint.getAuxBeaconIds() + checkpoint.getMainBeaconId() + ",";
				mCacheOMCheckPoints.put(beaconKey, checkpoint);
			}
		}
	}

	/**
	 * Rebuilds the checkpoint cache from the database and links each checkpoint to its cached
	 * beacons; getCacheBeacon takes the mCacheBeacons lock inside the mCacheCheckPoints lock.
	 */
	public void initCheckPoint(Context context) {
		synchronized (mCacheCheckPoints) {
			mCacheCheckPoints.clear();
			CheckPoint checkpoint = null;
			ArrayList arrayList = CheckPointsDatabaseAgent.getInstance(context).findCheckPointByAll();
			for (int index = 0; index < arrayList.size(); index++) {
				checkpoint = (CheckPoint) arrayList.get(index);
				Beacon beacon = getCacheBeacon(checkpoint.getCp());
				// A checkpoint whose own beacon is not cached is dropped entirely; a missing
				// reference beacon is set as null but does not drop the checkpoint.
				if (null != beacon) {
					checkpoint.setBeacon(beacon);
					long ref1 = checkpoint.getRef1();
					if (ref1 > 0) {
						checkpoint.setRefBeacon1(getCacheBeacon(ref1));
					}
					long ref2 = checkpoint.getRef2();
					if (ref2 > 0) {
						checkpoint.setRefBeacon2(getCacheBeacon(ref2));
					}
					long ref3 = checkpoint.getRef3();
					if (ref3 > 0) {
						checkpoint.setRefBeacon3(getCacheBeacon(ref3));
					}
					String keyCheckPoint = getMapKeyByCacheCheckPoint(checkpoint);
					mCacheCheckPoints.put(keyCheckPoint, checkpoint);
				}
			}
		}
	}

	/**
	 * 设置BeaconShow
	 * 
	 * @param beaconShow
	 */
	public void setCurrentBeaconShow(BeaconShow beaconShow) {
		// Writes the static field read by getCurrentBeaconShow; passing null clears it.
		currentBeaconShow = beaconShow;
	}

	/**
	 * 34检查点的同级区域推导出
	 */
	public JSONArray updateCheck34ParallelAreaCheckOut(Context context,
			Area area, Beacon beacon, JSONArray jsonArray, String time) {
		// Derives check-outs of other checked-in main/aux areas when an area is entered; with a
		// null or non-positive beacon or area, it returns jsonArray unchanged and writes nothing.
		if (beacon != null && beacon.getId() > 0 && area != null
				&& area.getId() > 0) {
			ArrayList list = new ArrayList();
			for (Iterator iterator = mCacheOMCheckPoints.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				MCheckPoint checkpoint = (MCheckPoint) entry.getValue();
				if (null == checkpoint) {
					continue;
				}
				if (null == checkpoint.getArea()) {
					continue;
				}
				long areaid = checkpoint.getArea().getId();
				// Entries without a positive area id and entries already checked out are skipped;
				// the entered area itself is skipped next.
				if (areaid <= 0 || !checkpoint.isCheckIn()) {
					continue;
				}
				if (areaid == area.getId()) {
					continue;
				}
				// Floors are compared through the main beacon, so an entry whose main beacon is
				// not in the beacon cache is skipped.
				Beacon checkpointBeacon = getCacheBeacon(checkpoint.getMainBeaconId());
				if (checkpointBeacon == null) {
					LogUtil.v(TAG,"查询不到BeaconId=" + checkpoint.getMainBeaconId());
					continue;
				}
				/**
				 * 同级推导出
				 */
				if (checkpointBeacon.getFloor() != beacon.getFloor()) {
					// A checked-in area on another floor is checked out whatever its type.
					// Example: entering area 10 (type 3) from a floor-2 beacon checks out area 11
					// on floor 1 and area 12 of type 3 on floor 2, and leaves area 13 of type 5 on
					// floor 2 checked in.
					LogUtil.outputDebugLog("34当前同级推导出"
							+ checkpoint.getArea().getName() + ",需要CheckOut");
					jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(),
							checkpoint.getMainBeaconId(), false, 0, time));
					checkpoint.setCheckIn(false);
					// Replacing the value of an existing key is not a structural change to the
					// HashMap, so the running iterator stays valid.
					mCacheOMCheckPoints.put((String) entry.getKey(), checkpoint);
					if (!list.contains(areaid)) {
						list.add(areaid);
					}
					continue;
				}
				// On the same floor, only areas of the entered area's type are checked out.
				if (checkpoint.getArea().getType() != area.getType()) {
					continue;
				}
				LogUtil.outputDebugLog("34当前同级推导出"
						+ checkpoint.getArea().getName() + ",需要CheckOut");
				jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(),
						checkpoint.getMainBeaconId(), false, 0, time));
				checkpoint.setCheckIn(false);
				mCacheOMCheckPoints.put((String) entry.getKey(), checkpoint);
				if (!list.contains(areaid)) {
					list.add(areaid);
				}
			}
			// Writes status 2 for every collected area; the call is made even when the list is
			// empty.
			MCheckPointDatabaseAgent.getInstance(context).updateCheckedStatusByAreaIds(2, list);
		}
		return jsonArray;
	}

	/**
	 * 当前同级体验区域推导出
	 * 
	 * @param context
	 * @param area
	 * @param beacon
	 * @param jsonArray
	 * @param time
	 * @return
	 */
	public JSONArray updateCheckParallelAreaCheckOut(Context context,
			Area area, Beacon beacon, JSONArray jsonArray, String time) {
		// Same rule as the main/aux version but over ordinary checkpoints, with one difference:
		// the floor shortcut applies only when both beacons share a range area id. Invalid input
		// returns jsonArray unchanged.
		if (beacon != null && beacon.getId() > 0 && area != null
				&& area.getId() > 0) {
			ArrayList list = new ArrayList();
			for (Iterator iterator = mCacheCheckPoints.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				CheckPoint checkpoint = (CheckPoint) entry.getValue();
				// Entries that lack a beacon or area with a positive id cannot be compared and are
				// skipped.
				if (checkpoint == null
						|| checkpoint.getBeacon() == null
						|| checkpoint.getBeacon().getId() <= 0
						|| checkpoint.getArea() == null
						|| checkpoint.getArea().getId() <= 0) {
					continue;
				}
				long areaid = checkpoint.getAreaid();
				if (!checkpoint.isCheckIn() || areaid == area.getId()) {
					continue;
				}
				// Example: entering area 10 (type 3) on floor 2 in range area 4 checks out area 11
				// on floor 1 in range 4. Area 14 on floor 1 in range 6 is checked out only if it
				// is also type 3.
				if (checkpoint.getBeacon().getFloor() != beacon.getFloor()
						&& checkpoint.getBeacon().getRangeareaid() == beacon
								.getRangeareaid()) {
					jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(), checkpoint.getCp(), false, 0, time));
					LogUtil.outputDebugLog("当前同级推导出"+ checkpoint.getArea().getName() + ",需要CheckOut");
					checkpoint.setCheckIn(false);
					mCacheCheckPoints.put((String) entry.getKey(),checkpoint);
					if (!list.contains(areaid)) {
						list.add(areaid);
					}
					continue;
				}
				if (checkpoint.getArea().getType() != area.getType()) {
					continue;
				}
				LogUtil.outputDebugLog("当前同级推导出" + checkpoint.getArea().getName()+ ",需要CheckOut");
				checkpoint.setCheckIn(false);
				mCacheCheckPoints.put((String) entry.getKey(), checkpoint);
				jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(),checkpoint.getCp(), false, 0, time));
				if (!list.contains(areaid)) {
					list.add(areaid);
				}
			}
			// The database is written only when at least one area was checked out.
			if(list.size()>0){
				CheckPointsDatabaseAgent.getInstance(context).updateCheckOutByAreaIds(2, list);
			}
		}
		return jsonArray;
	}

	/**
	 * 针对某个Beacon进行CheckInOrCheckOut操作
	 * 
	 * @param context
	 * @param checkpoint
	 * @param isCheckIn
	 */
	public synchronized void updateIsCheckInByAreaId(Context context,
			CheckPoint checkpoint, boolean isCheckIn) {
		// Holds the instance monitor and then the individual map monitors, so calls to the two
		// synchronized update methods do not interleave. Any exception is logged and swallowed,
		// and cache or database changes made before it stay in place.
		try {
			JSONArray mUploaderJSONArray = new JSONArray();

			// 1 = 进入, 2 = 离开
			int ischeckinfalg;
			if (isCheckIn) {
				ischeckinfalg = 1;
			} else {
				ischeckinfalg = 2;
			}
			long beaconid = checkpoint.getBeaconid();
			// Starts as a leave message and is rebuilt as an enter message on the check-in path;
			// it feeds the debug log and notification and is passed to putLastCheckIn.
			String debugLoggingString = "离开:" + checkpoint.getArea().getName()
					+ ",AreaId=" + checkpoint.getAreaid() + ",Minor="
					+ checkpoint.getBeacon().getMinor() + ",时间:"
					+ Constants.sdf.format(new Date());
			// The direct record is stamped with this time T; derived records below use T minus
			// 1000 ms, so they always carry a time one second earlier.
			long checkintime = System.currentTimeMillis();
			String time = Constants.sdf.format(checkintime);
			// Flips every cached checkpoint of the area that differs from the requested state,
			// then writes the flag for the whole area to the database.
			synchronized (mCacheCheckPoints) {
				ArrayList list = getCacheCheckPointByAreaId(checkpoint.getAreaid());
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						CheckPoint tmpCheckPoint = (CheckPoint) list.get(i);
						if (null != tmpCheckPoint && tmpCheckPoint.isCheckIn() != isCheckIn) {
							tmpCheckPoint.setCheckIn(isCheckIn);
							LogUtil.outputDebugLog("updateIsCheckInByAreaId修改区域:"
											+ tmpCheckPoint.getAreaid()+ "下缓存的CheckPoint状态,名称:"
											+ tmpCheckPoint.getArea().getName()+ ",isCheckIn=" + isCheckIn);
							String keyCheckPoint = getMapKeyByCacheCheckPoint(tmpCheckPoint);
							mCacheCheckPoints.put(keyCheckPoint, tmpCheckPoint);
						}
					}
				}
				CheckPointsDatabaseAgent.getInstance(context).updateCheckInOrOutByAreaId(ischeckinfalg,checkpoint.getAreaid());
			}

			// Does the same for main/aux checkpoints from getOMCheckPointByAreaId; on check-out,
			// the cached part of that list matches entries whose area's parent is this area.
			synchronized (mCacheOMCheckPoints) {
				ArrayList list = getOMCheckPointByAreaId(context,checkpoint.getAreaid(), isCheckIn);
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						MCheckPoint tmpCheckPoint = (MCheckPoint) list.get(i);
						if (null != tmpCheckPoint&& tmpCheckPoint.isCheckIn() != isCheckIn) {
							tmpCheckPoint.setCheckIn(isCheckIn);
							LogUtil.outputDebugLog("updateIsCheckInByAreaId修改区域:"
									+ tmpCheckPoint.getAreaId()+ "下缓存的MCheckPoint状态,名称:"
									+ tmpCheckPoint.getAreaName()+ ",isCheckIn=" + isCheckIn);
							String keyCheckPoint = tmpCheckPoint.getAuxBeaconIds()+ tmpCheckPoint.getMainBeaconId()+ ",";
							mCacheOMCheckPoints.put(keyCheckPoint, tmpCheckPoint);
						}
					}
				}
				MCheckPointDatabaseAgent.getInstance(context).updateCheckedStatusByAreaId(ischeckinfalg,checkpoint.getAreaid());
			}

			// Entering: records the direct event with isdirectly 1 and stores this checkpoint and
			// area in preferences as the current check-in. It then checks out sibling areas in
			// both caches and checks in parent areas up the hierarchy.
			if (isCheckIn) {
				debugLoggingString = "进入:" + checkpoint.getArea().getName()+ ",AreaId=" + checkpoint.getAreaid() + ",Minor="+ checkpoint.getBeacon().getMinor() + ",时间:"+ Constants.sdf.format(new Date());
				mUploaderJSONArray.put(getJSONByCheckInOrOut(checkpoint.getArea(), beaconid, isCheckIn,1, time));

				PreferenceUtil.setLongValue("current_checkincp",checkpoint.getCp(), context);
				PreferenceUtil.setLongValue("current_checkin_areaid",checkpoint.getAreaid(), context);
				long checkouttime = checkintime - 1000;
				String mCheckOutTime = Constants.sdf.format(checkouttime);
				synchronized (mCacheCheckPoints) {
					mUploaderJSONArray = updateCheckParallelAreaCheckOut(context,checkpoint.getArea(), checkpoint.getBeacon(),mUploaderJSONArray, mCheckOutTime);
				}
				synchronized (mCacheOMCheckPoints) {
					mUploaderJSONArray = updateCheck34ParallelAreaCheckOut(context,checkpoint.getArea(), checkpoint.getBeacon(),mUploaderJSONArray, mCheckOutTime);
				}
				synchronized (mCacheCheckPoints) {
					mUploaderJSONArray = updateParentAreaCheckInOrCheckOut(context,checkpoint.getArea().getParentAreaId(), isCheckIn,mUploaderJSONArray, mCheckOutTime);
				}
				synchronized (mCacheOMCheckPoints) {
					mUploaderJSONArray = updateParentAreaCheckInOrCheckOut34(context,checkpoint.getArea().getParentAreaId(), isCheckIn,mUploaderJSONArray, mCheckOutTime);
				}
			} else {
				// Leaving: the stored current check-in is cleared only if it points at this area,
				// so leaving another area keeps a newer check-in. Child areas below this one are
				// then checked out.
				long current_checkincp_areaid = PreferenceUtil.getLongValue("current_checkin_areaid", 0, context);
				if (current_checkincp_areaid != 0l && current_checkincp_areaid == checkpoint.getAreaid()) {
					PreferenceUtil.setLongValue("current_checkin_areaid", 0, context);
					PreferenceUtil.setLongValue("current_checkincp",0, context);
				}
				long SelfTime = checkintime - 1000;
				mUploaderJSONArray.put(getJSONByCheckInOrOut(checkpoint.getArea(), beaconid, isCheckIn,1, time));
				String mselfTime = Constants.sdf.format(SelfTime);
				synchronized (mCacheCheckPoints) {
					mUploaderJSONArray = updateParentAreaCheckInOrCheckOut(context,checkpoint.getAreaid(), isCheckIn, mUploaderJSONArray,mselfTime);
				}
				synchronized (mCacheOMCheckPoints) {
					mUploaderJSONArray = updateParentAreaCheckInOrCheckOut34(context,checkpoint.getAreaid(), isCheckIn, mUploaderJSONArray,mselfTime);
				}
			}

			// A check-in is broadcast only when removeLastCheckIn returns false for this area;
			// when it returns true, nothing is broadcast from here.
			if (isCheckIn) {
				if (!ProccessOutErrorCheckPoint.getInstance().removeLastCheckIn(checkpoint.getAreaid())) {
					SDKInteraction.sendCheckInOrOutBroadcast(context,mUploaderJSONArray, isCheckIn, checkpoint.getBeacon(),checkpoint.getArea());
					if (InitGalronorBeacon.IS_DEBUG) {
						LogUtil.outputDebugLog("非推导数据:" + debugLoggingString);
						sendDebugNotify(new Object[] { context, ischeckinfalg,isCheckIn, debugLoggingString,checkpoint.getBeacon().getMinor() });
					}
				}
			} else {
				// A check-out is not broadcast here; the batch and debug text go to putLastCheckIn
				// instead.
				ProccessOutErrorCheckPoint.getInstance().putLastCheckIn(context,mUploaderJSONArray, isCheckIn,checkpoint.getBeacon(), checkpoint.getArea(),debugLoggingString);
			}
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			printWriter.close();
			LogUtil.e(TAG, "处理CheckPoint发生异常,异常原因为:"+ stringWriter.toString());
		}
	}

	/**
	 * 针对34某个Beacon进行CheckInOrCheckOut操作
	 * 
	 * @param context
	 * @param isCheckIn
	 * @param checkpoint
	 */
	public synchronized void updateIsCheckInByAreaId34(Context context,boolean isCheckIn, MCheckPoint checkpoint) {
		// Variant for main/aux checkpoints. Unlike updateIsCheckInByAreaId, it broadcasts both
		// check-ins and check-outs directly. It also updates the area's own cache entries only
		// after the derived changes and the broadcast. Exceptions are logged and swallowed.
		try {
			JSONArray mUploaderJSONArray = new JSONArray();

			// 1 = 进入, 2 = 离开
			int ischeckinfalg;
			if (isCheckIn) {
				ischeckinfalg = 1;
			} else {
				ischeckinfalg = 2;
			}

			long areaid = checkpoint.getAreaId();
			StringBuffer debugLoggingString = new StringBuffer("当前CheckPoint为空,无法判断");
			Beacon currentBeacon = null;
			int minor = 0;
			if (null != checkpoint) {
				long checkintime = System.currentTimeMillis();
				String time = Constants.sdf.format(checkintime);
				// The main beacon must be in the beacon cache; otherwise the getId and getMinor
				// calls below throw, and control goes to the catch block before any cache update.
				currentBeacon = getCacheBeacon(checkpoint.getMainBeaconId());
				long mainbeaconId = checkpoint.getMainBeaconId();
				if (isCheckIn) {
					// The direct record uses isdirectly 1 and time T; derived sibling and parent
					// records below use T minus 1000 ms, as in the ordinary variant.
					mUploaderJSONArray.put(getJSONByCheckInOrOut(
							checkpoint.getArea(), currentBeacon.getId(),
							isCheckIn, 1, time));
					PreferenceUtil.setLongValue("current_checkincp",
							mainbeaconId, context);
					PreferenceUtil.setLongValue("current_checkin_areaid", checkpoint.getAreaId(), context);
					debugLoggingString = new StringBuffer("进入:").append(checkpoint.getArea().getName()).append(",AreaId=").append(checkpoint.getAreaId()).append(",Minor=").append(currentBeacon.getMinor()).append(",时间:").append(Constants.sdf.format(new Date()));
					long checkouttime = checkintime - 1000;
					String mCheckOutTime = Constants.sdf.format(checkouttime);

					synchronized (mCacheCheckPoints) {
						mUploaderJSONArray = updateCheckParallelAreaCheckOut(context,checkpoint.getArea(), currentBeacon,mUploaderJSONArray, mCheckOutTime);
					}
					synchronized (mCacheOMCheckPoints) {
						mUploaderJSONArray = updateCheck34ParallelAreaCheckOut(context,checkpoint.getArea(), currentBeacon,mUploaderJSONArray, mCheckOutTime);
					}
					synchronized (mCacheCheckPoints) {
						mUploaderJSONArray = updateParentAreaCheckInOrCheckOut(context,checkpoint.getArea().getParentAreaId(), isCheckIn,mUploaderJSONArray, mCheckOutTime);
					}
					synchronized (mCacheOMCheckPoints) {
						mUploaderJSONArray = updateParentAreaCheckInOrCheckOut34(context,checkpoint.getArea().getParentAreaId(), isCheckIn,mUploaderJSONArray, mCheckOutTime);
					}
				} else {
					// Clears the stored current check-in only when it refers to this area, then
					// checks out child areas in both caches.
					long current_checkin_areaid = PreferenceUtil.getLongValue(
							"current_checkin_areaid", 0, context);
					if (current_checkin_areaid != 0l
							&& current_checkin_areaid == checkpoint.getAreaId()) {
						PreferenceUtil.setLongValue("current_checkincp", 0, context);
						PreferenceUtil.setLongValue("current_checkin_areaid", 0, context);
					}
					long selfTime = checkintime - 1000;
					debugLoggingString = new StringBuffer("离开:").append(checkpoint.getArea().getName()).append(",AreaId=").append(checkpoint.getAreaId()).append(",Minor=").append(currentBeacon.getMinor()).append(",时间:").append(Constants.sdf.format(new Date()));
					mUploaderJSONArray.put(getJSONByCheckInOrOut(checkpoint.getArea(), currentBeacon.getId(), isCheckIn,1, time));
					String mselfTime = Constants.sdf.format(selfTime);
					synchronized (mCacheCheckPoints) {
						mUploaderJSONArray = updateParentAreaCheckInOrCheckOut(context,checkpoint.getAreaId(), isCheckIn,mUploaderJSONArray, mselfTime);
					}
					synchronized (mCacheOMCheckPoints) {
						mUploaderJSONArray = updateParentAreaCheckInOrCheckOut34(context,checkpoint.getAreaId(), isCheckIn,mUploaderJSONArray, mselfTime);
					}
				}
				SDKInteraction.sendCheckInOrOutBroadcast(context,mUploaderJSONArray, isCheckIn, currentBeacon,checkpoint.getArea());
				minor = currentBeacon.getMinor();
			}

			if (InitGalronorBeacon.IS_DEBUG) {
				LogUtil.outputDebugLog("非推导数据:" + debugLoggingString);
				sendDebugNotify(new Object[] { context, ischeckinfalg,
						isCheckIn, debugLoggingString, minor });
			}

			// Flips cached ordinary checkpoints of the area; the database write happens only when
			// the cache held at least one.
			synchronized (mCacheCheckPoints) {
				ArrayList list = getCacheCheckPointByAreaId(areaid);
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						CheckPoint tmpCheckPoint = (CheckPoint) list.get(i);
						if (null != tmpCheckPoint
								&& tmpCheckPoint.isCheckIn() != isCheckIn) {
							tmpCheckPoint.setCheckIn(isCheckIn);
							LogUtil.outputDebugLog("34修改区域:"
									+ tmpCheckPoint.getAreaid()
									+ "下缓存的CheckPoint状态,名称:"
									+ tmpCheckPoint.getArea().getName()
									+ ",isCheckIn=" + isCheckIn);
							String keyCheckPoint = getMapKeyByCacheCheckPoint(tmpCheckPoint);
							mCacheCheckPoints.put(keyCheckPoint, tmpCheckPoint);
						}
					}
					CheckPointsDatabaseAgent.getInstance(context).updateCheckInOrOutByAreaId(ischeckinfalg, areaid);
				}
			}
			LogUtil.v(TAG,"updateIsCheckInByAreaId34 修改CheckPoint结束");

			// Scans the whole main/aux cache for entries of this area instead of calling
			// getOMCheckPointByAreaId, so no database rows are loaded here; the database update
			// below covers the area either way.
			synchronized (mCacheOMCheckPoints) {
				for (Iterator iterator = mCacheOMCheckPoints.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					MCheckPoint mcheckpoint = (MCheckPoint) entry.getValue();
					if (mcheckpoint.getAreaId() == areaid
							&& mcheckpoint.isCheckIn() != isCheckIn) {
						mcheckpoint.setCheckIn(isCheckIn);
						LogUtil.outputDebugLog("34修改区域:" + areaid
								+ "下缓存的MCheckPoint状态,名称:"
								+ mcheckpoint.getAreaName() + ",isCheckIn="
								+ isCheckIn);
						mCacheOMCheckPoints.put((String) entry.getKey(),
								mcheckpoint);
					}
				}
				MCheckPointDatabaseAgent.getInstance(context).updateCheckedStatusByAreaId(ischeckinfalg, areaid);
			}
			LogUtil.v(TAG,"updateIsCheckInByAreaId34 修改MCheckPoint结束");
		} catch (Exception e) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			printWriter.close();
			LogUtil.e(TAG, "处理CheckPoint发生异常,异常原因为:"
					+ stringWriter.toString());
		}
	}

	/**
	 * 普通Checkin处理,包含辅助点父区域 当前属于子父级情况需要CheckInOut并且父区域的需要CheckInOut
	 */
	public JSONArray updateParentAreaCheckInOrCheckOut(Context context,long parentAreaId, boolean isCheckIn, JSONArray jsonArray,String time) {
		// A non-positive id returns jsonArray unchanged. Check-out walks down: each cached
		// checkpoint whose area's parent is parentAreaId is checked out, and the call recurses
		// with that area. Check-in walks up: checkpoints of area parentAreaId are checked in, and
		// the call recurses with its parent. Recursion ends only if parent ids form no cycle.
		// Example: with area 3 under 2 under 1, checking in from 3 passes 2, then 1, then stops at
		// parent 0.
		if (parentAreaId > 0) {
			if (!isCheckIn) {
				for (Iterator iterator = mCacheCheckPoints.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					CheckPoint checkpoint = (CheckPoint) entry.getValue();
					// Recursion runs for every matching checkpoint, including one already checked
					// out, so descendants are reached through each child checkpoint.
					if (checkpoint.getArea().getParentAreaId() == parentAreaId) {
						if (checkpoint.isCheckIn() != isCheckIn) {
							checkpoint.setCheckIn(isCheckIn);
							mCacheCheckPoints.put((String) entry.getKey(),checkpoint);
							LogUtil.outputDebugLog("当前子父级推导出"+ checkpoint.getArea().getName()+ ",需要CheckOut");
							jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(),checkpoint.getCp(), isCheckIn, 0, time));
						}
						jsonArray=updateParentAreaCheckInOrCheckOut(context, checkpoint.getAreaid(), isCheckIn, jsonArray, time);
					}
				}
				// Status 2 is written for this parent id in the database whether or not any cached
				// checkpoint matched.
				CheckPointsDatabaseAgent.getInstance(context).updateCheckPointByParentAreaId(2, parentAreaId);
			} else {
				ArrayList mListCheckPoints = getCacheCheckPointByAreaId(parentAreaId);
				if (null != mListCheckPoints&& mListCheckPoints.size() > 0) {
					for (int i=0;i<mListCheckPoints.size();i++) {
						CheckPoint checkpoint = (CheckPoint) mListCheckPoints.get(i);
						if (null != checkpoint) {
							if (checkpoint.isCheckIn() != isCheckIn) {
								checkpoint.setCheckIn(isCheckIn);
								mCacheCheckPoints.put((String) getMapKeyByCacheCheckPoint(checkpoint),checkpoint);
								LogUtil.outputDebugLog("当前子父级推导出"+ checkpoint.getArea().getName()+ ",需要CheckIn");
								/**
								 * 需要强制移除该区域上次的CheckIn
								 */
								ProccessOutErrorCheckPoint.getInstance().removeLastCheckIn(checkpoint.getArea().getId());
								jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(),checkpoint.getCp(), isCheckIn, 0, time));
							}
							// Continues upward from the parent of the area just checked in, for
							// every checkpoint of that area.
							jsonArray=updateParentAreaCheckInOrCheckOut(context, checkpoint.getArea().getParentAreaId(), isCheckIn, jsonArray, time);
						}
					}
					// Written only when the cache held checkpoints for this area.
					CheckPointsDatabaseAgent.getInstance(context).updateCheckInOrOutByAreaId(1, parentAreaId);
				}
			}
		}
		return jsonArray;
	}

	/**
	 * 34Checkin处理,包含辅助点父区域 子父区域判断推导 当前属于子父级情况需要CheckInOut并且父区域的需要CheckInOut
	 */
	public JSONArray updateParentAreaCheckInOrCheckOut34(Context context,long parentAreaId, boolean isCheckIn, JSONArray jsonArray,String time) {
		// Same walk for main/aux checkpoints, but the lists come from getOMCheckPointByAreaId, so
		// database rows are loaded into the cache along the way. Check-in recurses through each
		// checkpoint's parent area; check-out recurses through each checkpoint's own area id. No
		// removeLastCheckIn call is made on this path. A non-positive id returns jsonArray
		// unchanged.
		if (parentAreaId > 0) {
			if (isCheckIn) {
				ArrayList arrayList = getOMCheckPointByAreaId(context,parentAreaId, isCheckIn);
				for (int i = 0; i < arrayList.size(); i++) {
					MCheckPoint checkpoint = (MCheckPoint) arrayList.get(i);
					if (checkpoint.isCheckIn() != isCheckIn) {
						checkpoint.setCheckIn(isCheckIn);
						String key = checkpoint.getAuxBeaconIds()+ checkpoint.getMainBeaconId() + ",";
						mCacheOMCheckPoints.put(key, checkpoint);
						LogUtil.outputDebugLog("34当前子父级推导出"+ checkpoint.getArea().getName()+ ",需要CheckIn");
						jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(),checkpoint.getMainBeaconId(), isCheckIn, 0, time));
					}
					jsonArray = updateParentAreaCheckInOrCheckOut34(context,checkpoint.getArea().getParentAreaId(), isCheckIn,jsonArray, time);
				}
				// Status 1 is written for the area even when the list was empty.
				MCheckPointDatabaseAgent.getInstance(context).updateCheckedStatusByAreaId(1, parentAreaId);
				
			} else {
				ArrayList arrayList = getOMCheckPointByAreaId(context,parentAreaId, isCheckIn);
				for (int i = 0; i < arrayList.size(); i++) {
					MCheckPoint checkpoint = (MCheckPoint) arrayList.get(i);
					if (checkpoint.isCheckIn() != isCheckIn) {
						checkpoint.setCheckIn(isCheckIn);
						String key = checkpoint.getAuxBeaconIds()+ checkpoint.getMainBeaconId() + ",";
						mCacheOMCheckPoints.put(key, checkpoint);
						LogUtil.outputDebugLog("34当前子父级推导出"+ checkpoint.getArea().getName()+ ",需要CheckOut");
						jsonArray.put(getJSONByCheckInOrOut(checkpoint.getArea(),checkpoint.getMainBeaconId(), isCheckIn, 0, time));
					}
					jsonArray = updateParentAreaCheckInOrCheckOut34(context,checkpoint.getAreaId(), isCheckIn,jsonArray, time);
				}
				// Status 2 is written through updateOMCheckPointByParsenAreaId for this parent id,
				// whether or not any entry was found.
				MCheckPointDatabaseAgent.getInstance(context).updateOMCheckPointByParsenAreaId(2, parentAreaId);
			}
		}
		return jsonArray;
	}

}
