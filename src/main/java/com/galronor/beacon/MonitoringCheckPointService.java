/*
 * Turns Bluetooth beacon scans into check-in and check-out state for configured checkpoints,
 * running as a bound Android service. proccessDidRangeBeacon matches each scanned beacon against
 * cached configuration and either forwards it as is, or queues a (beacon, checkpoint, show model)
 * triple on the static measureQueue and starts or wakes a single static ProccessMeasureBeacon
 * worker. doCheckINOUT takes a per-key measurement history and routes it to the standalone rule or
 * to refCheckINOUT. refCheckINOUT feeds continueCheck, which fits lines to the last four distances
 * and walks cascades of threshold rules; continueCheck2 applies rules of the same style to RSSI
 * values. Decisions end in checkInOutTrigged, which writes the new state into the
 * BeaconCacheManager checkpoint cache, while checkWeChatInOutTrigged keeps its own per-key state
 * loaded in onCreate.
 */
package com.galronor.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.galronor.beacon.database.CheckedStateDatabases;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.BeaconInfo;
import com.galronor.beacon.model.BeaconShowModel;
import com.galronor.beacon.model.CheckPoint;
import com.galronor.beacon.model.CheckPoint.WKCHECKPOINT_REF_POS_TYPE_E;
import com.galronor.beacon.model.CheckedState;
import com.galronor.beacon.model.MCheckPoint;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.HttpRequestMethod;
import com.galronor.beacon.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds per-instance histories and state maps plus static queue, thread and tuning fields, so
 * several service instances would share the static ones.
 */
public class MonitoringCheckPointService extends Service {
	public static final String TAG = "MonitoringCheckPointService";
	// 严格CheckOut判断使用的距离门限和倍数
	public final static float inPosStrictRefCheckOutCPDistantGate = 10;
	public final static float inPosStrictRefCheckOutRefDistantGate = 30;
	public final static float inPosStrictRefCheckOutCPDistantFactor = 3;
	public final static float inPosStrictRefCheckOutRefDistantFactor = 6;
	public final static int standAloneCheckOutRangeFactor = 2;
	
	protected static HashMap<Long, ArrayList<Beacon>> mapBeacon = new HashMap<Long, ArrayList<Beacon>>();
	/**
	 * Each entry is Object[]{beacon, checkpoint, showModel}, where checkpoint or showModel may be
	 * null; checkMeasuredBeacons appends while holding the list's own monitor, so readers must
	 * lock the same list.
	 */
	static ArrayList<Object[]> measureQueue = new ArrayList<Object[]>();
	/**
	 * Cleared at each continueCheck run and filled with the eight distance values of the window as
	 * keys, so its size is the count of distinct distances; being static, concurrent runs would
	 * share it.
	 */
	private static HashMap distantSet = new HashMap();

	/**
	 * Upper bound in metres per second used to replace a sudden distance jump: the latest value
	 * becomes the previous one plus 2.4.
	 */
	public final static float maxHumanPeaceSpeedInSecond = (float) 2.4; // 每秒人的移动米数
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	public static boolean isRun = false;
	/**
	 * History of measures per key string, rewritten whenever a check method modifies or trims the
	 * list it was given.
	 */
	HashMap<String, ArrayList<CheckPointMeasure>> measureHistory = new HashMap<String, ArrayList<CheckPointMeasure>>();
	HashMap<String, ArrayList<Beacon>> lastPointMap = new HashMap<String, ArrayList<Beacon>>();
	public static ArrayList mSaveBeacon = new ArrayList();
	/**
	 * Replaced by the database snapshot in onCreate; checkWeChatInOutTrigged reads and writes it
	 * while holding the map's monitor.
	 */
	HashMap<String, Boolean> checkedStateMap = new HashMap<String, Boolean>();
	HashMap<Long, BeaconShowModel> lastSeenMap = new HashMap<Long, BeaconShowModel>();

	/** 是否只获取Beacon RSSI **/
	public static boolean onlyBeaconRssi = false;
	public static boolean isTest = false;

	public static long lastUpdateBeaconShow = 0;
	/** 参加算法的最大点数 */
	public final static int MAX_POINTS_IN_LINE = 20;
	/**
	 * Window size for line fitting; MAX_POINTS_IN_LINE above sizes the distance arrays and caps
	 * getContniueCPDistants. Much of the rule code indexes [0] to [3] and pointCpRssi[3] directly,
	 * so changing 4 also means changing those indices.
	 */
	public final static int POINTS_TO_JUDGE_IN_LINE = 4;
	/**
	 * Tie-breaker in checkMeasuredBeaconShow: among equally distant candidates the one whose
	 * beacon id matches this model wins; access is synchronized on the object itself.
	 */
	BeaconShowModel lastShowModel = new BeaconShowModel();

	/**
	 * Created and started on the first checkMeasuredBeacons call and only notified on later calls.
	 */
	private static ProccessMeasureBeacon measureThread = null;

	/**
	 * Returns a new binder per bind; each one just wraps this instance so a client in the same
	 * process can call getService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new MonitoringCheckPointBinder(this);
	}

	public static class MonitoringCheckPointBinder extends Binder {
		final MonitoringCheckPointService service;

		public MonitoringCheckPointBinder(MonitoringCheckPointService service) {
			this.service = service;
		}

		public MonitoringCheckPointService getService() {
			return service;
		}
	}

	private Handler mHandler = new Handler();

	/**
	 * Loads the stored check-in/check-out records before any WeChat trigger runs, because
	 * checkWeChatInOutTrigged unboxes entries of this map.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		isRun = true;
		// 获取已经CheckIn/CheckOut记录存储表的值。
		checkedStateMap = CheckedStateDatabases.getInstance(this)
				.findCheckedStateByTime();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;

	}

	long lastCheckTime = 0;
	boolean pendingFlag = false;

	/**
	 * Defers to the default Service behaviour; no intent extras are read.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Least-squares fit of d[0..number-1] against the sample index 0,1,2,... and returns
	 * {correlation r, intercept, slope}. The lineA and lineB arguments have no effect on the
	 * result; lineA is reused as a local denominator. Example with d = {2,4,6,8}: sums are Σi²=14,
	 * Σi=6, Σy=20, Σiy=40, denominator 4·14−36 = 20, intercept (280−240)/20 = 2, slope
	 * (160−120)/20 = 2, r = 1. A positive slope means the series grows from the oldest sample to
	 * the newest.
	 */
	public static float[] straightLineNear(float[] d, int number,
			float lineA, float lineB) {
		float[] lineK = new float[3];
		float Ex2 = 0;
		float Ex = 0;
		float Ey = 0;
		float Exy = 0;
		for (int i = 0; i < number; i++) {
			Ex2 += Math.pow(i, 2);
			Ex += i;
			Ey += d[i];
			Exy += d[i] * i;
		}
		// Denominator n·Σi² − (Σi)²; it is 20 for four points and 0 for fewer than two, which
		// turns the intercept and slope into NaN or infinity instead of throwing.
		lineA = (float) (number * Ex2 - Math.pow(Ex, 2));
		// y轴截距
		float lineB2 = (Ex2 * Ey - Ex * Exy) / lineA;
		// 斜率
		float lineC = (Exy * number - Ex * Ey) / lineA;
		// 样本平均值
		float avegarex = Ex / number;
		float avegarey = Ey / number;
		// 相关系数
		float sumx = 0;
		float sumy = 0;
		float sumxy = 0;

		for (int i = 0; i < number; i++) {
			sumxy += (i - avegarex) * (d[i] - avegarey);
			sumy += Math.pow((i - avegarex), 2);
			sumx += Math.pow((d[i] - avegarey), 2);
		}

		// Pearson correlation; when every sample is equal, sumx is 0 and r becomes NaN, so every
		// later r comparison is false and any rule that needs r fails.
		lineK[0] = (float) (sumxy / (Math.sqrt(sumx) * Math
				.sqrt(sumy)));
		lineK[1] = lineB2;
		lineK[2] = lineC;
		return lineK;
	}
	
	/**
	 * Same fit as straightLineNear, but on the negated samples, meant for RSSI: rssi
	 * {-60,-65,-70,-75} becomes {60,65,70,75}, giving intercept 60, slope 5 and r = 1. A positive
	 * slope here means the signal is weakening across the window.
	 */
	public static float[] straightLineNear2(float[] d, int number) {
		float[] lineK = new float[3];
		float Ex2 = 0;
		float Ex = 0;
		float Ey = 0;
		float Exy = 0;
		for (int i = 0; i < number; i++) {
			Ex2 += Math.pow(i, 2);
			Ex += i;
			Ey += d[i]*(-1);
			Exy += d[i]*(-1) * i;
		}
		float lineA = (float) (number * Ex2 - Math.pow(Ex, 2));
		// y轴截距
		float lineB2 = (Ex2 * Ey - Ex * Exy) / lineA;
		// 斜率
		float lineC = (Exy * number - Ex * Ey) / lineA;
		// 样本平均值
		float avegarex = Ex / number;
		float avegarey = Ey / number;
		// 相关系数
		float corr = 0;
		float sumx = 0;
		float sumy = 0;
		float sumxy = 0;

		for (int i = 0; i < number; i++) {
			sumxy += (i - avegarex) * (d[i]*(-1) - avegarey);
			sumy += Math.pow((i - avegarex), 2);
			sumx += Math.pow((d[i]*(-1) - avegarey), 2);
		}

		// Pearson correlation of the negated series; NaN when all four RSSI values are equal.
		corr = (float) (sumxy / (Math.sqrt(sumx) * Math.sqrt(sumy)));
		lineK[0] = corr;
		lineK[1] = lineB2;
		lineK[2] = lineC;
		return lineK;
	}

	/**
	 * Looks up the cached checkpoint for beaconid and writes isCheckIn into the cache only when it
	 * differs from the stored state. areaid and key are not read, and callers pass the measurement
	 * time as the first argument.
	 */
	public void checkInOutTrigged(long areaid, long beaconid, boolean isCheckIn,
			String key) {
		CheckPoint cachepoint = BeaconCacheManager.getInstance()
				.getCacheCheckPointByBeaconId(beaconid);
		// A check-in is dropped while ProccessOutErrorCheckPoint reports a cached check-out for
		// the checkpoint's area; check-outs are never held back here.
		if (isCheckIn
				&& ProccessOutErrorCheckPoint.getInstance()
						.getIsCacheCheckOut(cachepoint.getAreaid())) {
			return;
		}
		if (cachepoint.isCheckIn() != isCheckIn) {
			BeaconCacheManager.getInstance().updateIsCheckInByAreaId(this,
					cachepoint, isCheckIn);
		}
	}

	/**
	 * Chooses one show model per scan batch: the smallest beacon distance wins, and on equal
	 * distance the beacon shown last time wins. Example distances A=3.0, B=2.5, C=2.5 with C shown
	 * last: A is picked, B replaces it as nearer, then C replaces B on the tie. The winner is
	 * queued with no checkpoint.
	 */
	public void checkMeasuredBeaconShow(ArrayList measureBeaconShows) {
		BeaconShowModel showmodel = null;
		/*
		 * 选择距离最近的sample；距离相等时，优先选择上次显示的beacon
		 */
		for (int j = 0; j < measureBeaconShows.size(); j++) {
			Beacon bb = ((BeaconShowModel) measureBeaconShows.get(j))
					.getBeacon();
			if (showmodel == null
					|| showmodel.getBeacon().getDistance() > bb.getDistance()) {
				showmodel = (BeaconShowModel) measureBeaconShows.get(j);
			} else if (lastShowModel != null
					&& showmodel.getBeacon().getDistance() == bb.getDistance()) {
				synchronized (lastShowModel) {
					if (lastShowModel.getBeaconId() == bb.getId()) {
						showmodel = (BeaconShowModel) measureBeaconShows.get(j);
					}
				}
			}
		}
		if (showmodel != null) {
			checkMeasuredBeacons(showmodel.getBeacon(), null, showmodel);
		}
	}

	/**
	 * Logs whether the measurement belongs to a checkpoint area or to a show model, then queues it
	 * for the background worker; it returns without waiting for any judgement.
	 */
	public void checkMeasuredBeacons(Beacon beacon, CheckPoint checkpoint,
			BeaconShowModel bm) {
		if (checkpoint != null) {
			LogUtil.e(TAG, "新增区域" + checkpoint.getAreaid() + ",UUID="
					+ beacon.getUuid() + ",Major=" + beacon.getMajor()
					+ ",Minor=" + beacon.getMinor() + ",Date="
					+ Constants.sdf2.format(beacon.getDate()) + ",RSSI="
					+ beacon.getRssi() + ",距离:" + beacon.getDistance());

		} else if (bm != null) {
			LogUtil.e(TAG, "新增BeaconShow,名称:" + bm.getName() + ",UUID="
					+ beacon.getUuid() + ",Major=" + beacon.getMajor()
					+ ",Minor=" + beacon.getMinor() + ",Date="
					+ Constants.sdf2.format(beacon.getDate()) + ",RSSI="
					+ beacon.getRssi() + ",距离:" + beacon.getDistance());
		}

		// Locks the queue during the add because the worker thread reads it concurrently.
		synchronized (measureQueue) {
			measureQueue.add(new Object[] { beacon, checkpoint, bm });
		}

		// The static worker is created once per process; later calls only wake it so it picks up
		// the new entry.
		if (measureThread == null) {
			measureThread = new ProccessMeasureBeacon(this);
			measureThread.start();
		} else {
			measureThread.proccessMeasureBeaconNotify();
		}
	}

	/**
	 * Builds a temporary CheckPoint from the MCheckPoint found for this beacon id: the main beacon
	 * id becomes the checkpoint id, its cached beacon and area are copied, and the auxiliary ids
	 * are kept. Beacons without an MCheckPoint are ignored.
	 */
	public void checkMeasuredBeacons34(Beacon beacon) {
		MCheckPoint mcheckpoint = BeaconCacheManager.getInstance()
				.getOMCheckPointByBeaconId(this, beacon.getId());
		if (mcheckpoint != null) {
			CheckPoint checkpoint = new CheckPoint();
			checkpoint.setCp(mcheckpoint.getMainBeaconId());
			checkpoint.setAuxBeaconIds(mcheckpoint.getAuxBeaconIds());
			checkpoint.setBeacon(BeaconCacheManager.getInstance()
					.getCacheBeacon(checkpoint.getCp()));
			checkpoint.setAreaid(mcheckpoint.getAreaId());
			checkpoint.setArea(mcheckpoint.getArea());
			checkMeasuredBeacons(beacon, checkpoint, null);
		}
	}

	public void checkUpdateBeaconShow() {
		System.currentTimeMillis();
	}

	/**
	 * Keeps a per-key check-in flag separate from the checkpoint cache. The key must already be
	 * present in checkedStateMap, since a missing entry unboxes null and throws. Nothing happens
	 * when the recorded value already equals isCheckIn.
	 */
	public void checkWeChatInOutTrigged(Beacon measureBeacon, String key,
			boolean isCheckIn) {
		boolean isRecorded = false;
		synchronized (checkedStateMap) {
			isRecorded = (Boolean) checkedStateMap.get(key);
		}
		// The map update and the flag comparison are in separate synchronized blocks, so the
		// stored value is written before any persistence or callback work.
		if (isRecorded != isCheckIn) {
			synchronized (checkedStateMap) {
				checkedStateMap.put(key, isCheckIn);
			}
			// On check-in, removeLastCheckIn returning true means a pending check-out for this key
			// was cancelled, so no new record or callback is produced; otherwise a CheckedState
			// with state 1 and the current time is stored and the SDK callback fires.
			if (isCheckIn) {
				boolean flag = ProccessOutErrorWeChatBeacon.getInstance()
						.removeLastCheckIn(key);
				if (!flag) {
					try {
						CheckedStateDatabases
								.getInstance(this)
								.addBeaconChecked(
										new CheckedState(key, 1,
												System.currentTimeMillis()));
						BeaconManager.getInstance().beaconCheckInCallBack(
								new BeaconInfo(measureBeacon));
					} catch (Exception e) {
						// Failures while storing or calling back are only logged with their stack
						// trace; the in-memory flag stays updated either way.
						StringWriter errors = new StringWriter();
						PrintWriter pw = new PrintWriter(errors);
						e.printStackTrace(pw);
						pw.close();
						LogUtil.v("HttpRequestServer", errors.toString());
					}
				}

			} else {
				// Check-outs are not recorded here; they are handed to
				// ProccessOutErrorWeChatBeacon together with the beacon and key.
				ProccessOutErrorWeChatBeacon.getInstance().putLastCheckIn(this,
						isCheckIn, measureBeacon, key);
			}

		}
	}

	/**
	 * Main distance-trend judgement for a checkpoint with a reference beacon. It needs at least
	 * four measures (refCheckINOUT guarantees this) and uses the newest one as measure. It reads
	 * the last four main (cp) and reference distances, clamps spikes, fits a line to each series,
	 * then walks ordered rule lists picked by the current cached state and the reference position
	 * type. The first rule that matches calls checkInOutTrigged, and isContent records for the
	 * debug log whether the resulting state is checked in.
	 */
	public void continueCheck(ArrayList measures, String key, long measuredTime) {
		float[] pointCpDistants = new float[MAX_POINTS_IN_LINE];
		float[] pointRefDistants = new float[MAX_POINTS_IN_LINE];
		int measureSize = measures.size();
		CheckPointMeasure measure = (CheckPointMeasure) measures
				.get(measureSize - 1);
		boolean isContent = false;
		WKCHECKPOINT_REF_POS_TYPE_E refPosType = WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE;
		// 参加判断的第一个点是否在CheckIn/CheckOut区域内
		boolean firstPointInArea = ((CheckPointMeasure) measures.get(measureSize
				- POINTS_TO_JUDGE_IN_LINE)).isInCheckInOutArea();
		// firstPointInArea is the flag of the oldest of the four samples. validPointCount counts
		// how many of the four carry the in-area flag set by refCheckINOUT.
		int validPointCount = 0;
		for (int i = 1; i <= POINTS_TO_JUDGE_IN_LINE; i++) {
			CheckPointMeasure checkpointMeasure = (CheckPointMeasure) measures
					.get(measureSize - i);
			if (checkpointMeasure.isInCheckInOutArea()) {
				validPointCount++;
			}
		}
		// 多数点在CheckIn/CheckOut区域内
		boolean standAloneFlag;
		// Majority means at least 3 of 4, because 4/2 = 2 and the test is strictly greater.
		if (validPointCount > POINTS_TO_JUDGE_IN_LINE / 2) {
			standAloneFlag = true;
		} else {
			standAloneFlag = false;
		}
		// 没有参照点时按第一个参照点处理
		int refNo = 1;
		// The first reference id that is non-zero picks which reference distance, type and beacon
		// are used; with none set, reference 1 is assumed.
		if (measure.getRef1() != 0) {
			refNo = 1;
		} else if (measure.getRef2() != 0) {
			refNo = 2;
		} else if (measure.getRef3() != 0) {
			refNo = 3;
		}

		// Proceeds only when all four cp distances and the chosen reference distances are
		// non-zero. The arrays are filled oldest at index 0 and newest at index 3.
		if (getContniueCPDistants(measures, pointCpDistants, pointRefDistants,
				POINTS_TO_JUDGE_IN_LINE)) {
			long beaconId = measure.getBeacon().getId();
			// The current cached state chooses between the check-in rules (when not checked in)
			// and the check-out rules.
			boolean checkIn = BeaconCacheManager.getInstance()
					.getCacheCheckPointByBeaconId(beaconId).isCheckIn();
			// A newest cp distance above 45 that is also more than 35 above the previous one is
			// treated as a spike and replaced by previous + 2.4; for example 8 then 50 becomes 8
			// then 10.4. The reference series gets the same treatment below.
			boolean cpModified = false;
			// 最后一个点突然跳远时，按人的移动速度修正
			if (pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] > 45
					&& pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] > pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 2] + 35) {
				LogUtil.outputDebugLog(
						checkIn,
						measuredTime,
						beaconId,
						"modify latest cpdistant from "
								+ String.format(
										"%.2f",
										pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1])
								+ " to "
								+ String.format(
										"%.2f",
										(pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 2] + maxHumanPeaceSpeedInSecond)),
						Constants.sdf4.format(new Date()));

				// The clamped value is written into the newest measure too, so later windows that
				// include this sample see the corrected distance.
				pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] = pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 2]
						+ maxHumanPeaceSpeedInSecond;
				measure.setCpDistant(pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1]);
				cpModified = true;
			}

			if (pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1] > 45
					&& pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1] > pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 2] + 35) {
				LogUtil.outputDebugLog(
						checkIn,
						measuredTime,
						beaconId,
						"modify latest refdistant from "
								+ String.format(
										"%.2f",
										pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1])
								+ " to "
								+ String.format(
										"%.2f",
										(pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 2] + maxHumanPeaceSpeedInSecond)),
						Constants.sdf4.format(new Date()));

				// The corrected reference distance goes into whichever of the three reference
				// slots refNo selected, matching where getContniueCPDistants read it from.
				pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1] = pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 2]
						+ maxHumanPeaceSpeedInSecond;
				if (refNo == 1) {
					measure.setRef1Distant(pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1]);
				} else if (refNo == 2) {
					measure.setRef2Distant(pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1]);
				} else if (refNo == 3) {
					measure.setRef3Distant(pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1]);
				}
				cpModified = true;
			}

			// Puts the corrected measure back into the history under this key, so the spike does
			// not return in the next window.
			if (cpModified) {
				measures.set(measures.size() - 1, measure);
				measureHistory.put(key, measures);
			}
			// r, cpa and cpb are the correlation, intercept and slope of the cp series, and refr,
			// refa and refb are the same for the reference series. A positive slope means the
			// distance grows toward the newest sample.
			float r, cpa, cpb, refr, refa, refb;

			// 线性拟合程序
			float[] lineK = straightLineNear(pointCpDistants,
					POINTS_TO_JUDGE_IN_LINE, 0, 0);
			r = lineK[0];
			cpa = lineK[1];
			cpb = lineK[2];
			// 线性拟合程序
			float[] lineK1 = straightLineNear(pointRefDistants,
					POINTS_TO_JUDGE_IN_LINE, 0, 0);

			refr = lineK1[0];
			refa = lineK1[1];
			refb = lineK1[2];
			StringBuffer pointCpDistantsString = new StringBuffer();
			for (int i = 0; i < POINTS_TO_JUDGE_IN_LINE; i++) {
				pointCpDistantsString
						.append(String.format("%.2f", pointCpDistants[i]))
						.append(",");
			}
			StringBuffer pointRefDistantsString = new StringBuffer();
			for (int i = 0; i < POINTS_TO_JUDGE_IN_LINE; i++) {
				pointRefDistantsString
						.append(String.format("%.2f", pointRefDistants[i]))
						.append(",");
			}
			// Planar distance between the cp and reference beacon positions; most thresholds below
			// are scaled by this spacing, for example 0.8 x spacing.
			float pointRefToCpDistant = 0;

			if (refNo == 1) {
				refPosType = measure.getType1();
				pointRefToCpDistant = distantToCpBeacon(
						measure.getBeacon(), measure.getRefBeacon1());
			} else if (refNo == 2) {
				refPosType = measure.getType2();
				pointRefToCpDistant = distantToCpBeacon(
						measure.getBeacon(), measure.getRefBeacon2());
			} else if (refNo == 3) {
				refPosType = measure.getType3();
				pointRefToCpDistant = distantToCpBeacon(
						measure.getBeacon(), measure.getRefBeacon3());
			}

			// Extremes of each four-sample window, used by the rules below and by the averages
			// that leave out the maximum.
			float maxCpDistant = Math.max(pointCpDistants[0],
					pointCpDistants[1]);
			maxCpDistant = Math.max(maxCpDistant, pointCpDistants[2]);
			maxCpDistant = Math.max(maxCpDistant, pointCpDistants[3]);
			float minCpDistant = Math.min(pointCpDistants[0],
					pointCpDistants[1]);
			minCpDistant = Math.min(minCpDistant, pointCpDistants[2]);
			minCpDistant = Math.min(minCpDistant, pointCpDistants[3]);

			float maxRefDistant = Math.max(pointRefDistants[0],
					pointRefDistants[1]);
			maxRefDistant = Math.max(maxRefDistant, pointRefDistants[2]);
			maxRefDistant = Math.max(maxRefDistant, pointRefDistants[3]);

			float minRefDistant = Math.min(pointRefDistants[0],
					pointRefDistants[1]);
			minRefDistant = Math.min(minRefDistant, pointRefDistants[2]);
			minRefDistant = Math.min(minRefDistant, pointRefDistants[3]);

			// cpDistantFixedNo counts how many of the eight samples (cp and reference) lie at or
			// below distanceGate.
			int cpDistantFixedNo = 0;
			distantSet.clear();
			float distanceGate;
			// Beacons mounted below 3 use a fixed 1.2 m gate; higher ones use height − 0.75, so a
			// 4 m mounting gives 3.25 m.
			if (measure.getBeacon().getHeight() < 3) {
				distanceGate = (float) 1.2;
			} else {
				distanceGate = (float) (measure.getBeacon().getHeight() - 0.75);
			}
			// These stay true only if the cp distance is strictly greater (or strictly smaller)
			// than the reference distance in all four samples.
			boolean isCpBiggerThanRefAllItem = true;
			boolean isCpSmallThanRefAllItem = true;
			float sumOfRef = 0;
			float sumOfCp = 0;
			for (int i = 0; i < POINTS_TO_JUDGE_IN_LINE; i++) {
				sumOfRef += pointRefDistants[i];
				sumOfCp += pointCpDistants[i];
				if (pointCpDistants[i] <= distanceGate) {
					cpDistantFixedNo++;
				}
				// Keys are boxed floats, so equal distances collapse into one entry and
				// distantSet.size() counts distinct values among the eight samples.
				distantSet.put(pointCpDistants[i], 1);
				distantSet.put(pointRefDistants[i], 1);
				if (pointRefDistants[i] <= distanceGate) {
					cpDistantFixedNo++;
				}
				isCpBiggerThanRefAllItem &= pointCpDistants[i] > pointRefDistants[i];
				isCpSmallThanRefAllItem &= pointCpDistants[i] < pointRefDistants[i];
			}

			// 去掉最大值后的平均距离
			float refRestAvgScore = (sumOfRef - maxRefDistant)
					/ (POINTS_TO_JUDGE_IN_LINE - 1);
			// Leaving out the maximum damps one outlier: reference samples {4,5,6,20} give (35 −
			// 20)/3 = 5.
			float cpRestAvgScore = (sumOfCp - maxCpDistant)
					/ (POINTS_TO_JUDGE_IN_LINE - 1);
			LogUtil.outputDebugLog(checkIn, measuredTime,
					beaconId,
					"cpDistance=" + pointCpDistantsString.toString()
							+ "pointNumber=" + POINTS_TO_JUDGE_IN_LINE + ","
							+ "cpa=" + String.format("%.2f", cpa) + ",cpb="
							+ String.format("%.2f", cpb) + "," + "cpr"
							+ String.format("%.2f", r)
							+ "\r\n" + "refDistance="
							+ pointRefDistantsString.toString()
							+ "pointNumber=" + POINTS_TO_JUDGE_IN_LINE + ","
							+ "refa=" + String.format("%.2f", refa) + ",refb="
							+ String.format("%.2f", refb) + "," + "refr="
							+ String.format("%.2f", refr) + ","
							+ "refDistantToCP=" + pointRefToCpDistant + " sumCp=" + sumOfCp + " sumRef=" + sumOfRef,
					Constants.sdf4.format(new Date()));

			// The strict single-sample check runs first on the newest values and may itself
			// trigger a change; only when it returns the unchanged state do the trend rules below
			// run, so a strict trigger is never followed by a second one in the same call.
			if (strictSingleDataCheckWithCpDistant(checkIn, key, measuredTime,
					beaconId,
					pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1],
					pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1],
					pointRefToCpDistant, refPosType) == checkIn) {
				// Check-in rules. The inside-reference branch uses absolute correlations; the
				// other branch uses signed r, where NaN from a flat series fails every comparison.
				if (!checkIn) {
					if (refPosType == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE) {
						float absRef = (float) Math.abs(refr);
						float absCp = (float) Math.abs(r);
						// Rule 1: the reference distance falls steadily (|refr| > 0.75, slope
						// below −0.1) and at some point came within 0.8 x spacing, while cp is
						// weakly correlated or rising; with a 5 m spacing the reference must have
						// dropped below 4 m.
						if (absRef > 0.75 && refb < -0.1 && minRefDistant < pointRefToCpDistant * 0.8 &&( absCp < 0.6 || (absCp>=0.6 && cpb>0))) {
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						} else if(absCp > 0.75&&cpb>0&&pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1] < pointRefToCpDistant * 0.8){
							// Rule 2: cp clearly rising while the newest reference distance is
							// below 0.8 x spacing.
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						} else if (absRef > 0.75 && refb < -0.1&&absCp > 0.75&&cpb>0&&(pointCpDistants[0]+pointRefDistants[0]) < 2*pointRefToCpDistant
								) {
							// Rule 3: the reference falls and cp rises, both strongly, and the
							// first cp and reference distances add up to less than twice the
							// spacing.
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						} else if (absRef > 0.75 && refb > 0&& absCp > 0.75&& cpb>0&&pointCpDistants[0] > pointRefDistants[0] + pointRefToCpDistant/2&&
								pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1]<19&&standAloneFlag) {
							// Rule 4: both series rise strongly, the first cp sample exceeds the
							// first reference sample by more than half the spacing, the newest cp
							// is under 19, and most samples were in the area.
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if (absCp < 0.1 && minCpDistant <= 0.5&& minCpDistant < pointCpDistants[0]&& minCpDistant < pointCpDistants[3]&& absRef > 0.6&& refb<-0.1) {
							// Rule 5: cp is flat (|r| < 0.1) but dips to 0.5 or less between the
							// first and last samples, while the reference falls (|refr| > 0.6,
							// slope below −0.1).
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						} 
						// The log only records whether the state ended up checked in; the inside
						// branch never resets the out-error timer.
						LogUtil.outputDebugLog(isContent, measuredTime,
										beaconId,"ref InPos CheckIn trigg "
												+ isContent + " cp "
												+ String.format("%.2f",pointCpDistants[0])
												+ "->"
												+ String.format("%.2f",pointCpDistants[1])
												+ "->"
												+ String.format("%.2f",pointCpDistants[2])
												+ "->"
												+ String.format("%.2f",pointCpDistants[3])
												+",ref "
												+ String.format("%.2f",pointRefDistants[0])
												+ "->"
												+ String.format("%.2f",pointRefDistants[1])
												+ "->"
												+ String.format("%.2f",pointRefDistants[2])
												+ "->"
												+ String.format("%.2f",pointRefDistants[3])
												+ " rc "+ String.format("%.2f" , pointRefToCpDistant), Constants.sdf4.format(new Date()));

					} else {
						// method numbers each rule in the debug log. Rules 1 to 3 also require the
						// oldest sample to have been in the area.
						int method = 0;
						if(r < 0.75 && cpb > 0 && refr < 0.75 && refb > 0 &&
								((pointRefToCpDistant/2  + cpRestAvgScore < refRestAvgScore&&pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1] < 2*pointRefToCpDistant )||isCpSmallThanRefAllItem)
								&& firstPointInArea){
							// Method 1: neither series strongly correlated with a rising trend,
							// and either the cp average sits half a spacing below the reference
							// average with the newest reference under twice the spacing, or cp was
							// smaller than the reference in all four samples.
							method = 1;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if(refr < 0.75 && refb > 0&&cpRestAvgScore < pointRefToCpDistant&& firstPointInArea){
							// Method 2: the reference is not clearly correlated and is rising,
							// while the cp average (without its maximum) is under the spacing.
							method = 2;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if( r < 0.75 && cpb > 0&& refRestAvgScore < pointRefToCpDistant&&cpRestAvgScore < pointRefToCpDistant && firstPointInArea){
							// Method 3: cp is not clearly correlated and is rising, while both
							// averages without their maximum are under the spacing.
							method = 3;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if(r < 0.75 && cpb < 0 && refr < 0.75&& refb < 0&&minCpDistant < 3&&minRefDistant < 3) {
							// Method 4: both series trend downward and each came within 3 of its
							// beacon.
							method = 4;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if(r < 0.2 && refr < 0.2 && (cpa <= 8 || refa <= 8) && 
								measureSize >=5&& multipointCheckInOut(measures, key, measuredTime)){
							// Method 6: both series nearly uncorrelated, one intercept at most 8,
							// and the longer multipoint comparison agrees; at least five measures
							// are needed for it to index safely.
							method = 6;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if(r < 0.2 && refr < 0.2 && (sumOfRef - sumOfCp) > -1*pointRefToCpDistant
								&& Math.min(minCpDistant, minRefDistant) <= 3){
							// Method 7: both flat, the reference sum is not lower than the cp sum
							// by more than the spacing, and some sample came within 3.
							method = 7;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						} else if(r <= 0.75&&cpb<0 && minCpDistant < 3){
							// Method 8: cp falls with at most 0.75 correlation and came within 3.
							method = 8;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if(pointCpDistants[3]<3&&pointCpDistants[2]<3){
							// Method 9: the two newest cp distances are both under 3, whatever the
							// trend.
							method = 9;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if(r <0.95&&cpb<0&&refr<0.75&&Math.min(minCpDistant,minRefDistant)<3){
							// Method 10: cp falls with r below 0.95, the reference is not strongly
							// correlated, and some sample came within 3.
							method = 10;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else if(r<-0.95&&refr<-0.75&&Math.min(minCpDistant,minRefDistant)<3
								){
							// Method 11: both series strongly anti-correlated with time (falling)
							// and some sample came within 3.
							method = 11;
							checkInOutTrigged(measuredTime, beaconId, true, key);
							isContent = true;
						}else{
							// When no rule matches, the out-error check-in timer of
							// ProccessOutErrorCheckPoint is reset with this measurement time.
							ProccessOutErrorCheckPoint.getInstance()
							.resetOutCheckIn(measuredTime);
						}
						LogUtil.outputDebugLog(
										isContent,
										measuredTime,
										beaconId,
										"ref InPos CheckIn trigg "
												+ isContent + " cp "
												+ String.format("%.2f",
														pointCpDistants[0])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[1])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[2])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[3])
												+ ",ref "
												+ String.format("%.2f",
														pointRefDistants[0])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[1])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[2])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[3])
												+ " rc "
												+ String.format("%.2f" , pointRefToCpDistant)
												+ " CheckMethod="
												+ method, Constants.sdf4.format(new Date()));
					}
				} else {
					// Check-out rules. isContent starts true, meaning still checked in, and turns
					// false once a rule fires.
					if (refPosType == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE) {
						float absRef = (float) Math.abs(refr);
						float absCp = (float) Math.abs(r);
						isContent = true;
						 // Rule 1: cp rises strongly while the reference stays clearly farther:
						 // its minimum exceeds the first cp plus half the spacing and the spacing
						 // itself, cp came within the spacing, and the newest reference exceeds
						 // the newest cp by more than the spacing.
						 if(absCp > 0.75&& cpb > 0
								 && minRefDistant > pointCpDistants[0]+pointRefToCpDistant*0.5 
								 && minRefDistant > pointRefToCpDistant 
								 && minCpDistant < pointRefToCpDistant
								 && pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1] > pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] + pointRefToCpDistant&&firstPointInArea) {
							 	checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
						}else if(absRef > 0.75&& refb > 0&&pointRefDistants[0] > pointCpDistants[0]+pointRefToCpDistant&&minRefDistant < pointRefToCpDistant&&firstPointInArea){
							 	// Rule 2: the reference rises strongly, starting more than one
							 	// spacing beyond the first cp sample, yet at some point came
							 	// within the spacing.
							 	checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
						}else if(absRef > 0.75&&  refb > 0 &&
								absCp > 0.75&& cpb > 0&&pointRefDistants[0] > pointCpDistants[0]+pointRefToCpDistant*0.5
								&&firstPointInArea
								){
							// Rule 3: both rise strongly and the first reference sample exceeds
							// the first cp sample by more than half the spacing.
							checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}

						// Logs the cached state read again after any trigger, so the line shows
						// the result rather than isContent.
						LogUtil.outputDebugLog(
										isContent,
										measuredTime,
										beaconId,
										"ref InPos CheckIn trigg "
												+ BeaconCacheManager.getInstance()
														.getCacheCheckPointByBeaconId(
																beaconId)
														.isCheckIn()
												+ " cp "
												+ String.format("%.2f",
														pointCpDistants[0])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[1])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[2])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[3])
												+ ",ref "
												+ String.format("%.2f",
														pointRefDistants[0])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[1])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[2])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[3])
												+ " rc "
												+ String.format("%.2f" , pointRefToCpDistant), Constants.sdf4.format(new Date()));

					} else {
						// Check-out rules for a non-inside reference, split by mounting height:
						// below 3 one list is used, otherwise a pre-filter and a stricter list.
						float absRef = (float) Math.abs(refr);
						float absCp = (float) Math.abs(r);
						 int method = 0;
						isContent = true;
						if(measure.getBeacon().getHeight()<3){
						// Method 1: the reference falls steadily and stays under 0.8 x spacing on
						// average, while the cp average exceeds three spacings.
						if(absRef > 0.75&& refb <-0.1&&refRestAvgScore < pointRefToCpDistant*0.8&&( absCp < 0.6 || (absCp>=0.6 && cpb>0))
								&&cpRestAvgScore > 3*pointRefToCpDistant){
							 method = 1;
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if(absRef > 0.75&& refb <-0.1&&absCp > 0.75&&cpb>0&&pointCpDistants[0]+pointRefDistants[0] < pointRefToCpDistant
								){
							 // Method 2: the reference falls and cp rises strongly, with the first
							 // cp and reference samples adding up to less than the spacing.
							 method = 2;
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if(absRef > 0.75&& refb >0&&absCp > 0.75&&cpb > 0&&
								(cpRestAvgScore > refRestAvgScore + pointRefToCpDistant||isCpBiggerThanRefAllItem)
					 			&&cpa > refa &&refRestAvgScore < 6&&cpRestAvgScore<20){
							 method = 3;
							 // Method 3: both rise strongly, cp stays beyond the reference (by a
							 // spacing on average or in every sample), cp starts higher, and both
							 // averages stay bounded (reference under 6, cp under 20).
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if(absRef < 0.1&&minRefDistant <= 0.5&& minRefDistant < pointCpDistants[0]&& minRefDistant < pointRefDistants[3]&&absCp > 0.6&&cpb>0){
							method= 4;
							// Method 4: the reference is flat but dips to 0.5 or less inside the
							// window while cp rises with |r| > 0.6.
							checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if(absRef > 0.75 && refb >0 &&refRestAvgScore < 19&&3*cpRestAvgScore + refRestAvgScore<cpRestAvgScore&&
								cpRestAvgScore>25){
							 method = 5;
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if(r > 0.75&& refr>0.45&&cpa > 0&&refb < 10&&cpb < 10&&
								isCpBiggerThanRefAllItem
								&& cpRestAvgScore>2*pointRefToCpDistant + refRestAvgScore
								&& cpRestAvgScore<20
					 			){
							 method = 6;
							 // Method 6: both rise, cp is larger in every sample and on average by
							 // more than twice the spacing, with both slopes under 10 and the cp
							 // average under 20.
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if((sumOfCp - sumOfRef) > pointRefToCpDistant&&Math.min(minCpDistant, minRefDistant)>=0.5
								&& (r >0.65||refr>0.65)
								&&r > 0&&refr > 0&&distanceGate<4&&distantSet.size()>6){
							 // Method 10: the cp sum exceeds the reference sum by more than the
							 // spacing, nothing came within 0.5, both correlations are positive
							 // with one above 0.65, and more than six of the eight distances are
							 // distinct.
							 method = 10;
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if( measureSize>=5
								&& Math.min(minCpDistant, minRefDistant)>1
								&&(sumOfCp - sumOfRef) > -2*pointRefToCpDistant-3
								&&(cpa>3 || refa>3)
								&&multipointCheckInOut2(measures, key, measuredTime)){
							// Once the multipoint branch is entered, methods 11 to 13 are no
							// longer tried even if neither shape test below matches.
							if((absRef>0.45&&absCp>0.89||absRef>0.89&&absCp>0.45)&&cpb > -2&&refb > -2){
								 // Method 8: one series is strongly and the other moderately
								 // correlated, and neither slope falls below −2.
								 method = 8;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								 isContent = false;
							}else if((r > 0.75&& refr>=-0.1 )|| refr > 0.75&& r>=-0.1){
								 // Method 9: one series has r > 0.75 and the other is not clearly
								 // falling.
								 method = 9;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}
						}else if(r > 0.65&&refr > 0.35
								&&sumOfCp > sumOfRef
								&&pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] > pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1]
								&&pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 2] > pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 2]
								){
							 // Method 11: both correlations positive, cp sum above the reference
							 // sum, and cp farther than the reference in the two newest samples.
							 method = 11;
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if(r > 0.72&&refr > 0.35
								&&cpb>4.5&&refb>1.5&&(cpa > 1||refa>1)&& sumOfCp > sumOfRef){
							 // Method 12: both rising with cp slope above 4.5 and reference slope
							 // above 1.5, an intercept above 1, and cp sum above the reference
							 // sum.
							 method = 12;
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}else if(r > 0.85&&refr>0.85&&cpb>3&&refb>3
								&&Math.min(minRefDistant,minCpDistant)>1
								&& sumOfCp > sumOfRef){
							 // Method 13: both strongly rising with slopes above 3, nothing within
							 // 1, and cp sum above the reference sum.
							 method = 13;
							 checkInOutTrigged(measuredTime, beaconId, false, key);
							isContent = false;
						}
						}else{
							// 安装高度不低于3米
							if(measure.getBeacon().getHeight()>3.5
									&&Math.min(minCpDistant, minRefDistant)>measure.getBeacon().getHeight()*2
									&&(Math.min(pointCpDistants[0], pointRefDistants[0])<measure.getBeacon().getHeight()
									||distantSet.size()<6||pointCpDistants[3]<pointCpDistants[0]||pointRefDistants[3]<pointRefDistants[0])
									){
								LogUtil.outputDebugLog(
										true, measuredTime, beaconId, "不符合CheckOut判断," + "Height=" +measure.getBeacon().getDistance()
										+",MinDistant="+Math.min(minCpDistant, minRefDistant)+"MinDistants0="+Math.min(pointCpDistants[0], pointRefDistants[0])
										+",TempDistants="+distantSet.size(),
										Constants.sdf4.format(new Date()));
								return;
							}
							// Methods 1 to 6 repeat the low-mount list, while methods 10 to 12
							// below also require fewer than four of the eight samples to be at or
							// below the height-based distanceGate.
							if(absRef > 0.75 && refb <-0.1&&refRestAvgScore < pointRefToCpDistant*0.8
									&&( absCp < 0.6 || (absCp>=0.6 && cpb>0))
									&&cpRestAvgScore > 3*pointRefToCpDistant){
								 method = 1;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if(absRef > 0.75&& refb <-0.1&&absCp > 0.75&&cpb>0
									&&pointCpDistants[0]+pointRefDistants[0] < pointRefToCpDistant
									){
								 method = 2;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if(absRef > 0.75&& refb >0&&absCp > 0.75&&cpb > 0
									&&(cpRestAvgScore > refRestAvgScore + pointRefToCpDistant||isCpBiggerThanRefAllItem)
								 	&&cpa > refa &&refRestAvgScore < 6
									&&cpRestAvgScore<20
									){
								 method = 3;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if(absRef < 0.1&&minRefDistant <= 0.5&& minRefDistant < pointCpDistants[0]&& minRefDistant < pointRefDistants[3]
									&&absCp > 0.6&&cpb>0){
								method= 4;
								checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if(absRef > 0.75 && refb >0 &&refRestAvgScore < 19
									&&3*cpRestAvgScore + refRestAvgScore<cpRestAvgScore
									&&cpRestAvgScore > 25
									){
								 method = 5;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if(r > 0.75&& refr>0.45&&cpa > 0&&refb < 10&&cpb < 10&&
									isCpBiggerThanRefAllItem
									&& cpRestAvgScore>2*pointRefToCpDistant + refRestAvgScore
									&&cpRestAvgScore<20
						 			){
								 method = 6;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if((sumOfCp - sumOfRef) > pointRefToCpDistant
								 && r > 0.65&&refr > 0
								 && cpDistantFixedNo<4&&distantSet.size()>6){
								 // Method 10: cp sum beyond the reference sum by more than the
								 // spacing, cp clearly rising, few samples near the beacon, and
								 // more than six distinct distances.
								 method = 10;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if( measureSize>=5 && cpDistantFixedNo<4  
									&&(sumOfCp - sumOfRef) > -2*pointRefToCpDistant -3
									&&(cpa>3 || refa>3)
									&&multipointCheckInOut2(measures, key, measuredTime)){
								// Method 8 for high mounts is looser than the low-mount one: one
								// positive series with the other moderately correlated, and both
								// slopes above −1.
								if((r>0&&absRef>0.45||absCp>0.45&&refr>0)&&cpb > -1&&refb > -1){
									 method = 8;
									 checkInOutTrigged(measuredTime, beaconId, false, key);
									 isContent = false;
								}else if((r > 0.75&& refr>=-0.1 )|| refr > 0.75&& r>=-0.1){
									 method = 9;
									 checkInOutTrigged(measuredTime, beaconId, false, key);
									isContent = false;
								}
							}else if(r > 0.65
									&&cpDistantFixedNo<4
									&&refr > 0.35
									&&sumOfCp > sumOfRef
									&&pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] > pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 1]
									&&pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 2] > pointRefDistants[POINTS_TO_JUDGE_IN_LINE - 2]
									){
								 // Method 11: as in the low-mount list, plus the near-sample
								 // limit.
								 method = 11;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if(r > 0.72&&refr > 0.35
									&&cpDistantFixedNo<4
									&&cpb>4.5&&refb>1.5&&(cpa > 1||refa>1)&& sumOfCp > sumOfRef){
								 // Method 12: as in the low-mount list, plus the near-sample
								 // limit.
								 method = 12;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}else if(r>0.8&&refr>0.8
									&&(refa>measure.getBeacon().getHeight()*2||cpa>measure.getBeacon().getHeight()*2)
									&& sumOfCp > sumOfRef){
								 // Method 13: both strongly rising with either intercept beyond
								 // twice the mounting height, and cp sum above the reference sum.
								 method = 13;
								 checkInOutTrigged(measuredTime, beaconId, false, key);
								isContent = false;
							}
						}
						LogUtil.outputDebugLog(
										isContent,
										measuredTime,
										beaconId,
										"ref InPos CheckOut trigg "
												+ isContent + " cp "
												+ String.format("%.2f",
														pointCpDistants[0])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[1])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[2])
												+ "->"
												+ String.format("%.2f",
														pointCpDistants[3])
												+ " ref "
												+ String.format("%.2f",
														pointRefDistants[0])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[1])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[2])
												+ "->"
												+ String.format("%.2f",
														pointRefDistants[3])
												+ " rc "
												+ pointRefToCpDistant
												+ " Height:"
												+ measure.getBeacon().getHeight()
												+ "  Method="
												+ method
										, Constants.sdf4.format(new Date()));
					}
				}
			}
		}
	}

	/**
	 * RSSI counterpart of continueCheck, judging the last four signal strengths of the cp and
	 * chosen reference beacon instead of distances. It needs at least four measures, each carrying
	 * the chosen reference beacon. Fits use straightLineNear2, so a positive slope means a
	 * weakening signal.
	 */
	public void continueCheck2(ArrayList measures, String key, long measuredTime) {
		float[] pointCpRssi = new float[POINTS_TO_JUDGE_IN_LINE];
		float[] pointRefRssi = new float[POINTS_TO_JUDGE_IN_LINE];
		int measureSize = measures.size();

		WKCHECKPOINT_REF_POS_TYPE_E refPosType = WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE;
		CheckPointMeasure measure = (CheckPointMeasure) measures
				.get(measureSize - 1);
		
		// In-range threshold derived from the beacon's transmit power, capped so it is never above
		// −72.
		int rangeRssi = measure.getBeacon().getRxp() - Beacon.defaultRssiPartial - 15;
		if(rangeRssi > -72){
			rangeRssi = -72;
		}
		// outRssi is the lower of −80 and rangeRssi − 8; a rangeRssi of −76 gives −84, and any
		// rangeRssi of −72 or more gives −80.
		int outRssi = -80 > (rangeRssi-8)?(rangeRssi-8):-80;
		long beaconId = measure.getBeacon().getId();
		// 没有参照点时按第一个参照点处理
		int refNo = 1;
		// Unlike continueCheck, the reference position type is chosen together with refNo, so it
		// stays INSIDE when no reference id is set.
		if (measure.getRef1() != 0) {
			refNo = 1;
			refPosType = measure.getType1();
		} else if (measure.getRef2() != 0) {
			refNo = 2;
			refPosType = measure.getType2();
		} else if (measure.getRef3() != 0) {
			refNo = 3;
			refPosType = measure.getType3();
		}
		// continueCount counts samples where the cp signal is stronger than the reference signal;
		// the sums and maxima feed the rules below.
		int continueCount = 0;
		int refSumRssi = 0;
		int cpSumRssi = 0;
		float maxRefRssi = -100;
		float maxCpRssi = -100;
		for (int i = 1; i <= POINTS_TO_JUDGE_IN_LINE; i++) {
			CheckPointMeasure checkpointMeasure = (CheckPointMeasure) measures.get(measureSize - i);
			// Filled backwards so index 0 holds the oldest sample and index 3 the newest.
			pointCpRssi[POINTS_TO_JUDGE_IN_LINE - i]= checkpointMeasure.getBeacon().getRssi();
			maxCpRssi = Math.max(pointCpRssi[POINTS_TO_JUDGE_IN_LINE - i],maxCpRssi);
			cpSumRssi += pointCpRssi[POINTS_TO_JUDGE_IN_LINE - i];
			if (refNo == 1) {
				pointRefRssi[POINTS_TO_JUDGE_IN_LINE - i] = checkpointMeasure
						.getRefBeacon1().getRssi();
			} else if (refNo == 2) {
				pointRefRssi[POINTS_TO_JUDGE_IN_LINE - i] = checkpointMeasure
						.getRefBeacon2().getRssi();
			} else if (refNo == 3) {
				pointRefRssi[POINTS_TO_JUDGE_IN_LINE - i] = checkpointMeasure
						.getRefBeacon3().getRssi();
			}
			maxRefRssi = Math.max(pointRefRssi[POINTS_TO_JUDGE_IN_LINE - i],maxRefRssi);
			refSumRssi += pointRefRssi[POINTS_TO_JUDGE_IN_LINE - i];
			if(pointCpRssi[POINTS_TO_JUDGE_IN_LINE - i] > pointRefRssi[POINTS_TO_JUDGE_IN_LINE - i]){
				continueCount++;
			}
		}
		float[] cps = straightLineNear2(pointCpRssi, POINTS_TO_JUDGE_IN_LINE);
		float[] refs = straightLineNear2(pointRefRssi, POINTS_TO_JUDGE_IN_LINE);
		boolean checkIn = BeaconCacheManager.getInstance()
				.getCacheCheckPointByBeaconId(beaconId).isCheckIn();
		float refr = refs[0];
		float refa = refs[1];
		float refb = refs[2];
		float r = cps[0];
		float cpa = cps[1];
		float cpb = cps[2];
		float absRef = (float) Math.abs(refr);
		float absCp = (float) Math.abs(r);
		int method = 0;
		LogUtil.outputDebugLog(checkIn, measuredTime, beaconId, 
				"cpRange="+rangeRssi+",rangeRssi=-72,outRssi="+outRssi
				+",cpMoreThan="+continueCount+",MaxCpRssi="+maxCpRssi+",MaxRefRssi="+maxRefRssi
				+",sumCpRssi="+cpSumRssi+",sumRefRssi="+refSumRssi, Constants.sdf4.format(new Date()));
		// Not checked in: the check-in rules. checkIn is updated locally for the log only.
		if (!checkIn) {

			if (refPosType == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE) {
				// Inside reference: check in when the cp signal was the stronger one in at most
				// two samples and both newest signals are −72 or stronger; otherwise the out-error
				// timer is reset.
				if(continueCount<=2 && pointCpRssi[3] >= -72 && pointRefRssi[3] >= -72){
				method = 1;
				checkInOutTrigged(measuredTime, beaconId, true, key);
				checkIn = true;
			}else{
				ProccessOutErrorCheckPoint.getInstance()
					.resetOutCheckIn(measuredTime);
				checkIn = false;
			}
			}else if(r < 0.75 && cpb < 0 && refr < 0.75&& refb < 0&&maxRefRssi>rangeRssi&&maxRefRssi>rangeRssi){
				// Other reference types: both fitted negated series fall (signals strengthening)
				// and the reference peak exceeds rangeRssi.
				method = 20;
				checkInOutTrigged(measuredTime, beaconId, true, key);
				checkIn = true;
			}else if(r < 0.2 && refr < 0.2 && 
					measureSize >=5&& multipointCheckInOut(measures, key, measuredTime)){
				// Both flat and the multipoint distance comparison agrees; needs five or more
				// measures.
				method = 21;
				checkInOutTrigged(measuredTime, beaconId, true, key);
				checkIn = true;
			}else if(r < 0.2 && refr < 0.2 && (cpSumRssi-refSumRssi)<-12
					&&Math.max(maxCpRssi, maxRefRssi)>=rangeRssi){
				// Both flat, the reference total is over 12 above the cp total, and either peak
				// reaches rangeRssi.
				method = 22;
				checkInOutTrigged(measuredTime, beaconId, true, key);
				checkIn = true;
			} else if(r <= 0.75 && cpb < 0&& maxCpRssi > rangeRssi){
				// cp strengthening with a peak above rangeRssi; this rule logs the same method
				// number as the one before.
				method = 22;
				checkInOutTrigged(measuredTime, beaconId, true, key);
				checkIn = true;
			}else if(pointCpRssi[3] > rangeRssi&&pointCpRssi[2] > rangeRssi){
				// The two newest cp readings both exceed rangeRssi.
				method = 24;
				checkInOutTrigged(measuredTime, beaconId, true, key);
				checkIn = true;
			}else{
				// No rule matched for a non-inside reference, so the out-error check-in timer is
				// reset.
				ProccessOutErrorCheckPoint.getInstance()
				.resetOutCheckIn(measuredTime);
			}
			LogUtil.outputDebugLog(
							checkIn,
							measuredTime,
							beaconId,
							"ref InPos CheckOut trigg "
									+ checkIn + " cp "
									+ String.format("%.1f",pointCpRssi[0])
									+ "->"
									+ String.format("%.1f",pointCpRssi[1])
									+ "->"
									+ String.format("%.1f",pointCpRssi[2])
									+ " ref "
									+ String.format("%.1f", pointRefRssi[0])
									+ "->"
									+ String.format("%.1f", pointRefRssi[1])
									+ "->"
									+ String.format("%.1f", pointRefRssi[2])
									+",cpr="+r+",refr="+refr
									+",cpa="+cpa+",refa="+refa
									+ "  Method="
									+ method, Constants.sdf4.format(new Date()));
		} else {
			// Checked in with an inside reference: check out when cp was stronger in at least two
			// samples and the newest cp or reference signal fell below outRssi.
			if (refPosType == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE) {
				if((continueCount >= 2&&(pointCpRssi[3] < outRssi||pointRefRssi[3] < outRssi))){
					checkIn = false;
					checkInOutTrigged(measuredTime, beaconId, false, key);
				}
			} else{
				// Non-inside reference: check-out is considered only when cp was the stronger
				// signal in at most two samples.
				if(continueCount<=2){
					checkIn = true;
					// Method 25: the cp total exceeds the reference total by at least 12 with one
					// series correlated above 0.65 and both above 0.15 in absolute value.
					if((cpSumRssi - refSumRssi)>=12&&(r > 0.65||refr>0.65)
							&&absRef>0.15&&absCp>0.15){
						method = 25;
						checkInOutTrigged(measuredTime, beaconId, false, key);
						checkIn = false;
					}else if( measureSize>=5 && (cpSumRssi - refSumRssi)>=12
							&&multipointCheckInOut2(measures, key, measuredTime)){
						// Methods 26 and 27 require the five-sample comparison from
						// multipointCheckInOut2 and are alternatives to each other; method 28 is
						// not tried once this branch is entered.
						if((absRef > 0.45&&absCp>0.89||absRef>0.89&&absCp>0.45)&&(cpa<0||refa<0)){
							method = 26;
							checkInOutTrigged(measuredTime, beaconId, false, key);
							checkIn = false;
						}else if((r > 0.75&& refr>=-0.1 )|| 
								(refr > 0.75&& r>=-0.1)||( absRef>0.89&&absRef>0.2)){
							method = 27;
							checkInOutTrigged(measuredTime, beaconId, false, key);
							checkIn = false;
						}
					}else if(refSumRssi > cpSumRssi&&(r > 0.58||absRef>0.9)&&absRef>0.25&&absCp>0.25){
						// Method 28: the reference total is stronger than the cp total and both
						// series show some correlation.
						method = 28;
						checkInOutTrigged(measuredTime, beaconId, false, key);
						checkIn = false;
					}
						LogUtil.outputDebugLog(
							checkIn,
							measuredTime,
							beaconId,
							"ref InPos CheckOut trigg "
									+ checkIn + " cp "
									+ String.format("%.1f", pointCpRssi[0])
									+ "->"
									+ String.format("%.1f", pointCpRssi[1])
									+ "->"
									+ String.format("%.1f", pointCpRssi[2])
									+ " ref "
									+ String.format("%.1f", pointRefRssi[0])
									+ "->"
									+ String.format("%.1f", pointRefRssi[1])
									+ "->"
									+ String.format("%.1f", pointRefRssi[2])
									+",cpr="+r+",refr="+refr
									+",cpa="+cpa+",refa="+refa
									+ "  Method="
									+ method, Constants.sdf4.format(new Date()));
				}
			}
		}
		
	}
	/**
	 * Straight-line distance between the two beacons' x and y positions; positions (0,0) and (3,4)
	 * give 5.
	 */
	public float distantToCpBeacon(Beacon cp, Beacon measureRef) {
		float pointRefDistant = (float) Math.sqrt(Math.pow(
				(cp.getGeoPoint().getX() - measureRef
				.getGeoPoint().getX()), 2)
				+ Math.pow((cp.getGeoPoint().getY() - measureRef
						.getGeoPoint().getY()), 2));
		return pointRefDistant;
	}
	/**
	 * Runs the standalone or reference judgement chosen by the oldest measure's flag, then keeps
	 * only the newest 15 entries. Example: 18 entries drop the 3 oldest. areaid is passed on as
	 * the callee's third argument.
	 */
	public void doCheckINOUT(ArrayList measures, String key, long areaid,
			long measuredTime) {
		int measureSize = measures.size();
		CheckPointMeasure measure = (CheckPointMeasure) measures.get(0);

		if (measure.isStandAlone()) {
			standAloneCheckINOUT(measures, key, areaid);
		} else {
			refCheckINOUT(measures, key, areaid);
		}
		// Trimming runs after the judgement, so a window can still see all entries of this call.
		if (measureSize > 15) {
			measureSize = measureSize - 15;
			for (int i = 0; i < measureSize; i++) {
				measures.remove(0);
			}
			measureHistory.put(key, measures);
		}
	}

	/**
	 * Copies the newest pointNum cp and reference distances into the arrays, oldest first. It
	 * returns false, possibly after partly filling the arrays, when pointNum is under 3 or over
	 * 20, when there are too few measures, or when any needed distance is 0, which counts as not
	 * measured.
	 */
	public boolean getContniueCPDistants(ArrayList measures, float[] cpDistants,
			float[] refDistants, int pointNum) {
		if (pointNum < 3) {
			return false;
		}
		if (pointNum > MAX_POINTS_IN_LINE) {
			return false;
		}
		if (measures.size() < pointNum) {
			return false;
		}
		// Walks from the newest measure backwards while filling the arrays from their last slot,
		// so index pointNum−1 is the newest sample.
		int lastIndex = measures.size() - 1;
		for (int i = pointNum - 1; i >= 0; i--) {
			CheckPointMeasure measure = (CheckPointMeasure) measures
					.get(lastIndex--);
			cpDistants[i] = measure.getCpDistant();
			if (cpDistants[i] == 0) {
				return false;
			}
			// The first non-zero reference id picks the distance, as in continueCheck; with no
			// reference id the reference slot keeps its earlier value.
			if (measure.getRef1() != 0) {
				refDistants[i] = measure.getRef1Distant();
				if (refDistants[i] == 0) {
					return false;
				}
			} else if (measure.getRef2() != 0) {
				refDistants[i] = measure.getRef2Distant();
				if (refDistants[i] == 0) {
					return false;
				}
			} else if (measure.getRef3() != 0) {
				refDistants[i] = measure.getRef3Distant();
				if (refDistants[i] == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Handles one scan batch. Each beacon that matches configuration is copied from the configured
	 * beacon with the scan's RSSI and date, reported to BeaconScanProccessManager, and then routed
	 * by area and UUID. After the loop the nearest show candidate is judged once and the nearest
	 * cached beacon with the F633 UUID is uploaded.
	 */
	public void proccessDidRangeBeacon(Collection beacons) {
		ArrayList measureBeaconShows = new ArrayList();
		// UUID为...F633的beacon中距离最近的一个，扫描结束后上传
		Beacon nearestBeacon = null;
		for (Beacon scannedBeacon : (Collection<Beacon>) beacons) {
			// When onlyBeaconRssi is set, every scan is only forwarded with the check-in flag set,
			// and no checkpoint logic runs.
			if (onlyBeaconRssi) {
				BeaconScanProccessManager.getInstance().setBeaconCheckIn();
				BeaconScanProccessManager.getInstance().notifyBeaconRange(scannedBeacon);
				continue;
			}
			// Looks the beacon up by UUID, major and minor; the other arguments are fixed values
			// passed on unchanged.
			Beacon checkPointBeacon = SynchronizedBeacon.getInstance().getCheckPoint(this,
					scannedBeacon.getUuid(), 0, scannedBeacon.getMajor(),
					scannedBeacon.getMinor(), 34345, 0, 0, "");
			if (checkPointBeacon != null) {
				// A copy keeps the configured fields, such as position and ids, while taking the
				// live RSSI and date from the scan.
				Beacon measuredBeacon = new Beacon(checkPointBeacon);
				BeaconScanProccessManager.getInstance().setBeaconCheckIn();
				measuredBeacon.setRssi(scannedBeacon.getRssi());
				measuredBeacon.setDate(scannedBeacon.getDate());
				BeaconScanProccessManager.getInstance().notifyBeaconRange(measuredBeacon);
				CheckPoint checkpoint = new CheckPoint(BeaconCacheManager.getInstance()
						.getCacheCheckPointByBeaconId(measuredBeacon.getId()));
				String uuid = measuredBeacon.getUuid();
				// The key has the form uuid:major:minor and is used to find the cached beacon
				// below.
				String key = new StringBuilder(String.valueOf(measuredBeacon.getUuid()))
						.append(":").append(measuredBeacon.getMajor())
						.append(":").append(measuredBeacon.getMinor()).toString();
				LogUtil.v(TAG, "KEY=" + key);
				try {
					BeaconShowModel showmodel = null;
					// Beacons in a positive area are queued with their checkpoint, unless the
					// checkpoint beacon has the F634 UUID; F634 or F631 beacons go through the
					// MCheckPoint path; any other UUID except F633 is queued bare when it has no
					// valid show model.
					if (checkpoint.getAreaid() > 0
							&& !checkpoint.getBeacon().getUuid()
									.equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F634")) {
						checkMeasuredBeacons(measuredBeacon, checkpoint, null);
					} else if (uuid.equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F634")
							|| uuid.equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F631")) {
						checkMeasuredBeacons34(measuredBeacon);
					} else if (!uuid.equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F633")) {
						showmodel = BeaconCacheManager.getInstance()
								.getBeaconShowByBeacon(this, measuredBeacon);
						if (showmodel == null || showmodel.getBeaconId() <= 0) {
							checkMeasuredBeacons(measuredBeacon, null, null);
						}
					}
					// Tracks the nearest F633 beacon that exists in the cache, so the batch
					// produces at most one upload.
					if (uuid.equalsIgnoreCase("C14D2C0A-401F-B7A9-841F-E2E93B80F633")
							&& BeaconCacheManager.getInstance().getCacheBeaconByKey(key) != null
							&& (nearestBeacon == null
									|| nearestBeacon.getDistance() > measuredBeacon.getDistance())) {
						nearestBeacon = measuredBeacon;
					}
					// Fetches the show model when the routing above did not, so that beacons of
					// every route can become show candidates.
					if (showmodel == null) {
						showmodel = BeaconCacheManager.getInstance()
								.getBeaconShowByBeacon(this, measuredBeacon);
					}
					if (showmodel != null && showmodel.getBeaconId() > 0) {
						showmodel.setBeacon(measuredBeacon);
						measureBeaconShows.add(showmodel);
					}
					// Being closer than three times the floor value refreshes the last check-in
					// time of both the area and the range area of the configured beacon.
					if (measuredBeacon.getDistance() < measuredBeacon.getFloor() * 3) {
						ProccessOutErrorCheckPoint.getInstance()
								.updateLastCheckIn(measuredBeacon.getAreaid());
						ProccessOutErrorCheckPoint.getInstance()
								.updateLastCheckIn(measuredBeacon.getRangeareaid());
					}
				} catch (Exception e) {
					// A failure on one beacon is printed and the loop moves on to the next scan.
					e.printStackTrace();
				}
				continue;
			}
			// Beacons with no configured match are forwarded with transmit power forced to −50.
			scannedBeacon.setRxp(-50);
			scannedBeacon.setRssi(scannedBeacon.getRssi());
			BeaconScanProccessManager.getInstance().notifyBeaconRange(scannedBeacon);
		}
		if (measureBeaconShows.size() > 0) {
			checkMeasuredBeaconShow(measureBeaconShows);
		}
		if (nearestBeacon != null) {
			HttpRequestMethod.getInstance().upLoadRange(nearestBeacon);
		}
	}

	/**
	 * Applies area hysteresis to the measures not yet processed and, when the newest four are
	 * complete, runs continueCheck. The third parameter is passed on as the measurement time.
	 */
	public void refCheckINOUT(ArrayList measures, String key, long measuredTime) {
		int measureSize = measures.size();
		// Scans back from the newest entry to the most recent one already processed; index 0 is
		// never reached by this scan, so when nothing has been processed the loop starts at index
		// 1.
		int validIndex = 1;
		while (validIndex < measureSize) {
			CheckPointMeasure tmp = (CheckPointMeasure) measures.get(measureSize - validIndex);
			if (tmp.isCPDistantChecked()) {
				break;
			}
			validIndex++;
		}
		for (int i = measureSize - (validIndex - 1); i < measureSize; i++) {
			CheckPointMeasure tmp = (CheckPointMeasure) measures.get(i);
			// Hysteresis: an in-area sample leaves the area only beyond 12, and an out-of-area
			// sample enters only below 6; a distance of 8 keeps whatever flag it had.
			if (tmp.isInCheckInOutArea()) {
				if (tmp.getCpDistant() > 12) {
					tmp.setInCheckInOutArea(false);
				}
			} else {
				if (tmp.getCpDistant() < 6) {
					tmp.setInCheckInOutArea(true);
				}
			}
			tmp.setCPDistantChecked(true);
			measures.set(i, tmp);
		}
		// Stores the updated flags in the history even when no judgement follows.
		measureHistory.put(key, measures);
		// 最近的点都测量完整时进行连续判断
		if (measureSize >= POINTS_TO_JUDGE_IN_LINE) {
			// The trend judgement runs only if each of the newest four measures is complete.
			boolean continueAllCpDistants = true;
			for (int i = measureSize - 1; i >= measureSize
					- POINTS_TO_JUDGE_IN_LINE; i--) {
				CheckPointMeasure tmp = (CheckPointMeasure) measures.get(i);
				if (!tmp.isCompleteMeasureCheckPoint()) {
					continueAllCpDistants = false;
					break;
				}
			}
			if (continueAllCpDistants) {
				continueCheck(measures, key, measuredTime);
			}
		}
	}

	/**
	 * Single-sample check on the newest cp and reference distances. It may call checkInOutTrigged
	 * itself and returns the resulting state, so the caller runs its trend rules only when the
	 * state did not change. A zero reference distance, or a mode other than inside or outside,
	 * returns the input state unchanged.
	 */
	public boolean strictSingleDataCheckWithCpDistant(boolean checkIn,
			String key, long measuredTime, long beaconId, float cpDistant,
			float refDistant, float pointRefToCpDistant,
			WKCHECKPOINT_REF_POS_TYPE_E mode) {
		float cpAndRefDistant = 0;
		if (refDistant == 0) {
			return checkIn;
		}
		if (mode == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE
				|| mode == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_OUTSIDE) {

			if (!checkIn) {
				if (mode == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE) {
					cpAndRefDistant = (float) Math.sqrt(Math.pow(
							pointRefToCpDistant, 2) + Math.pow(cpDistant, 2));
					// Inside reference, not checked in: check in when the newest reference
					// distance is under 0.7 x spacing; with a 5 m spacing that means under 3.5.
					if (refDistant < pointRefToCpDistant * 0.7) {
						checkIn = true;
						checkInOutTrigged(measuredTime, beaconId, checkIn, key);
					}else if(refDistant <= pointRefToCpDistant/2 && cpDistant > refDistant + pointRefToCpDistant && cpDistant<20){
						checkIn = true;
						checkInOutTrigged(measuredTime, beaconId, checkIn, key);
					}
					LogUtil.outputDebugLog(checkIn, measuredTime, beaconId,
							"strict inPos CheckIn inside trigg " + checkIn
									+ " with ref "
									+ String.format("%.2f", refDistant)
									+ " cp " + String.format("%.2f", cpDistant)
									+ " cp_ref " + String.format("%.2f", pointRefToCpDistant),
							Constants.sdf4.format(new Date()));
				} else {
					// Outside reference: check in when cp is within half the spacing while the
					// reference lies beyond the spacing but under 20.
					if ((cpDistant <= pointRefToCpDistant/2 && refDistant > pointRefToCpDistant&&refDistant<20)) {
						checkIn = true;
						checkInOutTrigged(measuredTime, beaconId, checkIn, key);
					}
					LogUtil.outputDebugLog(
							checkIn,
							measuredTime,
							beaconId,
							"strict inPos CheckIn outside trigg "
									+ checkIn + " with ref "
									+ String.format("%.2f", refDistant) + " cp "
									+ String.format("%.2f", cpDistant) + " cp_ref "
									+ String.format("%.2f", pointRefToCpDistant)
									+ ",areaid "
									+ measuredTime, Constants.sdf4.format(new Date()));
				}
			} else {
				if (mode == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE) {
					// Inside reference, checked in: strict check-out using the gate constants at
					// the top of the class.
					if ((refDistant > inPosStrictRefCheckOutRefDistantGate && cpDistant < inPosStrictRefCheckOutCPDistantGate)
							|| (refDistant > inPosStrictRefCheckOutRefDistantFactor
									* pointRefToCpDistant&& cpDistant < inPosStrictRefCheckOutCPDistantFactor
									* pointRefToCpDistant)) {
						checkIn = false;
						checkInOutTrigged(measuredTime, beaconId, checkIn, key);
					}
					LogUtil.outputDebugLog(
							checkIn,
							measuredTime,
							beaconId,
							"strict inPos CheckOut inside trigg "
									+ checkIn + " with ref "
									+ String.format("%.2f", refDistant) + " cp "
									+ String.format("%.2f", cpDistant) + " cp_ref "
									+ String.format("%.2f", pointRefToCpDistant),
							Constants.sdf4.format(new Date()));
				} else {
					// Outside reference, checked in: only logs; no strict check-out is made here.
					cpAndRefDistant = (float) Math.sqrt(Math.pow(
							pointRefToCpDistant, 2) + Math.pow(cpDistant, 2));

					LogUtil.outputDebugLog(
							checkIn,
							measuredTime,
							beaconId,
							"strict inPos CheckOut outside trigg "
									+ checkIn + " with ref "
									+ String.format("%.2f", refDistant) + " cp "
									+ String.format("%.2f", cpDistant) + " cp_ref "
									+ String.format("%.2f", pointRefToCpDistant)
									+ ",areaid "
									+ measuredTime, Constants.sdf4.format(new Date()));
				}
			}
		}
		return checkIn;
	}

	/**
	 * Agreement test over the newest six samples, or five when the list has exactly five, using
	 * raw beacon distances. It needs at least five measures and a positive reference id on the
	 * newest one. It returns true only when not checked in, enough samples agree, and more than
	 * three distinct distances appear in one series.
	 */
	public boolean multipointCheckInOut(ArrayList measures, String key,
			long measuredTime) {
		boolean checkIn = false;
		int checkInIdex = 0;
		int measureSize = measures.size();
		WKCHECKPOINT_REF_POS_TYPE_E refType = WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE;
		CheckPointMeasure tmp = (CheckPointMeasure) measures
				.get(measureSize - 1);
		int refNo = 0;
		// Here a reference is chosen only when its id is positive, while continueCheck only needs
		// a non-zero id.
		if (tmp.getRef1() > 0) {
			refType = tmp.getType1();
			refNo = 1;
		} else if (tmp.getRef2() > 0) {
			refType = tmp.getType2();
			refNo = 2;
		} else if (tmp.getRef3() > 0) {
			refType = tmp.getType3();
			refNo = 3;
		}
		StringBuffer cpDistants = new StringBuffer();
		StringBuffer refDistants = new StringBuffer();
		long beaconId = tmp.getBeaconid();
		Beacon refBeacon = null;
		checkIn = BeaconCacheManager.getInstance()
				.getCacheCheckPointByBeaconId(beaconId).isCheckIn();
		int startIdx;
		// startIdx is the offset of the oldest sample used: 4 gives five samples, 5 gives six.
		if (measureSize == 5) {
			startIdx = 4;
		} else {
			startIdx = 5;
		}
		// Distinct-value lists use boxed Float equality, so they reject windows where the readings
		// barely change.
		ArrayList cpDistanceSameItems = new ArrayList();
		ArrayList refDistanceSameItems = new ArrayList();
		for (int i = startIdx; i >= 0; i--) {
			tmp = (CheckPointMeasure) measures.get(measureSize - (i + 1));
			if (refNo == 1) {
				refBeacon = tmp.getRefBeacon1();
			} else if (refNo == 2) {
				refBeacon = tmp.getRefBeacon2();
			} else if (refNo == 3) {
				refBeacon = tmp.getRefBeacon3();
			}
			float cpDistant = tmp.getBeacon().getDistance();
			float refDistant = refBeacon.getDistance();
			if (!cpDistanceSameItems.contains(cpDistant)) {
				cpDistanceSameItems.add(cpDistant);
			}
			if (!refDistanceSameItems.contains(refDistant)) {
				refDistanceSameItems.add(refDistant);
			}
			cpDistants.append(String.format("%.2f", cpDistant)).append("->");
			refDistants.append(String.format("%.2f", refDistant)).append("->");
			// 参照点和主点的测量时间差按每秒1.6米补偿
			if (refType == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE) {
				// The reference reading is corrected by 1.6 per whole second it was taken after
				// the cp reading; the long division truncates, so a 2500 ms gap counts as 2 s,
				// which is 3.2.
				if (cpDistant >= refDistant
						+ (refBeacon.getDate() - tmp.getBeacon().getDate()) / 1000L * 1.6) {
					checkInIdex++;
				}
			} else if (refType == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_OUTSIDE
					&& cpDistant <= refDistant
							+ (refBeacon.getDate() - tmp.getBeacon().getDate()) / 1000L * 1.6) {
				// Outside reference: the sample agrees when cp is not farther than the
				// time-corrected reference distance.
				checkInIdex++;
			}
		}
		if (!checkIn) {
			LogUtil.outputDebugLog(checkIn, measuredTime, beaconId,
					"ref InPos CheckIn trigg " + checkIn + " cp "
							+ cpDistants.toString() + ",ref " + refDistants.toString()
							+ " inIndex " + checkInIdex + " type=" + refType
							+ " checkMethod=new, ", Constants.sdf4.format(new Date()));
			// Six samples need 3 agreements and five samples need 2, plus more than three distinct
			// cp or reference values.
			if ((checkInIdex >= 3 || startIdx == 4 && checkInIdex >= 2)
					&& (cpDistanceSameItems.size() > 3 || refDistanceSameItems.size() > 3)) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Check-out counterpart over the newest five samples: for outside references it counts cp >
	 * ref, otherwise cp ≤ ref, and it also counts samples where either distance exceeds 10. It
	 * does not read the cached state and needs the same preconditions as multipointCheckInOut.
	 */
	public boolean multipointCheckInOut2(ArrayList measures, String key,
			long measuredTime) {
		int checkInIdex = 0;
		int measureSize = measures.size();
		int matchCount = 0;
		WKCHECKPOINT_REF_POS_TYPE_E refType = WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE;
		CheckPointMeasure tmp = (CheckPointMeasure) measures
				.get(measureSize - 1);
		int refNo = 0;
		if (tmp.getRef1() > 0) {
			refType = tmp.getType1();
			refNo = 1;
		} else if (tmp.getRef2() > 0) {
			refType = tmp.getType2();
			refNo = 2;
		} else if (tmp.getRef3() > 0) {
			refType = tmp.getType3();
			refNo = 3;
		}
		long beaconId = tmp.getBeaconid();
		float refDistant = 0;
		float cpDistant = 0;
		Beacon refBeacon = null;
		ArrayList cpDistanceSameItems = new ArrayList();
		ArrayList refDistanceSameItems = new ArrayList();
		int first = 4;
		for (int i = first; i >= 0; i--) {
			tmp = (CheckPointMeasure) measures.get(measureSize - (i + 1));
			if (refNo == 1) {
				refBeacon = tmp.getRefBeacon1();
			} else if (refNo == 2) {
				refBeacon = tmp.getRefBeacon2();
			} else if (refNo == 3) {
				refBeacon = tmp.getRefBeacon3();
			}
			cpDistant = tmp.getBeacon().getDistance();
			refDistant = refBeacon.getDistance();
			// Distinct values are collected only for the newest four samples; the oldest one only
			// contributes to the counts.
			if(i<first){
				if(!cpDistanceSameItems.contains(cpDistant)){
					cpDistanceSameItems.add(cpDistant);
				}
				if(!refDistanceSameItems.contains(refDistant)){
					refDistanceSameItems.add(refDistant);
				}
			}

			if (refType == WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_OUTSIDE) {
				if (cpDistant > refDistant) {
					checkInIdex++;
				}
			} else {
				if (cpDistant <= refDistant) {
					checkInIdex++;
				}
			}
			if(cpDistant>10||refDistant>10){
				matchCount++;
			}
		}

		LogUtil.outputDebugLog(true,
				measuredTime, beaconId,
				"ref InPos CheckIn trigg "
						+ true
						+ " inIndex " + checkInIdex +" cpSize="+cpDistanceSameItems.size()
						+" refSize="+refDistanceSameItems.size()+" checkMethod=new2 " , Constants.sdf4.format(new Date()));
		// True with at least 3 agreeing samples and at least three distinct values in either
		// series; otherwise it depends on matchCount reaching 6.
		return checkInIdex>=3&&(cpDistanceSameItems.size()>=3||refDistanceSameItems.size()>=3) ? true : matchCount >= 6;

	}

	/**
	 * Judgement for a checkpoint without a reference beacon, using only the newest four cp
	 * distances and the oldest measure's range. It needs at least four measures and does nothing
	 * otherwise.
	 */
	public void standAloneCheckINOUT(ArrayList measures, String key,
			long measuredTime) {
		int measureSize = measures.size();
		CheckPointMeasure measure = (CheckPointMeasure) measures.get(0);
		// The stored range is divided by 100, so a stored 350 gives a radius of 3.5 in the
		// distance unit.
		float cpRange = measure.getRange() / 100.0F;
		boolean checkOut = false;
		long beaconId = measure.getBeacon().getId();
		float[] pointCpDistants = new float[POINTS_TO_JUDGE_IN_LINE];
		if (measureSize >= POINTS_TO_JUDGE_IN_LINE) {
			float minCpDistant = 0;
			StringBuffer pointCpDistantsString = new StringBuffer();
			for (int i = 0; i < POINTS_TO_JUDGE_IN_LINE; i++) {
				pointCpDistants[i] = ((CheckPointMeasure) measures
						.get(measureSize - POINTS_TO_JUDGE_IN_LINE + i))
						.getCpDistant();
				pointCpDistantsString.append(
						String.format("%.2f", pointCpDistants[i])).append(",");
				// A running minimum of 0 counts as unset, so a zero sample is replaced by the next
				// one instead of pinning the minimum to 0.
				if (minCpDistant == 0) {
					minCpDistant = pointCpDistants[i];
				} else {
					minCpDistant = Math.min(minCpDistant, pointCpDistants[i]);
				}
			}
			float r, cpa, cpb;
			float[] lineK = straightLineNear(pointCpDistants,
					POINTS_TO_JUDGE_IN_LINE, 0, 0);
			r = lineK[0];
			cpa = lineK[1];
			cpb = lineK[2];
			// Absolute correlation, used only for the check-in test.
			float absoluteRValue = r;
			if (absoluteRValue < 0) {
				absoluteRValue *= -1;
			}
			boolean checkIn = BeaconCacheManager.getInstance()
					.getCacheCheckPointByBeaconId(beaconId).isCheckIn();
			LogUtil.outputDebugLog(checkIn, measuredTime, beaconId,
					"cpDistants=" + pointCpDistantsString.toString()
							+ "pointNumber=" + POINTS_TO_JUDGE_IN_LINE + ","
							+ "cpa=" + String.format("%.2f", cpa) + ",cpb="
							+ String.format("%.2f", cpb) + "," + "cpr"
							+ String.format("%.2f", r),
					Constants.sdf4.format(new Date()));
			if (!checkIn) {
				// Check in when the series falls strongly and came inside the range, or simply
				// when the newest sample is inside the range.
				if ((absoluteRValue > 0.75 && cpb < 0 && minCpDistant < cpRange)
						|| ((pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] < cpRange
								&&pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 2]<cpRange))
						|| ((pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] < cpRange))) {
					checkIn = true;
					checkOut = false;
				}
				LogUtil.outputDebugLog(checkIn, measuredTime, beaconId,
						"cpDistants=" + pointCpDistantsString.toString()
								+ ",pointNumber=" + POINTS_TO_JUDGE_IN_LINE
								+ ",cpa=" + String.format("%.2f", cpa) + ",cpb="
								+ String.format("%.2f", cpb) + ",cpr"
								+ String.format("%.2f", r) + " checkin trigged " + checkIn,
						Constants.sdf4.format(new Date()));
				if (checkIn) {
					checkInOutTrigged(measuredTime, beaconId, checkIn, key);
				}
			} else {
				// Check out when cp rises strongly and the newest sample is beyond twice the
				// range, or when r > 0.42 and the last three samples are all beyond twice the
				// range; with a 3.5 range that means beyond 7.
				if ((r > 0.75 && cpb > 0 && pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] > cpRange * 2)
						|| 
						 (r > 0.42 && pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 1] > 2 * cpRange
						 && pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 2] > 2 * cpRange
						 && pointCpDistants[POINTS_TO_JUDGE_IN_LINE - 3] > 2 * cpRange)) {
					checkOut = true;
					checkIn = false;
				}
				// Passes the inverse of checkOut, so the log reports the resulting checked-in
				// state.
				LogUtil.outputDebugLog(!checkOut, measuredTime, beaconId,
						"cpDistants=" + pointCpDistantsString.toString()
								+ "pointNumber=" + POINTS_TO_JUDGE_IN_LINE + ","
								+ "cpa=" + String.format("%.2f", cpa) + ",cpb="
								+ String.format("%.2f", cpb) + "," + ">cpr"
								+ String.format("%.2f", r) + " checkout trigged " + checkOut,
						Constants.sdf4.format(new Date()));
				if (checkOut) {
					checkInOutTrigged(measuredTime, beaconId, checkIn, key);
				}
			}
		}
	}
}
