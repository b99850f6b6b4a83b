/*
 * Stand-in for the Welvilio APM agent's protobuf enum PBSDKData.AccessMode (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served): how the device reaches the network. Top-level class of the binary name the
 * harvest code imports.
 */
package com.welvilio.sdk.proto;

public enum PBSDKData$AccessMode {
	Wifi, Wap, Net
}
