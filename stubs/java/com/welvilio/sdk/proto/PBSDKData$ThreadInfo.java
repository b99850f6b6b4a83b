/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.ThreadInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): one traced thread,
 * as a plain immutable Java object built by PBSDKData$ThreadInfo$Builder. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$ThreadInfo {

	private final long startTimeUs;
	private final long endTimeUs;
	private final int type;
	private final String name;
	private final int tid;

	PBSDKData$ThreadInfo(PBSDKData$ThreadInfo$Builder builder) {
		this.startTimeUs = builder.startTimeUs;
		this.endTimeUs = builder.endTimeUs;
		this.type = builder.type;
		this.name = builder.name;
		this.tid = builder.tid;
	}

	public static PBSDKData$ThreadInfo$Builder newBuilder() {
		return new PBSDKData$ThreadInfo$Builder();
	}

	public long getStartTimeUs() {
		return startTimeUs;
	}

	public long getEndTimeUs() {
		return endTimeUs;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getTid() {
		return tid;
	}

	@Override
	public String toString() {
		return "ThreadInfo { " + "startTimeUs=" + startTimeUs + ", " + "endTimeUs=" + endTimeUs + ", " + "type=" + type + ", " + "name=" + name + ", " + "tid=" + tid + " }";
	}
}
