/*
 * Shows a shopping cart as an expandable list. Each group is a BLShoppingCart from mBeanList. Its
 * children are the Goods of the GoodsAdapter sections stored at the same index in adapterList,
 * laid end to end. getChildView turns a flat child position into a section and a Goods, and
 * initSingleGoods binds that row: image, attributes, labels, gifts, promotions, quantity controls,
 * selection box and swipe menu. User actions first update flags on the model objects themselves,
 * then go to the OnListItemClick listener as BLModifyGoods or BLDeleteGoods objects or as lists of
 * goods line numbers. isModifyState switches selection between 0/1 modify flags and checked
 * booleans. Swipe state is kept on each Goods and in shared fields, so opening one row's menu
 * shrinks the one opened before it.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.bailianmobile.utils.ViewHolderUtil;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.widget.MyInnerSwipeLayout;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.widget.MySwipeLayout;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.widget.MyViewGroup;
import cn.com.ixrarex.data.entity.Attr;
import cn.com.ixrarex.data.entity.BLDeleteGoods;
import cn.com.ixrarex.data.entity.BLGiftInfo;
import cn.com.ixrarex.data.entity.BLModifyGoods;
import cn.com.ixrarex.data.entity.BLShoppingCart;
import cn.com.ixrarex.data.entity.Goods;
import cn.com.ixrarex.data.entity.GoodsGroup;
import cn.com.ixrarex.data.entity.BLShoppingCartSelecteResult.PopDetail;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShoppingListCartAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ShoppingListCartAdapter.class.getSimpleName();
    /**
     * The context is held through a WeakReference, so this adapter by itself does not keep it
     * reachable. Most callers call get() and skip their UI work when it returns null. For
     * navigation the context is cast to Activity, so the adapter must be built with an Activity
     * for those paths.
     */
    private WeakReference<Context> mContext;

    /**
     * Created once in the constructor. Used to inflate child rows and compose sub-rows. Group
     * views and labels instead inflate through the weakly held context.
     */
    private LayoutInflater mInflater;

    /**
     * Group data. Index i must match index i of adapterList: group views read from this list, but
     * child counts and child items come from adapterList.
     */
    private List<BLShoppingCart> mBeanList;

    /**
     * For each group, an ordered list of GoodsAdapter sections. The group's children are the
     * sections' items concatenated in this order, and getCount gives each section's share.
     * getChildrenCount, getChild and getGoodsAdapterByPos all depend on that order.
     */
    private List<List<GoodsAdapter>> adapterList;

    /**
     * Chooses the selection model. When true, boxes show and toggle modify flags. When false, they
     * show and toggle checked flags, which are reported through selectedShoppingCart. It changes
     * only through setModifyState, which also rebinds the list.
     */
    private boolean isModifyState = false;

    /**
     * Built once in the constructor and shared by every row image and compose sub-row image.
     */
    private DisplayImageOptions options;
    /**
     * Receiver for all cart actions. When it is null, modify-flag toggles still change the model,
     * but checked toggles, quantity changes, deletes and collection adds do nothing.
     */
    private OnListItemClick listItemClicker;

    /**
     * The outer swipe layout that was opened last. It is shrunk when another row opens, and it is
     * cleared when it closes itself or when an inner compose sub-row opens.
     */
    private MySwipeLayout lastMwipeLayout;
    /**
     * The compose sub-row swipe layout that was opened last. It is set when an inner layout opens
     * or is rebound open, and cleared when an outer row opens.
     */
    private MyInnerSwipeLayout innerSwipeLayout;
    /**
     * The Goods whose swipe menu was opened last. A tap on any row checks its swipe flag: while it
     * is open, the tap closes the menu instead of opening the detail page.
     */
    private Goods lastSwipeGoods = null;
    /**
     * Written by initBtnAddCut for the row being bound, and read right after in initSingleGoods to
     * decide whether the cut, add, key and focus listeners are attached to that row's quantity
     * controls.
     */
    boolean isOpen = true;
    /**
     * Container whose touch capture is turned on while a quantity field has focus. Its
     * CanTouchLister callback then ends the edit and commits the value.
     */
    private MyViewGroup rootView;

    /**
     * Changes where a tap on a type 2 section header goes. When null, it navigates forward to the
     * basket page. Otherwise it goes back with the same parameters.
     */
    private String frombasket;

    /**
     * Stores the shared lists by reference, so the caller must keep mBeanList and adapterList
     * aligned and call notifyDataSetChanged after changing them.
     */
    public ShoppingListCartAdapter(Context context, MyViewGroup rootView,
                                   List<BLShoppingCart> mBeanList, List<List<GoodsAdapter>> adapterList,String frombasket) {
        this.mContext = new WeakReference<>(context);
        this.rootView = rootView;
        this.mBeanList = mBeanList;
        this.adapterList = adapterList;
        this.frombasket = frombasket;
        this.mInflater = LayoutInflater.from(context);

        // Images are cached on disk but not in memory, decoded as RGB_565 with sampled scaling,
        // and shrunk by the pre-processor before display with 1dp rounded corners. A failed load
        // shows the default goods icon, set by the second showImageOnFail call.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisc(true).showImageForEmptyUri(null)
                .showImageOnFail(null).showImageOnFail(R.drawable.icon_goods_default)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Scales each decoded bitmap with Utils.optimizeImage using 200 by 200 as
                        // the target before it is shown.
                        Bitmap b = Utils.optimizeImage(bitmap, 200, 200);
                        // The source is recycled only when a different bitmap came back; recycling
                        // the returned one would leave nothing to display.
                        if (b != bitmap) {
                            bitmap.recycle();
                        }
                        return b;
                    }
                })
                .displayer(new RoundedBitmapDisplayer(Displays.dp2px(context, 1.0F)))
                .build();
    }

    /**
     * Binds a cart header: the title, the group-type icon and the select-all box, whose click
     * toggles every goods in the cart.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            Context ctx = this.mContext.get();
            if (ctx != null) {
                // When the context has already been released, convertView stays null here.
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_shopping_cart_group, null);
            }
        }
        TextView groupNameTv = (TextView) ViewHolderUtil.getAdapterView(convertView, R.id.groupNameTv);
        ImageView selectAllImgView = (ImageView) ViewHolderUtil.getAdapterView(convertView, R.id.selectAllImgView);
        // A merchant name is shown unless it is empty, null or the literal text "null". Comparing
        // against the literals first means a null name cannot throw in equals. Otherwise the title
        // comes from the group type code through upDataName.
        if (!"".equals(mBeanList.get(groupPosition).getMerchantName()) &&
                mBeanList.get(groupPosition).getMerchantName() != null &&
                !"null".equals(mBeanList.get(groupPosition).getMerchantName())
                ) {
            groupNameTv.setText(mBeanList.get(groupPosition).getMerchantName());
        } else {
            String str = mBeanList.get(groupPosition).getGroupType();
            groupNameTv.setText(upDataName(str));
        }
        setCartIconByType(groupNameTv, mBeanList.get(groupPosition).getGroupType());
        // The box is re-enabled on every bind, because a recycled header may have been disabled
        // for a cart with nothing to check.
        selectAllImgView.setEnabled(true);
        if (isModifyState) {
            // In modify state the box mirrors the cart's own modify flag, where 1 means selected.
            selectAllImgView.setSelected(1 == mBeanList.get(groupPosition).getModifyFlag());
        } else {
            // 没有可选商品时禁用全选
            if (hasCheckAbleItem(groupPosition)) {
                // Outside modify state, the box is worked out from the goods each time by
                // getSelected, not read from the cart's checked flag.
                selectAllImgView.setSelected(getSelected(mBeanList.get(groupPosition)));
            } else {
                selectAllImgView.setSelected(false);
                selectAllImgView.setEnabled(false);
            }
        }
        selectAllImgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean isChecked = false;
                BLShoppingCart cart = mBeanList.get(groupPosition);
                // In modify state, one flag value is written to the cart, each of its goods groups
                // and each goods, and then the listener recomputes the group and cart selection.
                // This branch still changes the model when no listener is set.
                if (isModifyState) {
                    int flag = cart.getModifyFlag();
                    isChecked = flag != 1;
                    cart.setModifyFlag(isChecked ? 1 : 0);
                    for (GoodsGroup goodsList : cart.getGoodsGroupList()) {
                        goodsList.setModifyFlag(isChecked ? 1 : 0);
                        for (Goods goods : goodsList.getGoodsList()) {
                            goods.setModifyFlag(isChecked ? 1 : 0);
                        }
                    }
                    if (null != listItemClicker) {
                        listItemClicker.checkGroupAndCartSelected();
                    }
                } else {
                    // Outside modify state nothing happens without a listener. doSomeThingBefore
                    // runs before any flag changes. Then the cart, its groups and its goods are
                    // all set to the toggled value, and every goods line number in the cart is
                    // sent. Example: two groups with 3 and 1 goods send 4 line numbers.
                    if (null != listItemClicker) {
                        listItemClicker.doSomeThingBefore();
                        List<String> lines = new ArrayList<String>();
                        isChecked = !mBeanList.get(groupPosition).isChecked();
                        cart.setChecked(isChecked);
                        for (GoodsGroup goodsList : mBeanList.get(groupPosition).getGoodsGroupList()) {
                            goodsList.setChecked(isChecked);
                            for (Goods goods : goodsList.getGoodsList()) {
                                goods.setChecked(isChecked);
                                lines.add(goods.getGoodsLineNbr());
                            }
                        }
                        listItemClicker.selectedShoppingCart(lines);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Returns true unless some goods counts against "all selected". Groups whose dissatisfy value
     * is "true" are skipped whole. Inside the other groups, only goods with stock above 0 and
     * ProSellBit "4" count. The first such goods that is unchecked gives false. An empty cart
     * gives true. Example: stor "0" unchecked goods are ignored, but stor "3", ProSellBit "4" and
     * unchecked gives false.
     */
    private boolean getSelected(BLShoppingCart blShoppingCart) {
        boolean checked = true;
        List<GoodsGroup> group = blShoppingCart.getGoodsGroupList();
        // The label lets the inner break leave both loops at the first unchecked goods, and lets
        // continue skip a whole dissatisfied group.
        goods:
        for (int i = 0; i < group.size(); i++) {
            List<Goods> item = group.get(i).getGoodsList();
            //如果 分组了 那么就是无货的商品
            if (group.get(i).getDissatisfy() != null && group.get(i).getDissatisfy().equals("true")) {
                continue goods;
            }

            for (int j = 0; j < item.size(); j++) {
                // Stock is parsed with Integer.parseInt, so a non-numeric or empty stor throws
                // NumberFormatException while the header is being bound.
                int stor = Integer.parseInt(item.get(j).getStor());
                if (stor > 0 && item.get(j).getProSellBit().equals("4")) {
                    if (!item.get(j).getChecked()) {
                        checked = false;
                        break goods;
                    }
                }
            }
        }
        return checked;
    }

    /**
     * True as soon as any section of the group reports a checkable item. An empty section list
     * gives false, and the header box is then disabled.
     */
    private boolean hasCheckAbleItem(int groupPosition) {
        List<GoodsAdapter> ga = this.adapterList.get(groupPosition);
        boolean found;
        for (int i = 0; i < ga.size(); i++) {
            if (ga.get(i).hasCheckAbleItem()) {
                found = true;
                return found;
            }
        }
        return false;
    }

    /**
     * Turns a numeric group type code into a display string through the switch below. Returns null
     * when the context is gone. A non-numeric key throws from Integer.parseInt.
     */
    public String upDataName(String key) {
        Context ctx = this.mContext.get();
        if ( ctx == null ) {
            return null;
        }

        int keyNumb = Integer.parseInt(key);
        int stringId = -1;
        switch (keyNumb) {
            case 0:
                stringId = R.string.i_bl;
                break;
            case 5:
                stringId = R.string.ibl_mail;
                break;
            case 6:
                stringId = R.string.ibl_bonded;
                break;
            case 7:
                stringId = R.string.mp_bussiness;
                break;
            case 9:
                stringId = R.string.ibl_dig_card;
                break;
            case 10:
                stringId = R.string.ibl_card_takeself;
                break;
            case 11:
                stringId = R.string.ibl_bl_card;
                break;
            case 12:
                stringId = R.string.ibl_bl_card_entity;
                break;
            case 75:
                stringId = R.string.mp_bussiness_mail;
                break;
            case 76:
                stringId = R.string.mp_bussiness_bonded;
                break;
        }

        return ctx.getString(stringId);
    }

    /**
     * The child row layout is inflated once and reused. All binding goes through initSingleGoods
     * with the section and Goods found for this flat child position.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final BLShoppingCart parentGroup = mBeanList.get(groupPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shopping_cart_child, null);
        }

        GoodsAdapter adapter = getGoodsAdapterByPos(groupPosition, childPosition);
        initSingleGoods(convertView, parentGroup, adapter, getChild(groupPosition, childPosition), isLastChild);

        return convertView;
    }

    /**
     * Walks the group's sections, adding up their counts, and returns the first section whose
     * running total is greater than childPosition. Example: counts 2 and 3 give the first section
     * for positions 0 to 1, the second for 2 to 4, and null for 5. It uses the same walk as
     * getChild.
     */
    private GoodsAdapter getGoodsAdapterByPos(int gp, int childPosition) {
        GoodsAdapter adapter1 = null;
        int count = 0;
        List<GoodsAdapter> adapter = adapterList.get(gp);
        for (int i = 0; i < adapter.size(); i++) {
            count += adapter.get(i).getCount();
            if (childPosition <= count - 1) {
                adapter1 = adapter.get(i);
                break;
            }
        }
        return adapter1;
    }

    /**
     * Binds one goods row. It looks up every sub-view, fills content, applies layout by section
     * type, restores swipe state, and attaches the click, swipe and quantity listeners. Views are
     * recycled, so each visibility and enabled state set here may still carry the previous goods'
     * value.
     */
    private void initSingleGoods(View view, BLShoppingCart parentGroup, GoodsAdapter adapter, final Goods goods, boolean islast) {
        RelativeLayout groupLayout = (RelativeLayout) ViewHolderUtil.getAdapterView(view, R.id.group_layout);
        final MySwipeLayout layout = (MySwipeLayout) ViewHolderUtil.getAdapterView(view, R.id.move_layout);
        final ImageButton add_btn = (ImageButton) ViewHolderUtil.getAdapterView(view, R.id.number_add_in_cart);
        final ImageButton cut_btn = (ImageButton) ViewHolderUtil.getAdapterView(view, R.id.number_cut);
        final TextView name = (TextView) ViewHolderUtil.getAdapterView(view, R.id.goodsNameTv);
        final TextView tv_icon_ = (TextView) ViewHolderUtil.getAdapterView(view, R.id.promotion_tips_in_cart);
        LinearLayout attribute_layout = (LinearLayout) ViewHolderUtil.getAdapterView(view, R.id.goods_attribute);
        final TextView attribute_color = (TextView) ViewHolderUtil.getAdapterView(view, R.id.goods_attribute_color);
        final TextView attribute_size = (TextView) ViewHolderUtil.getAdapterView(view, R.id.goods_attribute_size);
        LinearLayout act_layout = (LinearLayout) ViewHolderUtil.getAdapterView(view, R.id.act_prompt_layout);
        LinearLayout adapterView = (LinearLayout) ViewHolderUtil.getAdapterView(view, R.id.price_layout);
        final EditText num_input = (EditText) ViewHolderUtil.getAdapterView(view, R.id.number_edit);
        final TextView salePrice = (TextView) ViewHolderUtil.getAdapterView(view, R.id.sale_price);
        final TextView goodState = (TextView) ViewHolderUtil.getAdapterView(view, R.id.goodsStatusTipTv);
        final ImageView goodsImage = (ImageView) ViewHolderUtil.getAdapterView(view, R.id.goodsImgView);
        final ImageView selectImgView = (ImageView) ViewHolderUtil.getAdapterView(view, R.id.selectImgView);
        TextView composeTips = (TextView) ViewHolderUtil.getAdapterView(view, R.id.compos_item_tips);
        TextView global_tips = (TextView) ViewHolderUtil.getAdapterView(view, R.id.global_limit_tips);
        LinearLayout gift_layout = (LinearLayout) ViewHolderUtil.getAdapterView(view, R.id.gift_layuot);
        LinearLayout sale_act_layout = (LinearLayout) ViewHolderUtil.getAdapterView(view, R.id.sale_act_layout);
        LinearLayout composeItemLayout = (LinearLayout) ViewHolderUtil.getAdapterView(view, R.id.compose_item_layout);
        TextView num_show_when_lankuan = (TextView) ViewHolderUtil.getAdapterView(view, R.id.lankuan_item_number);
        Button add_to_collection = (Button) ViewHolderUtil.getAdapterView(view, R.id.add_to_collection);
        Button delete_goods = (Button) ViewHolderUtil.getAdapterView(view, R.id.delete_goods);
        RelativeLayout other_info_layout = (RelativeLayout) ViewHolderUtil.getAdapterView(view, R.id.other_info_layout);
        ImageView weak_line = (ImageView) ViewHolderUtil.getAdapterView(view, R.id.weak_line);
        ImageView weak_line_bottom = (ImageView) ViewHolderUtil.getAdapterView(view, R.id.weak_line_bottom);
        TextView failure_tips = (TextView) ViewHolderUtil.getAdapterView(view, R.id.failure_tips);
        View bottomEmptyLayout = ViewHolderUtil.getAdapterView(view, R.id.bottom_margin_layout);
        ImageView empty_align = (ImageView) ViewHolderUtil.getAdapterView(view, R.id.empty_align);

        // A final alias, so the anonymous listeners below can capture the goods.
        final Goods barely = goods;
        // Whether this goods is the first item in its section. Only first items show the section
        // title and the global limit tip.
        boolean isFirst = adapter.isFirstPosition(goods);
        // The preProcessor and failure image configured in the constructor apply to this load.
        ImageLoader.getInstance().displayImage(barely.getGoodsPicUrl(), goodsImage, options);
        name.setText(barely.getGoodsName());
        num_input.setText(barely.getGoodsNumber());
        // Type 3 sections show the read-only count with the "件/套" suffix. Others show just "X n".
        if (adapter.getType() == 3) {
            num_show_when_lankuan.setText(String.format("X %s件/套", barely.getGoodsNumber()));
        } else {
            num_show_when_lankuan.setText("X " + barely.getGoodsNumber());
        }
        salePrice.setVisibility(View.VISIBLE);
        // Prefixes the price with the yen sign, U+00A5.
        salePrice.setText("\u00a5" + barely.getSalePrice());

        initAttribute(barely, attribute_color, attribute_size, attribute_layout);

        addGoodsLabelType(barely, act_layout);

        initNameIcon(barely, tv_icon_);

        addGift(barely, gift_layout);

        // Chooses between the editable quantity controls and the read-only count before
        // initBtnAddCut sets their enabled states.
        initNumShowinitNumShow(adapter, barely, add_btn, cut_btn, num_input, num_show_when_lankuan);

        addSaleAct(barely, sale_act_layout);

        // 显示全局限购提示
        showGlobalTips(adapter, barely, global_tips);

        // Must run after num_input is filled with the goods number, because it parses that text.
        // It also sets isOpen, which the listener blocks further down read.
        initBtnAddCut(add_btn, cut_btn, num_input, barely);

        // A recycled row can still hold the sub-rows of a previous compose goods, so they are
        // cleared before any new ones are added.
        if (composeItemLayout.getChildCount() > 0) {
            composeItemLayout.removeAllViews();
        }
        //处理组合商品
        if (barely.getGoodsType().equals("11")) {
            dealComposeGoods(barely, composeItemLayout, bottomEmptyLayout, empty_align);
            composeTips.setVisibility(View.VISIBLE);
        } else {
            // Non-compose goods hide the compose tip and alignment spacer and show the bottom
            // margin. dealComposeGoods does the reverse.
            composeTips.setVisibility(View.GONE);
            empty_align.setVisibility(View.GONE);
            bottomEmptyLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) weak_line.getLayoutParams();
        // The side line is reset to zero height on every bind. Only non-last type 1 and type 2
        // rows later get a measured height through getWeakLineHeight.
        lp.height = 0;
        weak_line.setLayoutParams(lp);

        // The bottom divider is hidden on the last child of a group.
        if (islast) {
            weak_line_bottom.setVisibility(View.GONE);
        } else {
            weak_line_bottom.setVisibility(View.VISIBLE);
        }

        // 根据当前布局的状态进行不同的显示
        if (adapter.getType() == 4) {
            // Type 4 rows never show a section title. They use the plain body selector and the
            // normal select rules, and keep the delete action in the swipe menu.
            groupLayout.setVisibility(View.GONE);
            selectImgView.setEnabled(true);
            selectImgView.setImageResource(R.drawable.goods_body_selecter);
            selectInit(barely, selectImgView, failure_tips);
            layout.showDelete();
            Context ctx = this.mContext.get();
            if ( ctx != null ) {
                selectImgView.setPadding(0, 0, Displays.dp2px(ctx, 15.0F), Displays.dp2px(ctx, 25.0F));
            }
        } else {
            // Types 1 and 2 share the title handling. Other types have no section title here.
            switch (adapter.getType()) {
                case 1:
                case 2:
                    // The section header inside the row is shown only for the first goods of a
                    // type 1 or type 2 section.
                    if (isFirst) {
                        dealItemTitle(view, adapter, groupLayout);
                    } else {
                        groupLayout.setVisibility(View.GONE);
                    }

                    if (adapter.getType() == 2) {
                        // In type 2 sections, a goods cannot be picked on its own: the box is
                        // shown but disabled and unselected, and the swipe menu's delete is
                        // hidden.
                        selectImgView.setSelected(false);
                        selectImgView.setEnabled(false);
                        selectImgView.setVisibility(View.VISIBLE);
                        failure_tips.setVisibility(View.GONE);
                        layout.visDelete();
                        // The last goods gets the closing image of the section. Earlier goods get
                        // the body image, with a separate one for compose goods of type "11".
                        if (adapter.isLastPosition(barely)) {
                            selectImgView.setImageResource(R.drawable.lankuan_selecter_bottom);
                        } else {
                            if (barely.getGoodsType().equals("11")) {
                                selectImgView.setImageResource(R.drawable.luankuan_has_compose_selecter_norml);
                            } else {
                                selectImgView.setImageResource(R.drawable.luankuan_selecter_norml);
                            }
                            Context ctx = this.mContext.get();
                            if ( ctx != null ) {
                                selectImgView.setPadding(0, 0, Displays.dp2px(ctx, 15.0F), 0);
                            }

                            // Stretches the side line to the height of the info area, so the
                            // selector image lines up with the next row.
                            getWeakLineHeight(other_info_layout, weak_line);
                        }
                    } else if (adapter.getType() == 1) {
                        // Type 1 rows can be selected and deleted. The same image choice as for
                        // type 2 applies, with the type 1 drawables.
                        selectImgView.setEnabled(true);
                        layout.showDelete();
                        if (adapter.isLastPosition(barely)) {
                            selectImgView.setImageResource(R.drawable.cut_when_full_bottom_selecter);
                        } else {
                            if (barely.getGoodsType().equals("11")) {
                                selectImgView.setImageResource(R.drawable.cut_has_compose_selecter);
                            } else {
                                selectImgView.setImageResource(R.drawable.cut_when_full_body_selecter);
                            }
                            Context ctx = this.mContext.get();
                            if ( ctx != null ) {
                                selectImgView.setPadding(0, 0, Displays.dp2px(ctx, 15.0F), 0);
                            }
                            getWeakLineHeight(other_info_layout, weak_line);
                        }
                        selectInit(barely, selectImgView, failure_tips);
                    }
                    break;
                default:
                    groupLayout.setVisibility(View.GONE);
                    break;
            }
        }

         /*无论什么情况下, 左滑的状态都必须保存着*/
        if (goods.isSwipeOpen()) {
            layout.swipeOpen();
        } else {
            layout.swipeClose();
        }

        // 设置商品的库存状态提示
        setGoodsStorTip(goods, goodState, name, salePrice);

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToDtail(barely);
            }
        });

        // Keeps one outer or inner swipe menu tracked at a time, using the three shared fields.
        layout.setSwipeListener(new MySwipeLayout.onSwipeListener() {

            @Override
            public void opened() {
                // Shrinks the previously opened outer row (if it is not this one) and any open
                // compose sub-row. It clears the old goods' flag, then records this row as the one
                // open.
                if (lastMwipeLayout != null && lastMwipeLayout != layout) {
                    lastMwipeLayout.shrink();
                }
                if (innerSwipeLayout != null) {
                    innerSwipeLayout.shrink();
                }
                if (lastSwipeGoods != null && lastSwipeGoods.isSwipeOpen()) {
                    lastSwipeGoods.setSwipeOpen(false);
                }
                goods.setSwipeOpen(true);
                lastSwipeGoods = barely;
                lastMwipeLayout = layout;
                innerSwipeLayout = null;
            }

            @Override
            public void click() {
                // While a tracked swipe menu is open, a tap closes it instead of opening the
                // detail page.
                if (lastSwipeGoods != null && lastSwipeGoods.isSwipeOpen()) {
                    if (lastMwipeLayout != null) {
                        lastMwipeLayout.swipeClose();
                    }
                    if (innerSwipeLayout != null) {
                        innerSwipeLayout.swipeClose();
                    }
                    lastSwipeGoods.setSwipeOpen(false);
                } else {
                    jumpToDtail(barely);
                }
            }

            @Override
            public void close() {
                // Clears the tracked layout only when it is this row's layout, so closing an older
                // row does not forget a newer open one.
                if (lastSwipeGoods != null && lastMwipeLayout == layout) {
                    lastMwipeLayout = null;
                }
                goods.setSwipeOpen(false);
            }
        });

        add_to_collection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dealAddCollectionAction(barely);
            }
        });

        delete_goods.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dealDeleteAction(barely);
            }
        });

        // The quantity listeners are attached only when initBtnAddCut left isOpen true for this
        // row.
        if(isOpen) {
            cut_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dealCutButton(num_input, cut_btn, add_btn, barely);
                }
            });
        }

        if(isOpen) {
            add_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dealAddButton(num_input, barely, add_btn, cut_btn);
                }
            });
        }

        selectImgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same method handles both selection models, depending on isModifyState at the
                // time of the click.
                dealSelect(barely);
            }
        });

        if(isOpen) {
            num_input.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    return dealEditTextByKey(keyCode, num_input, barely, add_btn, cut_btn);
                }
            });
        }

        if(isOpen) {
            num_input.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    dealEditTextFocus(hasFocus, num_input, barely, add_btn, cut_btn);
                }
            });
        }
    }

    /**
     * Adds one sub-row per sub goods of a compose goods. The spacer is shown and the bottom margin
     * hidden. Sub-row text is greyed when the parent goods counts as lost. Collection and delete
     * in a sub-row act on the parent goods. Each sub-row's swipe state is restored from the child
     * goods and tracked through innerSwipeLayout.
     */
    private void dealComposeGoods(final Goods barely, LinearLayout composeItemLayout, View bottomEmptyLayout, ImageView empty_align) {
        bottomEmptyLayout.setVisibility(View.GONE);
        empty_align.setVisibility(View.INVISIBLE);
        //步骤1，添加布局，
        //步骤2.将布局填充进去就ok了
        boolean lose = isLoseEfficacy(barely);
        Context ctx = this.mContext.get();
        if (barely.getSubGoodsList() != null && barely.getSubGoodsList().size() > 0) {
            for (int i = 0; i < barely.getSubGoodsList().size(); i++) {
                final Goods composChild = barely.getSubGoodsList().get(i);
                View v = mInflater.inflate(R.layout.compose_child, null);
                ImageView composeChildImage = (ImageView) v.findViewById(R.id.inner_goods_image);
                TextView composeChildName = (TextView) v.findViewById(R.id.inner_goods_name);
                TextView composeChildAttr = (TextView) v.findViewById(R.id.inner_goods_attrs);
                TextView composeChildNum = (TextView) v.findViewById(R.id.inner_goods_num);
                TextView promotion = (TextView) v.findViewById(R.id.promotion_tips_inner);
                initNameIcon(composChild, promotion);
                if (lose) {
                    if ( ctx != null ) {
                        composeChildName.setTextColor(ctx.getResources().getColor(R.color.failue_color));
                        composeChildAttr.setTextColor(ctx.getResources().getColor(R.color.failue_color));
                        composeChildNum.setTextColor(ctx.getResources().getColor(R.color.failue_color));
                    }
                } else {
                    if ( ctx != null ) {
                        composeChildName.setTextColor(ctx.getResources().getColor(R.color.commodity_color_d));
                        composeChildAttr.setTextColor(ctx.getResources().getColor(R.color.commodity_color_b));
                        composeChildNum.setTextColor(ctx.getResources().getColor(R.color.commodity_color_e));
                    }
                }
                ImageLoader.getInstance().displayImage(composChild.getGoodsPicUrl(), composeChildImage, options);
                composeChildName.setText(composChild.getGoodsName());
                composeChildNum.setText("X " + composChild.getGoodsNumber() + "件/套");
                List<Attr> attrs = composChild.getAttrList();
                // Joins at most the first two attributes as "name : value", with two spaces
                // between them. For example colour red, size L and a third attribute give "colour
                // : red  size : L".
                StringBuffer sb = new StringBuffer();
                if (attrs != null) {
                    for (int j = 0; j < attrs.size(); j++) {
                        sb.append(attrs.get(j).getName() + " : " + attrs.get(j).getValue());
                        if (j == 0) {
                            sb.append("  ");
                        }
                        if (j == 1) {
                            break;
                        }
                    }
                }
                composeChildAttr.setText(sb.toString());
                if (v != null) {
                    composeItemLayout.addView(v);
                }
                // These buttons send the parent compose goods, not composChild, so collecting or
                // deleting from a sub-row acts on the whole compose goods.
                Button innerAddCollection = (Button) v.findViewById(R.id.add_to_collection_inner);
                Button innerDelete = (Button) v.findViewById(R.id.delete_goods_inner);

                innerAddCollection.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dealAddCollectionAction(barely);
                    }
                });

                innerDelete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dealDeleteAction(barely);
                    }
                });

                final MyInnerSwipeLayout innerLayout = (MyInnerSwipeLayout) v.findViewById(R.id.swipe_inner);
                // When a sub-row is rebound open, it becomes the tracked inner layout again, so
                // the next opened row can shrink it.
                if (composChild.isSwipeOpen()) {
                    innerLayout.swipeOpen();
                    innerSwipeLayout = innerLayout;
                } else {
                    innerLayout.swipeClose();
                }
                innerLayout.setSwipeListener(new MyInnerSwipeLayout.onSwipeListener() {

                    @Override
                    public void opened() {
                        //关闭所有的侧滑
                        if (lastMwipeLayout != null) {
                            lastMwipeLayout.shrink();
                        }
                        //关闭自己
                        if (innerSwipeLayout != null) {
                            innerSwipeLayout.shrink();
                        }
                        if (lastSwipeGoods != null && lastSwipeGoods.isSwipeOpen()) {
                            lastSwipeGoods.setSwipeOpen(false);
                        }
                        composChild.setSwipeOpen(true);
                        lastSwipeGoods = composChild;
                        lastMwipeLayout = null;
                        innerSwipeLayout = innerLayout;
                    }

                    @Override
                    public void click() {
                        if (lastSwipeGoods != null && lastSwipeGoods.isSwipeOpen()) {
                            //还原
                            if (lastMwipeLayout != null) {
                                lastMwipeLayout.swipeClose();
                            }
                            if (innerSwipeLayout != null) {
                                innerSwipeLayout.swipeClose();
                            }
                            lastSwipeGoods.setSwipeOpen(false);
                        } else {
                            jumpToDtail(composChild);
                        }
                    }

                    @Override
                    public void close() {
                        // Forgets the inner layout only when it is this sub-row's own layout.
                        if (lastSwipeGoods != null && innerSwipeLayout == innerLayout) {
                            innerSwipeLayout = null;
                        }
                        composChild.setSwipeOpen(false);
                    }
                });

            }
        }
    }

    /**
     * Turns the goods into a BLDeleteGoods request for the listener's addToCollection. Goods type
     * "11" is marked as compose. Does nothing without a listener.
     */
    private void dealAddCollectionAction(Goods composChild) {
        if (null != listItemClicker) {
            BLDeleteGoods bld = new BLDeleteGoods();
            bld.setGoodsId(composChild.getGoodsId());
            bld.setGoodsLineNbr(composChild.getGoodsLineNbr());
            bld.setRule(composChild.getRule());
            bld.setType(composChild.getType());
            bld.setGoodsNumber(composChild.getGoodsNumber());
            bld.setGoodsName(composChild.getGoodsName());
            bld.setSalePrice(composChild.getSalePrice());
            bld.setCategoryid(composChild.getCategoryid());
            bld.setShopSid(composChild.getShopSid());
            if (composChild.getGoodsType().equals("11")) {
                bld.setCompose(true);
            }
            listItemClicker.addToCollection(bld);
        }
    }

    /**
     * 添加标题
     */
    private void dealComposeTitle(View view, final GoodsAdapter adapter, RelativeLayout composeLayout) {
        final ComposeGoodsAdapter cga = (ComposeGoodsAdapter) adapter;
        composeLayout.setVisibility(View.VISIBLE);
        ImageView composeSelect = (ImageView) ViewHolderUtil.getAdapterView(view, R.id.compose_select);
        TextView composeName = (TextView) ViewHolderUtil.getAdapterView(view, R.id.compose_name);
        TextView pricr = (TextView) ViewHolderUtil.getAdapterView(view, R.id.compose_price_num);
        final ImageButton composeAdd = (ImageButton) ViewHolderUtil.getAdapterView(view, R.id.compose_add);
        final ImageButton composeCut = (ImageButton) ViewHolderUtil.getAdapterView(view, R.id.compose_cut);
        final EditText composeInput = (EditText) ViewHolderUtil.getAdapterView(view, R.id.compose_edit);
        composeName.setText(adapter.getTitleName());
        pricr.setText(cga.getParentGood().getTotalPrice());
        composeInput.setText(cga.getParentGood().getGoodsNumber());
        if (isModifyState) {
            composeSelect.setEnabled(true);
            composeSelect.setSelected(1 == cga.getParentGood().getModifyFlag());
        } else {
            composeSelect.setSelected(cga.getParentGood().getChecked());
            if (adapter.isEfficacy()) {
                composeSelect.setEnabled(false);
                composeAdd.setEnabled(false);
                composeCut.setEnabled(false);
                composeInput.setFocusable(false);
            } else {
                composeSelect.setEnabled(true);
                composeAdd.setEnabled(true);
                composeCut.setEnabled(true);
                composeInput.setFocusable(true);
            }
        }

        composeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //should not jump into another page
            }
        });

        composeAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dealAddButton(composeInput, cga.getParentGood(), composeAdd, composeCut);
            }
        });

        composeCut.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dealCutButton(composeInput, composeCut, composeAdd, cga.getParentGood());
            }
        });

        composeSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dealSelect(cga.getParentGood());
            }
        });

        composeInput.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return dealEditTextByKey(keyCode, composeInput, cga.getParentGood(), composeAdd, composeCut);
            }
        });

        composeInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                dealEditTextFocus(hasFocus, composeInput, cga.getParentGood(), composeAdd, composeCut);
            }
        });
    }

    /**
     * Focus gain turns on rootView touch capture and installs a callback. When rootView later
     * reports that touch must stop, the callback ends the edit: it turns capture off, drops focus,
     * hides the keyboard and commits through calcNumberValue. Focus loss does nothing here. Each
     * focus gain replaces the callback, so it always acts on the field focused last.
     */
    public void dealEditTextFocus(boolean hasFocus, final EditText num_input, final Goods goods, final ImageButton add_btn, final ImageButton cut_btn) {
        if (hasFocus) {
            rootView.setCanTouch(true);
            rootView.setLister(new MyViewGroup.CanTouchLister() {
                @Override
                public void onCanNotTouch() {
                    Context ctx = mContext.get();
                    if (ctx != null) {
                        // Capture is turned off before the commit, so further touches reach the
                        // list again.
                        rootView.setCanTouch(false);
                        num_input.setFocusable(false);
                        num_input.setFocusableInTouchMode(true);
                        InputMethodManager imm = (InputMethodManager) ctx
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(num_input.getWindowToken(), 0);
                        calcNumberValue(goods, add_btn, cut_btn, num_input,
                                false);
                    }
                }
            });
        }
    }


    /**
     * In modify state every goods can be marked and the failure tip is hidden. Otherwise the box
     * shows the checked flag, except for goods that count as lost: their box is cleared, disabled
     * and made invisible, and the failure tip is shown in its place.
     */
    private void selectInit(Goods goods, ImageView selectImgView, TextView failure_tips) {
        //如果无效，就不能选择了
        //缺货，也不能选择
        if (isModifyState) {
            selectImgView.setSelected(1 == goods.getModifyFlag());
            selectImgView.setVisibility(View.VISIBLE);
            failure_tips.setVisibility(View.GONE);
        } else {
            selectImgView.setSelected(goods.getChecked());
            if (isLoseEfficacy(goods)) {
                selectImgView.setSelected(false);
                selectImgView.setEnabled(false);
                selectImgView.setVisibility(View.INVISIBLE);
                failure_tips.setVisibility(View.VISIBLE);
            } else {
                selectImgView.setVisibility(View.VISIBLE);
                failure_tips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理输入的键盘问题
     */
    public boolean dealEditTextByKey(int keyCode, final EditText num_input, Goods goods, ImageButton add_btn, ImageButton cut_btn) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Context ctx = this.mContext.get();
            if (ctx != null) {
                InputMethodManager imm = (InputMethodManager) ctx
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(num_input.getWindowToken(), 0);
                num_input.setFocusable(false);
                num_input.setFocusableInTouchMode(true);
                rootView.setCanTouch(false);
                calcNumberValue(goods, add_btn, cut_btn, num_input, false);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理是否选择了
     */
    public void dealSelect(Goods goods) {
        if (isModifyState) {
            goods.setModifyFlag(goods.getModifyFlag() == 1 ? 0 : 1);
            if (listItemClicker != null) {
                listItemClicker.checkGroupAndCartSelected();
            }
        } else {
            if (null != listItemClicker) {
                listItemClicker.doSomeThingBefore();
                goods.setChecked(!goods.getChecked());
                List<String> gd = new ArrayList<String>();
                gd.add(goods.getGoodsLineNbr());
                listItemClicker.selectedShoppingCart(gd);
            }

        }
    }

    /**
     * 处理切换了商品的数量
     */
    public void dealCutButton(EditText composeInput, ImageButton composeCut, ImageButton composeAdd, Goods goods) {
        int num = Integer.parseInt(composeInput.getText().toString());
        if (num - 1 == 0) {
            showMyToast(this.mContext.get().getString(R.string.no_less_goods));
            composeCut.setEnabled(false);
        } else {
            composeInput.setText("" + (num - 1));
            composeAdd.setEnabled(true);
            changeNum(goods, String.valueOf(num - 1));
        }
    }


    /**
     * The ceiling is the smaller of stock and purchase limit. The limit is 99 when getLimitBuySum
     * is null or "-1". The toast depends on which bound applies, and on whether a real limit
     * exists. Example: field 5, stor "6", limit "5" gives max 5, so 6 is over it: the limit toast
     * shows 5 and add is disabled.
     */
    public void dealAddButton(EditText composeInput, Goods goods, ImageButton composeAdd, ImageButton composeCut) {
        // 当前的数量，商品的库存，商品限购
        int now = Integer.parseInt(composeInput.getText().toString());
        int _allow = Integer.parseInt(goods.getStor());
        int _limt = 99;
        if (goods.getLimitBuySum() != null &&
                !goods.getLimitBuySum().equals("-1")) {
            _limt = Integer.parseInt(goods.getLimitBuySum());
        }
        int max = _allow < _limt ? _allow : _limt;
        // This text is used only when stock is the tighter bound. The no-limit case (99) gets a
        // different message from the case where a real limit is set.
        String tips = _limt == 99 ? this.mContext.get().getString(R.string.out_of_number_goods) : this.mContext.get().getString(R.string.no_more_goods);
        String out_tips = _allow < _limt ? tips : String.format(this.mContext.get().getString(R.string.limit_goods_tips), _limt);
        if ((now + 1) > max) {
            showMyToast(out_tips);
            composeAdd.setEnabled(false);
        } else {
            composeInput.setText("" + (now + 1));
            composeCut.setEnabled(true);
            changeNum(goods, String.valueOf(now + 1));
        }

    }


    /**
     * Counts as lost unless ProSellBit is "4" and, when stor is non-empty, the stock is not
     * exactly 0. Empty stor leaves only the ProSellBit test. This same rule greys compose sub-rows
     * and hides the select box.
     */
    private boolean isLoseEfficacy(Goods goods) {
        boolean lose = false;
        //返回true 失效（或不可购）
        String stor = goods.getStor();
        if (!TextUtils.isEmpty(stor)) {
            lose = !(Integer.parseInt(stor) != 0 && "4".equals(goods.getProSellBit()));
        } else {
            lose = !"4".equals(goods.getProSellBit());
        }

        return lose;
    }

    /**
     * Fills the in-row section header for the first goods of a type 1 or type 2 section. Type 2
     * headers show an action text and open the basket page. Type 1 headers have a disabled
     * select-all box and swallow taps. The select-all click handler is attached for both types.
     */
    private void dealItemTitle(View view, final GoodsAdapter adapter, RelativeLayout groupLayout) {
        groupLayout.setVisibility(View.VISIBLE);
        TextView groupNameTv = (TextView) ViewHolderUtil.getAdapterView(view, R.id.sale_title_cut);
        TextView sale_icon_cut = (TextView) ViewHolderUtil.getAdapterView(view, R.id.sale_icon_cut);
        ImageView selectAllImgView = (ImageView) ViewHolderUtil.getAdapterView(view, R.id.selectAllImgView);
        TextView go_to_add_bill = (TextView) ViewHolderUtil.getAdapterView(view, R.id.go_to_add_bill);

        groupNameTv.setText(Html.fromHtml(adapter.getTitleName()));
        sale_icon_cut.setText(adapter.getTypeName());

        // For type 2, isEfficacy chooses between the "go to add" text with a disabled, cleared
        // box, and the "go to modify" text with the box showing the group's checked flag.
        if (adapter.getType() == 2) {
            go_to_add_bill.setVisibility(View.VISIBLE);
            selectAllImgView.setImageResource(R.drawable.lan_kuan_top_selecter);
            if (adapter.isEfficacy()) {
                go_to_add_bill.setText(R.string.go_to_add);
                selectAllImgView.setSelected(false);
                selectAllImgView.setEnabled(false);
            } else {
                go_to_add_bill.setText(R.string.go_to_modify);
                selectAllImgView.setSelected(adapter.getGroupCheck());
                selectAllImgView.setEnabled(true);
            }


            // Modify state overrides the choice above: the box is enabled and shows the group's
            // modify selection.
            if (isModifyState) {
                selectAllImgView.setEnabled(true);
                selectAllImgView.setSelected(adapter.getGroupModifySelect());
            }

            groupLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In modify state a header tap does nothing. Otherwise params carry the
                    // section rule as basketId. For example, rule "B1" gives
                    // {"basketId":"B1","fromShoppingCart":"yes"}.
                    if (!isModifyState && mContext.get() != null) {
                        String params = String.format("{\"basketId\":\"%s\",\"fromShoppingCart\":\"yes\"}", adapter.getRule());
                        if (frombasket == null) {
                            PageManager.getInstance().navigate((Activity) mContext.get(), "basketorderlistv2", params);
                        } else {
                            PageManager.getInstance().back((Activity) mContext.get(), null, params);
                        }

                    }
                }
            });

        } else if (adapter.getType() == 1) {
            go_to_add_bill.setVisibility(View.GONE);
            selectAllImgView.setImageResource(R.drawable.cut_when_full_top);
            selectAllImgView.setSelected(false);
            selectAllImgView.setEnabled(false);
            // The empty listener still consumes taps on type 1 headers.
            groupLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        selectAllImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isChecked = false;
                if (isModifyState) {
                    // Modify state flips the section's modify selection and asks the listener to
                    // recompute the group and cart boxes.
                    int groupSelect = adapter.getGroupModifySelect() ? 0 : 1;
                    isChecked = groupSelect == 1;
                    adapter.setGroupModifyFlag(isChecked ? 1 : 0);
                    if (null != listItemClicker) {
                        listItemClicker.checkGroupAndCartSelected();
                    }
                } else {
                    if (null != listItemClicker) {
                        listItemClicker.doSomeThingBefore();
                        // Outside modify state, the section's checked flag is toggled and the line
                        // numbers of its Goods entries are sent. Data entries that are not Goods
                        // are skipped.
                        isChecked = !adapter.getGroupCheck();
                        adapter.setGroupCheck(isChecked);
                        List<String> lines = new ArrayList<String>();
                        for (int index = 0; index < adapter.getData().size(); index++) {
                            if (adapter.getData().get(index) instanceof Goods) {
                                Goods g = (Goods) adapter.getData().get(index);
                                lines.add(g.getGoodsLineNbr());
                            }
                        }
                        listItemClicker.selectedShoppingCart(lines);
                    }
                }
            }
        });
    }

    /**
     * Opens the goods detail page with id, image URL, price and name as parameters. Does nothing
     * in modify state or when the context is gone.
     */
    private void jumpToDtail(Goods goods) {
        if (!isModifyState) {
            // 跳转到详情页
            Context ctx = this.mContext.get();
            if (ctx != null) {
                String params = CommonDefines.genGoodDetailViewParams(
                        goods.getGoodsId(), goods.getGoodsPicUrl(),
                        goods.getSalePrice(), goods.getGoodsName()).toString();
                PageManager.getInstance().navigate(
                        (Activity) ctx, "mallcommoditydetailv2", params);
            }
        }

    }

    /**
     * The height is read inside post, so it is taken after the row has been laid out. Read during
     * binding, the info area's height can still be zero.
     */
    private void getWeakLineHeight(final RelativeLayout other_info_layout, final ImageView weak_line) {
        other_info_layout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) weak_line.getLayoutParams();
                lp.height = other_info_layout.getHeight();
                weak_line.setLayoutParams(lp);
            }
        });

    }

    /**
     * Sends a quantity change with the goods' identifying fields. Called by the add and cut
     * buttons without doSomeThingBefore.
     */
    private void changeNum(Goods goods, String goodsNumber) {
        if (null != listItemClicker) {
            BLModifyGoods mg = new BLModifyGoods();
            mg.setGoodsId(goods.getGoodsId());
            mg.setGoodsNumber(goodsNumber);
            mg.setGoodsLineNbr(goods.getGoodsLineNbr());
            mg.setGoodsName(goods.getGoodsName());
            mg.setCategoryid(goods.getCategoryid());
            mg.setSalePrice(goods.getSalePrice());
            mg.setShopSid(goods.getShopSid());
            mg.setDeviceNo(goods.getDeviceNo());
            listItemClicker.changeNum(mg);
        }
    }

    /**
     * Cut is disabled at quantity 1 and add at quantity 99. Both are disabled when stock is 0 or
     * less or ProSellBit is not "4". The add-side check runs last, so it alone sets num_input's
     * enabled state and the final isOpen value.
     */
    private void initBtnAddCut(ImageButton add_btn, ImageButton cut_btn, EditText num_input, Goods barely) {

        // Parses the text just set from the goods number. An empty or non-numeric number throws
        // NumberFormatException here.
        int num = Integer.parseInt(num_input.getText().toString());

        if (num == 1 || Integer.valueOf(barely.getStor()) <= 0 || !barely.getProSellBit().equals("4")) {
            cut_btn.setEnabled(false);
            num_input.setEnabled(false);
            cut_btn.setClickable(false);
            isOpen = false;
        } else {
            cut_btn.setEnabled(true);
            cut_btn.setClickable(true);
            num_input.setEnabled(true);

            isOpen = true;
        }

        if (num == 99 || Integer.valueOf(barely.getStor()) <= 0 || !barely.getProSellBit().equals("4")) {
            num_input.setEnabled(false);
            add_btn.setEnabled(false);
            add_btn.setClickable(false);

            isOpen = false;
        } else {
            add_btn.setEnabled(true);
            add_btn.setClickable(true);
            num_input.setEnabled(true);

            isOpen = true;
        }

    }

    /**
     * The tip is shown only when the section has a message, on its first goods, and when the
     * section is not a split group. Group type id "10" gets the card text. Every other id gets the
     * global limit text.
     */
    private void showGlobalTips(GoodsAdapter adapter, Goods barely, TextView global_tips) {
        if (adapter.hasMsg()) {
            if (adapter.isFirstPosition(barely) && !adapter.isSplitGroup()) {
                if(adapter.getGroupTypeId().equals("10")){
                    global_tips.setText(R.string.card_limit_word);
                }else {
                    global_tips.setText(R.string.global_limit_tips_word);
                }
                global_tips.setVisibility(View.VISIBLE);
            } else {
                global_tips.setVisibility(View.GONE);
            }
        } else {
            global_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Promotions are listed only for goods with ProSellBit "4", stock above 0 and at least one
     * PopDetail. Old views are cleared before refilling. getSaleAct returns null for types it does
     * not handle, so those are skipped, and the layout is hidden if nothing was added.
     */
    private void addSaleAct(Goods barely, LinearLayout sale_act_layout) {
        if (barely.getPopDetails() != null && barely.getPopDetails().size() >= 1
                && barely.getProSellBit().equals("4")
                && Integer.parseInt(barely.getStor()) > 0
                ) {
            //处理优惠活动
            if (sale_act_layout.getChildCount() > 0) {
                sale_act_layout.removeAllViews();
            }
            for (PopDetail pop : barely.getPopDetails()) {
                View v = getSaleAct(pop);
                if (v != null){
                    sale_act_layout.addView(v);
                }

            }

            if (sale_act_layout.getChildCount() > 0) {
                sale_act_layout.setVisibility(View.VISIBLE);
            } else {
                sale_act_layout.setVisibility(View.GONE);
            }

        } else {
            sale_act_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Goods with ProSellBit other than "4", and all goods in type 2 or type 3 sections, get the
     * read-only count in place of the plus, minus and input controls.
     */
    private void initNumShowinitNumShow(GoodsAdapter adapter, Goods barely, ImageButton add_btn, ImageButton cut_btn, EditText num_input, TextView num_show_when_lankuan) {
        if (!"4".equals(barely.getProSellBit()) || adapter.getType() == 2 || adapter.getType() == 3) {
            add_btn.setVisibility(View.GONE);
            cut_btn.setVisibility(View.GONE);
            num_input.setVisibility(View.GONE);
            num_show_when_lankuan.setVisibility(View.VISIBLE);
        } else {
            add_btn.setVisibility(View.VISIBLE);
            cut_btn.setVisibility(View.VISIBLE);
            num_input.setVisibility(View.VISIBLE);
            num_show_when_lankuan.setVisibility(View.GONE);
        }
    }

    /**
     * Gift lines appear only when a gift list exists, ProSellBit is "4" and stock is above 0. Each
     * line reads "name xN" and opens the gift's own detail page on tap. An empty list leaves the
     * layout hidden.
     */
    private void addGift(Goods barely, LinearLayout gift_layout) {
        if (barely.getGiftInfoList() != null) {
            //在这里填充有效赠品
            if (barely.getProSellBit().equals("4")
                    && Integer.parseInt(barely.getStor()) > 0) {
                //显示gift布局
                gift_layout.setVisibility(View.VISIBLE);
                // Clearing first keeps a recycled row from adding gifts on top of the previous
                // goods' gifts.
                if (gift_layout.getChildCount() > 0) {
                    gift_layout.removeAllViews();
                }
                for (BLGiftInfo gift : barely.getGiftInfoList()) {
                    String info = String.format("%s x%s", gift.getGifGoods().getGoodsName(), gift.getGifGoods().getGoodsNumber());
                    gift_layout.addView(giftView(info, gift));

                }
                if (barely.getGiftInfoList().size() == 0) {
                    gift_layout.setVisibility(View.GONE);
                }
            } else {
                gift_layout.setVisibility(View.GONE);
            }
        } else {
            gift_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Global type "85", "86" and "8" each get their own tag text. Any other value hides the tag.
     * The first two comparisons call equals on getGlobalType, so a null type throws there.
     */
    private void initNameIcon(Goods barely, TextView tv_icon_) {
        if (barely.getGlobalType().equals("85")) {
            tv_icon_.setText(R.string.mail);
            tv_icon_.setVisibility(View.VISIBLE);
        } else if (barely.getGlobalType().equals("86")) {
            tv_icon_.setText(R.string.bonded);
            tv_icon_.setVisibility(View.VISIBLE);
        } else if ("8".equals(barely.getGlobalType())) {
            tv_icon_.setText(R.string.golbale_buy);
            tv_icon_.setVisibility(View.VISIBLE);
        } else {
            tv_icon_.setVisibility(View.GONE);
        }
    }

    /**
     * A single attribute takes the first field with no width cap, and the second field is blanked.
     * With two or more, the first two fill the two fields, each capped at 110dp, and the rest are
     * ignored. A value containing "null" blanks or hides its field. If the second value is
     * blanked, the first field's cap is lifted.
     */
    private void initAttribute(Goods barely, TextView attribute_color, TextView attribute_size, LinearLayout attribute_layout) {
        List<Attr> attrs = barely.getAttrList();
        if (attrs != null && attrs.size() != 0) {
            attribute_layout.setVisibility(View.VISIBLE);
            if (attrs.size() == 1) {
                attribute_color.setVisibility(View.VISIBLE);
                if (attrs.get(0).getValue() != null && attrs.get(0).getValue().contains("null")) {
                    // The first field stays visible here but with no text.
                    attribute_color.setText(null);
                    attribute_size.setText(null);
                } else {
                    attribute_color.setText(attrs.get(0).getName() + " : " + attrs.get(0).getValue());
                    attribute_color.setMaxWidth(Integer.MAX_VALUE);
                    attribute_size.setText(null);
                }

            } else {
                for (int i = 0; i < attrs.size(); i++) {
                    Attr attr = attrs.get(i);
                    if (i == 2) {
                        break;
                    }
                    if (i == 0) {
                        if (attr.getValue() != null && attr.getValue().contains("null")) {
                            attribute_color.setVisibility(View.GONE);
                        } else {
                            attribute_color.setVisibility(View.VISIBLE);
                            attribute_color.setText(attr.getName() + " : " + attr.getValue());
                            Context ctx = this.mContext.get();
                            if ( ctx != null ) {
                                attribute_color.setMaxWidth(Displays.dp2px(ctx, 110.0F));
                            }
                        }
                    }
                    if (1 == i) {
                        if (attr.getValue() != null && attr.getValue().contains("null")) {
                            attribute_size.setText(null);
                            Context ctx = this.mContext.get();
                            if ( ctx != null ) {
                                attribute_color.setMaxWidth(Integer.MAX_VALUE);
                            }
                        } else {
                            Context ctx = this.mContext.get();
                            if ( ctx != null ) {
                                attribute_size.setMaxWidth(Displays.dp2px(ctx, 110.0F));
                            }
                            attribute_size.setText(attr.getName() + " : " + attr.getValue());
                        }
                    }
                }
            }
        } else {
            attribute_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears old labels, then adds up to three in order: the pre-order label with its icon when
     * virtualSellFlag is "1", one price-type label for price type "13" or "6", and the self-pickup
     * label when isTakenBySelf is "1".
     */
    private void addGoodsLabelType(Goods goods, LinearLayout labelLayout) {
        int count = labelLayout.getChildCount();
        if (count > 0) {
            labelLayout.removeAllViews();
        }
        Context ctx = this.mContext.get();
        if ( ctx == null ) {
            return;
        }

        // 预定商品标签
        if ("1".equals(goods.getVirtualSellFlag())) {
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.bg_ecllipse_red);
            TextView view = createGoodsLabel(ctx.getString(R.string.predetermine), drawable);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_yuding, 0, 0, 0);
            view.setCompoundDrawablePadding(Displays.dp2px(ctx, 3.0F));
            labelLayout.addView(view);
        }

        // 抢购标签
        if ("13".equals(goods.getPriceType())) {
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.bg_ellipse_red);
            View view = createGoodsLabel(ctx.getString(R.string.qiang), drawable);
            labelLayout.addView(view);
        } else if ("6".equals(goods.getPriceType())) {
            //善标签
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.bg_ellipse_yellow);
            View view = createGoodsLabel(ctx.getString(R.string.san), drawable);
            labelLayout.addView(view);
        }

        if ("1".equals(goods.getIsTakenBySelf())) {
            // 支持自提标签
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.bg_ellipse_blue);
            View view = createGoodsLabel(ctx.getString(R.string.support_takeself), drawable);
            labelLayout.addView(view);
        }

    }

    /**
     * Builds a pill label. The top and right margins both use goods_label_margin_top. Horizontal
     * padding uses goods_label_padding_bottom and vertical padding uses goods_label_padding_top.
     * Returns null when the context is gone, and addGoodsLabelType passes that straight to
     * addView.
     */
    private TextView createGoodsLabel(String text, Drawable drawable) {
        Context ctx = this.mContext.get();
        if ( ctx == null ) {
            return null;
        }

        TextView textview = new TextView(ctx);
        textview.setText(text);
        textview.setBackground(drawable);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginTop = ctx.getResources().getDimensionPixelSize(R.dimen.goods_label_margin_top);
        int paddingTop = ctx.getResources().getDimensionPixelSize(R.dimen.goods_label_padding_top);
        int paddingBottom = ctx.getResources().getDimensionPixelSize(R.dimen.goods_label_padding_bottom);

        lp.setMargins(0, marginTop, marginTop, 0);
        textview.setLayoutParams(lp);
        textview.setPadding(paddingBottom, paddingTop, paddingBottom, paddingTop);
        textview.setGravity(Gravity.CENTER_VERTICAL);
        // styles.xml文件中 相当于 style="@style/goods_label"
        textview.setTextAppearance(ctx, R.style.goods_label);
        return textview;
    }

    // 设置商品的库存 上下架 标签等
    private void setGoodsStorTip(Goods goods, TextView goodsStatusTipTv, TextView name, TextView price) {
        Context ctx = this.mContext.get();
        if ( ctx == null ) {
            return;
        }

        int failue_color = ctx.getResources().getColor(R.color.failue_color);
        String stor = goods.getStor();
        if (!"4".equals(goods.getProSellBit())) {
            goodsStatusTipTv.setVisibility(View.VISIBLE);
            goodsStatusTipTv.setBackgroundResource(R.drawable.bg_rect_black);
            goodsStatusTipTv.setTextColor(ctx.getResources().getColor(R.color.white));
            goodsStatusTipTv.setText(R.string.undercarriage);
            name.setTextColor(failue_color);
            price.setTextColor(failue_color);
        } else if (!TextUtils.isEmpty(stor)) {
            int storInt = Integer.valueOf(stor);
            if (storInt <= 0) {
                goodsStatusTipTv.setVisibility(View.VISIBLE);
                goodsStatusTipTv.setBackgroundResource(R.drawable.bg_rect_black);
                goodsStatusTipTv.setTextColor(ctx.getResources().getColor(R.color.white));
                goodsStatusTipTv.setText(R.string.no_stor);
                name.setTextColor(failue_color);
                price.setTextColor(failue_color);
            } else if (storInt <= 5) {
                goodsStatusTipTv.setVisibility(View.VISIBLE);
                goodsStatusTipTv.setBackgroundResource(R.drawable.bg_rect_grey);
                goodsStatusTipTv.setTextColor(ctx.getResources().getColor(R.color.commodity_color_e));
                goodsStatusTipTv.setText(R.string.nervous);
                name.setTextColor(ctx.getResources().getColor(R.color.commodity_color_d));
                price.setTextColor(ctx.getResources().getColor(R.color.commodity_color_c));
            } else {
                goodsStatusTipTv.setVisibility(View.GONE);
                name.setTextColor(ctx.getResources().getColor(R.color.commodity_color_d));
                price.setTextColor(ctx.getResources().getColor(R.color.commodity_color_c));
            }
        } else {
            goodsStatusTipTv.setVisibility(View.GONE);
            name.setTextColor(ctx.getResources().getColor(R.color.commodity_color_d));
            price.setTextColor(ctx.getResources().getColor(R.color.commodity_color_c));
        }

    }

    private void displayByState(ImageView selectImgView, TextView failure) {
        if (isModifyState) {
            selectImgView.setEnabled(true);
            selectImgView.setVisibility(View.VISIBLE);
            failure.setVisibility(View.INVISIBLE);
        } else {
            //解决selectImageView 能继续选择问题
            selectImgView.setSelected(false);
            selectImgView.setEnabled(false);
            selectImgView.setVisibility(View.INVISIBLE);
            failure.setVisibility(View.VISIBLE);
        }
    }

    // 校验输入的数量并提交修改
    protected void calcNumberValue(Goods goods, ImageButton add, ImageButton cut, final EditText edit, boolean isAdd) {
        if (edit.getText().toString().length() <= 0) {
            edit.setText(goods.getGoodsNumber());
            showMyToast(this.mContext.get().getString(R.string.need_number));
        } else {
            int num = Integer.parseInt(edit.getText().toString());
            if (isAdd) {
                num += 1;
            }
            // Stock is the ceiling unless a purchase limit is set. A null limit or "-1" leaves the
            // limit at 99.
            int max = Integer.parseInt(goods.getStor());
            int limt = 99;
            if (goods.getLimitBuySum() != null &&
                    !goods.getLimitBuySum().equals("-1")) {
                limt = Integer.parseInt(goods.getLimitBuySum());
            }

            // Zero is replaced by 1 at once, and again in a posted runnable after the current
            // call returns.
            if (num == 0) {
            /*becoming zero*/
                showMyToast(this.mContext.get().getString(R.string.number_one_at_least));
                edit.setText("1");
                edit.post(new Runnable() {

                    @Override
                    public void run() {
                        edit.setText("1");
                    }
                });

                cut.setEnabled(false);
            } else {
                // Example: stor 20, limit "10", entry 15. The limit is tighter and 15 is over it,
                // so a toast shows 10, the field becomes "10", add is disabled, cut is enabled,
                // and "10" is sent.
                if (limt < max) {
                    if (limt < num) {
                        /*-limit is special,cannot buy over limit. go on -*/
                        showMyToast(String.format(this.mContext.get().getString(R.string.limit_goods_tips), limt));
                        edit.setText("" + limt);
                        add.setEnabled(false);
                    } else if (limt == num) {
                        /*- when add number is equal to limit -*/
                        edit.setText("" + limt);
                        add.setEnabled(false);
                    } else {
                        edit.setText("" + num);
                        add.setEnabled(true);
                    }
                } else {
                    // When the limit is not smaller than the stock, stock is the bound. Example:
                    // stor 3, no limit, entry 3 gives "3" with add disabled and no toast.
                    if (max < num) {
                        /*- cannot buy over the stock -*/
                        showMyToast(this.mContext.get().getString(R.string.no_more_goods));
                        edit.setText("" + max);
                        add.setEnabled(false);
                    } else if (max == num) {
                        /*- when add number is equal to stock -*/
                        edit.setText("" + max);
                        add.setEnabled(false);
                    } else {
                        edit.setText("" + num);
                        add.setEnabled(true);
                    }

                }
                // Cut is enabled from the final clamped text, not from the typed number.
                if (Integer.parseInt(edit.getText().toString()) > 1) {
                    cut.setEnabled(true);
                } else {
                    cut.setEnabled(false);
                }
            }

            // The final field text is sent, not the raw entry, so clamping and the zero-to-one
            // change reach the listener.
            if (null != listItemClicker) {
                listItemClicker.doSomeThingBefore();
                BLModifyGoods mg = new BLModifyGoods();
                mg.setGoodsId(goods.getGoodsId());
                mg.setGoodsNumber(edit.getText().toString());
                mg.setGoodsLineNbr(goods.getGoodsLineNbr());
                mg.setGoodsName(goods.getGoodsName());
                mg.setCategoryid(goods.getCategoryid());
                mg.setSalePrice(goods.getSalePrice());
                mg.setShopSid(goods.getShopSid());
                mg.setDeviceNo(goods.getDeviceNo());
                listItemClicker.changeNum(mg);
            }
        }
    }

    /**
     * Group types "5" and "6" get the global icon. "7", "75" and "76" get the other icon. "9" to
     * "12" get the card icon. Anything else gets the default icon. groupType must be non-null.
     */
    private void setCartIconByType(TextView groupNameTv, String groupType) {
        if (groupType.equals("5") || groupType.equals("6")) {
            //设置全球购icon
            groupNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cart_groble, 0, 0, 0);
        } else if (groupType.equals("7") || groupType.equals("75") || groupType.equals("76")) {//其他
            groupNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cart_ot, 0, 0, 0);
        } else if (groupType.equals("9") || groupType.equals("10") || groupType.equals("11") || groupType.equals("12")) {
            groupNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cart_card, 0, 0, 0);
        } else {
            groupNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cart_ibl, 0, 0, 0);
        }
    }

    /**
     * Inflates one gift line and prefixes it with "[赠品]". Tapping opens the gift goods' detail
     * page. Returns null when the context is gone.
     */
    private View giftView(String info, final BLGiftInfo gift) {
        View v = null;
        Context ctx = this.mContext.get();
        if ( ctx != null ) {
            v = LayoutInflater.from(ctx).inflate(R.layout.item_sale_act, null);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText("[赠品] " + info);
            }

            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpToDtail(gift.getGifGoods());
                }
            });
        }
        return v;
    }

    /**
     * Builds one promotion line for pop types "2" and "4" only, each with its own format string.
     * The description is used unless it is null or "null", in which case the name is used. Both go
     * through Html.fromHtml. Other types, or a layout root that is not a TextView, return null.
     */
    private View getSaleAct(PopDetail pop) {
        View v = null;
        Context ctx = this.mContext.get();
        if ( ctx != null ) {
            v = LayoutInflater.from(ctx).inflate(R.layout.item_gift, null);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (pop.getPopType().equals("2")) {
                    if (pop.getPopDesc() == null || pop.getPopDesc().equals("null")) {
                        tv.setText(String.format(ctx.getString(R.string.sale_start), Html.fromHtml(pop.getPopName())));
                    } else {
                        tv.setText(String.format(ctx.getString(R.string.sale_start), Html.fromHtml(pop.getPopDesc())));
                    }
                } else if (pop.getPopType().equals("4")) {
                    if (pop.getPopDesc() == null || pop.getPopDesc().equals("null")) {
                        tv.setText(String.format(ctx.getString(R.string.man_fan_start), Html.fromHtml(pop.getPopName())));
                    } else {
                        tv.setText(String.format(ctx.getString(R.string.man_fan_start), Html.fromHtml(pop.getPopDesc())));
                    }
                } else {
                    v = null;
                }
            } else {
                v = null;
            }
        }
        return v;
    }

    @Override
    public int getGroupCount() {
        // A null group list gives an empty list instead of throwing.
        return mBeanList == null ? 0 : mBeanList.size();
    }

    /**
     * Sum of the section counts for the group. Example: sections of 2 and 3 give 5 children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<GoodsAdapter> adapter = adapterList.get(groupPosition);
        int count = 0;
        for (int i = 0; i < adapter.size(); i++) {
            count += adapter.get(i).getCount();
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mBeanList.get(groupPosition);
    }

    /**
     * Finds the section as getGoodsAdapterByPos does. countPre holds the total before that
     * section, so the item index is an offset within it. Example: counts 2 and 3 and position 3
     * give section two, index 1. A position past the end gives null.
     */
    @Override
    public Goods getChild(int groupPosition, int childPosition) {
        int count = 0;
        int countPre = 0;
        Goods item = null;
        List<GoodsAdapter> adapter = adapterList.get(groupPosition);
        for (int i = 0; i < adapter.size(); i++) {
            count += adapter.get(i).getCount();
            if (childPosition <= count - 1) {
                int pos = childPosition - countPre;
                item = (Goods) adapter.get(i).getItem(pos);
                break;
            }
            countPre = count;
        }

        return item;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows handle their own taps through listeners set in initSingleGoods.
        return false;
    }

    /**
     * Callbacks for cart changes. doSomeThingBefore is called before checked toggles,
     * typed-quantity commits and deletes. It is not called before the add and cut buttons'
     * changeNum or before modify-flag toggles. checkGroupAndCartSelected follows each modify-flag
     * toggle.
     */
    public interface OnListItemClick {
        public void deleteGoodS(List<BLDeleteGoods> goods, String action);

        public void selectedShoppingCart(List<String> selectGoodsLineNbrs);

        public void addToCollection(BLDeleteGoods goodsLine);

        public void changeNum(BLModifyGoods goodsLine);

        public void checkGroupAndCartSelected();

        public void doSomeThingBefore();
    }

    public void setListItemClicker(OnListItemClick listItemClicker) {
        this.listItemClicker = listItemClicker;
    }

    public boolean isModifyState() {
        return isModifyState;
    }

    public void setModifyState(boolean modifyState) {
        // The list is redrawn right away, so every box and selector switches to the new selection
        // model.
        isModifyState = modifyState;
        notifyDataSetChanged();
    }

    /**
     * Shows the text in the toast_view2 layout. Does nothing when the context is gone.
     */
    private void showMyToast(String str) {
        Context ctx = this.mContext.get();
        if ( ctx != null ) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.toast_view2, null);
            TextView textView = (TextView) v.findViewById(R.id.toast_tv);
            textView.setText(str);
            Toast t = new Toast(ctx);
            t.setDuration(1000);
            t.setView(v);
            t.show();
        }
    }

    private int measureWidth(View view) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }

    private int getMeasure(TextView tx, String s) {
        float width = tx.getPaint().measureText(s);
        return (int) width;
    }

    //解决缩小
    private int scaleTextView(int width, TextView tx, String s) {
        Context ctx = this.mContext.get();
        int word = getMeasure(tx, s);
        if (word > width && ctx != null) {
            int textSize = Displays.px2dp(ctx, tx.getTextSize());
            tx.setTextSize(textSize - 1);
            word = scaleTextView(width, tx, s);
        }

        return word;
    }

    /**
     * Sends a one-item delete request with action "delete" after doSomeThingBefore. Goods type
     * "11" is marked as compose. Does nothing without a listener.
     */
    private void dealDeleteAction(Goods goods) {
        if (null != listItemClicker) {
            listItemClicker.doSomeThingBefore();
            List<BLDeleteGoods> goodList = new ArrayList<BLDeleteGoods>();
            BLDeleteGoods bld = new BLDeleteGoods();
            bld.setGoodsId(goods.getGoodsId());
            bld.setGoodsLineNbr(goods.getGoodsLineNbr());
            bld.setRule(goods.getRule());
            bld.setType(goods.getType());
            bld.setGoodsNumber(goods.getGoodsNumber());
            bld.setGoodsName(goods.getGoodsName());
            bld.setSalePrice(goods.getSalePrice());
            bld.setCategoryid(goods.getCategoryid());
            bld.setShopSid(goods.getShopSid());
            bld.setDeviceNo(goods.getDeviceNo());
            if (goods.getGoodsType().equals("11")) {
                bld.setCompose(true);
            }
            goodList.add(bld);
            listItemClicker.deleteGoodS(goodList, "delete");
        }
    }
}
