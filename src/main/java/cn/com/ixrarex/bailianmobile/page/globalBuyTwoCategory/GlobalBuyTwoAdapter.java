/*
 * Fills a list or grid with one image cell per category. getView loads each category's picture
 * through the shared ImageLoader, or shows a placeholder when the category has none. Tapping a
 * cell opens the product list page for that category's id. The context is held weakly, so a tap
 * after it has been collected does nothing.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyTwoCategory;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.Categorys;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class GlobalBuyTwoAdapter extends BaseAdapter {
    private List<Categorys> mList;
    /**
     * Held weakly so the adapter does not keep the screen alive; inflation and navigation both
     * read it only at the moment of use.
     */
    private WeakReference<Context> weak;

    public GlobalBuyTwoAdapter(Context context, List<Categorys> list) {
        weak = new WeakReference<>(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,View convertView, ViewGroup parent) {
        ViewHolde vHolde;
        if(convertView==null) {
            // The item layout's root is itself the ImageView, which is why the holder takes
            // convertView directly instead of looking up a child view.
            convertView = LayoutInflater.from(weak.get()).inflate(R.layout.globalbuytwo_item,parent,false);
            vHolde = new ViewHolde();
            vHolde.img = (ImageView) convertView;
            convertView.setTag(vHolde);
        }else{
            vHolde = (ViewHolde)convertView.getTag();
        }
        if(!TextUtils.isEmpty(mList.get(position).getCategoryPicture())) {
            ImageLoader.getInstance().displayImage(mList.get(position).getCategoryPicture(), vHolde.img);
        }else{
            // A recycled cell may still have a load pending for an earlier row; cancelling it
            // keeps that image from landing here after the placeholder is set.
            ImageLoader.getInstance().cancelDisplayTask(vHolde.img);
            vHolde.img.setImageDrawable(null);
            vHolde.img.setBackgroundResource(R.drawable.icon_banner_expect);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = weak.get();
                if(context!=null){
                    // The context must be an Activity for this cast to succeed. The id is placed
                    // into a JSON string, so a category id of 42 gives {"categoryid":"42"}.
                    PageManager.getInstance().navigate((Activity) context,  "productshowlist", String.format("{\"categoryid\":\"%s\"}",mList.get(position).getCategoryId()));
                }
            }
        });
        return convertView;
    }
    class ViewHolde{
        ImageView img;
    }
}
