/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.Session (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): one session mark with the device state at harvest time,
 * the builder of PBSDKData$Session. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$Session$Builder {

	String sessionId = "";
	String sessionName = "";
	long callTimeUs = 0L;
	PBSDKData$DeviceStateInfo$Builder deviceStateInfo = null;

	PBSDKData$Session$Builder() {
	}

	public PBSDKData$Session$Builder setSessionId(String value) {
		this.sessionId = value;
		return this;
	}

	public String getSessionId() {
		return sessionId;
	}

	public PBSDKData$Session$Builder setSessionName(String value) {
		this.sessionName = value;
		return this;
	}

	public String getSessionName() {
		return sessionName;
	}

	public PBSDKData$Session$Builder setCallTimeUs(long value) {
		this.callTimeUs = value;
		return this;
	}

	public long getCallTimeUs() {
		return callTimeUs;
	}

	public PBSDKData$Session$Builder setDeviceStateInfo(PBSDKData$DeviceStateInfo$Builder value) {
		this.deviceStateInfo = value;
		return this;
	}

	public PBSDKData$Session build() {
		return new PBSDKData$Session(this);
	}
}
