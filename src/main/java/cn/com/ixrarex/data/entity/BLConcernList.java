/*
 * Wraps the favourites reply as a list of Concern entries, each holding only a product id. Every
 * @SerializedName repeats its field name, so renaming a field leaves the JSON key unchanged.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 会员收藏的商品列表（请求 137）。
 */
public class BLConcernList extends BLEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Null, not empty, when the reply has no list key.
	 */
	@Expose
	@SerializedName("list")
	private List<Concern> list;

	public List<Concern> getList() {
		return list;
	}

	public void setList(List<Concern> list) {
		this.list = list;
	}

	/** 一条收藏：收藏的商品 id */
	public static class Concern extends BLEntity {

		private static final long serialVersionUID = 1L;

		@Expose
		@SerializedName("productId")
		private String productId;

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}
	}
}
