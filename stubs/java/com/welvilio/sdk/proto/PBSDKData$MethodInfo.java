/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.MethodInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): one traced method call,
 * as a plain immutable Java object built by PBSDKData$MethodInfo$Builder. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$MethodInfo {

	private final long startTimeUs;
	private final long endTimeUs;
	private final String name;
	private final int tid;

	PBSDKData$MethodInfo(PBSDKData$MethodInfo$Builder builder) {
		this.startTimeUs = builder.startTimeUs;
		this.endTimeUs = builder.endTimeUs;
		this.name = builder.name;
		this.tid = builder.tid;
	}

	public static PBSDKData$MethodInfo$Builder newBuilder() {
		return new PBSDKData$MethodInfo$Builder();
	}

	public long getStartTimeUs() {
		return startTimeUs;
	}

	public long getEndTimeUs() {
		return endTimeUs;
	}

	public String getName() {
		return name;
	}

	public int getTid() {
		return tid;
	}

	@Override
	public String toString() {
		return "MethodInfo { " + "startTimeUs=" + startTimeUs + ", " + "endTimeUs=" + endTimeUs + ", " + "name=" + name + ", " + "tid=" + tid + " }";
	}
}
