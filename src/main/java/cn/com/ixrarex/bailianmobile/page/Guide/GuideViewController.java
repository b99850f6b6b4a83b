/*
 * Runs the launch screen: it parses the "params" intent extra as JSON and shows a guide pager if
 * its "guide" entry holds items, otherwise an advert pager if "advert" does, otherwise goes
 * straight to the "Main" page. Both pagers are filled with fragments that share this activity's
 * Handler. That Handler drives a 3-second auto-advance: each page selection reposts the runnable,
 * which moves on one page or, on the last page, opens the main page. Clearing the Handler in
 * onStop and onDestroy, and in the fragments' buttons, stops a queued advance from navigating a
 * second time.
 */
package cn.com.ixrarex.bailianmobile.page.Guide;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.IPageNaviAdapter;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.data.entity.BLLauncherList;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideViewController extends FragmentActivity implements IPageNaviAdapter {

    private ViewPager page;
    private CirclePageIndicator indicator;
    protected String pageId = "Guide"; // 启动页面的PageId
    /**
     * Stays null unless the intent carries extras; while it is null, onCreate builds no pager.
     */
    protected String params = null;
    private BLLauncherList myGuide,myAdvert;
    /**
     * Given to every pager fragment through its h field; all delayed advances are posted here, so
     * a single removeCallbacksAndMessages(null) cancels them.
     */
    private Handler mHandler = new Handler();
    private ViewPager show_launcher;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        DigitalAnalyticsCommon.uploadTag(this,"APP_首页","APP_Homepage");
        setContentView(R.layout.launch_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist but lack the key, getString returns null and replaces the default
            // page id.
            this.pageId = extras.getString("pageId");
            this.params = extras.getString("params");
        }

        initView();
        // Without params no pager gets an adapter, so the jump button is the only way forward.
        if(params!=null) {
            execLaunch();
        }
        // This skip button is wired in every case and leaves at once for the main page.
        findViewById(R.id.jump_to_mian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainpage();
            }
        });
    }

    public static BLLauncherList parseString(String src) {
        Gson gson = new Gson();
        return gson.fromJson(src, BLLauncherList.class);
    }


    private void execLaunch(){
        // Guide is checked before advert, so when both have items only the guide runs; with
        // neither, the main page opens straight away.
        JsonObject params_json=new Gson().fromJson(params,JsonObject.class);
        this.myGuide=shouldShowGuide(params_json);
        if(myGuide!=null){
            launchGuide();
            return;
        }
        this.myAdvert=shouldShowAdvert(params_json);
        if(myAdvert!=null){
            launchAdvert();
            return;
        }
        goToMainpage();
    }

    /**
     * Returns the parsed "guide" list only when the key exists, its string is non-empty and
     * documents1 has at least one item; e.g. a guide whose documents1 is empty yields null, and
     * execLaunch moves on to the advert.
     */
    public static BLLauncherList shouldShowGuide(JsonObject jobject){
        BLLauncherList myshowGuide = null;
        if(jobject!=null&&jobject.get("guide")!=null){
            String jstr=jobject.get("guide").getAsString();
            if(!TextUtils.isEmpty(jstr)){
                myshowGuide=parseString(jstr);
                if(myshowGuide.getDocuments1()==null||myshowGuide.getDocuments1().size()<=0){
                    myshowGuide=null;
                }
            }
        }
        return myshowGuide;
    }

    /**
     * Applies the same checks as shouldShowGuide to the "advert" key.
     */
    public static BLLauncherList shouldShowAdvert(JsonObject jobject){
        BLLauncherList myshowAdvert = null;
        if(jobject!=null&&jobject.get("advert")!=null){
            String jstr=jobject.get("advert").getAsString();
            if(!TextUtils.isEmpty(jstr)){
                myshowAdvert=parseString(jstr);
                if(myshowAdvert.getDocuments1()==null||myshowAdvert.getDocuments1().size()<=0){
                    myshowAdvert=null;
                }
            }
        }
        return myshowAdvert;
    }

    @Override
    protected void onDestroy() {
        // Drops queued advances so the runnable cannot navigate after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView(){
        page= (ViewPager) this.findViewById(R.id.show_act);
        indicator= (CirclePageIndicator) this.findViewById(R.id.indicator);
        page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each selection, by swipe or by the runnable, restarts the 3-second timer, so a
                // page stays 3 seconds after it was last shown and swipes never stack timers.
                if(mHandler!=null){
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable,3000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the timer and finishes the activity, so it does not stay in
        // the back stack.
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }
    public String getPageId() {
        return this.pageId;
    }

    public String getParams_2() {
        return this.params;
    }

    private  void launchGuide(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Fragment> fras=new ArrayList<Fragment>();
                // Every guide item becomes a LauncherOnceFragment; only the last gets the
                // show=true argument, which makes its button visible.
                for(int i=0;i<myGuide.getDocuments1().size();i++){
                    BLLauncherList.LauncherItem launcherItem=myGuide.getDocuments1().get(i);
                    LauncherOnceFragment fra=new LauncherOnceFragment(launcherItem);
                    fra.h=mHandler;
                    if(i==myGuide.getDocuments1().size()-1) {
                        Bundle b = new Bundle();
                        b.putBoolean("show",true);
                        fra.setArguments(b);
                    }
                    fras.add(fra);

                }
                ViewAdapter vadup=new ViewAdapter(getSupportFragmentManager(),fras);
                page.setAdapter(vadup);
                // The dot indicator is attached only for two or more pages, so a one-page guide
                // shows none.
                if(fras.size()>1) {
                    indicator.setViewPager(page);
                    indicator.setFillColor(Color.RED);
                }
                // The first timer starts here; later ones are posted by onPageSelected.
                mHandler.postDelayed(runnable,3000);
            }
        });
    }

    private  void launchAdvert(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeats the emptiness check from shouldShowAdvert before any page is built.
                if(myAdvert.getDocuments1()==null||myAdvert.getDocuments1().size()==0){
                    goToMainpage();
                    return;
                }
                List<Fragment> fras=new ArrayList<Fragment>();
                for(BLLauncherList.LauncherItem launcherItem:myAdvert.getDocuments1()){
                    LauncherFragment fra=new LauncherFragment(launcherItem);
                    fra.h=mHandler;
                    fras.add(fra);
                }
                ViewAdapter vadup=new ViewAdapter(getSupportFragmentManager(),fras);
                page.setAdapter(vadup);
                // Unlike the guide, the indicator is attached even when there is only one page.
                indicator.setViewPager(page);
                indicator.setFillColor(Color.RED);
                mHandler.postDelayed(runnable,3000);
            }
        });
    }

    private  class ViewAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the prebuilt fragments; getItem hands back the same instance for a position
         * instead of creating one.
         */
        private List<Fragment> fragments = null;

        public ViewAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragments = list;
        }

        @Override
        public Fragment getItem(int i) {
            return this.fragments.get(i);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }


    // Advances to the next page, or opens the main page after the last one
    private Runnable runnable =new Runnable() {
        @Override
        public void run() {
            // The child-count test skips firing before the pager has page views; the end test uses
            // the adapter count, e.g. with 3 pages position 2 opens the main page while positions
            // 0 and 1 advance.
            if(page!=null&&page.getChildCount()>0){
                System.out.println(page.getCurrentItem()+"_"+(page.getChildCount()-1));
                if(page.getCurrentItem()==page.getAdapter().getCount()-1){
                    goToMainpage();
                }else{
                    page.setCurrentItem(page.getCurrentItem()+1);
                }
            }
        }
    };

    /**
     * The empty body swallows the back key, so the screen is left only through its buttons or the
     * timer.
     */
    @Override
    public void onBackPressed() {

    }

    protected void goToMainpage() {
        // Passes the page name "Main" with no extra parameters.
        PageManager.getInstance().navigate(GuideViewController.this, "Main",
                null);
    }

}
