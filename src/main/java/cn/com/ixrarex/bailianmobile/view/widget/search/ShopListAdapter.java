/*
 * Shows keyword suggestions as rows of the shop_list_item layout, each with the suggested keyword
 * and its result count, reusing rows through a ViewHolder kept in the view tag.
 */
package cn.com.ixrarex.bailianmobile.view.widget.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLSearchText;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    private List<BLSearchText> rIdItems;
    /**
     * Holds the context weakly, so the adapter does not keep it alive; getView inflates from
     * whatever it still refers to.
     */
    private WeakReference<Context> weak;

    public ShopListAdapter(Context context, List<BLSearchText> hot) {
        weak = new WeakReference<>(context);
        this.rIdItems = hot;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getView for no rows before a list is
        // set.
        return rIdItems == null ? 0 : rIdItems.size();
    }

    @Override
    public BLSearchText getItem(int position) {
        return rIdItems == null ? null : rIdItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<BLSearchText> getrIdItems() {
        return rIdItems;
    }

    /**
     * Only swaps the reference; the view redraws from the new list once notifyDataSetChanged is
     * called.
     */
    public void setrIdItems(List<BLSearchText> rIdItems) {
        this.rIdItems = rIdItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(weak.get()).inflate(R.layout.shop_list_item, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.name);
            holder.tv2 = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv1.setText(rIdItems.get(position).getShowKeyWord());
        // The result count is formatted as 共N个结果, e.g. a count of 12 gives 共12个结果.
        holder.tv2.setText("共" + rIdItems.get(position).getRowCount() + "个结果");
        return convertView;
    }

    class ViewHolder {
        TextView tv1, tv2;
    }
}
