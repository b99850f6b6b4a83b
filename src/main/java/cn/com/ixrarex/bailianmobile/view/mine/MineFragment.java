/*
 * Builds the account screen: it inflates the layout, wires the tappable areas to one shared click
 * listener, and shows either a logged-out panel or a logged-in panel filled with profile, order,
 * wallet, points, favourites, privilege and advert data. refresh picks the panel and, when logged
 * in, asks MineViewModel for each piece of data, passing this fragment as the Observer. update
 * receives notifications from AppContext and from BLViewModelObservable instances, branches on
 * their key and posts the matching UI change through handler. onCreateView must run before refresh
 * or update, since both use the views and viewModel it sets up, and onDestroyView undoes the
 * observer registration and drops pending posts.
 */
package cn.com.ixrarex.bailianmobile.view.mine;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.Main.MainPage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.home.HomeSliderVPAdapter;
import cn.com.ixrarex.bailianmobile.view.widget.CircleProgressBar;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.CircleFlowIndicator;
import cn.com.ixrarex.bailianmobile.view.widget.bannerview.ViewFlow;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelObservable;
import cn.com.ixrarex.bailianmobile.viewmodel.mine.MineViewModel;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLResourceItem;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.data.entity.IntegralInfo;
import cn.com.ixrarex.data.entity.Privilege;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that AppContext and the view model's observables can both report back
 * through the single update method.
 */
public class MineFragment extends Fragment implements Observer {
    private Button login;
    private Button regist;
    private ImageView message;
    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper; every UI
     * change from update and the delayed login jump are posted through it. onDestroyView empties
     * its queue.
     */
    private Handler handler = new Handler();
    private TextView nickName;
    private ImageView erwm;
    private TextView levelIndex;
    private TextView levelInfo;
    private TextView collectShops;
    private TextView collectGoods;
    private CircleProgressBar experience;
    /**
     * Shared by every view registered in initListener. It is set to null in onDestroyView, which
     * is why onCreateView rebuilds it when null.
     */
    private ItemClick click = new ItemClick();

    /**
     * Maps the clicked view id to a page id and an optional JSON parameter string, then hands both
     * to PageManager in one place at the end.
     */
    private class ItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both stay null unless a case sets them. Gated cases leave pageID null when nobody is
            // logged in, and so do unknown ids.
            String pageID = null;
            String params = null;
            switch (v.getId()) {
                case R.id.my_set:
                case R.id.set_in_mine:
                case R.id.avatar:
                    // The three ids share this case, so the settings row, the settings text and
                    // the avatar all open the same profile page once logged in.
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myInfo";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.customer_center:
                    pageID = "serviceCenter";
                    break;
                case R.id.help_center:
                    pageID = "webview";
                    params = "{\"url\": \"http://m.shop.example/h5-web/cms/helpCenterPage.html\",\"title\": \"帮助中心\"}";
                    break;
                case R.id.bl_community:
                    pageID = "webview";
                    // Logged out, the forum URL is passed with isLogin=F and is formatted into the
                    // bl_forum string resource, which produces the JSON parameters.
                    if (!AppContext.getInstance().isLogin()) {
                        String str = "http://forum.example/ansysso.php?isLogin=F";
                        params = String.format(getActivity().getString(R.string.bl_forum), str);
                    } else {
                        // Logged in, the forum needs a token first. The method returns here so
                        // that navigate is not called yet. The "accessToken" branch of update
                        // builds the URL and navigates when the token arrives.
                        viewModel.doLoginByToken(MineFragment.this);
                        return;
                    }
                    break;
                case R.id.about_bl:
                    pageID = "myhelp";
                    break;
                case R.id.icon_message_tips:
                case R.id.icon_message:
                    pageID = "messageCenterHome";
                    break;
                case R.id.erwm:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myqrcode";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.my_member_card:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myqrcode";
                    } else {
                        loginAfterToast();
                    }
                    break;
                // Both favourites links open the same page. Only the type field in the parameters
                // differs: "good" or "store".
                case R.id.collection_goods:
                    pageID = "mystoreaddrcollection";
                    params = "{\"type\": \"good\"}";
                    break;
                case R.id.collection_shops:
                    pageID = "mystoreaddrcollection";
                    params = "{\"type\": \"store\"}";
                    break;
                case R.id.btn_regist:
                    pageID = "regstep1";
                    break;
                case R.id.btn_login:
                    pageID = "login";
                    break;
                // The order entry and its three status shortcuts all open "myorder". They differ
                // only in tabIndex: 0 is the full list and 1, 2 and 3 match the pay, take and
                // self-pickup shortcuts.
                case R.id.my_order_layout:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myorder";
                        params = "{\"subpageid\": 0, \"tabIndex\": 0, \"serviceType\": \"\"}";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.ready_to_pay:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myorder";
                        params = "{\"subpageid\": 0, \"tabIndex\": 1, \"serviceType\": \"\"}";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.ready_to_take:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myorder";
                        params = "{\"subpageid\": 0, \"tabIndex\": 2, \"serviceType\": \"\"}";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.take_by_self:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myorder";
                        params = "{\"subpageid\": 0, \"tabIndex\": 3, \"serviceType\": \"\"}";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.ready_to_apprisal:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myComment";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.return_goods:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "returnOrderList";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.my_wallet_layout:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "myWallet";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.wallet_layout:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "balanceMain";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.my_integral:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "pointsDetail";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.my_coupon:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "mycoupon";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.pay_code:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "ECPRecordList";
                    } else {
                        loginAfterToast();
                    }
                    break;
                case R.id.my_privilege:
                    if (AppContext.getInstance().isLogin()) {
                        pageID = "mymembership";
                    } else {
                        loginAfterToast();
                    }
                    break;
                default:
                    break;
            }
            // Reached by every case except the logged-in forum tap, including the logged-out gated
            // taps, where pageID is still null.
            PageManager.getInstance().navigate(getActivity(), pageID, params);
        }
    }

    /**
     * Badge counts and containers for the order, wallet, coupon, points, privilege and banner
     * areas. All are looked up in initView.
     */
    private TextView rtPayNum;
    private TextView rtTakeNum;
    private TextView takeBySelfNum;
    private TextView rtAppriaslNum;
    private ImageView avatar;
    private ImageView messageTips;
    private ImageView blt;
    private RelativeLayout whenLoginLayout;
    private LinearLayout whenUnloginLayout;
    private TextView walletNum;
    private TextView couponNum;
    private TextView integralNum;
    private LinearLayout walletLayout;
    private LinearLayout couponLayout;
    private LinearLayout integralLayout;
    private LinearLayout payCodeLayout;
    private LinearLayout advertLayout;
    private FrameLayout banner;

    private RelativeLayout rtPay;
    private RelativeLayout rtTake;
    private RelativeLayout takeBySelf;
    private RelativeLayout rtApprisal;
    private RelativeLayout returnGoods;
    private RelativeLayout orderLayout;
    private RelativeLayout myWalletLayout;
    private RelativeLayout myPrivilege;
    private RelativeLayout myMemberCard;
    private RelativeLayout mySet;
    private TextView ecpNum;
    private LinearLayout myPrivilegeList;
    private HorizontalScrollView mPrivilegeLayout;
    private ImageView myPrivilegeIcon;
    private TextView cardLevel;
    private TextView customerCenter;
    private TextView blCommunity;
    private TextView helpCenter;
    private TextView AboutBl;
    private TextView set;


    /**
     * page and indicator form the advert carousel that updateResource fills. Both are set to null
     * in onDestroyView.
     */
    private ViewFlow page;
    private CircleFlowIndicator indicator;
    private MineViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView must fill every field before initListener attaches click to
        // them, and viewModel must exist before any request is made.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        // Needed after a view is rebuilt, because onDestroyView set click to null. Without it
        // initListener would register a null listener.
        if (click == null) {
            click = new ItemClick();
        }
        initListener();
        // A new view model is made for each view creation. The one from the previous view was
        // cleared in onDestroyView.
        viewModel = new MineViewModel(getActivity());
        // 登录或退出(AppContext 通知观察者)后刷新页面
        AppContext.getInstance().addObserver(this);
        // Advert resources are requested once per view creation, not in refresh. They arrive in
        // update under the key "mDictResources", which calls updateResource.
        viewModel.doGetResources(this);
        return view;
    }

    /**
     * Every view registered here must have a matching case in ItemClick.onClick, or the tap falls
     * to default and pageID stays null.
     */
    private void initListener() {
        login.setOnClickListener(click);
        regist.setOnClickListener(click);
        collectShops.setOnClickListener(click);
        collectGoods.setOnClickListener(click);
        messageTips.setOnClickListener(click);
        avatar.setOnClickListener(click);
        message.setOnClickListener(click);
        set.setOnClickListener(click);
        erwm.setOnClickListener(click);
        orderLayout.setOnClickListener(click);
        myMemberCard.setOnClickListener(click);
        myPrivilege.setOnClickListener(click);
        mySet.setOnClickListener(click);
        customerCenter.setOnClickListener(click);
        blCommunity.setOnClickListener(click);
        AboutBl.setOnClickListener(click);

        myWalletLayout.setOnClickListener(click);
        returnGoods.setOnClickListener(click);
        rtPay.setOnClickListener(click);
        rtTake.setOnClickListener(click);
        takeBySelf.setOnClickListener(click);
        rtApprisal.setOnClickListener(click);

        couponLayout.setOnClickListener(click);
        integralLayout.setOnClickListener(click);
        payCodeLayout.setOnClickListener(click);

        walletLayout.setOnClickListener(click);
        helpCenter.setOnClickListener(click);
    }

    /**
     * Only looks views up by id. Visibility and text are set later by refresh, restView and the
     * update branches.
     */
    private void initView(View view) {
        login = (Button) view.findViewById(R.id.btn_login);
        regist = (Button) view.findViewById(R.id.btn_regist);
        nickName = (TextView) view.findViewById(R.id.nick_name_in_mine);
        cardLevel = (TextView) view.findViewById(R.id.card_level);
        levelInfo = (TextView) view.findViewById(R.id.level_info);
        levelIndex = (TextView) view.findViewById(R.id.level_index);
        collectGoods = (TextView) view.findViewById(R.id.collection_goods);
        collectShops = (TextView) view.findViewById(R.id.collection_shops);
        whenLoginLayout = (RelativeLayout) view.findViewById(R.id.when_login);
        whenUnloginLayout = (LinearLayout) view.findViewById(R.id.when_unlogin);
        messageTips = (ImageView) view.findViewById(R.id.icon_message_tips);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        message = (ImageView) view.findViewById(R.id.icon_message);
        set = (TextView) view.findViewById(R.id.set_in_mine);
        erwm = (ImageView) view.findViewById(R.id.erwm);
        blt = (ImageView) view.findViewById(R.id.im_blt);
        experience = (CircleProgressBar) view.findViewById(R.id.experience);


        banner = (FrameLayout) view.findViewById(R.id.banner_bg);

        rtPayNum = (TextView) view.findViewById(R.id.ready_to_pay_num);
        rtTakeNum = (TextView) view.findViewById(R.id.ready_to_take_num);
        rtAppriaslNum = (TextView) view.findViewById(R.id.ready_to_apprisal_num);
        takeBySelfNum = (TextView) view.findViewById(R.id.take_by_self_num);
        rtPay = (RelativeLayout) view.findViewById(R.id.ready_to_pay);
        rtTake = (RelativeLayout) view.findViewById(R.id.ready_to_take);
        rtApprisal = (RelativeLayout) view.findViewById(R.id.ready_to_apprisal);
        returnGoods = (RelativeLayout) view.findViewById(R.id.return_goods);
        takeBySelf = (RelativeLayout) view.findViewById(R.id.take_by_self);
        orderLayout = (RelativeLayout) view.findViewById(R.id.my_order_layout);

        walletNum = (TextView) view.findViewById(R.id.wallet_num);
        couponNum = (TextView) view.findViewById(R.id.coupon_num);
        integralNum = (TextView) view.findViewById(R.id.integral_num);
        walletLayout = (LinearLayout) view.findViewById(R.id.wallet_layout);
        couponLayout = (LinearLayout) view.findViewById(R.id.my_coupon);
        integralLayout = (LinearLayout) view.findViewById(R.id.my_integral);
        payCodeLayout = (LinearLayout) view.findViewById(R.id.pay_code);
        myWalletLayout = (RelativeLayout) view.findViewById(R.id.my_wallet_layout);
        ecpNum = (TextView) view.findViewById(R.id.ecp_num);

        myMemberCard = (RelativeLayout) view.findViewById(R.id.my_member_card);
        myPrivilege = (RelativeLayout) view.findViewById(R.id.my_privilege);
        myPrivilegeList = (LinearLayout) view.findViewById(R.id.my_privilege_list);
        mPrivilegeLayout = (HorizontalScrollView) view.findViewById(R.id.my_privilege_layout);
        myPrivilegeIcon = (ImageView) view.findViewById(R.id.te_quan_im);

        page = (ViewFlow) view.findViewById(R.id.pages);
        indicator = (CircleFlowIndicator) view.findViewById(R.id.indicator);


        mySet = (RelativeLayout) view.findViewById(R.id.my_set);
        customerCenter = (TextView) view.findViewById(R.id.customer_center);
        blCommunity = (TextView) view.findViewById(R.id.bl_community);
        AboutBl = (TextView) view.findViewById(R.id.about_bl);

        advertLayout = (LinearLayout) view.findViewById(R.id.advert_layout);
        helpCenter = (TextView) view.findViewById(R.id.help_center);
    }


    /**
     * Runs each time the fragment comes back to the foreground, so the account data is fetched
     * again.
     */
    @Override
    public void onResume() {
        DigitalAnalyticsCommon.uploadTag(getActivity(), getString(R.string.app_mine), "APP_User");
        Log.e("Mine", "onResume ");
        super.onResume();
        // A hidden fragment skips the fetch. The AppContext branch of update applies the same
        // check.
        if (!isHidden()) {
            refresh();
        }
    }

    /**
     * Puts the screen back to its logged-out defaults, so data from the previous account does not
     * stay on screen after logout.
     */
    private void restView() {
        messageTips.setVisibility(View.INVISIBLE);
        avatar.setImageResource(R.drawable.userlogo);
        collectGoods.setText(R.string.default_favourate_goods_word);
        collectShops.setText(R.string.default_favourate_shops_word);
        nickName.setText("");
        blt.setVisibility(View.INVISIBLE);
        cardLevel.setText("");

        levelInfo.setText("");
        levelIndex.setText("");

        // Badges are hidden here with INVISIBLE, which keeps their space. The update branches use
        // GONE when a count is zero.
        rtPayNum.setVisibility(View.INVISIBLE);
        rtTakeNum.setVisibility(View.INVISIBLE);
        rtAppriaslNum.setVisibility(View.INVISIBLE);
        takeBySelfNum.setVisibility(View.INVISIBLE);

        walletNum.setText("0");
        couponNum.setText("0");
        integralNum.setText("0");
        ecpNum.setText("0.00");
        // The privilege strip stays hidden until the "mPrivileges" update brings a non-empty list.
        mPrivilegeLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the current user from AppContext and fills in the name and avatar. Only called from
     * refresh after isLogin returned true.
     */
    private void initUserInfo() {
        BLUserInfo info = AppContext.getInstance().getUserInfo();
        String _nickName = info.getNickName();
        String memName = info.getMember_name();
        String mobile = info.getMember_mobile();
        // The displayed name falls back in order: nickname, then member name, then mobile number,
        // then the bl_member string. Null and "" are both treated as missing.
        if (_nickName != null && (!_nickName.equals(""))) {
            nickName.setText(_nickName);
        } else if (memName != null && (!memName.equals(""))) {
            nickName.setText(memName);
        } else if (mobile != null && (!mobile.equals(""))) {
            nickName.setText(mobile);
        } else {
            nickName.setText(R.string.bl_member);
        }
        String avatarUrl = info.getAvatarUrl();
        // With no avatar URL the current image is left as it is. It is the default userlogo only
        // if restView ran earlier.
        if (avatarUrl != null && (!avatarUrl.equals(""))) {
            ImageLoader.getInstance().displayImage(avatarUrl, avatar, new DisplayImageOptions.Builder()
                    .showImageOnLoading(null)
                    .cacheInMemory(false)
                    // 设置加载图片时的bitmap内部存储格式 RGB_565相对省内存
                    .bitmapConfig(Bitmap.Config.RGB_565)
                            // 设置bitmap缩放类型为按整数倍采样缩放
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            // 设置加载图片本地化缓存
                    .cacheOnDisk(true)
                            // 设置URL为空时的默认显示图片
                    .showImageForEmptyUri(null)
                            //  设置加载网络图片失败时显示图片
                    .showImageOnFail(null)
                            // 设置加载图片结束时对图片进行圆化处理 。并设置边框颜色
                    .displayer(new CircleBitmapDisplayer(Color.parseColor("#932139"))).build());
        }
    }

    /**
     * Exactly one of the two panels is visible at a time: true shows the logged-in panel and false
     * shows the logged-out one.
     */
    private void showLoginLayout(boolean show) {
        if (show) {
            whenUnloginLayout.setVisibility(View.GONE);
            whenLoginLayout.setVisibility(View.VISIBLE);
        } else {
            whenLoginLayout.setVisibility(View.GONE);
            whenUnloginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifications may come from any thread, so each branch only posts a Runnable to handler and
     * touches views there.
     */
    @Override
    public void update(Observable observable, Object data) {
        // AppContext reports login and logout. The screen is rebuilt through refresh, and only
        // while the fragment is visible.
        if (observable instanceof AppContext) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isHidden()) {
                        refresh();
                    }
                }
            });
        } else if (observable instanceof BLViewModelObservable) {
            BLViewModelObservable observable1 = (BLViewModelObservable) observable;
            // Each key names the view-model value that changed. The branch reads the new value
            // back from viewModel when the Runnable runs. Unknown keys are ignored.
            if (observable1.getKey().equals("mDictResources")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateResource();
                    }
                });
            } else if (observable1.getKey().equals("walletNum")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        integralNum.setText("" + viewModel.getWalletNum());
                    }
                });
            } else if (observable1.getKey().equals("couponCount")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        couponNum.setText("" + viewModel.getCouponCount());
                    }
                });
            } else if (observable1.getKey().equals("mIntegral")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IntegralInfo info = viewModel.getmIntegral();
                        if (info != null) {
                            initBaseInfo(info);
                        }
                    }
                });
            } else if (observable1.getKey().equals("appraislCount")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Zero or a negative count hides the badge. For example, 3 shows "3".
                        int num = viewModel.getAppraislCount();
                        if (num > 0) {
                            rtAppriaslNum.setText("" + num);
                            rtAppriaslNum.setVisibility(View.VISIBLE);
                        } else {
                            rtAppriaslNum.setVisibility(View.GONE);
                        }
                    }
                });
            } else if (observable1.getKey().equals("orderStates")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initOrderInfo();
                    }
                });
            } else if (observable1.getKey().equals("mFarvoiteGoods")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is joined to the collect_goods string, so 5 favourites become
                        // "5" followed by that text.
                        String str = viewModel.getmFarvoiteGoods() + getActivity().getString(R.string.collect_goods);
                        collectGoods.setText(str);
                    }
                });
            } else if (observable1.getKey().equals("mFarvoiteShops")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String str = viewModel.getmFarvoiteShops() + getActivity().getString(R.string.collect_shops);
                        collectShops.setText(str);
                    }
                });
            } else if (observable1.getKey().equals("mECP")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ecpNum.setText(viewModel.getmECP());
                    }
                });
            } else if (observable1.getKey().equals("hasNewMessage")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageTips.setVisibility(viewModel.isHasNewMessage() ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            } else if (observable1.getKey().equals("mPrivileges")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPrivileges();
                    }
                });
            } else if (observable1.getKey().equals("accessToken")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This URL uses https and isLogin=T, unlike the logged-out URL in
                        // ItemClick. The token is appended and the result is formatted into
                        // bl_forum like the logged-out case.
                        String str = "https://forum.example/ansysso.php?isLogin=T&access_token="
                                + viewModel.getAccessToken();
                        String params = String.format(getActivity().getString(R.string.bl_forum), str);
                        PageManager.getInstance().navigate(getActivity(), "webview", params);
                    }
                });
            } else if (observable1.getKey().equals("money")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        walletNum.setText(viewModel.getMoney());
                    }
                });
            }

        }

    }

    /**
     * Applies the three advert slots from the view model: 701 is the carousel, 702 is the
     * background of the banner area and 703 is the privilege icon. A null resource leaves its slot
     * untouched.
     */
    public void updateResource() {
        // The carousel area is shown only when slot 701 has at least one advert, and hidden when
        // the list is empty or null.
        BLResource res = viewModel.getResource(701);
        if (res != null) {
            if ((res.getAdvList() != null) && res.getAdvList().size() > 0) {
                advertLayout.setVisibility(View.VISIBLE);
                HomeSliderVPAdapter tmp = new HomeSliderVPAdapter(getActivity(),
                        formatDate(res), false, "701");
                // A single advert does not loop. Two or more loop, start on a distant position and
                // auto-advance.
                if (res.getAdvList().size() == 1) {
                    tmp.setInfiniteLoop(false);
                } else {
                    tmp.setInfiniteLoop(true);
                }
                tmp.setViewFlow(page);
                page.setAdapter(tmp);
                page.setViewCount(res.getAdvList().size());
                page.setmSideBuffer(res.getAdvList().size() <= 3 ? res.getAdvList().size() : 3); // 实际图片张数，最多按3张缓冲
                page.setFlowIndicator(indicator); // 自定义的类似ViewPager的指示器,参考viewPager
                // The starting position is the advert count times 1000, for example 4 adverts give
                // 4000. A single advert keeps the default position and does not start the timer.
                if (res.getAdvList().size() > 1) {
                    page.setSelection(res.getAdvList().size() * 1000); // 设置初始位置
                    page.startAutoFlowTimer(); // 启动自动播放
                }
            } else {
                advertLayout.setVisibility(View.GONE);
            }
        }
        // Only the first advert of slot 702 is used. The bitmap is applied only if loading
        // produced one, so the banner keeps its old background otherwise.
        res = viewModel.getResource(702);
        if (res != null) {
            if (res.getAdvList().size() > 0) {
                final String url = res.getAdvList().get(0).getMediaUrl();
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // getResources is called when the load finishes, which can be later
                            // than this method.
                            banner.setBackground(new BitmapDrawable(getResources(), loadedImage));
                        }
                    }
                });

            }
        }
        // Only the first advert of slot 703 is used, and its image is shown in myPrivilegeIcon.
        res = viewModel.getResource(703);
        if (res != null) {
            if (res.getAdvList().size() > 0) {
                final String url = res.getAdvList().get(0).getMediaUrl();
                ImageLoader.getInstance().displayImage(url,myPrivilegeIcon);

            }
        }
    }


    /**
     * Copies each BLResourceItem into the item type that HomeSliderVPAdapter takes, keeping the
     * order. An empty advert list gives an empty list.
     */
    private List<BLHomeResources1.ResourcesIDItem> formatDate(BLResource res) {

        List<BLHomeResources1.ResourcesIDItem> list = new ArrayList<>();
        for (int i = 0; i < res.getAdvList().size(); i++) {
            BLResourceItem _item = res.getAdvList().get(i);
            BLHomeResources1.ResourcesIDItem item = new BLHomeResources1.ResourcesIDItem();
            item.setContentText(_item.getContentText());
            item.setDeployName(_item.getDeployName());
            item.setJumpId(_item.getJumpId());
            // The target field is a String, so the jump type is converted with String.valueOf.
            item.setJumpType(String.valueOf(_item.getJumpType()));
            item.setJumpUrl(_item.getJumpUrl());
            item.setHint(_item.getHint());
            item.setMediaUrlObject(_item.getMediaUrl());
            item.setPicDesc1(_item.getPicDesc1());
            item.setPicDesc2(_item.getPicDesc2());
            list.add(item);
        }
        return list;
    }

    /**
     * Turns the status-code counts from viewModel into the three order badges. A missing code
     * counts as 0, and a badge is hidden when its total is 0.
     */
    public void initOrderInfo() {
        int pay = 0;
        // Each lookup checks for null before unboxing, so a missing code does not throw.
        if (viewModel.getOrderStates().get("1001") != null) {//待支付
            pay = viewModel.getOrderStates().get("1001");
        }
        if (pay > 0) {
            rtPayNum.setVisibility(View.VISIBLE);
            rtPayNum.setText("" + String.valueOf(viewModel.getOrderStates().get("1001")));
        } else {
            rtPayNum.setVisibility(View.GONE);
        }
        // The pick-up badge adds codes 1005, 1006 and 1009. For example 2, 1 and none give 3.
        int sum = 0;
        if (viewModel.getOrderStates().get("1005") != null) {
            sum += viewModel.getOrderStates().get("1005");
        }
        if (viewModel.getOrderStates().get("1006") != null) {//线下自提
            sum += viewModel.getOrderStates().get("1006");
        }
        if (viewModel.getOrderStates().get("1009") != null) {
            sum += viewModel.getOrderStates().get("1009");
        }
        if (sum > 0) {
            rtTakeNum.setVisibility(View.VISIBLE);
            rtTakeNum.setText("" + sum);
        } else {
            rtTakeNum.setVisibility(View.GONE);
        }
        // Code 1006 is also shown alone on the self-pickup badge, so it is counted on both badges.
        // With 1006 equal to 1, the self-pickup badge shows 1 while the pick-up badge shows 3.
        int takeSel = 0;
        if (viewModel.getOrderStates().get("1006") != null) {//线下自提
            takeSel = viewModel.getOrderStates().get("1006");
        }
        if (takeSel > 0) {
            takeBySelfNum.setVisibility(View.VISIBLE);
            takeBySelfNum.setText("" + takeSel);
        } else {
            takeBySelfNum.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the points progress, the card level label and the level-up hint from the points info
     * and the member level in AppContext.
     */
    public void initBaseInfo(IntegralInfo info) {
        int nextLevelPoints = 0;
        // Points arrive as strings. An empty, null or non-numeric value stays 0; a parse failure
        // is only printed.
        if (info.getNextLevelPoints() != null && (!info.getNextLevelPoints().equals("")))
            try {
                nextLevelPoints = Integer.parseInt(info.getNextLevelPoints());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        int curLevelPoints = 0;
        if (info.getCurLevelPoints() != null && (!info.getCurLevelPoints().equals("")))
            try {
                curLevelPoints = Integer.parseInt(info.getCurLevelPoints());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        // For example, next "5000" and current "1200" give a gap of 3800, a label of "1200/5000"
        // and the progress bar at 1200 out of 5000.
        int gap = nextLevelPoints - curLevelPoints;
        // Without user info nothing on the card is changed, although the points were already
        // parsed.
        if (AppContext.getInstance().getUserInfo() != null) {
            String curLevel = AppContext.getInstance().getUserInfo().getMemberLevel();
            String typeCode = info.getNextLevelCode();
            String cardType = null;
            String nextCardType = "";
            // Level "40" gives the member_level_1 card label unless a next-level code below
            // replaces it.
            if ("40".equals(curLevel)) {
                cardType = getActivity().getString(R.string.member_level_1);
            }
            // The next-level code sets both the card label and the level named in the hint. For
            // "30" and "40", curLevel is also rewritten to the level below, which keeps the hint
            // visible.
            if (typeCode.equals("20")) {
                cardType = getActivity().getString(R.string.member_level_2);
                nextCardType = getActivity().getString(R.string.member_level_3);
            } else if (typeCode.equals("30")) {
                curLevel = "20";
                cardType = getActivity().getString(R.string.member_level_3);
                nextCardType = getActivity().getString(R.string.member_level_4);
            } else if (typeCode.equals("40")) {
                curLevel = "30";
                cardType = getActivity().getString(R.string.member_level_4);
                nextCardType = getActivity().getString(R.string.member_level_1);
            }
            levelIndex.setText(curLevelPoints + "/" + nextLevelPoints);
            if (cardType != null) {
                blt.setVisibility(View.VISIBLE);
                cardLevel.setVisibility(View.VISIBLE);
                cardLevel.setText(cardType + getActivity().getString(R.string.member_level_suffix));
            } else {
                cardLevel.setVisibility(View.GONE);
                blt.setVisibility(View.GONE);
            }

            // The hint is hidden only when curLevel is still "40". For example, curLevel "40" with
            // code "40" is rewritten to "30", so the hint shows the gap and member_level_1.
            if (!"40".equals(curLevel)) {
                levelInfo.setText(String.format(getActivity().getString(R.string.levelup_info), gap, nextCardType));
                levelInfo.setVisibility(View.VISIBLE);
            } else {
                levelInfo.setVisibility(View.GONE);
            }
            // The maximum is set before the progress. If both values are 0, the bar gets a maximum
            // of 0.
            experience.setMaxProgress(nextLevelPoints);
            experience.setProgress(curLevelPoints);
        }
    }

    /**
     * Rebuilds the horizontal privilege strip from the view model's list, one inflated row per
     * privilege.
     */
    private void initPrivileges() {
        // Old rows are removed first, so a repeated "mPrivileges" update does not add the same
        // entries twice.
        myPrivilegeList.removeAllViews();
        List<Privilege> mPri = viewModel.getmPrivileges();
        if (mPri.size() == 0) {
            mPrivilegeLayout.setVisibility(View.GONE);
        } else {
            mPrivilegeLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mPri.size(); i++) {
                myPrivilegeList.addView(createPrivilegeList(mPri.get(i)));
            }
        }
    }

    /**
     * Inflates one privilege entry with its icon and title. A tap opens the detail page for that
     * privilege's id.
     */
    private View createPrivilegeList(final Privilege mp) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.privilege_layout, null);
        ImageView im = (ImageView) v.findViewById(R.id.privilege_im);
        ImageLoader.getInstance().displayImage(mp.getMobileIco(), im);
        TextView tv = (TextView) v.findViewById(R.id.privilege_tv);
        tv.setText(mp.getTitle());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pageID = "powerdetail";
                // The id is inserted as a JSON string, so id 12 gives {"powerId":"12"}.
                String param = String.format("{\"powerId\":\"%s\"}", mp.getId());
                PageManager.getInstance().navigate(getActivity(), pageID, param);
            }
        });
        return v;
    }


    /**
     * Tears down what onCreateView set up: the AppContext observer, the view model, the carousel
     * and the pending handler posts.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, AppContext would keep a reference to the fragment and call update after
        // its views are gone.
        AppContext.getInstance().deleteObserver(this);
        viewModel.clear();
        page.clear();
        page = null;
        indicator = null;
        click = null;
        // Removes every pending post, including a delayed loginRunnable, so nothing runs against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called from onResume and after a login change. It picks the panel to show and, when logged
     * in, refills the user info and starts every data request, each answered later through update.
     */
    public void refresh() {
        boolean isLogin = AppContext.getInstance().isLogin();
        showLoginLayout(isLogin);
        // resumeInfo comes before the requests and initUserInfo. Each request passes this fragment
        // so that its result reaches update under its own key.
        if (isLogin) {
            viewModel.resumeInfo();
            initUserInfo();
            viewModel.doGetPoint(MineFragment.this);
            viewModel.doGetWallet(this);
            viewModel.doGetCouponCount(MineFragment.this);
            viewModel.doGetApprisalCount(MineFragment.this);
            viewModel.doGetOrderCount(MineFragment.this);
            viewModel.doGetFarvoiteGoods(MineFragment.this);
            viewModel.doGetFarvoiteShops(MineFragment.this);
            viewModel.doGetECP(MineFragment.this);
            viewModel.doGetMemberInfo(MineFragment.this);
            viewModel.doGetMessage(MineFragment.this);
            viewModel.doGetMoney(this);
        } else {
            // When logged out no request is made. The fields are reset to their defaults.
            restView();
        }
    }

    /**
     * Used by the gated click cases. It shows the login_tips toast, then opens the login page with
     * loginRunnable.
     */
    public void loginAfterToast() {
        Toast.makeText(getActivity(), R.string.login_tips, Toast.LENGTH_SHORT).show();

        // 在主页中先拦截触摸并延迟跳转登录，让提示有时间显示
        if (getActivity() instanceof MainPage) {
            ((MainPage) getActivity()).setIntercept(true);
            // Waits 2000 ms before opening the login page. Any other host activity gets the post
            // at once.
            handler.postDelayed(loginRunnable, 2000);
        } else {
            handler.post(loginRunnable);
        }
    }

    /**
     * A field rather than a new Runnable each time, so the same instance is queued. onDestroyView
     * removes it with the handler's other callbacks.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // Turns off the touch intercept set in loginAfterToast, so the main page takes touches
            // again after the jump.
            if (getActivity() instanceof MainPage)
                ((MainPage) getActivity()).setIntercept(false);
            PageManager.getInstance().navigate(getActivity(), "login", null);
            // Removes any touch listener from the window's decor view once the login page has been
            // requested.
            getActivity().getWindow().getDecorView().setOnTouchListener(null);
        }
    };
}
