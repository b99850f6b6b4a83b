/*
 * Runs a foreground service that drives a Bluetooth LE scan duty cycle. enableScanning starts one
 * ScanThread, which repeatedly starts a scan, waits until scanStopTime, stops the scan, then waits
 * until nextScanStartTime; each scan result is handed to a ResultThread. The scan window comes
 * from getScanStopPeriod and the start-to-start period from getScanStartPeriod. Both depend on
 * check-in or check-out state, movement, network status, API level and checkState, and
 * getScanStartPeriod also records the chosen mode in scanState. The two times and scanningEnabled
 * are static and shared with the thread; enableScanning and setScanPeriods can move them and wake
 * the thread. Bound clients get the service instance and register monitor and range callbacks per
 * Region.
 */
package com.galronor.beacon;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 执行扫描Beacon的核心service服务
 */
@SuppressWarnings("deprecation")
public class BeaconScanService extends Service {
    //是否在运行
    public static boolean isRun = false;
    //BluetoothAdapter回调
    static BluetoothAdapter.LeScanCallback leScanCallback = null;
    //下次开始扫描的时间
    static long nextScanStartTime = 0;
    //下次停止扫描的时间
    static long scanStopTime = 0;
    //是否允许扫描
    protected static boolean scanningEnabled = false;
    //是否为重启Service服务
    protected static boolean isReStart = false;
    //监听状态map
    private Map monitorStates = new HashMap();
    //范围状态map
    private Map rangeStates = new HashMap();
    //检入状态
    private Constants.CheckInState checkState = Constants.CheckInState.CHECK_MULTIPOINT;
    //扫描状态
    Constants.ScanState scanState = Constants.ScanState.INTERVAL_NIGHT;
    //上次停止扫描的时间
	long lastScanStopTime=0;
	//上次开始扫描的时间
	long lastScanStartTime=0;
	
	/**
	 * Both threads are created lazily and then reused. The scan thread object is also the monitor
	 * for its own wait and notify calls.
	 */
	protected ScanThread mScanThread=null;
	protected ResultThread mResultThread=null;
	
    @Override
    public void onCreate() {
    	// Below API 18 nothing is set up here, and onStartCommand returns START_NOT_STICKY so the
    	// system does not recreate the service.
    	if (Build.VERSION.SDK_INT >= 18) {
    		LogUtil.hintShort(this, "启动扫描Beacon服务");

    		// The "isstartservice" preference counts as true when unset. With it false the service
    		// stays idle.
    		if (PreferenceUtil.getBooleanValue("isstartservice", true, this)) {
    			super.onCreate();

            	//开启扫描结果监听线程
    			if(mResultThread==null){
    				mResultThread=new ResultThread();
    				mResultThread.start();
    			}
    			
    			isRun = true;
                //设置service为前台服务，提高优先级
                startForeground(0, new Notification());  
                
                //注册监听广播
                ScanTime.notifyServiceRun(this, checkState);
			}
    	}
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder around this same instance, so bound clients call service
        // methods directly in process.
        return new BeaconBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	int runState = Service.START_STICKY;
    	if(Build.VERSION.SDK_INT < 18)
    		runState = Service.START_NOT_STICKY;
    	else {
    		if (PreferenceUtil.getBooleanValue("isstartservice", true, this)) {
    			//设置service为前台服务，提高优先级
                startForeground(0, new Notification());  
                
                ScanTime.notifyServiceRun(this, checkState);
			} else {
				// With the preference off, a start request switches the manager to check-out and
				// clears scanningEnabled instead of starting anything.
				disableScanning();
			}
    	}
    	
        return runState;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only flags are cleared here. The scan thread sees scanningEnabled false at its next
        // cycle and parks in proccessScanWait with no timeout.
        isRun = false;
        scanningEnabled = false;
    }
    
    /**
     * Switches to check-out before clearing the flag. A scan already running continues until its
     * stop time.
     */
    public void disableScanning() {
    	BeaconScanProccessManager.getInstance().setBeaconCheckOut();
    	scanningEnabled = false;
	}
    
    /**
     * Synchronized on the service and acts only on a false-to-true change, so repeated calls
     * neither restart the cycle nor create a second thread. Setting both times to now makes the
     * first scan start at once.
     */
    public synchronized void enableScanning() {
        if (!scanningEnabled) {
            scanningEnabled=true;
            BeaconScanProccessManager.getInstance().setBeaconCheckIn();
            nextScanStartTime=System.currentTimeMillis();
            scanStopTime=System.currentTimeMillis();
            if(mScanThread==null){
            	mScanThread=new ScanThread(this);
            	mScanThread.start();
            }else{
            	// The existing thread may be parked in proccessScanWait(), and this wakes it so it
            	// re-reads the flag and times.
            	mScanThread.proccessScanNotify();
            }
        }
    }
    
    public Constants.ScanState getCurrentIntervalMode() {
    	return this.scanState;
    }
    
    public Constants.CheckInState getCheckState() {
    	return this.checkState;
    }
    
    /**
     * Returns milliseconds from one scan start to the next. As a side effect it stores the chosen
     * mode in scanState, which the scan thread reads after stopScanning.
     */
    public long getScanStartPeriod() {
        long ret = 39900000L;

        if(BeaconScanProccessManager.getInstance().isCheckOut()) {
            // currentHost values 9 through 21 take this branch; all others take the night branch.
            if(StartBeaconBroadcast.currentHost < 22 
            		&& StartBeaconBroadcast.currentHost >= 9) {
                //如果是移动状态
                if(!InitGalronorBeacon.getInstance().getCurrentIsNotMove()) {
                	LogUtil.v("InitGalronorBeacon", "当前为移动模式");
                    // When moving in check-out, NETWORK_STATUS 1 gives 180000 ms and any other
                    // value gives 10500 ms.
                    if(NetworkBroadcast.NETWORK_STATUS == 1)
                    	ret = 180000L;
                    else
                    	ret = 10500L;
                    
                    scanState = Constants.ScanState.INTERVAL_CHECKOUT;
                } else {
                	LogUtil.v("InitGalronorBeacon", "当前为闲置模式");
                	scanState = Constants.ScanState.INTERVAL_NOTMOVE_CHECKOUT;  
                	ret = 900000L;
                }
                
            } else {
                // The night period shrinks as currentHost and currentMinute advance. Example: 23
                // and 30 give 39900000 - (1*3600000 + 30*60000) = 34500000; 2 and 0 give 39900000
                // - 4*3600000 = 25500000. Both end 39900000 ms after currentHost 22, currentMinute
                // 0.
                if(StartBeaconBroadcast.currentHost >= 22)
                    ret = 39900000L - ((StartBeaconBroadcast.currentHost - 22) * 3600000 + StartBeaconBroadcast.currentMinute * 60000);
                else if(StartBeaconBroadcast.currentHost < 9 )
            		ret = 39900000L - ((StartBeaconBroadcast.currentHost + 2) * 3600000 + StartBeaconBroadcast.currentMinute * 60000);
                
                LogUtil.v("InitGalronorBeacon", "当前为夜间模式");
                scanState = Constants.ScanState.INTERVAL_NIGHT;
            }
        } else {
            if(InitGalronorBeacon.getInstance().getCurrentIsNotMove()) {
            	LogUtil.v("InitGalronorBeacon", "当前为闲置模式");
                scanState = Constants.ScanState.INTERVAL_NOTMOVE_CHECKIN;
                ret = 180000L;
            } else {
            	LogUtil.v("InitGalronorBeacon", "当前为移动模式");
                scanState = Constants.ScanState.INTERVAL_CHECKIN;
                //检入状态扫描周期
                if(Build.VERSION.SDK_INT<21){//系统小于21,周期减小
                	// Below API 21, multipoint scans for 800 ms (getScanStopPeriod) with a 1100 ms
                	// start period, leaving a 300 ms pause.
                	if(checkState==Constants.CheckInState.CHECK_MULTIPOINT)
                		ret=1100L;
                	else if(checkState==Constants.CheckInState.CHECK_SINGLEPOINT)
                		ret=1300L;
                	else
                		ret=2000L;
                }else{
                	// From API 21, multipoint scans for 8000 ms with an 8500 ms start period,
                	// leaving 500 ms idle between scans.
                	if(checkState==Constants.CheckInState.CHECK_MULTIPOINT)
                		ret=8500L;
                	else if(checkState==Constants.CheckInState.CHECK_SINGLEPOINT)
                		ret=9000L;
                	else
                		ret=10000L;
                }
                
            }
        }

        return ret;
    }
    
    /**
     * Returns how long a scan runs, since scanStopTime is set to the start time plus this value.
     * Check-out gives 300 ms. Below API 21, any state other than multipoint keeps the 500 ms
     * default.
     */
    public long getScanStopPeriod() {
        long ret = 500L;
        if(BeaconScanProccessManager.getInstance().isCheckOut()) {
            ret = 300L;
        } else {
        	//检入状态扫描周期
        	if(Build.VERSION.SDK_INT<21){//系统小于21,周期减小
        		if(checkState==Constants.CheckInState.CHECK_MULTIPOINT)
        			ret=800L;
        		else if(checkState==Constants.CheckInState.CHECK_SINGLEPOINT) {
        		}
        		
        	}else{
        		if(checkState==Constants.CheckInState.CHECK_MULTIPOINT)
        			ret=8000L;
        		else if(checkState==Constants.CheckInState.CHECK_SINGLEPOINT)
        			ret=8000L;
        		else
        			ret=8000L;
        	}
        	
        }
        return ret;
    }

    /**
     * Returns true only if GET_TASKS is granted and the top activity of the most recent task has
     * one fixed class name. While it is true, the scan thread neither starts nor stops scans.
     */
    public boolean isRunWeChatYaoYiYao() {
        boolean mt = false;
        if (getPackageManager().checkPermission(
                "android.permission.GET_TASKS", getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            mt = false;
        } else {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only one task is requested. An empty list gives a null component and a false result.
            java.util.List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1 );
            ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
            String topActivityName = "com.tencent.mm.plugin.shake.ui.ShakeReportUI";
            if (cn != null && cn.getClassName().toString().equals(topActivityName)) {
                mt = true;
            } else {
                mt = false;
            }
        }
        return mt;
    }
    
    /**
     * The new state takes effect at the next period lookup; a scan or wait already under way keeps
     * its times.
     */
    public void setCheckState(Constants.CheckInState state) {
    	LogUtil.i("BeaconScanService", "更新当前CheckInState=" + state);
    	checkState = state;
    }
  
    /**
     * Only moves pending start and stop times earlier, and only while they are still in the
     * future. Example: nextScanStartTime now+900000, lastScanStopTime now-2000 and
     * wait_time_checkout 10500 give now+8500, which replaces it. The stop time is recomputed from
     * lastScanStartTime plus between_scan_period_checkout.
     */
    public void setScanPeriods(long between_scan_period_checkout, long wait_time_checkout) {
        long now = System.currentTimeMillis();
        
        if (nextScanStartTime > now ) {
        	long computedNextScanStartTime=lastScanStopTime +wait_time_checkout;
        	if(computedNextScanStartTime < nextScanStartTime)
        	{
	        	nextScanStartTime = computedNextScanStartTime;
	            Log.i(TAG, "Adjusted nextScanStartTime to be "+new Date(nextScanStartTime));
        	}
        }
        if (scanStopTime > now ) {
        	long computedScanStopTime=lastScanStartTime+between_scan_period_checkout;
        	if(computedScanStopTime < scanStopTime)
        	{
	            scanStopTime = computedScanStopTime;
	            Log.i(TAG, "Adjusted scanStopTime to be "+new Date(scanStopTime));
        	}
        }
        // Waking both threads makes their timed waits re-read the adjusted times.
        if(mScanThread!=null)
        	mScanThread.proccessScanNotify();
        
       	if(mResultThread!=null)
       		mResultThread.proccessScanResultNotify();
    }
    
    /**
     * Region equality decides replacement: remove-then-put installs a fresh MonitorState for the
     * new callback. Locking the map keeps concurrent calls from interleaving.
     */
    public void startMonitoringBeaconsInRegion(Region region, Callback callback) {
    	 LogUtil.d(TAG, "startMonitoring called");
         synchronized(monitorStates) {
             if (monitorStates.containsKey(region)) {
             	 Log.i(TAG, "Already monitoring that region -- will replace existing region monitor.");
                 monitorStates.remove(region);
             	
             }
             monitorStates.put(region, new MonitorState(callback));
         	 
             LogUtil.d(TAG, "Currently monitoring " + monitorStates.size() + " regions.");
         }
    }
    
    
    /**
     * Follows the same replace rule as monitoring, using rangeStates and a new RangeState.
     */
    public void startRangingBeaconsInRegion(Region region, Callback callback) {
    	synchronized(rangeStates) {
            if (rangeStates.containsKey(region)) {
            	 Log.i(TAG, "Already ranging that region -- will replace existing region.");
            	rangeStates.remove(region);
            	
            }
            rangeStates.put(region, new RangeState(callback));
            LogUtil.d(TAG, "Currently ranging " + rangeStates.size() + " regions.");
        }

    }

    /**
     * Removing a region that is not registered leaves the map unchanged.
     */
    public void stopMonitoringBeaconsInRegion(Region region) {
    	LogUtil.d(TAG, "stopMonitoring called");
        synchronized(monitorStates) {
            monitorStates.remove(region);
        	LogUtil.d(TAG, "Currently monitoring " + monitorStates.size() + " regions.");
        }
    }
 
    private static final String TAG = "BeaconScanService";

    /**
     * Created by onBind; getService returns the exact instance it was built with.
     */
    public static class BeaconBinder extends Binder {
        final BeaconScanService service;
        public BeaconBinder(BeaconScanService service) {
            this.service = service;
        }
        public BeaconScanService getService() {
        	Log.i("BeaconScanService", "getService of BeaconBinder called");
            return service;
        }
    }

    /**
     * Runs the scan cycle for one service. wait and notify use this thread object as the monitor,
     * so proccessScanNotify must be called on the instance that is waiting.
     */
    public static class ScanThread extends Thread {
    	final BeaconScanService service;
    	protected ScanThread(BeaconScanService service) {
    		super();
    		this.service=service;
    	}
    	
    	/**
    	 * 停止扫描Beacon，如果参数true重新设置蓝牙开关
    	 * @param needRestartBluetooth 重新设置蓝牙开关
    	 */
    	private void stopScanning(boolean needRestartBluetooth) {
    		//如果停止扫描时间大于当前时间，就继续等待
    		while (true) {
    			// The deadline is re-read after every wake, because a notify can arrive early and
    			// setScanPeriods may have moved scanStopTime.
    			long millisecondsToWait=scanStopTime-System.currentTimeMillis();
    			if (millisecondsToWait<=0) {
    				break;
    			}
    			LogUtil.d("BeaconScanService","Waiting to stop scan for another "+millisecondsToWait+" milliseconds");
    			service.mScanThread.proccessScanWait(millisecondsToWait);
    		}
    		LogUtil.d("BeaconScanService","距离上次结束扫描时间:"+(System.currentTimeMillis()-service.lastScanStartTime));
    		// If the adapter is null or the fixed activity is on top, the scan is not stopped and
    		// neither nextScanStartTime nor lastScanStopTime changes.
    		if (BeaconScanProccessManager.getInstance().getBluetoothAdapter() == null || service.isRunWeChatYaoYiYao()) {
                //这种情况下无需停止扫描
            } else {
                // If we have already started scanning, stop and wait
                if (BeaconScanProccessManager.getInstance().getBluetoothAdapter().isEnabled()) {
                    try {
                    	LogUtil.e(TAG,"1stop scan time="+Constants.sdf.format(System.currentTimeMillis()));
                    	// stopLeScan receives the same cached callback that was passed to
                    	// startLeScan, which Android uses to identify the scan to stop.
                    	BluetoothAdapter.getDefaultAdapter().stopLeScan(getLeScanCallback());
                    	LogUtil.e(TAG,"2stop scan time="+Constants.sdf.format(System.currentTimeMillis()));
                    } catch (Exception e) {
                        Log.w("Internal Android exception scanning for beacons: ", e);
                    }
                } else {
                	LogUtil.w(TAG, "Bluetooth is disabled.  Cannot scan for beacons.");
                }

                //到设置的间隔时间后再开始扫描
                nextScanStartTime=service.lastScanStartTime+service.getScanStartPeriod();
        		// The next start counts from lastScanStartTime, not from now. Example: start at T
        		// with 8000 ms stop and 8500 ms start periods gives a stop near T+8000 and the
        		// next start at T+8500.
        		service.lastScanStopTime=System.currentTimeMillis();
    		}
    		// The Bluetooth restart runs even when stopping was skipped above.
    		if(needRestartBluetooth){
    			BeaconScanProccessManager.getInstance().reStartBlueTooth();
    		}
    	}
    	
    	/**
    	 * One static callback is created lazily and shared by every ScanThread. Each result is
    	 * passed to this service's result thread.
    	 */
    	private BluetoothAdapter.LeScanCallback getLeScanCallback() {
    		if(leScanCallback==null){
    			leScanCallback=new BluetoothAdapter.LeScanCallback(){
    				@Override
    				public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
    					service.mResultThread.putCacheBeacon(device, rssi, scanRecord);
    				}
    			};
    		}
    	    
            return leScanCallback;
        }
    	
    	/**
    	 * Read only by the run loop, which continues while it is true.
    	 */
    	public boolean isScan=true;
    	
    	/**
    	 * 唤起扫描任务
    	 */
    	public synchronized void proccessScanNotify() {
    		// Wakes the scan thread if it is waiting on this object; a call when no thread is
    		// waiting has no effect.
    		notify();
    		LogUtil.e(TAG,"扫描进入notify");
    	}

    	/**
    	 * 扫描任务进入wait状态
    	 */
    	public synchronized void proccessScanWait() {
    		try {
    			LogUtil.e(TAG,"扫描进入wait");
    			// Waits with no timeout, so only proccessScanNotify or an interrupt ends it. An
    			// interrupt is printed and otherwise ignored.
    			wait();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}

    	/**
    	 * 扫描任务进入wait状态
    	 */
    	public synchronized void proccessScanWait(long timeout) {
    		try {
    			LogUtil.e(TAG,"扫描进入wait,wait时间:"+timeout);
    			// Returns on timeout or an earlier notify, and callers loop to re-check their
    			// deadline.
    			wait(timeout);

    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}

    	@SuppressWarnings("deprecation")
    	@Override
    	public void run() {
    		//先关闭扫描
    		stopScanning(false);
    		// Each cycle parks while scanning is disabled, waits until nextScanStartTime, starts a
    		// scan and sets the stop time. stopScanning then waits out the scan and sets the next
    		// start.
    		while(isScan){
    			if (!scanningEnabled) {
    				proccessScanWait();
    			}
    			while (true) {
    				long millisecondsToWait=nextScanStartTime-System.currentTimeMillis();
    				if (millisecondsToWait<=0) {
    					break;
    				}
    				LogUtil.d("BeaconScanService","Waiting to start scan for another "+millisecondsToWait+" milliseconds");
    				service.mScanThread.proccessScanWait(millisecondsToWait);
    			}
    			LogUtil.d("BeaconScanService","距离上次开始扫描时间:"+(System.currentTimeMillis()-service.lastScanStartTime));
    			// Normally the do loop runs once. On the slow-start path, break leaves it at once
    			// and the cycle goes back to waiting for the next start time.
    			boolean allScanStarted=false;
    			do {
    				allScanStarted=true;
    				if (BeaconScanProccessManager.getInstance().getBluetoothAdapter() == null || service.isRunWeChatYaoYiYao()) {

    				} else {
    					if (BeaconScanProccessManager.getInstance().getBluetoothAdapter().isEnabled()) {
    						try {
    							// The flag is checked again because disableScanning may have
    							// cleared it during the wait. When it is false, no scan starts but
    							// the timing below still runs.
    							if(scanningEnabled){
    								long time1 = System.currentTimeMillis();
    								LogUtil.e(TAG, "1start scan time=" + time1);
    								BeaconScanProccessManager.getInstance().getBluetoothAdapter().startLeScan(getLeScanCallback());
    								long time2 = System.currentTimeMillis();
    								LogUtil.e(TAG, "2start scan time=" + time2);
    								// A startLeScan call taking over 10000 ms is treated as a
    								// stuck adapter. The stop time is set, and stopScanning(true)
    								// stops the scan and asks the manager to restart Bluetooth.
    								if(time2-time1>1000*10){
    									LogUtil.e(TAG, "启动时间超过10秒,重新设置BluetoothAdapter");
    									service.lastScanStartTime=System.currentTimeMillis();
    									scanStopTime=System.currentTimeMillis()+service.getScanStopPeriod();
    									allScanStarted=false;
    									stopScanning(true);
    									break;
    								}
    							}
    						} catch (Exception e) {
    							// Adapter exceptions are only logged, and the times below are
    							// still updated so the cycle keeps its pace.
    							LogUtil.w(TAG, "Internal Android exception scanning for beacons: " + e.getMessage());
    						}
    					}
    					// This also runs when Bluetooth is disabled. stopScanning blocks until
    					// scanStopTime, so the thread spends the scan window inside that call.
    					service.lastScanStartTime=System.currentTimeMillis();
    					scanStopTime=System.currentTimeMillis()+service.getScanStopPeriod();
    					stopScanning(false);
    				}
    			} while (!allScanStarted);

    			// 检入状态下多次扫描都没有接收到任何Beacon时，重新设置为检出状态
    			if (service.getCurrentIntervalMode() == Constants.ScanState.INTERVAL_CHECKIN
    					&& service.mResultThread.scanNotBeaconNumber > 120) {
    				// Once scanNotBeaconNumber exceeds 120 in check-in, isReStart is reset and the
    				// manager switches to check-out, so the next lookup uses check-out periods.
    				isReStart = false;
    				BeaconScanProccessManager.getInstance().setBeaconCheckOut();
    			}
    		}
    	}
    	private static final String TAG = "BeaconScanService";
    }

}
