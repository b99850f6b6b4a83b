/*
 * Bottom-anchored dialog that lists the coupons a commodity offers in a vertical RecyclerView and
 * lets the user claim one by tapping it. onCreate sets up the list, then the adapter and view
 * model, then the listeners, and this order is required because the item listener needs the
 * adapter that initData creates. A tap claims the coupon through the view model when the user is
 * logged in, and otherwise shows a login prompt and opens the login page.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.TicketsRecyclerViewAdapter;
import cn.com.ixrarex.bailianmobile.view.home.DividerItemDecoration;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv2.IBLCommodityViewModel;
import cn.com.ixrarex.data.entity.BLGoodsCoupons;

import java.util.List;

/**
 * 商品内页,可领取优惠券信息页
 */
public class BLCommodityTickets extends Dialog {
    /**
     * Cast to Activity for the login navigation, so it has to be an Activity.
     */
    private Context context;
    /**
     * Coupons shown by the adapter; a tap position indexes this same list to find the template id.
     */
    private List<BLGoodsCoupons> goodsCoupons;
    private TicketsRecyclerViewAdapter tAdapter;
    private RecyclerView tRecyclerView;
    /**
     * Created in initData; no result callback is registered on it here.
     */
    private IBLCommodityViewModel mViewModel;


    /**
     * 实现onClick方法来做处理
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.close:
                    BLCommodityTickets.this.dismiss();
                    break;

            }
        }
    };


    public BLCommodityTickets(Context context, List<BLGoodsCoupons> goodsCoupons) {
        super(context, R.style.selct_sp_style);
        this.context = context;
        this.goodsCoupons = goodsCoupons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.commodity_tickets);
        WindowManager.LayoutParams params = getWindow().getAttributes();


        setCancelable(true);
        setCanceledOnTouchOutside(true);

        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // initView creates the RecyclerView that initData sets the adapter on, and
        // initClickListener needs the tAdapter that initData creates.
        initView();
        initData();
        initClickListener();

    }

    private void initData() {
        tAdapter = new TicketsRecyclerViewAdapter(context, goodsCoupons);
        tRecyclerView.setAdapter(tAdapter);
        mViewModel = new IBLCommodityViewModel(context, null);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tRecyclerView = (RecyclerView) findViewById(R.id.ticket_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tRecyclerView.setLayoutManager(linearLayoutManager);
        tRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that item changes don't alter its own size, so it can skip measuring
        // itself again.
        tRecyclerView.setHasFixedSize(true);
        tRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
    }

    /**
     * 初始化控件监听器
     */
    private void initClickListener() {
        findViewById(R.id.close).setOnClickListener(mClickListener);
        tAdapter.setOnItemClickListener(new TicketsRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (AppContext.getInstance().isLogin()) {
                    // The tap position is used directly as an index into goodsCoupons, the list
                    // the adapter was built from.
                    mViewModel.getCoupons( goodsCoupons.get(position).getCouponTemplateId());
                } else {
                    BLToast.showToast(context, "亲，请先登录下哦:)");
                    // After the prompt, the login page opens from the dialog's Activity context;
                    // the dialog stays open.
                    PageManager.getInstance().navigate((Activity) context, "login", null);
                }
            }
        });
    }

}
