/*
 * Shows an indoor search screen whose outcome is handed back to the caller as a result Intent.
 * Typing runs a live search through IndoorSearchP, which answers through the RefreshListV
 * callbacks. setAdapterData then swaps the quick-pick grid panel for the result list. Picking a
 * grid item, or a space-type (3) result row, sets a result and closes the screen at once. The
 * search button and keyword-type rows open IndoorResultActivity instead, and onActivityResult
 * forwards result codes 1 and 2 from it to this screen's caller.
 */
package com.qualatra.bl.indoor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.CrashHandler;
import com.qualatra.bl.common.ProgressUtil;
import com.qualatra.bl.indoordata.IHighLightListener;
import com.qualatra.bl.indoordata.IndoorSearchP;
import com.qualatra.bl.indoordata.RefreshListV;
import com.qualatra.bl.indoordata.SearchUtil;
import com.qualatra.bl.support.Shop;
import com.qualatra.bl.view.PullScrollView;
import com.qualatra.nimapapi.search.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view for IndoorSearchP through RefreshListV, with Shop rows shown by
 * IndoorSearchAdapter.
 */
public class IndoorSearchActivity extends Activity implements View.OnClickListener, PullScrollView.OnPullListener,
	RefreshListV<Shop> {
    private PullScrollView pullScrollView;
    private IndoorSearchP _searchP;
    private String keyword = "";
    /**
     * Passed to every live search and to the adapter's view mode; it stays 1 in this class, so
     * result rows always use the adapter's second layout.
     */
    private int mode = 1;
    ListView lv;
    View linear;
    private IndoorSearchAdapter indoorSearchAdapter;
    private ScrollView scrollview;
    private ImageView iv_cancel;
    // 输入界面
    private EditText search_txt;
    // 清楚输入框按钮
    private ImageView deleditimg;
    // 搜索按钮
    private Button search_but;
    SearchClassAdapter classAdapter;
    SearchClassAdapter poiAdapter;

    /**
     * 调用页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.nav_indoor_search);
	// 程序崩溃日志
	CrashHandler crashHandler = CrashHandler.getInstance();
	// 注册crashHandler
	crashHandler.init(this);
	init();
    }

    @Override
    protected void onDestroy()
    {
	super.onDestroy();
    }

    /**
     * 初始化控件
     */
    public void init()
    {
	iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
	iv_cancel.setOnClickListener(this);
	search_txt = (EditText) findViewById(R.id.search_txt);
	search_txt.setOnClickListener(this);
	deleditimg = (ImageView) findViewById(R.id.deleditimg);
	search_but = (Button) findViewById(R.id.search_but);
	search_but.setOnClickListener(this);

	pullScrollView = (PullScrollView) findViewById(R.id.scroll_search);
	scrollview = (ScrollView) findViewById(R.id.scroll_fastsearch);
	// The result ListView lives in a separately inflated layout that is added into the
	// PullScrollView as its body.
	linear = getLayoutInflater().inflate(R.layout.nav_list, null);
	lv = (ListView) linear.findViewById(R.id.lv);

	pullScrollView.addBodyView(linear);
	pullScrollView.setOnPullListener(this);
	// 搜索结果适配器
	indoorSearchAdapter = new IndoorSearchAdapter(this, new IHighLightListener()
	{

	    // Chooses by row type: type 3 returns its id to the caller with result code 1. Types 2 and
	    // 0 open IndoorResultActivity with the shop name as keyword, but only when that name is
	    // not blank. Any other type does nothing.
	    @Override
	    public void highlight(String id, String keyword, int type)
	    {
		if (3 == type)
		{
		    // 空间直接返回
		    Intent intent = new Intent();
		    intent.putExtra("id", id);
		    intent.putExtra("type", type);
		    IndoorSearchActivity.this.setResult(1, intent);
		    IndoorSearchActivity.this.finish();
		} else if (2 == type)
		{
		    // 模糊搜索
		    if (!CommonUtil.isBlank(keyword))
		    {
			IndoorSearchActivity.this.keyword = keyword;
			Intent intent = new Intent(IndoorSearchActivity.this, IndoorResultActivity.class);
			intent.putExtra("keyword", IndoorSearchActivity.this.keyword);
			intent.putExtra("type", type);
			IndoorSearchActivity.this.startActivityForResult(intent, 0);
		    }
		} else if (type == 0)
		{
		    // 模糊搜索
		    if (!CommonUtil.isBlank(keyword))
		    {
			IndoorSearchActivity.this.keyword = keyword;
			Intent intent = new Intent(IndoorSearchActivity.this, IndoorResultActivity.class);
			intent.putExtra("keyword", IndoorSearchActivity.this.keyword);
			intent.putExtra("type", type);
			IndoorSearchActivity.this.startActivityForResult(intent, 0);
		    }

		}

	    }
	});
	lv.setAdapter(indoorSearchAdapter);
	// Registered before _searchP exists, which is fine because the watcher only fires on later
	// text changes.
	deleteEdit();
	// 初始化搜索类
	_searchP = new IndoorSearchP(this);

	// 添加点类
	GridView gv_poi = (GridView) findViewById(R.id.gv_poi);
	poiAdapter = new SearchClassAdapter(this);
	List<PoiInfo> poiinfos = new ArrayList<PoiInfo>();
	// true loads the point-of-interest categories; the false call below loads the space categories
	// into the second grid.
	Map<String, String> poilist = SearchUtil.getPoiInfo(true);
	SearchUtil.setPoiInfo(poiinfos, poilist);
	poiAdapter.setData(poiinfos);
	gv_poi.setAdapter(poiAdapter);
	gv_poi.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
		// Both grids return RESULT_OK with ispoi telling which grid was used, plus the item's name
		// and class code.
		PoiInfo info = (PoiInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("ispoi", true);
		intent.putExtra("key", info.getName());
		intent.putExtra("classCode", info.getClassCode());
		IndoorSearchActivity.this.setResult(RESULT_OK, intent);
		IndoorSearchActivity.this.finish();
	    }
	});
	GridView gv_class = (GridView) findViewById(R.id.gv_class);
	classAdapter = new SearchClassAdapter(this);
	List<PoiInfo> spaceinfos = new ArrayList<PoiInfo>();
	Map<String, String> spacelist = SearchUtil.getPoiInfo(false);
	SearchUtil.setPoiInfo(spaceinfos, spacelist);
	classAdapter.setData(spaceinfos);
	gv_class.setAdapter(classAdapter);
	gv_class.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
		PoiInfo info = (PoiInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("ispoi", false);
		intent.putExtra("key", info.getName());
		intent.putExtra("classCode", info.getClassCode());
		IndoorSearchActivity.this.setResult(RESULT_OK, intent);
		IndoorSearchActivity.this.finish();
	    }
	});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);
	// Only codes 1 and 2 are relayed; any other code, including a plain back press, leaves this
	// screen open.
	switch (resultCode)
	{
	case 1:
	    // 空间点
	    String id = data.getExtras().getString("id");
	    // Falls back to 3 (space) when the child sent no type.
	    int type = data.getIntExtra("type", 3);
	    Intent intent = new Intent();
	    intent.putExtra("id", id);
	    intent.putExtra("type", type);
	    this.setResult(1, intent);
	    finish();
	    break;
	case 2:
	    // 类点
	    String keyword = data.getExtras().getString("key");
	    Intent intent2 = new Intent();
	    intent2.putExtra("key", keyword);
	    this.setResult(2, intent2);
	    finish();
	    break;
	default:
	    break;
	}
    }

    /**
     * 删除框里的字
     */
    public void deleteEdit()
    {
	search_txt.addTextChangedListener(new TextWatcher()
	{
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {
	    }

	    @Override
	    public void afterTextChanged(Editable s)
	    {
		// An empty box brings back the quick-pick grids and hides the results. The search below
		// still runs only for non-blank text, so clearing the box starts no query.
		if (IndoorSearchActivity.this.search_txt.length() < 1)
		{
		    deleditimg.setVisibility(View.GONE);
		    scrollview.setVisibility(View.VISIBLE);
		    pullScrollView.setVisibility(View.GONE);
		} else
		{
		    deleditimg.setVisibility(View.VISIBLE);
		}
		IndoorSearchActivity.this.keyword = IndoorSearchActivity.this.search_txt.getText().toString();
		if (!CommonUtil.isBlank(keyword))
		{
		    // Results arrive later through setAdapterData or onNetError.
		    _searchP.searchData(keyword, mode, true, true, true);
		}
	    }

	});
	deleditimg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
	if (R.id.iv_cancel == v.getId())
	{
	    this.finish();
	    return;
	}
	if (R.id.search_but == v.getId())
	{
	    // Unlike the row path, this Intent carries no "type" extra.
	    keyword = search_txt.getText().toString();
	    if (!CommonUtil.isBlank(keyword))
	    {
		Intent intent = new Intent(IndoorSearchActivity.this, IndoorResultActivity.class);
		intent.putExtra("keyword", keyword);
		IndoorSearchActivity.this.startActivityForResult(intent, 0);
	    } else
	    {
		CommonUtil.showToast(IndoorSearchActivity.this, "关键字不能为空");
	    }
	}
	if (R.id.search_txt == v.getId())
	{
	    scrollview.setVisibility(View.VISIBLE);
	    pullScrollView.setVisibility(View.GONE);
	}
	// Clearing the text also triggers afterTextChanged, which hides the delete icon.
	if (R.id.deleditimg == v.getId())
	{
	    scrollview.setVisibility(View.VISIBLE);
	    pullScrollView.setVisibility(View.GONE);
	    search_txt.setText("");
	}
	return;
    }

    @Override
    public void refresh()
    {
	// No reload happens; the pull header is simply reset at once, and loadMore does the same for
	// the footer.
	stopRefresh();
    }

    @Override
    public void loadMore()
    {
	stopLoadMore();
    }

    @Override
    public void onNetError()
    {
	ProgressUtil.hide();
	CommonUtil.showToast(this, "网络不给力，请稍后重试");
    }

    @Override
    public void setAdapterData(List<Shop> data)
    {
	// Panels switch only when there are results; an empty or null list just shows a toast and
	// keeps the current panel.
	if (null != data && data.size() > 0)
	{
	    scrollview.setVisibility(View.GONE);
	    pullScrollView.setVisibility(View.VISIBLE);
	    // Must come before setData, because only setData calls notifyDataSetChanged.
	    indoorSearchAdapter.setViewMode(mode);
	    indoorSearchAdapter.setData(data);
	} else
	{
	    CommonUtil.showToast(this, "没有符合的店铺！");
	}
	// Runs in both branches so a progress indicator is never left showing.
	ProgressUtil.hide();
    }

    @Override
    public void stopRefresh()
    {
	pullScrollView.setheaderViewReset();
    }

    @Override
    public void stopLoadMore()
    {
	pullScrollView.setfooterViewReset();
    }

    @Override
    public void setLoadMoreEnable(boolean enable)
    {
	pullScrollView.setfooterViewGone(enable);
    }

    @Override
    public void setRefreshEnable(boolean enable)
    {
    }

}
