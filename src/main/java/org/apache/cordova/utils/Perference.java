/*
 * Holds shared constants: the SharedPreferences file names and keys used by ActivityUtils, the DES
 * key, and the mutable base URL for requests.
 */
package org.apache.cordova.utils;

public class Perference {
	
	public static final String pushMessage="推送营销广告";
	
	public static final String UserToken="UserToken";
	
	public static final String UserId="UserId";
	
	public static final String AppName="IxrarexMobileApp";
	
	public static final String TokenName="IxrarexMobileApp_Token";
	
	public static final String DES_SING_KEY="CHANGEME";
	public static final String SING_KEY="YOUR_SIGN_KEY";
	/**
	 * Not final and starts as null. ActivityUtils appends endpoint paths to it, so it must be
	 * assigned first.
	 */
	public static String URL=null;
}
