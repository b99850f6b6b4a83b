/*
 * Upload body for HttpUtils.uploadLocRecord. It carries the samples of one indoor map plus the
 * identifying fields that every request here sends.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;
import java.util.List;

/**
 * 定位记录上传请求
 */
public class LocRecordReq implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int indoorId;

	@Expose
	public List<LocRecord> records;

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
