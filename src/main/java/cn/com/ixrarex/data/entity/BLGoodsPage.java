/*
 * Carries one page of product search results as Gson fills it. Only getters exist, so the page is
 * read-only after parsing.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 商品搜索的一页 (resultInfo.pageModel): 每行是一组商品, 界面只显示每组的第一个.
 */
public class BLGoodsPage extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private int pageNo;
	@Expose
	private int pageSize;
	@Expose
	private int totalPage;
	@Expose
	private int totalCount;
	/**
	 * Null when the reply has no rows key. An inner list may be empty, so taking its first element
	 * needs a size check.
	 */
	@Expose
	private List<List<BLGoods>> rows;

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<List<BLGoods>> getRows() {
		return rows;
	}
}
