/*
 * Request for HttpUtils.checkMapVersion. It identifies the building by mid and indoorId and
 * describes the device and app. It also sends the map and Wi-Fi data versions already held
 * locally, in mapver, wifiver, fmtGeoVer and fmtWifiVer.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 地图与定位数据版本检查请求
 */
public class VersionRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String key;

	@Expose
	public String mid;

	@Expose
	public int indoorId;

	@Expose
	public String wifiDataType;

	@Expose
	public String mac;

	@Expose
	public String username;

	@Expose
	public String device;

	@Expose
	public String appVersion;

	@Expose
	public String dpi;

	@Expose
	public String mapver;

	@Expose
	public String wifiver;

	@Expose
	public String fmtGeoVer;

	@Expose
	public String fmtWifiVer;
}
