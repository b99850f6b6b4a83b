/*
 * Stand-in for the Welvilio APM agent's protobuf enum PBSDKData.OrientationType (com.welvilio.sdk.proto,
 * generated code of the vendor SDK, not served): the screen orientation. Top-level class of the binary name the
 * harvest code imports.
 */
package com.welvilio.sdk.proto;

public enum PBSDKData$OrientationType {
	Portrait, Landscape
}
