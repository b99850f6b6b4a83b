/*
 * Lists the shops in one indoor venue that have a coupon or an activity, and lets the user pick
 * one to return to the caller. init reads the city, indoor and mid extras, loads the marketing
 * JSON file named by mid, and opens localdata.db under the map path through a PromotionManager.
 * Each store entry is resolved in two steps: the database gives its place number, and the map
 * instance from IndoorMapActivity gives the space id, name, floor and centre. Only shops that end
 * up with a non-blank name reach the adapter. The manager opened in init is closed and cleared in
 * onDestroy, and pulling the list only resets its header or footer.
 */
package com.qualatra.bl.indoor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.CrashHandler;
import com.qualatra.bl.common.ProgressUtil;
import com.qualatra.bl.common.PromotionManager;
import com.qualatra.bl.indoordata.IHighLightListener;
import com.qualatra.bl.indoordata.IndoorHelper;
import com.qualatra.bl.indoordata.RefreshListV;
import com.qualatra.bl.support.CouponActivity;
import com.qualatra.bl.support.IbmStoredInfo;
import com.qualatra.bl.support.Marketinginfo;
import com.qualatra.bl.support.Shop;
import com.qualatra.bl.view.PullScrollView;
import com.qualatra.nimapapi.geometry.SpaceResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndoorPromotionActivity  extends Activity implements  OnClickListener, PullScrollView.OnPullListener, RefreshListV<Shop>{
	View linear;
	ListView lv;
	private PullScrollView pullScrollView;
	private IndoorPromotionAdapter indoorPromotionAdapter;
	private ImageView iv_cancel;
	private Marketinginfo marketinfo;
	/**
	 * Stays null unless init finds the database file, and onDestroy sets it back to null after
	 * closing, so a later check sees no open manager.
	 */
	private PromotionManager manager = null;
	
	/**
	 * These defaults are overwritten in init by the intent extras, which are null when the caller
	 * did not supply them.
	 */
	String reqCityId = "";
	String reqIndoorId = "-1";
	String mid = "-1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.nav_indoor_promotion);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		init();	
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(manager!=null){
			try{
				manager.closedatabase();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			manager = null;
		}
	}
	public void init() {
		
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);
		
		pullScrollView = (PullScrollView) findViewById(R.id.scroll_search);
		linear = this.getLayoutInflater().inflate(R.layout.nav_list, null);
		lv = (ListView) linear.findViewById(R.id.lv);
		pullScrollView.addBodyView(linear);
		pullScrollView.setOnPullListener(this);
		
		// The returned intent always carries type 1 and result code 1, whatever type the tapped
		// row holds, and the activity finishes right after.
		indoorPromotionAdapter = new IndoorPromotionAdapter(this,mid,new IHighLightListener() {
			
			@Override
			public void highlight(String id, String name, int type) {
				Intent intent=new Intent();
		    	intent.putExtra("id", id);
		    	intent.putExtra("type",1);
		    	IndoorPromotionActivity.this.setResult(1, intent);
				finish();
				
			}
		});
		lv.setAdapter(indoorPromotionAdapter);
		
		reqCityId = getIntent().getStringExtra("reqCityId");
		reqIndoorId = getIntent().getStringExtra("reqIndoorId");
		mid = getIntent().getStringExtra("mid");
		
		// The marketing text comes from the file keyed by mid, so mid must be read from the intent
		// before this call.
		String marketInfo = parseCouponActivity();
		marketinfo = CommonUtil.g.fromJson(marketInfo, Marketinginfo.class);
		
		String dbpath = IndoorHelper.getMapPath(this, reqCityId, reqIndoorId)+"/localdata.db";
        try{
        	File file = new File(dbpath);
        	// Without the database file the manager stays null, and the loop below then skips
        	// every store, which leads to an empty list and the no-shop toast.
        	if(file.exists() && manager ==null){
		        manager =new PromotionManager();
		        manager.opendatabase(dbpath);
        	}
        }catch (Exception e) {
        	e.printStackTrace();
		}
        
		
        List<Shop> list = new ArrayList<Shop>();
        // A null marketinfo skips the loop entirely and hands an empty list to setAdapterData.
        if(marketinfo!=null){
        for(Map.Entry<String, CouponActivity> m:marketinfo.storeList.entrySet()){
        	
        	// 无数据库时无法查询店铺信息
        	if(IndoorMapActivity.getMapInstance()==null || manager==null){
        		continue;
        	}
        	// The store-list key is used as the tenant id, both for this lookup and as
        	// shop.telantid.
        	IbmStoredInfo info = manager.getStoredInfoFromTelantId(m.getKey());
        	// A store with no database record or a blank place number cannot be located on the
        	// map, so it is left out.
        	if(info == null ||(info != null&& CommonUtil.isBlank(info.placeNo))){
        		continue;
        	}
	        // Only the first space id is used: if the place number maps to [12, 40], the shop
	        // points at space 12.
	        List<Integer> ids = IndoorMapActivity.getMapInstance().getSpaceIDsByCode(info.placeNo);
			if(ids==null||(ids!=null&&ids.size()<1)){
				continue;
			}
			int spaceid = ids.get(0);
	        SpaceResult space = IndoorMapActivity.getMapInstance().getSpaceInfoByID(spaceid);
				
			
			Shop shop = new Shop();
			shop.type = 0;
			shop.spaceid = spaceid;
			shop.placeNo = info.placeNo;
			shop.telantid = m.getKey();
			shop.couponHas = m.getValue().couponHas;
			shop.ActivityHas = m.getValue().ActivityHas;
			shop.classcode = "";
			// When the map has no info for the space, shopname stays unset and the check below
			// drops the shop.
			if(space!=null){
				shop.shopname = space.getName();
				
		        // The floor name comes from the current building's floor with the space's floor
		        // number.
		        shop.floorname = IndoorMapActivity.getMapInstance().getCurBuilding().getFloorByNumber(space.getFloorNumber()).getName();
				shop.x = space.getCenterX();
				shop.y = space.getCenterY();
			}
			if(!CommonUtil.isBlank(shop.shopname)){
				list.add(shop);
			}
        }
        }
		setAdapterData(list);

	}
	//读取营销信息 JSON 文件
	private String parseCouponActivity(){
		String dir = CommonUtil.getAppPath(getApplicationContext());
		
		// The file sits under the app path, for example mid "88" gives
		// <appPath>/mht_bl/marketinginfo/88.json.
		String couponActivityPath = dir+File.separator+"mht_bl"+File.separator+"marketinginfo"+File.separator+mid+".json";
		String marketInfo = IndoorHelper.readJsonFile(couponActivityPath);
		return marketInfo;
	}
	
	@Override
	public void onClick(View v) {
		if (R.id.iv_cancel == v.getId()) {
			finish();
		} 

	}
	@Override
	public void refresh() {
		stopRefresh();
	}
	@Override
	public void loadMore() {
		stopLoadMore();
	}
	@Override
	public void onNetError() {
		
	}
	@Override
	public void setAdapterData(List<Shop> sl) {
		// The list is shown only when there is data, and the progress indicator is hidden in both
		// branches.
		if (null != sl && sl.size() > 0) {
			pullScrollView.setVisibility(View.VISIBLE);
			indoorPromotionAdapter.setData(sl);

		} else {
			CommonUtil.showToast(this, "没有符合的店铺！");

		}
		ProgressUtil.hide();

	}

	@Override
	public void stopLoadMore() {
		pullScrollView.setfooterViewReset();
	}
	@Override
	public void stopRefresh() {
		pullScrollView.setheaderViewReset();
	}
	@Override
	public void setLoadMoreEnable(boolean enable) {
		pullScrollView.setfooterViewGone(enable);
	}
	/**
	 * Left empty, so refresh availability is never changed from here.
	 */
	@Override
	public void setRefreshEnable(boolean enable) {
	}

}
