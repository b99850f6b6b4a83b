/*
 * Fills a sectioned grid for the category page. Each CategoryGroup becomes a header showing its
 * name, and each of its categories becomes a cell with a name and a picture. Views are reused
 * through holder objects kept in view tags. Tapping a cell writes source-location fields into
 * DigitalAnalyUtils, sends a page view and an element event, and then navigates to the product
 * list with the category id.
 */
package cn.com.ixrarex.bailianmobile.view.category;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview.GridViewImageView;
import cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview.StickyGridAdapter;
import cn.com.ixrarex.data.entity.BLCategory;

import com.digitalanalytics.api.DigitalAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryRightGridviewAdapter extends StickyGridAdapter{

    /**
     * This must be an Activity, because the click handler and navigation cast it.
     */
    private Context context;
    private List<BLCategory.CategoryGroup> beanList;

    public CategoryRightGridviewAdapter(Context context,List<BLCategory.CategoryGroup> beanList) {
        super();
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group position indexes beanList and the child position indexes that group's category
        // list; neither index is bounds-checked here.
        return beanList.get(groupPosition).getCategorys().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position alone is the id, so ids repeat across groups.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
        ItemViewHolder mItemViewHolder = null;
        if (convertView == null) {
            mItemViewHolder = new ItemViewHolder();
            // Inflating with parent and false takes layout params from the grid without attaching
            // the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_stickygridview, parent, false);
            mItemViewHolder.mImageView = (GridViewImageView) convertView.findViewById(R.id.grid_item);
            mItemViewHolder.mName= (TextView) convertView.findViewById(R.id.grid_name);
            convertView.setTag(mItemViewHolder);
        } else {
            // A recycled view whose tag is not an ItemViewHolder leaves the holder null, and that
            // view is returned without being bound.
            if (convertView.getTag() instanceof ItemViewHolder) {
                mItemViewHolder = (ItemViewHolder) convertView.getTag();
            }
        }

        if(mItemViewHolder!=null){
            mItemViewHolder.mName.setText(((BLCategory.CategoryGroup.BLCategoryItem) beanList.get(groupPosition).getCategorys().get(childPosition)).getCategoryItemName());
            // The placeholder is set before loading, so a recycled cell never keeps its previous
            // picture while the new one downloads.
            mItemViewHolder.mImageView.setImageResource(R.drawable.icon_goods_default);
            String path = ((BLCategory.CategoryGroup.BLCategoryItem) beanList.get(groupPosition).getCategorys().get(childPosition)).getCategoryItemPicture();
            ImageLoader.getInstance().displayImage(path,
                    mItemViewHolder.mImageView);
            // The image view's tag records the path it was last asked to show.
            mItemViewHolder.mImageView.setTag(path);

            // A new listener is attached on every bind; it captures the final positions, so a
            // click refers to the item this bind displayed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BLCategory.CategoryGroup.BLCategoryItem categoryItem = (BLCategory.CategoryGroup.BLCategoryItem) beanList.get(groupPosition).getCategorys().get(childPosition);

                    //数字化上报
                    DigitalAnalyUtils.getInstance().setSourcePageLocationType("3");
                    DigitalAnalyUtils.getInstance().setSourcePageLocationID("A668899");
                    DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(categoryItem.getCategoryItemName());
                    // The three setters above must run before this call, because uploadTag reads
                    // those fields from the same singleton when it builds its array.
                    DigitalAnalyticsCommon.uploadTag((Activity) context, "APP_分类页_" + categoryItem.getCategoryItemName(), "APP_ListCategory");

                    // There are 12 slots: 0 holds the page name, 8 holds the category name, and
                    // the rest are empty.
                    String[] ElmValues = new String[] {
                                    "APP_分类页_"+categoryItem.getCategoryItemName(),
                                    "","","","","","","",
                                    categoryItem.getCategoryItemName(),
                                    "","",""};
                    DigitalAnalytics.fireElement("品牌分类点击", "APP_搜索", ElmValues);

                    // The parameter is a JSON string; for example, id 123 gives
                    // {"categoryid":"123"}.
                    PageManager.getInstance().navigate((Activity)context,"productshowlist",String.format("{\"categoryid\":\"%s\"}",categoryItem.getCategoryItemId()));

                }
            });
        }
        return  convertView;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        GroupViewHolder mGroupViewHolder = null;
        if (convertView == null) {
            mGroupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header_stickygridview, parent, false);
            mGroupViewHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(mGroupViewHolder);
        } else {
            // The tag is cast without a type check, unlike in getChildView.
            mGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        mGroupViewHolder.mTextView.setText(beanList.get(groupPosition).getCategoryGroupName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null category list counts as zero children.
        return beanList.get(groupPosition).getCategorys() == null?0:beanList.get(groupPosition).getCategorys().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return beanList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return beanList.size();
    }

    @Override
    public String getGroupId(int groupPosition) {
        // The group name serves as the id, so two groups with the same name share an id.
        return beanList.get(groupPosition).getCategoryGroupName();
    }


    /**
     * Caches the header text view so recycled headers skip findViewById.
     */
    public static  class GroupViewHolder{
        public TextView mTextView;
    }

    /**
     * Caches a cell's image and name views for reuse.
     */
    public static class ItemViewHolder{
        public GridViewImageView mImageView;
        public TextView mName;
    }

}
