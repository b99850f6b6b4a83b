/*
 * Shows the search results for a keyword passed in by the caller and returns the user's choice.
 * init reads the keyword and type extras, sets up the list and starts an IndoorSearchP search,
 * which reports back through setAdapterData or onNetError. Tapping a row returns its id and type
 * with result code 1, the map button returns the keyword with result code 2, and tapping the
 * search field just finishes.
 */
package com.qualatra.bl.indoor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.CrashHandler;
import com.qualatra.bl.common.ProgressUtil;
import com.qualatra.bl.indoordata.IHighLightListener;
import com.qualatra.bl.indoordata.IndoorSearchP;
import com.qualatra.bl.indoordata.RefreshListV;
import com.qualatra.bl.support.Shop;
import com.qualatra.bl.view.PullScrollView;

import java.util.List;

public class IndoorResultActivity  extends Activity implements  OnClickListener, PullScrollView.OnPullListener, RefreshListV<Shop>{

	private IndoorSearchAdapter indoorSearchAdapter;
	private ImageView iv_cancel;
	private EditText search_txt;
	private Button map_but;
	private IndoorSearchP _searchP;
	
	View linear;
	ListView lv;
	private PullScrollView pullScrollView;
	private String keyword="";

	/**
	 * The default 3 is also used when the caller passes no type extra.
	 */
	private int type=3;
	/**
	 * Stays 0 in this class, and the same value goes to the search and to the adapter's view mode.
	 */
	private int mode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.nav_indoor_result);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		init();	
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void init() {
		keyword = getIntent().getStringExtra("keyword");
		type = getIntent().getIntExtra("type",3);
		
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);
		
		search_txt = (EditText) findViewById(R.id.search_txt);
		search_txt.setOnClickListener(this);
		search_txt.setText(keyword);
		
		map_but = (Button) findViewById(R.id.map_but);
		map_but.setOnClickListener(this);
		
		
		pullScrollView = (PullScrollView) findViewById(R.id.scroll_search);
		linear = this.getLayoutInflater().inflate(R.layout.nav_list, null);
		lv = (ListView) linear.findViewById(R.id.lv);
		pullScrollView.addBodyView(linear);
		pullScrollView.setOnPullListener(this);
		
		indoorSearchAdapter = new IndoorSearchAdapter(this,new IHighLightListener() {
			
			@Override
			public void highlight(String id, String name,int type) {
				Intent intent=new Intent();
		    	intent.putExtra("id", id);
		    	intent.putExtra("type", type);
		    	IndoorResultActivity.this.setResult(1, intent);
				finish();
				
			}
		});
		lv.setAdapter(indoorSearchAdapter);
		
		_searchP = new IndoorSearchP(this);
		
		// The type picks the three boolean flags: 3 sets all of them, 2 only the second and 0 only
		// the third, while any other value such as 1 starts no search and leaves the list empty.
		switch(type){
		case 3:
			_searchP.searchData(keyword,mode,true, true, true);
			break;
		case 2:
			_searchP.searchData(keyword,mode,false, true, false);
			break;
		case 0:
			_searchP.searchData(keyword,mode,false, false, true);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (R.id.iv_cancel == v.getId()) {
			finish();
		} else if (R.id.map_but == v.getId()) {
			// With a blank keyword the map button does nothing and the activity stays open.
			if (!CommonUtil.isBlank(keyword)) {
				Intent intent=new Intent();
		    	intent.putExtra("key", keyword);
		    	IndoorResultActivity.this.setResult(2, intent);
				finish();
			}
		} else if (R.id.search_txt == v.getId()) {
			// Finishes with no result, so the caller gets back control without an id or a keyword.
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
		// The progress indicator is hidden before the toast so a failed search does not leave it
		// spinning.
		ProgressUtil.hide();
		CommonUtil.showToast(this, "网络不给力，请稍后重试");
	}
	
	@Override
	public void setAdapterData(List<Shop> sl) {
		if (null != sl && sl.size() > 0) 
		{
			// The view mode is set before the data, because setting the data is what refreshes the
			// rows.
			indoorSearchAdapter.setViewMode(mode);
			indoorSearchAdapter.setData(sl);
			
		}
		else
		{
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

	@Override
	public void setRefreshEnable(boolean enable) {
		
	}
}
