/*
 * Lists category names for a RecyclerView, with a fixed first row labelled by R.string.selected
 * followed by one row per entity. One row is highlighted with dark text and a visible underline
 * sized to the text. Before any tap, the highlighted row is chosen from categoryid: row 0 when it
 * is empty, otherwise the row whose category id matches. A tap rebinds the previously tapped row
 * and the initially highlighted row to clear them, then highlights the tapped row and forwards its
 * position to the listener, where position 0 is the fixed row and position n is list entry n-1.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.GlobalBuyClassificationEntity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 功能：分类的adapter
 */
public class GlobalBuyClassAdapter extends RecyclerView.Adapter<GlobalBuyClassAdapter.ViewHolder> {
    private WeakReference<Context> weak;
    private List<GlobalBuyClassificationEntity> mList;
    private String categoryid;//当前选中分类
    private GlobalBuyClassItemClickListener listener;
    /**
     * Row highlighted on first bind, or -1 once a tap has cleared it; it starts at 0, so when
     * nothing matched, the first tap also rebinds row 0 unless row 0 was the one tapped.
     */
    private int first;
    /**
     * Position of the last tapped row; stays -1 until the first tap, which also ends the
     * first-load highlighting below.
     */
    private int load = -1;
    /**
     * When true, a tap on the row that was tapped last is not forwarded; when false, every tap
     * reaches the listener.
     */
    private boolean isClick = true;//判断是分类是否可点

    public GlobalBuyClassAdapter(Context context, List<GlobalBuyClassificationEntity> mList) {
        weak = new WeakReference<Context>(context);
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the fixed entry at position 0, so 5 categories give 6 rows; a null list
        // gives none.
        return mList==null?0:mList.size()+1;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position==0){
            holder.tv.setText(getSring(R.string.selected));
        }else{
            // Rows after the first map to mList entry position - 1.
            holder.tv.setText(mList.get(position - 1).getCategoryName().trim());
        }
        // Every bind starts from the grey, unhighlighted look; highlighting is applied only by the
        // tap handler or the first-load block.
        holder.tv.setTextColor(Color.parseColor("#777777"));

        //创建一个规则
        int with = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the text's natural width, which is then used as
        // the underline's width so the line matches the label.
        holder.tv.measure(with, hight);
        ViewGroup.LayoutParams params = holder.line.getLayoutParams();
        params.width = holder.tv.getMeasuredWidth();
        holder.line.setLayoutParams(params);
        holder.line.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding the previously tapped row resets it to grey through the bind code
                // above.
                if (load != -1) {
                    if (load != position) notifyItemChanged(load);
                }
                if (isClick) {
                    if (listener != null && load != position) {
                        listener.onItemClickListener(position);
                    }
                } else {
                    if (listener != null) listener.onItemClickListener(position);
                }
                load = position;
                holder.tv.setTextColor(Color.parseColor("#333333"));
                holder.line.setVisibility(View.VISIBLE);
                // The initial highlight is cleared once, on the first tap, and first is then set
                // to -1 so later taps skip this step.
                if (first != -1) {
                    if (first != position) notifyItemChanged(first);
                    first = -1;
                }

            }
        });
        //首次加载时高亮当前分类
        if (load == -1) {
            // Runs only until the first tap; with no categoryid, the fixed row 0 is highlighted.
            if (TextUtils.isEmpty(categoryid)) {
                if (position == 0) {
                    first = position;
                    holder.tv.setTextColor(Color.parseColor("#333333"));
                    holder.line.setVisibility(View.VISIBLE);
                }
            } else {
                if (position != 0) {
                    // Position 0 is skipped because it has no entity, and a match is recorded in
                    // first so the first tap can clear it.
                    if (categoryid.equals(mList.get(position - 1).getCategoryId())) {
                        first = position;
                        holder.tv.setTextColor(Color.parseColor("#333333"));
                        holder.line.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Returns an empty string if the context has been collected.
     */
    private String getSring(int id) {
        Context context = weak.get();
        if (context != null) {
            return context.getString(id);
        }
        return "";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(weak.get()).inflate(R.layout.class_item_layout, parent, false);
        ViewHolder vHolder = new ViewHolder(view);
        return vHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tv;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv = (TextView) itemView.findViewById(R.id.name);
            line = itemView.findViewById(R.id.line);

        }
    }

    public interface GlobalBuyClassItemClickListener {
        void onItemClickListener(int position);
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public String getCategoryid() {
        return categoryid;
    }

    /**
     * Consulted only while no row has been tapped, so set it before the rows are bound.
     */
    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public GlobalBuyClassItemClickListener getListener() {
        return listener;
    }

    public void setListener(GlobalBuyClassItemClickListener listener) {
        this.listener = listener;
    }

    public List<GlobalBuyClassificationEntity> getmList() {
        return mList;
    }

    /**
     * Does not notify the RecyclerView, so rows change only after the caller calls a notify
     * method.
     */
    public void setmList(List<GlobalBuyClassificationEntity> mList) {
        this.mList = mList;
    }
}
