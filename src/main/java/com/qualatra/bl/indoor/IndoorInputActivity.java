/*
 * Search screen for indoor places. Typing sends the keyword to an IndoorInputP built with this
 * activity as its RefreshListV. setAdapterData fills an IndoorInputAdapter list held inside a
 * PullScrollView. Choosing a row returns its id and type to the caller with result code 1 and
 * closes the screen, while the cancel icon or the lv_input area closes it without setting a
 * result. Pull to refresh and load more load nothing here; they only reset the header or footer
 * straight away.
 */
package com.qualatra.bl.indoor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.CrashHandler;
import com.qualatra.bl.indoordata.IHighLightListener;
import com.qualatra.bl.indoordata.IndoorInputP;
import com.qualatra.bl.indoordata.RefreshListV;
import com.qualatra.bl.support.Shop;
import com.qualatra.bl.view.PullScrollView;

import java.util.List;

/**
 * Indoor查询入口
 */
public class IndoorInputActivity extends Activity implements View.OnClickListener, PullScrollView.OnPullListener, RefreshListV<Shop> {
    private EditText search_txt;
    private LinearLayout lv_input;
    ListView lv;
    private IndoorInputAdapter indoorInputAdapter;
    private PullScrollView pullScrollView;
    private ImageView deleditimg;
    private ImageView iv_cancel;
    private IndoorInputP _inputP;

    View linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.nav_indoor_input);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化
     */
    public void init() {
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(this);
        search_txt = (EditText) findViewById(R.id.search_txt);
        search_txt.setOnClickListener(this);
        deleditimg = (ImageView) findViewById(R.id.deleditimg);
        lv_input = (LinearLayout) findViewById(R.id.lv_input);
        lv_input.setOnClickListener(this);

        pullScrollView = (PullScrollView) findViewById(R.id.scroll_search);
        // Inflated without a parent and handed to addBodyView, so the list lives inside the
        // pull-scroll container rather than in the activity layout.
        linear = getLayoutInflater().inflate(R.layout.nav_list, null);

        lv = (ListView) linear.findViewById(R.id.lv);
        pullScrollView.addBodyView(linear);
        pullScrollView.setOnPullListener(this);
        // Rows call highlight on tap; the id arrives as text, and both it and type go back to the
        // caller as extras named id and type.
        indoorInputAdapter = new IndoorInputAdapter(this, new IHighLightListener() {
            @Override
            public void highlight(String id, String name, int type) {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("type", type);
                setResult(1, intent);
                finish();
            }
        });
        lv.setAdapter(indoorInputAdapter);
        deleteEdit();
        _inputP = new IndoorInputP(this);
    }

    /**
     * 搜索框模糊查询
     */
    public void deleteEdit() {
        // Each edit shows the clear icon only while the box has text, then sends a non-blank
        // keyword to the presenter or empties the list.
        search_txt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (search_txt.length() < 1) {
                    deleditimg.setVisibility(View.GONE);
                } else {
                    deleditimg.setVisibility(View.VISIBLE);
                }
                String keyword = search_txt.getText().toString();
                if (!CommonUtil.isBlank(keyword)) {
                    _inputP.searchData(keyword);
                } else {
                    // Passing null makes the adapter drop all rows.
                    setAdapterData(null);
                }
            }
        });
        deleditimg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_cancel == v.getId()) {
            finish();
        } else if (R.id.deleditimg == v.getId()) {
            // Clearing the text fires afterTextChanged, which hides this icon and empties the
            // list.
            search_txt.setText("");
        } else if (R.id.lv_input == v.getId()) {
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
    public void setAdapterData(List<Shop> data) {
        // The adapter copies the non-null entries, so later changes to the given list do not show
        // until this is called again.
        indoorInputAdapter.setData(data);
    }

    @Override
    public void stopRefresh() {
        pullScrollView.setheaderViewReset();
    }

    @Override
    public void stopLoadMore() {
        pullScrollView.setfooterViewReset();
    }

    @Override
    public void setLoadMoreEnable(boolean vis) {
        pullScrollView.setfooterViewGone(vis);
    }

    @Override
    public void setRefreshEnable(boolean vis) {

    }

}
