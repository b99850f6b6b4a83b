package com.galronor.beacon.sdk;

import com.galronor.beacon.model.BeaconShow;
import com.galronor.beacon.model.Push;

/**
 * 设置beacon的触发回调方法，用以接收beacon信息，包括beaconShow,push
 */
public interface BeaconCallBack {
    /**
     * push消息回调
     */
    public void beaconPushCallBack(Push push);

    /**
     * show消息回调
     */
    public void beaconShowCallBack(BeaconShow beaconShow);
}
