/*
 * Wrapper for the mid/indoorId pairs. indoorids stays null when the field is missing.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;
import java.util.List;

/**
 * BuildingIdInfo.json 的内容
 */
public class IndoorIdResp implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public List<IndoorIdObject> indoorids;
}
