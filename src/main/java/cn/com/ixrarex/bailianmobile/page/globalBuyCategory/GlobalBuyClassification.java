/*
 * Shows the global-buy category page, made up of a category list, a search overlay and a
 * network-error panel with a retry button. The category list is taken from GlobalBuyUtil's cache
 * when one is present; otherwise GlobalBuyViewModel requests it while a progress dialog is shown.
 * The DOSEARCHCATEGORY event listener then either fills the ListView through
 * GlobalBuyClassificationAdapter or shows the error panel. On leaving, the page unregisters from
 * the view model and drops any pending handler messages.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyCategory;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.globalBuyHome.GlobalBuyViewModel;
import cn.com.ixrarex.bailianmobile.utils.GlobalBuyUtil;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.view.widget.search.BLSearchView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;
import cn.com.ixrarex.data.entity.BLResourceItem;

import org.json.JSONObject;

import java.util.List;

public class GlobalBuyClassification extends NativePage implements View.OnClickListener{

    private ListView listview;
    //搜索view
    private BLSearchView searchView;
    private GlobalBuyViewModel viewmodle;
    /**
     * Passed to the view model for its callbacks; onDestroy clears its pending messages so that no
     * callback reaches the page after it is destroyed.
     */
    private Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globalbuyclassification);
        init();
    }

    /**
     * Only created on the path that sends a request, that is, when GlobalBuyUtil has no cached
     * list.
     */
    private IxraRexProgressDialog dialog;
    private void init(){
        findViewById(R.id.classification_img).setVisibility(View.GONE);
        findViewById(R.id.return_img).setOnClickListener(this);
        findViewById(R.id.search_img).setOnClickListener(this);
        findViewById(R.id.net_retry).setOnClickListener(this);
        searchView=(BLSearchView) findViewById(R.id.search);
        listview=(ListView) findViewById(R.id.list);
        // Typed text takes priority over a picked item. Either way the search overlay is hidden
        // afterwards.
        searchView.setSearch(new BLSearchView.SearchListener() {
            @Override
            public void getShop(String shop, BLResourceItem item) {
                if(!TextUtils.isEmpty(shop)){
                    // JSONObject.quote escapes the text, so a search for a"b gives
                    // {"searchkey":"a\"b","sort":null}.
                    String str="{\"searchkey\":" + JSONObject.quote(shop) + ",\"sort\":null}";
                    PageManager.getInstance().navigate(GlobalBuyClassification.this,"productshowlist",str);
                }else if(item!=null){
                    new BLResourceItemClickHandler(GlobalBuyClassification.this,item).onClick(searchView);
                }
                searchView.setVisibility(View.GONE);
            }
        });
        viewmodle=new GlobalBuyViewModel(handler);
        // Runs when the category request ends. It dismisses the dialog first, on both outcomes.
        viewmodle.addEventLisenter(GlobalBuyViewModel.DOSEARCHCATEGORY, new BLViewModelEventListener() {
            @Override
            public void onEvent(String event, BLViewModel model, BLViewModel.BLViewModelResultStatus status, Object extra) {
                dialog.dismiss();
                // Success needs both a SUCCESS status and a non-null extra, which is then treated
                // as the category list.
                if(BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status) && extra!=null){
                    findViewById(R.id.net_error_layout).setVisibility(View.GONE);
                    List<GlobalBuyClassificationEntity> list=(List<GlobalBuyClassificationEntity>) extra;
                    listview.setAdapter(new GlobalBuyClassificationAdapter(GlobalBuyClassification.this,list));
                }else{
                    // On failure, extra is read as a message string; an empty or null message
                    // shows only the error panel, without a toast.
                    String str=(String) extra;
                    if(!TextUtils.isEmpty(str)){
                        BLToast.showToast(GlobalBuyClassification.this,str);
                    }
                    findViewById(R.id.net_error_layout).setVisibility(View.VISIBLE);
                }
            }
        });
        // A cached list is shown immediately, without a request or a dialog.
        if(GlobalBuyUtil.getGlobalBuyUtil().getClassList()==null){
            viewmodle.doglobalBuyClassification();
            dialog=IxraRexProgressDialog.createDialog(this);
            dialog.show();
        }else{
            List<GlobalBuyClassificationEntity> list=GlobalBuyUtil.getGlobalBuyUtil().getClassList();
            listview.setAdapter(new GlobalBuyClassificationAdapter(this,list));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.return_img:
                onBackPressed();
                break;
            case R.id.search_img:
                searchView.setVisibility(View.VISIBLE);
                break;
            // Shows the dialog and repeats the same request; the listener above handles the new
            // result.
            case R.id.net_retry:
                dialog.show();
                viewmodle.doglobalBuyClassification();
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from the view model and clears the handler before the search view is released,
     * so that late results do not touch released views.
     */
    @Override
    protected void onDestroy() {
        viewmodle.removeListner();
        handler.removeCallbacksAndMessages(null);
        searchView.deleteView();
        searchView=null;
        super.onDestroy();
    }

    /**
     * Clears the current category id in GlobalBuyUtil before going back. A tap on a category title
     * in the adapter sets that id instead.
     */
    @Override
    public void onBackPressed() {
        GlobalBuyUtil.getGlobalBuyUtil().setNow_categoryid("");
        PageManager.getInstance().back(this);
    }
}
