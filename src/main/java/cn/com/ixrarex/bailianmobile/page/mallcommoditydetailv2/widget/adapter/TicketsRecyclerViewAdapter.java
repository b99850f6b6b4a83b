/*
 * Binds a list of coupon entities to coupon card rows in a RecyclerView. onBindViewHolder uses
 * each entity's coupon type id to choose the background drawables and the time text colour, and to
 * choose between an amount-plus-label display and an image badge. It also trims the validity
 * timestamps to their date part. Taps on a row's shop button come back through the adapter's own
 * onClick, which reads the position stored as the button's tag and passes it to an optional item
 * listener. ViewHolder measures its text views once to pad the unit and label text. addBitmap and
 * its listener resize an ImageView to a fraction of the screen width, keeping the loaded image's
 * aspect ratio.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.Displays;
import cn.com.ixrarex.data.entity.BLGoodsCoupons;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class TicketsRecyclerViewAdapter extends
		RecyclerView.Adapter<TicketsRecyclerViewAdapter.ViewHolder> implements
		View.OnClickListener {
	/**
	 * Used for string resources here and for the sp conversions in ViewHolder, which reads this
	 * field because it is an inner class.
	 */
	private Context context;
	private List<BLGoodsCoupons> goodsCoupons;
	/**
	 * Screen width in pixels, read once at construction; TicketsImageLoadingListener multiplies it
	 * by a fraction to get the target image width.
	 */
	private int dmwidth;

	public TicketsRecyclerViewAdapter(Context context,
			List<BLGoodsCoupons> goodsCoupons) {
		super();
		this.context = context;
		this.goodsCoupons = goodsCoupons;
		dmwidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Passing the parent with attachToRoot false applies the row root's layout params, while
	 * RecyclerView attaches the view itself.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// LayoutInflater.from指定写法
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_commodity_tickets, viewGroup, false);
		return new ViewHolder(v);
	}

	/**
	 * Holders are recycled, so each branch sets the visibility of money, yuan, coupon_class and
	 * name_img explicitly. A type id outside 10, 11, 12, 14 and 16, or a null one, matches no
	 * branch, and the row keeps whatever backgrounds, visibility and colours the recycled holder
	 * last had.
	 */
	@Override
	public void onBindViewHolder(ViewHolder myViewHolder, int position) {
		BLGoodsCoupons entity = goodsCoupons.get(position);
		String CouponTypeId = entity.getCouponTypeId();
		// Types "10", "11" and "12" show the offset amount with a unit and a text label; "14" and
		// "16" hide these and show a drawable badge instead.
		if ("10".equals(CouponTypeId)) { // 现金券
			myViewHolder.layout
					.setBackgroundResource(R.drawable.orange_layout);
			myViewHolder.shop
					.setBackgroundResource(R.drawable.orange_shop_shape);
			myViewHolder.money.setVisibility(View.VISIBLE);
			myViewHolder.yuan.setVisibility(View.VISIBLE);
			myViewHolder.coupon_class.setVisibility(View.VISIBLE);
			myViewHolder.name_img.setVisibility(View.GONE);
			myViewHolder.money.setText(entity.getOffsetAmount());
			myViewHolder.coupon_class.setText(context
					.getString(R.string.cash));
			// 设置时间的颜色
			myViewHolder.tv_time.setTextColor(Color.parseColor("#FFEDD8"));
			myViewHolder.yuan.setText(context
					.getString(R.string.yuan));
		} else if ("11".equals(CouponTypeId)) { // 到店券
			myViewHolder.layout.setBackgroundResource(R.drawable.pink_layout);
			myViewHolder.shop
					.setBackgroundResource(R.drawable.pink_shop_shape);
			myViewHolder.money.setVisibility(View.VISIBLE);
			myViewHolder.yuan.setVisibility(View.VISIBLE);
			myViewHolder.coupon_class.setVisibility(View.VISIBLE);
			myViewHolder.name_img.setVisibility(View.GONE);
			myViewHolder.money.setText(entity.getOffsetAmount());
			myViewHolder.coupon_class.setText(context
					.getString(R.string.arrived_with));
			myViewHolder.tv_time.setTextColor(Color.parseColor("#FFDEDA"));
			myViewHolder.yuan.setText(context
					.getString(R.string.yuan));
		} else if ("12".equals(CouponTypeId)) { // 停车券
			myViewHolder.layout.setBackgroundResource(R.drawable.blue_layout);
			myViewHolder.shop
					.setBackgroundResource(R.drawable.blue_shop_shape);
			myViewHolder.money.setVisibility(View.VISIBLE);
			myViewHolder.yuan.setVisibility(View.VISIBLE);
			myViewHolder.coupon_class.setVisibility(View.VISIBLE);
			myViewHolder.name_img.setVisibility(View.GONE);
			myViewHolder.money.setText(entity.getOffsetAmount());
			myViewHolder.coupon_class.setText(context
					.getString(R.string.parking));
			// For parking coupons, SigninAcquire "0" labels the amount with the hour string and
			// "1" with the yuan string; any other value leaves the unit text from the holder's
			// previous bind.
			if ("0".equals(entity.getSigninAcquire())) {
				myViewHolder.yuan.setText(context
						.getString(R.string.hour));
			} else if ("1".equals(entity.getSigninAcquire())) {
				myViewHolder.yuan.setText(context
						.getString(R.string.yuan));
			}

			myViewHolder.tv_time.setTextColor(Color.parseColor("#C8E7FF"));

		} else if ("14".equals(CouponTypeId)) {
			myViewHolder.layout.setBackgroundResource(R.drawable.green_layout);
			myViewHolder.shop
					.setBackgroundResource(R.drawable.green_shop_shape);
			// INVISIBLE rather than GONE keeps the hidden views' space in the layout, so the
			// card's proportions match the amount-style types.
			myViewHolder.money.setVisibility(View.INVISIBLE);
			myViewHolder.yuan.setVisibility(View.INVISIBLE);
			myViewHolder.coupon_class.setVisibility(View.INVISIBLE);
			myViewHolder.name_img.setVisibility(View.VISIBLE);
			myViewHolder.name_img
					.setBackgroundResource(R.drawable.coupontype_14);

			myViewHolder.tv_time.setTextColor(Color.parseColor("#E5FFC6"));
			myViewHolder.yuan.setText(context
					.getString(R.string.yuan));
		} else if ("16".equals(CouponTypeId)) {
			myViewHolder.layout
					.setBackgroundResource(R.drawable.purple_layout);
			myViewHolder.shop
					.setBackgroundResource(R.drawable.purple_shop_shape);
			myViewHolder.money.setVisibility(View.INVISIBLE);
			myViewHolder.yuan.setVisibility(View.INVISIBLE);
			myViewHolder.coupon_class.setVisibility(View.INVISIBLE);
			myViewHolder.name_img.setVisibility(View.VISIBLE);
			myViewHolder.name_img
					.setBackgroundResource(R.drawable.coupontype_16);

			myViewHolder.tv_time.setTextColor(Color.parseColor("#CBC4FF"));
			myViewHolder.yuan.setText(context
					.getString(R.string.yuan));
		}
		myViewHolder.details.setText(entity.getCouponName());

		// 只保留日期部分，并将"-"替换为"."
		String Start_time = entity.getEnableTimeFrom();
		if (!TextUtils.isEmpty(Start_time) && Start_time.indexOf(" ") != -1) {
			Start_time = Start_time.substring(0, Start_time.indexOf(" "))
					.replaceAll("-", ".");
		}
		String End_time = entity.getEnableTimeTo();
		if (!TextUtils.isEmpty(End_time) && End_time.indexOf(" ") != -1) {
			End_time = End_time.substring(0, End_time.indexOf(" ")).replaceAll(
					"-", ".");
		}
		// Produces a range such as "YYYY.MM.DD-YYYY.MM.DD".
		myViewHolder.tv_time.setText(Start_time + "-"
				+ End_time);
		// The adapter is the listener for every row; the tag holds the position at bind time,
		// which onClick reads back.
		myViewHolder.shop.setOnClickListener(this);
		myViewHolder.shop.setTag(position);
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty, so there are zero rows rather than a crash.
		return goodsCoupons == null ? 0 : goodsCoupons.size();
	}

	/**
	 * Declared as an inner class, so the constructor can use the adapter's context for sp2px.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		TextView condition, tv_time, details, money, yuan, coupon_class;
		Button shop;
		ImageView name_img, state;
		RelativeLayout layout;

		public ViewHolder(View convertView) {
			super(convertView);

			condition = (TextView) convertView.findViewById(R.id.condition);
			yuan = (TextView) convertView.findViewById(R.id.yuan);
			coupon_class = (TextView) convertView
					.findViewById(R.id.coupon_class);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			details = (TextView) convertView.findViewById(R.id.details);
			shop = (Button) convertView.findViewById(R.id.shop);
			name_img = (ImageView) convertView.findViewById(R.id.name_img);
			state = (ImageView) convertView.findViewById(R.id.state);
			layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			money = (TextView) convertView.findViewById(R.id.money);

			// A size of 0 with UNSPECIFIED lets each view report its natural height before any
			// layout pass.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			money.measure(w, h);
			int hei = money.getMeasuredHeight();
			// The unit's top padding is half the gap between money's measured height and 46sp. For
			// example, with money at 80px and 46sp = 60px, yuan gets 10px. If coupon_class then
			// measures 30px against 18sp = 24px, h2 is 3, and its bottom padding is rint(10 - 3) =
			// 7. Measurement uses whatever text the layout holds at inflation, not bound data.
			float height = (hei - Displays.sp2px(context, 46.0F)) / 2.0F;
			yuan.setPadding(0, (int) height, 0, 0);

			coupon_class.measure(w, h);
			hei = coupon_class.getMeasuredHeight();
			float h2 = (hei - Displays.sp2px(context, 18.0F)) / 2.0F;
			coupon_class.setPadding(0, 0, 0, (int) Math.rint(height - h2));
		}
	}

	/**
	 * Receives the tapped view and the adapter position stored in its tag.
	 */
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int postion);
	}

	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	/**
	 * The tag is an Integer set in onBindViewHolder; it is converted back through its string form.
	 * With no listener set, taps are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// 注意这里使用getTag方法获取数据
			int currentposition = Integer.valueOf(v.getTag().toString());
			mOnItemClickListener.onItemClick(v, currentposition);
		}

	}

	/**
	 * Loads imageUrl through Universal Image Loader with loading, empty-uri and failure
	 * placeholders and disk caching off; width is a fraction of the screen width used by the
	 * listener to size the view.
	 */
	@SuppressWarnings("deprecation")
	private void addBitmap(String imageUrl, ImageView img, final float width) {
		if (img != null) {
			DisplayImageOptions commodityDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_banner_loading)
					.showImageForEmptyUri(R.drawable.icon_banner_expect)
					.showImageOnFail(R.drawable.icon_banner_loading)
					.cacheOnDisk(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.build();
			TicketsImageLoadingListener tickets = new TicketsImageLoadingListener(width);
			// Assigned right after construction and before displayImage, since onLoadingComplete
			// dereferences weak without a null check on the reference itself; the weak reference
			// avoids holding the ImageView strongly.
			tickets.weak = new WeakReference<ImageView>(
					img);
			ImageLoader.getInstance().displayImage(imageUrl, img,
					commodityDisplayImageOptions,
					tickets);
		}
	}

	class TicketsImageLoadingListener implements ImageLoadingListener {
		WeakReference<ImageView> weak;
		float mwidth;

		public TicketsImageLoadingListener(float mwidth) {
			this.mwidth = mwidth;
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingComplete(String arg0, View view, Bitmap loadedImage) {
			if (weak.get() != null && loadedImage != null) {
				weak.get().setScaleType(ImageView.ScaleType.FIT_XY);
				// Example: dmwidth 1080 and mwidth 0.5 give w = 540; a 200x100 bitmap then gives
				// height (540/200)*100 = 270. The callback view's layout params are edited and set
				// on the referenced ImageView.
				int w = (int) (dmwidth * mwidth);
				float height = ((float) w / loadedImage.getWidth())
						* loadedImage.getHeight();
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = (int) height;
				lp.width = w;
				weak.get().setLayoutParams(lp);
			}
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	}
}
