/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.DeviceStateInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): a device's changing state (CPU, memory, network, battery, GPS, orientation),
 * the builder of PBSDKData$DeviceStateInfo. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$DeviceStateInfo$Builder {

	float appCpu = 0F;
	float appMemory = 0F;
	PBSDKData$AccessMode accessMode = PBSDKData$AccessMode.Wifi;
	double gpsLatitude = 0D;
	double gpsLongitude = 0D;
	int netType = 0;
	int signal = 0;
	PBSDKData$OrientationType orientation = PBSDKData$OrientationType.Portrait;
	boolean isGpsOpen = false;
	String memberId = "";
	boolean isOrientationLock = false;
	float systemAvailableStorage = 0F;
	float systemAvailableMemory = 0F;
	int systemAvailableBattery = 0;
	float systemCpu = 0F;

	PBSDKData$DeviceStateInfo$Builder() {
	}

	public PBSDKData$DeviceStateInfo$Builder setAppCpu(float value) {
		this.appCpu = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setAppMemory(float value) {
		this.appMemory = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setAccessMode(PBSDKData$AccessMode value) {
		this.accessMode = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setGpsLatitude(double value) {
		this.gpsLatitude = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setGpsLongitude(double value) {
		this.gpsLongitude = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setNetType(int value) {
		this.netType = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setSignal(int value) {
		this.signal = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setOrientation(PBSDKData$OrientationType value) {
		this.orientation = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setIsGpsOpen(boolean value) {
		this.isGpsOpen = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setMemberId(String value) {
		this.memberId = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setIsOrientationLock(boolean value) {
		this.isOrientationLock = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setSystemAvailableStorage(float value) {
		this.systemAvailableStorage = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setSystemAvailableMemory(float value) {
		this.systemAvailableMemory = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setSystemAvailableBattery(int value) {
		this.systemAvailableBattery = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo$Builder setSystemCpu(float value) {
		this.systemCpu = value;
		return this;
	}

	public PBSDKData$DeviceStateInfo build() {
		return new PBSDKData$DeviceStateInfo(this);
	}
}
