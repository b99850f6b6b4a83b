/*
 * Binds a list of classification entities to text cells. The cell at now_tv is drawn with the red
 * shape and white text, and all others with the plain shape and grey text. Tapping a cell reports
 * its position to the ViewListener, makes it the selected cell and redraws the list, so only one
 * cell looks selected at a time.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassificationAdapter extends BaseAdapter {

    /**
     * Position of the selected cell; it starts at 0 so the first cell is highlighted, and
     * setNow_tv changes it without redrawing.
     */
    private int now_tv=0;
    private ViewListener listener;
    private List<ClassificationEntity> mList;
    /**
     * The context is held weakly and fetched again for each inflation.
     */
    private WeakReference<Context> weak;

    public ClassificationAdapter(List<ClassificationEntity> mList, Context context) {
        this.mList = mList;
        this.weak=new WeakReference<Context>(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in the row's tag so recycled rows skip the findViewById lookup.
        HolderView h;
        if (convertView == null) {
            h = new HolderView();
           convertView = LinearLayout.inflate(weak.get(), R.layout.item_classification, null);
            h.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(h);
        } else h = (HolderView) convertView.getTag();
        ClassificationEntity entity=mList.get(position);
        h.tv.setText(entity.getName());
        if (position==now_tv){
            h.tv.setBackgroundResource(R.drawable.classification_red_shape);
            h.tv.setTextColor(Color.parseColor("#ffffff"));
        }else{
            h.tv.setBackgroundResource(R.drawable.classification_shape);
            h.tv.setTextColor(Color.parseColor("#999999"));
        }
        // A new listener is set on each bind so it captures this row's current position, not the
        // one the recycled view first held.
        h.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must be called before any cell is tapped, since this call is not
                // guarded.
                listener.onViewClick(position);
                now_tv=position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public int getNow_tv() {
        return now_tv;
    }

    public void setNow_tv(int now_tv) {
        this.now_tv = now_tv;
    }

    public List<ClassificationEntity> getmList() {
        return mList;
    }

    public void setmList(List<ClassificationEntity> mList) {
        this.mList = mList;
    }

    public ViewListener getListener() {
        return listener;
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    interface ViewListener {
        void onViewClick(int id);
    }

    class HolderView {
        TextView tv;
    }
}
