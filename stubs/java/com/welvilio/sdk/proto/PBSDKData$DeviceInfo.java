/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.DeviceInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): a device's identity (OS, app version, brand, model, CPU, screen, language),
 * as a plain immutable Java object built by PBSDKData$DeviceInfo$Builder. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$DeviceInfo {

	private final String osVersion;
	private final String appVersion;
	private final String partnerId;
	private final String bandName;
	private final String imeiMeid;
	private final String model;
	private final String cpuModel;
	private final String cpuInstructionSet;
	private final String cpuHardware;
	private final boolean isRoot;
	private final String displaySize;
	private final String language;

	PBSDKData$DeviceInfo(PBSDKData$DeviceInfo$Builder builder) {
		this.osVersion = builder.osVersion;
		this.appVersion = builder.appVersion;
		this.partnerId = builder.partnerId;
		this.bandName = builder.bandName;
		this.imeiMeid = builder.imeiMeid;
		this.model = builder.model;
		this.cpuModel = builder.cpuModel;
		this.cpuInstructionSet = builder.cpuInstructionSet;
		this.cpuHardware = builder.cpuHardware;
		this.isRoot = builder.isRoot;
		this.displaySize = builder.displaySize;
		this.language = builder.language;
	}

	public static PBSDKData$DeviceInfo$Builder newBuilder() {
		return new PBSDKData$DeviceInfo$Builder();
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getBandName() {
		return bandName;
	}

	public String getImeiMeid() {
		return imeiMeid;
	}

	public String getModel() {
		return model;
	}

	public String getCpuModel() {
		return cpuModel;
	}

	public String getCpuInstructionSet() {
		return cpuInstructionSet;
	}

	public String getCpuHardware() {
		return cpuHardware;
	}

	public boolean getIsRoot() {
		return isRoot;
	}

	public String getDisplaySize() {
		return displaySize;
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public String toString() {
		return "DeviceInfo { " + "osVersion=" + osVersion + ", " + "appVersion=" + appVersion + ", " + "partnerId=" + partnerId + ", " + "bandName=" + bandName + ", " + "imeiMeid=" + imeiMeid + ", " + "model=" + model + ", " + "cpuModel=" + cpuModel + ", " + "cpuInstructionSet=" + cpuInstructionSet + ", " + "cpuHardware=" + cpuHardware + ", " + "isRoot=" + isRoot + ", " + "displaySize=" + displaySize + ", " + "language=" + language + " }";
	}
}
