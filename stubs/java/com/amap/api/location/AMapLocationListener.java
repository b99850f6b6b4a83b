/*
 * Stand-in for the AMap (Gaode) location SDK's com.amap.api.location.AMapLocationListener, which is
 * not served: receives each fix (or failure) of an AMapLocationClient on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
