/*
 * Reply to ibmFindStoreList. stores stays null when the JSON lacks that field.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;
import java.util.List;

/**
 * 商户列表增量更新应答
 */
public class IbmFindStoreListResp implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public List<IbmStoredInfo> stores;
}
