/*
 * A ListView adapter that shows coupon entries. For each new row, getView inflates the coupon item
 * layout, caches its subviews in a MyViewHolder and measures text to line the amount, unit and
 * label up. For every row, it applies a colour theme chosen by coupon type id, or a grey theme
 * when state is not 0. It then fills in the amount or the type image, the validity period and
 * which action buttons show, based on type and scope. Button clicks pass the row's entity to the
 * CouponListener. The context is held weakly, and getString returns an empty string once the
 * context is gone.
 */
package cn.com.ixrarex.bailianmobile.page.mycoupon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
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

public class CouponAdapter extends BaseAdapter {
    /**
     * Weak hold on the context; inflation, the font asset and string lookups all go through
     * weak.get().
     */
    private WeakReference<Context> weak;
    /**
     * The list is kept by reference, so the adapter sees changes the caller makes to it the next
     * time rows are bound.
     */
    private List<CouponEntity> mList;

    public CouponAdapter(Context context, List<CouponEntity> mList) {
        weak = new WeakReference<>(context);
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never called.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Applies to every row at once. Any value other than 0 selects the grey theme whatever the
     * coupon type.
     */
    private int state = 0;//状态 0是未过期 1是过期

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        // Inflation, the font load and the padding measurement happen only for a new row. Recycled
        // rows get their holder back from the tag.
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
            myViewHolder.rule = (ImageView) convertView.findViewById(R.id.rule);
            myViewHolder.name_img = (ImageView) convertView.findViewById(R.id.name_img);
            myViewHolder.state = (ImageView) convertView.findViewById(R.id.state);
            myViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            myViewHolder.money = (TextView) convertView.findViewById(R.id.money);
            Typeface mType = Typeface.createFromAsset(weak.get().getAssets(), "impact.ttf");
            myViewHolder.money.setTypeface(mType);
            //设置 baseline对其
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The views are measured with no constraints, so the heights are the natural heights
            // of the inflated text.
            myViewHolder.money.measure(w, h);
            int h1 = myViewHolder.money.getMeasuredHeight();
            // Half the gap between the amount's measured height and its 46 sp size is used as the
            // unit's top padding. Example: with a measured height of 150 and 138 for 46 sp, the
            // padding is 6.
            float padding = h1 - Displays.sp2px(weak.get(), 46);
            padding /= 2;

            myViewHolder.yuan.setPadding(0, (int) padding, 0, 0);
            myViewHolder.coupon_class.measure(w, h);
            int h2 = myViewHolder.coupon_class.getMeasuredHeight();
            float padding1 = h2 - Displays.sp2px(weak.get(), 18);
            padding1 /= 2;
            // The label's bottom padding is the amount's half gap minus its own half gap. Example:
            // 60 measured against 54 for 18 sp gives 3, and 6 - 3 rounds to 3.
            myViewHolder.coupon_class.setPadding(0, 0, 0, (int) Math.rint(padding - padding1));
            convertView.setTag(myViewHolder);

        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        final CouponEntity entity = mList.get(position);
        String CouponTypeId = entity.getCouponTypeId();

        // Only ids 10, 11, 12, 14 and 16 set a theme. With any other id, a recycled row keeps the
        // backgrounds and colours set for its previous entry.
        if (state == 0) {
            //橙色系
            if ("10".equals(CouponTypeId)) {
                myViewHolder.layout.setBackgroundResource(R.drawable.orange_layout);
                myViewHolder.rule.setBackgroundResource(R.drawable.orange_rule);
                myViewHolder.stores.setBackgroundResource(R.drawable.orange_shop_stores);
                myViewHolder.shop.setBackgroundResource(R.drawable.orange_shop_shape);
                myViewHolder.stores.setTextColor(Color.parseColor("#ff9c26"));
                myViewHolder.tv_time.setTextColor(Color.parseColor("#FFEDD8"));
            }
            //粉色系
            else if ("11".equals(CouponTypeId)) {
                myViewHolder.layout.setBackgroundResource(R.drawable.pink_layout);
                myViewHolder.rule.setBackgroundResource(R.drawable.pink_rule);
                myViewHolder.stores.setBackgroundResource(R.drawable.pink_shop_stores);
                myViewHolder.shop.setBackgroundResource(R.drawable.pink_shop_shape);
                myViewHolder.stores.setTextColor(Color.parseColor("#f77362"));
                myViewHolder.tv_time.setTextColor(Color.parseColor("#FFDEDA"));
            }
            //蓝色系
            else if ("12".equals(CouponTypeId)) {
                myViewHolder.layout.setBackgroundResource(R.drawable.blue_layout);
                myViewHolder.rule.setBackgroundResource(R.drawable.blue_rule);
                myViewHolder.stores.setBackgroundResource(R.drawable.blue_shop_stores);
                myViewHolder.shop.setBackgroundResource(R.drawable.blue_shop_shape);
                myViewHolder.stores.setTextColor(Color.parseColor("#48a5ed"));
                myViewHolder.tv_time.setTextColor(Color.parseColor("#C8E7FF"));
            }
            //绿色系
            else if ("14".equals(CouponTypeId)) {
                myViewHolder.layout.setBackgroundResource(R.drawable.green_layout);
                myViewHolder.rule.setBackgroundResource(R.drawable.green_ruln);
                myViewHolder.stores.setBackgroundResource(R.drawable.green_shop_stores);
                myViewHolder.shop.setBackgroundResource(R.drawable.green_shop_shape);
                myViewHolder.stores.setTextColor(Color.parseColor("#90be59"));
                myViewHolder.tv_time.setTextColor(Color.parseColor("#E5FFC6"));
            }
            //紫色系
            else if ("16".equals(CouponTypeId)) {
                myViewHolder.layout.setBackgroundResource(R.drawable.purple_layout);
                myViewHolder.rule.setBackgroundResource(R.drawable.purple_rule);
                myViewHolder.stores.setBackgroundResource(R.drawable.purple_shop_stores);
                myViewHolder.shop.setBackgroundResource(R.drawable.purple_shop_shape);
                myViewHolder.stores.setTextColor(Color.parseColor("#9747e9"));
                myViewHolder.tv_time.setTextColor(Color.parseColor("#CBC4FF"));
            }
        } else {
            myViewHolder.layout.setBackgroundResource(R.drawable.gray_layout);
            myViewHolder.rule.setBackgroundResource(R.drawable.gray_rule);
            myViewHolder.stores.setBackgroundResource(R.drawable.gray_shop_stores);
            myViewHolder.shop.setBackgroundResource(R.drawable.gray_shop_shape);
            myViewHolder.stores.setTextColor(Color.parseColor("#9d9d9d"));
            myViewHolder.tv_time.setTextColor(Color.parseColor("#A09F9F"));
        }
        //如果是系10 代金券的时候有以下显示
        if ("10".equals(CouponTypeId)) {
            myViewHolder.money.setVisibility(View.VISIBLE);
            myViewHolder.yuan.setVisibility(View.VISIBLE);
            myViewHolder.coupon_class.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setVisibility(View.GONE);
            myViewHolder.money.setText(entity.getOffsetAmount());
            myViewHolder.coupon_class.setText(getString(R.string.cash));
            myViewHolder.yuan.setText(getString(R.string.yuan));
        }
        //如果是系11 券的时候有以下显示
        else if ("11".equals(CouponTypeId)) {
            myViewHolder.money.setVisibility(View.VISIBLE);
            myViewHolder.yuan.setVisibility(View.VISIBLE);
            myViewHolder.coupon_class.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setVisibility(View.GONE);
            myViewHolder.money.setText(entity.getOffsetAmount());
            myViewHolder.coupon_class.setText(getString(R.string.arrived_with));
            myViewHolder.yuan.setText(getString(R.string.yuan));
        }
        //如果是系12 券的时候有以下显示
        else if ("12".equals(CouponTypeId)) {
            myViewHolder.money.setVisibility(View.VISIBLE);
            myViewHolder.yuan.setVisibility(View.VISIBLE);
            myViewHolder.coupon_class.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setVisibility(View.GONE);
            myViewHolder.money.setText(entity.getOffsetAmount());
            myViewHolder.coupon_class.setText(getString(R.string.parking));
            // Parking coupons use an hour unit when signinAcquire is "0" and a yuan unit when it
            // is "1". Any other value leaves the previous text.
            if ("0".equals(entity.getSigninAcquire())) {
                myViewHolder.yuan.setText(getString(R.string.hour));
            } else if ("1".equals(entity.getSigninAcquire())) {
                myViewHolder.yuan.setText(getString(R.string.yuan));
            }
        }
        //如果是系14 券的时候有以下显示
        else if ("14".equals(CouponTypeId)) {
            myViewHolder.money.setVisibility(View.INVISIBLE);
            myViewHolder.yuan.setVisibility(View.INVISIBLE);
            myViewHolder.coupon_class.setVisibility(View.INVISIBLE);
            myViewHolder.name_img.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setBackgroundResource(R.drawable.coupontype_14);
            myViewHolder.yuan.setText(getString(R.string.yuan));
        }
        //如果是系16 券的时候有以下显示
        else if ("16".equals(CouponTypeId)) {
            myViewHolder.money.setVisibility(View.INVISIBLE);
            myViewHolder.yuan.setVisibility(View.INVISIBLE);
            myViewHolder.coupon_class.setVisibility(View.INVISIBLE);
            myViewHolder.name_img.setVisibility(View.VISIBLE);
            myViewHolder.name_img.setBackgroundResource(R.drawable.coupontype_16);
            myViewHolder.yuan.setText(getString(R.string.yuan));
        }
        //顯示優惠券名稱
        myViewHolder.details.setText(Html.fromHtml( String.format("<p>%s</p>", entity.getCouponName())));

        //显示优惠券的有效期 起始日期-结束日期
        String Start_time = entity.getEffectiveTime();
        if (!TextUtils.isEmpty(Start_time)) {
            // A value such as "YYYY-MM-DD hh:mm:ss" keeps only its date part, with dots in place
            // of dashes. A value with no space is shown unchanged, dashes included.
            if (Start_time.indexOf(" ") != -1) {
                Start_time = Start_time.substring(0, Start_time.indexOf(" "));
                Start_time = Start_time.replaceAll("-", ".");
            }
        }
        String End_time = entity.getExpireTime();
        if (!TextUtils.isEmpty(End_time)) {
            if (End_time.indexOf(" ") != -1) {
                End_time = End_time.substring(0, End_time.indexOf(" "));
                End_time = End_time.replaceAll("-", ".");
            }
        }
        // An empty time leaves that side of the separator blank.
        myViewHolder.tv_time.setText(Start_time + "-" + End_time);


        //显示 右侧的可使用的店铺
        //如果是系12 券
        if ("12".equals(CouponTypeId)) {
            myViewHolder.stores.setVisibility(View.VISIBLE);
            myViewHolder.shop.setVisibility(View.GONE);
        } else {//不是的情况下又有下列条件
            //按适用范围显示按钮
            String couponScope = entity.getCouponScope();
            // Scope 0 shows both buttons, 2 shows only stores and 1 shows only shop. For scope 1,
            // stores is INVISIBLE, so the layout keeps its space. Any other scope leaves the
            // recycled row's visibility.
            if ("0".equals(couponScope)) {
                myViewHolder.shop.setVisibility(View.VISIBLE);
                myViewHolder.stores.setVisibility(View.VISIBLE);
            } else if ("2".equals(couponScope)) {
                myViewHolder.shop.setVisibility(View.GONE);
                myViewHolder.stores.setVisibility(View.VISIBLE);
            } else if ("1".equals(couponScope)) {
                myViewHolder.shop.setVisibility(View.VISIBLE);
                myViewHolder.stores.setVisibility(View.INVISIBLE);
            }
        }
        // 左侧可使用店铺 点击事件
        myViewHolder.stores.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnLeft(entity);
                }
            }
        });
        // 使用规则 点击事件
        myViewHolder.rule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnRule(entity);
                }
            }
        });

        // 右侧使用 点击事件
        myViewHolder.shop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnRight(entity);
                }
            }
        });
        return convertView;
    }

    public int getState() {
        return state;
    }

    /**
     * Takes effect when rows are next bound by getView.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Row subviews found once at inflation and reused through the row's tag.
     */
    class MyViewHolder {
        TextView condition;
        TextView coupon_class;
        TextView money;
        TextView details;
        TextView tv_time;
        TextView yuan;
        Button shop;
        Button stores;
        ImageView rule;
        ImageView name_img;
        RelativeLayout layout;
        ImageView state;
    }

    private CouponListener listener;

    public CouponListener getListener() {
        return listener;
    }

    public void setListener(CouponListener listener) {
        this.listener = listener;
    }

    /**
     * OnRight comes from the shop button, OnLeft from the stores button and OnRule from the rule
     * image. Each receives the entity of the clicked row.
     */
    interface CouponListener {
        public void OnRight(CouponEntity entity);

        public void OnLeft(CouponEntity entity);

        public void OnRule(CouponEntity entity);

    }

    private ItemTouchListener listener2;

    public ItemTouchListener getListener2() {
        return listener2;
    }

    public void setListener2(ItemTouchListener listener2) {
        this.listener2 = listener2;
    }

    interface ItemTouchListener {
        public boolean OnItemTouch(MotionEvent event);
    }

    /**
     * @param id res字符串资源ID
     * @return 字符串，context已释放时为空串
     */
    private String getString(int id){
        Context context = weak.get();
        // Returns "" when the context has been collected, so a label is blanked rather than the
        // lookup failing.
        return  null!=context?context.getString(id):"";
    }
}
