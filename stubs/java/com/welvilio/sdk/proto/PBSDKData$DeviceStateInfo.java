/*
 * Stand-in for the Welvilio APM agent's protobuf message PBSDKData.DeviceStateInfo (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served; protobuf-java is not on the class path): a device's changing state (CPU, memory, network, battery, GPS, orientation),
 * as a plain immutable Java object built by PBSDKData$DeviceStateInfo$Builder. The harvest code imports it by its binary name,
 * so it is a top-level class of that name.
 */
package com.welvilio.sdk.proto;

public final class PBSDKData$DeviceStateInfo {

	private final float appCpu;
	private final float appMemory;
	private final PBSDKData$AccessMode accessMode;
	private final double gpsLatitude;
	private final double gpsLongitude;
	private final int netType;
	private final int signal;
	private final PBSDKData$OrientationType orientation;
	private final boolean isGpsOpen;
	private final String memberId;
	private final boolean isOrientationLock;
	private final float systemAvailableStorage;
	private final float systemAvailableMemory;
	private final int systemAvailableBattery;
	private final float systemCpu;

	PBSDKData$DeviceStateInfo(PBSDKData$DeviceStateInfo$Builder builder) {
		this.appCpu = builder.appCpu;
		this.appMemory = builder.appMemory;
		this.accessMode = builder.accessMode;
		this.gpsLatitude = builder.gpsLatitude;
		this.gpsLongitude = builder.gpsLongitude;
		this.netType = builder.netType;
		this.signal = builder.signal;
		this.orientation = builder.orientation;
		this.isGpsOpen = builder.isGpsOpen;
		this.memberId = builder.memberId;
		this.isOrientationLock = builder.isOrientationLock;
		this.systemAvailableStorage = builder.systemAvailableStorage;
		this.systemAvailableMemory = builder.systemAvailableMemory;
		this.systemAvailableBattery = builder.systemAvailableBattery;
		this.systemCpu = builder.systemCpu;
	}

	public static PBSDKData$DeviceStateInfo$Builder newBuilder() {
		return new PBSDKData$DeviceStateInfo$Builder();
	}

	public float getAppCpu() {
		return appCpu;
	}

	public float getAppMemory() {
		return appMemory;
	}

	public PBSDKData$AccessMode getAccessMode() {
		return accessMode;
	}

	public double getGpsLatitude() {
		return gpsLatitude;
	}

	public double getGpsLongitude() {
		return gpsLongitude;
	}

	public int getNetType() {
		return netType;
	}

	public int getSignal() {
		return signal;
	}

	public PBSDKData$OrientationType getOrientation() {
		return orientation;
	}

	public boolean getIsGpsOpen() {
		return isGpsOpen;
	}

	public String getMemberId() {
		return memberId;
	}

	public boolean getIsOrientationLock() {
		return isOrientationLock;
	}

	public float getSystemAvailableStorage() {
		return systemAvailableStorage;
	}

	public float getSystemAvailableMemory() {
		return systemAvailableMemory;
	}

	public int getSystemAvailableBattery() {
		return systemAvailableBattery;
	}

	public float getSystemCpu() {
		return systemCpu;
	}

	@Override
	public String toString() {
		return "DeviceStateInfo { " + "appCpu=" + appCpu + ", " + "appMemory=" + appMemory + ", " + "accessMode=" + accessMode + ", " + "gpsLatitude=" + gpsLatitude + ", " + "gpsLongitude=" + gpsLongitude + ", " + "netType=" + netType + ", " + "signal=" + signal + ", " + "orientation=" + orientation + ", " + "isGpsOpen=" + isGpsOpen + ", " + "memberId=" + memberId + ", " + "isOrientationLock=" + isOrientationLock + ", " + "systemAvailableStorage=" + systemAvailableStorage + ", " + "systemAvailableMemory=" + systemAvailableMemory + ", " + "systemAvailableBattery=" + systemAvailableBattery + ", " + "systemCpu=" + systemCpu + " }";
	}
}
