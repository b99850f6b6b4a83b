/*
 * Stand-in for the Welvilio APM agent's protobuf message of PBSDKTransfer (com.welvilio.sdk.proto, generated code of
 * the vendor SDK, not served; protobuf-java is not on the class path): a plain immutable Java object built by its Builder.
 */
package com.welvilio.sdk.proto;

public final class PBSDKTransfer {

	/** The header of an upload (app id and version, device id and IP). */
	public static final class SDKProtoHeader {

		private final String appid;
		private final String appVersion;
		private final String deviceId;
		private final String deviceIp;

		SDKProtoHeader(SDKProtoHeader.Builder builder) {
			this.appid = builder.appid;
			this.appVersion = builder.appVersion;
			this.deviceId = builder.deviceId;
			this.deviceIp = builder.deviceIp;
		}

		public static SDKProtoHeader.Builder newBuilder() {
			return new SDKProtoHeader.Builder();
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

		/** The builder of SDKProtoHeader. */
		public static final class Builder {

			String appid = "";
			String appVersion = "";
			String deviceId = "";
			String deviceIp = "";

			Builder() {
			}

			/**
			 * This keeps a null value, unlike a protoc-generated builder setter, which throws
			 * NullPointerException.
			 */
			public SDKProtoHeader.Builder setAppid(String value) {
				this.appid = value;
				return this;
			}

			public SDKProtoHeader.Builder setAppVersion(String value) {
				this.appVersion = value;
				return this;
			}

			public SDKProtoHeader.Builder setDeviceId(String value) {
				this.deviceId = value;
				return this;
			}

			public SDKProtoHeader.Builder setDeviceIp(String value) {
				this.deviceIp = value;
				return this;
			}

			public SDKProtoHeader build() {
				return new SDKProtoHeader(this);
			}
		}
	}
}
