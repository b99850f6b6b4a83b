package cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.ruledescription;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import java.util.ArrayList;

/**
 * 满减/满赠规则说明, 每格一条规则文字(如"满100减20").
 */
public class RuleDescriptionAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;

	public RuleDescriptionAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_rule_description, null);
		}
		((TextView) convertView.findViewById(R.id.rule_description)).setText(list.get(position));
		return convertView;
	}
}
