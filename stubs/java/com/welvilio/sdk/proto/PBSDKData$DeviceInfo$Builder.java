/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.DeviceInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): a device's identity (OS, app version, brand, model, CPU, screen, language),
 * the builder of PBSDKData$DeviceInfo. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$DeviceInfo$Builder {

	String osVersion = "";
	String appVersion = "";
	String partnerId = "";
	String bandName = "";
	String imeiMeid = "";
	String model = "";
	String cpuModel = "";
	String cpuInstructionSet = "";
	String cpuHardware = "";
	boolean isRoot = false;
	String displaySize = "";
	String language = "";

	PBSDKData$DeviceInfo$Builder() {
	}

	public PBSDKData$DeviceInfo$Builder setOsVersion(String value) {
		this.osVersion = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setAppVersion(String value) {
		this.appVersion = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setPartnerId(String value) {
		this.partnerId = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setBandName(String value) {
		this.bandName = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setImeiMeid(String value) {
		this.imeiMeid = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setModel(String value) {
		this.model = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setCpuModel(String value) {
		this.cpuModel = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setCpuInstructionSet(String value) {
		this.cpuInstructionSet = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setCpuHardware(String value) {
		this.cpuHardware = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setIsRoot(boolean value) {
		this.isRoot = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setDisplaySize(String value) {
		this.displaySize = value;
		return this;
	}

	public PBSDKData$DeviceInfo$Builder setLanguage(String value) {
		this.language = value;
		return this;
	}

	public PBSDKData$DeviceInfo build() {
		return new PBSDKData$DeviceInfo(this);
	}
}
