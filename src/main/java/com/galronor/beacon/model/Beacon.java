/*
 * Each Beacon carries two kinds of data that change at different times. Server configuration is
 * set from the beacons table, and scan results (rssi and date) are written per sighting. The copy
 * constructor lets a sighting be recorded without touching the cached configuration. getDistance()
 * reads rssi, rxp and the static defaultRssiPartial at call time, so its result follows the latest
 * scan and the latest offset.
 */
package com.galronor.beacon.model;

import com.galronor.beacon.util.DefaultRssiCompensation;
import com.galronor.beacon.util.PublicMethod;

import java.io.Serializable;

/**
 * 一个Beacon：服务器同步的配置（beacons表：位置、高度、发射功率等）加上最近一次扫描的rssi和时间。
 * The distance is not stored: getDistance() works it out from the scanned rssi and the beacon's
 * 1 m power (rxp), corrected by this phone's receive offset (defaultRssiPartial).
 */
public class Beacon implements Serializable {

	/**
	 * An explicit value keeps serialized Beacons compatible across builds that change only
	 * methods.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 本机接收信号的补偿值(dB)：Beacon在1米处测到的rssi比其rxp低这么多。
	 * 服务器andrxp.php按手机型号下发，0表示未知，取10。
	 */
	public static int defaultRssiPartial = 10;

	private long index;
	private long id;
	private String uuid;
	private int major;
	private int minor;
	/**
	 * 0 until a scan sets it; getDistance() treats 0 or any non-negative value as not heard.
	 */
	private int rssi;
	private int rxp;
	private long date;
	private String shopid;
	private String buildingid;
	private int floor;
	private float height;
	private float x;
	private float y;
	/**
	 * Only stored and copied here; TestMonitoringCheckPoint writes it to the measurement file.
	 */
	private int dampfactor;
	private long areaid;
	private long rangeareaid;
	private long updateTime;
	private long vendorAreaId;
	private long vendorShopId;
	private String positionId;
	private String appId;
	private float range;

	/**
	 * Every field starts at 0 or null, so a new Beacon reports distance 0 until a negative rssi is
	 * set.
	 */
	public Beacon() {
	}

	/**
	 * 复制一个Beacon，扫描结果写在复制品上，不改动缓存中的配置
	 */
	public Beacon(Beacon beacon) {
		// Every field is copied, scan results included; a field added to the class must also be
		// added here or copies silently lose it.
		this.index = beacon.index;
		this.id = beacon.id;
		// Strings are shared rather than duplicated; they are immutable, so the copy and the
		// original cannot affect each other.
		this.uuid = beacon.uuid;
		this.major = beacon.major;
		this.minor = beacon.minor;
		this.rssi = beacon.rssi;
		this.rxp = beacon.rxp;
		this.date = beacon.date;
		this.shopid = beacon.shopid;
		this.buildingid = beacon.buildingid;
		this.floor = beacon.floor;
		this.height = beacon.height;
		this.x = beacon.x;
		this.y = beacon.y;
		this.dampfactor = beacon.dampfactor;
		this.areaid = beacon.areaid;
		this.rangeareaid = beacon.rangeareaid;
		this.updateTime = beacon.updateTime;
		this.vendorAreaId = beacon.vendorAreaId;
		this.vendorShopId = beacon.vendorShopId;
		this.positionId = beacon.positionId;
		this.appId = beacon.appId;
		this.range = beacon.range;
	}

	/**
	 * 根据rssi和rxp计算距离（米）。
	 * The path loss is (rxp - defaultRssiPartial) - rssi dB, less the per-dB correction of
	 * DefaultRssiCompensation.compensationModel1, at 20 dB per decade of distance (the model of
	 * PublicMethod.calculateDistance, whose power and rssi arguments are taken in the order the
	 * calibration screen passes them). For example rxp -59, rssi -89 and an offset of 10 give a loss
	 * of 20 dB, no correction, and 10 m. A beacon not yet heard (rssi 0) gives 0, which the
	 * check-in rules read as "no distance".
	 */
	public float getDistance() {
		// Any rssi of 0 or above returns before the model is applied, so non-negative values never
		// reach calculateDistance.
		if (rssi >= 0) {
			return 0f;
		}
		// rxp and the offset are read at call time, so changing defaultRssiPartial changes the
		// distance of every Beacon, copies included.
		return (float) PublicMethod.calculateDistance(DefaultRssiCompensation.compensationModel1, rssi,
				rxp - defaultRssiPartial);
	}

	/**
	 * 平面坐标(x,y)，单位米
	 */
	public GeoPoint getGeoPoint() {
		// A new point on each call; changing x or y later does not alter points already handed
		// out.
		return new GeoPoint(x, y);
	}

	/**
	 * An immutable pair of floats: final fields and no setters mean a GeoPoint never changes after
	 * construction.
	 */
	public static class GeoPoint implements Serializable {
		private static final long serialVersionUID = 1L;
		private final float x;
		private final float y;

		public GeoPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	/**
	 * Beacon在1米处的信号强度(dBm)
	 */
	public int getRxp() {
		return rxp;
	}

	public void setRxp(int rxp) {
		this.rxp = rxp;
	}

	/**
	 * 扫描到的时间（毫秒）
	 */
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getBuildingid() {
		return buildingid;
	}

	public void setBuildingid(String buildingid) {
		this.buildingid = buildingid;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	/**
	 * 安装高度（米）
	 */
	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getDampfactor() {
		return dampfactor;
	}

	public void setDampfactor(int dampfactor) {
		this.dampfactor = dampfactor;
	}

	public long getAreaid() {
		return areaid;
	}

	public void setAreaid(long areaid) {
		this.areaid = areaid;
	}

	public long getRangeareaid() {
		return rangeareaid;
	}

	public void setRangeareaid(long rangeareaid) {
		this.rangeareaid = rangeareaid;
	}

	/**
	 * 数据有效期限（毫秒），过期后重新向服务器请求
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getVendorAreaId() {
		return vendorAreaId;
	}

	public void setVendorAreaId(long vendorAreaId) {
		this.vendorAreaId = vendorAreaId;
	}

	public long getVendorShopId() {
		return vendorShopId;
	}

	public void setVendorShopId(long vendorShopId) {
		this.vendorShopId = vendorShopId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	/**
	 * 开发者账号的应用id，服务器同步的Beacon为""
	 */
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public float getRange() {
		return range;
	}

	public void setRange(float range) {
		this.range = range;
	}
}
