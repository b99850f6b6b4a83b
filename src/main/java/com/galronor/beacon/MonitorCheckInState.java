/*
 * Forwards a check-in state to the running scan service. It sets the state only when a service
 * exists and the state differs. With no service the state is dropped, not stored for later.
 */
package com.galronor.beacon;

import com.galronor.beacon.util.Constants;

/**
 * 把当前的签到判断方式（多点、单点、其他）交给扫描服务，扫描服务据此选择扫描周期。
 */
public class MonitorCheckInState {

	private static MonitorCheckInState instance = null;

	private MonitorCheckInState() {
	}

	public static synchronized MonitorCheckInState getInstance() {
		if (instance == null) {
			instance = new MonitorCheckInState();
		}
		return instance;
	}

	public void putMonitorCheckInState(Constants.CheckInState state) {
		BeaconScanService service = BeaconScanProccessManager.getInstance().getScanService();
		// The comparison means setCheckState is called only on a real change.
		if (service != null && service.getCheckState() != state) {
			service.setCheckState(state);
		}
	}
}
