/*
 * List adapter for Shop results, one row per shop with name, floor, an optional place number and
 * an icon chosen by type. setData replaces the rows and triggers a redraw. Tapping a row passes
 * its spaceid as text, shopname and type to the IHighLightListener given at construction. Row
 * views are recycled through a ViewHolder stored as each view's tag.
 */
package com.qualatra.bl.indoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.indoordata.IHighLightListener;
import com.qualatra.bl.support.Shop;

import java.util.ArrayList;
import java.util.List;

public class IndoorInputAdapter extends BaseAdapter {
    /**
     * Shared field holding whichever row holder getView touched last; it is only meaningful within
     * one getView call.
     */
    ViewHolder holder = null;
    private List<Shop> data = new ArrayList<Shop>();
    private LayoutInflater inflater;
    private IHighLightListener listener;
    Context context;

    public IndoorInputAdapter(Context context, IHighLightListener listener) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies non-null entries into the adapter's own list, so [a, null, b] gives two rows; null
     * input leaves it empty.
     */
    public void setData(List<Shop> _data) {
        data.clear();
        if (_data != null) {
            for (int i = 0; i < _data.size(); i++) {
                Shop b = _data.get(i);
                if (b != null) {
                    data.add(b);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Shop body = data.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.nav_input_list_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_placeno = (TextView) convertView.findViewById(R.id.tv_placeno);
            holder.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.layer_placeNo = (LinearLayout) convertView
                    .findViewById(R.id.layer_placeno);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind rather than once at inflate, because a recycled view must report the
        // shop now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same text as String.valueOf(body.spaceid).
                listener.highlight(new StringBuilder(String.valueOf(body.spaceid)).toString(), body.shopname, body.type);
            }
        });
        holder.tv_name.setText(data.get(position).shopname);
        holder.tv_floor.setText(data.get(position).floorname);
        String placeNo = data.get(position).placeNo;
        // Visibility is set both ways, since a recycled row may carry the state of an earlier
        // shop.
        if (CommonUtil.isBlank(placeNo)) {
            holder.layer_placeNo.setVisibility(View.GONE);
        } else {
            holder.layer_placeNo.setVisibility(View.VISIBLE);
            holder.tv_placeno.setText(placeNo);

        }
        // Types 2 and 3 pick icons; any other type leaves whatever image the row already had, from
        // the layout or an earlier bind.
        if (2 == body.type) {
            holder.iv_icon.setImageResource(R.drawable.nav_input_poi);
        } else if (3 == body.type) {
            holder.iv_icon.setImageResource(R.drawable.nav_input_space);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView tv_name;
        public TextView tv_placeno;
        public TextView tv_floor;
        public ImageView iv_icon;
        public LinearLayout layer_placeNo;
    }
}
