/*
 * Middle layer of BLGoodsSearchResult that only wraps pageModel. The page is reached as
 * getResultInfo().getPageModel(), and either step may return null.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

public class BLGoodsSearchResultInfo extends BLEntity {
	@Expose
	private BLGoodsSearchResultPageModel	pageModel;

	public BLGoodsSearchResultPageModel getPageModel() {
		return pageModel;
	}

	public void setPageModel(
			BLGoodsSearchResultPageModel pageModel) {
		this.pageModel = pageModel;
	}

}
