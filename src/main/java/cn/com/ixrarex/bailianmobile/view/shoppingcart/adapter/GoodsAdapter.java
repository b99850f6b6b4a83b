/*
 * Contract shared by the cart group adapters. Each reports a type constant, its items, its title,
 * position tests, and group-level check, modify and message state, so a cart list can render every
 * group type the same way.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import cn.com.ixrarex.data.entity.GoodsGroup;

import java.util.List;

/**
 * 1为满减，2为精选篮筐，3为组合套装，4为普通商品
 */
public interface GoodsAdapter<T> {

	/**
	 * Values returned by getType; the interface comment lists them as full reduction, basketry,
	 * combination set and normal goods.
	 */
	int TYPE_CUT_WHEN_FULL = 1;
	int TYPE_BASKETRY = 2;
	int TYPE_COMPOSE = 3;
	int TYPE_NORMAL = 4;
	
/**
 * 获取子项数量
 */
	int getCount();

/**
 *  获取组类别
 */
	int getType();

	String getTypeName();

	String getGroupTypeId();
	/**
	 * 获取子项列表
	 */
	List<T> getData();

	void add(T data);

	T getItem(int pos);
	/**
	 * 	是否有在售商品
	 */
	boolean hasCheckAbleItem();

	String getTitleName();

	boolean isFirstPosition( T goods);

	boolean isLastPosition(T goods);
	//是否参与活动
	boolean getGroupModifySelect();
	void setGroupModifyFlag(int flag);
	boolean isEfficacy();
	boolean getGroupCheck();
	void setGroupCheck(boolean check);

	String getRule();

	boolean hasMsg();

	GoodsGroup getGroup();

	boolean isSplitGroup();

	void setSplitState(boolean split);

}
