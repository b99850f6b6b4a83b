/*
 * Runs Wi-Fi fingerprint positioning on a Looper thread. handleMessage dispatches integer message
 * codes to load the fingerprint database, guess the building from a scan, compute a one-shot
 * position, or switch navigation on and off. It reports each outcome as an ACT_UPDATE_LOCAL
 * broadcast carrying TYPE and STATUS extras. Each scan arrives as a RadioInfo whose access points
 * become a FingerInfo keyed by the server's MAC-to-index map, which is then handed to LocalServer.
 * Navigation fixes are computed on a separate NaviPositionThread, and locate may start an upload
 * thread that reads pendingBuilding and lastLocation from this object. The locating cases first
 * check dataLoaded, so a successful load message must come before them.
 */
package jxl.LocalLocateCore.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import jxl.LocalLocateCore.kalman.LocateKalmanFilter;
import jxl.LocalLocateCore.matrix.Matrix;
import jxl.LocalLocateCore.server.Block;
import jxl.LocalLocateCore.server.FingerInfo;
import jxl.LocalLocateCore.server.LocalServer;
import jxl.LocalLocateCore.server.PointDouble;

public class LGY_Handler extends Handler {

	Context context = null;
	String pendingBuilding;
	/**
	 * Set and cleared by the start and stop navigation messages; volatile so that reads from other
	 * threads see the latest value.
	 */
	volatile boolean navigating = false;

	double timeStep = 1.0;
	/**
	 * Constant-velocity model for the state [x, y, vx, vy]: each prediction moves the position by
	 * velocity times the step. filterLocation overwrites the two step cells with the actual
	 * interval before every correction.
	 */
	double[][] transitionMatrix = { { 1, 0, timeStep, 0 }, { 0, 1, 0, timeStep },
			{ 0, 0, 1, 0 }, { 0, 0, 0, 1 } };

	LocateKalmanFilter positionFilter;

	/**
	 * The measurement is a 2x1 column of x and y. The filter output is read as a 4x1 column whose
	 * first two rows hold the smoothed position.
	 */
	Matrix filteredMatrix = new Matrix(4, 1);
	double[][] measurementMatrix = new double[2][1];

	long lastFixTime = 0;
	long lastNaviTime = 0;

	private LocalServer server = null;

	private boolean dataLoaded = false;

	UploadLocConfig uploadConfig = new UploadLocConfig();

	LocationPoint lastLocation = null;
	private long lastUploadTime = 0;

	Hashtable cache = new Hashtable();

	/**
	 * In milliseconds; setNaviTimeIntervalThreshold maps any value of zero or less to
	 * Integer.MAX_VALUE.
	 */
	int naviTimeIntervalThreshold = 10 * 1000; // 默认10s

	Runnable scanTask = new WifiScanTask(this);

	/**
	 * Static, so it is shared by all handler instances; when it is set, writeLog adds a line of
	 * each block's Id after every scan record.
	 */
	public static Block[] blocks = null;

	public LGY_Handler(Looper looper, Context context) {
		super(looper);
		this.context = context;
		positionFilter = new LocateKalmanFilter();

		server = new LocalServer(context);
	}

	// 判断所属建筑
	private BuildingInfo queryBuilding(RadioInfo radioInfo) {
		// Unlike locate, which averages repeated BSSIDs and drops unknown ones, this keeps every
		// entry of the raw scan, so ApNo equals the scan size.
		FingerInfo finger = new FingerInfo(
				radioInfo.getAccessPoints().size());
		finger.ApNo = radioInfo.getAccessPoints().size();
		
		// 未知的AP使用递减的负数编号
		int apId = -1;
		
		for (ScanResult scanResult : (List<ScanResult>) radioInfo.getAccessPoints()) {
			Integer indexInt = (Integer) server.macIdHashMap
					.get(scanResult.BSSID);
			if (indexInt == null) {
				indexInt = Integer.valueOf(apId);
				apId--;
			}
			finger.WifiMapArray.put(indexInt.intValue(),
					(byte) scanResult.level);
		}
		String building = server.getBuilding(finger);

		// STATUS 0 means a building matched and -1 means none; BUILDINGNAME is broadcast either
		// way and is null in the -1 case.
		if (null == building) {
			return new BuildingInfo(-1, building);
		} else {
			return new BuildingInfo(0, building);

		}
	}

	/**
	 * Turns the accumulated scans into an averaged fingerprint for the given building and asks the
	 * server for a floor and coordinates. It may also start a throttled upload. It returns null
	 * when the scan is null or empty, or when the server finds no point.
	 */
	final LocationPoint locate(String building, RadioInfo responseRI) {
		LocationPoint location = null;
		
		//radioInfo周期性扫描到得若干信号强度
		ArrayList<ScanEntry> list = null;
		if ((responseRI != null)
				&& (responseRI.getAccessPoints() != null)
				&& (responseRI.getAccessPoints().size() > 0)) {
			list = new ArrayList<ScanEntry>(
					responseRI.getAccessPoints().size());
			
			for (int i = 0; i < responseRI.getAccessPoints().size(); i++) {
				ScanResult scanResult = (ScanResult) responseRI
						.getAccessPoints().get(i);

				// An empty SSID is replaced in place on the ScanResult by the text null, so the
				// log and the underscore-joined names below never hold an empty SSID field.
				if (scanResult.SSID.length() == 0) {
					scanResult.SSID = "null";
				}
				// Levels are dBm readings narrowed to a byte, which holds -128 to 127.
				list.add(new ScanEntry(scanResult.BSSID,
						(byte) scanResult.level, scanResult.SSID));
			}
		}
		if (list != null && list.size() > 0) {
			// The averaging loop below needs this sort to place entries with equal BSSID next to
			// each other; otherwise one access point would yield several averaged entries.
			Collections.sort(list);
			if(LogDebug.getIsLogFile()){
			writeLog(list);	
			}
	
			ArrayList<ScanEntry> sortList = new ArrayList<ScanEntry>(list.size());
			for (int i = 0; i < list.size(); i++) {
				ScanEntry entry = list.get(i);
				sortList.add(new ScanEntry(entry.bssid, entry.level, entry.ssid));
			}
			// 同一BSSID的多次扫描结果取平均信号强度
			ArrayList<ScanEntry> averageList = new ArrayList<ScanEntry>(list.size());
			// Runs of equal BSSID are summed and closed when the BSSID changes. For example,
			// levels -60 and -71 for one BSSID give sum -131 and count 2, and integer division
			// truncates toward zero, giving -65. Spaces in the SSID become underscores.
			int tempSum = 0, tempCount = 1;
			String tempBssid = list.get(0).bssid;
			tempSum = list.get(0).level;
			int i = 1;
			for (; i < list.size(); i++) {
				if (sortList.get(i).bssid.equals(tempBssid)) {
					tempSum += sortList.get(i).level;
					tempCount++;
				} else {
					averageList.add(new ScanEntry(sortList.get(i - 1).bssid,
							(byte) (tempSum / tempCount), sortList.get(i - 1).ssid
									.replace(" ", "_")));
					tempBssid = list.get(i).bssid;
					tempSum = list.get(i).level;
					tempCount = 1;
				}
			}
			// Closes the final run, which the loop's else branch never reaches; i equals
			// list.size() here, so i - 1 is the last entry.
			averageList.add(new ScanEntry(sortList.get(i - 1).bssid,
					(byte) (tempSum / tempCount), sortList.get(i - 1).ssid
							.replace(" ", "_")));
			
			FingerInfo finger = new FingerInfo(averageList.size());
			finger.Building = building;
			
			int apId = -1;
			// Access points missing from the server's map are skipped, so the ApNo set below
			// counts only known ones.
			for (i = 0; i < averageList.size(); i++) {
				Integer indexInt = (Integer) server.macIdHashMap.get(averageList.get(i).bssid);
				if (indexInt == null) {
					indexInt = Integer.valueOf(apId);
					apId--;
					continue;
				}
				finger.WifiMapArray.put(indexInt.intValue(),averageList.get(i).level);
			}
			finger.ApNo = finger.WifiMapArray.size();

			//用户当前位置计算
			PointDouble point = server.locate(finger);
			
			if (point == null) {
				location = null;
			} else {
				location = new LocationPoint(point.Floor, point.Xcor, point.Ycor);
			}
		}
		if (location != null) {
			// Uploads at most once per UploadTimeThreshold milliseconds; with a threshold of 5000,
			// a fix 3000 ms after the last upload is not sent. pendingBuilding and lastLocation
			// are set before the thread starts because UploadLocationTask is given this handler.
			if (uploadConfig.NeedUploadLoc
					&& ((System.currentTimeMillis() - lastUploadTime) > uploadConfig.UploadTimeThreshold)) {
				
				pendingBuilding = building;
				lastLocation = location;
				Thread iThread = new Thread(uploadTask, "UploadPositionThread");
				iThread.start();
				lastUploadTime = System.currentTimeMillis();
			}
		}
		
		return location;
	}

	// 卡尔曼滤波平滑定位结果，坐标无效时原样返回
	final LocationPoint filterLocation(LocationPoint location, double timeInterval) {
		// A negative coordinate marks a missing axis, so such points leave the filter state
		// untouched. Otherwise the interval fills the velocity terms, so an interval of 2 moves x
		// by 2 times vx per prediction. The corrected values overwrite the caller's object in
		// place.
		if (location == null) {
			return null;
		}
		if (!((location.Xcor < 0) || (location.Ycor < 0))) {
			transitionMatrix[0][2] = timeInterval;
			transitionMatrix[1][3] = timeInterval;
			positionFilter.setTransition(transitionMatrix);
			measurementMatrix[0][0] = location.Xcor;
			measurementMatrix[1][0] = location.Ycor;
			filteredMatrix = positionFilter.Correct(measurementMatrix);
			location.Xcor = filteredMatrix.get(0, 0);
			location.Ycor = filteredMatrix.get(1, 0);
		}
		return location;
	}

	// 获取设备标识：优先使用WiFi MAC地址，否则使用设备ID
	String getDeviceIdentifier() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null ? wifiManager.getConnectionInfo().getMacAddress()
				: ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	private Runnable uploadTask = new UploadLocationTask(this);

	private SimpleDateFormat logTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd_HH:mm:ss.SSS");

	private String logDir = Environment.getExternalStorageDirectory() + "/0log/";

	private String logFilePath;

	private SimpleDateFormat fileTimeFormat = new SimpleDateFormat(
			"yyyyMMdd_HHmmss");

	{
		// Runs at construction, so each handler instance appends to one log file under logDir
		// named with its creation time in yyyyMMdd_HHmmss form.
		logFilePath = new StringBuilder(logDir).append("userLocateFingerLog_")
				.append(fileTimeFormat.format(new Date(System.currentTimeMillis())))
				.append(".txt").toString();
	}

	/**
	 * Appends one tab-separated record per call: epoch milliseconds, the formatted time, four
	 * fixed placeholder fields, the entry count, then an ssid, bssid, level triple for each entry.
	 * Only the immediate parent directory is created, and the checked I/O exceptions are caught
	 * here.
	 */
	private void writeLog(final ArrayList list) {
		File file = new File(logFilePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file, true);
			StringBuilder sb = new StringBuilder();
			long curTime = System.currentTimeMillis();
			String timeString = logTimeFormat.format(new Date(curTime));
			sb.append(curTime).append("\t");
			sb.append(timeString).append("\t");
			sb.append("XXXX").append("\t");

			sb.append("XX").append("\t");
			sb.append("0.0").append("\t");
			sb.append("0.0").append("\t");
			sb.append(list.size()).append("\t");
			for (int i = 0; i < list.size(); i++) {
				sb.append(((ScanEntry) list.get(i)).ssid).append("\t");
				sb.append(((ScanEntry) list.get(i)).bssid).append("\t");
				sb.append(((ScanEntry) list.get(i)).level);
				// The newline follows only the last entry; locate calls this only with a non-empty
				// list, so every record ends its line.
				if (i == list.size() - 1) {
					sb.append("\n");
				} else {
					sb.append("\t");
				}
			}
			if (blocks != null) {
				for (int i = 0; i < blocks.length; i++) {
					Block b = blocks[i];
					sb.append(b.Id + "\t");
				}
				sb.append("\n");
			}
			fos.write(sb.toString().getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} finally {
			// Runs after a failed write as well, so the stream is closed on every path that opened
			// it.
			try {
				if (fos != null) {
					fos.close();
				}
				fos = null;
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {

		// The request cases check their inputs in a fixed order and broadcast the first failure's
		// STATUS: -3 missing building or path, -4 missing scan, -5 database not loaded, -6
		// navigation time too long, -2 already loaded, -1 failed load or no position, and 0
		// success.
		switch (msg.what) {
		case -2004746238: {
			//判断指纹数据库加载是否成功

			// data already loaded
			if (dataLoaded) {
				// A second load is refused with STATUS -2 rather than reloading, so dataLoaded
				// stays true.
				Intent intent = new Intent("ACT_UPDATE_LOCAL");
				intent.putExtra("TYPE", -2004746238);
				intent.putExtra("STATUS", -2);
				context.sendBroadcast(intent);
				return;
			}
			// check extra data
			String extraDataString = (String) msg.obj;
			if (extraDataString == null) {
				// error
				Intent intent = new Intent("ACT_UPDATE_LOCAL");
				intent.putExtra("TYPE", -2004746238);
				intent.putExtra("STATUS", -3);
				context.sendBroadcast(intent);
				return;
			}
			// msg.obj is the base path sent by loadFingerprintDB; a failed load leaves dataLoaded
			// false, so a later load message can try again.
			dataLoaded = server.loadData(extraDataString);
			if (dataLoaded) {
				// load successful
				Intent intent = new Intent("ACT_UPDATE_LOCAL");
				intent.putExtra("TYPE", -2004746238);
				intent.putExtra("STATUS", 0);
				context.sendBroadcast(intent);
			} else {
				// load failed
				Intent intent = new Intent("ACT_UPDATE_LOCAL");
				intent.putExtra("TYPE", -2004746238);
				intent.putExtra("STATUS", -1);
				context.sendBroadcast(intent);
			}
			return;
		}
		// Results of this case are broadcast under TYPE -2004746236, not under the case's own
		// code.
		case -2004746234: {
			//室内定位，计算当前用户的位置
			LogDebug.w("LGY_Handler", "WiFiNavigating");
			Intent intent = new Intent("ACT_UPDATE_LOCAL");
			intent.putExtra("TYPE", -2004746236);

			// build name information validation
			String naviBuilding = msg.getData().getString("BUILDING");
			if (naviBuilding == null) {
				intent.putExtra("STATUS", -3);
				context.sendBroadcast(intent);
				break;
			}
			
			boolean naviTimeTooLong = msg.getData().getBoolean(
					"NAVI_TIME_TOO_LONG", false);
			if (naviTimeTooLong) {
				intent.putExtra("STATUS", -6);
				context.sendBroadcast(intent);
				break;
			}

			// kernel does not load data validation
			if (!dataLoaded) {
				intent.putExtra("STATUS", -5);
				context.sendBroadcast(intent);
				break;
			}

			// navi state
			if (!navigating) {
				// Once navigation has been stopped, scan results are dropped here without any
				// broadcast.
				break;
			}

			// no radio params
			RadioInfo radioInfo = (RadioInfo) msg.obj;
			if (radioInfo == null) {
				intent.putExtra("STATUS", -4);
				context.sendBroadcast(intent);
				break;
			}
			
			//室内定位实施线程（前端定位）
			Thread thread = new NaviPositionThread(this,
					"CalculateNaviPositionThread", naviBuilding, radioInfo);
			// Position work runs off this Looper so it keeps processing messages; one thread is
			// started for each navigation scan message that passes the checks.
			thread.start();
			break;
		}
		case 142737409: {
			Intent intent = new Intent("ACT_UPDATE_LOCAL");
			intent.putExtra("TYPE", 142737409);
			RadioInfo radioInfo = (RadioInfo) msg.obj;

			if (radioInfo == null) {
				intent.putExtra("STATUS", -4);
				context.sendBroadcast(intent);
				return;
			}
			// kernel does not load data validation
			if (!dataLoaded) {
				// error
				intent.putExtra("STATUS", -5);
				context.sendBroadcast(intent);
				return;
			}
			// query building
			BuildingInfo buildingInfo = queryBuilding(radioInfo);
			intent.putExtra("STATUS", buildingInfo.getStatus());
			intent.putExtra("BUILDINGNAME", buildingInfo.getBuildingName());
			context.sendBroadcast(intent);
			break;
		}
		case 142802948: {
			LogDebug.w("LGY_Handler", "MyLoc");
			Intent intent = new Intent("ACT_UPDATE_LOCAL");
			intent.putExtra("TYPE", 142802948);
			// build name information validation
			String buildingName = msg.getData().getString("BUILDING");
			if (buildingName == null) {
				intent.putExtra("STATUS", -3);
				context.sendBroadcast(intent);
				return;
			}
			// kernel does not load data validation
			if (!dataLoaded) {
				intent.putExtra("STATUS", -5);
				context.sendBroadcast(intent);
				return;
			}
			// no radio params
			RadioInfo radioInfo = (RadioInfo) msg.obj;
			if (radioInfo == null) {
				intent.putExtra("STATUS", -4);
				context.sendBroadcast(intent);
				
				break;
			}
			// Runs synchronously on the handler thread, unlike navigation, and its result does not
			// pass through filterLocation.
			LocationPoint location = locate(buildingName, radioInfo);
			intent = new Intent("ACT_UPDATE_LOCAL");
			intent.putExtra("TYPE", 142802948);
			if (location == null) {
				intent.putExtra("STATUS", -1);
			} else {
				// A negative coordinate means there is no usable position, so it is reported as
				// STATUS -1.
				if ((location.Xcor < 0) || (location.Ycor < 0)) {
					intent.putExtra("STATUS", -1);
				} else {
					intent.putExtra("STATUS", 0);
					String floor = location.Floor;
					int index = floor.indexOf("(");
					// A floor containing an opening parenthesis loses its last three characters,
					// so 3F(A) becomes 3F; this depends on the suffix being exactly three
					// characters long.
					if (index < 0) {
						intent.putExtra("FLOOR", floor);
					} else {
						intent.putExtra("FLOOR",
								floor.substring(0, floor.length() - 3));
					}
					intent.putExtra("X", location.Xcor);
					intent.putExtra("Y", location.Ycor);
				}
			}
			
			context.sendBroadcast(intent);
			break;
		}
		case -2004746237: {
			LogDebug.w("LGY_Handler", "StartNavigate");
			navigating = true;
			break;
		}
		case -2004746235: {
			LogDebug.w("LGY_Handler", "StopNavigate");
			navigating = false;
			// Clearing the filter keeps the next navigation session from starting with the
			// previous session's state.
			positionFilter.resetFilter();
			break;
		}
		case -2004746232: {
			LogDebug.w("LGY_Handler", "set UploadLocConfig");
			boolean needUploadLoc = msg.getData().getBoolean("NEED_UPLOAD_LOC");
			int uploadTimeThreshold = msg.getData().getInt("UPLOAD_TIME_THRESHOLD");
			String ip = msg.getData().getString("IP");
			int port = msg.getData().getInt("PORT");
			// Applying the config on the handler thread orders it with the locate calls that read
			// uploadConfig.
			uploadConfig.setConfig(needUploadLoc, uploadTimeThreshold, ip, port);
			break;
		}
		}
	}

	public void setNaviTimeIntervalThreshold(int naviTimeIntervalThreshold) {
		this.naviTimeIntervalThreshold = naviTimeIntervalThreshold;
		// A threshold of zero or less removes the limit by using Integer.MAX_VALUE.
		if (naviTimeIntervalThreshold <= 0) {
			this.naviTimeIntervalThreshold = Integer.MAX_VALUE;
		}
	}

	public void setUnzipDataDir(String unzipDataDir) {
		server.setUnzipDataDir(unzipDataDir);
	}

	public void unBind() {
		// Called from the service's onUnbind.
		server.onDestory();
	}
}
