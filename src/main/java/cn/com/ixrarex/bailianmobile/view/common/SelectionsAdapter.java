package cn.com.ixrarex.bailianmobile.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.FlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.TagFlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.TagAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于多行属性选择，即每行是一个属性组如：颜色和尺码较多时可分为多行显示
 * 包括了多行数据滞后选择的实现：逻辑实现
 */

public class SelectionsAdapter extends BaseAdapter {

    public Context ctx;
    public MultiLineSelection view;
    protected List<SelectionGroup> dispItems;
    protected SelectionDataMini dataSource;
    protected List<Integer> defaultSels;
    /**
     * Bound to the looper of the thread that builds the adapter; onSelection posts its refresh
     * here instead of running it inside the tag click.
     */
    Handler handler = new Handler(Looper.myLooper());

    public void setDefaultSelection(List<Integer> selection) {
        this.defaultSels = selection;
    }

    public SelectionDataMini getDataSource() {
        return dataSource;
    }

    public void setDataSource(SelectionDataMini dataSource) {
        this.dataSource = dataSource;
        // The first pass has no user selection and no previous rows.
        dispItems = dataSource.updateItemStatusWithUserSelection(null, null);
        // The default selection (set before) counts as the user's: it is marked selected and the
        // items that no goods combines with it are disabled, as after a tap.
        if (defaultSels != null) {
            ArrayList<SelectionItem> sels = new ArrayList<>();
            for (int row = 0; row < dispItems.size(); row++) {
                Integer col = row < defaultSels.size() ? defaultSels.get(row) : null;
                SelectionItem si = col != null && col < dispItems.get(row).items.size() ? dispItems.get(row).items.get(col) : null;
                if (si != null) {
                    si.isSel = true;
                }
                sels.add(si);
            }
            dispItems = dataSource.updateItemStatusWithUserSelection(sels, dispItems);
        }
    }

    @Override
    public int getCount() {
        return dispItems.size();
    }

    @Override
    public Object getItem(int position) {
        return dispItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.product_selection_details, parent, false);
        }
        SelectionGroup sg = dispItems.get(position);
        TagFlowLayout tfl = (TagFlowLayout) convertView.findViewById(R.id.flowlayout_colorq);
        Integer p = null;
        // Each row's default is used once: its slot is nulled so a later rebind of the row does
        // not apply it again. The list must be mutable and hold an entry for every row.
        if (defaultSels != null) {
            p = defaultSels.get(position);
            defaultSels.set(position, null);
        }
        setAdapter(tfl, sg, p);
        TextView tv = (TextView) convertView.findViewById(R.id.title_colorq);
        tv.setText(sg.name);
        return convertView;
    }

    protected void setAdapter(final TagFlowLayout tfl, SelectionGroup sg, Integer defaultSelection) {

        // The flow layout keeps its OptionsAdapter as its tag. A row rebound to the same item list
        // only swaps in the new group, so no default selection is applied on this path; any other
        // list gets a new OptionsAdapter.
        if (tfl.getTag() != null && ((OptionsAdapter) tfl.getTag()).getmTagDatas() == sg.items) {

            OptionsAdapter oa = (OptionsAdapter) tfl.getTag();
            oa.sg = sg;
            oa.notifyDataChanged();
        } else {
            OptionsAdapter oa = new OptionsAdapter(sg.items);
            oa.ctx = ctx;
            oa.sg = sg;
            oa.ss = this;
            oa.tfl = tfl;
            oa.defSelIndex = defaultSelection;
            // Without a default, the item already selected in the group stays checked.
            for (int i = 0; oa.defSelIndex == null && i < sg.items.size(); i++) {
                if (sg.items.get(i).isSel) {
                    oa.defSelIndex = i;
                }
            }

            tfl.setAdapter(oa);
            tfl.setOnTagClickListener(oa);
            tfl.setTag(oa);
        }

    }

    /**
     * The sg argument is overwritten. The selection is rebuilt from every row, one entry per row
     * in row order.
     */
    protected void onSelection(SelectionGroup sg) {

        ArrayList<SelectionItem> sels = new ArrayList<>();
        // With three rows where only rows 0 and 2 have a pick, sels becomes [item0, null, item2].
        for (int row = 0; row < dispItems.size(); row++) {
            sg = dispItems.get(row);
            for (int col = 0; col < sg.items.size(); col++) {
                SelectionItem si = sg.items.get(col);
                if (si.isSel) {
                    sels.add(si);
                    // Only the first selected item of a row counts.
                    break;
                }
            }

            // rows without a selection are represented by null
            if (sels.size() == row)
                sels.add(null);
        }

        dispItems = dataSource.updateItemStatusWithUserSelection(sels, dispItems);

        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    class OptionsAdapter extends TagAdapter<SelectionItem> implements TagFlowLayout.OnTagClickListener {

        protected Integer defSelIndex;
        protected Drawable defaultBackground;
        protected ColorStateList defaultTextColor;
        protected Context ctx;

        public void setSelectionGroup(SelectionGroup sg) {
            this.sg = sg;
        }

        protected SelectionGroup sg;
        protected SelectionsAdapter ss;
        protected TagFlowLayout tfl;

        public OptionsAdapter(List<SelectionItem> group) {
            super(group);
        }

        @Override
        public View getView(FlowLayout parent, int position, SelectionItem item, View convertView) {
            TextView tv;
            if (convertView == null) {
                tv = (TextView) LayoutInflater.from(ctx).inflate(R.layout.tv_tag, null, false);
                // Keeps the background and text colours of the inflated tag so enabled items can
                // get them back after a disabled look was applied.
                defaultBackground = tv.getBackground();
                defaultTextColor = tv.getTextColors();
            } else {
                tv = (TextView) convertView;
            }
            tv.setText(item.txt);
            if (!item.isEnable) {
                tv.setTextColor(ctx.getResources().getColor(R.color.white_smoke));
                tv.setBackground(ctx.getResources().getDrawable(R.drawable.shap_enable));
            } else {
                // Each tag gets its own copy: one drawable shared by several views shows the
                // checked state of only one of them.
                tv.setTextColor(defaultTextColor);
                tv.setBackground(defaultBackground.getConstantState().newDrawable());
            }

            return tv;
        }

        @Override
        public boolean setSelected(int position, SelectionItem item) {

            // The default index matches once and is then cleared, so later bind passes do not
            // select it again. The default also becomes the item's selection (isSel, read by
            // onSelection and MultiLineSelection) and stays checked when the tags are rebuilt.
            boolean selected = defSelIndex != null && position == defSelIndex;
            if (selected) {
                defSelIndex = null;     //clear index
                item.isSel = true;
                getPreCheckedList().add(position);
            }
            return selected;
        }

        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {

            // toggle the clicked item and deselect all others in this row
            getItem(position).isSel = !getItem(position).isSel;
            for (int i = 0; i < getCount(); i++) {
                if (i != position) {
                    getItem(i).isSel = false;
                }
            }
            // The pre-checked list holds only the clicked position, or nothing if the click turned
            // it off.
            super.getPreCheckedList().clear();
            if (getItem(position).isSel)
                super.getPreCheckedList().add(position);

            ss.onSelection(sg);

            return false;
        }

        @Override
        public boolean isTagable(int position) {
            // Disabled items cannot be tagged.
            return getItem(position).isEnable;
        }
    }


}
