/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKTransfer.SDKProtoHeader (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): the header of an upload (app id and version, device id and IP),
 * the builder of PBSDKTransfer$SDKProtoHeader. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKTransfer$SDKProtoHeader$Builder {

	String appid = "";
	String appVersion = "";
	String deviceId = "";
	String deviceIp = "";

	PBSDKTransfer$SDKProtoHeader$Builder() {
	}

	public PBSDKTransfer$SDKProtoHeader$Builder setAppid(String value) {
		this.appid = value;
		return this;
	}

	public PBSDKTransfer$SDKProtoHeader$Builder setAppVersion(String value) {
		this.appVersion = value;
		return this;
	}

	public PBSDKTransfer$SDKProtoHeader$Builder setDeviceId(String value) {
		this.deviceId = value;
		return this;
	}

	public PBSDKTransfer$SDKProtoHeader$Builder setDeviceIp(String value) {
		this.deviceIp = value;
		return this;
	}

	public PBSDKTransfer$SDKProtoHeader build() {
		return new PBSDKTransfer$SDKProtoHeader(this);
	}
}
