/*
 * Holds one group of cart lines under a merchant: its goods, type, name, description, activity
 * code and over-limit message. It also holds the flags that tell a basket from a discount
 * activity, the group discount, and the checked and local edit state. Flags are text, so tests
 * compare strings, as in "1".equals(basketMark) or "true".equals(dissatisfy). A missing key leaves
 * null, which such tests treat as false.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 购物车中一个商户下的一组商品: 精选篮筐(basketMark "1"), 满减活动(activityMark "1")或普通商品.
 * dissatisfy 为 "true" 时篮筐未满足条件, 组内商品不能结算.
 */
public class GoodsGroup extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private List<Goods> goodsList;
	/** 分组类型, 与商户类型相同 */
	@Expose
	private String groupType;
	@Expose
	private String groupName;
	/** 活动描述, 可含 HTML */
	@Expose
	private String groupDes;
	/** 活动编号 */
	@Expose
	private String rule;
	/** 超限提示, 没有时为 null */
	@Expose
	private String msg;
	/**
	 * Text rather than boolean. Boolean.parseBoolean returns true only for "true" in any case, and
	 * false for null.
	 */
	@Expose
	private String dissatisfy;
	@Expose
	private String activityMark;
	@Expose
	private String basketMark;
	/** 本组优惠, 如 "20.00" */
	@Expose
	private String orderDiscount;
	/**
	 * A group-level flag read from the reply. setChecked changes only this value, not the checked
	 * flag of each Goods in goodsList.
	 */
	@Expose
	private boolean checked;
	/** 编辑状态的选择 */
	private int modifyFlag = -1;

	public List<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDes() {
		return groupDes;
	}

	public void setGroupDes(String groupDes) {
		this.groupDes = groupDes;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDissatisfy() {
		return dissatisfy;
	}

	public void setDissatisfy(String dissatisfy) {
		this.dissatisfy = dissatisfy;
	}

	public String getActivityMark() {
		return activityMark;
	}

	public void setActivityMark(String activityMark) {
		this.activityMark = activityMark;
	}

	public String getBasketMark() {
		return basketMark;
	}

	public void setBasketMark(String basketMark) {
		this.basketMark = basketMark;
	}

	/**
	 * Text such as "20.00". Parse it with BigDecimal before adding group discounts: "20.00" plus
	 * "5.50" gives 25.50 with no binary rounding.
	 */
	public String getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(String orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Not annotated, so an exposure-only Gson leaves it at -1 from the initializer when the object
	 * comes through its constructor. Only setModifyFlag changes it.
	 */
	public int getModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(int modifyFlag) {
		this.modifyFlag = modifyFlag;
	}
}
