/*
 * Shows a plain list of strings as multi-select rows, with the selected set passed as a map keyed
 * by row position written as decimal text. A row counts as selected only when the map's value for
 * its key is that same text. Every row is set to either selected or unselected, so a recycled view
 * never keeps an old state.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateImageView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LvMutipleAdapter extends BaseAdapter {
    private ArrayList<String> list;
    private Context context;
    private ViewHolder mViewHolder;
    private HashMap<String,String> map;
    public LvMutipleAdapter(Context context, ArrayList<String> list, HashMap<String,String> map) {
        this.context = context;
        this.list=list;
        this.map=map;
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // mViewHolder is a shared field, reassigned here or from the tag before each use.
            mViewHolder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.item_lv_multiple, null);
            mViewHolder.tv_item_multiple=(SelectStateTextView) convertView.findViewById(R.id.tv_item_multiple);
            mViewHolder.i_ch_two_check=(SelectStateImageView)convertView.findViewById(R.id.i_ch_two_check);
            mViewHolder.rl_select=(RelativeLayout)convertView.findViewById(R.id.rl_select);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.tv_item_multiple.setText(list.get(position));
        // When map is null or empty, the row is shown as not selected.
        if (map != null && map.size() > 0) {
            // Row 3 is selected when map.get("3") equals "3"; a missing key or any other value
            // leaves it unselected.
            if((position+"").equals(map.get(position + "")) ){
                mViewHolder.tv_item_multiple.setSelectStateText(true);
                mViewHolder.i_ch_two_check.setSelectState(true);
            }else{
                mViewHolder.tv_item_multiple.setSelectStateText(false);
                mViewHolder.i_ch_two_check.setSelectState(false);

            }
        } else {
            mViewHolder.tv_item_multiple.setSelectStateText(false);
            mViewHolder.i_ch_two_check.setSelectState(false);
        }
        return convertView;
    }

    public class ViewHolder {
        SelectStateTextView tv_item_multiple;
        SelectStateImageView i_ch_two_check;
        RelativeLayout rl_select;
    }
}
