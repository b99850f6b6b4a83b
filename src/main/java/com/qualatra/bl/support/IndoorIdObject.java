/*
 * Pairs the store number mid with its indoor map id. An absent indoorId parses as 0.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 门店编号与室内地图编号的对应
 */
public class IndoorIdObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int indoorId;

	@Expose
	public String mid;
}
