/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.ThreadInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): one traced thread,
 * the builder of PBSDKData$ThreadInfo. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$ThreadInfo$Builder {

	long startTimeUs = 0L;
	long endTimeUs = 0L;
	int type = 0;
	String name = "";
	int tid = 0;

	PBSDKData$ThreadInfo$Builder() {
	}

	public PBSDKData$ThreadInfo$Builder setStartTimeUs(long value) {
		this.startTimeUs = value;
		return this;
	}

	public PBSDKData$ThreadInfo$Builder setEndTimeUs(long value) {
		this.endTimeUs = value;
		return this;
	}

	public PBSDKData$ThreadInfo$Builder setType(int value) {
		this.type = value;
		return this;
	}

	public PBSDKData$ThreadInfo$Builder setName(String value) {
		this.name = value;
		return this;
	}

	public PBSDKData$ThreadInfo$Builder setTid(int value) {
		this.tid = value;
		return this;
	}

	public PBSDKData$ThreadInfo build() {
		return new PBSDKData$ThreadInfo(this);
	}
}
