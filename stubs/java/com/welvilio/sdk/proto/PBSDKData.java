/*
 * Stand-in for the Welvilio APM agent's protobuf messages and enums of PBSDKData (com.welvilio.sdk.proto, generated
 * code of the vendor SDK, not served; protobuf-java is not on the class path): plain immutable Java objects, each built
 * by its Builder.
 */
package com.welvilio.sdk.proto;

/**
 * The messages here define no equals or hashCode, so they compare by identity, while generated
 * protobuf messages compare field by field.
 */
public final class PBSDKData {

	/** How the device reaches the network. */
	public enum AccessMode {
		Wifi, Wap, Net
	}

	/** The screen orientation. */
	public enum OrientationType {
		Portrait, Landscape
	}

	/** A device's identity (OS, app version, brand, model, CPU, screen, language). */
	public static final class DeviceInfo {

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

		DeviceInfo(DeviceInfo.Builder builder) {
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

		public static DeviceInfo.Builder newBuilder() {
			return new DeviceInfo.Builder();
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

		/** The builder of DeviceInfo. */
		public static final class Builder {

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

			Builder() {
			}

			/**
			 * A null value is stored as given here, while generated protobuf setters throw
			 * NullPointerException on null; the same holds for every setter.
			 */
			public DeviceInfo.Builder setOsVersion(String value) {
				this.osVersion = value;
				return this;
			}

			public DeviceInfo.Builder setAppVersion(String value) {
				this.appVersion = value;
				return this;
			}

			public DeviceInfo.Builder setPartnerId(String value) {
				this.partnerId = value;
				return this;
			}

			public DeviceInfo.Builder setBandName(String value) {
				this.bandName = value;
				return this;
			}

			public DeviceInfo.Builder setImeiMeid(String value) {
				this.imeiMeid = value;
				return this;
			}

			public DeviceInfo.Builder setModel(String value) {
				this.model = value;
				return this;
			}

			public DeviceInfo.Builder setCpuModel(String value) {
				this.cpuModel = value;
				return this;
			}

			public DeviceInfo.Builder setCpuInstructionSet(String value) {
				this.cpuInstructionSet = value;
				return this;
			}

			public DeviceInfo.Builder setCpuHardware(String value) {
				this.cpuHardware = value;
				return this;
			}

			public DeviceInfo.Builder setIsRoot(boolean value) {
				this.isRoot = value;
				return this;
			}

			public DeviceInfo.Builder setDisplaySize(String value) {
				this.displaySize = value;
				return this;
			}

			public DeviceInfo.Builder setLanguage(String value) {
				this.language = value;
				return this;
			}

			public DeviceInfo build() {
				return new DeviceInfo(this);
			}
		}
	}

	/** A device's changing state (CPU, memory, network, battery, GPS, orientation). */
	public static final class DeviceStateInfo {

		private final float appCpu;
		private final float appMemory;
		private final AccessMode accessMode;
		private final double gpsLatitude;
		private final double gpsLongitude;
		private final int netType;
		private final int signal;
		private final OrientationType orientation;
		private final boolean isGpsOpen;
		private final String memberId;
		private final boolean isOrientationLock;
		private final float systemAvailableStorage;
		private final float systemAvailableMemory;
		private final int systemAvailableBattery;
		private final float systemCpu;

		DeviceStateInfo(DeviceStateInfo.Builder builder) {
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

		public static DeviceStateInfo.Builder newBuilder() {
			return new DeviceStateInfo.Builder();
		}

		public float getAppCpu() {
			return appCpu;
		}

		public float getAppMemory() {
			return appMemory;
		}

		public AccessMode getAccessMode() {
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

		public OrientationType getOrientation() {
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

		/** The builder of DeviceStateInfo. */
		public static final class Builder {

			float appCpu = 0F;
			float appMemory = 0F;
			AccessMode accessMode = AccessMode.Wifi;
			double gpsLatitude = 0D;
			double gpsLongitude = 0D;
			int netType = 0;
			int signal = 0;
			OrientationType orientation = OrientationType.Portrait;
			boolean isGpsOpen = false;
			String memberId = "";
			boolean isOrientationLock = false;
			float systemAvailableStorage = 0F;
			float systemAvailableMemory = 0F;
			int systemAvailableBattery = 0;
			float systemCpu = 0F;

			Builder() {
			}

			public DeviceStateInfo.Builder setAppCpu(float value) {
				this.appCpu = value;
				return this;
			}

			public DeviceStateInfo.Builder setAppMemory(float value) {
				this.appMemory = value;
				return this;
			}

			public DeviceStateInfo.Builder setAccessMode(AccessMode value) {
				this.accessMode = value;
				return this;
			}

			public DeviceStateInfo.Builder setGpsLatitude(double value) {
				this.gpsLatitude = value;
				return this;
			}

			public DeviceStateInfo.Builder setGpsLongitude(double value) {
				this.gpsLongitude = value;
				return this;
			}

			public DeviceStateInfo.Builder setNetType(int value) {
				this.netType = value;
				return this;
			}

			public DeviceStateInfo.Builder setSignal(int value) {
				this.signal = value;
				return this;
			}

			public DeviceStateInfo.Builder setOrientation(OrientationType value) {
				this.orientation = value;
				return this;
			}

			public DeviceStateInfo.Builder setIsGpsOpen(boolean value) {
				this.isGpsOpen = value;
				return this;
			}

			public DeviceStateInfo.Builder setMemberId(String value) {
				this.memberId = value;
				return this;
			}

			public DeviceStateInfo.Builder setIsOrientationLock(boolean value) {
				this.isOrientationLock = value;
				return this;
			}

			public DeviceStateInfo.Builder setSystemAvailableStorage(float value) {
				this.systemAvailableStorage = value;
				return this;
			}

			public DeviceStateInfo.Builder setSystemAvailableMemory(float value) {
				this.systemAvailableMemory = value;
				return this;
			}

			public DeviceStateInfo.Builder setSystemAvailableBattery(int value) {
				this.systemAvailableBattery = value;
				return this;
			}

			public DeviceStateInfo.Builder setSystemCpu(float value) {
				this.systemCpu = value;
				return this;
			}

			public DeviceStateInfo build() {
				return new DeviceStateInfo(this);
			}
		}
	}

	/** One traced method call. */
	public static final class MethodInfo {

		private final long startTimeUs;
		private final long endTimeUs;
		private final String name;
		private final int tid;

		MethodInfo(MethodInfo.Builder builder) {
			this.startTimeUs = builder.startTimeUs;
			this.endTimeUs = builder.endTimeUs;
			this.name = builder.name;
			this.tid = builder.tid;
		}

		public static MethodInfo.Builder newBuilder() {
			return new MethodInfo.Builder();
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

		/** The builder of MethodInfo. */
		public static final class Builder {

			long startTimeUs = 0L;
			long endTimeUs = 0L;
			String name = "";
			int tid = 0;

			Builder() {
			}

			public MethodInfo.Builder setStartTimeUs(long value) {
				this.startTimeUs = value;
				return this;
			}

			public MethodInfo.Builder setEndTimeUs(long value) {
				this.endTimeUs = value;
				return this;
			}

			public MethodInfo.Builder setName(String value) {
				this.name = value;
				return this;
			}

			public MethodInfo.Builder setTid(int value) {
				this.tid = value;
				return this;
			}

			public MethodInfo build() {
				return new MethodInfo(this);
			}
		}
	}

	/** One session mark with the device state at harvest time. */
	public static final class Session {

		private final String sessionId;
		private final String sessionName;
		private final long callTimeUs;
		private final DeviceStateInfo deviceStateInfo;

		Session(Session.Builder builder) {
			this.sessionId = builder.sessionId;
			this.sessionName = builder.sessionName;
			this.callTimeUs = builder.callTimeUs;
			// The nested builder is built only when the Session is built, so changes made to it
			// after setDeviceStateInfo still count. Generated protobuf code builds it when
			// setDeviceStateInfo is called. Generated code also gives a default instance from
			// getDeviceStateInfo when the field was never set, where this stub gives null.
			this.deviceStateInfo = builder.deviceStateInfo == null ? null : builder.deviceStateInfo.build();
		}

		public static Session.Builder newBuilder() {
			return new Session.Builder();
		}

		public String getSessionId() {
			return sessionId;
		}

		public String getSessionName() {
			return sessionName;
		}

		public long getCallTimeUs() {
			return callTimeUs;
		}

		public DeviceStateInfo getDeviceStateInfo() {
			return deviceStateInfo;
		}

		@Override
		public String toString() {
			return "Session { " + "sessionId=" + sessionId + ", " + "sessionName=" + sessionName + ", " + "callTimeUs=" + callTimeUs + ", " + "deviceStateInfo=" + deviceStateInfo + " }";
		}

		/** The builder of Session. */
		public static final class Builder {

			String sessionId = "";
			String sessionName = "";
			long callTimeUs = 0L;
			DeviceStateInfo.Builder deviceStateInfo = null;

			Builder() {
			}

			public Session.Builder setSessionId(String value) {
				this.sessionId = value;
				return this;
			}

			public String getSessionId() {
				return sessionId;
			}

			public Session.Builder setSessionName(String value) {
				this.sessionName = value;
				return this;
			}

			public String getSessionName() {
				return sessionName;
			}

			public Session.Builder setCallTimeUs(long value) {
				this.callTimeUs = value;
				return this;
			}

			public long getCallTimeUs() {
				return callTimeUs;
			}

			public Session.Builder setDeviceStateInfo(DeviceStateInfo.Builder value) {
				this.deviceStateInfo = value;
				return this;
			}

			public Session build() {
				return new Session(this);
			}
		}
	}

	/** One traced thread. */
	public static final class ThreadInfo {

		private final long startTimeUs;
		private final long endTimeUs;
		private final int type;
		private final String name;
		private final int tid;

		ThreadInfo(ThreadInfo.Builder builder) {
			this.startTimeUs = builder.startTimeUs;
			this.endTimeUs = builder.endTimeUs;
			this.type = builder.type;
			this.name = builder.name;
			this.tid = builder.tid;
		}

		public static ThreadInfo.Builder newBuilder() {
			return new ThreadInfo.Builder();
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

		/** The builder of ThreadInfo. */
		public static final class Builder {

			long startTimeUs = 0L;
			long endTimeUs = 0L;
			int type = 0;
			String name = "";
			int tid = 0;

			Builder() {
			}

			public ThreadInfo.Builder setStartTimeUs(long value) {
				this.startTimeUs = value;
				return this;
			}

			public ThreadInfo.Builder setEndTimeUs(long value) {
				this.endTimeUs = value;
				return this;
			}

			public ThreadInfo.Builder setType(int value) {
				this.type = value;
				return this;
			}

			public ThreadInfo.Builder setName(String value) {
				this.name = value;
				return this;
			}

			public ThreadInfo.Builder setTid(int value) {
				this.tid = value;
				return this;
			}

			public ThreadInfo build() {
				return new ThreadInfo(this);
			}
		}
	}
}
