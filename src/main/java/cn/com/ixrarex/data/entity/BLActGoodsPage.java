/*
 * Read-only page of stackable goods: Gson sets count and rows, and there are no setters, so the
 * object stays as parsed.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 可叠加商品查询 (13) 的 resultInfo: 商品数和商品列表.
 */
public class BLActGoodsPage extends BLEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Reported total; nothing here ties it to rows.size().
	 */
	@Expose
	private int count;
	@Expose
	private List<BLActGoods> rows;

	public int getCount() {
		return count;
	}

	public List<BLActGoods> getRows() {
		return rows;
	}
}
