/*
 * Builds the rows of a product filter list: one row per property title, each showing its tags from
 * a map keyed by the title's code in a TagFlowLayout. Tapping a tag flips its check mark and
 * writes the choice into shared maps (tag names, tag codes, brand names, per-row selected indices
 * and per-code selected codes). The hosting screen reads these through the public fields and
 * getNameMap, and empties them with clearMap. Two codes change a row: "categorySearchIds" hides
 * its tags and makes the whole row open a page through a callback, and "displayBrandSid" adds a
 * label of selected brand names and a row-click callback. Every other row shows its first three
 * tags until its header or arrow is tapped.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import cn.com.ixrarex.bailianmobile.viewmodel.productlist.BLProductShowTilte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.LOG;

/**
 * @Description 热卖搜索引导列表展示
 */

public class HeatSearchExpandableListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount returns the size of this list, one row per entry. Each entry's code is the key into
     * props and propsData.
     */
    private List<BLProductShowTilte.ResultInfoBean.PropTitlesBean> propTitles;//折叠List
    /**
     * Keyed by title code. Each map in the list is one tag, read through its "name" and "code"
     * entries, and a tag's index is its position in this list.
     */
    private Map<String, List<Map<String, String>>> props;//子级标签数据
    /**
     * The positions of the rows whose tags are all shown. In any other row, tags from index 3 on
     * are hidden.
     */
    private Set<Integer> expandedRows = new HashSet<>();//标签数据是全部显示还是部分显示
    /**
     * Shown in red on the category row when not empty. While onClassificationPage is set, getView
     * overwrites it with that callback's value on every bind.
     */
    private String setNameClassification = "";//相关分类显示名称
    /**
     * Filled only by brand-row tags: each selected tag code maps to itself.
     */
    public Map<String, String> codeID = new HashMap<>();
    /**
     * Filled by tags of every row except the brand row: each selected code maps to itself.
     */
    public Map<String, String> nameData = new HashMap<>();
    /**
     * Each selected tag name maps to itself. A tag view is drawn checked when its name has an
     * entry equal to the name. getView also adds names returned by onsetNameBrand.
     */
    public Map<String, String> nameMap = new HashMap<>();
    /**
     * Names of selected brand-row tags, each mapping to itself.
     */
    public Map<String, String> nameBarnd = new HashMap<>();
    /**
     * Brand names whose values are joined into the brand row's label. The constructor seeds it,
     * and tag clicks add or remove names.
     */
    public Map<String, String> name = new HashMap<>();
    private OnClickListenerPageJump onClickListenerPageJump;
    private OnsetNameBrand onsetNameBrand;//品牌

    private OnCategoryName onCategoryName;//分类名称
    private OnsetItemNmber onsetItemNmber;//分类页面跳转

    private ONClassificationPage onClassificationPage;//相关分类显示名称

    Set<Integer> tagselectedList;
    int tagPosition;
    /**
     * Shared by all rows and calls. isTagable sets it in its loop and reads it right after to
     * decide whether to drop the tapped index.
     */
    boolean bool = false;
    /**
     * The key is the row position as a string, e.g. "2", and the value is the set of that row's
     * selected tag indices. isTagable and onTagClick change that set in place.
     */
    private HashMap<String, Set<Integer>> tagHashMap = new HashMap<>();

    /**
     * Maps a title code to the set of selected tag codes for that row. onTagClick casts each value
     * to HashSet.
     */
    public HashMap<String, Set<String>> propsData = new HashMap<>();

    public ONClassificationPage getOnClassificationPage() {
        return onClassificationPage;
    }

    public void setOnClassificationPage(ONClassificationPage onClassificationPage) {
        this.onClassificationPage = onClassificationPage;
    }

    public String getSetNameClassification() {
        return setNameClassification;
    }

    public void setSetNameClassification(String setNameClassification) {
        this.setNameClassification = setNameClassification;
    }

    /**
     * 获取已选标签名称
     */
    public Map<String, String> getNameMap() {
        return nameMap;
    }


    /**
     * A null or empty hm, hmID or propsData leaves the new empty field in place. A non-empty one
     * is stored as is, so later tag clicks change the caller's map. nemeTAG is instead copied
     * entry by entry into name.
     */
    public HeatSearchExpandableListViewAdapter(Context context,
                                               List<BLProductShowTilte.ResultInfoBean.PropTitlesBean> propTitles,
                                               Map<String, List<Map<String, String>>> props,
                                               HashMap<String, String> hm,
                                               HashMap<String, String> hmID,
                                               HashMap<String, Set<String>> propsData,
                                               HashMap<String, String> nemeTAG

    ) {
        this.context = context;
        this.propTitles = propTitles;
        this.props = props;

        if (hm == null || hm.size() <= 0) {

        } else {
            nameMap = hm;
        }

        if (hmID == null || hmID.size() <= 0) {

        } else {
            codeID = hmID;
        }

        if (propsData == null || propsData.size() <= 0) {

        } else {
            this.propsData = propsData;
        }

        // Because this is a copy, later changes to name do not reach nemeTAG.
        if (nemeTAG.size() > 0) {//预置已选品牌名称
            for (String string : nemeTAG.keySet()) {
                name.put(string, nemeTAG.get(string));
            }
        }


    }

    /**
     * 清空所有筛选数据
     */
    public void clearMap() {
        // Empties every selection map, including tagHashMap, so earlier indices stop counting
        // toward the five-tag limit. expandedRows and setNameClassification are kept, and no row
        // is redrawn by this call.
        codeID.clear();
        nameData.clear();
        nameMap.clear();
        nameBarnd.clear();
        this.propsData.clear();
        name.clear();
        tagHashMap.clear();


    }


    public OnCategoryName getOnCategoryName() {
        return onCategoryName;
    }


    public void setOnCategoryName(OnCategoryName onCategoryName) {
        this.onCategoryName = onCategoryName;
    }


    public OnsetItemNmber getOnsetItemNmber() {
        return onsetItemNmber;
    }

    public void setOnsetItemNmber(OnsetItemNmber onsetItemNmber) {
        this.onsetItemNmber = onsetItemNmber;
    }

    public OnsetNameBrand getOnsetNameBrand() {
        return onsetNameBrand;
    }

    public void setOnsetNameBrand(OnsetNameBrand onsetNameBrand) {
        this.onsetNameBrand = onsetNameBrand;
    }

    public void setOnClickListenerPageJump(OnClickListenerPageJump onClickListenerPageJump) {
        this.onClickListenerPageJump = onClickListenerPageJump;
    }

    @Override
    public int getCount() {
        // One row per title. getItem and getItemId both hand back the position rather than the
        // title bean.
        return propTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder mViewHolder;
        List<Map<String, String>> listtye;

        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // A new row gets a holder stored as its tag. A recycled row reuses the views it
            // already found.
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_all_item, null);
            mViewHolder.i_tagf_subcalss = (TagFlowLayout) convertView.findViewById(R.id.i_tagf_subcalss);
            mViewHolder.i_item_name = (TextView) convertView.findViewById(R.id.i_item_name);
            mViewHolder.i_item_name_all = (TextView) convertView.findViewById(R.id.i_item_name_all);
            mViewHolder.i_item_name_all_brand = (TextView) convertView.findViewById(R.id.i_item_name_all_brand);
            mViewHolder.i_item_iv_all = (SelectStateImageView) convertView.findViewById(R.id.i_item_iv_all);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            // A recycled view may have shown the brand row before. The label is reset here so only
            // the brand logic further down makes it visible, and INVISIBLE keeps its space in the
            // layout.
            mViewHolder.i_item_name_all_brand.setVisibility(View.INVISIBLE);
            mViewHolder.i_item_name_all_brand.setText("");

        }
       // A fresh list on each bind, captured by the new TagAdapter built below.
       final ArrayList<String> list = new ArrayList<>();


       /**
        * 给折叠item设置名称
        */
       final ViewHolder viewHolder = mViewHolder;
        mViewHolder.i_item_name.setText(propTitles.get(position).getName());
        /**
         * 得到子级标签数据属性
         */
        listtye = props.get(propTitles.get(position).getCode());

        // The category row hides its tags, shows a fixed title and makes the whole row clickable.
        // Its label text comes from onClassificationPage if that is set, else from a non-empty
        // stored name, else from the "全部" default in grey.
        if ("categorySearchIds".equals(propTitles.get(position).getCode())) {

            mViewHolder.i_tagf_subcalss.setVisibility(View.GONE);
            mViewHolder.i_item_name.setText("相关分类");
            convertView.setClickable(true);

            if (null != onClassificationPage) {

                setNameClassification = onClassificationPage.setNameClassification();
                mViewHolder.i_item_name_all.setText(setNameClassification);
                mViewHolder.i_item_name_all.setTextColor(Color.parseColor("#e6133c"));


            } else {

                if (setNameClassification != null && !setNameClassification.isEmpty()) {

                    mViewHolder.i_item_name_all.setText(setNameClassification);
                    mViewHolder.i_item_name_all.setTextColor(Color.parseColor("#e6133c"));
                    
                } else {

                    mViewHolder.i_item_name_all.setText("全部");
                    mViewHolder.i_item_name_all.setTextColor(Color.parseColor("#666666"));
                    
                }
            }


        } else {
            mViewHolder.i_tagf_subcalss.setVisibility(View.VISIBLE);
            convertView.setClickable(false);
        }

        // Category and brand rows show a right arrow and no toggle. Every other row shows a down
        // arrow, and both its header text and its arrow toggle expansion.
        if ("categorySearchIds".equals(propTitles.get(position).getCode())
                || "displayBrandSid".equals(propTitles.get(position).getCode())
                ) {
            mViewHolder.i_item_iv_all.setImageResource(R.drawable.i_right);
        } else {
            mViewHolder.i_item_iv_all.setImageResource(R.drawable.i_down);
            // remove returns false when the row is absent, so it is added. Example: row 4
            // collapsed → remove false → add → expanded; a second tap removes it.
            // notifyDataChanged then redraws the tags, which re-read expandedRows.
            mViewHolder.i_item_name_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击折叠时布局发生变化

                    if (!expandedRows.remove(position)) {
                        expandedRows.add(position);
                    }
                    viewHolder.i_item_iv_all.changeAnimation();
                    viewHolder.i_tagf_subcalss.getAdapter().notifyDataChanged();
                }
            });

            // The same toggle as the header text, attached to the arrow icon.
            mViewHolder.i_item_iv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击折叠时布局发生变化

                    if (!expandedRows.remove(position)) {
                        expandedRows.add(position);
                    }
                    viewHolder.i_item_iv_all.changeAnimation();
                    viewHolder.i_tagf_subcalss.getAdapter().notifyDataChanged();
                }
            });


        }


        /**
         * 设置标签最多可选5项
         */
        mViewHolder.i_tagf_subcalss.setMaxSelectCount(5);
        if (list != null) {
            list.clear();
        }
        // Names are copied in order, so tag index i matches listtye entry i. onTagClick relies on
        // this when it looks up props with position1.
        for (int i = 0; i < listtye.size(); i++) {
            list.add(listtye.get(i).get("name"));
        }

        /**
         * 第二级标签的值
         */
        TagAdapter<String> adapter = new TagAdapter<String>(list) {
            // Binds one tag view, reusing its SonViewHolder when the flow layout passes an old
            // view. It sets the label, the visibility and the check mark.
            @Override
            public View getView(FlowLayout parent, final int index, String str, View view) {
                SonViewHolder mSonViewHolder;
                if (view == null) {
                    mSonViewHolder = new SonViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screen_all_item_subcalss_text, viewHolder.i_tagf_subcalss, false);
                    mSonViewHolder.i_item_name = (SelectStateTextView) view.findViewById(R.id.i_textview_item_name);
                    view.setTag(mSonViewHolder);
                } else {
                    mSonViewHolder = (SonViewHolder) view.getTag();
                }
                mSonViewHolder.i_item_name.setText(str);

                // A collapsed row shows indices 0 to 2 only. Example: with 7 tags, indices 3 to 6
                // are GONE until the row enters expandedRows.
                if (index >= 3 && !expandedRows.contains(position)) {
                    mSonViewHolder.i_item_name.setVisibility(View.GONE);
                } else {
                    mSonViewHolder.i_item_name.setVisibility(View.VISIBLE);
                }
                // Read again from props by index. Since list was built from the same entries, this
                // equals str.
                String d = props.get(propTitles.get(position).getCode()).get(index).get("name");

                // The check mark is changed only when nameMap has an entry for this name.
                // Otherwise the view keeps whatever state it had.
                if (nameMap.get(d) != null) {
                    if (d.equals(nameMap.get(d))) {
                        mSonViewHolder.i_item_name.setImageCheckState(true);
                    } else {
                        mSonViewHolder.i_item_name.setImageCheckState(false);
                    }
                }


                return view;
            }

            //标签是否可选（最多5项）
            @Override
            public boolean isTagable(int index) {
                // Decides whether a tap may proceed, using this row's stored index set or an empty
                // one. If the tapped index is already stored, it is removed first, so deselecting
                // is never blocked.
                boolean result = true;
                Set<Integer> selectedList;

                if (null == tagHashMap.get("" + position)) {
                    selectedList = new HashSet<>();
                } else {
                    selectedList = tagHashMap.get("" + position);
                }

                // Logs the row's stored indices before the check.
                LOG.e("", "selectedList: " + selectedList.toString());

                for (Integer anInt : selectedList) {
                    if (anInt == index) {
                        bool = true;
                        break;
                    } else {
                        bool = false;
                    }
                }


                LOG.e("", "bool: " + bool);
                if (bool) {
                    // The int is boxed to an Integer element, so the set element equal to index is
                    // removed and the row's stored set changes.
                    selectedList.remove(index);
                }
               
                // Example: with 5 indices stored, tapping a sixth tag gives size 5 → toast, false.
                // Tapping one of the five removes it → size 4 → true.
                if (5 <= selectedList.size()) {
                    SidesUtiles.showToast(context, "最多选5项");
                    result = false;
                }
                return result;
            }

        };


        // A new adapter replaces the old one on every bind, so tags reflect the current maps.
        mViewHolder.i_tagf_subcalss.setAdapter(adapter);
        mViewHolder.i_tagf_subcalss.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position1, FlowLayout parent) {

                // The tapped view's check state is flipped first. Its new state then decides every
                // add or remove below.
                SelectStateTextView i_textview_item_name = (SelectStateTextView) parent.getChildAt(position1).findViewById(R.id.i_textview_item_name);
                i_textview_item_name.changeImageCheckState();
                
                Set<Integer> selectedList;
                // On the first click in a row, the flow layout's own selected list is the starting
                // set. After that, the set stored in tagHashMap is used.
                if (null == tagHashMap.get("" + position)) {
                    selectedList = viewHolder.i_tagf_subcalss.getSelectedList();
                } else {
                    selectedList = tagHashMap.get("" + position);
                }

                if (i_textview_item_name.getSelectState()) {
                    selectedList.add(position1);
                } else {
                   
                    selectedList.remove(position1);
                }


                // Stored under the row key so isTagable sees the same set on the next tap.
                tagHashMap.put("" + position, selectedList);


                HashSet<String> info;

                // The set of selected codes for this row's title code, created when absent.
                if (propsData.get(propTitles.get(position).getCode()) == null) {
                    info = new HashSet<>();
                } else {
                    info = (HashSet<String>) propsData.get(propTitles.get(position).getCode());
                }

                // A selected tag adds its code to info and its name to nameMap. A brand tag also
                // goes into nameBarnd and codeID, and any other tag into nameData.
                if (i_textview_item_name.getSelectState()) {//选中


                    info.add(props.get(propTitles.get(position).getCode()).get(position1).get("code"));
                    nameMap.put(props.get(propTitles.get(position).getCode()).get(position1).get("name"), props.get(propTitles.get(position).getCode()).get(position1).get("name"));
                    if ("displayBrandSid".equals(propTitles.get(position).getCode())) {
                        nameBarnd.put(props.get(propTitles.get(position).getCode()).get(position1).get("name"), props.get(propTitles.get(position).getCode()).get(position1).get("name"));
                        codeID.put(props.get(propTitles.get(position).getCode()).get(position1).get("code"), props.get(propTitles.get(position).getCode()).get(position1).get("code"));
                    } else {
                        nameData.put(props.get(propTitles.get(position).getCode()).get(position1).get("code"), props.get(propTitles.get(position).getCode()).get(position1).get("code"));
                    }

                } else {//未选中

                    // Deselecting undoes exactly the entries the selected branch made for this
                    // tag.
                    info.remove(props.get(propTitles.get(position).getCode()).get(position1).get("code"));
                    nameMap.remove(props.get(propTitles.get(position).getCode()).get(position1).get("name"));
                    if ("displayBrandSid".equals(propTitles.get(position).getCode())) {
                        nameBarnd.remove(props.get(propTitles.get(position).getCode()).get(position1).get("name"));
                        codeID.remove(props.get(propTitles.get(position).getCode()).get(position1).get("code"));
                    } else {
                        nameData.remove(props.get(propTitles.get(position).getCode()).get(position1).get("code"));
                    }
                }


                String str = props.get(propTitles.get(position).getCode()).get(position1).get("name");
               
                // Only a brand tag can add to name. A tag from any other row just removes its
                // name, even if a brand of that name was stored.
                if ("displayBrandSid".equals(propTitles.get(position).getCode())) {
                    if (i_textview_item_name.getSelectState()) {
                        name.put(str, str);
                    } else {
                        name.remove(str);

                    }
                } else {
                    name.remove(str);
                }

                // Written back so a newly created set is kept under this row's code.
                propsData.put(propTitles.get(position).getCode(), info);



                // Values are joined with no separator and in HashMap order. Example: brands "A"
                // and "B" give "AB" or "BA".
                String s = "";
                for (String string : name.keySet()) {
                    s += name.get(string);
                }


                // The label is shown only on the brand row and only while name has entries.
                if ("displayBrandSid".equals(propTitles.get(position).getCode()) && name.size() > 0) {
                    viewHolder.i_item_name_all_brand.setVisibility(View.VISIBLE);
                    viewHolder.i_item_name_all_brand.setText(s);
                } else {
                    viewHolder.i_item_name_all_brand.setVisibility(View.INVISIBLE);

                }

                return true;
            }
        });
        
        // setNameBrand receives nameMap and is called up to twice per bind. Each value of the
        // returned map is added to nameMap as name → itself, so matching tags draw checked.
        if (onsetNameBrand != null) {

            String s = "";

            if (onsetNameBrand.setNameBrand(nameMap) != null) {

                Map<String, String> code = onsetNameBrand.setNameBrand(nameMap);

                for (String string : code.keySet()) {
                    nameMap.put(code.get(string), code.get(string));
                }

            }

            // The brand label is built from name alone, not from what the callback returned.
            for (String string : name.keySet()) {
                s += name.get(string);
            }

            if ("displayBrandSid".equals(propTitles.get(position).getCode()) && !TextUtils.isEmpty(s)) {
                mViewHolder.i_item_name_all_brand.setVisibility(View.VISIBLE);
                mViewHolder.i_item_name_all_brand.setText(s);
            } else {
                mViewHolder.i_item_name_all_brand.setVisibility(View.INVISIBLE);

            }
        }


        // While any tag in any row is selected, the brand row's label is made visible. This holds
        // even when name is empty, overriding the INVISIBLE set above.
        if (nameMap.size() > 0 &&
                "displayBrandSid".equals(propTitles.get(position).getCode())) {
            String s = "";
            for (String string : name.keySet()) {
                s += name.get(string);
            }
            mViewHolder.i_item_name_all_brand.setVisibility(View.VISIBLE);
            mViewHolder.i_item_name_all_brand.setText(s);
        }


        // The callback runs for every row, but its text is applied only to the category row, and
        // the colour is left as set above.
        if (onCategoryName != null) {
            String item = onCategoryName.setItemCategoryName();
            if ("categorySearchIds".equals(propTitles.get(position).getCode())) {
                mViewHolder.i_item_name_all.setText(item);
            }
        }


        if ("displayBrandSid".equals(propTitles.get(position).getCode())) {

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A brand row tap hands off to onClickListenerPageJump.
                    onClickListenerPageJump.onClickListenerJump();
                }
            });
        }

        if ("categorySearchIds".equals(propTitles.get(position).getCode())) {

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A category row tap hands off to onsetItemNmber.
                    onsetItemNmber.setItemNmber();
                }
            });
        }


        return convertView;
    }


    /**
     * 主级标签（Item）的控件类ViewHolder
     */
    public class ViewHolder {
        /**
         * item标题
         */
        TextView i_item_name, i_item_name_all, i_item_name_all_brand;
        /**
         * item收缩时显示的图标
         */
        SelectStateImageView i_item_iv_all;


        /**
         * 子级标签数对应的流式布局
         */
        TagFlowLayout i_tagf_subcalss;


    }




    /**
     * 获取品牌名称
     */
    public interface OnsetNameBrand {
        /**
         * Given the current nameMap. Each value returned is added to nameMap, and null adds
         * nothing.
         */
        Map<String, String> setNameBrand(Map<String, String> map);
    }

    /**
     * 点击分类折叠标签页面跳转
     */
    public interface OnsetItemNmber {
        /**
         * Called when the category row is tapped.
         */
        void setItemNmber();
    }

    /**
     * 分类名称
     */
    public interface OnCategoryName {

        /**
         * Its result replaces the category row's label text on each bind.
         */
        String setItemCategoryName();
    }

    /**
     * 相关分类显示名称
     */
    public interface ONClassificationPage {

        /**
         * Its result is stored in setNameClassification and shown in red on the category row.
         */
        String setNameClassification();
    }

    /**
     * 品牌跳转
     */
    public interface OnClickListenerPageJump {
        /**
         * Called when the brand row is tapped.
         */
        void onClickListenerJump();
    }


    /**
     * 次级标签的控件类ViewHolder
     */
    public class SonViewHolder {
        /**
         * 次级标签的名称
         */
        SelectStateTextView i_item_name;

    }


}
