/*
 * One tenant record from the store list. layerNo and placeNo locate it, and updateDate is compared
 * with lastTime. All values are strings.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 商户 (租户) 信息, 对应 localdata.db 的 shop 表
 */
public class IbmStoredInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String telantId;

	@Expose
	public String telantName;

	@Expose
	public String layerNo;

	@Expose
	public String placeNo;

	@Expose
	public String createDate;

	@Expose
	public String updateDate;

	@Expose
	public String state;
}
