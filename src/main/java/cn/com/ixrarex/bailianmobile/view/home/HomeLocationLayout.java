/*
 * Builds a home-screen panel for a single store. It inflates blstore_navigation into itself and
 * takes the first entry of a nearest-store list for the store name, distance and picture. It
 * enables or greys out four service entries by matching codes in the store's comma-separated o2o
 * string. setDeployData adds up to two promotion images and a free parking count. One shared click
 * listener turns taps into PageManager navigations carrying JSON, or into calls on a
 * NavigationLocationCallBack owner. setParentActivity must be called before any tap, and the data
 * setters must run before service, store or promotion taps lead anywhere.
 */
package cn.com.ixrarex.bailianmobile.view.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.data.entity.BLHomeDeploy;
import cn.com.ixrarex.data.entity.BLNearestStoreList;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class HomeLocationLayout extends LinearLayout
{

    /**
     * The host Activity is held weakly, so the panel does not keep it alive, and get() returns
     * null once it is collected. It is set only by setParentActivity and is dereferenced without a
     * null check in the click listener, jumpStorePage and jumpActivity.
     */
    private WeakReference<Context> mContext;

    private LinearLayout rootLayout;

    private ImageView close;

    private TextView location;

    private TextView distance;

    private RelativeLayout layoutPark;

    private LinearLayout layoutWifi;

    private LinearLayout layoutNav;

    private LinearLayout layoutTick;

    private LinearLayout navLayout;

    private ImageView storeAd1;

    private ImageView storeAd2;

    /**
     * Filled from the store's detail image URL when that URL is non-empty; otherwise it keeps
     * whatever it showed before.
     */
    private ImageView back;

    private TextView carCount;// 剩余车位数

    /**
     * The first store of the last non-empty list passed to setNearestStoreData. It stays null
     * until then, and every service tap and the name and distance taps read it.
     */
    private BLNearestStoreList.Store mStore;

    /**
     * Taken from the first activity in setDeployData. Both entries are kept from an earlier call
     * when a later call brings fewer than two, though the promotion area is hidden then.
     */
    private BLHomeDeploy.BLActivity.BLDeploy mDeploy1;

    private BLHomeDeploy.BLActivity.BLDeploy mDeploy2;

    /**
     * Receives the close tap and the indoor-navigation JSON. While it is null, both of those taps
     * do nothing.
     */
    private NavigationLocationCallBack loadingCancel;

    // o2o 服务
    private ImageView parkImg;
    private ImageView wifiImg;
    private ImageView navImg;
    private ImageView tickImg;

    /**
     * loadCancel fires on the close icon. indoorNavLocation gets a JSON string with shopId,
     * shopName, cityCode, businessId and channelid for the current store.
     */
    public interface NavigationLocationCallBack
    {
        void loadCancel();

        void indoorNavLocation(String json);
    }

    public HomeLocationLayout(Context context)
    {
        super(context);
        // initWidget must run first, because initClickListener uses the views it looks up.
        initWidget(context);
        initClickListener();
    }

    public HomeLocationLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initWidget(context);
        initClickListener();
    }

    public void setLoadingCancel(NavigationLocationCallBack loadingCancel)
    {
        this.loadingCancel = loadingCancel;
    }

    public void setParentActivity(Activity act)
    {
        mContext = new WeakReference<Context>(act);
    }

    /**
     * Returns null if setParentActivity was never called or the Activity has been collected.
     */
    public Activity getParentActivity()
    {
        if (mContext == null)
        {
            return null;
        }

        Context c = mContext.get();
        if (c != null && c instanceof Activity)
        {
            return (Activity) c;
        }

        return null;
    }

    private LinearLayout mNavLayout;

    private void initWidget(Context context)
    {
        // The view is inflated without a parent and then added with full width and wrapped height,
        // so these params replace any the layout root declares.
        View v = View.inflate(context, R.layout.blstore_navigation, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(v, lp);

        mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);
        // An alpha of 120 out of 255 makes the nav bar background partly see-through.
        mNavLayout.getBackground().setAlpha(120);

        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);

        close = (ImageView) findViewById(R.id.close);

        location = (TextView) findViewById(R.id.location);
        distance = (TextView) findViewById(R.id.distance);

        parkImg = (ImageView) findViewById(R.id.parkImg);
        wifiImg = (ImageView) findViewById(R.id.wifiImg);
        navImg = (ImageView) findViewById(R.id.navImg);
        tickImg = (ImageView) findViewById(R.id.tickImg);

        layoutPark = (RelativeLayout) findViewById(R.id.layout_park);
        layoutWifi = (LinearLayout) findViewById(R.id.layout_wifi);
        layoutNav = (LinearLayout) findViewById(R.id.layout_nav);
        layoutTick = (LinearLayout) findViewById(R.id.layout_tick);

        storeAd1 = (ImageView) findViewById(R.id.store_ad1);
        storeAd2 = (ImageView) findViewById(R.id.store_ad2);

        back = (ImageView) findViewById(R.id.back);

        carCount = (TextView) findViewById(R.id.carCount);

        // The mClickListener field initializer has already run when the constructor reaches here,
        // so the listener is non-null. Making the root clickable lets it consume taps on the
        // panel's empty areas instead of passing them to views behind it.
        v.setOnClickListener(mClickListener);
    }

    /**
     * setOnClickListener also makes each view clickable. setNearestStoreData later switches the
     * four service layouts off as needed, so it must run after this; it does, because this runs in
     * the constructor.
     */
    private void initClickListener()
    {
        // 关闭
        close.setOnClickListener(mClickListener);
        layoutPark.setOnClickListener(mClickListener);
        layoutWifi.setOnClickListener(mClickListener);
        layoutNav.setOnClickListener(mClickListener);
        layoutTick.setOnClickListener(mClickListener);
        location.setOnClickListener(mClickListener);
        distance.setOnClickListener(mClickListener);
        storeAd1.setOnClickListener(mClickListener);
        storeAd2.setOnClickListener(mClickListener);
    }

    public void setNearestStoreData(BLNearestStoreList storeList)
    {
        // A null or empty list leaves the panel and mStore unchanged.
        if (storeList != null && storeList.getList() != null && storeList.getList().size() > 0)
        {
            mStore = storeList.getList().get(0);

            if (!TextUtils.isEmpty(mStore.getDetailImage()))
            {
                ImageLoader.getInstance().displayImage(mStore.getDetailImage(), back);
            }

            location.setText(mStore.getStoreName());
            // The distance gets a plain "m" suffix, so 350 gives "350m".
            distance.setText(mStore.getDistance() + "m");

            String array = mStore.getO2oArray();
            // With an empty o2o string the four entries keep their previous state. On a first call
            // that means clickable, with the layout's default icons.
            if (!TextUtils.isEmpty(array))
            {
                String[] splitArray = array.split(",");
                if (splitArray != null)
                {
                    // Example: "6,13" enables the parking and ticket entries and disables wifi and
                    // nav.
                    if (isExistO2O("6", splitArray) || isExistO2O("7", splitArray))
                    {
                        layoutPark.setClickable(true);
                        parkImg.setImageResource(R.drawable.icon_park);
                    }
                    else
                    {
                        layoutPark.setClickable(false);
                        parkImg.setImageResource(R.drawable.icon_park_disable);
                    }

                    if (isExistO2O("3", splitArray))
                    {
                        layoutWifi.setClickable(true);
                        wifiImg.setImageResource(R.drawable.icon_wifi);
                    }
                    else
                    {
                        layoutWifi.setClickable(false);
                        wifiImg.setImageResource(R.drawable.icon_wifi_disable);
                    }

                    if (isExistO2O("4", splitArray))
                    {
                        layoutNav.setClickable(true);
                        navImg.setImageResource(R.drawable.icon_nav);
                    }
                    else
                    {
                        layoutNav.setClickable(false);
                        navImg.setImageResource(R.drawable.icon_nav_disable);
                    }

                    if (isExistO2O("13", splitArray))
                    {
                        layoutTick.setClickable(true);
                        tickImg.setImageResource(R.drawable.icon_tick);
                    }
                    else
                    {
                        layoutTick.setClickable(false);
                        tickImg.setImageResource(R.drawable.icon_tick_disable);
                    }
                }
            }
        }
    }

    /**
     * Compares whole tokens exactly, so "13" does not match "3", and " 3" with a leading space
     * matches nothing. An empty array gives false.
     */
    private boolean isExistO2O(String key, String[] splitArray)
    {
        boolean result = false;
        for (String item : splitArray)
        {
            if (key.equals(item))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Only the first activity is read; any further activities are ignored.
     */
    public void setDeployData(BLHomeDeploy storeList)
    {
        if (storeList != null && storeList.getActivity() != null && storeList.getActivity().size() > 0)
        {
            BLHomeDeploy.BLActivity activity = storeList.getActivity().get(0);

            int size = activity.getList() == null ? 0 : activity.getList().size();
            // The promotion area is shown only when the first activity has at least two entries.
            // Entry 0 then fills storeAd1 and entry 1 fills storeAd2, and any later entries are
            // ignored.
            if (activity.getList() != null && size >= 2)
            {
                findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

                if (activity.getList() != null && size > 0)
                {
                    mDeploy1 = activity.getList().get(0);
                    ImageLoader.getInstance().displayImage(mDeploy1.getSubjectPicUrl(), storeAd1);
                }

                if (activity.getList() != null && size > 1)
                {
                    mDeploy2 = activity.getList().get(1);
                    ImageLoader.getInstance().displayImage(mDeploy2.getSubjectPicUrl(), storeAd2);
                }

                if (activity.getList() == null || size <= 1)
                {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                }
            }
            else
            {
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            }

            // A positive count shows "余" plus the number, so 12 gives "余12". A null, zero or
            // negative count, or missing park info, hides it.
            if (storeList.getParkinfo() != null)
            {
                Integer number = storeList.getParkinfo().getFreeSpaceNum();
                if (number != null && number > 0)
                {
                    carCount.setText("余" + number);
                    carCount.setVisibility(View.VISIBLE);
                }
                else
                {
                    carCount.setVisibility(View.GONE);
                }
            }
            else
            {
                carCount.setVisibility(View.GONE);
            }
        }
        else
        {
            // When no activity is given, the promotion area is hidden but carCount keeps its
            // previous text and visibility.
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Hands the store data to the owner callback instead of navigating. Nothing happens before a
     * store is set or while no callback is registered.
     */
    private void requestSearchMerchantActivityByShop()
    {
        if (mStore != null && loadingCancel != null)
        {
            JsonObject obj = new JsonObject();
            obj.addProperty("shopId", mStore.getStoreCode());
            obj.addProperty("shopName", mStore.getStoreName());
            // A fixed city code, not read from the store.
            obj.addProperty("cityCode", "310000");// 上海市
            obj.addProperty("businessId", mStore.getStoreType());
            obj.addProperty("channelid", "1");

            loadingCancel.indoorNavLocation(new Gson().toJson(obj));
        }
    }

    /**
     * Maps the store type to a page route: 1010 and 1020 go to shoppingCenterPage, 1030 to
     * orseletPage, 2010 and 2020 to standardSuperMarketPage, and 2030 to convenienceStoresPage.
     * Any other type leaves the route null, and it is passed to PageManager as is. The method is
     * public and accepts any store, not only mStore.
     */
    public void jumpStorePage(BLNearestStoreList.Store store)
    {
        if (store != null)
        {
            String storetype = store.getStoreType();
            String storedetialroute = null;
            if ("1010".equals(storetype))
            {
                storedetialroute = "shoppingCenterPage";
            }
            else if ("1020".equals(storetype))
            {
                storedetialroute = "shoppingCenterPage";
            }
            else if ("1030".equals(storetype))
            {
                storedetialroute = "orseletPage";
            }
            else if ("2010".equals(storetype))
            {
                storedetialroute = "standardSuperMarketPage";
            }
            else if ("2020".equals(storetype))
            {
                storedetialroute = "standardSuperMarketPage";
            }
            else if ("2030".equals(storetype))
            {
                storedetialroute = "convenienceStoresPage";
            }

            JsonObject obj = new JsonObject();
            obj.addProperty("message", store.getStoreCode());
            obj.addProperty("storeType", store.getStoreType());
            obj.addProperty("storeId", store.getStoreId());
            obj.addProperty("attention", "");

            String gsonStr = new Gson().toJson(obj);

            // Requires setParentActivity; navigation is skipped once the Activity is gone.
            Context context = mContext.get();
            if (context != null && context instanceof Activity)
            {
                PageManager.getInstance().navigate((Activity) context, storedetialroute, gsonStr);
            }
        }
    }

    // 跳转O2O服务
    private JsonObject getJumpO2OServiceObj()
    {
        // Returns null while no store is set, so park, wifi and ticket taps do nothing then. Flags
        // are "1" or "0" strings, so "7,8" gives hasFindCar "1" and hasPayCarFee "1".
        JsonObject object = null;
        if (mStore != null)
        {
            boolean hasFindCar = false;
            boolean hasPayCarFee = false;
            // 6 或 7 表示支持找车，8 表示支持缴停车费
            String array = mStore.getO2oArray();
            if (!TextUtils.isEmpty(array))
            {
                String[] splitArray = array.split(",");
                if (splitArray != null)
                {
                    hasFindCar = isExistO2O("6", splitArray) || isExistO2O("7", splitArray);
                    hasPayCarFee = isExistO2O("8", splitArray);
                }
            }

            object = new JsonObject();
            object.addProperty("storeCode", mStore.getStoreCode());
            object.addProperty("storeType", mStore.getStoreType());
            object.addProperty("storeAddr", mStore.getAddr());
            object.addProperty("charge", mStore.getCharge());
            object.addProperty("hasFindCar", hasFindCar ? "1" : "0");
            object.addProperty("hasPayCarFee", hasPayCarFee ? "1" : "0");
        }
        return object;
    }

    /**
     * Opens the activityDetail page for the given id, and is skipped if the Activity has been
     * collected.
     */
    private void jumpActivity(String campNewId)
    {
        JsonObject obj = new JsonObject();
        obj.addProperty("activity", "");
        obj.addProperty("activityId", campNewId);

        Context context = mContext.get();
        if (context != null && context instanceof Activity)
        {
            PageManager.getInstance().navigate((Activity) context, "activityDetail",
                    new Gson().toJson(obj));
        }
    }

    /**
     * A single listener serves every registered view and dispatches by view id. Ids without a
     * case, such as the panel root's, do nothing.
     */
    OnClickListener mClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            // Dereferenced for every tap, including close, so setParentActivity must already have
            // been called.
            Context context = mContext.get();

            switch (id)
            {
            case R.id.close:
                if (loadingCancel != null)
                {
                    loadingCancel.loadCancel();
                }
                break;
            case R.id.layout_park:
                JsonObject parkObj = getJumpO2OServiceObj();
                if (parkObj != null && context != null && context instanceof Activity)
                {
                    JsonObject parkObj2 = new JsonObject();
                    // The service object is nested as a JSON string, so it is encoded twice, e.g.
                    // {"store":"{\"storeCode\":...}"}.
                    parkObj2.addProperty("store", parkObj.toString());
                    PageManager.getInstance().navigate((Activity) context, "parkinglotInfo",
                            new Gson().toJson(parkObj2));
                }
                break;
            case R.id.layout_wifi:
                JsonObject wifiObj = getJumpO2OServiceObj();
                if (wifiObj != null && context != null && context instanceof Activity)
                {
                    // Unlike parking, wifi receives the service object directly.
                    PageManager.getInstance().navigate((Activity) context, "quickWifi",
                            new Gson().toJson(wifiObj));
                }
                break;
            case R.id.layout_nav:
                requestSearchMerchantActivityByShop();
                break;
            case R.id.layout_tick:
                JsonObject tickObj = getJumpO2OServiceObj();
                if (tickObj != null)
                {
                    if (mStore != null)
                    {
                        // The ticket page gets the service object plus shopId and comSid, which
                        // copy storeCode and storeType.
                        tickObj.addProperty("shopId", mStore.getStoreCode());
                        tickObj.addProperty("comSid", mStore.getStoreType());
                    }

                    if (context != null && context instanceof Activity)
                    {
                        PageManager.getInstance().navigate((Activity) context, "shopcoupon",
                                new Gson().toJson(tickObj));
                    }
                }
                break;

            // Both the name and the distance open the current store's page; nothing happens while
            // mStore is null.
            case R.id.location:
            case R.id.distance:
                jumpStorePage(mStore);
                break;
            case R.id.store_ad1:
                // A promotion tap navigates only when its entry has a non-empty campNewId.
                if (mDeploy1 != null && !TextUtils.isEmpty(mDeploy1.getCampNewId()))
                {
                    jumpActivity(mDeploy1.getCampNewId());
                }
                break;
            case R.id.store_ad2:
                if (mDeploy2 != null && !TextUtils.isEmpty(mDeploy2.getCampNewId()))
                {
                    jumpActivity(mDeploy2.getCampNewId());
                }
                break;
            }
        }
    };
}
