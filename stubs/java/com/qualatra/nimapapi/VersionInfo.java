/*
 * Stand-in for the indoor map engine "nimapapi" (not served): the version of the map data format
 * this engine reads (index.dat as described in building/Building), sent to the map server as
 * fmtGeoVer so that it offers data this engine can open.
 */
package com.qualatra.nimapapi;

public class VersionInfo {
	/** Format version of the map data this engine reads. */
	public static final String DATA_FORMAT_VERSION = "1.0";

	public String getDataFtVersion() {
		return DATA_FORMAT_VERSION;
	}
}
