/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.constants.ConstantsAPI (not served on
 * Maven Central): the command type numbers of requests and responses.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_UNKNOWN = 0;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
