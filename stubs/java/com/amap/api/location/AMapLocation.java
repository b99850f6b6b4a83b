/*
 * Stand-in for the AMap (Gaode) location SDK's com.amap.api.location.AMapLocation, which is not
 * served: one fix, or a failure (error code other than 0 with its text). Like the SDK's, it is an
 * android.location.Location, so latitude and longitude come from there.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * The SDK's AMapLocation also offers getters such as getCountry, getCityCode and getLocationType;
 * this stub has only the error, the address parts and what Location gives.
 */
public class AMapLocation extends Location {

	/** 定位成功 */
	public static final int LOCATION_SUCCESS = 0;
	/** 定位失败：拿不到任何定位依据（此处即未设置位置） */
	public static final int ERROR_CODE_FAILURE_LOCATION = 13;

	private int errorCode = LOCATION_SUCCESS;
	private String errorInfo = "success";
	private String province;
	private String city;
	private String district;
	private String address;
	private String road;
	private String adCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getProvince() {
		return province;
	}

	void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}

	public String getRoad() {
		return road;
	}

	void setRoad(String road) {
		this.road = road;
	}

	public String getAdCode() {
		return adCode;
	}

	void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	@Override
	public String toString() {
		return "AMapLocation[errorCode=" + errorCode + ", errorInfo=" + errorInfo + ", latitude=" + getLatitude()
				+ ", longitude=" + getLongitude() + ", city=" + city + ", address=" + address + "]";
	}
}
