/*
 * Adapts a list of TreasureBoxItem to square cells for a SpanVariableGridView. Each cell shows the
 * item's title and a drawable looked up by the item's icon name. The cell size is computed once in
 * the constructor from the device width, and getView applies each item's column span on every
 * bind. insertItem and removeItem change the backing list through ArrayAdapter, which notifies the
 * view by default.
 */
package cn.com.ixrarex.bailianmobile.page.TreasureBox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.DeviceInfoUtil;
import cn.com.ixrarex.bailianmobile.utils.Displays;

import com.cooldraganddrop.SpanVariableGridView;

import java.util.List;

public class TreasureBoxItemAdapter extends ArrayAdapter<TreasureBoxItem>
        implements SpanVariableGridView.CalculateChildrenPosition {
	
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private int mItemWidth;

    public TreasureBoxItemAdapter(Context context, List<TreasureBoxItem> plugins) {
        super(context, R.layout.treasure_box_item, plugins);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Four columns share the width with three 1dp gaps. For example, at 1080 px wide with 1dp
        // = 3 px, margin is 9 and the cell width is (1080 - 9) / 4 = 267 after integer division.
        int margin = Displays.dp2px(context, 1) * 3;
        mItemWidth = (DeviceInfoUtil.getDeviceWidth(context) - margin) / 4;
    }

    public void insertItem(TreasureBoxItem item, int where) {
        // Only existing positions 0..getCount()-1 are accepted, so appending at getCount() is
        // ignored, and on an empty list every insert is ignored.
        if(where < 0 || where > getCount()-1) return;
        insert(item, where);
    }

    /**
     * Returns true even when the item was not in the list.
     */
    public boolean removeItem(TreasureBoxItem item) {
        remove(item);
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.treasure_box_item, parent, false);
            // Gives a square cell of mItemWidth per side, set only when a new view is inflated.
            convertView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth,mItemWidth));
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.itemTitle = (TextView) convertView.findViewById(android.R.id.title);
            itemViewHolder.itemIcon = (ImageView) convertView.findViewById(android.R.id.icon);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        TreasureBoxItem item = getItem(position);
        // Rebuilt from the view's current params on every bind, recycled views included, then
        // given this item's span.
        SpanVariableGridView.LayoutParams lp = new SpanVariableGridView.LayoutParams(convertView.getLayoutParams());
        lp.span = item.getSpans();
        convertView.setLayoutParams(lp);
        itemViewHolder.itemTitle.setText(item.getTitle());
        // An icon name with no matching drawable gives resource id 0.
        itemViewHolder.itemIcon.setImageResource(getIdByResourceName(item.getIcon()));
        return convertView;
    }

    private View.OnClickListener onRemoveItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag must hold the adapter position as an Integer.
            Integer position = (Integer) view.getTag();
            removeItem(getItem(position));
        }
    };

    /**
     * 根据资源名称获取资源id
     *
     * @param resourceName
     */
    private int getIdByResourceName(String resourceName) {
        int resourceId = mContext.getResources().getIdentifier(resourceName,
                "drawable", mContext.getPackageName());
        return resourceId;
    }

    /**
     * Stored as the cell's tag so that recycled cells skip findViewById.
     */
    private final class ItemViewHolder {
        public TextView itemTitle;
        public ImageView itemIcon;

    }

    @Override
    public void onCalculatePosition(View view, int position, int row, int column) {
    }
}
