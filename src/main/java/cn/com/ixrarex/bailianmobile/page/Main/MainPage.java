/*
 * Hosts the app's five bottom tabs as fragments under the tags in pages, and also acts as the
 * Cordova host that Cordova plugins and web views call back into. The tab radio group sets tagNo
 * and calls switchToPage, which adds or shows one fragment and hides the rest; onStart re-applies
 * the tab in tagNo. On every resume the activity handles intent extras for advert and push jumps,
 * navigates from clipboard text, and refreshes the cart badge. The handler field defers work that
 * needs the finished layout, such as the search view, the update check and the cart badge
 * position. The update dialog field is shared by the check, the hint request and dismissDialog.
 */
package cn.com.ixrarex.bailianmobile.page.Main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.BLResourceItemClickHandler;
import cn.com.ixrarex.bailianmobile.page.DownloadService;
import cn.com.ixrarex.bailianmobile.page.HomePageViewManager;
import cn.com.ixrarex.bailianmobile.page.IBLCommonPageJumpManager;
import cn.com.ixrarex.bailianmobile.page.IPageNaviAdapter;
import cn.com.ixrarex.bailianmobile.page.PageContainer;
import cn.com.ixrarex.bailianmobile.page.PageContainerFragment;
import cn.com.ixrarex.bailianmobile.page.PageForwardParameters;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.urlnavi.URLNavigator;
import cn.com.ixrarex.bailianmobile.utils.WelvilioUtil;
import cn.com.ixrarex.bailianmobile.utils.ImageUtil;
import cn.com.ixrarex.bailianmobile.utils.ScanUtil;
import cn.com.ixrarex.bailianmobile.view.discovery.DiscoveryFragment;
import cn.com.ixrarex.bailianmobile.view.home.HomeFragment;
import cn.com.ixrarex.bailianmobile.view.mine.MineFragment;
import cn.com.ixrarex.bailianmobile.view.shoppingcart.ShoppingCartFragment;
import cn.com.ixrarex.bailianmobile.view.widget.BLDialog;
import cn.com.ixrarex.bailianmobile.view.widget.CustomUpdateDialog;
import cn.com.ixrarex.bailianmobile.view.widget.search.BLSearchView;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.entity.BLHomeResources1;
import cn.com.ixrarex.data.entity.BLRequestOption;
import cn.com.ixrarex.data.entity.BLResourceItem;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import com.digitalanalytics.api.DigitalAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.qualatra.bl.common.LocationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用首页（Tabbar)
 * 
 * 采用Fragment实现Tab切换及主要页面状态保留
 */
public class MainPage extends Activity  implements IPageNaviAdapter,CordovaInterface{
	private static final String TAG = "MainPage"; 
	public static final String CHECK_UPDATE = "checkUpdate";
	public static final String PREF_SERVER_VERSION_CODE = "server_version_code";
	public static final String VERSION_CODE = "version_code";
	
		

	protected String pageId = "Main";
	long starttime;
	long endtime;

	/**
	 * Order matters: index i is the tag for tab_radio_0(i+1), and tagNo indexes this array, so
	 * onStart shows pages[tagNo].
	 */
	private static final String[] pages = { "home", "category", "Discovery",
			"cart", "userinfo" };
	private CustomUpdateDialog mCustomUpdateDialog ;
	@Override
	public String getPageId() {

		return pageId;
	}

	@Override
	public String getParams_2() {

		return null;
	}

	/**
	 * 依自定义的目标进行页面资源的加载
	 */
	protected void openView(Intent i) {
		// When an intent has both extras, only the advert one is handled. Because onResume calls
		// this with the same intent each time, the getAndRemove calls below make a jump run once.
		if (i.hasExtra(PageForwardParameters.JUMP_TYPE_AD)) {
			openAdView(i);
		} else if (i.hasExtra(PageForwardParameters.ROUTE_TYPE_PUSH)) {
			openInnerView(i);
		}
	}
	
	@Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
	 
	
	/**
	 * 加载广告类的页面资源
	 */
	protected void openAdView(Intent i) {
		final BLHomeResources1.ResourcesIDItem rii = new BLHomeResources1.ResourcesIDItem();

		rii.setJumpType(getAndRemove(i, PageForwardParameters.JUMP_TYPE_AD));
		rii.setJumpId(getAndRemove(i, PageForwardParameters.JUMP_ID));
		rii.setJumpUrl(getAndRemove(i, PageForwardParameters.JUMP_URL));
		rii.setHint(getAndRemove(i, PageForwardParameters.JUMP_HINT));
		rii.setResourceId(getAndRemove(i,
				PageForwardParameters.JUMP_RESOURCE_Id));
		rii.setDeployId(getAndRemove(i, PageForwardParameters.JUMP_DEPLOY_ID));
		// The jump is posted 500 ms later. onSaveInstanceState clears the handler, which drops a
		// jump that has not yet run.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				IBLCommonPageJumpManager.advertResourceJumpWithAdvertDeployModel(getActivity(), rii);
			}
		}, 500);
	}

	/**
	 * 在页面的管理范围下进行资源的打开
	 */
	protected void openInnerView(Intent i) {
		// The push-route marker is removed even when no page id follows, so a marker without an id
		// is consumed and ignored.
		PageManager.cleanup();
		getAndRemove(i, PageForwardParameters.ROUTE_TYPE_PUSH);
		String pId = getAndRemove(i, PageForwardParameters.ROUTE_PUSH_PAGE_ID);
		if (pId != null) {
			PageManager.getInstance()
					.navigate(this, pId,
							getAndRemove(i, PageForwardParameters.ROUTE_PUSH_PAGE_PARAM));
		}
	}

	/**
	 * 获取同时 将传入的Intent中含有的属性清除
	 */
	protected String getAndRemove(Intent i, String k) {
		// The finally block removes the extra after its value has been read, so the value is
		// returned and the intent no longer holds the key.
		try {
			return i.getStringExtra(k);
		} finally {
			i.removeExtra(k);
		}
	}

	private Handler handler = new Handler();
	private Runnable run;
	private BLSearchView searchView;
	/**
	 * 0 means the home tab and 1 the category tab. Other values leave the search analytics page id
	 * empty.
	 */
	private int tagNo = 0;//判断搜索在首页还是分类页面的tag
	/**
	 * Set in onCreate and cleared by the first focus change, so the one-time initialisation there
	 * runs once for each activity instance.
	 */
	private boolean isFirstLoading = false;//界面初始化完成的标志位，每次启动只执行一次
	@Override
	protected void onCreate(
			final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//1.界面初始化未完成
		isFirstLoading = true;
		setContentView(R.layout.mainpage);
		((ViewStub) findViewById(R.id.mainpage_viewstub)).inflate();
		setupTabs();
		
		// Deferred through the handler so the body runs after onCreate's current work on the main
		// thread. savedInstanceState is captured here so the search view can restore what
		// onSaveInstanceState saved.
		run = new Runnable() {
			public void run() {
				// 发布无线打点添加代码
				String[] str = { getString(R.string.app_home), "", "" ,"","","",""};
				SharedPreferences setting = getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
				// The FIRST flag in SHARE_APP_TAG starts out true and is committed false after the
				// activation event, so that event fires only once per install.
				Boolean user_first = setting.getBoolean("FIRST", true);
			if (user_first) {// 第一次启动发布无线打点
						  DigitalAnalytics.fireElement(getString(R.string.publish_channel),
					  getString(R.string.app_activation_number), str);
					  setting.edit().putBoolean("FIRST", false).commit(); }

				DigitalAnalytics.fireElement(getString(R.string.publish_channel),
						getString(R.string.app_start_up1),str);

				if (getIntent().getBooleanExtra(CHECK_UPDATE, false)) {
					checkUpdate();
				}
				
				// 搜索
				searchView = (BLSearchView) findViewById(R.id.searchView);
				searchView.getSaveData(savedInstanceState);
				searchView.setSearch(new BLSearchView.SearchListener() {
					
					//搜索具体商品
					@Override
					public void getShop(String shop,BLResourceItem item) {
						String pageid = "";
						/**分类，首页打点统计**/
						if(tagNo == 0){
							pageid = getString(R.string.app_home);
						}else if(1 == tagNo){
							pageid = getString(R.string.app_classification);
						}
						
						String[] str_array = { pageid, "", "", shop, "", "", "", "",};
						DigitalAnalytics.fireElement(
								getString(R.string.app_search_click),
								getString(R.string.app_search), str_array);

						if (!TextUtils.isEmpty(shop)) {

							// JSONObject.quote escapes the keyword, so for example ab"c becomes
							// "ab\"c" and the request stays valid JSON. An empty keyword with a
							// non-null item opens the item instead.
							String str = "{\"searchkey\":" + JSONObject.quote(shop)
									+ ",\"sort\":null}";
							PageManager.getInstance().navigate(MainPage.this,
									"productshowlist", str);
						} else if (item != null) {
							BLResourceItemClickHandler rich = new BLResourceItemClickHandler(
									MainPage.this, item);
							rich.onClick(searchView);
						}

						searchView.setVisibility(View.GONE);
					}
				});
				/**
				 * 设置购物车数量角标的位置
				 */
				setupCartNotation();
				
			};
		};
		// The work posted here runs on the main thread after the current message finishes. It
		// includes the search view lookup, so searchView is null until then.
		handler.post(run);
		
		int id = android.os.Process.myPid();
		Log.d(TAG, "processId = " + id);
	}

	/**
	 * Adds the home fragment the first time. Later starts show the current tab again and hide
	 * the other tabs.
	 */
	@Override
	protected void onStart() {
		switchToPage(pages[tagNo]);
		super.onStart();
	}

	protected void clearPages() {
		for (String s : pages) {
			removeFragmentByTag(s);
		}
	}

	/**
	 * 按照tag, 移除Fragement
	 */
	protected void removeFragmentByTag(String tag) {
		Fragment f = getFragmentManager().findFragmentByTag(tag);
		if (f != null) {
			if (f instanceof PageContainerFragment) {
				PageContainerFragment pgf = (PageContainerFragment) f;
				CordovaWebView wv = pgf.getWebview();
				if (wv != null) {
					wv.handleDestroy();
				}
			}
			getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, including openView in onResume, see the new
		// extras. params may be the plain string home or JSON with action home. A missing params
		// value makes the JSONObject constructor throw, which the catch absorbs, and then the
		// plain check fails too.
		setIntent(intent);// 修改为今后启动参数的修改
		// 获取到上个页面传递过来的参数
		if (getIntent().getExtras() != null) {
			String home = getIntent().getExtras().getString("params");
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(home);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (jsonObject == null) {
				if ("home".equals(home)) {
					toHome();
				}
			} else {
				if (jsonObject.optString("action").equals("home")) {
					toHome();
				}
			}

		}
	}
	
	
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		handler.post(new Runnable() {
			public void run() {
				// Runs only on the first focus change of this instance. The debuggable string
				// resource is parsed as an integer, and a parse or configuration failure is only
				// logged.
				if(isFirstLoading){
					//2.界面完成初始化
					isFirstLoading = false;
					
					WelvilioUtil.welvilioInit(MainPage.this);
					
					// 初始化定位信息回传 子系统
					try {
						LocationUtil.configServerEnv(Integer.valueOf(getResources().getString(R.string.debuggable)));
					} catch (Exception ex) {
						LOG.e(TAG,ex.getMessage());
					}
				}
			};
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and clipboard navigation run 170 ms after resume.
		handler.postDelayed(new Runnable() {
			public void run() {
				  MobclickAgent.onResume(MainPage.this);
		          checkNaviFromClipboard();
			};
		}, 170);
		// When PageManager reports no tasks, the method stops here, so pending jumps in the intent
		// and the badge state wait for a later resume.
		if(!PageManager.checkTasksExist(this))
			return;	
		if(AppContext.getInstance().isLogin()){
		    updateCart();	
		}
		
		openView(getIntent());
		isLogin = AppContext.getInstance().isLogin();
		// Logged-out users get the badge hidden, because updateCart returns at once without
		// touching it.
		if(isLogin){
			updateCart();
		}else{
			TextView  notation =  (TextView)findViewById(R.id.tabbar_notation);
			if(notation != null)
				notation.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Returns true only when URLNavigator accepted the text. The clipboard is then cleared, so the
	 * same text does not navigate again on the next resume.
	 */
	protected boolean checkNaviFromClipboard() {

		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String content = null;

		if (cm.hasText()) {
			content = cm.getText().toString();
		} else if (cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 1) {
			content = cm.getPrimaryClip().getItemAt(0).getText()
					.toString();
		}
		// Text is read first through the older hasText/getText path, and the primary clip is used
		// only when hasText is false.
		if (content != null && new URLNavigator().navigate(content, this)) {// 当存在有效内容时
			// 作用域内处理
			// 如果作用域内处理完毕后要清除原设置的剪贴板
			if (cm.hasText()) {
				cm.setText(null);
			} else {
				cm.setPrimaryClip(null);
			}
		}else{			
			return false;
		}
		return true;
	
	}

	@Override
	protected void onRestart() {
		// 获取到上个页面传递过来的参数
		if (getIntent().getExtras() != null) {
			String home = getIntent().getExtras().getString("params");
			if ("home".equals(home)) {
				toHome();
			}
		}

		super.onRestart();
	}

	private boolean isIntercept;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While intercept is set, every touch is consumed here and no view below receives it.
		return isIntercept ? true : super.dispatchTouchEvent(ev);
	}

	public void setIntercept(boolean intercept) {
		isIntercept = intercept;
	}

	@Override
	public void onBackPressed() {
		// Exit needs confirmation. OK starts PageContainer with EXIT=true, clears the page and app
		// state, destroys tab web views, drops the update dialog and finishes. Cancel only closes
		// the dialog.
		new BLDialog.Builder(this)
				.setTitle(R.string.dialog_title_info)
				.setMessage(R.string.appexit_confirmation)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent terminate = new Intent(MainPage.this,
										PageContainer.class);
								terminate.putExtra("EXIT", true);
								startActivity(terminate);

								PageManager.cleanup();
								AppContext.cleanup();
								System.gc();
								dialog.dismiss();
								clearPages();
								/**清除dialog**/
								dismissDialog();
								finish();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	/**
	 * 清除dialog
	 */
	private void dismissDialog(){
		// The field is nulled even when the dialog was not showing, so the next handleUpdate
		// builds a fresh dialog.
		if (mCustomUpdateDialog != null) {
			if (!this.isFinishing()&& mCustomUpdateDialog.isShowing()) {
				mCustomUpdateDialog.dismiss();
			}
			mCustomUpdateDialog = null;
		}
	}

	private void setupTabs() {
		RadioGroup tabs = (RadioGroup) findViewById(R.id.tab_radios);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id outside the five radios keeps tag "home" but leaves tagNo unchanged.
				String tag = "home";

				switch (checkedId) {
				case R.id.tab_radio_01:
					Log.d(TAG, "radio_01");
					tagNo = 0;
					tag = pages[0];
					break;
				case R.id.tab_radio_02:
					Log.d(TAG, "radio_02");
					tagNo = 1;
					tag = pages[1];
					break;
				case R.id.tab_radio_03:
					Log.d(TAG, "radio_03");
					tagNo = 2;
					tag = pages[2];

					break;
				case R.id.tab_radio_04:
					Log.d(TAG, "radio_04");
					 tagNo = 3;
					  tag = pages[3];
					break;

				case R.id.tab_radio_05:
					Log.d(TAG, "radio_05");
					tagNo = 4;
					tag = pages[4];
					break;

				}
			
				switchToPage(tag);
			}
		});
	}


	public void toHome() {
		RadioGroup tabs = (RadioGroup) findViewById(R.id.tab_radios);
		// Checking radio 01 goes through the checked-change listener, which sets tagNo to 0 and
		// switches to the home page.
		tabs.check(R.id.tab_radio_01);
	}

	/**
	 * 显示指定页面并隐藏其他页面
	 */
	private void switchToPage(String tag) {
		// The target is shown before the others are hidden, each in its own transaction.
		showPage(tag);
		for (String pageTag : pages) {
			if (!pageTag.equals(tag)) {
				Fragment frag = getFragmentManager().findFragmentByTag(pageTag);
				if (frag != null)
					getFragmentManager().beginTransaction().hide(frag).commit();
			}
		}
	}
	
	protected void clearWebView() {
	  Log.i(TAG, "onDestroy ");
	  dismissDialog();
		// Unlike clearPages, this destroys the tab web views but leaves the fragments attached.
		for (String tag : pages) {
			Fragment page = getFragmentManager().findFragmentByTag(tag);
			if (page instanceof PageContainerFragment) {
				CordovaWebView wv = ((PageContainerFragment) page).getWebview();
				if (wv != null) {
					wv.handleDestroy();
				}
			}
		}
	}

	/**
	 * 依Tag打开页面资源
	 */
	private void showPage(String tag) {
		// First use creates the fragment for the tag and adds it to R.id.content. Later calls only
		// show it. The cart and mine fragments are refreshed on each later show, so their data
		// follows changes made elsewhere.
		Fragment frag = getFragmentManager().findFragmentByTag(tag);
		if (frag == null) {
			if (tag.equals("category")) {
				frag = new CategoryFragment();
			} else if (tag.equals("Discovery")) {
				frag = new DiscoveryFragment();
			} else if (tag.equals("home")) {
				frag = new HomeFragment();
			} else if (tag.equals("cart")) {
				frag = new ShoppingCartFragment();
			} else if (tag.equals("userinfo")) {
				frag = new MineFragment();

			}

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.content, frag, tag);
			ft.commit();
		} else {// 第二次初始化 
			getFragmentManager().beginTransaction().show(frag).commit();
			if(frag instanceof ShoppingCartFragment){
				ShoppingCartFragment page = (ShoppingCartFragment)frag;
				page.refresh();
			}
			if(frag instanceof MineFragment){
				MineFragment page = (MineFragment)frag;
				page.refresh();
			}
		}
	}

	/**
	 * check update
	 */
	private void checkUpdate() {
		// If reading the package data fails, data stays null and the request below is still sent
		// with it. The level comes from the ixrarex_release_level manifest meta-data.
		String data = null;
		JSONObject obj = new JSONObject();
		try {
			String pkgName = getPackageName();
			String version = getPackageManager().getPackageInfo( pkgName, 0 ).versionName;
			String level = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("ixrarex_release_level");
			obj.put("appId", pkgName);
			obj.put("appVersion", version);
			obj.put("device", "android");
			obj.put("level", level);
			data = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		BLDataManager.instance().getDataPromise("65", data, null)
		// 处理结果流程
		.then(new IBLPromiseResultHandler() {
			// 1. 收到接口数据后首先在此处理
			@Override
			public Object onResult(Object value) {
				if (value instanceof BLBaseDataResponse) {
					handleUpdate(value);
				}
				return null;
			}

		});

	}
	
	private void handleUpdate(Object value){
		String msg = ((BLBaseDataResponse) value).getMsg();
		try {
			JSONObject obj = new JSONObject(msg);
			// update is read as a string. A value of 0 or less means no update. 1 offers an update
			// that the user can decline. 2 hides the cancel button.
			if(Integer.valueOf((String) obj.get("update"))>0){
				final String fUrl = (String) obj.get("url");
				Log.d("BLApplication", "update");
				
				final int updateCode = Integer.valueOf((String) obj.get("update"));
				final String serverVersionCode = obj.getString("version");
				String codeSP = getServerVersionCode();
				// If the user declined before, cancel saved that version. A later update=1
				// response with the same version string returns here, so no dialog appears; a new
				// version string, or update=2, shows it again.
				if(updateCode == 1 && !TextUtils.isEmpty(codeSP) && codeSP.equals(serverVersionCode)){     
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if(mCustomUpdateDialog == null){
							mCustomUpdateDialog = new CustomUpdateDialog(MainPage.this);
						}
						mCustomUpdateDialog.setOnCustomDialogClickListener(new CustomUpdateDialog.OnCustomDialogClickListener() {
							
							@Override
							public void onClickOkButton(View view) {
								
								// 立即更新
								dismissDialog();
								startDownload(fUrl);
							}
							
							@Override
							public void onClickCancelButton(View view) {
								
								if(!TextUtils.isEmpty(serverVersionCode)){
									// Only the decline path saves the version. Accepting starts
									// the download and saves nothing.
									saveServerVersionCode(serverVersionCode);
								}
								dismissDialog();
							}
						});
						if(!MainPage.this.isFinishing()){
							mCustomUpdateDialog.show();
						}
						// setVersionUpdateHint only fills a dialog that is showing: ask once it shows
						getVersionUpdateHint(); // 获取升级提示
						
						if(updateCode ==2 ){
							mCustomUpdateDialog.setCancelButtonGone();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/** 获取升级提示 **/
	private void getVersionUpdateHint() {
		// format is given no arguments, so the string is used as written.
		String reqParams = String
				.format("{\"otherresource\": {\"resourceId\":\"1001\" }, activity:[]}");

		BLDataManager.instance().getDataPromise("204", reqParams, null)
				// 处理结果流程
				.then(new IBLPromiseResultHandler() {

					// 1. 收到接口数据后首先在此处理
					@Override
					public Object onResult(Object value) {
						if (value instanceof BLBaseDataResponse) {
							setVersionUpdateHint(value);
						}
						return null;
					}

				});
	}

	private void setVersionUpdateHint(Object value) {
		String msg = ((BLBaseDataResponse) value).getMsg();
		try {
			JSONObject jsonobject = new JSONObject(msg);
			// The hint shown is the contentText of advList[0] inside otherResource[0]. If either
			// array is missing or empty, nothing changes.
			Object object = jsonobject.opt("otherResource");// 判断otherResource对应的是不是JsonArray
			if (object instanceof JSONArray) {
				JSONArray jsonarray = jsonobject
						.optJSONArray("otherResource");
				if (jsonarray != null && jsonarray.length() >= 1) {
					JSONObject obj = jsonarray.getJSONObject(0);
					if (obj.get("advList") instanceof JSONArray) {
						JSONArray array = obj.optJSONArray("advList");
						if (array != null && array.length() >= 1) {
							final String contentText = array.getJSONObject(0)
									.getString("contentText");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The hint is set on the UI thread and only when the dialog is
									// still showing, so a late response after dismissDialog is
									// dropped.
									if(mCustomUpdateDialog != null && mCustomUpdateDialog.isShowing()){
										mCustomUpdateDialog.setUpdateText(contentText);
									}
								}

							});

						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void saveServerVersionCode(String versionCode){
		// Stored under key version_code in its own server_version_code preferences file.
		// getServerVersionCode returns null until cancel has saved a value.
		SharedPreferences sp = getSharedPreferences(PREF_SERVER_VERSION_CODE, MODE_PRIVATE);
		sp.edit().putString(VERSION_CODE, versionCode).commit();
	}
	private String getServerVersionCode(){
		SharedPreferences sp = getSharedPreferences(PREF_SERVER_VERSION_CODE, MODE_PRIVATE);
		return sp.getString(VERSION_CODE, null);
	}
	private void startDownload(String url){
		Intent intent = new Intent(this,DownloadService.class);
		// DownloadService reads the update address from the fileurl extra.
		intent.putExtra("fileurl", url);
		startService(intent);
	}
	
	
	private void setupCartNotation() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Five tabs share the screen width. The badge's right edge goes 20 dp to the right of the
		// fourth (cart) tab's centre. At 1080 px width and density 3, w = 216 and the margin is
		// 108 + 216 − 60 = 264 px.
		int w = size.x / 5;
		int margin_right = (w / 2) + w  - getPixelFromDp(20);
		TextView notation = (TextView) findViewById(R.id.tabbar_notation);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				notation.getLayoutParams());
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.tab_radios);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 2, margin_right, 0);
		notation.setLayoutParams(params);
	}

	private int getPixelFromDp(int dp) {
		Resources r = getResources();
		// The dp value is converted with the display metrics and truncated to int, so 20 dp at
		// density 3 gives 60 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
		return px;
	}

	private CordovaPlugin activityResultCallback ; 
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// Holds the last plugin that asked for a result. onActivityResult forwards every result to
		// it.
		this.activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}
		/**
		 * Cached pool handed to Cordova plugins through getThreadPool.
		 */
		private final ExecutorService threadPool = Executors.newCachedThreadPool();
		@Override
		public ExecutorService getThreadPool() {
			return threadPool;
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			CordovaPlugin callback = this.activityResultCallback;
			if (callback != null) {
				callback.onActivityResult(requestCode, resultCode, intent);
			}
			// Results with this request code also go to ScanUtil, after the plugin callback.
			if(requestCode == 195543262) {
				ScanUtil.scanResult(this.getActivity(), requestCode, resultCode, intent);
			}
		}

	private volatile boolean isLogin = false;
	public void updateCart(){
		// Returns without a request when logged out or when no user info is held.
		if(!AppContext.getInstance().isLogin() ) return ;
		if(AppContext.getInstance().getUserInfo() ==  null){
			return ;
		}
		String memId  = AppContext.getInstance().getUserInfo().getMember_id();
		String memToken =  AppContext.getInstance().getUserInfo().getMember_token();
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
		JsonObject  reqData = new JsonObject();
		reqData.addProperty("memberId", memId);
		reqData.addProperty("memeber_token", memToken);
		reqData.addProperty("orderSourceCode", "1");
		BLRequestOption option = new BLRequestOption();
		option.setBackground(true);
		
	    BLDataManager.instance().getDataPromise("250", gson.toJson(reqData), option)
	        .done(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(Object value) {
					if (value instanceof BLBaseDataResponse) {
						BLBaseDataResponse rsp = (BLBaseDataResponse) value;
						int count = 0;
						
						try {
							JSONObject object = new JSONObject(rsp.getMsg());
							JSONObject resultInfo = object.optJSONObject("resultInfo");
							JSONArray jsonArray = resultInfo == null ? null : resultInfo.optJSONArray("goodsList");
							// Only goods with proSellBit == 4 and stor > 0 add their goodsNumber.
							// For example, qualifying items of 60 and 50 give 110, which the badge
							// shows as 99+. A JSONException stops the loop, and the count reached
							// so far is still shown.
							for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
								JSONObject js = jsonArray.optJSONObject(i);
								int proSellBit = (Integer) js.get("proSellBit");
								int stor = (Integer) js.get("stor");
								
								if(proSellBit == 4 && stor > 0 ){
									count += (Integer)js.get("goodsNumber");
								}
							}
							
							Log.d(TAG, "updateCart");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final int cartCount= count;
						// The response may arrive off the main thread, so the badge is updated
						// through the handler. A total of 0 hides the badge rather than showing 0.
						handler.post(new Runnable() {
							public void run() {
								  TextView  notation =  (TextView)findViewById(R.id.tabbar_notation);
								  if(notation != null){
									  String count ;
									  if(cartCount > 99 )
										  count = "99+";
									  else 
										  count = String.valueOf(cartCount);
									  
									  if(!"0".equals(count.trim())){
										  notation.setVisibility(View.VISIBLE);
										  notation.setText(count);
									  }else{
										  notation.setVisibility(View.INVISIBLE);
									  }
								  }
							};
						});
						
					}
					return null;
				}

			});
	      
	      
	}
	
	
	/**
	 * Each key loads its image on its own. Keys 1164 to 1168 map to tab radios 01 to 05. Other
	 * keys, failed loads and null bitmaps leave the icon unchanged. The drawable is bounded to the
	 * home-tab dimension sizes and set as the top drawable.
	 */
	public void changeTabIcon(Map<String, BLHomeResources1.ResourcesIDItem> res) {
		Set<String> keys = res.keySet();
		String imageUrl ;
		for (final String s : keys) {
			imageUrl = res.get(s).getMediaUrl();
			final int width = getResources().getDimensionPixelSize(R.dimen.tap_btn_home_width);
			final int heigth = getResources().getDimensionPixelSize(R.dimen.tap_btn_home_height);
			ImageLoader.getInstance().loadImage(imageUrl,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								RadioButton rb = null;
								if (s.equals("1164")) {
									rb = (RadioButton) findViewById(R.id.tab_radio_01);
								} else if (s.equals("1165")) {
									rb = (RadioButton) findViewById(R.id.tab_radio_02);
								} else if (s.equals("1166")) {
									rb = (RadioButton) findViewById(R.id.tab_radio_03);
								} else if (s.equals("1167")) {
									rb = (RadioButton) findViewById(R.id.tab_radio_04);
								} else if (s.equals("1168")) {
									rb = (RadioButton) findViewById(R.id.tab_radio_05);
								}

								if (rb != null) {
									Drawable drawable = ImageUtil
											.bitmapToDrawable(loadedImage);
									drawable.setBounds(0, 0, width,heigth);
									rb.setCompoundDrawables(null, drawable,
											null, null);

								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing every pending callback drops the deferred ad jump, the resume work and any
		// badge update not yet run.
		handler.removeCallbacksAndMessages(null);
		if (searchView != null) {
			searchView.setSaveData(outState);
		}
	}
	
	@Override
	protected void onStop() {
		if(searchView != null){
			searchView.stopHandler();
		}
		super.onStop();
	}
	
	/**
	 * clearPages runs before super.onDestroy and before the input-method references are released.
	 */
	@Override
	protected void onDestroy() {
		if (searchView != null) {
			// The search view is released and nulled before clearPages. Later calls to
			// searchVISIBLE or searchGONE would then fail on the null field.
			searchView.deleteView();
		}
		searchView = null;
		clearPages();
		super.onDestroy();
		
		   
		   /**
			 * 内存泄露InputMethodManager
			 */
		  fixInputMethodManagerLeak(this);
		  HomePageViewManager.getInstance().freeHomeView();
	}
	
	public void searchVISIBLE() {
		searchView.setVisibility(View.VISIBLE);
	}
	public void searchGONE() {
		searchView.setVisibility(View.GONE);
	}
	
	
    /**
     * 内存泄露InputMethodManager
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        // The three InputMethodManager fields are looked up first, so if any of them is absent,
        // none are cleared. Every failure, including a missing field, is caught and only printed.
        if (destContext == null) {
            return;
        }
 
        try{
            InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
 
            Field f_mCurRootView = imm.getClass().getDeclaredField("mCurRootView");
            Field f_mServedView = imm.getClass().getDeclaredField("mServedView");
            Field f_mNextServedView = imm.getClass().getDeclaredField("mNextServedView");
            // 置空，破坏掉path to gc节点
            if (f_mCurRootView.isAccessible() == false) {
                f_mCurRootView.setAccessible(true);
            }
            // Each field is set to null only when it holds a value, which removes the manager's
            // references to views of the destroyed activity.
            if (f_mCurRootView.get(imm) != null) {
                f_mCurRootView.set(imm, null);
            }
            if (f_mServedView.isAccessible() == false) {
                f_mServedView.setAccessible(true);
            }
            if (f_mServedView.get(imm) != null) {
                f_mServedView.set(imm, null);
            }
            if (f_mNextServedView.isAccessible() == false) {
                f_mNextServedView.setAccessible(true);
            }
            if (f_mNextServedView.get(imm) != null) {
                f_mNextServedView.set(imm, null);
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }   
}
