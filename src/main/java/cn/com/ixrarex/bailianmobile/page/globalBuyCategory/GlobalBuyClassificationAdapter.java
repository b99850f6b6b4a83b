/*
 * Builds one list row per top-level global-buy category. Each row has a titled header with a
 * picture, a flow of second-level category tags, and a word-wrapped grid of all third-level
 * category names. The header and tags are shown only when the row has at least one third-level
 * name. Taps navigate through PageManager: a third-level name opens "productshowlist" for its own
 * id, and a tag opens "globalBuyTwoCategory" for the row's top-level id. A header tap stores the
 * top-level id in GlobalBuyUtil and goes back. The context is held through a WeakReference, and
 * inflation and navigation read it from there.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyCategory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.FlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.TagFlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.TagAdapter;
import cn.com.ixrarex.bailianmobile.utils.GlobalBuyUtil;
import cn.com.ixrarex.bailianmobile.utils.SelfAdaptionImageLoadingListener;
import cn.com.ixrarex.bailianmobile.view.widget.search.WordWrapView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class GlobalBuyClassificationAdapter extends BaseAdapter{

    private List<GlobalBuyClassificationEntity> list;
    /**
     * width is the screen width in pixels, passed to the image listener. height is one sixtieth of
     * the screen height and is used as vertical padding in the word grid; for a 1920-pixel-tall
     * screen it is 32.
     */
    private int width,height;
    /**
     * Reads of the context go through weak.get(). getTV and the click handlers check it for null
     * before using it.
     */
    private WeakReference<Context> weak;
    public GlobalBuyClassificationAdapter(Context context, List<GlobalBuyClassificationEntity> list){
        width=context.getResources().getDisplayMetrics().widthPixels;
        height=context.getResources().getDisplayMetrics().heightPixels/60;
        weak=new WeakReference<Context>(context);
        this.list=list;
    }
    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through Viewholder. Every binding clears and refills the word grid and
     * replaces all listeners, so nothing from the row previously shown in the view stays behind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if(convertView==null){
            convertView= LayoutInflater.from(weak.get()).inflate(R.layout.globalbuyclassification_item,parent,false);
            viewholder=new Viewholder();
            viewholder.title_layout=(RelativeLayout) convertView.findViewById(R.id.title_layout);
            viewholder.title_tv=(TextView) convertView.findViewById(R.id.title_tv);
            viewholder.line1=convertView.findViewById(R.id.line1);
            viewholder.line2=convertView.findViewById(R.id.line2);
            viewholder.catalog=(WordWrapView) convertView.findViewById(R.id.catalog);
            viewholder.title_img=(ImageView) convertView.findViewById(R.id.title_img);
            viewholder.layout=(LinearLayout) convertView.findViewById(R.id.layout);
            viewholder.two_class=(TagFlowLayout) convertView.findViewById(R.id.two_class);
            // The title font is loaded from assets once per newly inflated row view, not on every
            // binding.
            viewholder.title_tv.setTypeface(Typeface.createFromAsset(weak.get().getAssets(),"globalbuyclassification_text.otf"));
            convertView.setTag(viewholder);
        }else{
            viewholder=(Viewholder) convertView.getTag();
        }
        final GlobalBuyClassificationEntity entity=list.get(position);
        List<Categorys> mList=entity.getCategorys();
        WordWrapView view=viewholder.catalog;
        // Fixes the grid's spacing on each binding: vertical padding from height, horizontal
        // padding of 30, no text or side margins, and at most 100 rows.
        view.setPADDING_VERTICAL(height);
        view.setPADDING_HOR(30);
        view.setTEXT_MARGIN(0);
        view.setSIDE_MARGIN(0);
        view.setMaxRow(100);
        // A recycled grid still holds the previous row's words, so it is emptied before refilling.
        view.removeAllViews();
        // Flattens the third-level categories of every second-level category into one grid. For
        // example, second-level lists of sizes 2 and 3 add 5 words, and a second-level entry with
        // a null list adds none.
        if(mList!=null && mList.size()!=0){
            for(int i=0;i<mList.size();i++){
                if(mList.get(i).getCategorys()!=null){
                    for(int j=0;j<mList.get(i).getCategorys().size();j++){
                        TextView tv=getTV(mList.get(i).getCategorys().get(j));
                        // getTV returns null once the context is gone; this leaves only the
                        // current inner loop, and the outer loop then moves on to the next
                        // second-level category.
                        if(tv==null) break;
                        view.addView(tv);
                    }
                }
            }
        }
        // When the flow layout wraps a tag onto a new line, the line1 divider inside that tag view
        // is hidden.
        viewholder.two_class.setWarpListener(new FlowLayout.WarpListener() {
            @Override
            public void onWarp(View view) {
                view.findViewById(R.id.line1).setVisibility(View.GONE);
            }
        });
        // The grid's child count decides whether the header is shown. A row whose second-level
        // categories have no third-level children shows no header.
        if(view.getChildCount()!=0){
            viewholder.title_layout.setVisibility(View.VISIBLE);
            // The tags come from the second-level list, one per entry.
            viewholder.two_class.setAdapter(new TagAdapter<Categorys>(mList) {
                @Override
                public View getView(FlowLayout parent, int position, Categorys t,View convertView) {
                    TagViewHolder tHolder;
                    if(convertView==null){
                        tHolder=new TagViewHolder();
                        convertView=LayoutInflater.from(weak.get()).inflate(R.layout.two_class_item,null,false);
                        tHolder.line1=convertView.findViewById(R.id.line1);
                        tHolder.tv1=(TextView) convertView.findViewById(R.id.tv1);
                        convertView.setTag(tHolder);
                    }else{
                        tHolder=(TagViewHolder) convertView.getTag();
                    }
                    // The last tag has no divider: with 3 tags, positions 0 and 1 show line1 and
                    // position 2 hides it.
                    if((position+1)==getCount()){
                        tHolder.line1.setVisibility(View.GONE);
                    }else{
                        tHolder.line1.setVisibility(View.VISIBLE);
                    }
                    // Every tag in the row opens "globalBuyTwoCategory" with the row's top-level
                    // id taken from entity, not with the tag's own id.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context=weak.get();
                            if(context!=null){
                                PageManager.getInstance().navigate((Activity) context,"globalBuyTwoCategory",
                                        String.format("{\"categoryid\":\"%s\"}",entity.getCategoryId()));
                            }
                        }
                    });
                    tHolder.tv1.setText(getmTagDatas().get(position).getCategoryName());
                    return convertView;
                }

                // Returns false for every position.
                @Override
                public boolean isTagable(int position){
                    return false;
                }
            });
            viewholder.title_tv.setText(entity.getCategoryName());
            // The picture is only loaded when the row has a non-empty picture address.
            if(!TextUtils.isEmpty(entity.getCategoryPicture())){
                ImageLoader.getInstance().displayImage(entity.getCategoryPicture(),viewholder.title_img,
                        new SelfAdaptionImageLoadingListener(width));
            }
        }else{
            viewholder.title_layout.setVisibility(View.GONE);
        }
        // The id sent is the tapped view's tag, which getTV set to that third-level category's id.
        view.setListener(new WordWrapView.ItemViewClickListener() {
            @Override
            public void Click(View view, int item) {
                Context context=weak.get();
                if(context!=null){
                    PageManager.getInstance().navigate((Activity) context, "productshowlist",
                            String.format("{\"categoryid\":\"%s\"}",view.getTag()));
                }
            }
        });
        // Stores the row's top-level id in GlobalBuyUtil and then goes back from the activity held
        // in the weak reference.
        viewholder.title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context=weak.get();
                if(context!=null){
                    GlobalBuyUtil.getGlobalBuyUtil().setNow_categoryid(entity.getCategoryId());
                    PageManager.getInstance().back((Activity) context);
                }
            }
        });
        return convertView;
    }
    /**
     * Inflates one grid word from text_tem with the trimmed name, and stores the category id as
     * the view's tag for the click listener. It returns null if the context has been collected.
     */
    private TextView getTV(Categorys categorys){
        TextView tv=null;
        Context context=weak.get();
        if(context!=null){
            tv=(TextView) LayoutInflater.from(context).inflate(R.layout.text_tem,null);
            tv.setText(categorys.getCategoryName().trim());
            tv.setTag(categorys.getCategoryId());
            // An empty color falls back to #333333. Any other value must be in a format that
            // Color.parseColor accepts, or it throws IllegalArgumentException.
            if(TextUtils.isEmpty(categorys.getCategoryColor())){
                tv.setTextColor(Color.parseColor("#333333"));
            }else{
                tv.setTextColor(Color.parseColor(categorys.getCategoryColor()));
            }
        }
        return tv;
    }
    /**
     * Caches a row's header, divider, grid, picture and tag-flow views so that recycled rows skip
     * repeated lookups.
     */
    class Viewholder{
        RelativeLayout title_layout;
        TextView title_tv;
        View line1,line2;
        WordWrapView catalog;
        ImageView title_img;
        LinearLayout layout;
        TagFlowLayout two_class;
    }
    class TagViewHolder{
        View line1;
        TextView tv1;
    }
}
