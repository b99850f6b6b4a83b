/*
 * Upload reply. A reply without returnCode also parses as 0.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 定位记录上传应答; 0 成功
 */
public class LocRecordResp implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int returnCode;
}
