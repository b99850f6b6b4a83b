/*
 * Holds one flash-sale block as parsed: its goods and its time slots, both nested Serializable
 * types, so the whole object serializes like any BLEntity.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 首页抢购活动（请求228 的 bActivity 中的一项）：活动商品与活动时段。
 * BLHomeResourcesID 把 bActivity 的每一项以普通 Gson 转成本类。
 */
public class BLBActivity extends BLEntity {

	/**
	 * These explicit serial numbers must stay unchanged for copies already serialized to keep
	 * deserializing.
	 */
	private static final long serialVersionUID = 3412980563381402731L;

	/** 活动商品 */
	@Expose
	private List<GoodsList> goodsList;

	/** 活动时段，首页只看第一段的结束时间 */
	@Expose
	private List<TimeList> timeList;

	/**
	 * Null, not empty, when the item has no goodsList key.
	 */
	public List<GoodsList> getGoodsList() {
		return goodsList;
	}

	public List<TimeList> getTimeList() {
		return timeList;
	}

	/**
	 * 活动商品。价格可能是数字或文本，取 toString 后按小数解析。
	 */
	public static class GoodsList implements Serializable {

		private static final long serialVersionUID = -2286474921013567650L;

		@Expose
		private String goodsCode;

		@Expose
		private String goodsName;

		/** 商品图片地址 */
		@Expose
		private String goodsPic;

		/** 抢购价 */
		@Expose
		private Object actPrice;

		/** 原价（划线价） */
		@Expose
		private Object goodsPrice;

		public String getGoodsCode() {
			return goodsCode;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public String getGoodsPic() {
			return goodsPic;
		}

		/**
		 * With an Object field, Gson gives a Double for a JSON number and a String for text, so
		 * 9.9 sent as a number arrives as Double 9.9.
		 */
		public Object getActPrice() {
			return actPrice;
		}

		public Object getGoodsPrice() {
			return goodsPrice;
		}
	}

	/**
	 * 活动时段，结束时间格式 yyyy-MM-dd HH:mm:ss。
	 */
	public static class TimeList implements Serializable {

		private static final long serialVersionUID = 6093164377870741052L;

		/**
		 * Kept as text; any conversion to a time happens in the reader, so a malformed value shows
		 * up only there.
		 */
		@Expose
		private String endDate;

		public String getEndDate() {
			return endDate;
		}
	}
}
