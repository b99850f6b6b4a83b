/*
 * Describes items grouped for payment: ordercollection is a list of Collection objects, each
 * holding a goodsList of CGoods with prices and picture link as strings and the quantity as an
 * int. categorykey sits beside the list. No method computes anything; data only passes between
 * Gson mapping and callers.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BlCommodityToPay
{

	public static class CGoods
	{
		@Expose
		private String salePrice;
		@Expose
		private String goodsPicUrl;
		@Expose
		private String originalPrice;
		@Expose
		private String goodsId;
		@Expose
		private String goodsName;
		/**
		 * As a primitive int, goodsNumber reads 0, not null, when the response omits it.
		 */
		@Expose
		private int goodsNumber;

		public int getGoodsNumber()
		{
			return goodsNumber;
		}

		public void setGoodsNumber(int goodsNumber)
		{
			this.goodsNumber = goodsNumber;
		}

		public String getSalePrice()
		{
			return salePrice;
		}

		public void setSalePrice(String salePrice)
		{
			this.salePrice = salePrice;
		}

		public String getGoodsPicUrl()
		{
			return goodsPicUrl;
		}

		public void setGoodsPicUrl(String goodsPicUrl)
		{
			this.goodsPicUrl = goodsPicUrl;
		}

		public String getOriginalPrice()
		{
			return originalPrice;
		}

		public void setOriginalPrice(String originalPrice)
		{
			this.originalPrice = originalPrice;
		}

		public String getGoodsId()
		{
			return goodsId;
		}

		public void setGoodsId(String goodsId)
		{
			this.goodsId = goodsId;
		}

		public String getGoodsName()
		{
			return goodsName;
		}

		public void setGoodsName(String goodsName)
		{
			this.goodsName = goodsName;
		}
	}

	/**
	 * This nested type is the one List<Collection> below refers to; java.util.Collection is not
	 * imported, so the name never means that interface in this file.
	 */
	public static class Collection
	{
		@Expose
		List<CGoods> goodsList;

		public List<CGoods> getGoodsList()
		{
			return goodsList;
		}

		public void setGoodsList(List<CGoods> goodsList)
		{
			this.goodsList = goodsList;
		}
	}

	@Expose
	private List<Collection> ordercollection;
	@Expose
	private String categorykey;

	public String getCategorykey()
	{
		return categorykey;
	}

	public void setCategorykey(String categorykey)
	{
		this.categorykey = categorykey;
	}

	public List<Collection> getOrdercollection()
	{
		return ordercollection;
	}

	public void setOrdercollection(List<Collection> ordercollection)
	{
		this.ordercollection = ordercollection;
	}
}
