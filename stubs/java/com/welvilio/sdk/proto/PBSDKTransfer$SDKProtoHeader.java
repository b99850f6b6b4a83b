/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKTransfer.SDKProtoHeader (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): the header of an upload (app id and version, device id and IP),
 * as a plain immutable Java object built by PBSDKTransfer$SDKProtoHeader$Builder. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKTransfer$SDKProtoHeader {

	private final String appid;
	private final String appVersion;
	private final String deviceId;
	private final String deviceIp;

	PBSDKTransfer$SDKProtoHeader(PBSDKTransfer$SDKProtoHeader$Builder builder) {
		this.appid = builder.appid;
		this.appVersion = builder.appVersion;
		this.deviceId = builder.deviceId;
		this.deviceIp = builder.deviceIp;
	}

	public static PBSDKTransfer$SDKProtoHeader$Builder newBuilder() {
		return new PBSDKTransfer$SDKProtoHeader$Builder();
	}

	public String getAppid() {
		return appid;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	@Override
	public String toString() {
		return "SDKProtoHeader { " + "appid=" + appid + ", " + "appVersion=" + appVersion + ", " + "deviceId=" + deviceId + ", " + "deviceIp=" + deviceIp + " }";
	}
}
