/*
 * Request body for HttpUtils.ibmFindStoreList. lastTime bounds the increment, alongside the
 * identifying fields that every request here carries.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 商户列表增量更新请求
 */
public class IbmFindStoreListReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String storeCode;

	@Expose
	public String lastTime;

	@Expose
	public String key;

	@Expose
	public String mac;

	@Expose
	public String username;

	@Expose
	public String device;

	@Expose
	public String appVersion;

	@Expose
	public String dpi;
}
