/*
 * Wraps a copied list of Goods behind the GoodsAdapter interface, optionally tied to a GoodsGroup
 * supplied through setGroup. The split flag set by setSplitState hides the group message and stops
 * any item from counting as the first position. Several getters return fixed false or null values,
 * and the setters for group check and modify flag do nothing.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import cn.com.ixrarex.data.entity.Goods;
import cn.com.ixrarex.data.entity.GoodsGroup;

import java.util.ArrayList;
import java.util.List;

public class NormalGoodsAdapter implements GoodsAdapter<Goods> {

	private List<Goods> datas = new ArrayList<Goods>();
	private GoodsGroup goodsGroup;
	private boolean isSplit=false;

	public NormalGoodsAdapter(List<Goods> goodsList) {
		// The constructor copies the given list, so the caller's list and datas are separate
		// afterwards.
		datas.addAll(goodsList);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public String getTypeName() {
		return null;
	}

	@Override
	public List<Goods> getData() {
		return datas;
	}

	@Override
	public void add(Goods data) {
		if (datas != null) {
			datas.add(data);
		}
	}

	@Override
	public Goods getItem(int pos) {
		return datas != null ? datas.get(pos) : null;
	}

	@Override
	public boolean hasCheckAbleItem() {
		boolean flag = false;
		for (int i = 0; i < datas.size(); i++) {
			// An item counts as checkable when its stock string parses above zero and its
			// ProSellBit equals "4"; the loop stops at the first such item.
			if (Integer.parseInt(datas.get(i).getStor()) > 0 && datas.get(i).getProSellBit().equals("4")) {
				flag = true;
				break;
			}

		}
		return flag;
	}

	@Override
	public String getTitleName() {
		return null;
	}

	@Override
	public boolean isFirstPosition(Goods a) {
		// Items match on both goods id and line number, so two lines of the same goods are told
		// apart; while split, this is always false.
		return datas != null && datas.size() > 0&&!isSplit?datas.get(0).getGoodsId().equals(a.getGoodsId())&&datas.get(0).getGoodsLineNbr().equals(a.getGoodsLineNbr()):false;
	}

	@Override
	public boolean isLastPosition(Goods a) {
		// Unlike isFirstPosition, this ignores the split flag.
		return datas != null && datas.size() > 0?datas.get(datas.size()-1).getGoodsId().equals(a.getGoodsId())&&datas.get(datas.size()-1).getGoodsLineNbr().equals(a.getGoodsLineNbr()):false;
	}


	@Override
	public boolean getGroupModifySelect() {
		return false;
	}

	@Override
	public void setGroupModifyFlag(int flag) {
		
	}

	@Override
	public boolean isEfficacy() {
		return false;
	}

	@Override
	public boolean getGroupCheck() {
		return false;
	}

	@Override
	public void setGroupCheck(boolean flag) {
		
	}

	@Override
	public String getRule() {
		return null;
	}

	@Override
	public boolean hasMsg() {
		// A message counts only when a group is set, the adapter is not split, and the message is
		// non-null and does not contain the substring "null".
		return (goodsGroup != null)&&!isSplit && goodsGroup.getMsg() != null
				&& !goodsGroup.getMsg().contains("null");
	}

	@Override
	public boolean isSplitGroup() {
		return isSplit;
	}

	@Override
	public void setSplitState(boolean is) {
		isSplit=is;
	}

	

	@Override
	public String getGroupTypeId() {
		// Returns null until setGroup has supplied a group.
		return goodsGroup!=null?goodsGroup.getGroupType():null;
	}
	
	public void setGroup(GoodsGroup gp){
		goodsGroup=gp;
	}

	@Override
	public GoodsGroup getGroup() {
		return goodsGroup;
	}


}
