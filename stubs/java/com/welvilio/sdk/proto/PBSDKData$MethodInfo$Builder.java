/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.MethodInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): one traced method call,
 * the builder of PBSDKData$MethodInfo. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$MethodInfo$Builder {

	long startTimeUs = 0L;
	long endTimeUs = 0L;
	String name = "";
	int tid = 0;

	PBSDKData$MethodInfo$Builder() {
	}

	public PBSDKData$MethodInfo$Builder setStartTimeUs(long value) {
		this.startTimeUs = value;
		return this;
	}

	public PBSDKData$MethodInfo$Builder setEndTimeUs(long value) {
		this.endTimeUs = value;
		return this;
	}

	public PBSDKData$MethodInfo$Builder setName(String value) {
		this.name = value;
		return this;
	}

	public PBSDKData$MethodInfo$Builder setTid(int value) {
		this.tid = value;
		return this;
	}

	public PBSDKData$MethodInfo build() {
		return new PBSDKData$MethodInfo(this);
	}
}
