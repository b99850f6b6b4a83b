/*
 * Presents one combination-set goods as a single cart row whose parts are its sub-goods. The
 * constructor prepares the sub-goods and adjusts the parent. After that, every group-level query
 * and setter acts on the parent goods. The optional group set through setGroup supplies only the
 * group type id and getGroup. Rule, message and split state are fixed answers for this type.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import cn.com.ixrarex.data.entity.Goods;
import cn.com.ixrarex.data.entity.GoodsGroup;

import java.util.ArrayList;
import java.util.List;

public class ComposeGoodsAdapter implements GoodsAdapter<Goods> {

	private Goods parentGood;
	private List<Goods> datas;
	private GoodsGroup goodsGroup;

	/**
	 * Mutates the passed goods: each sub-goods takes the parent's line number, so position checks
	 * that match on id and line number work. The parent's stock becomes the lowest stock among
	 * parent and sub-goods; for example, a parent at 10 with parts at 4 and 7 ends at 4. With no
	 * sub-goods list, the data stays empty and the parent stock is untouched.
	 */
	public ComposeGoodsAdapter(Goods data) {
		this.parentGood = data;
		datas = new ArrayList<Goods>();
		int minStor = Integer.parseInt(data.getStor());
		List<Goods> goodses = data.getSubGoodsList();
		if(goodses !=null) {
			for(int i=0;i<goodses.size();i++){
				goodses.get(i).setGoodsLineNbr(data.getGoodsLineNbr());
				int stor=Integer.parseInt(goodses.get(i).getStor());
				if(stor<minStor){
					minStor=stor;
				}
			}
			data.setStor(minStor+"");
			datas.addAll(goodses);
		}
	}

	public Goods getParentGood() {
		return parentGood;
	}

	/**
	 * The whole set occupies one row however many sub-goods it holds.
	 */
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public int getType() {
		return GoodsAdapter.TYPE_COMPOSE;
	}

	@Override
	public String getTypeName() {
		return "组合套装";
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

	/**
	 * Every sub-goods must have nonzero stock and sell bit "4"; an empty list returns true.
	 */
	@Override
	public boolean hasCheckAbleItem() {
		for(int i=0;i<datas.size();i++){
				if(Integer.parseInt(datas.get(i).getStor())==0||(!datas.get(i).getProSellBit().equals("4")))
					return false;
		}
		return true;
	}

	@Override
	public String getTitleName() {
		return parentGood != null ? parentGood.getGoodsName():null;
	}

	@Override
	public boolean isFirstPosition(Goods goods) {
		return datas != null && datas.size() > 0 ?
				datas.get(0).getGoodsId().equals(goods.getGoodsId()) && datas.get(0).getGoodsLineNbr().equals(goods.getGoodsLineNbr()) : false;
	}

	@Override
	public boolean isLastPosition(Goods goods) {
		return datas != null && datas.size() > 0 ?
				datas.get(datas.size() - 1).getGoodsId().equals(goods.getGoodsId()) && datas.get(datas.size() - 1).getGoodsLineNbr().equals(goods.getGoodsLineNbr()) : false;
	}

	@Override
	public boolean getGroupModifySelect() {
		return parentGood != null ?parentGood.getModifyFlag()==1 : false;
	}

	@Override
	public void setGroupModifyFlag(int flag) {
		if(parentGood!=null)
		 parentGood.setModifyFlag(flag);
	}

	/**
	 * True when the parent's sell bit is not "4" or its stock is 0. After construction, that stock
	 * is the minimum over the parent and its parts.
	 */
	@Override
	public boolean isEfficacy() {
		return parentGood != null && (!parentGood.getProSellBit().equals("4") || Integer.parseInt(parentGood.getStor()) == 0);
	}

	@Override
	public boolean getGroupCheck() {
		return parentGood != null ? parentGood.getChecked() : false;
	}

	@Override
	public void setGroupCheck(boolean check) {
		if (parentGood != null)
			parentGood.setChecked(check);
	}

	@Override
	public String getRule() {
		return null;
	}

	@Override
	public boolean hasMsg() {
		return false;
	}

	@Override
	public boolean isSplitGroup() {
		return false;
	}

	@Override
	public void setSplitState(boolean split) {
	}

	@Override
	public String getGroupTypeId() {
		return goodsGroup!=null ?goodsGroup.getGroupType() :null;
	}

	public void setGroup(GoodsGroup gp) {
		this.goodsGroup = gp;
	}

	@Override
	public GoodsGroup getGroup() {
		return goodsGroup;
	}
}
