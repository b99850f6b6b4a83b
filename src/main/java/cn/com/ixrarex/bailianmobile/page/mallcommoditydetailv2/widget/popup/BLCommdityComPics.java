/*
 * Shows the pictures of one review in a bottom-anchored dialog: a ViewPager pages through the
 * image URLs, a counter tracks the current page and the review text sits below. The constructor
 * stores the review and its picture list; onCreate builds the views, wires the pager adapter and
 * the page listener that updates the counter, and the close button dismisses the dialog.
 * PicsAdapter creates one ImageView per page and lets ImageLoader fetch it.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLGoodsComDetails;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品内页,评论晒单图片页：一条评论的图片逐张翻看，下方是评论内容。
 */
public class BLCommdityComPics extends Dialog {

	private Context context;
	private BLGoodsComDetails.Rows row;
	private List<BLGoodsComDetails.Rows.Pictures> pictures;
	private TextView index;

	public BLCommdityComPics(Context context, BLGoodsComDetails.Rows row) {
		super(context, R.style.selct_sp_style);
		this.context = context;
		this.row = row;
		// A null picture list is swapped for an empty one, so getCount and showIndex never see
		// null; the dialog then shows no pages and "0/0".
		this.pictures = row.getPictures() != null ? row.getPictures() : new ArrayList<BLGoodsComDetails.Rows.Pictures>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_com_pics);

		// The dialog is pinned to the bottom edge and stretched to full width by changing the
		// window attributes in place.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		index = (TextView) findViewById(R.id.pics_index);
		TextView comment = (TextView) findViewById(R.id.pics_comment);
		// An empty or null review text is replaced by a fixed praise string so the text area is
		// never blank.
		comment.setText(TextUtils.isEmpty(row.getComments()) ? "好评！" : row.getComments());
		ViewPager pager = (ViewPager) findViewById(R.id.pics_pager);
		pager.setAdapter(new PicsAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The first page never fires onPageSelected, so the counter is set once by hand; without
		// this it would stay empty until the user swipes.
		showIndex(0);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 页码，如 "1/3"；没有图片时为 "0/0" */
	private void showIndex(int position) {
		// For the second of five pictures, position 1 gives "2/5".
		index.setText((pictures.isEmpty() ? 0 : position + 1) + "/" + pictures.size());
	}

	private class PicsAdapter extends PagerAdapter {

		/**
		 * RGB_565 uses two bytes per pixel instead of four, and power-of-two sampling decodes
		 * large pictures at a reduced size, which keeps memory low while paging; the disk cache
		 * avoids downloading the same picture twice.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_banner_loading)
				.showImageForEmptyUri(R.drawable.icon_banner_expect)
				.showImageOnFail(R.drawable.icon_banner_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for every page the pager asks for; destroyItem removes it
			// again, so nothing is reused.
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(pictures.get(position).getUrl(), view, options);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
