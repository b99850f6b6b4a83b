/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelbase.BaseReq (not served on Maven
 * Central): the fields every request carries.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also has toBundle and fromBundle; this stub has neither.
 */
public abstract class BaseReq {

	public String transaction;

	public String openId;

	public abstract int getType();

	/** Whether the request is complete enough to be sent. */
	public abstract boolean checkArgs();
}
