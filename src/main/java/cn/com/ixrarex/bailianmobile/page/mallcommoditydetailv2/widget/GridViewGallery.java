/*
 * Shows a list of goods as ViewPager pages, each a three-column grid of up to six items, with a
 * row of dots marking the selected page. The goods constructor runs initView, initDots and
 * setAdapter in that order: initView finds the pager and dot container, initDots computes the page
 * count and builds the dots, and setAdapter builds one grid per page. currentIndex is shared
 * state: page changes update it, and item clicks use it to map a grid cell to a goods index before
 * opening that item's detail page.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.CommonDefines;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.adapter.ViewPagerGVItemAdapter;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.adapter.ViewPagerGridViewAdapter;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.data.entity.BLEveryOneBuying;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GridViewGallery extends LinearLayout {

	public static final String TAG = "GridViewGallery";
	private ViewPager viewPager;
	/**
	 * Items per page; with the three columns set in getViewPagerItem this gives two rows per page.
	 */
	private int pageItemCount = 6; // 每页展示的个数
	private List<View> list_Views; // viewpage展示的View集合
	private int viewPager_size; // 展示的页数
	private List<BLEveryOneBuying.Goods> goods;
	private Context context;
    //圆点容器
    private LinearLayout ll_dot;
    //圆点数组
    private ImageView[] dots;
    //当前索引
    private int currentIndex;
	
	/**
	 * Used when inflated from XML: goods stays null and only the layout is built, so no dots,
	 * pages or adapter are set up.
	 */
	public GridViewGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		goods = null;
		initView();
	}
	
	public GridViewGallery(Context context, List<BLEveryOneBuying.Goods> goods) {
		super(context);
		this.context = context;
		this.goods = goods;
		// Order matters: initDots needs ll_dot from initView, and setAdapter needs the
		// viewPager_size computed by initDots.
		initView();
		initDots();
		setAdapter();
	}
	
	private void setAdapter() {
		list_Views = new ArrayList<View>();
		for (int i = 0; i < viewPager_size; i++) {
			list_Views.add(getViewPagerItem(i));
		}
		viewPager.setAdapter(new ViewPagerGridViewAdapter(list_Views));
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.evbuying_layout, null);
		viewPager = (ViewPager) view.findViewById(R.id.evbuying_vp);
		ll_dot =(LinearLayout)view.findViewById(R.id.evbuying_dots);
        addView(view);
	}

	/**
	 * @Title: initDots
	 * @Description: 设置下方小点的
	 * @return: void
	 */
    private void initDots() {
        // 根据商品数量计算一共需要多少页GridView
    	viewPager_size = (goods.size() % pageItemCount == 0) ? (goods.size() / pageItemCount)
				: (goods.size() / pageItemCount + 1);

        // viewPager_size is the ceiling of goods.size() / pageItemCount: 13 goods give 13 / 6 + 1
        // = 3 pages, 12 give 2, and 0 give 0, which skips all dot setup.
        if(viewPager_size > 0){
        	ll_dot.removeAllViews();
        	// A single page hides the dot row; with more pages, one unselected dot with 10-pixel
        	// side margins is added per page.
        	if(1 == viewPager_size){
				ll_dot.setVisibility(View.GONE);
			}else if(1 < viewPager_size){
				ll_dot.setVisibility(View.VISIBLE);
	        	for(int j = 0; j < viewPager_size; j++){
	        		ImageView image = new ImageView(context);
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
            				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
	        		params.setMargins(10, 0, 10, 0);
	        		image.setBackgroundResource(R.drawable.cursor_unselected);
	        		ll_dot.addView(image, params);
	        	}
			}
        }
        
        // The dots array and the page listener exist only when there is more than one page, so
        // setCurDot is only reached once dots is filled.
        if(viewPager_size > 1){
			//初始化圆点数组
			dots = new ImageView[viewPager_size];
			for (int i = 0; i < viewPager_size; i++) {
				dots[i] = (ImageView) ll_dot.getChildAt(i);
			}
			//初始化当前索引
			currentIndex = 0;
			dots[currentIndex].setBackgroundResource(R.drawable.cursor_selected);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int arg0) {
					setCurDot(arg0);
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}
	}

	/**
	 * @Title: setCurDot
	 * @Description: 设置当前的小点的位置
	 * @param positon
	 * @return: void
	 */
	private void setCurDot(int positon) {
		// Ignores out-of-range positions and reselection of the current page; otherwise it clears
		// every dot, marks the new one and stores the position in currentIndex, which item clicks
		// also read.
		if (positon < 0 || positon > viewPager_size - 1 || currentIndex == positon) {
			return;
		}
		for (int i = 0 ; i < dots.length ; i++) {
			dots[i].setBackgroundResource(R.drawable.cursor_unselected);
		}
		dots[positon].setBackgroundResource(R.drawable.cursor_selected);
		
		currentIndex = positon;
	}

	// 每页的View
	private View getViewPagerItem(int index) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.evbuying_viewpage_gridview, null);
		GridView gv = (GridView) view.findViewById(R.id.vp_gv);
		gv.setNumColumns(3);
		// Each page gets its own adapter, built from the full goods list, its page index and
		// pageItemCount.
		ViewPagerGVItemAdapter myAdapter = new ViewPagerGVItemAdapter(context, goods, index,pageItemCount);
		gv.setAdapter(myAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The goods index is currentIndex * pageItemCount + position: tapping the second
				// cell while currentIndex is 1 gives 1 * 6 + 1 = 7.
				int index = currentIndex * pageItemCount;
				if(goods.get(index + position) != null){
					int curPosition = position + currentIndex * pageItemCount;
					//埋点
					DigitalAnalyUtils.getInstance().setSourcePageLocationType("2");
					DigitalAnalyUtils.getInstance().setSourcePageLocationID(goods.get(curPosition).getApi());
					DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(goods.get(curPosition).getMethod());
					// The detail page receives the item's sid, url, sale price and sales name as a
					// JSON string; context must be an Activity for the cast.
					JsonObject jo = CommonDefines.genGoodDetailViewParams(goods.get(curPosition).getSid(),
							goods.get(curPosition).getUrl(),goods.get(curPosition).getSale_price(),
							goods.get(curPosition).getGoods_sales_name());
					PageManager.getInstance().navigate((Activity) context, "mallcommoditydetailv2", jo.toString());
				}
			}
		});
		return gv;
	}
}
