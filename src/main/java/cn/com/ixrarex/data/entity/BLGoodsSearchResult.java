/*
 * Outer search response. resultInfo holds a BLGoodsSearchResultInfo, whose pageModel carries the
 * page, so results sit two levels deep.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

public class BLGoodsSearchResult extends BLEntity {
	@Expose
	private BLGoodsSearchResultInfo	resultInfo;

	public BLGoodsSearchResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(
			BLGoodsSearchResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

}
