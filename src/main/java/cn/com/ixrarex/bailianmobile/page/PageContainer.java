/*
 * Hosts a Cordova web view that loads a local root HTML page, and draws a native title bar over it
 * from JSON that page scripts send back. On creation it warms the home and category caches in a
 * background thread and exposes a BLExposeJsApi object to script as "_pageNative". On a launcher
 * start it shows a splash dialog while guide data is fetched, then moves to "Main" or "Guide"
 * through PageManager. Later intents arrive in onNewIntent, which reads pageId and params and
 * either loads a root page through window.loadRootPage or passes params on for a resume. Plugin
 * activity results reach the last registered CordovaPlugin, either directly or through an Intent
 * carried back in the "params" extra from the "pluginproxy" page.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.model.GuideDataModel;
import cn.com.ixrarex.bailianmobile.page.Guide.GuideViewController;
import cn.com.ixrarex.bailianmobile.page.Main.CategoryFragment;
import cn.com.ixrarex.bailianmobile.view.home.HomeFragment;
import cn.com.ixrarex.data.entity.JSResult;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 根Activity.
 *
 */
public class PageContainer extends Activity implements CordovaInterface,IPageNaviAdapter,TitleCallBack{
    private static final String TAG = "PageContainer";

    protected Dialog splashDialog;
    /**
     * Static, so shared by every instance: it is set true when a splash starts and on an exit
     * intent, and false once the splash dialog is shown. onPause dismisses the splash only while
     * it is false.
     */
    private static boolean isStartup = true;
    private CordovaWebView webview;
    /**
     * Fallback of 10,000 ms: if the splash is still showing after this long, the container
     * navigates to "Main" by itself.
     */
    private final int HIDE_TIMEOUT = 1000 * 10;
    /**
     * Handed to Cordova plugins through getThreadPool; a cached pool creates threads on demand and
     * reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Starts as "Main" but is overwritten from the intent extras; it becomes null when the extras
     * exist but hold no "pageId".
     */
    private String pageId = "Main";
    private String params = null;

    private ImageButton left;
    private ImageButton right;
    private TextView  center;
    private TextView title_hint;
    private TextView right_txt;
    private LinearLayout title_layout;
    /**
     * Last title JSON passed to handle. onResume replays it, and back, left-button and new-intent
     * paths clear it so an old title is not redrawn.
     */
    protected String data;
    private BLExposeJsApi pageContainerApi;
    /**
     * Only one plugin waits for a result at a time; each registration replaces the previous one.
     */
    private CordovaPlugin activityResultCallback;
    /**
     * Taken from the "resume" extra. It makes onResume call window.pagemanager.resume() once and
     * is then reset.
     */
    private boolean isResume = false;
    /**
     * Time the splash was shown, used to work out how much longer the guide navigation must wait.
     */
    private long orgTime = 0L;
    private GuideDataModel myGuidDataModel;
    /**
     * Carries the splash timeout and the delayed guide navigation; onPause and the guide callback
     * clear everything queued on it.
     */
    private Handler myHandler = new Handler();
    /**
     * Page id from the last title JSON that had one. Click handlers send it back to script, and
     * null makes the left button do a normal back.
     */
    private String tempId = null;
    private PopupWindow popupWindow;
    protected Handler handler = new Handler();

    /**
     * Holds the page id last handled by onNewIntent. flag turns false when the same page is asked
     * for again without a resume; onStop empties cache.
     */
    public String cache = "";
    public boolean flag = true;

    public PageContainer() {
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Started before super.onCreate, so cache loading runs alongside the layout setup below.
        new Thread(new Runnable() { // 加载主页面数据到内存
            @Override
            public void run() {
                new HomeFragment().loadCacheToMemory(PageContainer.this);
                new CategoryFragment().loadCacheToMemory();
            }
        }).start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rootview);
        webview = (CordovaWebView) findViewById(R.id.webview);
        webview.setBackgroundColor(Color.WHITE);
        left = (ImageButton)findViewById(R.id.title_btn_left);
        right = (ImageButton) findViewById(R.id.title_btn_right);
        center = (TextView) findViewById(R.id.title_content);
        title_hint = (TextView)findViewById(R.id.title_hint);
        right_txt = (TextView)findViewById(R.id.right_text);
        title_layout = (LinearLayout)findViewById(R.id.title_layout);

        left.setOnClickListener(new LeftClick());

        // Must follow the findViewById calls because it uses webview; it also takes pageId and
        // params from the launch intent.
        setupCordovaWebview(getIntent());
        Log.d(TAG, "created at taskId = " + getTaskId());


        // The splash appears only for a MAIN/LAUNCHER start. showSplashScreen runs its runnable at
        // once on this UI thread, so isStartup has already become false inside it before this
        // method returns.
        if(checkStartupSplash(getIntent())){
            isStartup = true;
            showSplashScreen(HIDE_TIMEOUT);
        }
        int processId = Process.myPid();
        Log.d(TAG, "processId = " + processId);

    }

    /**
     * 判断是否需要展现主启动画面
     *
     *
     */
    protected boolean checkStartupSplash(Intent intent){
        boolean isStartupSplashShow = false; // 是否正在展现主启动画面

        String action = intent.getAction();


        if(action != null && action.equals("android.intent.action.MAIN") && intent.hasCategory(Intent.CATEGORY_LAUNCHER)){

            isStartupSplashShow = true;

            // The guide check is asynchronous, so this method returns true before the navigation
            // decision is made in onResult.
            myGuidDataModel = new GuideDataModel();
            myGuidDataModel.checkGuide(this, new GuideDataModel.IGuideDataHandler() {

                @Override
                public void onResult(final JsonObject data) {

                    // Drops the pending 10-second fallback and any earlier queued navigation, so
                    // only this result navigates.
                    myHandler.removeCallbacksAndMessages(null);

                    long curTime = System.currentTimeMillis();
                    // The splash stays up at least 3000 ms in total. Shown 1200 ms ago gives a
                    // delay of 1800; shown 4000 ms ago gives 500. If orgTime were still 0, spend
                    // would be huge and the 500 ms branch applies.
                    long spend = curTime - orgTime;
                    myHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // With no data, or with neither a guide nor an advert in it, the app
                            // goes to "Main" with checkUpdate set; otherwise it goes to "Guide"
                            // with the data serialized as JSON.
                            if(data == null || (GuideViewController.shouldShowGuide(data) == null && GuideViewController.shouldShowAdvert(data) == null)){
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("checkUpdate", true);
                                PageManager.getInstance().navigate(PageContainer.this, "Main", bundle);
                            }else{
                                PageManager.getInstance().navigate(PageContainer.this, "Guide", new Gson().toJson(data));
                            }
                        }
                    }, spend > 3000 ? 500 : 3000 - spend);

                }
            });
        }
        return isStartupSplashShow;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reads the new pageId and params first, so the comparisons below use the page just
        // requested.
        initPageNaviParams(intent);
        // 为刷新页面作的标识
        isResume = intent.getBooleanExtra("resume",false);

        // For example, cache "Main" with a new pageId "Main" and no resume sets flag false and
        // returns early: the page is not reloaded and data is left as it was. A different page, or
        // an empty cache, stores the new id and carries on.
        if(cache.equals("")){
            cache = pageId;
            flag = true;
        } else {
            if(cache.equals(pageId)){
                if(!isResume){
                    flag = false;// 点当前页面不刷新
                   return;
                }
                flag = true;
            }else{
                cache = pageId;
                flag = true;
            }
        }
        // Cleared so that onResume does not replay the previous page's title.
        data = null;
        // An exit request finishes the activity and ignores the page parameters.
        if(intent.getBooleanExtra("EXIT", false)){ // 退出
            isStartup = true;
            finish();
        }else if(PageManager.checkTasksExist(this)){
            String action = intent.getAction();
            // A launcher relaunch into a running task goes home instead of loading a page.
            if(action != null && "android.intent.action.MAIN".equals(action) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)){
                PageManager.getInstance().goHome(this);
            } else {
                // A resume passes the new params to the JS API without reloading; onResume then
                // triggers the script-side resume.
                if(isResume){
                    pageContainerApi.setParams(params);
                }
                if(!isResume){
                    // Loads only once the script side is ready. With pageId "Cart" and params
                    // {"a":1} the call is window.loadRootPage("Cart", "<path>", {"a":1});
                    // String.valueOf turns a null path into the text "null".
                    if (pageId != null && pageContainerApi.isDeviceReady() ) {
                        String viewPath = PageManager.getInstance().getPathForPage(pageId);
                        String jsStr = String.format("window.loadRootPage(%s, %s, %s);",
                                toJsString(pageId), toJsString(String.valueOf(viewPath)), toJsValue(params));
                        webview.loadUrl("javascript:" + jsStr);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume","onResume");
        // Registers this activity as the current container each time it comes to the front.
        PageManager.getInstance().setPageContainer(this);
        if(data == null){
            if(center != null){
                center.setText("");
            }
            if(title_hint != null ){
                title_hint.setText("");
                title_hint.setVisibility(View.GONE);
            }
        }else{
            handle(data);
        }
        // Paired with the body hide in onPause: a normal resume simply shows the page again, while
        // a flagged resume lets the script refresh it.
        if (pageContainerApi.isDeviceReady()) {
            if(isResume){
                webview.loadUrl("javascript:window.pagemanager.resume();");
                isResume = false;
            }else {
                webview.loadUrl("javascript:$('body').show();");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("onStop", "onStop");
        // Emptying cache means the first onNewIntent after a stop always counts as a new page and
        // is never skipped.
        cache = "";
        if(!flag){

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PageManager.getInstance().saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause","onPause");
        if(center != null){
            center.setText("");
        }
        if(title_hint != null ){
            title_hint.setText("");
            title_hint.setVisibility(View.GONE);
        }
        // Also cancels the splash fallback and any queued guide navigation, so pausing during the
        // splash stops both.
        myHandler.removeCallbacksAndMessages(null);

        // The splash is dismissed here only after it has been shown, which is when isStartup is
        // false.
        if(!isStartup && splashDialog != null && splashDialog.isShowing()){
            splashDialog.dismiss();
        }

        if (pageContainerApi.isDeviceReady()) {
            webview.loadUrl("javascript:$('body').hide();");
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("PageContainer","------------------destroy container--------容器被销毁拉----------------------------------------");
        if (webview != null) {
            // The web view is torn down before the references are dropped; the later null check in
            // cleanup depends on webview being null.
            webview.handleDestroy();
        }

        webview = null;
        splashDialog = null;
        activityResultCallback = null;
        pageContainerApi = null;
        myGuidDataModel = null;
        super.onDestroy();
        Log.e(TAG,"PageContainer onDestroy");
    }

    /**
     * 返回响应.
     *

     */
    @Override
    public void onBackPressed() {
        // Back navigation is handled entirely by PageManager rather than by finishing the
        // activity.
        PageManager.getInstance().back(this, null, null);
    }

    private void setupCordovaWebview(Intent intent) {

        initPageNaviParams(intent);

        pageContainerApi = new BLExposeJsApi(this);
        pageContainerApi.setCallBack(this);
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The JS API is given the device id, app version and channel so scripts can read them; if
        // the package is not found the version is only logged and stays unset.
        pageContainerApi.setDeviceId(tm.getDeviceId());
        try {
            String versionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            pageContainerApi.setVersionName(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        pageContainerApi.setChannelName(getResources().getString(R.string.publish_channel));

        // Cordova config is initialised before the bridge is added and the root page is loaded.
        Config.init(this);
        // Scripts reach this object as window._pageNative.
        webview.addJavascriptInterface(pageContainerApi,"_pageNative");

        webview.loadUrl("file:///android_asset/www/root.html");
    }

    private static String toJsString(String value) {
        return new JsonPrimitive(value).toString().replace("%", "\\u0025");
    }

    /**
     * Null gives the literal null, and valid JSON is embedded as a JavaScript value. Text that
     * does not parse, such as {broken, is wrapped as a string literal instead: "{broken".
     */
    private static String toJsValue(String json) {
        if (json == null) {
            return "null";
        }
        JsonElement element;
        try {
            element = new JsonParser().parse(json);
        } catch (JsonParseException e) {
            element = new JsonPrimitive(json);
        }
        return element.toString().replace("%", "\\u0025");
    }

    private void initPageNaviParams(Intent intent) {
        // An intent may have no extras, and then pageId and params keep their old values.
        Bundle bundle = intent.getExtras();
        // intent可能没有extras
        if (bundle != null) {
            // Overwrites pageId even when the key is missing, which leaves it null.
            pageId = bundle.getString("pageId");
            Object pageParams = bundle.get("params");
            if (pageParams instanceof String) {
                // Only String params are stored, so a Bundle or missing value leaves the previous
                // params in place.
                params = bundle.getString("params");
            } else if (pageParams instanceof Bundle) {
                // Bundle类型参数不处理
            } else if (pageParams instanceof Intent) {  //插件从pageproxy返回时intent里含有此标识
                Intent tempIntent = (Intent) pageParams;
                // Both codes default to 0 when the returned Intent lacks them.
                int requestCode = tempIntent.getIntExtra("requestCode", 0);
                int resultCod = tempIntent.getIntExtra("resultCode", 0);
                onPluginResult(requestCode, resultCod, tempIntent);
            }
        }
    }
    /***
     * 插件返回时的处理处理
     */
    private void onPluginResult(int requestCode, int resultCode, Intent paramIntent){
        // Runs during onNewIntent, before the same-page check there. It marks the JS params with
        // "from plugin" before handing the result to the waiting plugin.
        super.onActivityResult(requestCode, resultCode, paramIntent);
        CordovaPlugin callback = this.activityResultCallback;
        pageContainerApi.setParams("from plugin");
        if(callback != null){
            callback.onActivityResult(requestCode, resultCode, paramIntent);
        }
    }
    /*
     * (non-Javadoc)
     *
     * @see org.apache.cordova.CordovaInterface#setActivityResultCallback(org.apache.cordova.CordovaPlugin)
     */
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    /**
     * Does not start the activity directly: it tags the intent with requestCode and opens the
     * "pluginproxy" page. The result comes back as an Intent in the "params" extra, which
     * initPageNaviParams routes to onPluginResult.
     */
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        Log.e("PageContainer","-------我进入了pagecontainer的startActivityForResult----------------------------");
        intent.putExtra("requestCode", requestCode);
        PageManager.getInstance().navigate(this, "pluginproxy", intent);
    }

    @Override
    public Activity getActivity() {return this;}

    @Override
    public Object onMessage(String id, Object data) {
        // Always returns null, so messages are never handled here.
        return null;
    }

    /**
     * 获取线程池
     */
    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /***
     * 页面跳转接口某些插件的拍照也需要使用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results from activities started directly, outside the proxy page, also go to the waiting
        // plugin.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("PageContainer","-------------进入OnActivityResult--------------------------");
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public String getPageId() {
        return this.pageId;
    }

    @Override
    public String getParams_2(){
        return this.params;
    }

    /**
     * Shows the splash screen over the full Activity
     */
    protected void showSplashScreen(final int showTime) {
        // Builds and shows the dialog on the UI thread; called from onCreate it runs straight
        // away.
        final Runnable runnable = new Runnable() {
            public void run() {

                // Get reference to display
                Display display = getWindowManager().getDefaultDisplay();

                // Create the layout for the dialog
                LinearLayout root = new LinearLayout(PageContainer.this);
                Point size = new Point();
                display.getSize(size);
                root.setMinimumHeight(size.x);
                root.setMinimumWidth(size.y);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));

                ImageView iv = new ImageView(PageContainer.this);
                iv.setImageResource(R.drawable.launch);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A black background fills any area the centre-cropped image leaves uncovered.
                iv.setBackgroundColor(0xFF000000);
                iv.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));

                root.addView(iv);

                // Create and show the dialog
                splashDialog = new Dialog(PageContainer.this, android.R.style.Theme_Translucent_NoTitleBar);
                // check to see if the splash screen should be full screen
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                splashDialog.getWindow().setWindowAnimations(R.style.luanch_dialog);
                splashDialog.setContentView(root);
                // Not cancelable, so back cannot close it; it disappears only through navigation
                // or onPause.
                splashDialog.setCancelable(false);
                splashDialog.show();
                // From here onPause may dismiss the dialog, and orgTime starts the minimum-display
                // timing used by the guide callback.
                isStartup = false;
                orgTime = System.currentTimeMillis();
                myHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Navigates only if the splash is still visible, so this acts as the
                        // fallback when no guide result has removed it.
                        if(splashDialog != null && splashDialog.isShowing()){
                            PageManager.getInstance().navigate(PageContainer.this, "Main", null);
                        }

                    }
                }, showTime);

            }
        };
        this.runOnUiThread(runnable);

        // Queued after the current message, so the home view setup runs once the splash has been
        // posted.
        handler.post(new Runnable() {
            public void run() {
                HomePageViewManager.getInstance().InitView(getApplicationContext());
            }
        });
    }

    public void cleanup() {
        // Posted to the UI thread because loadUrl must run there; the null check covers calls
        // after onDestroy.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PageContainer.this.webview != null) {
                    PageContainer.this.webview.loadUrl("javascript:window.pagemanager.goHome();");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the title state before super.onKeyDown, which goes on to onBackPressed and
        // PageManager.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            data = null;
            if(center != null){
                center.setText("");
            }
            if(title_hint != null ){
                title_hint.setText("");
                title_hint.setVisibility(View.GONE);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void handle(final String data) {
        // Stored before posting so onResume can replay it even if the UI update has not run yet.
        this.data = data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gs = new Gson();
                JSResult jr = gs.fromJson(data, JSResult.class);
                String title = jr.getTitle();
                // The title bar is updated only when the JSON names a page; otherwise only data
                // changes.
                if(!TextUtils.isEmpty(jr.getPageId())){
                    title_layout.setVisibility(View.VISIBLE);
                    tempId = jr.getPageId();
                    // The right-hand controls are hidden first, and at most one branch below shows
                    // one of them again.
                    right.setVisibility(View.INVISIBLE);
                    right_txt.setVisibility(View.GONE);
                    if(jr.getPageId().equals("quickHomeShoppingCart")){
                        int num = 0;
                        if(!TextUtils.isEmpty(jr.getTitle())){
                            if(jr.getTitle().contains("_")){
                                // A cart title has the form "name_count", and the -1 limit keeps
                                // empty parts. "Cart_3" gives "Cart(3)" with count 3, so the
                                // clear-cart text appears. "Cart_x" fails to parse and "Cart_"
                                // gives "Cart()"; both leave the count at 0 and hide the text.
                                String[] st = jr.getTitle().split("_", -1);
                                title = st[0]+"("+st[1]+")";
                                try{
                                    num = Integer.parseInt(st[1]);
                                } catch (NumberFormatException e){
                                    e.printStackTrace();
                                }
                            }else{
                                title = jr.getTitle();
                            }
                            title_hint.setVisibility(View.GONE);
                            if(num > 0){
                                right_txt.setText(R.string.clear_cart);
                                right_txt.setVisibility(View.VISIBLE);
                                right_txt.setOnClickListener(new CenterClick(jr.getTitleClick()));
                            }else{
                                right_txt.setVisibility(View.GONE);
                            }
                        }
                    }else if(jr.getSubtitle() != null){
                        // A subtitle becomes tappable right-hand text that calls the page's
                        // titleClick function.
                        right_txt.setText(jr.getSubtitle());
                        right_txt.setOnClickListener(new CenterClick(jr.getTitleClick()));
                        right_txt.setVisibility(View.VISIBLE);
                    }else if(jr.getBacks() != null && jr.getBacks().size() > 0 ){
                        // A list of back items turns the right button into a "more" menu. The
                        // popup is built once, and its items are rebuilt on every call.
                        right.setImageResource(R.drawable.i_more);
                        right.setVisibility(View.VISIBLE);
                        if(popupWindow == null){
                            View contentView = LayoutInflater.from(PageContainer.this).inflate(R.layout.pup_go_home,null);
                            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            popupWindow.setTouchable(true);
                            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Returning false lets touches go through normal popup
                                    // handling, including dismissal by an outside tap.
                                    return false;
                                }
                            });
                            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_visiable));
                        }
                        LinearLayout parent = (LinearLayout) popupWindow.getContentView().findViewById(R.id.right_pop_layout);
                        // Old items are removed so the menu shows only the current list.
                        if(parent.getChildCount() > 0){
                            parent.removeAllViews();
                        }
                        for(int i = 0; i<jr.getBacks().size(); i++){
                            View v = LayoutInflater.from(PageContainer.this).inflate(R.layout.rigth_text,null);
                            TextView tv = null;
                            // Text and click handling are set only when the inflated root is a
                            // TextView.
                            if(v instanceof TextView){
                                tv = (TextView)v;
                            }
                            if(tv != null){
                                tv.setText(jr.getBacks().get(i).getItemDisplayName());
                                tv.setOnClickListener(new RightClick(jr.getBacks().get(i)));
                            }
                            parent.addView(tv);
                        }
                        right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup opens below the right button, shifted 20 px to the
                                // right.
                                popupWindow.showAsDropDown(right, 20, 0);
                            }
                        });

                    }else if(jr.getPageId().equals("themeGoodsView")){
                        // Reached only when the page has no subtitle and no back items.
                        right.setImageResource(R.drawable.bldj_menu_icon);
                        right.setOnClickListener(new CenterClick(jr.getTitleClick()));
                        right.setVisibility(View.VISIBLE);
                    }
                    // Both title views are hidden, and the chain below shows the one that applies;
                    // the hint text is set even while it stays hidden.
                    center.setVisibility(View.GONE);
                    title_hint.setVisibility(View.GONE);
                    if(title!=null){
                        title_hint.setText(Html.fromHtml(title));
                    }
                    // The address page shows the hint with an icon and a click action. The
                    // category page shows a plain hint with no click. The two detail pages show a
                    // fixed centre title, and any other page shows its title in the centre or
                    // hides the whole bar when it has none.
                    if (jr.getPageId().equals("quickhomeaddress")) {
                        title_hint.setVisibility(View.VISIBLE);
                        title_hint.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.a_22, 0);
                        title_hint.setOnClickListener(new CenterClick(jr.getTitleClick()));
                    } else if (jr.getPageId().equals("quickHomeCategory")) {
                        title_hint.setVisibility(View.VISIBLE);
                        title_hint.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        title_hint.setOnClickListener(null);
                    }else if (jr.getPageId().equals("newBasketGoodsDetail")) {
                        center.setText("商品详情");
                        center.setVisibility(View.VISIBLE);
                    }else if(jr.getPageId().equals("quickhomecommoditydetail")){
                        center.setText("商品详情");
                        center.setVisibility(View.VISIBLE);
                    }else if(title != null && !title.equals("")){
                        center.setText(Html.fromHtml(title));
                        center.setVisibility(View.VISIBLE);
                    }else{
                        // The bar stays hidden until a later handle call with a page id makes it
                        // visible again.
                        title_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void call(String phone) {
        // ACTION_CALL dials at once rather than opening the dialer.
        startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone)));
    }
    @Override
    public Resources getResources() {
        // On every call the resources are reset to a default Configuration, so scale-dependent
        // values are resolved as for the defaults rather than the user's settings.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
    /**
     * Click handler for one popup menu item; it either calls a script function or navigates.
     */
    private class RightClick implements View.OnClickListener{
        private JSResult.BackItem item;
        public RightClick(JSResult.BackItem item){
            this.item = item;
        }
        @Override
        public void onClick(View v) {
            // An item marked "1" for login cannot be used while logged out: it shows a toast,
            // opens the login page and closes the menu.
            if(item.getIsNeedLogin() != null && item.getIsNeedLogin().equals("1") && !AppContext.getInstance().isLogin()){
                Toast.makeText(PageContainer.this,getResources().getString(R.string.login_tips),Toast.LENGTH_SHORT).show();
                PageManager.getInstance().navigate(PageContainer.this,"login",null);
                popupWindow.dismiss();
                return;
            }
            // A non-empty itemClick runs inside the page's script using the current tempId;
            // otherwise the item navigates natively.
            if(item.getItemClick() != null && !item.getItemClick().equals("")){
                webview.loadUrl("javascript:window.nativeCallJsFuncation('" + tempId + "','" + item.getItemClick() + "');");
            }else {
                // Going to "Main" with no param is given "home", and cleanup also tells the script
                // side to go home.
                if(item.getItemJumpId().equals("Main") && (item.getParam() == null || item.getParam().equals(""))){
                    item.setParam("home");
                    cleanup();
                }
                PageManager.getInstance().navigate(PageContainer.this, item.getItemJumpId(), item.getParam());
            }
            if(popupWindow != null)
                popupWindow.dismiss();
        }
    }
    /**
     * The left title button: a plain back when no script page owns the title, otherwise a
     * script-side back.
     */
    private class LeftClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(tempId == null){
                onBackPressed();
            }else{
                // After the script back, the title state and tempId are cleared, so the next tap
                // does a normal back unless handle sets a page again.
                webview.loadUrl("javascript:window.nativeCallJsBack('" + tempId + "');");
                data = null;
                if(center != null){
                    center.setText("");
                }
                if(title_hint != null ){
                    title_hint.setText("");
                    title_hint.setVisibility(View.GONE);
                }
                tempId = null;
            }
        }
    }
    /**
     * Calls a named script function for the page in tempId; the name is read when the handler is
     * created and the page id when it is tapped.
     */
    private class CenterClick implements View.OnClickListener{
        private String methed;
        public CenterClick(String methed){
            this.methed = methed;
        }
        @Override
        public void onClick(View v) {
            webview.loadUrl("javascript:window.nativeCallJsFuncation('" + tempId + "','" + methed + "');");
        }
    }
}
