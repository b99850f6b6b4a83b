/*
 * Holds the changing runtime state of the device and app and serializes it into
 * PBSDKData.DeviceStateInfo builders. That state covers network type and access mode, CPU and
 * memory use, storage, orientation, orientation lock, location and the ping result. A single
 * instance is reached through getInstance(). refresh() recomputes most fields, while the
 * package-private fields are left open to classes in this package; LocationUpdateListener writes
 * the coordinates through them. CPU percentages come from differences between two readings of
 * /proc counters kept in static fields, so the first reading only sets a baseline. The static
 * registration flags are cleared by unregisterReceivers().
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.StatFs;
import android.provider.Settings;

import welvilio.log.LogFactory;
import welvilio.log.Logger;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DeviceState {

    /**
     * These are package-private so LocationUpdateListener can write the coordinates directly. Both
     * stay 0 until a fix arrives, and startLocationUpdates() sets them to -1 when the network
     * provider is off.
     */
    double gpsLongitude = 0D;
    double gpsLatitude = 0D;
    /**
     * Holds -1 at first and for Wi-Fi; on a mobile network it becomes the NetworkInfo subtype.
     */
    private int netType = -1;
    private PBSDKData.AccessMode accessMode = PBSDKData.AccessMode.Wifi;
    /**
     * refresh() fills this from NativeTcpPing's average, and buildProto() reads it again when it
     * equals 2000.
     */
    private int signal = 0;
    private float appMemory = 0F;
    private float appCpu = 0F;
    private float systemAvailableMemory = 0F;
    private float systemCpu = 0F;
    private float systemAvailableStorage = 0F;
    /**
     * This class never assigns it, so it is sent as 0 unless another class in this package sets
     * it.
     */
    int systemAvailableBattery = 0;
    private PBSDKData.OrientationType orientation = PBSDKData.OrientationType.Portrait;
    boolean gpsOpen = false;
    private boolean bluetoothOpen = false;
    private boolean orientationLock = false;
    Logger logger = LogFactory.getLogger();
    Context context = null;
    LocationListener locationListener = null;
    private ContentResolver contentResolver;
    private String memberId = "";
    LocationManager locationManager; //Android系统服务所管理的获取地理信息的类
    /**
     * These are static, so the CPU baseline is shared by every DeviceState. Zero in both the total
     * and process fields means no baseline has been taken yet.
     */
    private static long lastTotalCpuTime = 0L;
    private static long lastProcessCpuTime = 0L;
    private static long lastIdleCpuTime = 0L;

    /**
     * Static flags that guard unregisterReceivers() against unregistering twice. Each is set right
     * after its register call.
     */
    private static boolean receiverRegistered = false;
    private static boolean observerRegistered = false;
    private ContentObserver settingsObserver;
    private BroadcastReceiver batteryReceiver;

    public DeviceState() {
    }

    /**
     * Needs a non-null context, because getContentResolver and updateNetworkType both dereference
     * it.
     */
    private DeviceState(Context context) {
        this.context = context;
        contentResolver = this.context.getContentResolver();
        updateNetworkType();
    }

    private static DeviceState instance = null;

    /**
     * Lazy and unsynchronized. Welvilio.getContext() must already return a context on the first
     * call.
     */
    public static DeviceState getInstance() {
        if (instance == null) instance = new DeviceState(Welvilio.getContext());
        return instance;
    }


    /**
     * netType keeps its previous value when the service or active network is missing or
     * unavailable, and also for network types other than Wi-Fi and mobile.
     */
    private void updateNetworkType() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr == null) {
            logger.warn("connectivityMgr null");
        } else {
            NetworkInfo networkdInfo = connectivityMgr.getActiveNetworkInfo();
            if (null == networkdInfo || !networkdInfo.isAvailable()) {
                logger.warn("networkdInfo null or not available");
            } else {
                if (networkdInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    this.netType = -1;
                } else if (networkdInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    this.netType = networkdInfo.getSubtype();
                }
            }
        }
    }

    private void updateCpuUsage() {
        // Element 0 is the total jiffies, or -1 on failure, and element 1 is the idle jiffies.
        long[] cpuInfous = readTotalCpuTimes();

        if (cpuInfous[0] == -1) {
            logger.warn("get total cpu time error");
        } else if (lastTotalCpuTime == 0 && lastProcessCpuTime == 0) {
            long totalcpuNormal = cpuInfous[0];
            long processCpuNormal = readProcessCpuTime();
            if (totalcpuNormal >= 0L && processCpuNormal >= 0L) {
                lastTotalCpuTime = cpuInfous[0];
                lastProcessCpuTime = readProcessCpuTime();
                lastIdleCpuTime = cpuInfous[1];
            }
        } else {
            long totalcpuTimeNormal = cpuInfous[0];
            long processCpuTimeNormal = readProcessCpuTime();
            long idleCpuTimeNormal = cpuInfous[1];

            if (totalcpuTimeNormal != -1L && processCpuTimeNormal != -1L) {
                // Both deltas must be non-zero. Otherwise the baseline is kept, so the next call
                // measures over a longer window, and the old percentages remain.
                if (processCpuTimeNormal != lastProcessCpuTime && totalcpuTimeNormal != lastTotalCpuTime) {
                    // Percentages are taken over the interval since the baseline. For example, a
                    // total delta of 1000, a process delta of 50 and an idle delta of 700 give
                    // appCpu 5.0 and systemCpu (1000 - 700) * 100 / 1000 = 30.0.
                    appCpu = (processCpuTimeNormal - lastProcessCpuTime) * 100.0F / (totalcpuTimeNormal - lastTotalCpuTime);
                    systemCpu = (totalcpuTimeNormal - lastTotalCpuTime - (idleCpuTimeNormal - lastIdleCpuTime)) * 100.0F / (totalcpuTimeNormal - lastTotalCpuTime);
                    lastTotalCpuTime = totalcpuTimeNormal;
                    lastProcessCpuTime = processCpuTimeNormal;
                    lastIdleCpuTime = idleCpuTimeNormal;
                }
            } else {
                logger.warn("get total cpu time error");
            }
        }
    }

    /*获得CPU总时间*/
    private long[] readTotalCpuTimes() {
        BufferedReader reader;
        String cpuInfo;
        String content[];
        long totalCpuTime = -1L;
        long idelCpuTime = -1L;

        // A value of -1 in cpuTimes[0] signals failure, and cpuTimes[1] is only meaningful when
        // [0] is not -1.
        long[] cpuTimes = new long[2];
        cpuTimes[0] = -1L;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            cpuInfo = reader.readLine();

            reader.close();
            if (cpuInfo != null && cpuInfo.length() > 0) {
                // The first line of /proc/stat is the aggregate "cpu" line, which has two spaces
                // after the label. Splitting on one space therefore leaves an empty token at index
                // 1, and the counters start at index 2.
                content = cpuInfo.split(" ");
                if (content.length > 8) {
                    // Long.parseLong throws NumberFormatException on a non-numeric token, and only
                    // IOException is caught here.
                    long alphaTime = Long.parseLong(content[2]);
                    long betaTime = Long.parseLong(content[3]);
                    long gammaTime = Long.parseLong(content[4]);
                    idelCpuTime = Long.parseLong(content[5]);
                    long deltaTime = Long.parseLong(content[6]);
                    long epsilonTime = Long.parseLong(content[7]);
                    long zetaTime = Long.parseLong(content[8]);
                    // The total is the sum of the seven counters at indices 2 to 8; index 5 is
                    // also returned as the idle time.
                    totalCpuTime = alphaTime + betaTime + gammaTime + idelCpuTime + deltaTime + epsilonTime + zetaTime;
                    cpuTimes[0] = totalCpuTime;
                    cpuTimes[1] = idelCpuTime;

                }

            }
        } catch (IOException e) {
            logger.error("BRSDK-DSI", e);
        }
        return cpuTimes;
    }

    /*读取应用自己的CPU时间*/
    private long readProcessCpuTime() {
        BufferedReader reader;
        String cpuInfo;
        String content[];
        long totalProcessCpuTime = -1L;
        // Returns -1 when the file can't be read or its line is empty.
        long processCpuTime = -1L;

        try {
            int pid = android.os.Process.myPid();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            cpuInfo = reader.readLine();
            reader.close();
            if (cpuInfo != null && cpuInfo.length() > 0) {
                content = cpuInfo.split(" ");
                // Zero-based indices 13 to 16 of /proc/<pid>/stat are utime, stime, cutime and
                // cstime in clock ticks, so the sum includes the time of waited-for children.
                long utimeTime = Long.parseLong(content[13]);
                long stimeTime = Long.parseLong(content[14]);
                long childUtimeTime = Long.parseLong(content[15]);
                long childStimeTime = Long.parseLong(content[16]);
                totalProcessCpuTime = utimeTime + stimeTime + childUtimeTime + childStimeTime;
                processCpuTime = totalProcessCpuTime;
            }

        } catch (IOException e) {
            logger.error("BRSDK-DSI", e);
        }

        return processCpuTime;
    }

    public final void registerBatteryReceiver() {

        // The receiver is given a reference to this instance so it can reach this state.
        batteryReceiver = new BatteryChangeReceiver(this);

        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        receiverRegistered = true;
    }


    public final void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public final void unregisterReceivers() {

        // Each removal needs the object, a context and the static flag, so calling this again, or
        // before registration, does nothing.
        if (context != null && batteryReceiver != null && receiverRegistered) {
            context.unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }

        if (context != null && settingsObserver != null && observerRegistered) {
            // Unregisters through the contentResolver captured in the constructor.
            contentResolver.unregisterContentObserver(settingsObserver);
            observerRegistered = false;
        }
    }

    public final void refresh() {
        updateAccessMode();

        updateNetworkType();

        switchChecks:
        {
            if (bluetoothOpen) {
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (null == bluetooth) {
                    logger.warn("BluetoothAdapter is null while getting Bluetooth switch");
                    // no adapter: the orientation lock check is skipped as well
                    break switchChecks;
                } else {
                    if (bluetooth.isEnabled()) {
                        bluetoothOpen = true;
                    } else {
                        bluetoothOpen = false;
                    }
                }
            }

            // judge orientation lock is on or off
            try {
                if (null == contentResolver) {
                    logger.warn("ContentResolver is null while getting orientation lock");
                } else if (Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 0) {
                    // auto-rotate off (0): the orientation is locked
                    orientationLock = true;
                } else {
                    orientationLock = false;
                }

            } catch (Settings.SettingNotFoundException e) {
                logger.error("BRSDK-DSI", e);
            }
        }

        int[] pids = new int[1];
        pids[0] = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getProcessMemoryInfo returns one entry per requested pid, so index 0 is this process.
        Debug.MemoryInfo[] memoryInfos = manager.getProcessMemoryInfo(pids);
        Debug.MemoryInfo memoryInfo = memoryInfos[0];
        int totalPss = memoryInfo.getTotalPss();
        if (totalPss >= 0) {
            // Total PSS is in kilobytes, and dividing by 1024 gives megabytes: 51200 KB becomes
            // 50.0.
            float usedmem = (float) ((double) totalPss / 1024.0D);
            appMemory = usedmem;
        }

        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memory);
        // availMem is in bytes, and two divisions by 1024 give megabytes: 2147483648 becomes
        // 2048.0.
        float availableMemory = (float) ((double) memory.availMem / 1024.0D / 1024.0D);
        systemAvailableMemory = availableMemory;

        // Runs on every refresh, so the CPU interval is the time between successive readings,
        // including the extra readings buildProto() takes.
        updateCpuUsage();

        signal = NativeTcpPing.getInstance().getPingAverage();

        // Orientations other than portrait and landscape leave the previous value.
        int deviceOrientation = context.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == deviceOrientation) {
            orientation = PBSDKData.OrientationType.Portrait;
        } else if (Configuration.ORIENTATION_LANDSCAPE == deviceOrientation) {
            orientation = PBSDKData.OrientationType.Landscape;
        }

        float availableStorage = 0F;

        // When no path is returned, systemAvailableStorage keeps its earlier value.
        String memPath = Welvilio.getSDPath();
        if (memPath != null) {
            StatFs statfs = new StatFs(memPath);

            double blockSize = statfs.getBlockSize();
            blockSize /= 1024.0D;
            blockSize /= 1024.0D;
            // The block size is turned into megabytes before multiplying. For example, 4096-byte
            // blocks and 1,000,000 available blocks give 0.00390625 * 1,000,000 = 3906.25 MB.
            availableStorage = (float) ((double) statfs.getAvailableBlocks() * blockSize);
            systemAvailableStorage = availableStorage;
        }
    }

    /**
     * Copies the current fields without calling refresh(), so the values are as fresh as the last
     * refresh.
     */
    public final PBSDKData.DeviceStateInfo.Builder buildProto() {

        PBSDKData.DeviceStateInfo.Builder deviceStateBuilder = PBSDKData.DeviceStateInfo.newBuilder();

        deviceStateBuilder.setAppCpu(appCpu);
        deviceStateBuilder.setAppMemory(appMemory);
        deviceStateBuilder.setAccessMode(accessMode);
        deviceStateBuilder.setGpsLatitude(gpsLatitude);
        deviceStateBuilder.setGpsLongitude(gpsLongitude);
        deviceStateBuilder.setNetType(netType);
        deviceStateBuilder.setSignal(signal);
        deviceStateBuilder.setOrientation(orientation);
        deviceStateBuilder.setIsGpsOpen(gpsOpen);
        deviceStateBuilder.setMemberId(memberId);
        deviceStateBuilder.setIsOrientationLock(orientationLock);
        deviceStateBuilder.setSystemAvailableStorage(systemAvailableStorage);
        deviceStateBuilder.setSystemAvailableMemory(systemAvailableMemory);
        deviceStateBuilder.setSystemAvailableBattery(systemAvailableBattery);
        deviceStateBuilder.setSystemCpu(systemCpu);

        // When either CPU figure is not positive, one more delta reading is taken and written over
        // the values set above. On the very first reading this only sets the baseline, so both
        // values stay 0.
        if (appCpu <= 0 || systemCpu <= 0) {
            updateCpuUsage();
            deviceStateBuilder.setAppCpu(appCpu);
            deviceStateBuilder.setSystemCpu(systemCpu);
        }

        // When the stored signal equals 2000, the ping average is read again and replaces both the
        // field and the builder value.
        if (signal == 2000) {
            signal = NativeTcpPing.getInstance().getPingAverage();
            deviceStateBuilder.setSignal(signal);
        }

        if (Welvilio.debugEnabled) {
            logger.info(this.toString());
        }

        return deviceStateBuilder;
    }

    /**
     * Returns true only when an active, available network was classified. A missing network or any
     * exception returns false and keeps the previous accessMode.
     */
    public final boolean updateAccessMode() {
        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();

            if (null == networkInfo || !networkInfo.isAvailable()) {
                logger.warn("NetworkInfo null or not available");
            } else {
                int mAccessMode = networkInfo.getType();
                if (mAccessMode == ConnectivityManager.TYPE_WIFI) {
                    accessMode = PBSDKData.AccessMode.Wifi;
                } else if (mAccessMode == ConnectivityManager.TYPE_MOBILE) {

                    String mobileName = networkInfo.getExtraInfo();
                    if (mobileName != null) {
                        mobileName = mobileName.toLowerCase();
                        // The extra info is lowercased first, so an APN name containing "wap" in
                        // any case, or exactly "#777", selects Wap. Every other mobile name, a
                        // null name and any type other than Wi-Fi or mobile gives Net.
                        if (mobileName.contains("wap") || mobileName.equals("#777"))
                            accessMode = PBSDKData.AccessMode.Wap;
                        else if (mobileName.contains("net") || mobileName.contains("lte")) {
                            accessMode = PBSDKData.AccessMode.Net;
                        } else
                            accessMode = PBSDKData.AccessMode.Net;
                    } else {
                        accessMode = PBSDKData.AccessMode.Net;
                    }

                } else {
                    accessMode = PBSDKData.AccessMode.Net;
                }

                return true;
            }
        } catch (Exception e) {
            logger.error("BRSDK-DSI", e);
        }

        return false;
    }

    public final int getNetType() {
        return netType;
    }

    /**
     * Relies on registerLocationListeners() having set locationManager; otherwise this only logs a
     * warning.
     */
    public final void startLocationUpdates() {
        if (locationManager == null) {
            logger.warn("LocationManager null");
            return;
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationListener = new LocationUpdateListener(this);
            // A zero minimum time and zero minimum distance ask for every update the network
            // provider produces. The listener writes the coordinates back into this instance.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
        } else {
            // Marks the coordinates as unavailable when the network provider is off.
            gpsLatitude = -1.0D;
            gpsLongitude = -1.0D;
        }
    }


    public final void registerLocationListeners() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            logger.warn("Unable to retrieve reference to LocationManager. Disabling location listener.");
            return;
        }
        // This is read once here, and this class does not refresh it afterwards.
        gpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The observer is created before the resolver check, so settingsObserver can be non-null
        // while observerRegistered stays false; unregisterReceivers() checks both.
        settingsObserver = new LocationSettingsObserver(this, null);
        if (contentResolver == null) {
            logger.warn("Unable to retrieve reference to ContentResolver. Disabling GPS monitor.");
            return;
        }
        // Watches the secure LOCATION_PROVIDERS_ALLOWED setting. The false argument means changes
        // to descendant URIs are not reported.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, settingsObserver);
        observerRegistered = true;

    }


    @Override
    public final String toString() {
        return "DeviceStateInfo { " +
                "gpsLongitude='" + gpsLongitude + '\'' +
                ", gpsLatitude='" + gpsLatitude + '\'' +
                ", netType='" + netType + '\'' +
                ", accessMode='" + accessMode + '\'' +
                ", signal='" + signal + '\'' +
                ", appMem='" + appMemory + '\'' +
                ", appCpu='" + appCpu + '\'' +
                ", sysAvaiMem='" + systemAvailableMemory + '\'' +
                ", sysCpu='" + systemCpu + '\'' +
                ", avaiStorage='" + systemAvailableStorage + '\'' +
                ", avaiBattery='" + systemAvailableBattery + '\'' +
                ", orientation='" + orientation + '\'' +
                ", isGpsOpen='" + gpsOpen + '\'' +
                ", isBTOpen='" + bluetoothOpen + '\'' +
                ", isOrienLock='" + orientationLock + '\'' +
                " }";
    }
}
