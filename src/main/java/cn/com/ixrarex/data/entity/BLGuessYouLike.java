/*
 * Holds one page of recommended products together with the api and method values that name their
 * source. Gson fills api, method and goodsList from the reply. The per-item api and method carry
 * no @Expose, so an exposure-only Gson never reads or writes them, and they stay null until a
 * caller copies the page values in through the setters.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 猜你喜欢（请求242，一页推荐商品）。api、method 标明推荐来源，
 * HomeGuessYouLikeViewModel 把它们抄到每个商品上，点击商品时随埋点上报。
 */
public class BLGuessYouLike extends BLEntity {

	private static final long serialVersionUID = -1968213532478519637L;

	@Expose
	private String api;

	@Expose
	private String method;

	@Expose
	private List<GoodsList> goodsList;

	public String getApi() {
		return api;
	}

	public String getMethod() {
		return method;
	}

	public List<GoodsList> getGoodsList() {
		return goodsList;
	}

	/**
	 * 推荐商品：编号、图片、名称、售价与市场价（数字文本）。
	 */
	public static class GoodsList implements Serializable {

		private static final long serialVersionUID = 5530915872300911870L;

		/** 商品编号 */
		@Expose
		private String sid;

		/** 商品图片地址 */
		@Expose
		private String url;

		@Expose
		private String goods_sales_name;

		/**
		 * Prices stay as the received text, so parse them before comparing. As strings "9.00"
		 * sorts after "10.00".
		 */
		@Expose
		private String sale_price;

		@Expose
		private String market_price;

		/** 由所在页的 api、method 填入 */
		private String api;

		/**
		 * Filled the same way as api; null until setMethod is called.
		 */
		private String method;

		public String getSid() {
			return sid;
		}

		public String getUrl() {
			return url;
		}

		public String getGoods_sales_name() {
			return goods_sales_name;
		}

		public String getSale_price() {
			return sale_price;
		}

		public String getMarket_price() {
			return market_price;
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
