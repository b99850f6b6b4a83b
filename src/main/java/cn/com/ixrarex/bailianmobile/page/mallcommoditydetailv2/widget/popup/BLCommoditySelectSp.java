/*
 * Shows a product purchase dialog anchored to the bottom of the screen. The user picks a variant
 * through up to five property selectors, sets a quantity, and then buys at once or adds to the
 * cart through the view model. onCreate inflates the layout and calls initView, initData and
 * initClickListener in that order, because initData writes to the views that initView looks up.
 * The chosen value ids prop1Sid to prop5Sid are shared state: getDefaultSelections seeds them from
 * the details, onSelection overwrites them, and getSelectGoods matches them against the goods list
 * to supply the price, stock, picture and id for the request.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.view.common.MultiLineSelection;
import cn.com.ixrarex.bailianmobile.view.common.OnSelectionListener;
import cn.com.ixrarex.bailianmobile.view.common.SelectionDataMini;
import cn.com.ixrarex.bailianmobile.view.common.SelectionsAdapter;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv2.IBLCommodityViewModel;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.digitalanalytics.api.DigitalAnalytics;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 立即购买弹窗
 */
public class BLCommoditySelectSp extends Dialog implements OnSelectionListener {

    private static final String TAG = BLCommoditySelectSp.class.getSimpleName();

    private Button numberCut;
    private Button add;
    private EditText number_edit;
    private ImageView productImage;
    private TextView productTitle;
    private TextView productPrice;
    private TextView productNote;
    private TextView buyNow, add2Cart;
    private TextView offShelf;
    private TextView confirm;
    /**
     * Property definitions of the product. onSelection turns a selected position into a value id
     * by indexing each one's value list with that position.
     */
    private BLProductDetails.Product.Prop1 prop1;
    private BLProductDetails.Product.Prop2 prop2;
    private BLProductDetails.Product.Prop3 prop3;
    private BLProductDetails.Product.Prop4 prop4;
    private BLProductDetails.Product.Prop5 prop5;
    /**
     * Id of the value currently chosen for each property; null means not chosen or not present.
     * getSelectGoods stops narrowing the goods list at the first null, so later ids are ignored
     * once an earlier one is null.
     */
    private String prop1Sid, prop2Sid, prop3Sid, prop4Sid, prop5Sid;
    /**
     * Positions reported by the selector, one per property, with null for a property not yet
     * chosen. It stays null until getDefaultSelections or onSelection fills it. When the product
     * has properties, the quantity buttons, buy and add-to-cart all refuse to act while it is null
     * or holds a null.
     */
    private List<Integer> selections;

    private MultiLineSelection multiLineSelection;
    private BLProductDetails details;
    private BLProductDetails.Product product;
    private DisplayImageOptions options;
    private String imageUrl;
    private Context context;
    private OnSelectGoodSidListener onSelectGoodSidListener;
    private String deviceNo;
    //判断标示，用来区分的用户点击的购买还是加入购物车  tag=BUY_NOW 代表立即购买  tag=ADD_TO_CART 代表加入购物车
    private String tag = SELECT;
    /**
     * BUYNOW and ADD_TO_CART are the only tag values that replace the buy and cart buttons with
     * the single confirm button. Any other value, SELECT included, shows both buttons and makes a
     * confirm click report a selection error.
     */
    public static final String BUYNOW = "BUY_NOW";
    public static final String ADD_TO_CART = "ADD_TO_CART";
    private IBLCommodityViewModel mViewModel;

    public static final String SELECT = "SELECT";


    /**
     * @param context
     * @param details   商品详情
     * @param activeTag 从此商品购买弹框中点击加入购物车还是立即购买  BUY_NOW :立即购买  ADD_TO_CART：加入购物车
     * @param deviceNo
     */
    public BLCommoditySelectSp(Context context, BLProductDetails details, String activeTag, String deviceNo) {
        super(context, R.style.selct_sp_style);
        this.context = context;
        this.details = details;
        this.product = details.getProdcut();
        this.tag = activeTag;
        this.deviceNo = deviceNo;
        // Results of buyNow and addToCartNew go to the context cast to java.util.Observer, and the
        // login redirect casts it to Activity. The context passed to the constructor must
        // therefore be both, or those paths throw ClassCastException.
        mViewModel = new IBLCommodityViewModel(context, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_selecting_sp);
        // params is the window's attribute object; bottom gravity and full width are written into
        // it after the window is made cancelable and told to keep the soft keyboard hidden.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // initView must run first: initData writes into the looked-up views and passes the image
        // options built there, and the click wiring needs the same views.
        initView();
        initData();
        initClickListener();
    }

    /**
     * 初始化商品数据
     */
    private void initData() {

        // Prices are shown with two decimals, so a sale price of 12.5 is displayed as ¥12.50.
        DecimalFormat df = new DecimalFormat("0.00");
        prop1 = product.getProp1();
        prop2 = product.getProp2();
        prop3 = product.getProp3();
        prop4 = product.getProp4();
        prop5 = product.getProp5();


        // A first property id on the details marks a product with variants, whose header comes
        // from the matching goods entry. Otherwise the single-goods branch below reads the details
        // and the first goods entry.
        if (details.getProp1Sid() != null) {

            // getDefaultGoods rescans the goods list on each call here. When no entry matches the
            // detail's property ids it returns null, and the header fields keep their layout
            // content.
            if (getDefaultGoods() != null) {
                imageUrl = getDefaultGoods().getPictureUrl();
                ImageLoader.getInstance().displayImage(getDefaultGoods().getPictureUrl(), productImage, options);
                productTitle.setText(getDefaultGoods().getGoodsSalesName());
                productPrice.setText("¥" + df.format(Double.valueOf(getDefaultGoods().getSalePrice())));


                // On a goods entry the sell flag is a string compared with "4". In the
                // single-goods branch the details' flag is compared with the int 4.
                if (getDefaultGoods().getProSellBit().equals("4")) {//在售
                    buyNow.setVisibility(View.VISIBLE);
                    add2Cart.setVisibility(View.VISIBLE);
                    offShelf.setVisibility(View.GONE);

                    // In buy or cart mode the available state shows only the confirm button; in
                    // SELECT mode both action buttons stay visible.
                    if (BUYNOW.equals(tag) || ADD_TO_CART.equals(tag)) {//第一次隐藏
                        buyNow.setVisibility(View.GONE);
                        add2Cart.setVisibility(View.GONE);
                        offShelf.setVisibility(View.GONE);
                        confirm.setVisibility(View.VISIBLE);
                    }

                } else {//下架
                    buyNow.setVisibility(View.GONE);
                    add2Cart.setVisibility(View.GONE);
                    offShelf.setVisibility(View.VISIBLE);
                    confirm.setVisibility(View.GONE);
                }
                // Stock above 5 shows the plain in-stock note, 1 to 5 the low-stock note, and 0 or
                // less the sold-out state. For example, 3 gives low stock. Sold out overrides the
                // on-sale buttons, shows the off-shelf label with sold-out text and resets the
                // quantity to 1.
                if (getDefaultGoods().getStockNum() > 0) {
                    if (getDefaultGoods().getStockNum() > 5) {
                        productNote.setText("(有货)");
                    } else {
                        productNote.setText("(库存紧张)");
                    }
                } else {
                    productNote.setText("(无货)");
                    number_edit.setText("1");
                    buyNow.setVisibility(View.GONE);
                    add2Cart.setVisibility(View.GONE);
                    offShelf.setVisibility(View.VISIBLE);
                    confirm.setVisibility(View.GONE);
                    offShelf.setText("已售罄");
                }
            }

            // The same product feeds both the data and the rules of the selection model.
            // getDefaultSelections is called once for the adapter and once for the field; each
            // call also resets prop1Sid to prop5Sid from the details. Seeding selections lets the
            // quantity and buy buttons work before the user touches the selector.
            SelectionDataMini sdm = new SelectionDataMini();
            sdm.setData(product);
            sdm.setRules(product);
            SelectionsAdapter sa = new SelectionsAdapter();
            sa.ctx = getContext();
            if (getDefaultSelections() != null) {
                sa.setDefaultSelection(getDefaultSelections());
                selections = getDefaultSelections();
            }
            sa.setDataSource(sdm);
            multiLineSelection.setVisibility(View.VISIBLE);
            multiLineSelection.setAdapter(sa);
            multiLineSelection.setOnSelectionListener(this);
            findViewById(R.id.line).setVisibility(View.VISIBLE);

        } else {
            // Only this branch sets stock during setup; with variants it is set later by
            // onSelection and addNumber. This branch requires a non-empty goods list.
            stock = product.getGoodsList().get(0).getStockNum();

            multiLineSelection.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
            // When the details carry a picture list, its first entry is shown, so a non-null list
            // is expected to hold at least one picture.
            if (details.getPictures() != null) {
                ImageLoader.getInstance().displayImage(details.getPictures().get(0).getUrl(), productImage, options);
            }
            productTitle.setText(details.getGoodsSalesName());
            productPrice.setText("¥" + df.format(Double.valueOf(details.getSalePrice())));

            if (details.getProSellBit() == 4) {//在售
                buyNow.setVisibility(View.VISIBLE);
                add2Cart.setVisibility(View.VISIBLE);
                offShelf.setVisibility(View.GONE);
                if (BUYNOW.equals(tag) || ADD_TO_CART.equals(tag)) {//第一次隐藏
                    buyNow.setVisibility(View.GONE);
                    add2Cart.setVisibility(View.GONE);
                    offShelf.setVisibility(View.GONE);
                    confirm.setVisibility(View.VISIBLE);
                }
            } else {//下架
                buyNow.setVisibility(View.GONE);
                add2Cart.setVisibility(View.GONE);
                offShelf.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
            }

            if (product.getGoodsList().get(0).getStockNum() > 0) {
                if (product.getGoodsList().get(0).getStockNum() > 5) {
                    productNote.setText("(有货)");
                } else {
                    productNote.setText("(库存紧张)");
                }
            } else {
                productNote.setText("(无货)");
                number_edit.setText("1");
                buyNow.setVisibility(View.GONE);
                add2Cart.setVisibility(View.GONE);
                offShelf.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);

                offShelf.setText("已售罄");
            }
        }
    }

    /**
     * Stock of the goods the quantity applies to. buyNow and add2Cart compare the typed quantity
     * against it in the single-goods case, and addNumber compares against it in both cases.
     */
    private int stock;

    /**
     * 初始化UI
     */
    private void initView() {
        productImage = (ImageView) findViewById(R.id.productImage);
        productTitle = (TextView) findViewById(R.id.productTitle);
        productNote = (TextView) findViewById(R.id.productNote);
        productPrice = (TextView) findViewById(R.id.productPrice);
        multiLineSelection = (MultiLineSelection) findViewById(R.id.multi_line_selection);
        numberCut = (Button) findViewById(R.id.number_cut);
        add = (Button) findViewById(R.id.number_add);
        number_edit = (EditText) findViewById(R.id.number_edit);
        buyNow = (TextView) findViewById(R.id.buyNow);
        add2Cart = (TextView) findViewById(R.id.add2Cart);
        offShelf = (TextView) findViewById(R.id.offShelf);
        confirm = (TextView) findViewById(R.id.confirm);
        // One drawable is shown while loading and on failure, another for an empty URL. Images are
        // cached on disk and decoded as RGB_565, which uses two bytes per pixel instead of four
        // for ARGB_8888, and are downsampled by an integer factor.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_goods_default)
                .showImageForEmptyUri(R.drawable.icon_banner_expect).showImageOnFail(R.drawable.icon_goods_default)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // Sets the initial button layout from the tag; initData may then override it according to
        // sell flag and stock.
        if (!BUYNOW.equals(tag) && !ADD_TO_CART.equals(tag)) {
            add2Cart.setVisibility(View.VISIBLE);
            buyNow.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
        } else {
            add2Cart.setVisibility(View.GONE);
            buyNow.setVisibility(View.GONE);
            confirm.setVisibility(View.VISIBLE);
        }

        // On the keyboard's Done action the keyboard is hidden, then the quantity is clamped:
        // empty or "0" becomes 1, and a value over 999 becomes 999, so "1200" is rewritten as
        // "999". Returning true consumes Done; any other action is left to the default handling.
        number_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    if (!TextUtils.isEmpty(number_edit.getText().toString())) {
                        if (number_edit.getText().toString().equals("0")) {
                            BLToast.showToast(context, "数量至少为1");
                            number_edit.setText("1");
                        } else if (Integer.valueOf(number_edit.getText().toString()) > 999) {
                            BLToast.showToast(context, "数量最多为999");
                            number_edit.setText("999");
                        }

                    } else {
                        BLToast.showToast(context, "数量至少为1");
                        number_edit.setText("1");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Every button shares one listener, which dispatches on the clicked view's id.
     */
    private void initClickListener() {
        buyNow.setOnClickListener(mClickListener);
        add2Cart.setOnClickListener(mClickListener);
        confirm.setOnClickListener(mClickListener);
        numberCut.setOnClickListener(mClickListener);
        add.setOnClickListener(mClickListener);
        findViewById(R.id.close).setOnClickListener(mClickListener);
    }

    /**
     * 按钮（加减，立即购买）点击事件
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buyNow:
                    if (!BLUtils.isFastClick()) {
                        buyNow();
                    }
                    break;
                case R.id.close:
                    dismiss();
                    break;
                case R.id.number_cut:
                    // A product with properties needs a non-null selection list without null
                    // entries before the quantity may change; a product without properties changes
                    // it directly.
                    if (details.getProp1Sid() != null) {
                        if (selections != null) {
                            if (selections.contains(null)) {
                                BLToast.showToast(context, "请选择商品属性");
                            } else {
                                cutNumber();
                            }
                        } else {
                            BLToast.showToast(context, "请选择商品属性");
                        }
                    } else {
                        cutNumber();
                    }
                    break;
                case R.id.number_add:
                    if (details.getProp1Sid() != null) {
                        if (selections != null) {
                            if (selections.contains(null)) {
                                BLToast.showToast(context, "请选择商品属性");
                            } else {
                                addNumber();
                            }
                        } else {
                            BLToast.showToast(context, "请选择商品属性");
                        }
                    } else {
                        addNumber();
                    }
                    break;
                case R.id.add2Cart:
                    if (!BLUtils.isFastClick()) {
                        add2Cart();
                    }
                    break;

                // Confirm runs the action chosen by the tag the dialog was opened with.
                case R.id.confirm:
                    if (!BLUtils.isFastClick()) {
                        if (BUYNOW.equals(tag)) {
                            buyNow();
                        } else if (ADD_TO_CART.equals(tag)) {
                            add2Cart();
                        } else {
                            BLToast.showToast(context, "选择出错!");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Called by the selector with one position per property. The quantity is reset to 1 because
     * stock and purchase limit differ per variant. For example, [2, null] sets prop1Sid to the id
     * of prop1's third value and prop2Sid to null. Ids for properties beyond the list's length
     * keep their earlier values.
     */
    @Override
    public void onSelection(List<Integer> selections) {
        this.selections = selections;
        number_edit.setText("1");

        if (selections.size() > 0) {
            if (selections.get(0) != null) {
                prop1Sid = prop1.getValues().get(selections.get(0)).getId();
            } else {
                prop1Sid = null;
            }
        }

        if (selections.size() > 1) {
            if (selections.get(1) != null) {
                prop2Sid = prop2.getValues().get(selections.get(1)).getId();
            } else {
                prop2Sid = null;
            }
        }

        if (selections.size() > 2) {
            if (selections.get(2) != null) {
                prop3Sid = prop3.getValues().get(selections.get(2)).getId();

            } else {
                prop3Sid = null;
            }
        }

        if (selections.size() > 3) {
            if (selections.get(3) != null) {
                prop4Sid = prop4.getValues().get(selections.get(3)).getId();
            } else {
                prop4Sid = null;
            }
        }

        if (selections.size() > 4) {
            if (selections.get(4) != null) {
                prop5Sid = prop5.getValues().get(selections.get(4)).getId();
            } else {
                prop5Sid = null;
            }
        }

        // The header is refreshed only when the first property is chosen. It reads the goods entry
        // that the updated ids match and also updates stock for the quantity checks.
        if (selections.get(0) != null) {
            stock = getSelectGoods().getStockNum();
            // The picture is reloaded only when the URL reference differs from the last one shown,
            // and imageUrl then remembers the new one.
            if (imageUrl != getSelectGoods().getPictureUrl()) {
                ImageLoader.getInstance().displayImage(getSelectGoods().getPictureUrl(), productImage, options);
                imageUrl = getSelectGoods().getPictureUrl();
            }
            productTitle.setText(getSelectGoods().getGoodsSalesName());
            // Unlike initData, the available branch first hides confirm, then shows it again in
            // buy or cart mode, so switching variants cannot leave both layouts visible.
            if (getSelectGoods().getProSellBit().equals("4")) {//在售
                buyNow.setVisibility(View.VISIBLE);
                add2Cart.setVisibility(View.VISIBLE);
                offShelf.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                if (BUYNOW.equals(tag) || ADD_TO_CART.equals(tag)) {//第一次隐藏
                    buyNow.setVisibility(View.GONE);
                    add2Cart.setVisibility(View.GONE);
                    offShelf.setVisibility(View.GONE);
                    confirm.setVisibility(View.VISIBLE);
                }
            } else {//下架
                buyNow.setVisibility(View.GONE);
                add2Cart.setVisibility(View.GONE);
                offShelf.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
            }
            if (getSelectGoods().getStockNum() > 0) {
                if (getSelectGoods().getStockNum() > 5) {
                    productNote.setText("(有货)");
                } else {
                    productNote.setText("(库存紧张)");
                }
            } else {
                productNote.setText("(无货)");
                number_edit.setText("1");
                buyNow.setVisibility(View.GONE);
                add2Cart.setVisibility(View.GONE);
                offShelf.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                offShelf.setText("已售罄");
            }

            DecimalFormat df = new DecimalFormat("0.00");
            productPrice.setText("¥" + df.format(Double.valueOf(getSelectGoods().getSalePrice())));

            // Tells the registered listener which goods id the current selection resolved to.
            if (onSelectGoodSidListener != null) {
                onSelectGoodSidListener.onSelect(getSelectGoods().getGoodsSid());
            }
        }

    }

    /**
     * 根据选择属性返回对应商品
     */
    private BLProductDetails.Product.GoodsList getSelectGoods() {
        BLProductDetails.Product.GoodsList array = null;
        for (int i = 0; i < product.getGoodsList().size(); i++) {
            if (prop1Sid != null) {
                if (prop1Sid.equals(product.getGoodsList().get(i).getProp1Sid())) {
                    if (prop2Sid != null) {
                        if (prop2Sid.equals(product.getGoodsList().get(i).getProp2Sid())) {
                            if (prop3Sid != null) {
                                if (prop3Sid.equals(product.getGoodsList().get(i).getProp3Sid())) {
                                    if (prop4Sid != null) {
                                        if (prop4Sid.equals(product.getGoodsList().get(i).getProp4Sid())) {
                                            if (prop5Sid != null) {
                                                if (prop5Sid.equals(product.getGoodsList().get(i).getProp5Sid())) {
                                                    array = product.getGoodsList().get(i);
                                                    break;
                                                }
                                            } else {
                                                array = product.getGoodsList().get(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        array = product.getGoodsList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                array = product.getGoodsList().get(i);
                                break;
                            }
                        }
                    } else {
                        array = product.getGoodsList().get(i);
                        break;
                    }
                }
            } else {
                break;
            }

        }

        return array;
    }


    /**
     * 默认获取获取该商品的是
     */
    private BLProductDetails.Product.GoodsList getDefaultGoods() {
        BLProductDetails.Product.GoodsList array = null;
        for (int i = 0; i < product.getGoodsList().size(); i++) {
            if (details.getProp1Sid() != null) {
                if (details.getProp1Sid().equals(product.getGoodsList().get(i).getProp1Sid())) {
                    if (details.getProp2Sid() != null) {
                        if (details.getProp2Sid().equals(product.getGoodsList().get(i).getProp2Sid())) {
                            if (details.getProp3Sid() != null) {
                                if (details.getProp3Sid().equals(product.getGoodsList().get(i).getProp3Sid())) {
                                    if (details.getProp4Sid() != null) {
                                        if (details.getProp4Sid().equals(product.getGoodsList().get(i).getProp4Sid())) {
                                            if (details.getProp5Sid() != null) {
                                                if (details.getProp5Sid().equals(product.getGoodsList().get(i).getProp5Sid())) {
                                                    array = product.getGoodsList().get(i);
                                                    break;
                                                }
                                            } else {
                                                array = product.getGoodsList().get(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        array = product.getGoodsList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                array = product.getGoodsList().get(i);
                                break;
                            }
                        }
                    } else {
                        array = product.getGoodsList().get(i);
                        break;
                    }
                }
            } else {
                break;
            }

        }

        return array;
    }

    /**
     * 获取默认获取才该商品的选中属性列表
     */
    private List<Integer> getDefaultSelections() {
        List<Integer> array = null;
        prop1Sid = details.getProp1Sid();
        prop2Sid = details.getProp2Sid();
        prop3Sid = details.getProp3Sid();
        prop4Sid = details.getProp4Sid();
        prop5Sid = details.getProp5Sid();

        array = new ArrayList<>();
        if (details.getProp1Sid() != null) {
            for (int i = 0; i < product.getProp1().getValues().size(); i++) {
                if (details.getProp1Sid().equals(product.getProp1().getValues().get(i).getId())) {
                    array.add(i);
                }
            }

            // Example: if prop1's id is at index 1 and prop2's id is not among its values, the
            // list becomes [1] and then [1, null].
            if (array.size() < 1) {
                array.add(null);
            }

            if (details.getProp2Sid() != null) {
                for (int i = 0; i < product.getProp2().getValues().size(); i++) {
                    if (details.getProp2Sid().equals(product.getProp2().getValues().get(i).getId())) {
                        array.add(i);
                    }
                }

                if (array.size() < 2) {
                    array.add(null);
                }

                if (details.getProp3Sid() != null) {
                    for (int i = 0; i < product.getProp3().getValues().size(); i++) {
                        if (details.getProp3Sid().equals(product.getProp3().getValues().get(i).getId())) {
                            array.add(i);
                        }
                    }
                } else {
                    return array;
                }

                if (array.size() < 3) {
                    array.add(null);
                }

                if (details.getProp4Sid() != null) {
                    for (int i = 0; i < product.getProp4().getValues().size(); i++) {
                        if (details.getProp4Sid().equals(product.getProp4().getValues().get(i).getId())) {
                            array.add(i);
                        }
                    }
                } else {
                    return array;
                }

                if (array.size() < 4) {
                    array.add(null);
                }

                if (details.getProp5Sid() != null) {
                    for (int i = 0; i < product.getProp5().getValues().size(); i++) {
                        if (details.getProp5Sid().equals(product.getProp5().getValues().get(i).getId())) {
                            array.add(i);
                        }
                    }
                } else {
                    return array;
                }

                if (array.size() < 5) {
                    array.add(null);
                }

            }
        } else {
            array = null;
        }

        return array;
    }

    /**
     * 商品加入购物车
     */
    protected void add2Cart() {
        if (isLogin()) {
            if (details.getProp1Sid() != null) {
                if (selections != null) {
                    if (selections.contains(null)) {
                        BLToast.showToast(context, "请选择商品属性");
                    } else {
                        addCart();
                        mViewModel.addToCartNew((Observer) context, getRequestData());
                    }
                } else {
                    BLToast.showToast(context, "请选择商品属性");
                }
            } else {
                if (!TextUtils.isEmpty(number_edit.getText().toString())) {
                    if (Integer.parseInt(number_edit.getText().toString()) > stock) {
                        BLToast.showToast(context, "此商品库存剩" + stock + "件");
                        number_edit.setText(stock + "");
                    } else {
                        addCart();
                        mViewModel.addToCartNew((Observer) context, getRequestData());
                    }
                } else {
                    BLToast.showToast(context, "数量至少为1");
                    number_edit.setText("1");
                }
            }
        } else {
            BLToast.showToast(context, "亲，请先登录下哦:)");
            PageManager.getInstance().navigate((Activity) context, "login", null);
        }
    }

    /**
     * 商品加入购物车添加埋点
     */
    private void addCart() {
        DigitalAnalyUtils digitalAnalyUtils = DigitalAnalyUtils.getInstance();
        String[] shopActionRos = new String[]{
                "",
                "",
                "",
                "1",
                "",
                "",
                "",
                "1",
                "",
                "APP",
                AppContext.getInstance().getUserInfo().getMember_id(),
                digitalAnalyUtils.getSourcepagePureURL(),
                digitalAnalyUtils.getCurrentPagePureURL(),
                digitalAnalyUtils.getSourcePageLocationID(),
                digitalAnalyUtils.getSourcePageLocationContentID(),
                deviceNo,
                digitalAnalyUtils.getAPPMarket(),
                digitalAnalyUtils.getSourcePageLocationType()
        };
        DigitalAnalytics
                .fireShopAction5("" + details.getGoodsSid(),
                        details.getGoodsSalesName(),
                        number_edit.getText().toString(),
                        details.getSalePrice(),
                        details.getProdcut().getMdmCategory().getSid(),
                        "",
                        shopActionRos

                );

    }

    /**
     * 立即购买（压单子）
     */
    protected void buyNow() {
        if (isLogin()) {
            if (details.getProp1Sid() != null) {
                if (selections != null) {
                    if (selections.contains(null)) {
                        BLToast.showToast(context, "请选择商品属性");
                    } else {
                        mViewModel.buyNow((Observer) context, getRequestData());
                    }
                } else {
                    BLToast.showToast(context, "请选择商品属性");
                }
            } else {
                if (!TextUtils.isEmpty(number_edit.getText().toString())) {
                    if (Integer.parseInt(number_edit.getText().toString()) > stock) {
                        BLToast.showToast(context, "此商品库存剩" + stock + "件");
                        number_edit.setText(stock + "");
                    } else {
                        mViewModel.buyNow((Observer) context, getRequestData());
                    }
                } else {
                    BLToast.showToast(context, "数量至少为1");
                    number_edit.setText("1");
                }
            }
        } else {
            BLToast.showToast(context, "亲，请先登录下哦:)");
            PageManager.getInstance().navigate((Activity) context, "login", null);
        }

    }


    /**
     * 组装加入购物车、立即购买的请求参数
     */
    protected JsonObject getRequestData() {

        JsonObject object = new JsonObject();
        object.addProperty("goodsNumber", number_edit.getText().toString());
        object.addProperty("deviceNo", deviceNo);
        if (getSelectGoods() != null) {
            object.addProperty("salePrice", getSelectGoods().getSalePrice());
            object.addProperty("goodsPicUrl", getSelectGoods().getPictureUrl());
            // With a resolved goods entry, originalPrice and salePrice are both its sale price. In
            // the details branch they come from getSalePrice and getPrice respectively.
            object.addProperty("originalPrice", getSelectGoods().getSalePrice());
            object.addProperty("goodsName", getSelectGoods().getGoodsSalesName());
            object.addProperty("goodsId", getSelectGoods().getGoodsSid());
        } else {
            object.addProperty("salePrice", details.getSalePrice());

            if (details.getPictures() != null) {
                object.addProperty("goodsPicUrl", details.getPictures().get(0).getUrl());
            } else {
                object.addProperty("goodsPicUrl", "");
            }

            object.addProperty("originalPrice", details.getPrice());
            object.addProperty("goodsName", details.getGoodsSalesName());
            // The variant branch adds goodsId as the entry's string id, while this branch adds it
            // as a number parsed from the details.
            object.addProperty("goodsId", Long.valueOf(details.getGoodsSid()));
        }

        // Price type 6 is sent as type "11" and price type 13 as type "13", each with the active
        // code as rule; other price types add neither field.
        if (details.getPriceType() == 6) {
            object.addProperty("rule", details.getActiveCode().toString());
            object.addProperty("type", "11");
        } else if (details.getPriceType() == 13) {
            object.addProperty("rule", details.getActiveCode().toString());
            object.addProperty("type", "13");
        }
        // Adding the same property again replaces the earlier value, so the details' device
        // number, when present, overrides the one passed to the constructor.
        if (details.getDeviceNo() != null) {
            object.addProperty("deviceNo", details.getDeviceNo().toString());
        }
        if (details.getStore() != null) {
            object.addProperty("MPShopID", details.getStore().getSid());
        } else {
            object.addProperty("MPShopID", "");
        }

        return object;
    }

    /**
     * 减少
     */
    protected void cutNumber() {
        int number = 0;
        if (!TextUtils.isEmpty(number_edit.getText().toString())) {
            number = Integer.parseInt(number_edit.getText().toString());
        }
        if (number - 1 <= 0) {
            BLToast.showToast(context, "数量至少为1");
            number_edit.setText("1");
            numberCut.setEnabled(false);

        } else {
            if (number - 1 > 1) {
                numberCut.setEnabled(true);
            } else if (number - 1 == 1) {
                numberCut.setEnabled(false);
            }
            number_edit.setText("" + (number - 1));
            if (number <= 0) {
                BLToast.showToast(context, "数量至少为1");
                number_edit.setText("1");
                numberCut.setEnabled(false);
            }
            add.setEnabled(true);
        }

    }

    /**
     * 增加
     */
    protected void addNumber() {
        int number = 0;
        if (!TextUtils.isEmpty(number_edit.getText().toString())) {
            number = Integer.parseInt(number_edit.getText().toString());
        }

        number_edit.setText("" + (number + 1));
        int limit = -1;
        if (details.getProp1Sid() != null) {
            // With properties, stock and limit come from the goods entry matched by the current
            // ids, which the click handler ensured are all chosen.
            stock = getSelectGoods().getStockNum();
            limit = getSelectGoods().getLimitBuySum();
            if (limit != 0) {
                if (number + 1 > limit) {
                    BLToast.showToast(context, "此商品限购" + limit + "件");
                    number_edit.setText("" + limit);
                }
            }
        } else {
            // Without properties, stock comes from the first goods entry and the limit from the
            // details; limit stays -1 when the details' limit is 0, and the limit check is
            // skipped.
            stock = product.getGoodsList().get(0).getStockNum();
            if (details.getLimitBuySum() != 0) {
                if (Integer.valueOf(details.getLimitBuySum()) != 0) {
                    limit = Integer.valueOf(details.getLimitBuySum());
                }
                if (limit != 0) {

                    if (number + 1 > limit) {
                        BLToast.showToast(context, "此商品限购" + limit + "件");
                        number_edit.setText("" + limit);
                    }
                }
            }
        }

        if (number + 1 > stock) {
            BLToast.showToast(context, "此商品库存剩" + stock + "件");
            number_edit.setText("" + stock);
        }
        // Minus is disabled only when the final text is exactly "1".
        if (number_edit.getText().toString().equals("1")) {
            numberCut.setEnabled(false);
        } else {
            numberCut.setEnabled(true);
        }

    }

    /**
     * 判断用户是否已登录
     */
    private boolean isLogin() {
        return AppContext.getInstance().isLogin();
    }


    /**
     * The listener may be set or replaced at any time; onSelection checks for null before calling
     * it.
     */
    public void setOnSelectGoodSidListener(OnSelectGoodSidListener onSelectGoodSidListener) {
        this.onSelectGoodSidListener = onSelectGoodSidListener;
    }

    /**
     * Receives the goods id each time a selection with the first property chosen resolves to a
     * goods entry.
     */
    public interface OnSelectGoodSidListener {
        void onSelect(String sid);
    }
}
