/*
 * Search response variant whose resultInfo is the BLGoodsSearchResultPageModel itself. It is one
 * level shallower than BLGoodsSearchResult, which wraps that page model in a
 * BLGoodsSearchResultInfo.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 区别于 @link(cn.com.ixrarex.data.entity.BLGoodsSearchResult)
 */
public class BLGoodsSearchResult2 extends BLEntity {
	@Expose
	private BLGoodsSearchResultPageModel	resultInfo;

	public BLGoodsSearchResultPageModel getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(
			BLGoodsSearchResultPageModel resultInfo) {
		this.resultInfo = resultInfo;
	}

}
