/*
 * Binds a list of ReceiveCouponEntity to coupon rows. Each row is styled by its coupon type id,
 * and the action button text and state stamp are chosen from the login flag and the entity's
 * acquire fields. Rows are recycled through a MyViewHolder stored as the view tag, so every bind
 * has to reset any view property a previous row may have changed. Clicks on the share button, the
 * rule image and the action button go to the CouponListener given to setListener; the action
 * button has a two-second guard shared by all rows.
 */
package cn.com.ixrarex.bailianmobile.page.couponCenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.Displays;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Description: 领取优惠劵适配器。
 */
public class ReceiveCouponAdapter extends BaseAdapter {
    private List<ReceiveCouponEntity> mList;
    private CouponListener listener;

    /**
     * Held weakly, so the adapter does not keep the Context alive; views and strings come from it
     * only while it still exists.
     */
    private WeakReference<Context> weak;
    //是否登陆
    private boolean islogin;
    //立即领取防抖
    private long Last_time;

    public boolean isIslogin() {
        return islogin;
    }

    /**
     * Only read during getView, so visible rows show a new value only after they are bound again.
     */
    public void setIslogin(boolean islogin) {
        this.islogin = islogin;
    }

    public ReceiveCouponAdapter(Context context, List<ReceiveCouponEntity> mList) {
        weak = new WeakReference<>(context);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        // Only new rows are inflated, looked up and measured; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            convertView = LinearLayout.inflate(weak.get(), R.layout.coupon_layout_item, null);
            myViewHolder = new MyViewHolder();
            myViewHolder.condition = (TextView) convertView.findViewById(R.id.condition);
            myViewHolder.yuan = (TextView) convertView.findViewById(R.id.yuan);
            myViewHolder.coupon_class = (TextView) convertView.findViewById(R.id.coupon_class);
            myViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            myViewHolder.details = (TextView) convertView.findViewById(R.id.details);
            myViewHolder.shop = (Button) convertView.findViewById(R.id.shop);
            myViewHolder.stores = (Button) convertView.findViewById(R.id.stores);
            //规则
            myViewHolder.rule = (ImageView) convertView.findViewById(R.id.rule);
            //名称
            myViewHolder.name_img = (ImageView) convertView.findViewById(R.id.name_img);
            myViewHolder.state = (ImageView) convertView.findViewById(R.id.state);
            myViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            myViewHolder.money = (TextView) convertView.findViewById(R.id.money);
            //设置优惠劵面值字体
            myViewHolder.money.setTypeface(Typeface.createFromAsset(weak.get().getAssets(), "impact.ttf"));
            //高度设置
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            //高度溢出
            myViewHolder.money.measure(w, h);
            int moeny_h = myViewHolder.money.getMeasuredHeight();
            //测量高度超出文字大小部分的一半
            float padding = (moeny_h - Displays.sp2px(weak.get(), 46)) / 2f;
            myViewHolder.yuan.setPadding(0, (int) padding, 0, 0);

            myViewHolder.coupon_class.measure(w, h);
            int measuredHeight = myViewHolder.coupon_class.getMeasuredHeight();
            // The same is done for the 18sp type label. Its bottom padding is the amount offset
            // minus its own, rounded: with result 3 px and padding 5 px the label gets 2 px.
            float result = (measuredHeight - Displays.sp2px(weak.get(), 18)) / 2f;
            myViewHolder.coupon_class.setPadding(0, 0, 0, (int) Math.rint(padding - result));
            convertView.setTag(myViewHolder);
        } else
            myViewHolder = (MyViewHolder) convertView.getTag();
        // mList.get is called directly here; getCount returning 0 for a null list keeps the list
        // view from asking for rows.
        final ReceiveCouponEntity entity = mList.get(position);
        String CouponTypeId = entity.getCouponTypeId();

        // Each of the ids 10, 11, 12, 14 and 16 sets the full colour set for the row; any other id
        // leaves backgrounds, colours and texts as the recycled view had them.
        if ("10".equals(CouponTypeId)) {
            // 图片背景
            myViewHolder.layout.setBackgroundResource(R.drawable.orange_layout);
            //橙色规则图片
            myViewHolder.rule.setBackgroundResource(R.drawable.orange_rule);
            //分享朋友按钮背景
            myViewHolder.stores.setBackgroundResource(R.drawable.orange_shop_stores);
            //优惠劵右半部分背景
            myViewHolder.shop.setBackgroundResource(R.drawable.orange_shop_shape);
            //橙色   现金劵面值，类别，元，查看规则，分享朋友，立刻领取，我要购物。
            myViewHolder.money.setVisibility(View.VISIBLE);
            myViewHolder.yuan.setVisibility(View.VISIBLE);
            myViewHolder.coupon_class.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setVisibility(View.GONE);
            // Ids 10, 11 and 12 show the amount, unit and type label. Ids 14 and 16 hide them with
            // INVISIBLE, which keeps their space, and show a type image instead.
            myViewHolder.money.setText(entity.getOffsetAmount());
            myViewHolder.coupon_class.setText(getString(R.string.cash));
            //分享朋友控件
            myViewHolder.stores.setTextColor(Color.parseColor("#ff9c26"));
            //时间
            myViewHolder.tv_time.setTextColor(Color.parseColor("#FFEDD8"));
            myViewHolder.yuan.setText(getString(R.string.yuan));
        } else if ("11".equals(CouponTypeId)) {
            //粉色背景
            myViewHolder.layout.setBackgroundResource(R.drawable.pink_layout);
            //粉色规则图片
            myViewHolder.rule.setBackgroundResource(R.drawable.pink_rule);
            //分享朋友按钮背景
            myViewHolder.stores.setBackgroundResource(R.drawable.pink_shop_stores);
            //优惠劵右半部分背景
            myViewHolder.shop.setBackgroundResource(R.drawable.pink_shop_shape);
            //粉色   消费劵面值，类别，元，查看规则，分享朋友，立刻领取，我要购物。
            myViewHolder.money.setVisibility(View.VISIBLE);
            myViewHolder.yuan.setVisibility(View.VISIBLE);
            myViewHolder.coupon_class.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setVisibility(View.GONE);
            myViewHolder.money.setText(entity.getOffsetAmount());
            myViewHolder.coupon_class.setText(getString(R.string.arrived_with));
            //分享朋友控件
            myViewHolder.stores.setTextColor(Color.parseColor("#f77362"));
            //时间
            myViewHolder.tv_time.setTextColor(Color.parseColor("#FFDEDA"));
            myViewHolder.yuan.setText(getString(R.string.yuan));
        } else if ("12".equals(CouponTypeId)) {
            // 蓝色背景
            myViewHolder.layout.setBackgroundResource(R.drawable.blue_layout);
            //蓝色规则图片
            myViewHolder.rule.setBackgroundResource(R.drawable.blue_rule);
            //分享朋友按钮背景
            myViewHolder.stores.setBackgroundResource(R.drawable.blue_shop_stores);
            //优惠劵右半部分背景
            myViewHolder.shop.setBackgroundResource(R.drawable.blue_shop_shape);
            //蓝色   停车劵面值，类别，元，查看规则，分享朋友，立刻领取，我要购物。
            myViewHolder.money.setVisibility(View.VISIBLE);
            myViewHolder.yuan.setVisibility(View.VISIBLE);
            myViewHolder.coupon_class.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setVisibility(View.GONE);
            myViewHolder.money.setText(entity.getOffsetAmount());
            myViewHolder.coupon_class.setText(getString(R.string.parking));

            // For type 12 the unit reads hour when getSigninAcquire is "0" and yuan when it is
            // "1"; any other value keeps the unit text the view already had.
            if ("0".equals(entity.getSigninAcquire())) {
                //签到领取  按小时
                myViewHolder.yuan.setText(getString(R.string.hour));
            } else if ("1".equals(entity.getSigninAcquire())) {
                myViewHolder.yuan.setText(getString(R.string.yuan));
            }

            //分享朋友控件
            myViewHolder.stores.setTextColor(Color.parseColor("#48a5ed"));
            //时间
            myViewHolder.tv_time.setTextColor(Color.parseColor("#C8E7FF"));

        } else if ("14".equals(CouponTypeId)) {
            // 绿色背景
            myViewHolder.layout.setBackgroundResource(R.drawable.green_layout);
            //绿色规则图片
            myViewHolder.rule.setBackgroundResource(R.drawable.green_ruln);
            //分享朋友按钮背景
            myViewHolder.stores.setBackgroundResource(R.drawable.green_shop_stores);
            //优惠劵右半部分背景
            myViewHolder.shop.setBackgroundResource(R.drawable.green_shop_shape);
            //绿色   类别名，查看规则，分享朋友，立刻领取，我要购物。
            myViewHolder.money.setVisibility(View.INVISIBLE);
            myViewHolder.yuan.setVisibility(View.INVISIBLE);
            myViewHolder.coupon_class.setVisibility(View.INVISIBLE);
            myViewHolder.name_img.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setBackgroundResource(R.drawable.coupontype_14);
            //分享朋友控件
            myViewHolder.stores.setTextColor(Color.parseColor("#90be59"));
            //时间
            myViewHolder.tv_time.setTextColor(Color.parseColor("#E5FFC6"));
            myViewHolder.yuan.setText(getString(R.string.yuan));
        } else if ("16".equals(CouponTypeId)) {
            // 紫色背景
            myViewHolder.layout.setBackgroundResource(R.drawable.purple_layout);
            //紫色规则图片
            myViewHolder.rule.setBackgroundResource(R.drawable.purple_rule);
            //分享朋友按钮背景
            myViewHolder.stores.setBackgroundResource(R.drawable.purple_shop_stores);
            //优惠劵右半部分背景
            myViewHolder.shop.setBackgroundResource(R.drawable.purple_shop_shape);
            //紫色  类别名，查看规则，分享朋友，立刻领取，我要购物。
            myViewHolder.money.setVisibility(View.INVISIBLE);
            myViewHolder.yuan.setVisibility(View.INVISIBLE);
            myViewHolder.coupon_class.setVisibility(View.INVISIBLE);
            myViewHolder.name_img.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setBackgroundResource(R.drawable.coupontype_16);
            //分享朋友控件
            myViewHolder.stores.setTextColor(Color.parseColor("#9747e9"));
            //时间
            myViewHolder.tv_time.setTextColor(Color.parseColor("#CBC4FF"));
            myViewHolder.yuan.setText(getString(R.string.yuan));
        }
        //分享朋友
        myViewHolder.stores.setText(getString(R.string.share_friends));
        //优惠劵名字
        myViewHolder.details.setText(Html.fromHtml(String.format("<p>%s</p>", entity.getCouponName())));

        //复用的条目可能被隐藏过，先恢复显示
        myViewHolder.shop.setVisibility(View.VISIBLE);
        // isLogin   --> 已经登录    就判断？    未登录直接 “立即领取”
        if (islogin) {
            // 可以直接领取时 --> 立即领取  canAcquireCoupon
            if ("Y".equals(entity.getCanAcquireCoupon())) {
                // 立即领取
                myViewHolder.shop.setText(getString(R.string.get_it_right_now));
                myViewHolder.state.setVisibility(View.GONE);
            } else if ("N".equals(entity.getCanAcquireCoupon())) {
                // 不能直接领取时 --> a. 已领取, 去使用 // b. 当日已领满 -->  去逛逛
                if ("Y".equals(entity.getIsAcquiredCoupon())) {
                    //去使用
                    myViewHolder.shop.setText(getString(R.string.applicable_product));
                    myViewHolder.state.setVisibility(View.VISIBLE);
                    //已领取优惠劵状态图片
                    if ("10".equals(CouponTypeId)) {
                        myViewHolder.state.setBackgroundResource(R.drawable.orange_receive);
                    } else if ("11".equals(CouponTypeId)) {
                        myViewHolder.state.setBackgroundResource(R.drawable.pink_receive);
                    } else if ("12".equals(CouponTypeId)) {
                        myViewHolder.state.setBackgroundResource(R.drawable.blue_receive);
                        // Type 12 hides the action button once the coupon is received or sold out;
                        // the visibility reset before the login check restores it for the next row
                        // bound to this view.
                        myViewHolder.shop.setVisibility(View.GONE);
                    } else if ("14".equals(CouponTypeId)) {
                        myViewHolder.state.setBackgroundResource(R.drawable.green_receive);
                    } else if ("16".equals(CouponTypeId)) {
                        myViewHolder.state.setBackgroundResource(R.drawable.purple_receive);
                    }
                } else if ("N".equals(entity.getIsAcquiredCoupon())) {
                    // Exact equality: 5 taken of a daily maximum of 5 shows the stamp, while 4 of
                    // 5 does not.
                    if (entity.getDayCouponCount() == entity.getMaxNumDay()) {
                        //去逛逛
                        myViewHolder.shop.setText(getString(R.string.go_shopping));
                        // 优惠劵状态图片与背景。
                        myViewHolder.state.setVisibility(View.VISIBLE);
                        //已抢光优惠劵状态图片
                        if ("10".equals(CouponTypeId)) {
                            myViewHolder.state.setBackgroundResource(R.drawable.orange_loot_all);
                        } else if ("11".equals(CouponTypeId)) {
                            myViewHolder.state.setBackgroundResource(R.drawable.pink_loot_all);
                        } else if ("12".equals(CouponTypeId)) {
                            myViewHolder.state.setBackgroundResource(R.drawable.blue_loot_all);
                            myViewHolder.shop.setVisibility(View.GONE);
                        } else if ("14".equals(CouponTypeId)) {
                            myViewHolder.state.setBackgroundResource(R.drawable.green_loot_all);
                        } else if ("16".equals(CouponTypeId)) {
                            myViewHolder.state.setBackgroundResource(R.drawable.purple_loot_all);
                        }
                    } else {
                        //去逛逛
                        myViewHolder.shop.setText(getString(R.string.go_shopping));
                        myViewHolder.state.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            //未登陆直接隐藏图标
            myViewHolder.state.setVisibility(View.GONE);
            myViewHolder.shop.setText(getString(R.string.get_it_right_now));
        }

        //优惠劵使用时间
        if ("1".equals(entity.getValidType())) {
            //为1的时候 显示 day
            if ("0".equals(entity.getWaitDays()))
                myViewHolder.tv_time.setText(String.format(getString(R.string.effective_day), entity.getEffectDays()));
            else {
                myViewHolder.tv_time.setText(String.format(getString(R.string.coupons_effective_day), entity.getWaitDays()
                        , entity.getEffectDays()));
            }
        } else {
            //其他情况 显示 yy.mm.dd - yy.mm.dd
            String Start_time = entity.getEnableTimeFrom();
            if (!TextUtils.isEmpty(Start_time)) {
                if (Start_time.indexOf(" ") != -1)
                    Start_time = Start_time.substring(0, Start_time.indexOf(" ")).replaceAll("-", ".");
            }
            String End_time = entity.getEnableTimeTo();
            if (!TextUtils.isEmpty(End_time)) {
                if (End_time.indexOf(" ") != -1)
                    End_time = End_time.substring(0, End_time.indexOf(" ")).replaceAll("-", ".");
            }
            myViewHolder.tv_time.setText(Start_time + "-" + End_time);
        }
        // The shown period text is stored back on the entity, so listeners receive what the row
        // displays.
        entity.setEffectiveDay(myViewHolder.tv_time.getText().toString());
        //分享朋友点击事件
        myViewHolder.stores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnLeft(entity);
            }
        });
        //点击查看规则事件
        myViewHolder.rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnRule(entity);
            }
        });
        //立即领取等点击事件
        myViewHolder.shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last_time is one field for the whole adapter. Starting from 0, the first click
                // passes, and any action click on any row within 2000 ms is then ignored. Clicks
                // at t and t+1500 ms fire once, and a third click at t+2100 ms fires again.
                if (Last_time + 2000 < System.currentTimeMillis()) {
                    Last_time = System.currentTimeMillis();
                    listener.OnRight(entity);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns an empty string once the Context has been collected, so text setters get "" rather
     * than failing.
     */
    private String getString(int resId) {
        Context context = weak.get();
        if (context != null)
            return context.getString(resId);
        return "";
    }

    public CouponListener getListener() {
        return listener;
    }

    public void setListener(CouponListener listener) {
        this.listener = listener;
    }

    /**
     * OnLeft is fired by the share button, OnRule by the rule image and OnRight by the guarded
     * action button.
     */
    interface CouponListener {
        void OnLeft(ReceiveCouponEntity entity);

        void OnRule(ReceiveCouponEntity entity);

        void OnRight(ReceiveCouponEntity entity);
    }

    /**
     * Caches a row's child views; it is created once per inflated row and kept as that row's tag.
     */
    class MyViewHolder {
        TextView condition, yuan, coupon_class, details, tv_time, money;
        Button shop, stores;
        //规则
        ImageView rule;
        //领取状态
        ImageView state;
        ImageView name_img;

        RelativeLayout layout;
    }
}
