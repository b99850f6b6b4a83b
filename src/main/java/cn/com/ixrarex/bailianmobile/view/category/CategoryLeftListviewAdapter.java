/*
 * Adapter for the first-level category list. Each row shows getCategoryParentName, and the row at
 * index selected is marked selected and shows its indicator view. Rows are inflated once, and
 * their two child views are kept in a ViewHolder tag for reuse.
 */
package cn.com.ixrarex.bailianmobile.view.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLCategory;

import java.util.List;

/**
 * 分类页左侧的一级分类列表; selected 行显示为选中状态(白底、红字、左侧红条).
 */
public class CategoryLeftListviewAdapter extends BaseAdapter {

    private Context context;
    private List<BLCategory> beanList;
    /**
     * Set only in the constructor, since the class has no setter, so changing the highlighted row
     * needs a new adapter.
     */
    private int selected;

    public CategoryLeftListviewAdapter(Context context, List<BLCategory> beanList, int selected) {
        this.context = context;
        this.beanList = beanList;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list never asks getView or getItem for a position.
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public BLCategory getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_left, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.category_left_name);
            holder.indicator = convertView.findViewById(R.id.category_left_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(beanList.get(position).getCategoryParentName());
        boolean isSelected = position == selected;
        // Selection state is set on every bind, because a recycled row may still carry the state
        // of the row it showed before.
        convertView.setSelected(isSelected);
        holder.name.setSelected(isSelected);
        // INVISIBLE rather than GONE keeps the indicator's space, so selected and unselected names
        // line up.
        holder.indicator.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        View indicator;
    }
}
