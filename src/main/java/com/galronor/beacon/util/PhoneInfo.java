/*
 * Gathers device, network, memory and package facts from Android system services, Build constants
 * and /proc files. getPhoneInfo calls each getter, stores the results in the public m-fields and
 * returns toString, which prints one "Name:value" line per field. The fields keep whatever the
 * last getPhoneInfo call found. A TelephonyManager taken from the first context passed to a
 * telephony getter is cached and reused. getInstance hands out one shared object.
 */
package com.galronor.beacon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class PhoneInfo {
	
	/**
	 * Filled on first use by any telephony getter; later calls reuse it whatever context they
	 * pass.
	 */
	TelephonyManager telephonyManager;
	private static PhoneInfo instance = null;

	private PhoneInfo() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static PhoneInfo getInstance() {
		if (instance == null) {
			instance = new PhoneInfo();
		}
		return instance;
	}
	
	public String mIMEI;
	public int mPhoneType;
	public int mSysVersion;
	public String mNetWorkCountryIso;
	public String mNetWorkOperator;
	public String mNetWorkOperatorName;
	public int mNetWorkType;
	public boolean mIsOnLine;
	public String mConnectTypeName;
	public long mFreeMem;
	public long mTotalMem;
	public String mCpuInfo;
	public String mProductName;
	public String mModelName;
	public String mManufacturerName;
	
	public String getBtMac(){
		return "";
	}

	/**
	 * Returns "OFFLINE" when isOnline is false or there is no active network. Otherwise it returns
	 * the active network's type name, such as "WIFI" or "MOBILE".
	 */
	public String getConnectTypeName(Context context) {
		String strConnectTypeName = "OFFLINE";
		if (isOnline(context)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				return strConnectTypeName;
			}
			strConnectTypeName = activeNetInfo.getTypeName();
		}
		return strConnectTypeName;
	}

	/**
	 * Reads only the first line of /proc/cpuinfo and returns the text after its first colon plus
	 * whitespace. "processor\t: 0" splits into "processor\t" and "0", and "0" is returned. The
	 * result is null when the file can't be read, the line is blank, or it has no colon followed
	 * by whitespace; in that last case strs[1] throws and the exception is caught.
	 */
	public String getCpuInfo() {
		String cpuInfo = null;
		
		try {
			File file = new File("/proc/cpuinfo");  
			FileReader fr = new FileReader(file);
			String strRead = new BufferedReader(fr).readLine();
			if(strRead != null && !strRead.trim().equals("")){
				String[] strs = strRead.split(":\\s+", 2);
				for(int i=0;i<strs.length;i++){
					// These parts reach logcat only in debug builds, because LogUtil.i checks
					// IS_DEBUG.
					LogUtil.i("PhoneInfo",	"..."+strs[i]+"...");
				}
				cpuInfo = strs[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cpuInfo;
	}

	public long getFreeMem(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(mi);
		
		// availMem is in bytes; two divisions by 1024 give whole megabytes, rounded down, so
		// 1610612736 bytes becomes 1536.
		long freeMem = mi.availMem/1024/1024;
		
		return freeMem;
	}

	/**
	 * Returns "" unless READ_PHONE_STATE is granted. With the permission it returns the device id,
	 * or ANDROID_ID when that call throws SecurityException.
	 */
	public String getIMEI(Context context) {
		String strIMEI = "";
		if (context.getPackageManager().checkPermission(
				android.Manifest.permission.READ_PHONE_STATE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			if(telephonyManager==null){
				telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			try {
				strIMEI = telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				// 从API 29起普通应用不能读取IMEI，改用ANDROID_ID标识本机
				strIMEI = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
		}
		return strIMEI;
	}

	public String getMAC(){
		return "";
	}

	public String getManufacturerName() {
		return Build.MANUFACTURER;
	}

	public String getModelName() {
		return Build.MODEL;
	}

	public String getNetWorkContryIso(Context context) {
		if(telephonyManager==null){
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getNetworkCountryIso();
	}

	public String getNetWorkOperator(Context context) {
		if(telephonyManager==null){
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getNetworkOperator();

	}

	public String getNetWorkOperatorName(Context context) {
		if(telephonyManager==null){
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getNetworkOperatorName();

	}

	public int getNetWorkType(Context context) {
		if(telephonyManager==null){
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getNetworkType();
	}

	public String getPackageAppName(Context context) {
		String appName = "";
		try {
			// The label is the app name from the manifest; the result stays "" when the package is
			// not found.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appName = (String)packageInfo.applicationInfo.loadLabel(context.getPackageManager());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}
	
	/**
	 * The version code of this app, or -1 if its own package lookup fails.
	 */
	public int getPackageVersion(Context context){
		int version = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * The version code of any installed package, or -1 when packageName is not installed.
	 */
	public int getPackageVersion(Context context,String packageName){
		int version = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			version = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	

	/**
	 * Refreshes every public field and returns the summary text. getConnectTypeName calls isOnline
	 * again, so network state is read twice and the two fields can disagree if the network changes
	 * in between.
	 */
	public String getPhoneInfo(Context mInstance) {
		mIMEI = getIMEI(mInstance);
		mPhoneType = getPhoneType(mInstance);
		mSysVersion = getSysVersion();
		mNetWorkCountryIso = getNetWorkContryIso(mInstance);
		mNetWorkOperator = getNetWorkOperator(mInstance);
		mNetWorkOperatorName = getNetWorkOperatorName(mInstance);
		mNetWorkType = getNetWorkType(mInstance);
		mIsOnLine = isOnline(mInstance);
		mConnectTypeName = getConnectTypeName(mInstance);
		mFreeMem = getFreeMem(mInstance);
		mTotalMem = getTotalMem();
		mCpuInfo = getCpuInfo();
		mProductName = getProductName();
		mModelName = getModelName();
		mManufacturerName = getManufacturerName();
		return this.toString();

	}

	/**
	 * 獲取電話类型.
	 * 
	 * @return the phone type
	 */
	public int getPhoneType(Context mInstance) {
		if(telephonyManager==null){
			telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getPhoneType();
	}
	
	public String getPhoneTypeInfo(Context mInstance) {
		if(telephonyManager==null){
			telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
		}
		int phoneType = telephonyManager.getPhoneType();
		String info = "NONE";
		// Any phone type outside these four cases keeps the label "NONE".
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			info = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			info = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			info = "NONE";
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			info = "SIP";
			break;
		}
			
		return info;
	}

	public String getProductName() {
		return android.os.Build.PRODUCT;
	}

	public int getSysVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * The first line of /proc/meminfo has the form "MemTotal: <n> kB". Splitting on whitespace
	 * puts the number at index 1, and dividing by 1024 gives megabytes, so "MemTotal:  3809676 kB"
	 * yields 3720. Returns -1 when the file can't be read, the line is blank, or the number fails
	 * to parse.
	 */
	public long getTotalMem() {
		
		long totalMem = -1L;
		
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(fr);
			String lineItem = localBufferedReader.readLine();
			if(lineItem != null && !lineItem.trim().equals("")){
				totalMem = Long.valueOf(lineItem.split("\\s+")[1])/1024;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return totalMem;
	}
	
	public String getVersionName(Context context) {
		
		// The default "1.0" is returned only when this app's package lookup fails.
		String versionName = "1.0";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * True only when an active network exists and reports itself connected, so a network that is
	 * still connecting counts as offline.
	 */
	public boolean isOnline(Context context) {
		boolean isOn = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			isOn = true;
		}
		return isOn;
	}
	
	@Override
	public String toString() {
		String showInfo = "";
		showInfo += "IMEI:" + mIMEI + "\n";
		showInfo += "PhoneType:" + mPhoneType + "\n";
		showInfo += "SysVersion:" + mSysVersion + "\n";
		showInfo += "NetWorkConntryIso:" + mNetWorkCountryIso + "\n";
		showInfo += "NetWorkOperator:" + mNetWorkOperator + "\n";
		showInfo += "NetWorkOperatorName:" + mNetWorkOperatorName + "\n";
		showInfo += "NetWorkType:" + mNetWorkType + "\n";
		showInfo += "IsOnLine:" + mIsOnLine + "\n";
		showInfo += "ConnectTypeName:" + mConnectTypeName + "\n";
		showInfo += "FreeMem:" + mFreeMem + "\n";
		showInfo += "TotalMem:" + mTotalMem + "\n";
		showInfo += "CpuInfo:" + mCpuInfo + "\n";
		showInfo += "ProductName:" + mProductName + "\n";
		showInfo += "ModelName:" + mModelName + "\n";
		showInfo += "ManufacturerName:" + mManufacturerName + "\n";
		return showInfo;
	}


}
