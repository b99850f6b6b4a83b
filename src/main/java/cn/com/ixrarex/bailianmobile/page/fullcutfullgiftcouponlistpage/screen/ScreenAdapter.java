/*
 * Fills a ListView-style list of filter categories, one row per title in list, each row holding a
 * TagFlowLayout of the sub-options that listMap holds under that title. Tag selections survive row
 * recycling because they are kept in two maps keyed by the row position as a string: tagHashMap
 * holds the selected tag indexes and nameMap the selected tag texts. getView() rebuilds the tag
 * adapter and its listeners on every bind. In each row, tags after the third stay hidden until the
 * "show all" text or arrow is toggled, and the row caps selection at five. Callers read the
 * selections through the getters and reset them with clearMap().
 */
package cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.FlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.TagFlowLayout;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.TagAdapter;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateImageView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SelectStateTextView;
import cn.com.ixrarex.bailianmobile.page.productshowlist.SidesUtiles;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScreenAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private Map<String, List<String>> listMap;
    /**
     * Row position string, e.g. "2", mapped to a map whose keys and values are both the trimmed
     * texts of the selected tags.
     */
    private HashMap<String, HashMap<String, String>> nameMap;
    /**
     * Row position string mapped to the indexes of the selected tags in that row.
     */
    private HashMap<String, Set<Integer>> tagHashMap;
    /**
     * Scratch flag for isTagable(); as an instance field it keeps its value between calls.
     */
    private boolean bool = false;

    /**
     * map 构造数据类型 所有的 显示文本内容  key 类型记录  vaule 记录 类型下的子类型
     */
    public ScreenAdapter(Context context, List<String> list,Map<String, List<String>> listMap,HashMap<String, HashMap<String, String>> nameMap,HashMap<String, Set<Integer>> tagHashMap) {
        super();
        this.context = context;
        this.list = list;
        this.listMap = listMap;
        // Null maps are replaced with empty ones so the lookups below never dereference null;
        // non-null maps passed in are used directly, so a caller can restore earlier selections.
        if(nameMap == null){
            this.nameMap = new HashMap<String, HashMap<String, String>>();
        }else{
            this.nameMap = nameMap;
        }
        if (tagHashMap == null){
            this.tagHashMap = new HashMap<String, Set<Integer>>();
        }else{
            this.tagHashMap = tagHashMap;
        }
    }

    //获取key
    public HashMap<String, HashMap<String, String>> getNameMap(){
        return nameMap;
    }
    public HashMap<String, Set<Integer>> getTagHashMap(){
        return tagHashMap;
    }
    //清除数据
    public void clearMap(){
        // Empties the maps in place, so any reference obtained from the getters sees the cleared
        // state too.
        if(tagHashMap!=null){
            tagHashMap.clear();
        }
        if (nameMap!=null){
            nameMap.clear();
        }
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; callers look up the title in list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_all_item, null);
            mViewHolder.i_tagf_subcalss = (TagFlowLayout) convertView.findViewById(R.id.i_tagf_subcalss);
            mViewHolder.i_item_name = (TextView) convertView.findViewById(R.id.i_item_name);
            mViewHolder.i_item_name_all = (SelectStateTextView) convertView.findViewById(R.id.i_item_name_all);
            mViewHolder.i_item_name_all_brand = (TextView) convertView.findViewById(R.id.i_item_name_all_brand);
            mViewHolder.i_item_iv_all = (SelectStateImageView) convertView.findViewById(R.id.i_item_iv_all);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            //刷新品牌显示文字
            mViewHolder.i_item_name_all_brand.setVisibility(View.INVISIBLE);
            // A recycled row may still show the previous row's brand text, so it is hidden and
            // blanked before rebinding.
            mViewHolder.i_item_name_all_brand.setText("");
        }
        //设置标题
        mViewHolder.i_item_name.setText(list.get(position));
        //最多选中5个项
        mViewHolder.i_tagf_subcalss.setMaxSelectCount(5);
        //刷新
        setFlowLayout(mViewHolder.i_tagf_subcalss,position,mViewHolder.i_item_name_all);
        allButtonsClick(mViewHolder.i_item_name_all,mViewHolder.i_item_iv_all,mViewHolder.i_tagf_subcalss);
        return convertView;
    }

    /**
     * @param nameAll 显示全部
     * @param ivAll 箭头图标
     * @param subcalss 内层流式布局对象
     */
    private void allButtonsClick(final SelectStateTextView nameAll, final SelectStateImageView ivAll, final TagFlowLayout subcalss) {
        nameAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameAll.changeTextState();
                ivAll.changeAnimation();
                // Re-running the tag getView() makes it re-check nameAll's state, which decides
                // whether tags from index 3 onward are visible.
                subcalss.getAdapter().notifyDataChanged();
            }
        });

        ivAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameAll.changeTextState();
                ivAll.changeAnimation();
                subcalss.getAdapter().notifyDataChanged();
            }
        });
    }

    /**
     * @param subcalss 内层流式布局对象
     * @param position 当前索引
     * @param nameAll “6楼 显示全部”
     */
    private void setFlowLayout(final TagFlowLayout subcalss, int position,final SelectStateTextView nameAll) {
        //条目的每个分类下的子分类
        List<String> tagList = listMap.get(list.get(position));
        final TagAdapter<String> adapter = setFlowLayoutAdapter(tagList,subcalss, position, nameAll);
        subcalss.setAdapter(adapter);
        //点击事件
        flowLayoutClick(subcalss, position);
    }


    /**
     * @param subcalss 内层 流式布局
     * @param position 当前索引
     */
    private void flowLayoutClick(final TagFlowLayout subcalss, final int position) {
        subcalss.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int pos, FlowLayout parent) {
                SelectStateTextView i_textview_item_name = (SelectStateTextView) parent.getChildAt(pos).findViewById(R.id.i_textview_item_name);
                i_textview_item_name.changeImageCheckState();
                //所有所有子分类均保存到Tag中了
                Set<Integer> selectedList;
                // On the first click in a row the flow layout's own selected set is stored; later
                // clicks update the set saved under that row.
                if(tagHashMap.get(""+position)==null){
                    selectedList = subcalss.getSelectedList();
                }else{
                    //恢复状态
                    selectedList = tagHashMap.get(""+position);
                }
                //加入or移除
                if(i_textview_item_name.getSelectState()){
                    selectedList.add(pos);
                }else{
                    selectedList.remove(pos);
                }
                // The key is the row position as text, e.g. position 2 becomes "2", the same key
                // that isTagable() and getTagHashMap() use.
                tagHashMap.put(""+position,selectedList);
                //处理状态
                selectedViewClick(i_textview_item_name,position);
                return true;
            }
        });
    }

    /**
     * @param name 自身
     * @param position 索引
     */
    private void selectedViewClick(SelectStateTextView name,int position){

        //获取所有选中项文字集合
        HashMap<String,String> tagMap;
        if(nameMap.get(""+position) == null){
            tagMap = new HashMap<>();
        }else{
            tagMap = nameMap.get(""+position);
        }
        //获取文本
        String textName = name.getText().toString().trim();
        if (name.getSelectState()){
            tagMap.put(textName, textName);
        }else{
            tagMap.remove(textName);
        }
        nameMap.put(""+position,tagMap);
    }

    /**
     * @param list 当前索引下的子分类数据
     * @param subcalss 内层嵌套布局
     * @param position 当前索引
     * @param nameAll  6楼 显示全部
     */
    private TagAdapter<String> setFlowLayoutAdapter(final List<String> list,final TagFlowLayout subcalss, final int position, final SelectStateTextView nameAll) {
        TagAdapter<String> tagAdapter = new TagAdapter<String>(list) {

            @Override
            public View getView(FlowLayout parent, int p, String s, View convertView) {
                //初始化内部数据
                SonViewHolder mSonViewHolder = null;
                if (convertView == null) {
                    mSonViewHolder = new SonViewHolder();
                    // Inflated against the flow layout with attachToRoot false, so the layout
                    // params apply but the flow layout still adds the view itself.
                    convertView = LayoutInflater.from(context).inflate(R.layout.screen_all_item_subcalss_text, subcalss, false);
                    mSonViewHolder.i_item_name = (SelectStateTextView) convertView.findViewById(R.id.i_textview_item_name);
                    convertView.setTag(mSonViewHolder);
                } else {
                    mSonViewHolder = (SonViewHolder) convertView.getTag();
                }

                mSonViewHolder.i_item_name.setText(s);
                //设置属性 前3个之后的不显示,除非6楼状态是显示全部
                if (p>=3 && !nameAll.getSelectState()){
                    mSonViewHolder.i_item_name.setVisibility(View.GONE);
                }else{
                    mSonViewHolder.i_item_name.setVisibility(View.VISIBLE);
                }

                // Reapplies the checked look from nameMap so that scrolling does not lose the
                // selections.
                displayStorageView(mSonViewHolder.i_item_name, position);
                return convertView;
            }


            @Override
            public boolean isTagable(int index) {
                boolean result = true;
                if (tagHashMap.get(""+position) != null) {
                    //初始map存在时候
                    Set<Integer> selectedList = tagHashMap.get(""+position);
                    // Example: the stored set is {0,1,2,3,4}. With index 2 the flag becomes true
                    // and 2 is removed, leaving four entries, so the tag stays selectable. With
                    // index 5 the flag is false and the size stays 5, so a toast appears and the
                    // method returns false.
                    for (Integer i : selectedList) {
                        if (i == index) {
                            bool = true;
                            break;
                        } else {
                            bool = false;
                        }
                    }
                    if (bool) {
                        selectedList.remove(index);
                    }
                    //点中
                    if (5 <= selectedList.size()) {
                        SidesUtiles.showToast(context, "最多选5项");
                        result = false;
                    }
                }
                return result;
            }
        };
        return tagAdapter;
    }

    /**
     * @param name 自身
     * @param position 索引
     */
    private void displayStorageView(SelectStateTextView name, int position) {
        if (nameMap.get(""+position) != null) {
            //获取此时符合position的行map
            HashMap<String, String> hashMap =nameMap.get(""+position);
            //文本
            String trim = name.getText().toString().trim();
            //对比文本是否相等来判断当前item属性改变状态
            if (trim.equals(hashMap.get(trim))) {
                name.setSelectState(true);
            } else {
                name.setSelectState(false);
            }
        }
    }

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * calls.
     */
    public class ViewHolder {
        TextView i_item_name;
        TextView i_item_name_all_brand;
        SelectStateTextView i_item_name_all;
        SelectStateImageView i_item_iv_all;
        TagFlowLayout i_tagf_subcalss;
    }

    public class SonViewHolder {
        /**
         * The tag's text view, which also holds the selected state toggled on click.
         */
        SelectStateTextView i_item_name;
    }
}
