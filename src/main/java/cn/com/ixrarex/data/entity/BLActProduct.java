/*
 * Carries just one product id, set by Gson with no setter, so it stays as parsed.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 特卖活动中的一个商品 (222 的 list 元素); productId 用于查询商品详情 (13).
 */
public class BLActProduct extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String productId;

	public String getProductId() {
		return productId;
	}
}
