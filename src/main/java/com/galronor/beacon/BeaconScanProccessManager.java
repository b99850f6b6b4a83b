/*
 * Keeps one process-wide manager that binds a beacon scanning service and a check-point monitoring
 * service, and passes ranging results from the first to the second. bindService binds both through
 * the application context. When the scan service connects, its connection callback loads or seeds
 * the regions, reloads app managers and enables scanning, so ranging can only start once that
 * service is held. Check-in and check-out flip one shared state flag, reapply the scan periods and
 * add up the time spent in each state. Static timestamps space out Bluetooth restart and enable
 * requests.
 */
package com.galronor.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.galronor.beacon.database.AppManagerDatabaseAgent;
import com.galronor.beacon.database.BeaconDatabaseAgent;
import com.galronor.beacon.database.MoveTrackPointsDatabaseAgent;
import com.galronor.beacon.database.RegionDatabaseAgent;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.CheckInArea;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;
import com.galronor.beacon.util.PublicMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * <p>
 * 扫描Beacon流程管理
 */
public class BeaconScanProccessManager implements MonitorNotifier, RangeNotifier
{
	/**
	 * Used only by initRegionData on first run, where each UUID becomes both the key and the uuid
	 * of a Region whose major and minor are -1.
	 */
	public static final String BEACON_UUID31 = "C14D2C0A-401F-B7A9-841F-E2E93B80F631";
	public static final String BEACON_UUID32 = "C14D2C0A-401F-B7A9-841F-E2E93B80F632";
	public static final String BEACON_UUID33 = "C14D2C0A-401F-B7A9-841F-E2E93B80F633";
	public static final String BEACON_UUID34 = "C14D2C0A-401F-B7A9-841F-E2E93B80F634";
	public static final String BEACON_WECHAT = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
	/**
	 * Created by the first getInstance call; nothing here ever resets it.
	 */
	private static BeaconScanProccessManager instance = null;
	/**
	 * Set only by beaconScanConnection's callback and cleared on disconnect or unbind; most
	 * methods do nothing while it is null.
	 */
	BeaconScanService beaconScanService = null;
	/**
	 * Regions for which ranging was requested. isContainsMonitorBeacon tests membership through
	 * Region.equals, and initRegionData rebuilds the list from the database on later runs.
	 */
	private ArrayList<Region> monitorRegions = new ArrayList<Region>(); // 正在监视的区域
	private NotifyBeacon notifyBeacon = null;
	
	/**
	 * True while checked out (background). It changes only in setBeaconCheckIn and
	 * setBeaconCheckOut, and onlyStartOneScan reads it.
	 */
	private boolean isCheckOutState = false;
	private Callback rangeCallback = null;
	private ArrayList<AppManager> appManagers = new ArrayList<AppManager>();
	MonitoringCheckPointService monitoringCheckPointService = null;
	private boolean autoCloseBlueTooth = false; // 是否自动关闭蓝牙,可以自动判断开
	/**
	 * Millisecond timestamps of the last check-out and check-in. A value of 0 means that
	 * transition has not happened yet, so the first transition adds nothing to the accumulators.
	 */
	private static long checkOutStartTime = 0;
	private static long checkInStartTime = 0;
	private static long lastRestartBlueToothTime = 0;
	private static long lastStartBlueToothTime = 0;
	/**
	 * Running totals in milliseconds: outBeaconTime grows on each check-in by the time spent
	 * checked out, and inBeaconTime grows on each check-out by the time spent checked in.
	 */
	public long outBeaconTime = 0;
	public long inBeaconTime = 0;
	
	private BluetoothAdapter bluetoothAdapter = null;
	
	private BeaconScanProccessManager()
	{
		// One callback object is shared by every region passed to startRangingBeacon.
		rangeCallback = new Callback("com.galronor.beacon");
	}
	
	/**
	 * 注册区域至列表中，每注册一个区域就马上映射。
	 *
	 * @param regions
	 *            注册的区域
	 * @param context
	 */
	private void registerRegions(ArrayList<Region> regions, Context context)
	{
		// Skips null regions and regions with a null or blank key. Each accepted region first
		// takes the id returned by the database insert, is then tracked, and then starts ranging,
		// which does nothing if the scan service is not bound yet.
		if ((regions != null) && (regions.size() >= 0))
		{
			for (int i = 0; i < regions.size(); i++)
			{
				Region region = regions.get(i);
				if ((region != null) && (region.getKey() != null) && !region.getKey().trim().equals(""))
				{
					region.setId(RegionDatabaseAgent.getInstance(context).addRegion(region));
					monitorRegions.add(region);
					startRangingBeacon(region);
				}
			}
		}
	}
	
	/**
	 * 单列实例化
	 *
	 * @return BeaconScanProcess 实例
	 */
	public static BeaconScanProccessManager getInstance()
	{
		if (instance == null)
		{
			instance = new BeaconScanProccessManager();
		}
		return instance;
	}
	
	/**
	 * 判定一个Beacon是否为监视区域中的对象
	 *
	 * @param region
	 *            监视区域
	 * @param beacon
	 *            扫到的Beacon
	 * @return boolean 表示扫描到的Beacon是否属于该区域
	 */
	public boolean beaconIsWithRegion(Region region, Beacon beacon)
	{
		// The probe carries the beacon's uuid upper-cased with the English locale, so
		// locale-specific case rules cannot change it; Region.equals on the probe decides the
		// match.
		Region regionMap = new Region("", beacon.getUuid().toUpperCase(Locale.ENGLISH), beacon.getMajor(), beacon
				.getMinor(), "");
		if (regionMap.equals(region))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 帮定Wizarcan服务
	 *
	 * @param context
	 */
	public void bindService(Context context)
	{
		// Binding goes through the application context, and unBindService unbinds through it as
		// well. Each service is bound only while its field is still null.
		Context appcontext = context.getApplicationContext();
		if (beaconScanService == null)
		{
			appcontext.bindService(new Intent(appcontext, BeaconScanService.class), beaconScanConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (monitoringCheckPointService == null)
		{
			appcontext.bindService(new Intent(appcontext, MonitoringCheckPointService.class),
					monitoringCheckPointConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.galronor.beacon.MonitorNotifier#didDetermineStateForRegion(int,
	 * com.galronor.beacon.Region) 区域状态发生改变时调用
	 */
	@Override
	public void didDetermineStateForRegion(int state, Region region)
	{
		LogUtil.i("BeaconScanProccessManager", "state=" + state + ",UUID=" + region.getUuid() + ",Major="
				+ region.getMajor() + ",Minor=" + region.getMinor() + "区域");
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.galronor.beacon.MonitorNotifier#didEnterRegion(com.galronor.beacon
	 * .Region) 进入区域时调用
	 */
	@Override
	public void didEnterRegion(Region region)
	{
		LogUtil.i("BeaconScanProccessManager",
				"进入到=" + region.getUuid() + ",Major=" + region.getMajor() + ",Minor=" + region.getMinor() + "区域");
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.galronor.beacon.MonitorNotifier#didExitRegion(com.galronor.beacon
	 * .Region) 离开区域时调用
	 */
	@Override
	public void didExitRegion(Region region)
	{
		LogUtil.i("BeaconScanProccessManager",
				"离开=" + region.getUuid() + ",Major=" + region.getMajor() + ",Minor=" + region.getMinor() + "区域");
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * com.galronor.beacon.RangeNotifier#didRangeBeaconsInRegion(java.util.
	 * Collection, com.galronor.beacon.Region) 扫描到Beacon时调用
	 */
	@Override
	public void didRangeBeaconsInRegion(Collection command, Region region)
	{
		// Results reach the monitoring service only when it is connected and isTest is false.
		// While isTest is true they are dropped, and while the service is null only its absence is
		// logged.
		if ((monitoringCheckPointService == null) || !MonitoringCheckPointService.isTest)
		{
			LogUtil.v("BeaconScanProccessManager",
					"monitoringService is Null=" + (monitoringCheckPointService == null));
			if (monitoringCheckPointService != null)
			{
				monitoringCheckPointService.proccessDidRangeBeacon(command);
			}
		}
	}
	
	public ArrayList<AppManager> getAppManagers()
	{
		// Returns the live list; reReadAppManagerAll clears and refills this same object, so
		// callers holding it see the new contents.
		return appManagers;
	}
	
	public BluetoothAdapter getBluetoothAdapter()
	{
		// Below API 18 this returns null and caches nothing. Otherwise the default adapter is
		// cached until setBluetoothAdapter clears it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			LogUtil.w("BeaconScanProccessManager", "Not supported prior to API 18.");
			return null;
		}
		if (null == bluetoothAdapter)
		{
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return bluetoothAdapter;
	}
	
	/**
	 * 从配置文件里面，读取当前是否已经checkin
	 *
	 * @param context
	 * @return 如果checkin了，返回后，附带BEACON节点信息
	 */
	public CheckInArea getCurrentCheckInArea(Context context)
	{
		CheckInArea result = null;
		// Both ids default to 0, and a check-point id of 0 or less means nothing is checked in,
		// giving null. A null result also comes from an unknown beacon or one whose vendor shop id
		// is 0.
		long checkInCpId = PreferenceUtil.getLongValue("current_checkincp", 0, context);
		long checkInAreaId = PreferenceUtil.getLongValue("current_checkin_areaid", 0, context);
		if (checkInCpId > 0)
		{
			Beacon currentBeacon = BeaconDatabaseAgent.getInstance(context).findBeaconByBeaconId(checkInCpId);
			if ((null != currentBeacon) && (currentBeacon.getVendorShopId() != 0))
			{
				result = new CheckInArea();
				result.setAreaId(checkInAreaId);
				// The shop id is stored as a string; Long.parseLong throws NumberFormatException
				// if it is not numeric.
				result.setShopId(Long.parseLong(currentBeacon.getShopid()));
				result.setVendorShopId(currentBeacon.getVendorShopId());
				result.setVendorAreaId(currentBeacon.getVendorAreaId());
				result.setPositionId(currentBeacon.getPositionId());
			}
		}
		return result;
	}
	
	public BeaconScanService getScanService()
	{
		return beaconScanService;
	}
	
	public void hintBluetoothClose()
	{
		if (beaconScanService != null)
		{
			// Both strings are resolved by resource name against the service, which also acts as
			// the dialog's context, so nothing is shown while the service is unbound.
			String title = beaconScanService.getString(PublicMethod.getIdByName(beaconScanService, "string",
					"dialog_bluetooth_title"));
			String message = beaconScanService.getString(PublicMethod.getIdByName(beaconScanService, "string",
					"hint_bluetooth_restart"));
			LogUtil.showHintDialog(title, message, beaconScanService, 2);
		}
	}
	
	public void hintDialog(String title, String message, int type)
	{
		if (beaconScanService != null)
		{
			LogUtil.showHintDialog(title, message, beaconScanService, type);
		}
	}
	
	/**
	 * 注册默认的Beacon地区位置
	 */
	public void initRegionData(Context context)
	{
		// The flag is written before the defaults are registered, so the defaults are inserted
		// into the database only on this first pass.
		boolean isInitRegion = PreferenceUtil.getBooleanValue("is_initregion", false, context);
		if (!isInitRegion)
		{
			PreferenceUtil.setBooleanValue("is_initregion", true, context);
			ArrayList<Region> regions = new ArrayList<Region>();
			regions.add(new Region(BEACON_UUID31, BEACON_UUID31, -1, -1, ""));
			regions.add(new Region(BEACON_UUID32, BEACON_UUID32, -1, -1, ""));
			regions.add(new Region(BEACON_UUID33, BEACON_UUID33, -1, -1, ""));
			regions.add(new Region(BEACON_UUID34, BEACON_UUID34, -1, -1, ""));
			regions.add(new Region(BEACON_WECHAT, BEACON_WECHAT, -1, -1, ""));
			// getInstance() returns this same singleton.
			getInstance().registerRegions(regions, context);
		}
		else
		{
			// On later runs the in-memory list is replaced by every stored region, and ranging
			// restarts for each of them.
			monitorRegions.clear();
			ArrayList<Region> regions = RegionDatabaseAgent.getInstance(context).findRegionDataByAll();
			if ((null != regions) && (regions.size() > 0))
			{
				monitorRegions.addAll(regions);
				for (int i = 0; i < monitorRegions.size(); i++)
				{
					Region region = monitorRegions.get(i);
					startRangingBeacon(region);
				}
			}
		}
	}
	
	public boolean isAutoCloseBlueTooth()
	{
		return autoCloseBlueTooth;
	}
	
	public boolean isCheckOut()
	{
		return isCheckOutState;
	}
	
	/**
	 * 判定是否为监视区域中的Beacon
	 *
	 * @param beacon
	 * @return
	 */
	public boolean isContainsMonitorBeacon(Beacon beacon)
	{
		// Rejects a null beacon, a blank uuid and a negative major or minor. Unlike
		// beaconIsWithRegion, the probe keeps the uuid's case as it is.
		if ((beacon != null) && (beacon.getUuid() != null) && !beacon.getUuid().trim().equals("")
				&& (beacon.getMajor() >= 0) && (beacon.getMinor() >= 0))
		{
			Region monitorRegion = new Region("", beacon.getUuid(), beacon.getMajor(), beacon.getMinor(), "");
			return monitorRegions.contains(monitorRegion);
		}
		return false;
	}
	
	public void notifyBeaconRange(Beacon beacon)
	{
		// There is a single listener, and setNotifyBeacon replaces it; with no listener the beacon
		// is dropped.
		if (notifyBeacon != null)
		{
			notifyBeacon.notifyScanBeaconResult(beacon);
		}
	}
	
	/**
	 * Does nothing while unbound. When checked out or forced, it passes the service's current stop
	 * period and start period back to setScanPeriods in that order, except in the check-in and
	 * night interval modes.
	 */
	public void onlyStartOneScan(boolean isForce)
	{
		if (beaconScanService == null)
		{
			return;
		}
		
		if ((isCheckOutState || isForce)
				&& (beaconScanService.getCurrentIntervalMode() != Constants.ScanState.INTERVAL_CHECKIN)
				&& (beaconScanService.getCurrentIntervalMode() != Constants.ScanState.INTERVAL_NIGHT))
		{
			beaconScanService.setScanPeriods(beaconScanService.getScanStopPeriod(),
					beaconScanService.getScanStartPeriod());
		}
	}
	
	/**
	 * 对扫描到的结果进行预处理 对多个环的Beacon，则需取平均Rssi。
	 *
	 * @param beacons
	 * @return 处理后的Beacons集合
	 */
	public ArrayList<Beacon> proccessBeacon(Collection beacons)
	{
		// Readings are grouped by an upper-cased "uuid:major:minor" key. beaconOrder keeps
		// first-seen order because HashMap iteration order is not defined. Empty input gives an
		// empty list, and every element must be a Beacon or the cast throws.
		ArrayList<Beacon> result = new ArrayList<Beacon>();
		HashMap<String, ArrayList<Beacon>> rssiMap = new HashMap<String, ArrayList<Beacon>>();
		ArrayList<String> beaconOrder = new ArrayList<String>();
		for (Iterator it = beacons.iterator(); it.hasNext();)
		{
			Beacon beacon = (Beacon) it.next();
			String beaconKey = beacon.getUuid().toUpperCase(Locale.ENGLISH) + ":" + beacon.getMajor() + ":"
					+ beacon.getMinor();
			ArrayList<Beacon> beaconDatas = rssiMap.get(beaconKey);
			if (null == beaconDatas)
			{
				beaconDatas = new ArrayList<Beacon>();
			}
			beaconDatas.add(beacon);
			if (!beaconOrder.contains(beaconKey))
			{
				beaconOrder.add(beaconKey);
			}
			// A new list must be stored under its key; for an existing key this stores the same
			// list again.
			rssiMap.put(beaconKey, beaconDatas);
		}
		for (int i = 0; i < beaconOrder.size(); i++)
		{
			ArrayList<Beacon> beaconDatas = rssiMap.get(beaconOrder.get(i));
			if ((null != beaconDatas) && (beaconDatas.size() > 0))
			{
				int total = 0;
				int len = beaconDatas.size();
				long date = 0;
				for (int k = 0; k < len; k++)
				{
					// RSSI is averaged with integer division and the date is the latest one.
					// Example: readings -60, -70 and -81 give total -211, and -211 / 3 truncates
					// toward zero to -70.
					total = total + beaconDatas.get(k).getRssi();
					if (beaconDatas.get(k).getDate() > date)
					{
						date = beaconDatas.get(k).getDate();
					}
				}
				// The first reading of each group is changed in place and returned; the other
				// readings are discarded.
				Beacon beaconResult = beaconDatas.get(0);
				beaconResult.setRssi(total / len);
				beaconResult.setDate(date);
				LogUtil.w("BeaconScanProccessManager", "共搜索到:" + len + "个,Major=" + beaconResult.getMajor() + ",Minor="
						+ beaconResult.getMinor() + ",平均Rssi为" + beaconResult.getRssi());
				result.add(beaconResult);
			}
		}
		
		return result;
	}
	
	public void reReadAppManagerAll(Context context)
	{
		// The list is refilled in place, not replaced, which keeps earlier references from
		// getAppManagers valid.
		appManagers.clear();
		ArrayList managers = AppManagerDatabaseAgent.getInstance(context)
				.findAppManagerByAll();
		appManagers.addAll(managers);
	}
	
	/**
	 * 重新启动蓝牙
	 */
	public void reStartBlueTooth()
	{
		long currentTime = System.currentTimeMillis();
		LogUtil.v("BeaconScanProccessManager", "当前有请求重新启动蓝牙");
		// The adapter is only turned off, and only when it is on and more than 15 minutes (900,000
		// ms) have passed since the last restart. Because the timestamp starts at 0, the first
		// request goes through.
		if ((getBluetoothAdapter() != null) && getBluetoothAdapter().isEnabled()
				&& ((currentTime - lastRestartBlueToothTime) > 15 * 60 * 1000))
		{
			LogUtil.v("BeaconScanProccessManager", "当前调用系统函数先关闭蓝牙,等待关闭完全之后，重启蓝牙");
			// The flag is set before disable() so that it already holds when the adapter turns
			// off.
			setAutoCloseBlueTooth(true);
			getBluetoothAdapter().disable();
			lastRestartBlueToothTime = currentTime;
		}
		
	}
	
	public void setAutoCloseBlueTooth(boolean autoCloseBlueTooth)
	{
		this.autoCloseBlueTooth = autoCloseBlueTooth;
	}
	
	/**
	 * 设置是否已经Checkin
	 *
	 */
	public void setBeaconCheckIn()
	{
		// Acts only on a change from checked out to checked in. It clears stored move-track
		// points, reapplies the scan periods and adds the checked-out span. Example: checked out
		// at 1,000 ms and checked in at 61,000 ms adds 60,000 to outBeaconTime.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			LogUtil.w("BeaconScanProccessManager", "Not supported prior to SDK 18.  Method invocation will be ignored");
		}
		if (true == isCheckOutState)
		{
			isCheckOutState = false;
			LogUtil.hintShort(beaconScanService, "Change Active");
			MoveTrackPointsDatabaseAgent.getInstance(beaconScanService).clearDataBase(); // 删除历史轨迹数据
			beaconScanService.setScanPeriods(beaconScanService.getScanStopPeriod(),
					beaconScanService.getScanStartPeriod());
			checkInStartTime = System.currentTimeMillis();
			if (checkOutStartTime != 0)
			{
				outBeaconTime = outBeaconTime + (checkInStartTime - checkOutStartTime);
			}
		}
	}
	
	/**
	 * 设置是否进入后台状态
	 *
	 */
	public void setBeaconCheckOut()
	{
		// Mirror of setBeaconCheckIn: it acts only on a change into the checked-out state and adds
		// the checked-in span to inBeaconTime.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			LogUtil.w("BeaconScanProccessManager", "Not supported prior to SDK 18.  Method invocation will be ignored");
		}
		if (false == isCheckOutState)
		{
			isCheckOutState = true;
			LogUtil.hintShort(beaconScanService, "Change Background");
			beaconScanService.setScanPeriods(beaconScanService.getScanStopPeriod(),
					beaconScanService.getScanStartPeriod());
			checkOutStartTime = System.currentTimeMillis();
			if (checkInStartTime != 0)
			{
				inBeaconTime = inBeaconTime + (checkOutStartTime - checkInStartTime);
			}
		}
	}
	
	public void setBluetoothAdapter()
	{
		// Drops the cached adapter so the next getBluetoothAdapter call fetches the default
		// adapter again.
		if (null != bluetoothAdapter)
		{
			bluetoothAdapter = null;
		}
	}
	
	public void setNotifyBeacon(NotifyBeacon notifyBeacon)
	{
		this.notifyBeacon = notifyBeacon;
	}
	
	/**
	 * 不能立即处理，需要处理绑定服务，再进行开启
	 */
	public void startBeaconScan(Context context)
	{
		// Does nothing below API 18. When the service is not bound, this only binds it, and the
		// connection callback later calls this method again to enable scanning.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (beaconScanService != null)
			{
				beaconScanService.enableScanning();
			}
			else
			{
				bindService(context);
			}
		}
	}
	
	/**
	 * @param ignoreCheckTime
	 *            是否忽略时间检测
	 * @return
	 */
	public boolean startBlueTooth(boolean ignoreCheckTime)
	{
		long currentTime = System.currentTimeMillis();
		LogUtil.v("BeaconScanProccessManager", "当前请求启动蓝牙");
		boolean isScan = true;
		// Enabling is attempted only when an adapter exists, is off and either RESTART_INTERAL has passed
		// since the last attempt or ignoreCheckTime is true. Otherwise the method returns true
		// without calling enable().
		if ((getBluetoothAdapter() != null) && !getBluetoothAdapter().isEnabled()
				&& ((currentTime - lastStartBlueToothTime) > BluetoothStateBroadcast.RESTART_INTERAL || ignoreCheckTime))
		{
			LogUtil.v("BeaconScanProccessManager", "当前调用系统函数启动蓝牙");
			// The timestamp is recorded before enable() runs, so a failed enable still starts the
			// waiting interval. When enable() is called, its result becomes the return value.
			lastStartBlueToothTime = System.currentTimeMillis();
			isScan = getBluetoothAdapter().enable(); // 如果已经打开即不再请求
		}
		return isScan;
	}
	
	public void startRangingBeacon(Region region)
	{
		if (beaconScanService != null)
		{
			// Monitoring is requested before ranging, and both use the shared callback.
			beaconScanService.startMonitoringBeaconsInRegion(region, rangeCallback);
			beaconScanService.startRangingBeaconsInRegion(region, rangeCallback);
		}
	}
	
	/**
	 * 快速取消Beacon扫描
	 */
	public void stopBeaconScan()
	{
		if (beaconScanService != null)
		{
			beaconScanService.disableScanning();
		}
	}
	
	/**
	 * 关闭WizarcanService服务
	 *
	 * @param context
	 *            上下文
	 */
	public void stopGalronorService(Context context)
	{
		// Scanning is disabled while the service is still bound, then both connections are
		// unbound, then each service flagged as running is stopped. Exceptions from stopping are
		// printed and swallowed, so the sensor and broadcast unregistering still runs.
		stopBeaconScan();
		unBindService(context);
		try
		{
			if (BeaconScanService.isRun)
			{
				context.stopService(new Intent(context, BeaconScanService.class));
			}
			if (MonitoringCheckPointService.isRun)
			{
				context.stopService(new Intent(context, MonitoringCheckPointService.class));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		InitGalronorBeacon.getInstance().unRegisterSensorAndBroadcasd();
	}
	
	/**
	 * 解绑服务
	 */
	public void unBindService(Context context)
	{
		// Unbinds only a connection that is currently connected, through the application context
		// used to bind, and clears the service field.
		if ((beaconScanConnection != null) && (beaconScanService != null))
		{
			context.getApplicationContext().unbindService(beaconScanConnection);
			beaconScanService = null;
		}
		if ((monitoringCheckPointConnection != null) && (monitoringCheckPointService != null))
		{
			context.getApplicationContext().unbindService(monitoringCheckPointConnection);
			monitoringCheckPointService = null;
		}
		
	}
	
	/**
	 * 扫描Beacon服务coon对象
	 */
	private ServiceConnection beaconScanConnection = new ServiceConnection()
	{
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// A host that binds without creating the service (a test host) hands no binder.
			if (!(service instanceof BeaconScanService.BeaconBinder))
			{
				return;
			}
			// Order matters: regions are loaded while the service is held so their ranging
			// requests can be made, then app managers are reloaded, then scanning is enabled. The
			// service itself serves as the Context.
			beaconScanService = ((BeaconScanService.BeaconBinder) service).getService();
			initRegionData(beaconScanService);
			reReadAppManagerAll(beaconScanService);
			startBeaconScan(beaconScanService);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the reference is cleared; ranging for the regions is requested again only when
			// the connection callback runs once more.
			beaconScanService = null;
		}
	};
	
	/**
	 * 监视位置服务连接对象
	 */
	private ServiceConnection monitoringCheckPointConnection = new ServiceConnection()
	{
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The same guard as in the scan connection; any other binder is ignored.
			if (!(service instanceof MonitoringCheckPointService.MonitoringCheckPointBinder))
			{
				return;
			}
			// Only the reference is stored; didRangeBeaconsInRegion starts forwarding results once
			// it is set.
			monitoringCheckPointService = ((MonitoringCheckPointService.MonitoringCheckPointBinder) service)
					.getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			monitoringCheckPointService = null;
		}
	};
	
	/**
	 * 通知所有扫描到Beacon的类 实现本接口并进行注册
	 */
	public interface NotifyBeacon
	{
		/**
		 * 这个扫描到Beacon之后，则通知相关进行UI显示
		 *
		 * @param beacon
		 *            显示Beacon
		 */
		public void notifyScanBeaconResult(Beacon beacon);
	}
}
