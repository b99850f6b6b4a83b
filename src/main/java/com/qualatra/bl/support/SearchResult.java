/*
 * One element of the map engine's search JSON. CenterX and CenterY give the feature's center, and
 * the field names follow the JSON keys.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 地图引擎搜索结果中的一项 (Searcher.search 的 JSON 元素)
 */
public class SearchResult implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int ID;

	@Expose
	public String Code;

	@Expose
	public String name;

	@Expose
	public String Type;

	@Expose
	public String DataType;

	@Expose
	public double CenterX;

	@Expose
	public double CenterY;
}
