package cn.com.ixrarex.bailianmobile.view.shoppingcart;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.BasketryAdapter;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.ChooseAdapter;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.CutAdapter;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.GoodsAdapter;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.NoStorAdapter;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.NormalGoodsAdapter;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.adapter.ShoppingListCartAdapter;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.widget.MyViewGroup;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel.BLViewModelResultStatus;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.bailianmobile.viewmodel.shoppingcart.ShoppingCartViewModel;
import cn.com.ixrarex.data.entity.BLDeleteGoods;
import cn.com.ixrarex.data.entity.BLGoodsListToPay;
import cn.com.ixrarex.data.entity.BLGoodsToPay;
import cn.com.ixrarex.data.entity.BLModifyGoods;
import cn.com.ixrarex.data.entity.BLShoppinCartSelected;
import cn.com.ixrarex.data.entity.BLShoppingCart;
import cn.com.ixrarex.data.entity.BLShoppingCartCheckRequest;
import cn.com.ixrarex.data.entity.BLShoppingCartList;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.data.entity.Goods;
import cn.com.ixrarex.data.entity.GoodsGroup;
import cn.com.ixrarex.data.entity.Goos;
import cn.com.ixrarex.data.entity.SubmitCartResponse;
import cn.com.ixrarex.data.entity.SubmitCartResult;
import cn.com.ixrarex.data.entity.TempData;

import com.digitalanalytics.api.DigitalAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnClickListener itself, so every plain button set up in initView and initLister is
 * routed through the single onClick switch, keyed by view id.
 */
public class ShoppingCartFragment extends Fragment implements OnClickListener{

	/**
	 * Read from the "showback" argument in onCreate, which runs before onCreateView, so initView
	 * can already use it to show or hide the back button.
	 */
	private boolean showBack;
	
	/**
	 * 购物车列表数据
	 */
	private List<BLShoppingCart> mShoppingCartList = new ArrayList<BLShoppingCart>();
	// 修改之前备份的数据
	private List<BLShoppingCart> shoppingCart_save = new ArrayList<BLShoppingCart>();
	// 保存之前的goods对象，持有引用，判断是否有相同商品
	private List<List<Goods>> goodsList = new ArrayList<List<Goods>>();
	/**
	 * Snapshot of goodsList taken in onStop; notifyAdapter compares the rebuilt goodsList against
	 * it to decide whether to scroll back to the top.
	 */
	private List<List<Goods>> goodsList_save = new ArrayList<List<Goods>>();

	/*
	 * 适配器所有数据---每个购物车对应自己的适配器
	 */
	private List<List<GoodsAdapter>> dataAdapter = new ArrayList<List<GoodsAdapter>>();

	/**
	 * 商品列表
	 */
	private ExpandableListView list;
	/**
	 * The value 1 does double duty: it is the modify screen state, and it is also the "marked"
	 * value of modifyFlag on carts, groups and goods. deleteSelected and addToCollection treat a
	 * modifyFlag of -1 as "no mark, use the checked state instead".
	 */
	private final int STATE_MODIFY = 1;
	private final int STATE_NORMAL = 0;
	/**
	 * Switched by the rightLayout button; refresh and restView always put it back to STATE_NORMAL.
	 */
	private int mState = STATE_NORMAL;
	/**
	 * True while a favourite comes from a single row; addToCollection sets it to false for the
	 * bulk path. The add_to_favourite listener uses it to choose between deleting every marked
	 * item and deleting only tempToDelete, then sets it back to true.
	 */
	private boolean isSingleLike = true;

	/**
	 * 视图区域UI
	 */
	private IxraRexProgressDialog loading_dialog;
	private LinearLayout delete_layout;
	private LinearLayout normal_layout;
	private RelativeLayout empty_layout;
	private RelativeLayout price_layout;
	private LinearLayout unlogin_layout;
	private RelativeLayout tips_layout;
	private TextView rescoureTips;
	private LinearLayout net_error;
	private LinearLayout netErrorBtn;
	private TextView netErrorText;
	private Button buy_something;
	private MyViewGroup mvg;
	private TextView titleTv;
	private TextView selectAll;
	private Button modify_all;
	private Button del_select;
	private Button favourite;
	/**
	 * Row handed over by the adapter's addToCollection callback. It is deleted after a successful
	 * favourite, and is cleared by the delete_goods listener or by cancelling the favourite
	 * confirmation dialog.
	 */
	private BLDeleteGoods tempToDelete = null;
	private TextView mTotalMoneyValueTv;
	private TextView mDiscountPrice;
	private Button mOkBtn;
	private ImageButton back;
	/*
	 * 管理类，和适配器
	 */
	private ShoppingListCartAdapter mAdapter;
	/*
	 * 修改请求实体
	 */
	private List<BLModifyGoods> modifyList = new ArrayList<BLModifyGoods>();

	/**
	 * 数据请求类
	 */
	private ShoppingCartViewModel view_model;

	/**
	 * 结算时传给确认订单页的数据
	 */
	private String readyToPay;
	// 从哪里进入购物车单
	private String frombasket;
	// 控制延时数据发送
	private Handler handler = new Handler();
	/**
	 * Member token captured in onStop. notifyAdapter drops goodsList_save when the current user's
	 * token differs, so one account's cart is never compared with another's.
	 */
	private String memberToken = null;

	/**
	 * Set by the adapter callbacks and read by ModifyRunnable, which sends the pending kind of
	 * change and clears its flag; checkChanged also stops backUpData from overwriting the backup
	 * while a selection batch is waiting.
	 */
	private boolean checkChanged = false;
	private boolean numChanged = false;
	// 全选时提交的选中信息
	private List<BLShoppinCartSelected> selectGoodsList;

	/**
	 * Stays true from the first select-all tap until ModifyRunnable sends the batch, so later taps
	 * in the same 500 ms window skip backUpData and the backup keeps the state from before the
	 * first tap.
	 */
	private boolean allCheckChange = false;
	/**
	 * Arguments are optional: with none, showBack keeps its default false and frombasket is null;
	 * frombasket is later handed to ShoppingListCartAdapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Displays.showScreenInfo(getActivity());
		if (getArguments() != null) {
			showBack = getArguments().getBoolean("showback");
		}
		if (getArguments() != null) {
			frombasket = getArguments().getString("frombasket");
		} else {
			frombasket = null;
		}
	}

	/**
	 * The receiver is registered here and unregistered in onDestroyView, so the two calls must
	 * stay paired. Its onReceive is delivered on the main thread, so it cannot run before this
	 * method returns and initView has assigned the views and view_model it uses.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registNetChangeBroadcast();
		View view = inflater.inflate(R.layout.fragment_shoppingcart, container,
				false);
		initView(view);
		return view;
	}

	/**
	 * While the fragment is visible the cart is reloaded each time it resumes. While hidden, only
	 * a logout is reflected by emptying the list; a hidden, logged-in cart keeps what it showed
	 * before.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DigitalAnalyticsCommon.uploadTag(getActivity(),
				getActivity().getString(R.string.cart_word_2), "APP_OrderProcess");
		if (!isHidden()) {
			refresh();
		} else if (!isLogin()) {
			mShoppingCartList.clear();
			notifyAdapter();
			restView();
			showEmptyLayout(true);
		}
	}
	
	/**
	 * addAll copies the references to the per-cart lists. notifyAdapter later clears only the
	 * outer goodsList and builds new inner lists, so this snapshot keeps the old contents.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if(goodsList != null && goodsList_save != null){
			goodsList_save.clear();
			goodsList_save.addAll(goodsList);
		}
		// Left unchanged when logged out, so a later notifyAdapter sees a null user and clears
		// goodsList_save anyway.
		if(isLogin()){
			memberToken = AppContext.getInstance().getUserInfo().getMember_token();
		} 
	}

	@Override
	public void onPause() {
		super.onPause();
			
	}

	/**
	 * Calling changeToDelete with true and then false always leaves the normal bottom bar showing,
	 * whatever mode was active. The member id and token must be set on view_model before the list
	 * and banner requests, whose answers arrive at the get_shopping_carts_list and rescoure_text
	 * listeners.
	 */
	public void refresh() {
		changeToDelete(true);
		changeToDelete(false);
		mState = STATE_NORMAL;
		modify_all.setText(R.string.modify);
		// mState was reset on the line above, so this evaluates the normal-mode rule based on
		// checked items, not the modify-mode rule based on modifyFlag.
		selectAll.setSelected(isALlCheck());
		if (mAdapter != null) {
			mAdapter.setModifyState(mState == STATE_MODIFY ? true : false);
		}
		if (isLogin()) {
			// With no cached carts, the empty layout is hidden while the first request is in
			// flight; the response then shows either the list or restView's empty state.
			if(mShoppingCartList.size() == 0 && empty_layout != null){
				empty_layout.setVisibility(View.INVISIBLE);	
			}
			whenLogin(isLogin());
			BLUserInfo info = AppContext.getInstance().getUserInfo();
			view_model.setMermberID(info.getMember_id());
			view_model.setMermberToken(info.getMember_token());
			showDialog();
			view_model.getShoppingCartListRequest();
			view_model.getResoure();
		} else {
			mShoppingCartList.clear();
			notifyAdapter();
			restView();
			showEmptyLayout(true);
		}
	}

	/**
	 * Pending ModifyRunnable posts are dropped so they cannot touch views after this point.
	 * Setting mAdapter to null makes the next notifyAdapter build a new adapter and attach it to
	 * the new ExpandableListView of a recreated view.
	 */
	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		unregistBroadCast();
		view_model.removeListner();
		mvg.setLister(null);
		if (mAdapter != null) {
			mAdapter.setListItemClicker(null);
			mAdapter = null;
		}
		super.onDestroyView();
	}
	
	private void initView(View v) {
		/*
		 * 容器
		 */
		// 删除布局
		delete_layout = (LinearLayout) v.findViewById(R.id.delete_layout);
		// 普通布局
		normal_layout = (LinearLayout) v.findViewById(R.id.normal_layout);
		// 空布局
		empty_layout = (RelativeLayout) v.findViewById(R.id.empty_layout);
		// 价格布局
		price_layout = (RelativeLayout) v.findViewById(R.id.priceLayout);
		// 登录布局
		unlogin_layout = (LinearLayout) v.findViewById(R.id.unlogin_layout);
		// 顶部提示栏
		tips_layout = (RelativeLayout) v.findViewById(R.id.cart_tips);
		// rootview
		mvg = (MyViewGroup) v.findViewById(R.id.root_view_in_shopping_cart);
		/*
		 * 控件
		 */
		// 标题
		titleTv = (TextView) v.findViewById(R.id.titleTv);
		// 列表
		list = (ExpandableListView) v.findViewById(R.id.listview);
		// 修改按钮
		modify_all = (Button) v.findViewById(R.id.rightLayout);
		// 确定按钮
		mOkBtn = (Button) v.findViewById(R.id.okBtn);
		// 加入收藏
		favourite = (Button) v.findViewById(R.id.add_to_collection);
		// 删除按钮
		del_select = (Button) v.findViewById(R.id.delete_by_select);
		// 去逛逛
		buy_something = (Button) v.findViewById(R.id.to_buy_something);
		// 全选按钮
		selectAll = (TextView) v.findViewById(R.id.selectAllCBtn);
		// 合计价格
		mTotalMoneyValueTv = (TextView) v.findViewById(R.id.totalMoneyValueTv);
		// 优惠金额
		mDiscountPrice = (TextView) v.findViewById(R.id.discountPrice);
		// 顶部通栏提示
		rescoureTips = (TextView) v.findViewById(R.id.notifi_tips_content);

		// 顶部返回按钮
		back = (ImageButton) v.findViewById(R.id.btn_left_back);
		// 网络错误
		net_error = (LinearLayout) v.findViewById(R.id.net_error_layout);
		net_error.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 消费点击事件，不传给下层
			}
		});
		netErrorBtn = (LinearLayout) v.findViewById(R.id.retry_ly);
		// Retrying reloads only the cart list; the banner text is requested again only by refresh.
		netErrorBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
				view_model.getShoppingCartListRequest();
			}
		});
		netErrorText = (TextView) v.findViewById(R.id.net_error_txt);
		if (showBack) {
			back.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		// The empty layout stays up until data arrives. initLister needs every view found above,
		// and initData creates view_model, which refresh and the retry button depend on; onResume
		// calls refresh only after this has run.
		showEmptyLayout(true);
		initLister();
		initData();
	}

	/**
	 * view_model is given a Handler built here on the main thread. Each listener below handles one
	 * named event, and its extra holds the payload on success or a message on failure.
	 */
	private void initData() {
		view_model = new ShoppingCartViewModel(new Handler());
		// 顶部通栏提示
		view_model.addEventLisenter("rescoure_text",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						// The banner is shown only for a successful, non-empty String payload; any
						// other payload type, an empty string or a failure hides it.
						if (status.equals(BLViewModelResultStatus.SUCCESS)) {
							if (extra instanceof String
									&& !((String) extra).equals("")) {
								tips_layout.setVisibility(View.VISIBLE);
								rescoureTips.setText((String) extra);
							} else {
								tips_layout.setVisibility(View.GONE);
							}
						} else {
							tips_layout.setVisibility(View.GONE);
						}
					}
				});
		// 默认查询
		view_model.addEventLisenter("get_shopping_carts_list",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						// hideNetError runs first, so a successful retry removes the error
						// overlay. On failure, restoreData redraws the backup taken before the
						// last edit, so check boxes or quantities the server did not accept are
						// rolled back on screen.
						dismissDialog();
						hideNetError();
						if (BLViewModelResultStatus.SUCCESS.equals(status)) {
							handleCartData(extra);
							updateMiniCart();
						} else if (BLViewModelResultStatus.FAILED
								.equals(status)) {
							restoreData();
							if (extra != null) {
								showMyToast((String) extra);
							}
							showNetError();
						}
					}
				});
		// 获取已选中
		view_model.addEventLisenter("get_shopping_carts_selected",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						dismissDialog();
						// Answer to a selection sync: on success, the returned cart replaces the
						// local one with the server's totals; on failure, local check marks are
						// rolled back from the backup.
						if (BLViewModelResultStatus.SUCCESS.equals(status)) {
							handleCartData(extra);
							updateMiniCart();
						} else if (BLViewModelResultStatus.FAILED
								.equals(status)) {
							showMyToast(R.string.cart_selected_error_words);
							restoreData();
						}
					}
				});
		// 删除商品
		view_model.addEventLisenter("delete_goods",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						// On success the payload is the list of deleted rows, and deleteGoods
						// animates and removes them locally without reloading the whole cart.
						dismissDialog();
						if(BLViewModelResultStatus.SUCCESS.equals(status)){
							if(extra != null){
								List<BLDeleteGoods> goods = (List<BLDeleteGoods>) extra;
								deleteGoods(goods);
							}
						}else if (BLViewModelResultStatus.FAILED.equals(status)) {
							showMyToast(R.string.cart_delete_goods_error);
						}
						// Cleared whatever the outcome, so a later favourite success cannot delete
						// a row that was already handled.
						if (tempToDelete != null) {
							tempToDelete = null;
						}
					}
				});
		// 修改商品
		view_model.addEventLisenter("modify_shopping_carts",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						// A successful quantity change is answered with a full reload, and
						// modifyList is kept until then so updateCartView can compare requested
						// and returned quantities. The loading dialog also stays up until the list
						// listener dismisses it.
						if (extra != null
								&& BLViewModelResultStatus.SUCCESS
										.equals(status)) {
							//更新数据 重新查询购物车
							view_model.getShoppingCartListRequest();
						} else if (BLViewModelResultStatus.FAILED
								.equals(status)) {
							modifyList.clear();
							showMyToast(R.string.modify_goods_error);
							dismissDialog();
						}
					}
				});
		// 加入收藏
		view_model.addEventLisenter("add_to_favourite",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						dismissDialog();
						// After a successful favourite, favourited rows are removed from the cart:
						// the bulk path calls deleteSelected with auto set to true, so there is no
						// confirmation dialog, and the single-row path deletes only tempToDelete.
						if (BLViewModelResultStatus.SUCCESS.equals(status)) {
							showMyToast();
							if (!isSingleLike) {
								deleteSelected(true);
							} else {
								if (tempToDelete != null) {
									List<BLDeleteGoods> gs = new ArrayList<BLDeleteGoods>();
									gs.add(tempToDelete);
									view_model.deleteSelectShoppingCart(gs);
								}
							}
						} else if (BLViewModelResultStatus.FAILED.equals(status)) {
							if (extra != null) {
								showMyToast((String) extra);
							}
						}
						isSingleLike = true;
					}
				});
		view_model.addEventLisenter("clear_cart",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						dismissDialog();
						if (BLViewModelResultStatus.SUCCESS.equals(status)) {
							// Before the local list is emptied, one DigitalAnalytics order event
							// is fired for every item of every cart, using each item's category,
							// shop, id, name, quantity and sale price.
							for (int i = 0; i < mShoppingCartList.size(); i++) {
								BLShoppingCart cart = mShoppingCartList.get(i);
								List<GoodsGroup> goodlist = cart
										.getGoodsGroupList();
								for (int j = 0; j < goodlist.size(); j++) {
									List<Goods> blgoods = goodlist.get(j)
											.getGoodsList(); 
									for (int k = 0; k < blgoods.size(); k++) {
										Goods goods = blgoods.get(k);
										String[] fireParams = {
												goods.getCategoryid(),
												"2",
												"2",
												goods.getShopSid(),
												"APP"
											};
										DigitalAnalytics.fireOrder(
												goods.getGoodsId(),
												goods.getGoodsName(),
												goods.getGoodsNumber(),
												goods.getSalePrice(),
												null, null, null, "",
												fireParams);
									}
								}
							}
							// Only the local model is cleared here; the server has already emptied
							// the cart, and restView switches to the empty layout.
							mShoppingCartList.clear();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							restView();
							updateMiniCart();
						} else {
							// Any status other than success falls through here, so extra is
							// expected to carry a message string.
							showMyToast((String) extra);
						}
					}
				});
		// Answer to the price check started by doCheck; checkPrice chooses the next screen.
		view_model.addEventLisenter("check_price",
				new BLViewModelEventListener() {

					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						dismissDialog();
						checkPrice(status, extra);
					}
				});
	}

	
	
	/**
	 * readyToPay must already hold the serialized order group (settleAccounts or showChooseDialog
	 * set it before doCheck). Goods listed as errors open the no-stock dialog; pricechange "true"
	 * opens the price-change dialog; any other success, a payload that is not a
	 * SubmitCartResponse, or a failure goes straight to order confirmation. Any other status does
	 * nothing.
	 */
	public void checkPrice(BLViewModelResultStatus status, Object extra){
		if (BLViewModelResultStatus.SUCCESS.equals(status)) {
			if (extra instanceof SubmitCartResponse) {
				SubmitCartResponse sub = (SubmitCartResponse) extra;
				SubmitCartResult res = sub.getResult(); 
				if (res != null && res.getErrorList().size()>0) {
					showNoStorItem(res.getErrorList(), res.getEffectiveGoodsList(),res.getOrderAmount(),res.getOrderPay());
				}else if(res != null && res.getPricechange() != null && res.getPricechange().equals("true")){
					showDialogPrice();
				}else {
					PageManager.getInstance().navigate(getActivity(), "order_confirm2", readyToPay);
				}
			}else{
				PageManager.getInstance().navigate(getActivity(), "order_confirm2", readyToPay);
			}
		} else if (BLViewModelResultStatus.FAILED.equals(status)) {
			PageManager.getInstance().navigate(getActivity(), "order_confirm2", readyToPay);
		}
	}
	
	/**
	 * The server now holds the current cart, so the backup is dropped and restoreData does nothing
	 * until backUpData runs again. A missing resultInfo or an empty group list is shown as the
	 * empty cart.
	 */
	private void handleCartData(Object extra) {
		if (extra != null) {
			shoppingCart_save = null;
			BLShoppingCartList list = (BLShoppingCartList) extra;
			if (list.getResultInfo() == null || list.getResultInfo().getGoodsGroupDtoList().size() <= 0){
				mShoppingCartList.clear();
				notifyAdapter();
				restView();
			}
			else{
				updateCartView(list.getResultInfo().getGoodsGroupDtoList());
				updateDisplay((BLShoppingCartList) extra);
			}
		}
	}

	/**
	 * Replaces the list contents in place and rebuilds the adapters, then checks the pending
	 * quantity requests against what came back. The same path redraws the backup for restoreData,
	 * where modifyList is normally empty. An empty or null list is shown as the empty cart.
	 */
	private void updateCartView(List<BLShoppingCart> extra) {
		if(extra != null && extra.size() > 0){
			mShoppingCartList.clear();
			mShoppingCartList.addAll(extra);
			notifyAdapter();
			// 判断修改是否失败
			if (modifyList != null && modifyList.size() > 0) {
				for (int i = 0; i < modifyList.size(); i++) {
					BLModifyGoods gd = modifyList.get(i);
					for (BLShoppingCart cart : extra) {
						for (GoodsGroup gp : cart.getGoodsGroupList()) {
							for (Goods item : gp.getGoodsList()) { 
								// A row counts as short when goods id and line number match and
								// the returned quantity is lower than requested: asking for 5 and
								// getting back 3 shows no_more_goods, while asking for 5 and
								// getting 5, or asking for 2 when 3 come back, shows nothing.
								if (item.getGoodsId().equals(gd.getGoodsId())
										&& item.getGoodsLineNbr().equals(
												gd.getGoodsLineNbr())
										&& !item.getGoodsNumber().equals(
												gd.getGoodsNumber())
										&& Integer.parseInt(item.getGoodsNumber()) < Integer.parseInt(gd.getGoodsNumber())) {
									showMyToast(R.string.no_more_goods);
									// Returns at the first shortfall, after modifyList is
									// cleared.
									modifyList.clear();
									return ;
								}
							}
						}
					}
				}
				// 判断完毕，清空记录
				modifyList.clear();
			}
		}else{
			restView();
		}
		
	}

	/**
	 * Builds one list of GoodsAdapters per cart, one adapter per group, and one flat goods list
	 * per cart in group order, so index i in goodsList and dataAdapter matches group position i of
	 * the expandable list. mShoppingCartList and dataAdapter are only cleared and refilled, never
	 * reassigned, so after the first call a notify on the adapter created here is enough.
	 */
	private void notifyAdapter() {
		dataAdapter.clear();
		goodsList.clear();
		for (BLShoppingCart cart : mShoppingCartList) {
			List<GoodsAdapter> adapters = new ArrayList<GoodsAdapter>();
			List<Goods> cartGoods = new ArrayList<Goods>();
			for (int i = 0; i < cart.getGoodsGroupList().size(); i++) {
				GoodsGroup groups = cart.getGoodsGroupList().get(i);// 一个店家的正常商品
				cartGoods.addAll(groups.getGoodsList());
				// The checks run in order: a group with basketMark "1" gets a BasketryAdapter even
				// if its activityMark is also "1"; otherwise activityMark "1" gives a CutAdapter;
				// anything else gets a NormalGoodsAdapter.
				if (groups.getBasketMark().equals("1")) {
					BasketryAdapter ad = new BasketryAdapter(
							groups.getGoodsList());
					ad.setGroup(groups);
					adapters.add(ad);
				} else if (groups.getActivityMark().equals("1")) {
					CutAdapter cut = new CutAdapter(groups.getGoodsList());
					cut.setGroup(groups);
					adapters.add(cut);
				} else {
					NormalGoodsAdapter na = new NormalGoodsAdapter(
							groups.getGoodsList());
					na.setGroup(groups);
					adapters.add(na);
				}
			}
			dataAdapter.add(adapters);
			goodsList.add(cartGoods);
		}
		if (mAdapter == null) {
			mAdapter = new ShoppingListCartAdapter(getActivity(), mvg,
					mShoppingCartList, dataAdapter, frombasket);
			mAdapter.setListItemClicker(listClickLister);
			list.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
			// A logout or a different member token since onStop makes the old snapshot
			// meaningless, so it is emptied and no scroll reset follows.
			if(AppContext.getInstance().getUserInfo() == null 
					|| !AppContext.getInstance().getUserInfo().getMember_token().equals(memberToken)){
				goodsList_save.clear();
			}
			// When the cart's make-up differs from the snapshot taken in onStop, the list jumps
			// back to the top and the adapter is invalidated so every row is rebuilt.
			if(goodsList_save != null && goodsList_save.size() > 0 && isCartChange(goodsList,goodsList_save)){
				list.setSelection(0);
				mAdapter.notifyDataSetInvalidated();
			}
		}
		// Every cart is expanded; group clicks are consumed in initLister, so the user cannot
		// collapse them.
		for (int i = 0; i < mShoppingCartList.size(); i++) {
			list.expandGroup(i);
		}
		showEmptyLayout(false);
		selectAll.setSelected(isALlCheck());
	}

	/**
	 * Compares carts by position. It reports a change when there are now more carts than before,
	 * when a cart now has more goods than the cart saved at the same index, or when the first
	 * goods id differs. For example, saved [[A,B]] against current [[A,B,C]] or [[B]] is a change,
	 * but against [[A]] it is not.
	 */
	private boolean isCartChange(List<List<Goods>> goodsList, List<List<Goods>> goodsList_save) {
		//判断两个集合的每一个商品是否一致
		if(goodsList.size() <= goodsList_save.size()){
			for(int i=0;i<goodsList.size();i++){
				if(goodsList.get(i).size() > goodsList_save.get(i).size()){
					return true;
				}
				if(!goodsList.get(i).get(0).getGoodsId().equals(goodsList_save.get(i).get(0).getGoodsId())){
					return true;
				}
			}
		}else{
			return true;
		}
		return false;
	}

	/**
	 * Title and button texts come from format resources filled with the server's total goods
	 * amount and checked-goods count. orderPay is reformatted with two decimals, so "12.5" shows
	 * as "12.50"; the discount is shown as the server sent it.
	 */
	private void updateDisplay(BLShoppingCartList bean) {
		titleTv.setText(String.format(getActivity()
				.getString(R.string.cart_title), bean.getResultInfo()
				.getTotalGoodsAmount()));
		mOkBtn.setText(String.format(getActivity().getString(R.string.cash_words),
				bean.getResultInfo().getTotalcheckedGoodsNumber()));
		if (bean.getResultInfo().getGoodsGroupDtoList() != null
				&& mShoppingCartList != null) {
			String totalPrice = bean.getResultInfo().getOrderPay();
			String price = String.format("%.2f", Double.parseDouble(totalPrice));
			mTotalMoneyValueTv.setText(price);
			mDiscountPrice.setText(bean.getResultInfo().getOrderDiscount());
		}
		// 更新删除按钮和确定按钮
		del_select.setEnabled(hasModifyItem());
		mOkBtn.setEnabled(hasChecked());
	}

	/**
	 * 判断商品是否有可结算的
	 * 
	 * @return
	 */
	private boolean hasChecked() {
		// Only goods with stock above zero and a proSellBit of "4" can make checkout possible, and
		// the first such checked item is enough. An empty cart, or one with no such goods, returns
		// false.
		for(BLShoppingCart cart : mShoppingCartList){
			for(GoodsGroup group : cart.getGoodsGroupList()){
				for(Goods item : group.getGoodsList()){
					if(Integer.parseInt(item.getStor()) > 0 && "4".equals(item.getProSellBit())){
						if(item.getChecked()){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	// 判断是否已经全部选中
	private boolean isALlCheck() {
		//修改刷新全选按钮状态  只有每个操作项都选中，全选才显示被选中 
		boolean allChecked = true;
		// In modify mode the answer comes from cart-level flags only, and it is true for an empty
		// list because the loop never runs.
		if(STATE_MODIFY == mState){
			for(BLShoppingCart cart : mShoppingCartList){
				boolean data;
				if(STATE_MODIFY == cart.getModifyFlag()){
					data = true;
				}else{
					data = false;
				}
				if(!data){
					allChecked = false;
					break;
				}
			}
		}else{
			// In normal mode, groups whose dissatisfy is "true" are ignored. The result starts
			// false, turns true at the first eligible item (proSellBit "4" and stock above zero),
			// and returns false at the first eligible unchecked item, so a cart without any
			// eligible item reads as not all checked.
			allChecked = false;
			for(BLShoppingCart cart : mShoppingCartList){
				for(GoodsGroup group : cart.getGoodsGroupList()){
					if(group.getDissatisfy() != null && group.getDissatisfy().equals("true")){//不满意服务不考虑其中
						continue;
					}
					for(Goods item : group.getGoodsList()){
						if(item.getProSellBit().equals("4") && Integer.parseInt(item.getStor()) > 0){//有货的
							allChecked = true;
							if(!item.getChecked()){
								allChecked = false;
								return allChecked;
							}
						}
					}
				}
			}
		}
		return allChecked;
	}

	/**
	 * 判断是否还有需要修改的商品
	 * 
	 * @return
	 */
	private boolean hasModifyItem() {
		// A marked cart or group counts without looking at its goods; otherwise the search goes
		// down to each item, and the first mark found returns true. An empty list returns false.
		boolean result = true;
		for(BLShoppingCart cart : mShoppingCartList){
			if(STATE_MODIFY == cart.getModifyFlag()){
				return result;
			}else{
				for(GoodsGroup group : cart.getGoodsGroupList()){
					if(STATE_MODIFY == group.getModifyFlag()){
						return result;
					}else{
						for(Goods gd : group.getGoodsList()){
							if(STATE_MODIFY == gd.getModifyFlag()){
								return result;
							}
						}
					}
				}
			}
		}
		result = false;
		return result;
	}

	/**
	 * Adds the per-cart orderPay strings with BigDecimal so there is no float rounding; for
	 * example "10.50" plus "3.2" gives "13.70". Each value must parse as a decimal number.
	 */
	private String getTotalPay(List<BLShoppingCart> selectedResult) {
		BigDecimal bg = new BigDecimal("0");
		for (BLShoppingCart cart : selectedResult) {
			bg = bg.add(new BigDecimal(cart.getOrderPay()));
		}
		return bg.toString();
	}

	/**
	 * Same decimal sum as getTotalPay, over each cart's orderDiscount string.
	 */
	private String getDiscountPrice(List<BLShoppingCart> selectedResult) {
		BigDecimal bg = new BigDecimal("0");
		for (BLShoppingCart cart : selectedResult) {
			bg = bg.add(new BigDecimal(cart.getOrderDiscount()));
		}
		return bg.toString();
	}

	/**
	 * Runs in three passes: it animates the on-screen rows for the deleted items, removes the
	 * first match for each deleted entry from the model, and then prunes groups and carts left
	 * empty. notifyAdapter then rebuilds goodsList, so the indices used by the first pass are
	 * valid only before the model changes.
	 */
	private void deleteGoods(List<BLDeleteGoods> Bgoods) {
		// 动画效果
		for(BLDeleteGoods item : Bgoods){
			for(int i=0;i<goodsList.size();i++){
				List<Goods> items = goodsList.get(i);
				for(int j=0;j<items.size();j++){
					Goods goods = items.get(j);
					if(goods.getGoodsId().equals(item.getGoodsId()) && goods.getGoodsLineNbr().equals(item.getGoodsLineNbr())){
						// Cart index i is used as the group position and the item's index in that
						// cart's flat goods list as the child position.
						long packedPosition= ExpandableListView.getPackedPositionForChild(i, j);
						int flatPosition;
						// If the position lookup throws, the break leaves the scan of that cart's
						// goods, and only that item's animation is skipped.
						try {
							flatPosition = list.getFlatListPosition(packedPosition);
						}catch (Exception e) {
							e.printStackTrace();
							break;
						}
						int firstPosition=list.getFirstVisiblePosition();
						int wantedChild = flatPosition - firstPosition;
						// Rows scrolled off screen have no child view, so their removal happens
						// without an animation.
						if(wantedChild < 0 || wantedChild >= list.getChildCount()){
							break;
						}
						View childItemView = list.getChildAt(wantedChild);
						Animation am = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_out);
						childItemView.startAnimation(am);
					}
				}
			}
		}
		//删除goodlist
		goodsLoop:
		for(BLDeleteGoods item : Bgoods){
			// Goods are matched by id and line number. The labelled continue moves on to the next
			// deleted entry after the first removal, so each entry removes at most one row.
			for(int i=0;i<mShoppingCartList.size();i++){
				BLShoppingCart cart= mShoppingCartList.get(i);
				for(int j=0;j<cart.getGoodsGroupList().size();j++){
					GoodsGroup g = cart.getGoodsGroupList().get(j);
					for(Iterator<Goods> iterator = g.getGoodsList().iterator();iterator.hasNext();){
						Goods goods = iterator.next();
						if(goods.getGoodsId().equals(item.getGoodsId()) && goods.getGoodsLineNbr().equals(item.getGoodsLineNbr())){
							iterator.remove();
							continue goodsLoop;
						}
					}
				}
			}
		}
		//删除空的group和空的cart
		for(Iterator<BLShoppingCart> iterator = mShoppingCartList.iterator();iterator.hasNext();){
			BLShoppingCart cart = iterator.next();
			// Removal goes through the iterators because removing from a list while iterating over
			// it with for-each throws ConcurrentModificationException.
			for(Iterator<GoodsGroup> groupIterator = cart.getGoodsGroupList().iterator();groupIterator.hasNext();){
				GoodsGroup group = groupIterator.next();
				if(group.getGoodsList().size() == 0){
					groupIterator.remove();
				}
			}
			if(cart.getGoodsGroupList().size() == 0){
				iterator.remove();
			}
		}
		
		notifyAdapter();
		//更新数据
		if (mShoppingCartList.size() > 0 ) {
			showDialog();
			// When goods remain, the current selection is sent to the server, and its answer to
			// get_shopping_carts_selected refreshes totals and the checkout button.
			view_model.getSelectedShoppingCart(getShoppingCartSelected());
		}else{
			updateMiniCart();
			// An emptied cart also turns off touch handling and the listener on the root
			// MyViewGroup, the same way restView does below.
			if(mvg.isCanTouch()){
				mvg.setCanTouch(false);
				mvg.setLister(null);
			}
			restView();
		}
	}

	private void initLister() {
		tips_layout.setOnClickListener(this);
		unlogin_layout.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		modify_all.setOnClickListener(this);
		favourite.setOnClickListener(this);
		del_select.setOnClickListener(this);
		buy_something.setOnClickListener(this);
		// Returning true consumes group clicks, so headers never collapse; child clicks are
		// likewise consumed here, and rows handle their own actions through the adapter.
		list.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		list.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_tips:
			if(tips_layout != null && tips_layout.getVisibility() == View.VISIBLE){
				tips_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.unlogin_layout:
			PageManager.getInstance().navigate(getActivity(), "login", null);
			break;
		case R.id.okBtn:
			settleAccounts();
			break;
		case R.id.selectAllCBtn:
			// In modify mode, select-all only flips local marks, setting 1 when it was not
			// selected and 0 when it was, with no request. In normal mode, processSelectAll
			// changes check marks and syncs them to the server.
			if (mState == STATE_MODIFY) {
				// 修改列表
				changeModifyFlag(selectAll.isSelected() ? 0 : 1);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				del_select.setEnabled(hasModifyItem());
			} else {
				processSelectAll();
			}
			break;
		case R.id.rightLayout:
			// Entering modify mode clears every mark to 0. Leaving it recomputes select-all from
			// check marks, because modifyFlag and checked are separate states.
			if (mState == STATE_NORMAL) {
				changeToDelete(true);
				mState = STATE_MODIFY;
				modify_all.setText(R.string.done);
				changeModifyFlag(0);
			} else {
				changeToDelete(false);
				mState = STATE_NORMAL;
				modify_all.setText(R.string.modify);
				selectAll.setSelected(isALlCheck());
			}
			if (mAdapter != null) {
				mAdapter.setModifyState(mState == STATE_MODIFY ? true : false);
			}
			break;
		case R.id.to_buy_something:
			// Inside MainPage the home tab is selected directly; from any other host the page
			// stack goes back to the Main page's home.
			if (getActivity() instanceof MainPage) {
				((MainPage) getActivity()).toHome();
			} else {
				PageManager.getInstance().back(getActivity(),
						"Main", "home");
			}
			break;
		case R.id.delete_by_select:
			// auto false means a user action: the clear-cart or delete confirmation is shown, and
			// a toast appears when nothing is marked.
			deleteSelected(false);
			break;
		case R.id.add_to_collection:
			addToCollection();
			break;
		case R.id.btn_left_back:
			PageManager.getInstance().back(getActivity(), null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads only the first entry of the order collection; every BLGoodsListToPay built by the
	 * add*Goods methods holds exactly one BLGoodsToPay. Quantities, rules and types go to the
	 * server for the price check, and the answer comes back to the check_price listener.
	 */
	private void doCheck(BLGoodsListToPay list){
		BLShoppingCartCheckRequest req = new BLShoppingCartCheckRequest();
		req.setMemberId(AppContext.getInstance().getUserInfo().getMember_id());
		req.setOrderAmount(list.getOrdercollection().get(0).getOrderAmount());
		req.setOrderPay(list.getOrdercollection().get(0).getOrderpay());
		List<BLModifyGoods> goods = new ArrayList<BLModifyGoods>();
		for(Goos item : list.getOrdercollection().get(0).getGoodsList()){
			BLModifyGoods  gd = new BLModifyGoods();
			gd.setGoodsLineNbr(item.getGoodsLineNbr());
			gd.setGoodsId(item.getGoodsId());
			gd.setGoodsNumber(item.getGoodsNumber());
			gd.setRule(item.getRule());
			gd.setType(item.getType());
			goods.add(gd);
		}
		req.setGoodsList(goods);
		view_model.checkPrice(req);
	}
	/**
	 * Sets the same mark on every item, group and cart, so 1 marks everything and 0 clears
	 * everything, and select-all follows it.
	 */
	private void changeModifyFlag(int flag) {
		for (BLShoppingCart cart : mShoppingCartList) {
			for (GoodsGroup group : cart.getGoodsGroupList()) {
				for (Goods item : group.getGoodsList()) {
					item.setModifyFlag(flag);
				}
				group.setModifyFlag(flag);
			}
			cart.setModifyFlag(flag);
		}
		selectAll.setSelected(flag==1 ? true : false);
	}

	/**
	 * 一个group和cart判断 修改checkBox
	 */
	private void checkGroupAndCart(){
		// Cart and group marks are worked out from their goods: each starts at 1 and drops to 0
		// when an unmarked item is found. Select-all ends selected only if no unmarked item was
		// seen.
		boolean select = true;
		for(BLShoppingCart cart : mShoppingCartList){
			cart.setModifyFlag(1);
			for(GoodsGroup group : cart.getGoodsGroupList()){
				group.setModifyFlag(1);
				for(Goods item : group.getGoodsList()){
					if(item.getModifyFlag() == 0){
						group.setModifyFlag(0);
						cart.setModifyFlag(0);
						select = false;
						break;
					}
				}
				if(group.getModifyFlag() == 0){
					break;
				}
			}
		}
		selectAll.setSelected(select);
		
	}
	/**
	 * 处理选择全部事务
	 */
	private void processSelectAll() {
		// getShoppingCartSelected(boolean) both sets the new check state on every local item and
		// builds the request list that ModifyRunnable sends. checkChanged is reset so the same run
		// does not also send a per-item selection list.
		boolean flag = selectAll.isSelected();
		selectAll.setSelected(!flag);
		//对操作前的数据做备份
		if(!allCheckChange){
			backUpData();
		}
		selectGoodsList = getShoppingCartSelected(!flag);
		//更新做组件设置成相同状态
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		//改变状态 更新数据
		allCheckChange = true;
		//重置商品状态，抵消影响
		checkChanged = false;
		// Removing pending posts restarts the 500 ms window, so quick repeated taps lead to a
		// single request carrying the last state.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(ModifyRunnable, 500);
	}

	/**
	 * 结算信息
	 */
	private void settleAccounts() {
		// getToPayList returns null and shows a toast for an empty cart, and returns an empty list
		// when nothing is checked; both cases do nothing here. One order group goes straight to
		// the price check, and several open a chooser.
		List<BLGoodsListToPay> list = getToPayList();
		if (list == null || list.size() == 0) {
			
		} else if (list.size() == 1) {
			//超限商品不能结账
			if(list.get(0).isOutofLimit()){
				// A group flagged out of limit cannot be settled; the error dialog's text is
				// picked by the group's type.
				showGlobalError(list.get(0).getType());
			}else{
				readyToPay = null;
				// Only @Expose fields are written. That JSON is then stored as a plain string
				// property, so readyToPay looks like {"ordercollection":"{...escaped group...}"},
				// a string nested inside the outer object.
				String param = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
						.create().toJson(list.get(0));
				JsonObject obj = new JsonObject();
				obj.addProperty("ordercollection", param);
				readyToPay = new Gson().toJson(obj);
				showDialog();
				doCheck(list.get(0));
			}
		} else {
			// 弹窗展示详细
			showChooseDialog(list);
		}
	}
	
	/**
	 * Reuses the delete-confirmation layout with price-change texts. Continuing opens order
	 * confirmation with the readyToPay already built, and going back reloads the cart so the new
	 * prices are shown.
	 */
	private void showDialogPrice() {
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_ready_to_delete, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv = (TextView) v.findViewById(R.id.show_delete_num);
		Button sure = (Button) v.findViewById(R.id.delete_sure);
		Button cancel = (Button) v.findViewById(R.id.delete_cancel);
		tv.setText(R.string.price_change_message);
		sure.setText(R.string.go_on_to_pay);
		cancel.setText(R.string.back_cart);
		cancel.setPadding(Displays.dp2px(getActivity(), 5), 0,Displays.dp2px(getActivity(), 5) , 0);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PageManager.getInstance().navigate(getActivity(), "order_confirm2",
						readyToPay);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
				view_model.getShoppingCartListRequest();
				dialog.dismiss();
			}
		});
		dialog.addContentView(v, new LayoutParams(Displays.dp2px(getActivity(), 270),
				LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * Lists the candidate order groups in single-choice form; tapping a row only records it as
	 * checked, and the confirm button acts on the checked row.
	 */
	private void showChooseDialog(final List<BLGoodsListToPay> payList) {
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_choose_topay, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		final ListView listview = (ListView) v
				.findViewById(R.id.list_cart_in_dialog);
		final ChooseAdapter adapter = new ChooseAdapter(getActivity());
		adapter.addAll(payList);
		listview.setAdapter(adapter);
		listview.post(new Runnable() {

			@Override
			public void run() {
				// 按首个子项的高度计算列表高度
				View item_view = listview.getChildAt(0);
				int itemHeight = item_view.getHeight();
				ViewGroup.LayoutParams pa = listview.getLayoutParams();
				//防止过长，显示截断效果
				int len = payList.size();
				if(payList.size() > 3){
					len = 3;
				}
				// Shows at most three rows. For example, rows 120 px high with 5 entries give 3 ×
				// 120 plus dp2px(5), since the gap term uses the full entry count, not the capped
				// one.
				pa.height = itemHeight * len + Displays.dp2px(getActivity(), payList.size());//子项之间的间距
				listview.setLayoutParams(pa);
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				listview.setItemChecked(position, true);
				adapter.setCheckedPostion(position);
				adapter.notifyDataSetChanged();
			}
		});
		Button cancel = (Button) v.findViewById(R.id.cancel_to_cart);
		Button sure = (Button) v.findViewById(R.id.pay_sure);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCheckedItemPosition returns -1 when no row is checked, which leads to the
				// select_none toast and keeps the dialog open.
				int po = listview.getCheckedItemPosition();
				if (po != -1) {
					if(payList.get(po).isOutofLimit()){
						showGlobalError(payList.get(po).getType());
					}else{
						readyToPay = null;
						String param = new GsonBuilder()
								.excludeFieldsWithoutExposeAnnotation().create()
								.toJson(payList.get(po));
						JsonObject json = new JsonObject();
						json.addProperty("ordercollection", param);
						readyToPay = new Gson().toJson(json);
						doCheck(payList.get(po));
					}
					dialog.dismiss();
				} else {
					showMyToast(R.string.select_none);
				}
			}
		});
		dialog.addContentView(v, new LayoutParams(Displays.dp2px(getActivity(), 270),
				LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * The order of the calls sets the order of the chooser entries: the groups collected by
	 * addBondGoods come first, then those of addCardGoods, then at most one combined entry from
	 * addNormalGoods.
	 */
	private List<BLGoodsListToPay> getToPayList() {
		List<BLGoodsListToPay> pays = null;
		if (mShoppingCartList == null || mShoppingCartList.size() == 0) {
			showMyToast(R.string.select_none);
		} else {
			pays = new ArrayList<BLGoodsListToPay>();
			addBondGoods(pays);
			addCardGoods(pays);
			addNormalGoods(pays);
		}
		return pays;
	}

	/**
	 * Combines every checked item outside group types "5", "6" and "10", and outside groups whose
	 * dissatisfy is "true", into one order group named with the i_bl string. orderpay and
	 * orderAmount add up the totals of each cart that gave at least one item: for example, carts
	 * paying "30.00" and "20.50" give "50.50".
	 */
	private void addNormalGoods(List<BLGoodsListToPay> pays) {
		BLGoodsListToPay listToPay = new BLGoodsListToPay();
		List<BLGoodsToPay> toPays = new ArrayList<BLGoodsToPay>();
		BLGoodsToPay goPay = new BLGoodsToPay();
		List<Goos> goosList = new ArrayList<Goos>();
		BigDecimal sum_pay = new BigDecimal(0);
		BigDecimal sum_amount = new BigDecimal(0);
		for (BLShoppingCart cart : mShoppingCartList) {
			boolean isAdd = false;
			for (GoodsGroup group : cart.getGoodsGroupList()) {
				if(group.getDissatisfy() != null && group.getDissatisfy().equals("true")){//不满意服务不结账
					continue;
				}
				for (Goods item : group.getGoodsList()) {
					if (item.getChecked()) {
						String type = group.getGroupType();
						// These group types are handled by addBondGoods and addCardGoods, so
						// skipping them here keeps any item from appearing in two order groups.
						if (type.equals("5") || type.equals("6")
								|| type.equals("10")) {
							continue;
						}
						Goos goos = new Goos();
						goos.setGoodsId(item.getGoodsId());
						goos.setGoodsName(item.getGoodsName());
						goos.setGoodsNumber(item.getGoodsNumber());
						goos.setGoodsPicUrl(item.getGoodsPicUrl());
						goos.setOriginalPrice(item.getOriginalPrice());
						goos.setSalePrice(item.getSalePrice());
						if (item.getType() != null
								&& !item.getType().contains("null")
								&& !item.getType().equals("")) {
							goos.setType(item.getType());
						}
						if (item.getRule() != null
								&& !item.getRule().contains("null")
								&& !item.getRule().equals("")) {
							goos.setRule(item.getRule());
						}
						goos.setGoodsLineNbr(item.getGoodsLineNbr());
						if (item.getDeviceNo() != null
								&& !item.getDeviceNo().contains("null")
								&& !item.getDeviceNo().equals("")) {
							goos.setDeviceNo(item.getDeviceNo());
						}
						goosList.add(goos);
						isAdd = true;
					}
				}
			}
			// A cart's totals are added only once, and only when it gave at least one item, so
			// carts with nothing checked do not raise the sum.
			if (isAdd) {
				sum_pay = sum_pay.add(new BigDecimal(cart.getOrderPay()));
				sum_amount = sum_amount
						.add(new BigDecimal(cart.getOrderAmount()));
			}
		}
		goPay.setOrderAmount(sum_amount.toString());
		goPay.setOrderpay(sum_pay.toString());
		// With no eligible item, no entry is added, so an all-special cart offers only its bond
		// and card groups.
		if (goosList.size() > 0) {
			goPay.setGoodsList(goosList);
			toPays.add(goPay);
			listToPay.setName(getActivity().getString(R.string.i_bl));
			listToPay.setType("");
			listToPay.setOrdercollection(toPays);
			pays.add(listToPay);
		}
	}

	/**
	 * Builds one order group per cart that has checked items in groups of type "10". The order
	 * objects are created lazily at the first such item, so a cart without one adds nothing.
	 * Unlike addNormalGoods, it does not skip dissatisfy groups.
	 */
	private void addCardGoods(List<BLGoodsListToPay> pays) {
		for (BLShoppingCart cart : mShoppingCartList) {
			BLGoodsListToPay listToPay = null;
			List<BLGoodsToPay> toPays = null;
			BLGoodsToPay goPay = null;
			List<Goos> goosList = null;
			for (GoodsGroup group : cart.getGoodsGroupList()) {
				for (Goods item : group.getGoodsList()) {
					if (item.getChecked()) {
						if (!group.getGroupType().equals("10")) {
							continue;
						}
						if (listToPay == null) {
							listToPay = new BLGoodsListToPay();
						}
						if (toPays == null) {
							toPays = new ArrayList<BLGoodsToPay>();
						}
						if (goPay == null) {
							goPay = new BLGoodsToPay();
						}
						if (goosList == null) {
							goosList = new ArrayList<Goos>();
						}
						Goos goos = new Goos();
						goos.setGoodsId(item.getGoodsId());
						goos.setGoodsName(item.getGoodsName());
						goos.setGoodsNumber(item.getGoodsNumber());
						goos.setGoodsPicUrl(item.getGoodsPicUrl());
						goos.setOriginalPrice(item.getOriginalPrice());
						goos.setSalePrice(item.getSalePrice());
						goos.setGoodsLineNbr(item.getGoodsLineNbr());
						if (item.getType() != null
								&& !item.getType().contains("null")
								&& !item.getType().equals("")) {
							goos.setType(item.getType());
						}
						if (item.getRule() != null
								&& !item.getRule().contains("null")
								&& !item.getRule().equals("")) {
							goos.setRule(item.getRule());
						}
						if (item.getDeviceNo() != null
								&& !item.getDeviceNo().contains("null")
								&& !item.getDeviceNo().equals("")) {
							goos.setDeviceNo(item.getDeviceNo());
						}
						goosList.add(goos);
					}
				}
				// outOfLimit depends only on whether the cart carries a msg, so setting it again
				// for each group gives the same value.
				if(listToPay != null){
					listToPay.setOutofLimit(cart.getMsg() != null);
				}
			}

			if (listToPay != null) {
				// The entry's type comes from the cart's first group, and showGlobalError uses it
				// to pick its message.
				if (cart.getGoodsGroupList().get(0).getGroupType() != null) {
					listToPay.setType(cart.getGoodsGroupList().get(0)
							.getGroupType());
				}
				// A merchant name that is null, empty or the text "null" falls back to
				// mAdapter.upDataName; mAdapter exists here because notifyAdapter creates it
				// whenever the cart list is filled.
				if (cart.getMerchantName() != null
						&& !cart.getMerchantName().equals("")
						&& !cart.getMerchantName().equals("null")) {
					listToPay.setName(cart.getMerchantName());
				} else {
					listToPay.setName(mAdapter.upDataName(cart.getGroupType()));
				}

				// The cart's own server totals are used as they come, with no summing, because
				// each entry holds exactly one cart.
				goPay.setGoodsList(goosList);
				goPay.setOrderAmount((cart.getOrderAmount()));
				goPay.setOrderpay(cart.getOrderPay());
				toPays.add(goPay);
				listToPay.setOrdercollection(toPays);
				pays.add(listToPay);
			}
		}
	}

	/**
	 * Same per-cart grouping as addCardGoods, but for checked items in groups of type "5" or "6".
	 */
	private void addBondGoods(List<BLGoodsListToPay> pays) {
		for (BLShoppingCart cart : mShoppingCartList) {
			BLGoodsListToPay listToPay = null;
			List<BLGoodsToPay> toPays = null;
			BLGoodsToPay goPay = null;
			List<Goos> goosList = null;
			for (GoodsGroup group : cart.getGoodsGroupList()) {
				for (Goods item : group.getGoodsList()) {
					if (item.getChecked()) {
						String type = group.getGroupType();
						// The empty branch keeps types "5" and "6"; every other type moves on to
						// the next item.
						if (type.equals("5") || type.equals("6")) {

						} else {
							continue;
						}
						if (listToPay == null) {
							listToPay = new BLGoodsListToPay();
						}
						if (toPays == null) {
							toPays = new ArrayList<BLGoodsToPay>();
						}
						if (goPay == null) {
							goPay = new BLGoodsToPay();
						}
						if (goosList == null) {
							goosList = new ArrayList<Goos>();
						}
						Goos goos = new Goos();
						goos.setGoodsId(item.getGoodsId());
						goos.setGoodsName(item.getGoodsName());
						goos.setGoodsNumber(item.getGoodsNumber());
						goos.setGoodsPicUrl(item.getGoodsPicUrl());
						goos.setOriginalPrice(item.getOriginalPrice());
						goos.setSalePrice(item.getSalePrice());
						goos.setGoodsLineNbr(item.getGoodsLineNbr());
						if (item.getType() != null
								&& !item.getType().contains("null")
								&& !item.getType().equals("")) {
							goos.setType(item.getType());
						}
						if (item.getRule() != null
								&& !item.getRule().contains("null")
								&& !item.getRule().equals("")) {
							goos.setRule(item.getRule());
						}
						if (item.getDeviceNo() != null
								&& !item.getDeviceNo().contains("null")
								&& !item.getDeviceNo().equals("")) {
							goos.setDeviceNo(item.getDeviceNo());
						}
						goosList.add(goos);
					}
				}
				if(listToPay != null){
					listToPay.setOutofLimit(cart.getMsg() != null);
				}
			}

			if (listToPay != null) {
				if (cart.getGoodsGroupList().get(0).getGroupType() != null) {
					listToPay.setType(cart.getGoodsGroupList().get(0)
							.getGroupType());
				}
				if (cart.getMerchantName() != null
						&& !cart.getMerchantName().equals("")
						&& !cart.getMerchantName().equals("null")) {
					listToPay.setName(cart.getMerchantName());
				} else {
					listToPay.setName(mAdapter.upDataName(cart.getGroupType()));
				}

				goPay.setGoodsList(goosList);
				goPay.setOrderAmount((cart.getOrderAmount()));
				goPay.setOrderpay(cart.getOrderPay());
				toPays.add(goPay);
				listToPay.setOrdercollection(toPays);
				pays.add(listToPay);
			}
		}
	}

	/**
	 * A manual delete when everything counts as checked becomes a clear-cart confirmation.
	 * Otherwise each item is picked by its modify mark, or by its check mark when modifyFlag is
	 * -1. auto true, used after a bulk favourite, deletes without confirmation and stays silent
	 * when nothing is picked.
	 */
	private void deleteSelected(boolean auto) {
		if (isALlCheck() && !auto) {
			showDeleteDialog();
		} else {
			List<BLDeleteGoods> deleteGoods = new ArrayList<BLDeleteGoods>();
			for (BLShoppingCart cart : mShoppingCartList) {
				for (GoodsGroup group : cart.getGoodsGroupList()) {
					for (Goods item : group.getGoodsList()) {
						
						boolean selected;
						if (-1 == item.getModifyFlag()) {
							selected= item.getChecked();
						} else {
							selected = (STATE_MODIFY == item.getModifyFlag()) ? true : false;
						}
						if (selected) {
							BLDeleteGoods deleteItem = new BLDeleteGoods();
							deleteItem.setGoodsId(item.getGoodsId());
							deleteItem.setCategoryid(item.getCategoryid());
							deleteItem.setGoodsLineNbr(item.getGoodsLineNbr());
							deleteItem.setSalePrice(item.getSalePrice());
							deleteItem.setGoodsName(item.getGoodsName());
							deleteItem.setGoodsNumber(item.getGoodsNumber());
							deleteItem.setShopSid(item.getShopSid());
							deleteGoods.add(deleteItem);
						}
					}
				}
			}
			// The BLDeleteGoods copies carry category, shop and price as well as id and line
			// number, and deleteGoods later matches on the id and line number.
			if (deleteGoods.size() > 0) {
				if (!auto) {
					showDeleteDialog(deleteGoods);
				} else {
					view_model.deleteSelectShoppingCart(deleteGoods);
				}
			} else {
				if (!auto) {
					Toast.makeText(getActivity(), R.string.select_none,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Picks goods the same way deleteSelected does and joins their ids with "|"; for example, ids
	 * 101 and 205 give "101|205|", and the final substring drops the trailing separator to give
	 * "101|205".
	 */
	private void addToCollection() {
		StringBuffer sb = new StringBuffer();
		for (BLShoppingCart cart : mShoppingCartList) {
			for (GoodsGroup group : cart.getGoodsGroupList()) {
				for (Goods item : group.getGoodsList()) {
					boolean add;
					if (-1 == item.getModifyFlag()) {
						add = item.getChecked();
					} else {
						add = (STATE_MODIFY == item.getModifyFlag()) ? true
								: false;
					}
					if (add) {
						sb.append(item.getGoodsId() + "|");
					}
				}
			}
		}
		// 设置提交收藏订单的动作
		String result = sb.toString().trim();
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
			showDialog();
			// Marks this as a bulk favourite, so the add_to_favourite listener deletes every
			// marked item afterwards instead of tempToDelete.
			isSingleLike = false;
			view_model.addFavourite(result);
		} else {
			showMyToast(R.string.select_none);
		}
	}

	/**
	 * 获得当前购物车每个商品选中信息
	 * 
	 * @return
	 */
	private List<BLShoppinCartSelected> getShoppingCartSelected(boolean selectFlag) {
		// Writes the same check state onto every cart, group and item as a side effect, then
		// returns one request entry per item. getGoodsSelected still sends "false" for goods that
		// cannot be bought.
		List<BLShoppinCartSelected> selectedList = new ArrayList<BLShoppinCartSelected>();
		if (mShoppingCartList != null) {
			for (BLShoppingCart bean : mShoppingCartList) {
				bean.setChecked(selectFlag);
				for (GoodsGroup group : bean.getGoodsGroupList()) {
					group.setChecked(selectFlag);
					for (Goods goods : group.getGoodsList()) {
						goods.setChecked(selectFlag);
						BLShoppinCartSelected goodsSelected = getGoodsSelected(goods, selectFlag);
						if (goodsSelected != null) {
							selectedList.add(goodsSelected);
						}
					}
				}
			}
		}
		return selectedList;
	}

	/**
	 * Sends every item with its current check state, including unchecked ones, so the server gets
	 * the full selection and not only the changes.
	 */
	public List<BLShoppinCartSelected> getShoppingCartSelected(){
		List<BLShoppinCartSelected> selectedList = new ArrayList<BLShoppinCartSelected>();
		for (BLShoppingCart bean : mShoppingCartList) {
			for (GoodsGroup group : bean.getGoodsGroupList()) {
				for (Goods goods : group.getGoodsList()) {
					BLShoppinCartSelected sel = getGoodsSelected(goods, goods.getChecked());
					selectedList.add(sel);
				}
			}
		}
		return selectedList;
	}
	
	/**
	 * An item is sent as checked only when selectFlag is true, proSellBit is "4" and its stock is
	 * empty or above zero; for example, stock "0" sends "false", while stock "" keeps "true".
	 * Empty price and quantity strings leave those fields at their defaults; non-empty ones must
	 * parse as numbers.
	 */
	public static BLShoppinCartSelected getGoodsSelected(final Goods goods, final boolean selectFlag) {
		BLShoppinCartSelected bean = new BLShoppinCartSelected();
		if(selectFlag){
			bean.setChecked("true");
			String stor = goods.getStor();
			if(!"4".equals(goods.getProSellBit())){
				bean.setChecked("false");
			}else if (!TextUtils.isEmpty(stor)) {
				int storInt = Integer.valueOf(stor);
				if (storInt <= 0) {
					bean.setChecked("false");
				}
			}
		}else{
			bean.setChecked("false");
		}
		bean.setGoodsId(goods.getGoodsId());
		bean.setGoodsName(goods.getGoodsName());
		bean.setType(TextUtils.isEmpty(goods.getType()) ? "" : goods.getType());
		bean.setRule(TextUtils.isEmpty(goods.getRule()) ? "" : goods.getRule());
		bean.setGoodsPicUrl(TextUtils.isEmpty(goods.getGoodsPicUrl()) ? "" : goods.getGoodsPicUrl());
		bean.setGoodsLineNbr(TextUtils.isEmpty(goods.getGoodsLineNbr()) ? "" : goods.getGoodsLineNbr());
		if (!TextUtils.isEmpty(goods.getOriginalPrice())) {
			float originalPrice = Float.valueOf(goods.getOriginalPrice());
			bean.setOriginalPrice(originalPrice);
		}
		if (!TextUtils.isEmpty(goods.getSalePrice())) {
			float salePrice = Float.valueOf(goods.getSalePrice());
			bean.setSalePrice(salePrice);
		}
		if (!TextUtils.isEmpty(goods.getGoodsNumber())) {
			int number = Integer.valueOf(goods.getGoodsNumber());
			bean.setGoodsNumber(number);
		}

		return bean;
	}

	/**
	 * Only a MainPage host shows the mini cart, so under any other activity nothing happens.
	 */
	private void updateMiniCart() {
		if(getActivity() instanceof MainPage){
			((MainPage)getActivity()).updateCart();
		}
	}

	/**
	 * Puts the screen back to an empty, normal-mode cart with zero totals and a disabled checkout
	 * button, and turns off touch handling on the root MyViewGroup.
	 */
	private void restView() {
		mState = STATE_NORMAL;
		if (mAdapter != null) {
			mAdapter.setModifyState(false);
		}
		titleTv.setText(R.string.cart);
		mTotalMoneyValueTv.setText("￥ 0.00");
		mDiscountPrice.setText("-￥ 0.00");
		mOkBtn.setText(String.format(getActivity().getString(R.string.cash_words), 0));
		mOkBtn.setEnabled(false);
		selectAll.setSelected(false);
		modify_all.setText(R.string.modify);
		changeToDelete(false);
		showEmptyLayout(true);
		if(mvg != null){
			mvg.setCanTouch(false);
			mvg.setLister(null);
		}
	}

	/**
	 * Returns early if the views are not bound yet. delete_layout replaces the normal bar and
	 * hides the checkout button in modify mode.
	 */
	private void changeToDelete(boolean delete) {
		if (normal_layout==null || delete_layout==null || mOkBtn == null) {
			return;
		}
		if (delete) {
			delete_layout.setVisibility(View.VISIBLE);
			normal_layout.setVisibility(View.GONE);
			mOkBtn.setVisibility(View.GONE);
		} else {
			delete_layout.setVisibility(View.GONE);
			normal_layout.setVisibility(View.VISIBLE);
			mOkBtn.setVisibility(View.VISIBLE);
		}
	}

	private void showEmptyLayout(boolean show) {
		if (empty_layout == null && modify_all == null && price_layout == null) {
			return;
		}
		// Showing the empty state also hides the modify button, the price bar and the list, and
		// shows the login prompt when the user is logged out.
		if (show) {
			empty_layout.setVisibility(View.VISIBLE);
			modify_all.setVisibility(View.GONE);
			price_layout.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
			whenLogin(isLogin());
		} else {
			empty_layout.setVisibility(View.GONE);
			modify_all.setVisibility(View.VISIBLE);
			price_layout.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}
	}

	private void whenLogin(boolean isLogin) {
		if (isLogin) {
			unlogin_layout.setVisibility(View.GONE);
		} else {
			unlogin_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isLogin() {
		return AppContext.getInstance().isLogin();
	}

	/**
	 * The progress dialog is created once and reused. Its key listener returns true for every key,
	 * including Back, so it can only be closed by dismissDialog when a request answers.
	 */
	private void showDialog() {
		if (null == loading_dialog) {
			loading_dialog = IxraRexProgressDialog.createDialog(getActivity());
		}
		loading_dialog.setCanceledOnTouchOutside(false);
		loading_dialog.setOnKeyListener(new OnKeyListener() { 

			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
					return true;
			}
		});
		loading_dialog.show();
	}

	private void dismissDialog() {
		if (loading_dialog != null) {
			if (loading_dialog.isShowing()) {
				loading_dialog.dismiss();
			}
		}
	}

	/**
	 * Uses the fixed toast_view layout with no text; it is shown after a successful favourite.
	 */
	private void showMyToast() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.toast_view, null);
		Toast t = new Toast(getActivity());
		t.setDuration(1000);
		t.setView(v);
		t.show();
	}

	private void showMyToast(String message) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.toast_view2, null);
		TextView textView = (TextView) v.findViewById(R.id.toast_tv);
		textView.setText(message);
		Toast t = new Toast(getActivity());
		t.setDuration(1000);
		t.setView(v);
		t.show();
	}

	private void showMyToast(int messageRes) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.toast_view2, null);
		TextView textView = (TextView) v.findViewById(R.id.toast_tv);
		textView.setText(messageRes);
		Toast t = new Toast(getActivity());
		t.setDuration(1000);
		t.setView(v);
		t.show();
	}

	/**
	 * 展示删除选择商品的界面
	 */
	private void showDeleteDialog(final List<BLDeleteGoods> goods) {
		// A single composite item gets the compose_delete_tips message; anything else shows the
		// number of items to delete. The deletion itself is confirmed by the delete_goods
		// listener.
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_ready_to_delete, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv = (TextView) v.findViewById(R.id.show_delete_num);
		Button sure = (Button) v.findViewById(R.id.delete_sure);
		Button cancel = (Button) v.findViewById(R.id.delete_cancel);
		if (goods.size() == 1) {
			if(goods.get(0).isCompose()){
				tv.setText(R.string.compose_delete_tips);
			}else{
				tv.setText(String.format(
						getActivity().getString(R.string.delete_goods_tips),
						"" + goods.size()));
			}
		} else {
			tv.setText(String.format(
					getActivity().getString(R.string.delete_goods_tips),
					"" + goods.size()));
		}
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
				view_model.deleteSelectShoppingCart(goods);
				dialog.dismiss();
			}
		});
		dialog.addContentView(v, new LayoutParams(Displays.dp2px(getActivity(), 270),
				LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * Callbacks from ShoppingListCartAdapter. Row edits set a flag and restart the 500 ms
	 * ModifyRunnable timer, and the adapter calls doSomeThingBefore so the cart is backed up
	 * before it changes.
	 */
	private ShoppingListCartAdapter.OnListItemClick listClickLister = new ShoppingListCartAdapter.OnListItemClick() {

		@Override
		public void deleteGoodS(List<BLDeleteGoods> goods,String img) {
			showDeleteDialog(goods);
		}

		@Override
		public void changeNum(BLModifyGoods goods) {
			numChanged = true;
			boolean hasSame = false;
			// Changes to the same goods id and line number are merged, so tapping plus twice on
			// one row sends one entry with the final quantity rather than two.
			for (BLModifyGoods g : modifyList) {
				if (g.getGoodsId().equals(goods.getGoodsId())
						&& g.getGoodsLineNbr().equals(goods.getGoodsLineNbr())) {
					g.setGoodsNumber(goods.getGoodsNumber());
					hasSame = true;
					break;
				}
			}
			if (!hasSame) {
				modifyList.add(goods);
			}
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(ModifyRunnable, 500);
		}

		@Override
		public void addToCollection(BLDeleteGoods goodsID) {
			tempToDelete = goodsID;
			// Composite items ask for confirmation first; single items are favourited right away.
			// In both cases tempToDelete is deleted after success.
			if(goodsID.isCompose()){
				showFavouriteDialog(goodsID.getGoodsId());
			}else{
				showDialog();
				view_model.addFavourite(goodsID.getGoodsId());
			}
		}

		@Override
		public void checkGroupAndCartSelected() {
			//再次检查checkbox选中状态
			checkGroupAndCart();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			del_select.setEnabled(hasModifyItem());
		}

		@Override
		public void selectedShoppingCart(List<String> goodset) {
			// Flags a per-item selection change, so ModifyRunnable sends the whole cart's check
			// state through getShoppingCartSelected.
			checkChanged = true;
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(ModifyRunnable, 500);
		}

		@Override
		public void doSomeThingBefore() {
			backUpData();
		}

	};

	/**
	 * Cancelling clears tempToDelete, so a later favourite success on another path does not delete
	 * this row.
	 */
	private void showFavouriteDialog(final String goods) {
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_ready_to_delete, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv = (TextView) v.findViewById(R.id.show_delete_num);
		Button sure = (Button) v.findViewById(R.id.delete_sure);
		Button cancel = (Button) v.findViewById(R.id.delete_cancel);
		cancel.setText(R.string.cancel);
		tv.setText(R.string.compose_add_favour_tips);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				tempToDelete = null;
			}
		});
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
				view_model.addFavourite(goods);
				dialog.dismiss();
			}
		});
		dialog.addContentView(v, new LayoutParams(Displays.dp2px(getActivity(), 270),
				LayoutParams.WRAP_CONTENT));
		dialog.show();
	}	
	/**
	 * 展示删除所有商品的界面
	 */
	private void showDeleteDialog() {
		// Confirming asks the server to empty the cart and hides the tab-bar badge on MainPage
		// straight away, before the clear_cart answer arrives.
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_ready_to_delete, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv = (TextView) v.findViewById(R.id.show_delete_num);
		Button sure = (Button) v.findViewById(R.id.delete_sure);
		Button cancel = (Button) v.findViewById(R.id.delete_cancel);
		tv.setText(R.string.clear_cart_tips);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
				view_model.clearShoppingCart();
				if(getActivity() instanceof MainPage){
					((MainPage)getActivity()).findViewById(R.id.tabbar_notation).setVisibility(View.INVISIBLE);
				}
				dialog.dismiss();
			}
		});
		dialog.addContentView(v, new LayoutParams(Displays.dp2px(getActivity(), 270),
				LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
	
	/**
	 * 全局超限，
	 */
	private void showGlobalError(String type){
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_global_error, null);
		TextView tv = (TextView) v.findViewById(R.id.show_delete_num);
		if(type.equals("10")){
			tv.setText(R.string.card_limit_word);
		}else if(type.equals("5") || type.equals("6")){
			tv.setText(R.string.global_error);
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Button cancel = (Button) v.findViewById(R.id.global_dismiss);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(v, new LayoutParams(Displays.dp2px(getActivity(), 270), Displays.dp2px(getActivity(), 160)));
		dialog.show();
	}
	/**
	 * 无货选项
	 * @param data
	 */
	private void showNoStorItem(final List<Goods> data,final List<Goods> canPay,final String orderAmount,final String orderPay){
		// Lists the goods the price check rejected. Going back reloads the cart. Paying builds one
		// order group from the goods the server still accepts, using the server's amounts, and
		// opens order confirmation with no further price check.
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_no_stor_goods, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.no_lankuang_stor_layout);
		ListView listView = (ListView) v.findViewById(R.id.no_stor_list);
		OnClickListener listener = (new OnClickListener() {

			@Override
			public void onClick(View v) {
				//返回购物车
				showDialog();
				view_model.getShoppingCartListRequest();
				dialog.dismiss();
			}
		});
		Button back1 = (Button) v.findViewById(R.id.cancel_to_cart);
		Button back2 = (Button) v.findViewById(R.id.no_stor_dismiss);
		back1.setOnClickListener(listener);
		back2.setOnClickListener(listener);
		Button ok = (Button) v.findViewById(R.id.pay_sure);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BLGoodsListToPay listToPay = new BLGoodsListToPay();
				List<BLGoodsToPay> toPays = new ArrayList<BLGoodsToPay>();
				BLGoodsToPay goPay = new BLGoodsToPay();
				List<Goos> goosList = new ArrayList<Goos>();
				for (Goods item : canPay) {
					Goos goos = new Goos();
					goos.setGoodsId(item.getGoodsId());
					goos.setGoodsName(item.getGoodsName());
					goos.setGoodsNumber(item.getGoodsNumber());
					goos.setGoodsPicUrl(item.getGoodsPicUrl());
					goos.setOriginalPrice(item.getOriginalPrice());
					goos.setSalePrice(item.getSalePrice());
					if (item.getType() != null
							&& !item.getType().contains("null")
							&& !item.getType().equals("")) {
						goos.setType(item.getType());
					}
					if (item.getRule() != null
							&& !item.getRule().contains("null")
							&& !item.getRule().equals("")) {
						goos.setRule(item.getRule());
					}
					goos.setGoodsLineNbr(item.getGoodsLineNbr());
					if (item.getDeviceNo() != null
							&& !item.getDeviceNo().contains("null")
							&& !item.getDeviceNo().equals("")) {
						goos.setDeviceNo(item.getDeviceNo());
					}
					goosList.add(goos);
				}
				goPay.setGoodsList(goosList);
				goPay.setOrderAmount(orderAmount);
				goPay.setOrderpay(orderPay);
				toPays.add(goPay);
				listToPay.setOrdercollection(toPays);
				String param = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().create()
				.toJson(listToPay);
				JsonObject obj = new JsonObject();
				obj.addProperty("ordercollection", param);
				readyToPay = new Gson().toJson(obj);
				PageManager.getInstance().navigate(getActivity(), "order_confirm2",
						readyToPay);
				dialog.dismiss();
			}
		});
		// The pay-anyway area is shown, and the plain dismiss button hidden, only when some goods
		// can still be paid and none of the rejected goods has type "6".
		if(canPay.size()>0 && haveNoBaskertGoods(data)){
			back2.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
		NoStorAdapter adapter = new NoStorAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.setData(data);
		dialog.addContentView(v, new LayoutParams(Displays.dp2px(getActivity(), 270),
				Displays.dp2px(getActivity(), 350)));
		dialog.show();
	}
	/**
	 * Returns false at the first rejected item whose own type is "6", and true for an empty list.
	 */
	private boolean haveNoBaskertGoods(List<Goods> data) {
		for(int i=0;i<data.size();i++){
			if(data.get(i).getType().equals("6")){
				return false;
			}
		}
		return true;
	}
	private void getTestData(){
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open("a.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null) {
				Result += line;
			}
			BLShoppingCartList list = new Gson().fromJson(Result, BLShoppingCartList.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread 500 ms after the last batched edit and sends each pending kind of
	 * change: quantities, the per-item selection, or the select-all selection list. The answers
	 * arrive at the modify_shopping_carts and get_shopping_carts_selected listeners.
	 */
	private Runnable ModifyRunnable = new Runnable() {

		@Override
		public void run() {
			showDialog();
			if (numChanged) {
				view_model.modifyShoppingCartNum(modifyList);
				numChanged = false;
			}
			if (checkChanged) {
				List<BLShoppinCartSelected> goodsList = getShoppingCartSelected();
				if (goodsList != null && goodsList.size() > 0) {
					showDialog();
					view_model.getSelectedShoppingCart(goodsList);
				}
				checkChanged = false;
			}
			
			// selectGoodsList was built by processSelectAll, and it is cleared after sending so a
			// later run cannot send it again.
			if(allCheckChange && selectGoodsList != null && selectGoodsList.size() > 0 ){
				allCheckChange = false;
				view_model.getSelectedShoppingCart(selectGoodsList);
				selectGoodsList.clear();
			}
		}
	};
	
	private TempData mTempData;

	 // 修改前备份购物车数据，失败时用于恢复
	 private void backUpData(){
		 // Nothing is backed up for an empty cart, or while a per-item selection batch is pending,
		 // so the backup taken before the first change of a series is kept.
		 if(mShoppingCartList == null || mShoppingCartList.size() == 0 ){
			 return ;
		 }
		 if(checkChanged){
			 return ;
		 }
		 TempData tempData = new TempData();
		 // Wrapping the list in TempData and round-tripping it through Gson gives a deep copy, so
		 // the in-place check and flag changes made to the live Goods objects do not reach the
		 // backup.
		 tempData.setSave(mShoppingCartList);
		 Gson gs = new Gson();
		 String json = gs.toJson(tempData);
		 mTempData = gs.fromJson(json, tempData.getClass());
		 shoppingCart_save = mTempData.getSave();
	 }
	 
	 //显示错误按钮
	 private void showNetError(){
		 // Left unchanged for an empty cart, where the empty layout already fills the screen.
		 if(mShoppingCartList == null || mShoppingCartList.size() <= 0){
			 return ;
		 }
		 net_error.setVisibility(View.VISIBLE);
		 netErrorBtn.setVisibility(View.VISIBLE);
		 net_error.setVisibility(View.VISIBLE);
	 }
	 //隐藏错误布局
	 private void hideNetError(){
		 // Same empty-cart guard as showNetError, so the overlay is hidden only when there is cart
		 // content.
		 if(mShoppingCartList == null || mShoppingCartList.size() <= 0){
			 return ;
		 }
		 net_error.setVisibility(View.GONE);
		 netErrorBtn.setVisibility(View.GONE);
		 net_error.setVisibility(View.GONE);
	 }
	 
	 /**
	  * No backup, or an empty one, leaves the screen as it is; otherwise the pre-edit cart is
	  * redrawn, including its old check marks.
	  */
	 private void restoreData(){
		 if(shoppingCart_save == null || shoppingCart_save.size() == 0){
			 return;
		 }else{
			 updateCartView(shoppingCart_save);
		 }
	 }
	 
	 	private BroadcastReceiver receiver;
	 
	 	/**
	 	 * Listens for the platform's connectivity-change broadcast; the receiver is kept in a
	 	 * field so unregistBroadCast can remove the same instance.
	 	 */
	 	public void registNetChangeBroadcast(){
	 		//注册广播
	 		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	 		receiver = new NetChangeReceiver();
	 		getActivity().registerReceiver(receiver, filter);
	 	}
	 	
	 	public void unregistBroadCast(){
	 		getActivity().unregisterReceiver(receiver);
	 	}
	 	
	 	 //代码中定义广播接收者
	 	private class NetChangeReceiver extends BroadcastReceiver{
			/**
			 * The device counts as offline only when neither mobile nor Wi-Fi reports connected.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 没有移动网络或WiFi的设备上对应信息为null
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					// The offline overlay keeps consuming clicks through its listener in initView,
					// while the retry button and error text are hidden.
					netErrorBtn.setVisibility(View.GONE);
					netErrorText.setVisibility(View.GONE);
					net_error.setVisibility(View.VISIBLE);
					Toast.makeText(context, "网络失联了，请检查一下哦 -_-", Toast.LENGTH_SHORT).show();
			   } else {
				   //已连接后 获取一下消息
				   net_error.setVisibility(View.GONE);
				   // After reconnecting, the cart is reloaded only for a logged-in user, with
				   // member id and token refreshed first as refresh does.
				   if(AppContext.getInstance().isLogin()){
						view_model.setMermberID(AppContext.getInstance().getUserInfo().getMember_id());
						view_model.setMermberToken(AppContext.getInstance().getUserInfo().getMember_token());
						showDialog();
						view_model.getShoppingCartListRequest();
					}
			   }
			}
			
		}
}
