/*
 * Holds one recommendation list: its source api and method plus the goods in it. Goods.api and
 * Goods.method carry no @Expose and get their values from this list's own api and method, so that
 * each item can be reported without its list. Anything that reads an item's api or method must run
 * after those values are copied in.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 推荐商品（请求 248 大家都在买、257 热卖爆款、256 最终推荐）。
 * api、method 标明推荐来源，埋点时随每个商品一起上报。
 */
public class BLEveryOneBuying extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("api")
	private String api;

	@Expose
	@SerializedName("method")
	private String method;

	@Expose
	@SerializedName("goodsList")
	private List<Goods> goodsList;

	/**
	 * Named getBLEveryOneBuyingApi rather than getApi, so it does not read like Goods.getApi on
	 * the items.
	 */
	public String getBLEveryOneBuyingApi() {
		return api;
	}

	public void setBLEveryOneBuyingApi(String api) {
		this.api = api;
	}

	public String getBLEveryOneBuyingMethod() {
		return method;
	}

	public void setBLEveryOneBuyingMethod(String method) {
		this.method = method;
	}

	public List<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}

	/**
	 * Static and a BLEntity itself, so a single item can be passed around without its list.
	 */
	public static class Goods extends BLEntity {

		private static final long serialVersionUID = 1L;

		/** 商品 id */
		@Expose
		@SerializedName("sid")
		private String sid;

		/** 商品图片 */
		@Expose
		@SerializedName("url")
		private String url;

		/**
		 * Field and accessors keep the underscored key name used by the reply.
		 */
		@Expose
		@SerializedName("goods_sales_name")
		private String goods_sales_name;

		/** 售价（数字文本） */
		@Expose
		@SerializedName("sale_price")
		private String sale_price;

		/** 由所在列表的 api、method 填入 */
		private String api;

		/**
		 * Like api above, not exposed, and null until it is set from the list's method.
		 */
		private String method;

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getGoods_sales_name() {
			return goods_sales_name;
		}

		public void setGoods_sales_name(String goods_sales_name) {
			this.goods_sales_name = goods_sales_name;
		}

		/**
		 * Returned as text; parse before doing arithmetic, so "12.50" becomes 12.50.
		 */
		public String getSale_price() {
			return sale_price;
		}

		public void setSale_price(String sale_price) {
			this.sale_price = sale_price;
		}

		public String getApi() {
			return api;
		}

		public void setApi(String api) {
			this.api = api;
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}
	}
}
