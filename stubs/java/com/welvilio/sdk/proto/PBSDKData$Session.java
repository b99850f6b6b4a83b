/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.Session (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): one session mark with the device state at harvest time,
 * as a plain immutable Java object built by PBSDKData$Session$Builder. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$Session {

	private final String sessionId;
	private final String sessionName;
	private final long callTimeUs;
	private final PBSDKData$DeviceStateInfo deviceStateInfo;

	PBSDKData$Session(PBSDKData$Session$Builder builder) {
		this.sessionId = builder.sessionId;
		this.sessionName = builder.sessionName;
		this.callTimeUs = builder.callTimeUs;
		this.deviceStateInfo = builder.deviceStateInfo == null ? null : builder.deviceStateInfo.build();
	}

	public static PBSDKData$Session$Builder newBuilder() {
		return new PBSDKData$Session$Builder();
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSessionName() {
		return sessionName;
	}

	public long getCallTimeUs() {
		return callTimeUs;
	}

	public PBSDKData$DeviceStateInfo getDeviceStateInfo() {
		return deviceStateInfo;
	}

	@Override
	public String toString() {
		return "Session { " + "sessionId=" + sessionId + ", " + "sessionName=" + sessionName + ", " + "callTimeUs=" + callTimeUs + ", " + "deviceStateInfo=" + deviceStateInfo + " }";
	}
}
