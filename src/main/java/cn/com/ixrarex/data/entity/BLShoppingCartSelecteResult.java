/*
 * Holds the parsed response for a shopping-cart selection as plain Gson-mapped data with no logic
 * of its own. The outer object carries order-level totals as strings, a list of SelectedGoodsGroup
 * entries that each hold their own list of SelectedGoods, one CouponUsedInfo, and lists of
 * CouponGain and PopDetail. Every field is marked @Expose, which matters only when the Gson
 * instance is built with excludeFieldsWithoutExposeAnnotation; a default Gson maps these fields
 * either way. Under Gson's reflective mapping the fields are filled directly, so the getters and
 * setters serve callers and do no conversion or validation.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BLShoppingCartSelecteResult extends BLEntity
{

	/**
	 * One coupon entry in the couponGains list; amounts, counts and validity times stay as strings
	 * exactly as received, so any numeric or date handling is left to the caller.
	 */
	public static class CouponGain
	{
		/**
		 * A cipher field also appears in CouponUsedInfo and PopDetail; no code here reads, checks
		 * or links these values, they are only carried from parse to caller.
		 */
		@Expose
		private String cipher;
		@Expose
		private String gainId;
		@Expose
		private String couponName;
		@Expose
		private String offsetAmount;
		@Expose
		private String couponNum;
		@Expose
		private String effectiveTime;
		@Expose
		private String expireTime;

		/**
		 * Kept as a raw String array, unlike the List fields elsewhere; it stays null when the
		 * response omits it and becomes an empty array when the response sends an empty JSON
		 * array.
		 */
		@Expose
		private String[] groupList;

		public String getCipher()
		{
			return cipher;
		}

		public void setCipher(String cipher)
		{
			this.cipher = cipher;
		}

		public String getGainId()
		{
			return gainId;
		}

		public void setGainId(String gainId)
		{
			this.gainId = gainId;
		}

		public String getCouponName()
		{
			return couponName;
		}

		public void setCouponName(String couponName)
		{
			this.couponName = couponName;
		}

		public String getOffsetAmount()
		{
			return offsetAmount;
		}

		public void setOffsetAmount(String offsetAmount)
		{
			this.offsetAmount = offsetAmount;
		}

		public String getCouponNum()
		{
			return couponNum;
		}

		public void setCouponNum(String couponNum)
		{
			this.couponNum = couponNum;
		}

		public String getEffectiveTime()
		{
			return effectiveTime;
		}

		public void setEffectiveTime(String effectiveTime)
		{
			this.effectiveTime = effectiveTime;
		}

		public String getExpireTime()
		{
			return expireTime;
		}

		public void setExpireTime(String expireTime)
		{
			this.expireTime = expireTime;
		}

		/**
		 * Returns the stored array itself, so a caller writing into it changes this entry.
		 */
		public String[] getGroupList()
		{
			return groupList;
		}

		public void setGroupList(String[] groupList)
		{
			this.groupList = groupList;
		}
	}

	/**
	 * A single object, not a list, on the outer result describing coupons applied to the order,
	 * with the total as a string and the used items as a String array.
	 */
	public static class CouponUsedInfo
	{
		@Expose
		private String cipher;
		@Expose
		private String totalCouponAmount;
		/**
		 * Same array handling as CouponGain.groupList: null if absent, and the getter hands out
		 * the live array.
		 */
		@Expose
		private String[] couponUsedList;

		public String getCipher()
		{
			return cipher;
		}

		public void setCipher(String cipher)
		{
			this.cipher = cipher;
		}

		public String getTotalCouponAmount()
		{
			return totalCouponAmount;
		}

		public void setTotalCouponAmount(String totalCouponAmount)
		{
			this.totalCouponAmount = totalCouponAmount;
		}

		public String[] getCouponUsedList()
		{
			return couponUsedList;
		}

		public void setCouponUsedList(String[] couponUsedList)
		{
			this.couponUsedList = couponUsedList;
		}
	}

	/**
	 * One entry of popDetails; isMatch, popType and discountAmount are all text, and nothing in
	 * this class interprets them.
	 */
	public static class PopDetail
	{
		@Expose
		private String activityId;

		@Expose
		private String ticketNo;

		@Expose
		private String popRuleId;

		@Expose
		private String popType;
		@Expose
		private String popName;

		@Expose
		private String cipher;

		@Expose
		private String isMatch;
		@Expose
		private String popDesc;
		@Expose
		private String discountAmount;

		public String getCipher()
		{
			return cipher;
		}

		public void setCipher(String cipher)
		{
			this.cipher = cipher;
		}

		public String getActivityId()
		{
			return activityId;
		}

		public void setActivityId(String activityId)
		{
			this.activityId = activityId;
		}

		public String getPopRuleId()
		{
			return popRuleId;
		}

		public void setPopRuleId(String popRuleId)
		{
			this.popRuleId = popRuleId;
		}

		public String getPopType()
		{
			return popType;
		}

		public void setPopType(String popType)
		{
			this.popType = popType;
		}

		public String getPopName()
		{
			return popName;
		}

		public void setPopName(String popName)
		{
			this.popName = popName;
		}

		public String getDiscountAmount()
		{
			return discountAmount;
		}

		public void setDiscountAmount(String discountAmount)
		{
			this.discountAmount = discountAmount;
		}

		public String getTicketNo()
		{
			return ticketNo;
		}

		public void setTicketNo(String ticketNo)
		{
			this.ticketNo = ticketNo;
		}

		public String getIsMatch()
		{
			return isMatch;
		}

		public void setIsMatch(String isMatch)
		{
			this.isMatch = isMatch;
		}

		public String getPopDesc()
		{
			return popDesc;
		}

		public void setPopDesc(String popDesc)
		{
			this.popDesc = popDesc;
		}
	}

	/**
	 * One group of goodsGroupList; its goodsList holds the group's SelectedGoods, and its
	 * orderAmount is the group's own string, separate from the outer orderAmount, which nothing in
	 * this file derives from the groups.
	 */
	public static class SelectedGoodsGroup
	{
		@Expose
		private List<SelectedGoods> goodsList;
		@Expose
		private String groupId;
		@Expose
		private String groupName;
		@Expose
		private String orderAmount;

		@Expose
		private String comName;

		@Expose
		private String goodsClassName;
		
		/**
		 * Kept as a String rather than a boolean, so the raw text from the response passes through
		 * and any flag test is left to the caller.
		 */
		@Expose
		private String isTakenBySelf;
		
		@Expose
		private String promationGroupId;

		public List<SelectedGoods> getGoodsList()
		{
			return goodsList;
		}

		public void setGoodsList(List<SelectedGoods> goodsList)
		{
			this.goodsList = goodsList;
		}

		public String getGroupId()
		{
			return groupId;
		}

		public void setGroupId(String groupId)
		{
			this.groupId = groupId;
		}

		public String getGroupName()
		{
			return groupName;
		}

		public void setGroupName(String groupName)
		{
			this.groupName = groupName;
		}

		public String getOrderAmount()
		{
			return orderAmount;
		}

		public void setOrderAmount(String orderAmount)
		{
			this.orderAmount = orderAmount;
		}

		public String getComName()
		{
			return comName;
		}

		public void setComName(String comName)
		{
			this.comName = comName;
		}

		public String getGoodsClassName()
		{
			return goodsClassName;
		}

		public void setGoodsClassName(String goodsClassName)
		{
			this.goodsClassName = goodsClassName;
		}

		public String getIsTakenBySelf()
		{
			return isTakenBySelf;
		}

		public void setIsTakenBySelf(String isTakenBySelf)
		{
			this.isTakenBySelf = isTakenBySelf;
		}

		public String getPromationGroupId()
		{
			return promationGroupId;
		}

		public void setPromationGroupId(String promationGroupId)
		{
			this.promationGroupId = promationGroupId;
		}

		/**
		 * Nested inside SelectedGoodsGroup, so outside code names it
		 * SelectedGoodsGroup.SelectedGoods. Its groupId, comName and goodsClassName repeat the
		 * names of group fields, but the two levels are filled independently and no code keeps
		 * them matching.
		 */
		public static class SelectedGoods
		{
			@Expose
			private String goodsId;
			@Expose
			private String goodsName;

			@Expose
			private String comsGoodsCode;

			@Expose
			private String goodsClassName;
			@Expose
			private String groupId;
			@Expose
			private String comName;

			public String getGoodsId()
			{
				return goodsId;
			}

			public void setGoodsId(String goodsId)
			{
				this.goodsId = goodsId;
			}

			public String getComsGoodsCode()
			{
				return comsGoodsCode;
			}

			public void setComsGoodsCode(String comsGoodsCode)
			{
				this.comsGoodsCode = comsGoodsCode;
			}

			public String getGoodsName()
			{
				return goodsName;
			}

			public void setGoodsName(String goodsName)
			{
				this.goodsName = goodsName;
			}

			public String getGoodsClassName()
			{
				return goodsClassName;
			}

			public void setGoodsClassName(String goodsClassName)
			{
				this.goodsClassName = goodsClassName;
			}

			public String getGroupId()
			{
				return groupId;
			}

			public void setGroupId(String groupId)
			{
				this.groupId = groupId;
			}

			public String getComName()
			{
				return comName;
			}

			public void setComName(String comName)
			{
				this.comName = comName;
			}
		}
	}

	/**
	 * Order-level totals are strings as received; none is computed here, so for example orderPay
	 * is never checked against orderAmount, orderDiscount, ticketMoney or deliveryCharge.
	 */
	@Expose
	private String orderAmount;
	@Expose
	private String orderDiscount;
	@Expose
	private String ticketMoney;
	@Expose
	private String deliveryCharge;
	@Expose
	private String orderPay;
	@Expose
	private String totalGoodsNum;
	@Expose
	private String totalTariffMoney;

	@Expose
	private String groupType;
	/**
	 * These lists stay null, not empty, when the response omits them, so callers iterating
	 * goodsGroupList, couponGains or popDetails need a null check.
	 */
	@Expose
	private List<SelectedGoodsGroup> goodsGroupList;
	@Expose
	private CouponUsedInfo couponUsedInfo;
	@Expose
	private List<CouponGain> couponGains;
	@Expose
	private List<PopDetail> popDetails;

	public String getOrderAmount()
	{
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount)
	{
		this.orderAmount = orderAmount;
	}

	public String getOrderDiscount()
	{
		return orderDiscount;
	}

	public void setOrderDiscount(String orderDiscount)
	{
		this.orderDiscount = orderDiscount;
	}

	public String getTicketMoney()
	{
		return ticketMoney;
	}

	public void setTicketMoney(String ticketMoney)
	{
		this.ticketMoney = ticketMoney;
	}

	public String getDeliveryCharge()
	{
		return deliveryCharge;
	}

	public void setDeliveryCharge(String deliveryCharge)
	{
		this.deliveryCharge = deliveryCharge;
	}

	public String getOrderPay()
	{
		return orderPay;
	}

	public void setOrderPay(String orderPay)
	{
		this.orderPay = orderPay;
	}

	public String getTotalGoodsNum()
	{
		return totalGoodsNum;
	}

	public void setTotalGoodsNum(String totalGoodsNum)
	{
		this.totalGoodsNum = totalGoodsNum;
	}

	public String getTotalTariffMoney()
	{
		return totalTariffMoney;
	}

	public void setTotalTariffMoney(String totalTariffMoney)
	{
		this.totalTariffMoney = totalTariffMoney;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
	}

	public List<SelectedGoodsGroup> getGoodsGroupList()
	{
		return goodsGroupList;
	}

	public void setGoodsGroupList(List<SelectedGoodsGroup> goodsGroupList)
	{
		this.goodsGroupList = goodsGroupList;
	}

	public CouponUsedInfo getCouponUsedInfo()
	{
		return couponUsedInfo;
	}

	public void setCouponUsedInfo(CouponUsedInfo couponUsedInfo)
	{
		this.couponUsedInfo = couponUsedInfo;
	}

	public List<CouponGain> getCouponGains()
	{
		return couponGains;
	}

	public void setCouponGains(List<CouponGain> couponGains)
	{
		this.couponGains = couponGains;
	}

	public List<PopDetail> getPopDetails()
	{
		return popDetails;
	}

	public void setPopDetails(List<PopDetail> popDetails)
	{
		this.popDetails = popDetails;
	}
}
