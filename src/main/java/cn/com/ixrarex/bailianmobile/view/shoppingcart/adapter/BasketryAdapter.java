/*
 * Wraps one cart goods group and its item list as a basketry-type GoodsAdapter, so a list view can
 * query row count, titles, positions and check state without knowing the group layout. The item
 * list comes from the constructor and the group from setGroup. Methods that read the group without
 * a null check need setGroup called first. Group-wide check and modify-flag changes are pushed
 * down to every goods in the group's own goods list.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import cn.com.ixrarex.data.entity.Goods;
import cn.com.ixrarex.data.entity.GoodsGroup;

import java.util.List;

public class BasketryAdapter implements GoodsAdapter<Goods> {

	private GoodsGroup goodsGroup;
	private List<Goods> datas;
	private boolean isSplit =false;

	public BasketryAdapter(List<Goods> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public int getType() {
		return GoodsAdapter.TYPE_BASKETRY;
	}

	@Override
	public String getTypeName() {
		return "精选篮筐";
	}

	public List<Goods> getData() {
		return datas;
	}

	public void add(Goods data) {
		if(datas!=null){
			datas.add(data);
		}
	}
	
	public Goods getItem(int pos) {
		return datas!=null ? datas.get(pos):null;
	}
	
	/**
	 * Returns false as soon as the group is marked dissatisfied or any item has zero stock or a
	 * sell bit other than "4", so every item must qualify. An empty list returns true. A stock
	 * string that is not an integer makes parseInt throw.
	 */
	public boolean hasCheckAbleItem(){
		if(goodsGroup.getDissatisfy()!=null&&goodsGroup.getDissatisfy().equals("true")){
			return false;
		}
		for(int i=0;i<datas.size();i++){
			if(Integer.parseInt(datas.get(i).getStor())==0||(!datas.get(i).getProSellBit().equals("4")))
					return false;
		}
		return true;
	}

	@Override
	public String getTitleName() {
		String title;
		// Falls back to the group name when the description is null or the literal text "null".
		if(goodsGroup.getGroupDes()!=null&&!"null".equals(goodsGroup.getGroupDes()))
			title = (goodsGroup.getGroupDes());
		else {
			title = (goodsGroup.getGroupName());
		}
		return title;
	}
	/**
	 * Matches by goods id and line number rather than by reference, so an equal copy of the first
	 * item also counts. An empty or null list gives false.
	 */
	@Override
	public boolean isFirstPosition( Goods goods) {
		return datas!=null&&datas.size()>0 ? 
				datas.get(0).getGoodsId().equals(goods.getGoodsId())&&datas.get(0).getGoodsLineNbr().equals(goods.getGoodsLineNbr()) :false;
	}

	@Override
	public boolean isLastPosition( Goods goods) {
		return datas!=null&&datas.size()>0 ?
				datas.get(datas.size()-1).getGoodsId().equals(goods.getGoodsId())&&datas.get(datas.size()-1).getGoodsLineNbr().equals(goods.getGoodsLineNbr()) :false;
	}

	@Override
	public boolean getGroupModifySelect() {
		return goodsGroup.getModifyFlag()==1;
	}

	/**
	 * True only when the group's dissatisfy text equals "true"; a missing group or flag gives
	 * false.
	 */
	@Override
	public boolean isEfficacy() {
		return goodsGroup!=null&&goodsGroup.getDissatisfy()!=null ?
				goodsGroup.getDissatisfy().equals("true") : false;
	}

	@Override
	public boolean getGroupCheck() {
		return goodsGroup.getChecked();
	}

	@Override
	public void setGroupCheck(boolean check) {
		if(goodsGroup!=null) {
			goodsGroup.setChecked(check);
			for(int i=0;i<goodsGroup.getGoodsList().size();i++){
				goodsGroup.getGoodsList().get(i).setChecked(check);
			}
		}
	}

	@Override
	public String getRule() {
		return goodsGroup.getRule();
	}

	@Override
	public boolean hasMsg() {
		// Any message containing the substring "null" is treated as no message.
		return goodsGroup!=null&&goodsGroup.getMsg()!=null&&!goodsGroup.getMsg().contains("null");
	}

	@Override
	public void setGroupModifyFlag(int flag) {
		if(goodsGroup!=null) {
			goodsGroup.setModifyFlag(flag);
			for(int i=0;i<goodsGroup.getGoodsList().size();i++){
				goodsGroup.getGoodsList().get(i).setModifyFlag(flag);
			}
		}
	}

	public void setGroup(GoodsGroup gp) {
		this.goodsGroup = gp;
	}

	@Override
	public boolean isSplitGroup() {
		return isSplit;
	}

	@Override
	public void setSplitState(boolean split) {
		isSplit =split;
	}

	@Override
	public String getGroupTypeId() {
		return goodsGroup != null ?goodsGroup.getGroupType() :null;
	}

	@Override
	public GoodsGroup getGroup() {
		return goodsGroup;
	}
}
