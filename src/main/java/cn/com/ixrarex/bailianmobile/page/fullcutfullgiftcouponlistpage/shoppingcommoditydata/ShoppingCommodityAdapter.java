/*
 * Shows the commodities of a shopping list as rows and turns taps on each row's plus and minus
 * icons into quantity changes. getView binds each row from the shared list and attaches the tap
 * handlers. Each handler updates the row's ShoppingCommodity, then calls modifyShoppingCart, then
 * rebinds all rows with notifyDataSetChanged. Dropping a row to zero takes two minus taps: the
 * first shows a delete confirmation for three seconds, and the second removes the row.
 * modifyShoppingCart keeps one BLModifyGoods per row position in shoppingMap and hands every
 * recorded entry to the registered listener.
 */
package cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.shoppingcommoditydata;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SidesUtiles;
import cn.com.ixrarex.data.entity.BLModifyGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShoppingCommodityAdapter extends BaseAdapter{
    private List<ShoppingCommodity> list;
    private Context context;
    //要删除的商品项
    private int tag=-1;
    /**
     * Holds, under the single key "TAG", the confirmation view shown most recently, so that
     * opening a confirmation on one row can hide the one on another. The tag field above keeps
     * that row's position, so rebinding does not hide it.
     */
    private HashMap<String,View> thMap=new HashMap<String, View>();
    /**
     * Keyed by row position as a string. It collects one entry for every row touched so far, and
     * the whole set is sent on each plus or minus tap.
     */
    private HashMap<String,BLModifyGoods> shoppingMap=new HashMap<String, BLModifyGoods>();
    /**
     * Stays null until setOnDataRequestForShoppingCart is called; until then taps change the list
     * but nothing is recorded or sent.
     */
    private OnDataRequestForShoppingCart onDataRequestForShoppingCart;

    public ShoppingCommodityAdapter(Context context, List<ShoppingCommodity> list){
        this.list=list;
        this.context=context;
    }
    /**
     * A null list gives zero rows rather than an exception.
     */
    @Override
    public int getCount() {
        return list==null? 0:list.size();
    }

    /**
     * Returns the boxed position, not the ShoppingCommodity at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row views are recycled: a fresh view is inflated only when convertView is null, and its
     * child views are cached in a ViewHolder stored as the view's tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        if(convertView==null){
            convertView=View.inflate(context, R.layout.item_shopping_commodity,null);
            mViewHolder=new ViewHolder();
            mViewHolder.mj_shopping_name=(TextView) convertView.findViewById(R.id.mj_shopping_name);
            mViewHolder.mj_shopping_numb=(TextView) convertView.findViewById(R.id.mj_shopping_numb);
            mViewHolder.mj_shopping_price=(TextView) convertView.findViewById(R.id.mj_shopping_price);
            mViewHolder.mj_iv_sale=(ImageView) convertView.findViewById(R.id.mj_iv_sale);
            mViewHolder.mj_iv_fare=(ImageView) convertView.findViewById(R.id.mj_iv_fare);
            mViewHolder.delete_determination=(TextView) convertView.findViewById(R.id.delete_determination);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder=(ViewHolder) convertView.getTag();
        }
        String name=list.get(position).getName();
        String price=list.get(position).getPrice();
        // The model keeps the count as a string, which must hold a decimal integer or parseInt
        // throws NumberFormatException.
        int numb=Integer.parseInt(list.get(position).getNumb());
        mViewHolder.mj_shopping_name.setText(name);
        mViewHolder.mj_shopping_numb.setText(numb+"");
        mViewHolder.mj_shopping_price.setText(price);
        // Only the row whose position equals tag may keep its confirmation visible; on any other
        // row a recycled view's confirmation is hidden.
        if(position!=tag){
            mViewHolder.delete_determination.setVisibility(View.GONE);
        }
        // The anonymous listeners below need a final reference to this row's holder.
        final ViewHolder holder=mViewHolder;
        // Reads the count from the displayed text, adds one and caps it at 99. For example, 98
        // becomes 99 and shows the limit toast; 99 becomes 100, is clamped back to 99 and shows
        // the toast again.
        mViewHolder.mj_iv_fare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim=holder.mj_shopping_numb.getText().toString().trim();
                int numb=Integer.parseInt(trim);
                numb++;
                if(numb>99){
                    numb=99;
                }
                if(numb==99){
                    SidesUtiles.showToast(context,"最多99件商品");
                }
                list.get(position).setNumb(numb+"");
                modifyShoppingCart(position,list.get(position));
                notifyDataSetChanged();
            }
        });
        // With a count of 2 or more, the count drops by one. With a count of 1, the first tap only
        // shows the confirmation. A second tap while the confirmation is still visible sets the
        // count to "0" and removes the row.
        mViewHolder.mj_iv_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim=holder.mj_shopping_numb.getText().toString().trim();
                int numb=Integer.parseInt(trim);
                numb--;
                // The row is read before it may leave the list.
                ShoppingCommodity commodity=list.get(position);
                if(numb<1){
                    if(holder.delete_determination.getVisibility()==View.VISIBLE){
                        commodity.setNumb("0");
                        list.remove(position);
                        SidesUtiles.showToast(context,"删除商品成功");
                        holder.delete_determination.setVisibility(View.GONE);
                    }else{
                        // Hides any confirmation left open on another row before this row's
                        // confirmation is recorded as the current one.
                        if(thMap.get("TAG")!=null){
                            thMap.get("TAG").setVisibility(View.GONE);
                        }
                        thMap.put("TAG",holder.delete_determination);
                        tag=position;
                        holder.delete_determination.setVisibility(View.VISIBLE);
                        //3秒后取消删除按钮
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.delete_determination.setVisibility(View.GONE);
                            }
                        },3000);
                    }
                }else{
                    // The count is still at least 1, so the decremented value is written back to
                    // the model.
                    list.get(position).setNumb(numb+"");
                }
                // This also runs after the first tap on a count of 1, which sends the unchanged
                // count of 1.
                modifyShoppingCart(position,commodity);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    //修改商品的数量
    private void modifyShoppingCart(int position,ShoppingCommodity commodity){
        // shoppingMap is only updated while a listener is set.
        if(onDataRequestForShoppingCart!=null){
            List<BLModifyGoods> goods=new ArrayList<BLModifyGoods>();
            BLModifyGoods blmg;
            // Reuses the entry recorded earlier for this position, so repeated taps on one row
            // overwrite a single object rather than adding duplicates.
            if(shoppingMap.get(""+position)==null){
                blmg=new BLModifyGoods();
            }else{
                blmg=shoppingMap.get(""+position);
            }
            blmg.setGoodsName(commodity.getName());
            blmg.setGoodsId(commodity.getGoodsID());
            blmg.setGoodsLineNbr(commodity.getGoodsLineNbr());
            // The count after this tap: 0 for a removed row.
            blmg.setGoodsNumber(commodity.getNumb());
            shoppingMap.put(""+position,blmg);
            // Gathers every entry recorded so far, not just this row's. The order follows HashMap
            // iteration and is not guaranteed to match row order.
            Iterator iterator = shoppingMap.keySet().iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                goods.add(shoppingMap.get(object));
            }
            onDataRequestForShoppingCart.operationOfShoppingCartData(goods);
        }
    }

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById calls.
     */
    private class ViewHolder{
        TextView mj_shopping_name;
        TextView mj_shopping_numb;
        TextView mj_shopping_price;
        ImageView mj_iv_sale;
        ImageView mj_iv_fare;
        TextView delete_determination;
    }

    public OnDataRequestForShoppingCart getOnDataRequestForShoppingCart() {
        return onDataRequestForShoppingCart;
    }

    /**
     * Registers the receiver for the collected changes; passing null stops any further sending.
     */
    public void setOnDataRequestForShoppingCart(OnDataRequestForShoppingCart onDataRequestForShoppingCart) {
        this.onDataRequestForShoppingCart = onDataRequestForShoppingCart;
    }

    /**
     * Receives the full set of recorded quantity changes after each plus or minus tap.
     */
    public static interface OnDataRequestForShoppingCart{
        void operationOfShoppingCartData(List<BLModifyGoods> list);
    }
}
