/*
 * Lists Shop search results for IndoorSearchActivity in one of two row layouts, picked by a view
 * mode instead of per row. setData replaces the list and refreshes the view. setViewMode only
 * stores the mode, so it must be called before setData to take effect. Row clicks report the
 * shop's space id, name and type to the IHighLightListener given at construction.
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

public class IndoorSearchAdapter extends BaseAdapter
{
    /**
     * Owned copy of the caller's list; it never holds null entries.
     */
    private List<Shop> data = new ArrayList<Shop>();
    /**
     * Scratch holders shared across getView calls; they are valid only inside the current call.
     */
    ViewHolder1 holder1 = null;
    ViewHolder2 holder2 = null;
    private int mode = 0;
    private LayoutInflater inflater;
    Context context;
    private IHighLightListener listener;

    public IndoorSearchAdapter(Context context, IHighLightListener listener)
    {
	inflater = LayoutInflater.from(context);
	this.context = context;
	this.listener = listener;
    }

    public void setData(List<Shop> data)
    {
	// A null argument leaves the adapter empty; null elements are skipped, so [a, null, b] shows 2
	// rows.
	this.data.clear();
	if (null != data)
	{
	    for (int i = 0; i < data.size(); i++)
	    {
		Shop info = data.get(i);
		if (null != info)
		{
		    this.data.add(info);
		}
	    }
	}
	this.notifyDataSetChanged();
    }

    public void setViewMode(int mode)
    {
	this.mode = mode;
    }

    @Override
    public int getItemViewType(int position)
    {
	// Every row gets the same type, since the result depends only on mode. Mode 0 uses the first
	// layout; any other value, such as 1, uses the second.
	return mode == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount()
    {
	// Declares two types so recycled views of one layout are never passed back for the other.
	return 2;
    }

    @Override
    public int getCount()
    {
	return data.size();
    }

    @Override
    public Object getItem(int position)
    {
	return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
	int type = getItemViewType(position);
	if (type == 0)
	{
	    if (null == convertView)
	    {
		holder1 = new ViewHolder1();
		convertView = inflater.inflate(R.layout.nav_search_list_item, null);
		holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder1.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
		holder1.tv_placeno = (TextView) convertView.findViewById(R.id.tv_placeno);
		holder1.iv_address = (LinearLayout) convertView.findViewById(R.id.iv_address);
		holder1.layer_placeNo = (LinearLayout) convertView.findViewById(R.id.layer_placeno);
		convertView.setTag(holder1);
	    } else
	    {
		holder1 = (ViewHolder1) convertView.getTag();
	    }
	    // 用控件id记录当前行位置
	    holder1.iv_address.setId(position);
	    holder1.iv_address.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    // This is the view id set just above, not the adapter position parameter it shadows.
		    int position = v.getId();
		    listener.highlight(data.get(position).spaceid + "", data.get(position).shopname,
			    data.get(position).type);
		}

	    });
	    holder1.tv_name.setText(data.get(position).shopname);
	    holder1.tv_floor.setText(data.get(position).floorname);
	    String placeNo = data.get(position).placeNo;
	    if (CommonUtil.isBlank(placeNo))
	    {
		holder1.layer_placeNo.setVisibility(View.GONE);
	    } else
	    {
		holder1.layer_placeNo.setVisibility(View.VISIBLE);
		holder1.tv_placeno.setText(placeNo);
	    }
	} else
	{
	    // Captured by the row click listener below, so a recycled row reports the shop it
	    // currently shows.
	    final Shop body = data.get(position);
	    if (null == convertView)
	    {
		holder2 = new ViewHolder2();
		convertView = inflater.inflate(R.layout.nav_input_list_item, null);
		holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder2.tv_placeno = (TextView) convertView.findViewById(R.id.tv_placeno);
		holder2.tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
		holder2.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		holder2.layer_placeNo = (LinearLayout) convertView.findViewById(R.id.layer_placeno);
		convertView.setTag(holder2);
	    } else
	    {
		holder2 = (ViewHolder2) convertView.getTag();
	    }
	    convertView.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    listener.highlight(body.spaceid + "", body.shopname, body.type);
		}
	    });
	    holder2.tv_name.setText(data.get(position).shopname);
	    holder2.tv_floor.setText(data.get(position).floorname);
	    String placeNo = data.get(position).placeNo;
	    if (CommonUtil.isBlank(placeNo))
	    {
		holder2.layer_placeNo.setVisibility(View.GONE);
	    } else
	    {
		holder2.layer_placeNo.setVisibility(View.VISIBLE);
		holder2.tv_placeno.setText(placeNo);
	    }

	    // Icon by type: 2 gets the poi icon, 3 gets the space icon, and every other type gets the
	    // class icon.
	    if (2 == body.type)
	    {
		holder2.iv_icon.setImageResource(R.drawable.nav_input_poi);
	    } else if (3 == body.type)
	    {
		holder2.iv_icon.setImageResource(R.drawable.nav_input_space);
	    } else
	    {
		holder2.iv_icon.setImageResource(R.drawable.nav_input_class);
	    }
	}

	return convertView;
    }

    private class ViewHolder1
    {
	public TextView tv_name;
	public TextView tv_floor;
	public TextView tv_placeno;
	public LinearLayout iv_address;
	public LinearLayout layer_placeNo;
    }

    private class ViewHolder2
    {
	public TextView tv_name;
	public TextView tv_floor;
	public TextView tv_placeno;
	public ImageView iv_icon;
	public LinearLayout layer_placeNo;
    }
}
