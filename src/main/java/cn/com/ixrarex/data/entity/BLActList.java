/*
 * Read-only result set by Gson; list gives only product ids, so each product's details need their
 * own lookup.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 特卖商品查询 (222) 的应答: 活动商品数和商品 id 列表.
 */
public class BLActList extends BLEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 when the key is missing, while list then stays null.
	 */
	@Expose
	private int count;
	@Expose
	private List<BLActProduct> list;

	public int getCount() {
		return count;
	}

	public List<BLActProduct> getList() {
		return list;
	}
}
