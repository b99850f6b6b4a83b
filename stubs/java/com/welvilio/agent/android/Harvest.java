/*
 * Part of the stand-in for the Welvilio APM agent (vendor SDK, not served): one harvest, the
 * messages the agent would upload to its collector at a flush (header, device identity, device
 * state, sessions, method and thread traces). There is no collector here, so the agent keeps the
 * harvests it made instead of sending them.
 */
package com.welvilio.agent.android;

import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import java.util.List;

public final class Harvest {

	public final PBSDKTransfer.SDKProtoHeader header;
	public final PBSDKData.DeviceInfo deviceInfo;
	public final PBSDKData.DeviceStateInfo deviceState;
	public final List<PBSDKData.Session> sessions;
	public final List<PBSDKData.MethodInfo> methods;
	public final List<PBSDKData.ThreadInfo> threads;

	Harvest(PBSDKTransfer.SDKProtoHeader header, PBSDKData.DeviceInfo deviceInfo, PBSDKData.DeviceStateInfo deviceState,
			List<PBSDKData.Session> sessions, List<PBSDKData.MethodInfo> methods, List<PBSDKData.ThreadInfo> threads) {
		this.header = header;
		this.deviceInfo = deviceInfo;
		this.deviceState = deviceState;
		this.sessions = sessions;
		this.methods = methods;
		this.threads = threads;
	}
}
