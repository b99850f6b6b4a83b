/*
 * Drives a shopping home screen with a tab row: an ad slider, a recommendation list and a paged
 * grid of hot goods on the home tab, and per-category pages behind the other tabs. onCreate runs
 * init (views), initCache (restores the disk-cached home ads and recommendations) and initListener
 * (registers three view-model event listeners and fires the first requests), in that order.
 * Replies arrive as events and write into the adapters, into cacheList (one GlobalBuyTwoLevelCache
 * per visited tab, index 0 for home) and into the disk cache. Tab clicks in ClassOnClickListener
 * read and refill that shared state: page, json_categoryid, categoryid and the view model's
 * category and resource ids.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.Categorys;
import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.GlobalBuyClassificationEntity;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter.GlobalBuyHotGoodsAdapter;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter.GlobalBuyRecommendAdapter;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.adapter.SliderViewPagerAdapter;
import cn.com.ixrarex.bailianmobile.page.globalBuyTwoCategory.GlobalBuyTwoAdapter;
import cn.com.ixrarex.bailianmobile.page.globalBuyTwoCategory.GlobalBuyTwoLevelCache;
import cn.com.ixrarex.bailianmobile.utils.GlobalBuyUtil;
import cn.com.ixrarex.bailianmobile.utils.SelfAdaptionImageLoadingListener;
import cn.com.ixrarex.bailianmobile.view.AutoSizeListView;
import cn.com.ixrarex.bailianmobile.view.blpull.BLPullToRefreshScrollView;
import cn.com.ixrarex.bailianmobile.view.blpull.BLScrollView;
import cn.com.ixrarex.bailianmobile.view.control.AutoSizeGridView;
import cn.com.ixrarex.bailianmobile.view.widget.search.BLSearchView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel.BLViewModelResultStatus;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.cache.BLDiskCache;
import cn.com.ixrarex.data.entity.BLGoods;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLResourceItem;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 全球购控制器
 * @See GlobalBuyTwoAdapter
 * 首页控制器分为两部分：
 * 一部分是全球购首页（HOMEPAGE_CATALOG），轮播广告为可变资源位20160801，
 * 	 推荐列表为可变资源位20160802的对应集合，每条记录需要使用商品列表接口调取数据;
 * 一部分为全球购二级分页，分为四类，分别使用TWOPAGE1_CATALOG~TWOPAGE4_CATALOG表示。
 * 
 */
public class GlobalBuyController extends NativePage implements View.OnClickListener,BLScrollView.ScrollListener{
	/**
	 * Also serves as the disk-cache key under which the home page's GlobalBuyLocalCache is saved
	 * and read.
	 */
	private String TAG="globalbuycontroller";
	private GlobalBuyViewModel viewModel;
	/**
	 * Given to the view model for its replies and used to defer listener removal; onDestroy drops
	 * whatever is still queued on it.
	 */
	private Handler handler=new Handler();
	private BLSearchView searchView;
	
	private RelativeLayout advertisement;
	private ViewPager globalbuy_ad_slider;
	private CirclePageIndicator indicator;

	private BLPullToRefreshScrollView mPullRefreshScrollView;
	private BLScrollView blScrollView;
	private GridView mGvHotGoods;
	/**
	 * Next hot-goods page to request, with ten items per page: it starts at 1, grows by one on
	 * each successful reply and is recomputed from the item count on a tab switch.
	 */
	private int page=1;
	/**
	 * Shop id of the second-level tab being shown; getResourcesID and the tab listener overwrite
	 * it before it reaches the view model.
	 */
	private String categoryid=GlobalBuyUtil.getGlobalBuyUtil().HOMEPAGE_CATALOG;
	/**
	 * Category id of the tab on screen; it selects which cacheList entry receives goods and
	 * resources from replies.
	 */
	private String json_categoryid=GlobalBuyUtil.getGlobalBuyUtil().HOMEPAGE_CATALOG;
	private LinearLayout top_class_title,class_title;
	private List<GlobalBuyClassificationEntity> list;
	private LinearLayout two_page;
	private AutoSizeGridView form_view;
	private AutoSizeListView recommend_layout;
	private ImageView img_shop;
	
	private BLDiskCache cache;
	/**
	 * Index 0 is the home entry added in init; an entry for a second-level tab is appended the
	 * first time that tab is opened.
	 */
	private List<GlobalBuyTwoLevelCache> cacheList=new ArrayList<GlobalBuyTwoLevelCache>();
	private GlobalBuyLocalCache gLocalCache;
	private GlobalBuyRecommendAdapter adapter;
	
	/**
	 * Set when the recommendation adapter was filled from disk, so the first fresh recommendation
	 * reply clears those old rows before adding its own.
	 */
	private boolean isClear=false;
	private int goodcounts=0;
	/**
	 * Left padding of each tab, one fifteenth of the screen width, e.g. 1080 px gives 72 px.
	 */
	private int padding=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取屏幕的宽来设置间距
		padding=getResources().getDisplayMetrics().widthPixels/15;
		setContentView(R.layout.activity_globalbuy_home);
		init();
		initCache();
		initListener();
	}
	
	/**
	 * With nothing cached the recommendation list starts empty; otherwise the cached ads and rows
	 * are shown at once and isClear is set so live data replaces them.
	 */
	private void initCache(){
		cache=new BLDiskCache(this);
		gLocalCache=(GlobalBuyLocalCache) cache.data(TAG);
		if(gLocalCache==null){
			gLocalCache=new GlobalBuyLocalCache();
			adapter=new GlobalBuyRecommendAdapter(this, new ArrayList<BLResourceItem>(), new HashMap<BLResourceItem, List<List<BLGoods>>>());
		}else{
			advertisement.setVisibility(View.VISIBLE);
			isClear=true;
			globalbuy_ad_slider.setAdapter(new SliderViewPagerAdapter(GlobalBuyController.this,gLocalCache.getAdvList(),globalbuy_ad_slider));
			// The dot indicator is not attached when there is exactly one slide.
			if(gLocalCache.getAdvList().size()!=1)
				indicator.setViewPager(globalbuy_ad_slider);
			adapter=new GlobalBuyRecommendAdapter(this, gLocalCache.getmList(), gLocalCache.getMap());
		}
		recommend_layout.setAdapter(adapter);
	}
	
	/**
	 * Registers handlers for the hot-goods, resource and category replies, then starts the three
	 * home requests; the category id is set to the home shop first so page 1 of goods is for the
	 * home tab.
	 */
	private void initListener(){
		viewModel=new GlobalBuyViewModel(handler);
		viewModel.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().HOMEPAGE_SHOP);
		viewModel.addEventLisenter(GlobalBuyViewModel.SEARCHBYKEYWORD, new BLViewModelEventListener(){
			@Override
			public void onEvent(String event, BLViewModel model,
					BLViewModelResultStatus status, Object extra) {
				// The pull indicator is released on every reply, whatever its status, so a failed
				// load does not leave it spinning.
				mPullRefreshScrollView.onRefreshComplete();
				if (BLViewModelResultStatus.SUCCESS.equals(status) && extra instanceof List) {
					// The page advances only on a successful result with a row list, so the next
					// pull asks for the following page.
					page++;
					List<List<BLGoods>> goods=(List<List<BLGoods>>) extra;
					GlobalBuyHotGoodsAdapter godAdapter=(GlobalBuyHotGoodsAdapter) mGvHotGoods.getAdapter(); 
					godAdapter.addAll(goods);
					godAdapter.notifyDataSetChanged();
					// The grown goods list is stored on the visible tab's cache entry so switching
					// back to that tab restores it without refetching.
					for(int i=0;i<cacheList.size();i++){
						GlobalBuyTwoLevelCache cache=cacheList.get(i);
						if(json_categoryid.equals(cache.getJson_categoryid()))
							cache.setGoods(godAdapter.getGoodslist());
					}
				} 
			}
		});
		viewModel.addEventLisenter(GlobalBuyViewModel.QUERYADDEPLOY, new BLViewModelEventListener(){
			@Override
			public void onEvent(String event, BLViewModel model,
					BLViewModelResultStatus status, Object extra) {
				// Each resource in the reply is routed by id: the carousel, the recommendation
				// list, or anything else (second-level resources), which goes to initResource with
				// the whole list.
				if (BLViewModelResultStatus.SUCCESS.equals(status) && extra != null) {
					List<BLResource> blResource=(List<BLResource>) extra;
					HashMap<String, List<List<BLGoods>>> map=new HashMap<String, List<List<BLGoods>>>();
					
					for (int i = 0; i < blResource.size(); i++) {
						BLResource resource=blResource.get(i);
						//可变资源位20160801：轮播广告
						if(20160801l == resource.getResourceId()){
							List<BLResourceItem> AdvList=resource.getAdvList();
							// Caps the slider at five slides; seven items lose the last two.
							while(AdvList.size()>5){
								AdvList.remove(AdvList.size()-1);
							}
							// The whole reply list is kept on the visible tab's entry; a later
							// click on the home tab builds the slider from the ad list of its
							// first resource.
							for(int k=0;k<cacheList.size();k++){
								GlobalBuyTwoLevelCache cache=cacheList.get(k);
								if(json_categoryid.equals(cache.getJson_categoryid()))
									cache.setBlResource(blResource);
							}
							advertisement.setVisibility(View.VISIBLE);
							globalbuy_ad_slider.setAdapter(new SliderViewPagerAdapter(GlobalBuyController.this,AdvList,globalbuy_ad_slider));
							if(AdvList.size()!=1)
								indicator.setViewPager(globalbuy_ad_slider);
							// The trimmed carousel is also persisted so the next launch can show
							// it before any reply.
							gLocalCache.setAdvList(AdvList);
							saveCache();
						}else if(20160802l == resource.getResourceId()){
							//可变资源位20160802：推荐商品列表
							initResource20160802(resource.getAdvList());
						}else{
							// initResource runs once for each such resource and each time scans
							// the full list against the view model's id1 and id2.
							for(int k=0;k<cacheList.size();k++){
								GlobalBuyTwoLevelCache cache=cacheList.get(k);
								if(json_categoryid.equals(cache.getJson_categoryid()))
									cache.setBlResource(blResource);
							}
							initResource(blResource);
						}
					}
				}
			}
		});
		viewModel.addEventLisenter(GlobalBuyViewModel.DOSEARCHCATEGORY, new BLViewModelEventListener(){
			@Override
			public void onEvent(String event, BLViewModel model,
					BLViewModelResultStatus status, Object extra) {
				// After both tab rows are built, the pinned row's window y is recorded, and only
				// then is the scroll listener attached, since onScroll compares against that y.
				if (BLViewModelResultStatus.SUCCESS.equals(status) && extra != null) {
					list=(List<GlobalBuyClassificationEntity>) extra;
					GlobalBuyUtil.getGlobalBuyUtil().setClassList(list);
					initClassTitle(class_title, list);
					initClassTitle(top_class_title, list);
					int [] xy=new int[2];
					top_class_title.getLocationInWindow(xy);
					top_class_title_y=xy[1];
					blScrollView.setScrollListener(GlobalBuyController.this);
				}
			}
		});
		
		viewModel.doglobalBuyClassification();
		viewModel.doGetHotGoods(page);
		viewModel.doGetResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160801,GlobalBuyUtil.getGlobalBuyUtil().Resources_20160802);
	}
	
	private void saveCache(){
		// Overwrites the disk entry under TAG with the current gLocalCache and the current time.
		cache.save(TAG, gLocalCache, "", System.currentTimeMillis());
	}
	
	/**
	 * Builds one tab row: child 0 is the home tab (blank entity, position 0, underline shown as
	 * selected), followed by one child per category at position i+1. Both rows are built from the
	 * same list, so a child's index equals its listener position, which ClickView relies on to
	 * highlight the same tab in both rows.
	 */
	private void initClassTitle(final LinearLayout layout,List<GlobalBuyClassificationEntity>mList){
		View view=LayoutInflater.from(GlobalBuyController.this).inflate(R.layout.class_item_layout, layout,false);
		TextView tv=(TextView) view.findViewById(R.id.name);
		tv.setText(getString(R.string.selected));
		View line=view.findViewById(R.id.line);
		// makeMeasureSpec(0, 0) is an UNSPECIFIED spec, so the text measures at its natural width
		// and the underline is set to that width.
		int with=View.MeasureSpec.makeMeasureSpec(0, 0);
		int hight=View.MeasureSpec.makeMeasureSpec(0, 0);
		tv.measure(with, hight);
		ViewGroup.LayoutParams params=line.getLayoutParams();
		params.width=tv.getMeasuredWidth();
		line.setLayoutParams(params);
		line.setVisibility(View.VISIBLE);
		ClassOnClickListener cListener=new ClassOnClickListener(new GlobalBuyClassificationEntity(), 0);
		view.setOnClickListener(cListener);
		layout.addView(view);
		for(int i=0;i<mList.size();i++){
			View View_add=getClassView(mList.get(i),layout);
			// The category id tag is what onRestart matches against to re-select a tab.
			View_add.setTag(mList.get(i).getCategoryId());
			ClassOnClickListener classOnClickListener=new ClassOnClickListener(mList.get(i), i+1);
			View_add.setOnClickListener(classOnClickListener);
			layout.addView(View_add);
		}
	}
	
	/**
	 * For each recommendation item with an image URL: preloads the image, registers a listener
	 * keyed by item.toString(), and requests the first five goods of the item's jump category.
	 * Items without a URL are removed, and j-- keeps the loop on the item that slides into the
	 * freed slot: for [A(no URL), B], A goes at j=0, j becomes -1 then 0, and B is read next.
	 */
	private void initResource20160802(final List<BLResourceItem> AdvList){
		// Page size 5 applies only to these requests; the end of the method restores size 10 and
		// the home shop id so later hot-goods paging uses home values.
		viewModel.setSize(5);
		int j=0;
		for(j=0;j<AdvList.size();j++){
			final BLResourceItem item=AdvList.get(j);
			if(TextUtils.isEmpty(item.getMediaUrl()))
				AdvList.remove(j--);
			else{
				ImageLoader.getInstance().loadImage(item.getMediaUrl(),new ImageLoadingListener(){
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,Bitmap arg2) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
						// An item whose image fails to load is dropped from the list, so it gets
						// no row once the list is handed to the adapter.
						for(int k=0;k<AdvList.size();k++){
							if(AdvList.get(k).equals(item))
								AdvList.remove(item);
						}
					}
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
				});
				viewModel.addEventLisenter(item.toString(),new BLViewModelEventListener(){
					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModelResultStatus status, Object extra) {
						// A success with a row list adds the goods at the item's current index,
						// first clearing disk-seeded rows if isClear is set. A success with "null"
						// or null, or a FAILED status with "FAILED", drops the item instead.
						goodcounts++;
						if (BLViewModelResultStatus.SUCCESS.equals(status) && extra != null && extra instanceof List){
							List<List<BLGoods>>good=(List<List<BLGoods>>) extra;
							for(int k=0;k<AdvList.size();k++)
							if(AdvList.get(k).toString().equals(event)){
								if(isClear){
									adapter.clear();
									isClear=false;
								}
								adapter.add(item, good,k);
							}
						}else if(BLViewModelResultStatus.SUCCESS.equals(status) && "null".equals(extra)){
							for(int k=0;k<AdvList.size();k++){
								if(AdvList.get(k).toString().equals(event))
									AdvList.remove(item);
							}
						}else if(BLViewModelResultStatus.SUCCESS.equals(status) && extra==null){
							for(int k=0;k<AdvList.size();k++){
								if(AdvList.get(k).toString().equals(event))
									AdvList.remove(item);
							}
						}else if(BLViewModelResultStatus.FAILED.equals(status) && "FAILED".equals(extra)){
							for(int k=0;k<AdvList.size();k++){
								if(AdvList.get(k).toString().equals(event))
									AdvList.remove(item);
							}
						}
						// Once every remaining item has a goods entry, the adapter adopts AdvList
						// as its row order: with four items and one dropped, the third successful
						// reply makes the map size 3 and the list is set.
						if(adapter.getMap().size()==AdvList.size())
							adapter.setmList(AdvList);
						// The rows are persisted when the adapter's row count matches its map of
						// goods.
						if(adapter.getCount()==adapter.getMap().size()){
							gLocalCache.setmList(adapter.getmList());
							gLocalCache.setMap(adapter.getMap());
							saveCache();
						}
						// Each listener handles one reply and then unregisters, once the event's
						// listener list is no longer being iterated.
						final BLViewModelEventListener self=this;
						handler.post(new Runnable(){
							@Override
							public void run() {
								viewModel.removeEventLisenter(event, self);
							}
						});
					}
				});
				// The category is set just before each request because doGetHotGoods sends the
				// view model's current category.
				viewModel.setCategoryid(item.getJumpId());
				viewModel.doGetHotGoods(1,item.toString());
			}
		}
		viewModel.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().HOMEPAGE_SHOP);
		viewModel.setSize(10);
	}
	
	/**
	 * Builds an unselected tab: grey text, hidden underline sized to the trimmed name, and the
	 * shared left padding.
	 */
	private View getClassView(GlobalBuyClassificationEntity entity,LinearLayout layout){
		View view=LayoutInflater.from(GlobalBuyController.this).inflate(R.layout.class_item_layout, layout,false);
		TextView tv=(TextView) view.findViewById(R.id.name);
		tv.setText(entity.getCategoryName().trim());
		View line=view.findViewById(R.id.line);
		int with=View.MeasureSpec.makeMeasureSpec(0, 0);
		int hight=View.MeasureSpec.makeMeasureSpec(0, 0);
		tv.measure(with, hight);
		ViewGroup.LayoutParams params=line.getLayoutParams();
		params.width=tv.getMeasuredWidth();
		line.setLayoutParams(params);
		tv.setTextColor(Color.parseColor("#777777"));
		line.setVisibility(View.GONE);
		view.setPadding(padding, 0, 0, 0);
		return view;
	}
	
	/**
	 * Resets every tab in both rows to grey with hidden underline; ClickView then highlights the
	 * chosen one.
	 */
	private void noClickView(){
		for(int i=0;i<class_title.getChildCount();i++){
			View view=class_title.getChildAt(i);
			TextView tv=(TextView) view.findViewById(R.id.name);
			tv.setTextColor(Color.parseColor("#777777"));
			View line=view.findViewById(R.id.line);
			line.setVisibility(View.GONE);
		}
		for(int i=0;i<top_class_title.getChildCount();i++){
			View view=top_class_title.getChildAt(i);
			TextView tv=(TextView) view.findViewById(R.id.name);
			tv.setTextColor(Color.parseColor("#777777"));
			View line=view.findViewById(R.id.line);
			line.setVisibility(View.GONE);
		}
	}
	
	private void init(){
		indicator = (CirclePageIndicator)findViewById(R.id.globalbuy_ad_indicator);
		indicator.setFillColor(Color.parseColor("#2e3384"));
		indicator.setPageColor(Color.parseColor("#90efefef"));
		indicator.setStrokeWidth(0);
		advertisement=(RelativeLayout) findViewById(R.id.advertisement);
		form_view = (AutoSizeGridView)findViewById(R.id.form_view);
		two_page=(LinearLayout) findViewById(R.id.two_page);
		img_shop=(ImageView) findViewById(R.id.img_shop);
		top_class_title=(LinearLayout) findViewById(R.id.top_class_title);
		class_title=(LinearLayout) findViewById(R.id.class_title);
		recommend_layout=(AutoSizeListView) findViewById(R.id.recommend_layout);
		globalbuy_ad_slider=(ViewPager) findViewById(R.id.globalbuy_ad_slider);
		mGvHotGoods=(GridView) findViewById(R.id.globalbuy_gv_hotgoods);
		searchView=(BLSearchView) findViewById(R.id.search);
		mPullRefreshScrollView = (BLPullToRefreshScrollView) findViewById(R.id.globalbuy_pull_refresh_scrollview);
		// Only pull-up at the bottom is enabled; it loads the next page of goods.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pullup_to_loading));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pullup_to_loading));
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pullup_to_loading));
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<BLScrollView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<BLScrollView> refreshView) {
						// Pages hold ten items, so a non-zero count that is not a multiple of ten
						// means the last page was partial: 23 items gives remainder 3 and shows
						// the end labels, while 20 or 0 requests page `page`.
						if(mGvHotGoods.getAdapter().getCount()%10!=0&&mGvHotGoods.getAdapter().getCount()!=0){
							onListRefreshComplete();
							mPullRefreshScrollView.onRefreshComplete();
						}else{
							viewModel.doGetHotGoods(page);
						}
			}
		});
		blScrollView=mPullRefreshScrollView.getRefreshableView();
		
		GlobalBuyHotGoodsAdapter godAdapter=new GlobalBuyHotGoodsAdapter(this,new ArrayList<List<BLGoods>>());
		mGvHotGoods.setAdapter(godAdapter);
		
		searchView.setSearch(new BLSearchView.SearchListener(){
			@Override
			public void getShop(String shop,BLResourceItem item) {
				if (!TextUtils.isEmpty(shop)) {
					// JSONObject.quote escapes the keyword into a JSON string, and sort is sent as
					// null.
					String str = "{\"searchkey\":" + JSONObject.quote(shop) + ",\"sort\":null}";
					PageManager.getInstance().navigate(GlobalBuyController.this, "productshowlist", str);
				}else if (item != null) {
					new BLResourceItemClickHandler(GlobalBuyController.this, item).onClick(searchView);
				}
				// The search view is hidden after either outcome, including an empty keyword with
				// no item.
				searchView.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.return_img).setOnClickListener(this);
		findViewById(R.id.search_img).setOnClickListener(this);
		findViewById(R.id.classification_img).setOnClickListener(this);
		// Seeds the home entry at index 0, which the home-tab branch reads directly and the
		// second-level search skips.
		GlobalBuyTwoLevelCache cache=new GlobalBuyTwoLevelCache();
		cache.setJson_categoryid(json_categoryid);
		cacheList.add(cache);
	}

	@Override
	protected void onDestroy() {
		// Listeners and queued handler work are removed before the grid and pull-view fields are
		// set to null, since the reply handlers dereference both.
		viewModel.removeListner();
		handler.removeCallbacksAndMessages(null);
		mGvHotGoods.clearFocus();
		mGvHotGoods=null;
		mPullRefreshScrollView=null;
		searchView.deleteView();
		searchView=null;
		super.onDestroy();
	}
	
	
	/**
	 * Recycles each bitmap still held by its weak reference and not yet recycled; cleared
	 * references are skipped.
	 */
	static public void recyleBitmaps(ArrayList<WeakReference> bitmaps)  
	{  
	         Iterator<WeakReference> iter = bitmaps.iterator();  
	         while (iter.hasNext()) {  
	                WeakReference<Bitmap> item = (WeakReference) iter.next();   
	                Bitmap bitmap = item.get();   
	                if (null != bitmap && !bitmap.isRecycled())   
	                {   
	                     bitmap.recycle();   
	                }   
	             }     
	} 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.return_img:
				onBackPressed();
				break;
			case R.id.search_img:
				searchView.setVisibility(View.VISIBLE);
				break;
			case R.id.classification_img:
				PageManager.getInstance().navigate(this, "globalBuyCategory", null);
				break;
		}
	}
	@Override
	public void onBackPressed() {
        PageManager.getInstance().back(this);
	}

	@Override
	protected void onRestart() {
		// Clicks the tab whose tag equals the category stored in GlobalBuyUtil, rerunning the full
		// tab switch; the home tab has no tag, so it is not matched here.
		for(int i=0;i<class_title.getChildCount();i++){
			View view=class_title.getChildAt(i);
			if(GlobalBuyUtil.getGlobalBuyUtil().getNow_categoryid().equals(view.getTag())){
				view.performClick();
			}
		}
		super.onRestart();
	}
	/**
	 * Window y of the pinned tab row at the time the tabs were built; onScroll compares the inline
	 * row against it.
	 */
	private int top_class_title_y;
	/**
	 * Reused on every scroll event rather than allocating a new array each time.
	 */
	int[] xy=new int[2];
	@Override
	public void onScroll(int l, int t, int oldl, int oldt) {
		class_title.getLocationInWindow(xy);
		if(xy[1]>=top_class_title_y){
			if(top_class_title.getVisibility()!=View.GONE){
				top_class_title.setVisibility(View.GONE);
			}
		}else{
			if(top_class_title.getVisibility()!=View.VISIBLE){
				top_class_title.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Switches the pull footer to the end-of-list look with no spinner; initShopList restores the
	 * loading look.
	 */
	private void onListRefreshComplete(){
		mPullRefreshScrollView.getLoadingLayoutProxy().setTextColor(Color.parseColor("#999999"));
		mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.to_the_end));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.to_the_end));
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.to_the_end));
	}
	
	private void initShopList(){
		mPullRefreshScrollView.getLoadingLayoutProxy().setTextColor(Color.BLACK);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.loading));
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pullup_to_loading));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pullup_to_loading));
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pullup_to_loading));
	}
	
	/**
	 * Shows the subcategories of the category matching json_categoryid; if none matches, the grid
	 * keeps its previous adapter.
	 */
	private void initClassAdapter(){
		for(int i=0;i<list.size();i++){
			if(json_categoryid.equals(list.get(i).getCategoryId())){
				List<Categorys> mlist=list.get(i).getCategorys();
				form_view.setAdapter(new GlobalBuyTwoAdapter(GlobalBuyController.this,mlist));
				break;
			}
		}
	}
	
	/**
	 * Position 0 is the home tab; any other position opens a second-level page for its entity's
	 * category.
	 */
	class ClassOnClickListener implements android.view.View.OnClickListener{
		int position=0;
		private GlobalBuyClassificationEntity entity;
		public ClassOnClickListener(GlobalBuyClassificationEntity entity,int position){
			this.position=position;
			this.entity=entity;
		}
		@Override
		public void onClick(View v) {
			// A pull of the tab before ends here, as its reply is dropped (GlobalBuyViewModel).
			mPullRefreshScrollView.onRefreshComplete();
			blScrollView.fling(0);
        	blScrollView.scrollTo(0,0);
			noClickView();
			ClickView(position);
			// The cached-entry search starts at index 1 because index 0 is the home entry. A
			// revisited tab gets its goods, shop id and resources back from its entry; a first
			// visit creates an entry and fetches everything.
			if(position!=0){
				two_page.setVisibility(View.VISIBLE);
				recommend_layout.setVisibility(View.GONE);
				json_categoryid=entity.getCategoryId();
				initClassAdapter();
				for(int i=1;i<cacheList.size();i++){
					GlobalBuyTwoLevelCache cache=cacheList.get(i);
					if(json_categoryid.equals(cache.getJson_categoryid())){
						GlobalBuyHotGoodsAdapter godAdapter=(GlobalBuyHotGoodsAdapter) mGvHotGoods.getAdapter(); 
						godAdapter.setGoodslist(cache.getGoods());
						if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_CATALOG.equals(json_categoryid)){
							categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_SHOP;
						}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_CATALOG.equals(json_categoryid)){
							categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_SHOP;
						}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_CATALOG.equals(json_categoryid)){
							categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_SHOP;
						}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_CATALOG.equals(json_categoryid)){
							categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_SHOP;
						}
						viewModel.setCategoryid(categoryid);
						// The view model's resource ids are restored from the entry because
						// initResource matches resources against them.
						if(cache.getBlResource()!=null){
							viewModel.setId1(cache.getId1());
							viewModel.setId2(cache.getId2());
							initResource(cache.getBlResource());
						}else{
							getResourcesID(json_categoryid);
						}
						// Paging resumes from the cached count: 0 fetches page 1, 30 sets page 4
						// and waits for a pull, and 23 means the end is reached.
						if(godAdapter.getCount()==0){
							page=1;
							initShopList();
							viewModel.doGetHotGoods(page);
						}else if(godAdapter.getCount()%10==0){
							page=godAdapter.getCount()/10+1;
							initShopList();
						}else{
							onListRefreshComplete();
						}
						blScrollView.fling(0);
			        	blScrollView.scrollTo(0,0);
						return;
					}
				}
				// First visit: the goods grid is emptied and page 1 is requested with this tab's
				// shop and resource ids.
				GlobalBuyTwoLevelCache cache=new GlobalBuyTwoLevelCache();
				cache.setJson_categoryid(json_categoryid);
				cacheList.add(cache);
				
				initShopList();
				page=1;
				// This category id is replaced by the shop id inside setCategoryid before the
				// goods request is sent.
				viewModel.setCategoryid(entity.getCategoryId());
				GlobalBuyHotGoodsAdapter godAdapter=(GlobalBuyHotGoodsAdapter) mGvHotGoods.getAdapter();
				godAdapter.clear();
				setCategoryid(json_categoryid);
			}else{
				// Home tab: restores the home goods and paging state from cacheList entry 0 and
				// rebuilds the slider from the first stored resource, or hides the ad area when
				// none is stored.
				json_categoryid=GlobalBuyUtil.getGlobalBuyUtil().HOMEPAGE_CATALOG;
				recommend_layout.setVisibility(View.VISIBLE);
				two_page.setVisibility(View.GONE);
				viewModel.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().HOMEPAGE_SHOP);
				GlobalBuyTwoLevelCache cache=cacheList.get(0);
				GlobalBuyHotGoodsAdapter godAdapter=(GlobalBuyHotGoodsAdapter) mGvHotGoods.getAdapter();	
				godAdapter.setGoodslist(cache.getGoods());
				if(godAdapter.getCount()%10==0){
					page=godAdapter.getCount()/10+1;
					initShopList();
				}else{
					onListRefreshComplete();
				}
				if(cache.getBlResource()!=null&&!cache.getBlResource().isEmpty()){
					advertisement.setVisibility(View.VISIBLE);
					globalbuy_ad_slider.setAdapter(new SliderViewPagerAdapter(GlobalBuyController.this,cache.getBlResource().get(0).getAdvList(),globalbuy_ad_slider));
					indicator.setViewPager(globalbuy_ad_slider);
				}else{
					advertisement.setVisibility(View.GONE);
				}
				blScrollView.fling(0);
	        	blScrollView.scrollTo(0,0);
			}
		}
	}
	/**
	 * Holds a tab's name text and underline views.
	 */
	class TagViewHolder{
		TextView name;
		View line;
	}
	
	/**
	 * Highlights the tab at position in both rows; this relies on the rows having identical child
	 * order from initClassTitle.
	 */
	private void ClickView(int position){
		View top=top_class_title.getChildAt(position);
		TextView top_tv=(TextView) top.findViewById(R.id.name);
		top_tv.setTextColor(Color.parseColor("#333333"));
		View top_line=top.findViewById(R.id.line);
		top_line.setVisibility(View.VISIBLE);
        
		View view=class_title.getChildAt(position);
		TextView tv=(TextView) view.findViewById(R.id.name);
		tv.setTextColor(Color.parseColor("#333333"));
		View line=view.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A resource whose id equals the view model's id2 shows its first item as a tappable
	 * full-width banner. One matching id1 fills the slider, capped at five slides, or hides the ad
	 * area when it has no items. The page then scrolls to the top.
	 */
	private void initResource(List<BLResource>blResource){
		for(int i=0;i<blResource.size();i++){
			BLResource bResource=blResource.get(i);
			if(viewModel.getId2().equals(bResource.getResourceId().toString())
					&&bResource.getAdvList()!=null
					&&bResource.getAdvList().size()!=0){
				final BLResourceItem item=bResource.getAdvList().get(0);
				if(item!=null){
					img_shop.setVisibility(View.VISIBLE);
    				ImageLoader.getInstance().displayImage(item.getMediaUrl(), img_shop,new SelfAdaptionImageLoadingListener(getResources().getDisplayMetrics().widthPixels));
    				img_shop.setOnClickListener(new BLResourceItemClickHandler(this, item));
    			}else{
    				img_shop.setVisibility(View.GONE);
    			}
			}else if(viewModel.getId1().equals(bResource.getResourceId().toString())){
	    		List<BLResourceItem>alist=blResource.get(i).getAdvList();
	    		if(alist!=null&&alist.size()!=0){
	    			while(alist.size()>5){
	    				alist.remove(alist.size()-1);
	    			}
	    			advertisement.setVisibility(View.VISIBLE);
	    			ViewPager globalbuy_ad_slider = (ViewPager)findViewById(R.id.globalbuy_ad_slider);
	    			globalbuy_ad_slider.setAdapter(new SliderViewPagerAdapter(GlobalBuyController.this,alist,globalbuy_ad_slider));
	    			if(alist.size()!=1)
	    				indicator.setViewPager(globalbuy_ad_slider);
	    		}else{
	    			advertisement.setVisibility(View.GONE);
	    		}
			}
    	}
    	blScrollView.fling(0);
    	blScrollView.scrollTo(0,0);
	}
	
	/**
	 * Maps each second-level catalog to its shop id and requests that page's two resource
	 * positions; an unknown id leaves categoryid unchanged and requests nothing.
	 */
	private void getResourcesID(String str){
		if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_CATALOG.equals(str)){
			categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_SHOP;
			viewModel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160811,GlobalBuyUtil.getGlobalBuyUtil().Resources_20160812);
		}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_CATALOG.equals(str)){
			categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_SHOP;
			viewModel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160813,GlobalBuyUtil.getGlobalBuyUtil().Resources_20160806);
		}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_CATALOG.equals(str)){
			categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_SHOP;
			viewModel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160807,GlobalBuyUtil.getGlobalBuyUtil().Resources_20160808);
		}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_CATALOG.equals(str)){
			categoryid=GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_SHOP;
			viewModel.doGetTwoLevelResources(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160809,GlobalBuyUtil.getGlobalBuyUtil().Resources_20160810);
		}
	}
	
	/**
	 * getResourcesID must run first because it sets categoryid, which is then sent with the
	 * request for the current page of goods.
	 */
	private void setCategoryid(String str){
			getResourcesID(str);
			getResourcesPosition(str);
			viewModel.setCategoryid(categoryid);
			viewModel.doGetHotGoods(page);
	}
	
	/**
	 * Records the shop id and resource id pair on that tab's cache entry; a revisit reads the ids
	 * back into the view model before initResource.
	 */
	private void getResourcesPosition(String id){
		for(int i=0;i<cacheList.size();i++){
			GlobalBuyTwoLevelCache cache=cacheList.get(i);
			if(id.equals(cache.getJson_categoryid())){
				if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_CATALOG.equals(id)){
					cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE1_SHOP);
					cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160811);
					cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160812);
				}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_CATALOG.equals(id)){
					cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE2_SHOP);
					cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160813);
					cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160806);
				}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_CATALOG.equals(id)){
					cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE3_SHOP);
					cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160807);
					cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160808);
				}else if(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_CATALOG.equals(id)){
					cache.setCategoryid(GlobalBuyUtil.getGlobalBuyUtil().TWOPAGE4_SHOP);
					cache.setId1(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160809);
					cache.setId2(GlobalBuyUtil.getGlobalBuyUtil().Resources_20160810);
				}
			}
		}
	}
}
