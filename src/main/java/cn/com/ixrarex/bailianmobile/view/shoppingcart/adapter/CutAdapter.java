/*
 * Wraps a full-reduction cart group and its item list as a GoodsAdapter. Items come from the
 * constructor and the group from setGroup. Title, modify-select and efficacy read the group
 * without a null check, so setGroup must come first. This adapter holds no group-level check
 * state: getGroupCheck is always false, and the setters for check and modify flag do nothing.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import cn.com.ixrarex.data.entity.Goods;
import cn.com.ixrarex.data.entity.GoodsGroup;

import java.util.List;

public class CutAdapter implements GoodsAdapter<Goods> {


    private GoodsGroup goodsGroup;
    private List<Goods> datas;
    boolean isSplit = false;

    public CutAdapter(List<Goods> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public int getType() {
        return GoodsAdapter.TYPE_CUT_WHEN_FULL;
    }

    @Override
    public String getTypeName() {
        return "满减";
    }

    public List<Goods> getData() {
        return datas;
    }

    public void add(Goods data) {
        if (datas != null) {
            datas.add(data);
        }
    }

    public Goods getItem(int pos) {
        return datas != null ? datas.get(pos) : null;
    }

    /**
     * Returns true as soon as one item has stock above 0 and sell bit "4", so a single such item
     * suffices. An empty list returns false.
     */
    public boolean hasCheckAbleItem() {
        for (int i = 0; i < datas.size(); i++) {
            if (Integer.parseInt(datas.get(i).getStor()) > 0 && datas.get(i).getProSellBit().equals("4"))
                return true;
        }
        return false;
    }

    @Override
    public String getTitleName() {
        String title;
        // Falls back to the group name when the description is null or the literal text "null".
        if (goodsGroup.getGroupDes() != null && !"null".equals(goodsGroup.getGroupDes()))
            title = (goodsGroup.getGroupDes());
        else {
            title = (goodsGroup.getGroupName());
        }
        return title;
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
        return goodsGroup.getModifyFlag() == 1;
    }

    /**
     * Compares the discount text exactly with "0.00", so any other text, including "0" or "0.0",
     * counts as effective. A null discount throws.
     */
    @Override
    public boolean isEfficacy() {
        return !goodsGroup.getOrderDiscount().equals("0.00");
    }

    @Override
    public boolean getGroupCheck() {
        return false;
    }

    @Override
    public void setGroupCheck(boolean check) {

    }

    @Override
    public String getRule() {
        return null;
    }

    @Override
    public boolean hasMsg() {
        // Any message containing the substring "null" is treated as no message.
        return goodsGroup != null && goodsGroup.getMsg() != null && !goodsGroup.getMsg().contains("null");
    }

    @Override
    public boolean isSplitGroup() {
        // The split state is only stored here for callers to read back.
        return isSplit;
    }

    @Override
    public void setSplitState(boolean split) {
        isSplit = split;
    }

    @Override
    public String getGroupTypeId() {
        return goodsGroup!=null ?goodsGroup.getGroupType() :null;
    }

    @Override
    public void setGroupModifyFlag(int flag) {
    }

    public void setGroup(GoodsGroup gp) {
        this.goodsGroup = gp;
    }

    @Override
    public GoodsGroup getGroup() {
        return goodsGroup;
    }
}
