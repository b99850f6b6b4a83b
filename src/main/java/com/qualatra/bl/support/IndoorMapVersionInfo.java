/*
 * Holds three version strings read from mht_bl/version.json. Each field keeps its JSON key,
 * capitals included.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * mht_bl/version.json 的内容
 */
public class IndoorMapVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String IndoorMapVersion;

	@Expose
	public String IndoorMapSdkDataVersion;

	@Expose
	public String WifiLocSdkVersion;
}
