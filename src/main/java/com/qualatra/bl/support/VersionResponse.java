/*
 * Reply to checkMapVersion with the building ids, its position as lat/lon strings, the zoom range
 * and the newest data versions. A blank URL means no download is needed, and geoSize and wifiSize
 * give the bytes to expect.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 地图与定位数据版本检查应答; mapurl/wifiurl 为空表示无需下载, 大小以字节计
 */
public class VersionResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int returnCode;

	@Expose
	public int indoorId;

	@Expose
	public String mid;

	@Expose
	public String lat;

	@Expose
	public String lon;

	@Expose
	public double min_scale;

	@Expose
	public double max_scale;

	@Expose
	public String mapurl;

	@Expose
	public String wifiurl;

	@Expose
	public long geoSize;

	@Expose
	public long wifiSize;

	@Expose
	public String mapver;

	@Expose
	public String wifiver;
}
