/*
 * Receives the BeaconInfo of the check-in and check-out events that BeaconManager forwards when
 * one is registered.
 */
package com.galronor.beacon.sdk;

import com.galronor.beacon.model.BeaconInfo;

/**
 * 签到数据回调处理函数
 * */
public interface CheckedCallBack {
    public void beaconCheckInCallBack(BeaconInfo beaconInfo);
    public void beaconCheckOutCallBack(BeaconInfo beaconInfo);
}
