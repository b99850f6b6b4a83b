/*
 * A mutable bean with no validation. StartBeaconBroadcast fills it from the bind intent, and
 * NetworkBroadcast reads appId, uId and isPush to decide which stored check-ins to upload.
 */
package com.galronor.beacon.model;

/**
 * 绑定了SDK的应用：appmanager表的一行（见AppManagerDatabaseAgent），由绑定用户的广播写入。
 * isPush为2时不给该应用上报签到，也不转发推送。
 */
public class AppManager {

	/**
	 * saveAppManager never sets it, so a newly created object keeps 0.
	 */
	private int indexId;
	private String appId;
	private String appName;
	/**
	 * Stored as 0 when the bind intent carries no uid; it is passed with the app id when reading
	 * and uploading stored check-ins.
	 */
	private long uId;
	private String devAccount;
	private String devKey;
	private int sdkVersion;
	private int isPush;

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 服务端绑定用户时返回的id（phoneappusersbind）
	 */
	public long getuId() {
		return uId;
	}

	public void setuId(long uId) {
		this.uId = uId;
	}

	public String getDevAccount() {
		return devAccount;
	}

	public void setDevAccount(String devAccount) {
		this.devAccount = devAccount;
	}

	public String getDevKey() {
		return devKey;
	}

	public void setDevKey(String devKey) {
		this.devKey = devKey;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public int getIsPush() {
		return isPush;
	}

	public void setIsPush(int isPush) {
		this.isPush = isPush;
	}
}
