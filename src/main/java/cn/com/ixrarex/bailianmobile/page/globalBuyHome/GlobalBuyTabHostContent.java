/*
 * Shows one deal item, today's or tomorrow's, with a live countdown. The constructors inflate a
 * card layout and hide its parts. setGoods fills in the image, country flag, name and price, sets
 * a click that opens the goods detail page, and starts a TickUpdateTask that a Handler reruns
 * every second to update the ticker text. Today's and tomorrow's tasks are kept in separate
 * fields, so a new setGoods replaces only the task for the same day, and clearTimers stops both.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.data.entity.BLGoods;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalBuyTabHostContent extends RelativeLayout {
    private static final String TAG = "GlobalBuyTabHostContent";
    private ImageView mIvGoods;
    private ImageView mIvCountryFlag;
    private TextView mTvTicker;
    private TextView mTvGoodsName;
    private TextView mTvGoodsPrice;
    private TextView mTvSoldout;
    private ImageLoader mImageLoader;
    /**
     * A weak reference; once it is cleared, get returns null, the instanceof test fails and a
     * click does nothing.
     */
    private WeakReference<Context> mContext;
    private ImageView no_good;

    private TickUpdateTask mTickUpdateToday;
    private TickUpdateTask mTickUpdateTomorrow;
    /**
     * Created on the constructing thread's looper, so every tick runs on that thread.
     */
    private Handler mCountdownHandler;

    public GlobalBuyTabHostContent(Context context) {
        super(context);
        mImageLoader = ImageLoader.getInstance();
        mCountdownHandler = new Handler();
        setup(context);
    }

    public GlobalBuyTabHostContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageLoader = ImageLoader.getInstance();
        mCountdownHandler = new Handler();
        setup(context);
    }

    public GlobalBuyTabHostContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mImageLoader = ImageLoader.getInstance();
        mCountdownHandler = new Handler();
        setup(context);
    }

    private void setup(Context context) {
        mContext = new WeakReference<Context>(context);
        View v = View.inflate(getContext(), R.layout.globalbuy_actgoods_tabhost_content, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(v, lp);
        mIvGoods = (ImageView) findViewById(R.id.globalbuy_actgoods_image);
        mIvCountryFlag = (ImageView) findViewById(R.id.globalbuy_actgoods_countryflag);
        mTvTicker = (TextView) findViewById(R.id.globalbuy_actgoods_ticker);
        mTvGoodsName = (TextView) findViewById(R.id.globalbuy_actgoods_title);
        mTvGoodsPrice = (TextView) findViewById(R.id.globalbuy_actgoods_price);
        mTvSoldout = (TextView) findViewById(R.id.globalbuy_actgoods_info);
        no_good=(ImageView) findViewById(R.id.no_good);
        // Every part starts hidden until setGoods receives an item; no code in this class makes
        // mTvSoldout visible.
        mIvGoods.setVisibility(View.INVISIBLE);
        mIvCountryFlag.setVisibility(View.INVISIBLE);
        mTvTicker.setVisibility(View.INVISIBLE);
        mTvGoodsName.setVisibility(View.INVISIBLE);
        mTvGoodsPrice.setVisibility(View.INVISIBLE);
        mTvSoldout.setVisibility(View.INVISIBLE);
    }

    public void setGoods(final BLGoods goods, boolean isToday) {
    	
        // A null item shows only the no-goods image and starts no countdown.
        if(goods!=null){
        	
        mIvGoods.setVisibility(View.VISIBLE);
        mIvCountryFlag.setVisibility(View.VISIBLE);
        mTvTicker.setVisibility(View.VISIBLE);
        mTvGoodsName.setVisibility(View.VISIBLE);
        mTvGoodsPrice.setVisibility(View.VISIBLE);
        // The loading and failure placeholders are the same image, and an empty URI gets a
        // separate one; RGB_565 with IN_SAMPLE_INT decoding keeps each bitmap smaller in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_banner_loading)
                .showImageForEmptyUri(R.drawable.icon_banner_expect)
                .showImageOnFail(R.drawable.icon_banner_loading)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        mImageLoader.displayImage(goods.getImage(), mIvGoods, options);
        mImageLoader.displayImage(goods.getCountryFlag(), mIvCountryFlag, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        mTvGoodsName.setText(goods.getName());
        // The card shows the market price, while the click passes the goods price to the detail
        // page.
        mTvGoodsPrice.setText("￥"+goods.getMarketPrice());
        
        // Each setGoods replaces the previous listener, so a click opens the item set last.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = mContext.get();
                if (ctx instanceof Activity) {
                    JsonObject jo = CommonDefines.genGoodDetailViewParams(
                            goods.getGoodsId(), goods.getImage(), goods.getGoodsPrice(), goods.getName());
                    PageManager.getInstance().navigate((Activity)ctx, "mallcommoditydetailv2", jo.toString());
                }
            }
        });

        startCountDown(goods, isToday);
        }else{
            no_good.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Today's card counts toward its end date and tomorrow's toward its start date; TickUpdateTask
     * turns that one string into both a start and an end.
     */
    private void startCountDown(final BLGoods goods, boolean isToday) {
        try {
            final String stopDate;
            if (isToday) {
                stopDate = goods.getEndDate();
            } else {
                stopDate = goods.getStartDate();
            }
            if (isToday) {
                // The previous task of the same kind is removed first; otherwise a second setGoods
                // would leave two tasks writing to the same ticker.
                if (mTickUpdateToday != null) {
                    mCountdownHandler.removeCallbacks(mTickUpdateToday);
                }
                mTickUpdateToday = new TickUpdateTask(stopDate);
                // The first tick comes after 1.5 seconds, then run reposts itself every second.
                mCountdownHandler.postDelayed(mTickUpdateToday, 1500L);
            } else {
                if (mTickUpdateTomorrow != null) {
                    mCountdownHandler.removeCallbacks(mTickUpdateTomorrow);
                }
                mTickUpdateTomorrow = new TickUpdateTask(stopDate);
                mCountdownHandler.postDelayed(mTickUpdateTomorrow, 1500L);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this the handler is null, and startCountDown would fail on it, so setGoods must not be
     * called on this view again.
     */
    public void clearTimers() {
        mCountdownHandler.removeCallbacks(mTickUpdateToday);
        mCountdownHandler.removeCallbacks(mTickUpdateTomorrow);
        mTickUpdateToday = null;
        mTickUpdateTomorrow = null;
        mCountdownHandler = null;
    }

    class TickUpdateTask implements Runnable {
        private Date endDate;
        private Date startDate;
        private static final String FORMAT_START = "还有 %s 开始";
        private static final String FORMAT_END = "还有 %s 结束";

        /**
         * The given string becomes the end. Today's card passes D 23:59:59, giving start D 10:00
         * and end D 23:59:59. Tomorrow's card passes D+1 00:00:00, giving start D+1 10:00 and end
         * D+1 00:00:00, so its countdown stops at midnight.
         */
        public TickUpdateTask(String strDate) throws ParseException {
            Log.d("SnapBuyCountDownTimer", "stopDate: " + strDate);
            SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            endDate = sdfDateTime.parse(strDate);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdfDate.format(endDate);
            // the sale starts at 10:00 of the day of the given date
            startDate = new Date(sdfDate.parse(today).getTime() + 10 * 3600 * 1000);
        }

        @Override
        public void run() {
            Date curTime = new Date();
            boolean started = curTime.after(startDate);
            boolean ended = curTime.after(endDate);
            // Once past the end, the task stops because it does not repost itself.
            if (ended) {
                mCountdownHandler.removeCallbacks(this);
            } else {
                // Before the start it counts down to the start with FORMAT_START; after the start
                // it counts down to the end with FORMAT_END.
                long diff = (started ? endDate : startDate).getTime() - curTime.getTime();
                String strDiff = "";
                // Only a single day prefix is added; 90,000,000 ms (25 hours) shows as 1天
                // 01:00:00, because HH:mm:ss wraps at 24 hours.
                if (diff > 86400000L) {
                    strDiff += "1天 ";
                }
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
                // shift by 8 hours so the remaining time is shown in a GMT+8 locale
                strDiff += sdfTime.format(new Date(diff - 28800000L));
                String txt = String.format(started ? FORMAT_END : FORMAT_START, strDiff);
                mTvTicker.setText(txt);
                mCountdownHandler.postDelayed(this, 1000L);
            }
        }
    }
}
