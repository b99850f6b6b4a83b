/*
 * Receives region callbacks. The int state is passed through as given, and its values are not
 * defined here.
 */
package com.galronor.beacon;

/**
 * 区域进入、离开和状态变化的通知
 */
public interface MonitorNotifier {
	public void didEnterRegion(Region region);

	public void didExitRegion(Region region);

	public void didDetermineStateForRegion(int state, Region region);
}
