/*
 * Shows an indoor map of one building, lets the user pick start and end points by tapping,
 * searching or typing, computes a route between them and follows the device's Wi-Fi position along
 * it. onCreate reads the request extras and init wires the views. preinitmap unpacks bundled data
 * on a worker thread, then handler message 2 opens the map, and checkVersion posts message 1 or -1
 * to offer a download. Once the map has rendered, afterRenderEvent binds LGY_Service, and message
 * 13 loads the fingerprint database and starts navigation; fixes then arrive as ACT_UPDATE_LOCAL
 * broadcasts handled by UpdateReceiver. Route state lives in shared fields that the tap listener,
 * the search paths and the receiver write, and that clearOverLayer resets.
 */
package com.qualatra.bl.indoor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatra.bl.R;
import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.CrashHandler;
import com.qualatra.bl.common.HttpUtils;
import com.qualatra.bl.common.ProgressUtil;
import com.qualatra.bl.common.PromotionManager;
import com.qualatra.bl.common.ShareData;
import com.qualatra.bl.common.Utility;
import com.qualatra.bl.extend.FloorListView;
import com.qualatra.bl.extern.RelativeInfo;
import com.qualatra.bl.indoordata.IndoorHelper;
import com.qualatra.bl.indoordata.RecordUtil;
import com.qualatra.bl.indoordata.SearchUtil;
import com.qualatra.bl.support.CouponActivity;
import com.qualatra.bl.support.IbmFindStoreListReq;
import com.qualatra.bl.support.IbmFindStoreListResp;
import com.qualatra.bl.support.IbmStoredInfo;
import com.qualatra.bl.support.IndoorIdObject;
import com.qualatra.bl.support.IndoorMapVersionInfo;
import com.qualatra.bl.support.Marketinginfo;
import com.qualatra.bl.support.Mxy;
import com.qualatra.bl.support.RecordPoint;
import com.qualatra.bl.support.Shop;
import com.qualatra.bl.support.VersionResponse;
import com.qualatra.nimapapi.Route.Navigation;
import com.qualatra.nimapapi.Route.RouteItem;
import com.qualatra.nimapapi.VersionInfo;
import com.qualatra.nimapapi.building.Floor;
import com.qualatra.nimapapi.geometry.CodeNamePair;
import com.qualatra.nimapapi.geometry.GeoPoint;
import com.qualatra.nimapapi.geometry.LinkInfo;
import com.qualatra.nimapapi.geometry.Mark;
import com.qualatra.nimapapi.geometry.POIInfoResult;
import com.qualatra.nimapapi.geometry.PickModel;
import com.qualatra.nimapapi.geometry.SpaceResult;
import com.qualatra.nimapapi.map.HUDElementInfo;
import com.qualatra.nimapapi.map.MapMoveListener;
import com.qualatra.nimapapi.map.MapParam;
import com.qualatra.nimapapi.map.MapRenderEventListener;
import com.qualatra.nimapapi.map.MapSelectedListener;
import com.qualatra.nimapapi.map.MapView;
import com.qualatra.nimapapi.map.Projection;
import com.qualatra.nimapapi.search.PoiInfo;
import com.qualatra.nimapapi.search.Searcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.LocalLocateCore.protocol.LGY_Service;

/**
 * The activity is itself the listener for view clicks, for item clicks on both the floor list and
 * the category grid, and for accelerometer and magnetic events, so one instance dispatches all of
 * them by view id or sensor type; the two scroll callbacks are empty.
 */
public class IndoorMapActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SensorEventListener, AbsListView.OnScrollListener{
	
	/// 用于匹配的最大消偏差距离
	private final static double MAX_DEVIATED_DISTANCE = 7;
	/**
	 * filterLocation discards a navigation fix when the speed estimate from onSensorChanged is at
	 * or below this value.
	 */
	private static final double SPEED_SHRESHOLD = 0.5;
	/**
	 * Accelerometer events closer together than this many milliseconds are skipped for the speed
	 * estimate, so speed is computed over gaps of at least 200 ms.
	 */
	private static final int UPTATE_INTERVAL_TIME = 200;

	/**
	 * Region that isPointInPolygon tests against in both filterLocation and correctLink.
	 */
	private List<GeoPoint> polygon = new ArrayList<GeoPoint>();
	/**
	 * Sliding window of the last ten positions, oldest at index 0 and newest at index 9;
	 * correctLink shifts it on every fix, and calRotate reads it backwards until it meets a null.
	 */
	private RecordPoint[] recordpoints = new RecordPoint[10];
	/**
	 * Parallel window of the nearest links. The front slots stay null until ten snapped fixes have
	 * arrived, and getCurLinkByPreLink votes over the filled tail.
	 */
	private LinkInfo[] linkinfos = new LinkInfo[10];
	/**
	 * Set when the building has exactly one floor; routing then skips the start and end floor
	 * markers in the floor list.
	 */
	private Boolean isOnlyOneCell = false;
	/**
	 * True for six floors or fewer; setControlVisiblity then hides the floor scroll arrows.
	 */
	private Boolean isMaxSixCell = false;
	private RelativeInfo popinfo = null;
	/**
	 * JSON form of a RelativeInfo for the item most recently tapped or placed; showPopup parses it
	 * to fill the popup.
	 */
	private String poijson;
	
	/**
	 * Coupon and activity data read from the per-mall JSON in initMap; null when the file is
	 * missing, which makes getCouponActivityById return null.
	 */
	private Marketinginfo marketinfo;
	private String dataversion = "";
	private String wifiversion = "";
	private PromotionManager manager = null;
	EditText edittext;
	private ImageView iv_search;
	private ImageView iv_cancel;
	ImageView iv_path;
	ImageView iv_location;
	ImageView iv_clear;
	ImageView iv_help;
	GridView gv_poi;
	LinearLayout lv_up, lv_down, lv_floor, lv_location, lv_search;
	ImageView iv_up, iv_down;
	SearchPoiAdapter pa;
	TextView shop_name, shop_info;
	Button startEt, endEt;
	ImageView startNav, endNav;
	ImageView navgation_btn_up, navgation_btn_down;
	LinearLayout  lv_promotion, lv_coupon;
	View navRly1, navRly2, seperate;
	View moreDetailView, toDetailView;
	View view;
	ImageView switchBtn, changeBtn, close;
	//提示更新地图信息
	RelativeLayout updatemap;
	TextView updatemapTv;
	
	TextView tv_net, tv_click;
	RelativeLayout reload_layout;
	ImageView iv_coupon_detail;
	
	/**
	 * One point object reused by the tap listener, the search paths and getEndPoint. startPoint
	 * and endPoint are separate GeoPoint objects filled from it with setGeoPoint.
	 */
	GeoPoint point = new GeoPoint();
	
	//本地地图数据是否存在
	Boolean bExist = false;
	/**
	 * Set false when openMap returns -1; reloadVisible then shows the load-failed panel even when
	 * the map file exists.
	 */
	Boolean bMapOpened = true;

	String reqCityId = "";
	/**
	 * "-1" means the indoor id is not yet known. initMap then asks the server through checkVersion
	 * instead of opening a local file.
	 */
	String reqIndoorId = "-1";
	/**
	 * The mid extra with leading zeros removed, used for lookups and the version check. oldmid
	 * keeps the raw extra and is used for the marketing file name and the store request.
	 */
	String mid = "-1";
	String oldmid = "-1";
	
	String reqFloor = "";
	String reqName = "";
	String reqType = "";
	String reqPlaceNo = "";
	String[] reqPoints;
	
	/**
	 * True once loadFingerprint has started navigation; it gates the startNavigate restarts after
	 * single fixes and the handling of continuous fixes. stopNavigate clears it.
	 */
	boolean locFlag = false;
	
	/**
	 * Static so locationBySearch and locationByInput can reach it; it stays null until initMap has
	 * opened a map, and both methods return early while it is null.
	 */
	public static FloorAdapter fa;
	private FloorListView lv;
	
	/**
	 * Static so getMapInstance can hand the view to other classes; it is replaced on each onCreate
	 * by init.
	 */
	private static MapView mv = null;
	/**
	 * Latest raw sensor vectors. onSensorChanged replaces them with the event's own value arrays,
	 * and getOrientation combines them.
	 */
	private static float[] accelerometer = new float[3];
	private static float[] magnetic = new float[3];

	Floor curFloor;
	
	/**
	 * Pixel-to-map transform read from the building's Mxy file in initMap and applied by calXY
	 * when coordType is not "1".
	 */
	private double cx;
	private double cy;
	private double dx;
	private double dy;
	private String coordType;
	
	/**
	 * Handler on mHandlerThread, used only to post mRunnable once the map has rendered.
	 */
	private Handler mUpdateHandler; 
	private HandlerThread mHandlerThread;

	// Set when the service is bound (SerConnLocal); null until then, so the null checks below hold.
	private LGY_Service lgyService = null;
	
	/**
	 * selectMode is reset to 2 by clearOverLayer and routing and set to 1 by cannotLocation;
	 * showPopup only runs while it is not 1.
	 */
	int selectMode = 2; //1:设置起始点; 2:设置终点
	/**
	 * Link ids of the chosen start and end, passed to computeNaviPath; they are null when the
	 * picked item had no link list or after a located start.
	 */
	int[] startLink;
	int[] endLink;
	GeoPoint startPoint;
	GeoPoint endPoint;
	float startFloor;
	float endFloor;
	String startName;
	String endName;
	/**
	 * Single-element array holding the name of the last selected item; showPopup and the
	 * navigation button read str[0].
	 */
	String[] str;
	
	/**
	 * Latest fix converted by calXY. locationpoint and locationfloor are written only by
	 * continuous navigation fixes that pass filterLocation, so both stay null until the first
	 * accepted fix.
	 */
	private double locX;
	private double locY;
	String locationfloor;
	GeoPoint locationpoint;
	
	/**
	 * The fingerprint database is loaded only once, and only after the service connection has set
	 * serviceInitComplete; the location button needs both flags.
	 */
	boolean wifiLoadCompleted = false;
	boolean serviceInitComplete = false;
	
	WifiManager wifiManager;
	Animation mAnimation = null;
	Animation scaleanimation1 = null;
	Animation scaleanimation2 = null;
	
	/**
	 * Mark types, so that deleteMarkByType can remove one category of overlay marks at a time.
	 */
	private final String startType = "start";
	private final String endType = "end";
	private final String searchType = "search";
	private final String selectType = "select";
	private final String locationType = "location";
	
	/**
	 * Copy buffer size for writing the bundled localdata.db to the map directory.
	 */
	private final int BUFFER_SIZE = 400000;
	/**
	 * Index into pa of the category grid cell last tapped; the receiver uses it to pick the
	 * category for a nearby search.
	 */
	int position = -1;
	/**
	 * True when a location request came from the category grid, false when it came from the
	 * navigation button; the single-fix branch of UpdateReceiver chooses between nearby search and
	 * routing from it.
	 */
	Boolean ispoisearch = false;

	// 加速度传感器
	private SensorManager sensorManager = null;
	private Sensor mAccelerometer = null;
	private Sensor mMagnetic = null;
	/**
	 * Last heading in degrees; the location marker is redrawn only when a new heading differs from
	 * it by more than 5.
	 */
	double currotate = 0;

	private long lastUpdateTime = 0;
	float lastX, lastY, lastZ = 0;
	private double speed = 0;
	/**
	 * Changed only through setFollowMode. While it is true, each navigation fix recentres the map
	 * and switches to the fix's floor.
	 */
	private Boolean isFollow = true;
	private final int FOLLOW_MODE = 0;
	private final int FREE_MODE = 1;

	// 保存导航信息
	private List<RouteItem> mlRoutes = null;
	/**
	 * Route points cached for the floor numbered mNaviFloorNum. Float.MAX_VALUE forces the first
	 * rebuild, and mDeviatedCount counts consecutive fixes that matched no route segment.
	 */
	private List<GeoPoint> mlRoutePoints = new ArrayList<GeoPoint>();
	private float mNaviFloorNum = Float.MAX_VALUE;
	private int mDeviatedCount = 0;

	/**
	 * Map centre in lon/lat, taken from the version response or from stored shared data, and
	 * turned into Mercator coordinates in initMap before centring.
	 */
	private GeoPoint mMapCenterPoint = null;

	// 更新店铺信息
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the updateStoreInfo thread. manager is null until initMap has opened the
			// promotion database, and exceptions are only printed, so a failed update does not
			// stop the looper.
			CommonUtil.log("UpdateStoreInfo HandlerThread");
			try {
				if (manager != null) {
					updateStoreInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Main-thread message codes: 1 version result, -1 version failure, 2 open map, 3 download
	 * failed, 4 progress percent in arg1, 12 route from my location, 13 load the fingerprint
	 * database, 15 locate a space id given in arg1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressUtil.hide();
				// Stored in the field because downloadMap and the update banner's dialog both read
				// resp later.
				resp = (VersionResponse) msg.obj;
				reqIndoorId = resp.indoorId + "";
				mid = resp.mid;

				// 将mid db 重新写入
				IndoorIdObject indoor = new IndoorIdObject();
				indoor.indoorId = resp.indoorId;
				indoor.mid = resp.mid;
				// Rewrites the city's mid-to-indoor-id record with the ids the server returned, so
				// the next preinitmap or initMap can resolve reqIndoorId from mid.
				IndoorHelper.writeMidByIndoorId(getApplicationContext(),
						reqCityId, indoor);
				String mapver = IndoorHelper.getMapVersion(
						getApplicationContext(), reqCityId, reqIndoorId);
				if (CommonUtil.isBlank(mapver)) {
					// Blank local versions become "-1" so the equals calls below run on non-null
					// strings, and only a server version of "-1" would match.
					mapver = "-1";
				}
				String wifiver = IndoorHelper.getRaidoVersion(
						getApplicationContext(), reqCityId, reqIndoorId);
				if (CommonUtil.isBlank(wifiver)) {
					wifiver = "-1";
				}
				// The centre is stored only when both lat and lon are present. A parse failure
				// still leaves both strings saved but resets mMapCenterPoint to null.
				if (CommonUtil.isBlank(resp.lat) || CommonUtil.isBlank(resp.lon)) {
				}else{
					try {
						ShareData.setShareStringData(
								IndoorMapActivity.this,
								CommonUtil.MAP_DEFAULT_X + reqIndoorId, resp.lon);
						ShareData.setShareStringData(
								IndoorMapActivity.this,
								CommonUtil.MAP_DEFAULT_Y + reqIndoorId, resp.lat);
						double lat = Double.parseDouble(resp.lat);
						double lon = Double.parseDouble(resp.lon);
						mMapCenterPoint = new GeoPoint();
						mMapCenterPoint.setX(lon);
						mMapCenterPoint.setY(lat);
					} catch (Exception ex) {
						mMapCenterPoint = null;
					}
				}
				//更新mv放大缩小的比例
				if(mv!=null&&resp!=null){
					// The server gives scales as divisors, so they are inverted; for example
					// min_scale 2 and max_scale 0.25 become setScaleRange(0.5, 4).
					mv.setScaleRange(1/resp.min_scale, 1/resp.max_scale);
					mv.saveBuildingInfo();
				}

				// No download is needed when the server offers neither URL, or when both local
				// versions already equal the server's.
				if ((CommonUtil.isBlank(resp.mapurl) && CommonUtil
						.isBlank(resp.wifiurl))
						|| (mapver.equals(resp.mapver) && wifiver
								.equals(resp.wifiver))) {
					updatemap.setVisibility(View.GONE);
					reloadVisible();
				} else {
					// With a local map the user gets the dismissable update banner. Without one, a
					// modal dialog offers the download and lists each offered part's size through
					// calSize.
					if (bExist) {
						updatemap.setVisibility(View.VISIBLE);
					} else {
						updatemap.setVisibility(View.GONE);
						String message = "";
						if (!CommonUtil.isBlank(resp.mapurl)) {
							message += "地图数据：" + calSize(resp.geoSize);
							if (!CommonUtil.isBlank(resp.wifiurl)) {
								message += "\n定位数据："
										+ calSize(resp.wifiSize);
							}
						}else{
							if (!CommonUtil.isBlank(resp.wifiurl)) {
								message += "定位数据："
										+ calSize(resp.wifiSize);
							}
						}
						
						// The dialog is built only while this activity is on top; the same check
						// guards the button actions.
						if(IndoorMapActivity.this.isBackgroundRunning()){
							new AlertDialog.Builder(IndoorMapActivity.this)
							.setTitle("本地无地图数据，是否下载！")
							.setMessage(message).setCancelable(false)
							.setInverseBackgroundForced(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if(IndoorMapActivity.this.isBackgroundRunning()){
												ProgressUtil.show(IndoorMapActivity.this, "0%",false);
												// The progress text starts at 0%, and message 4
												// updates it during the download.
												downloadMap();
											}
											dialog.cancel();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											if(IndoorMapActivity.this.isBackgroundRunning()){
												// Declining the first download closes the activity,
												// since there is no local map to show.
												finish();
											}
										}
									}).show();
						}
					}
				}
				break;
			case -1:
				ProgressUtil.hide();
				resp = (VersionResponse) msg.obj;
				updatemap.setVisibility(View.GONE);
				reloadVisible();
				break;
			case 2:
				// Posted by preinitmap once bundled data is unpacked and by downloadMap after a
				// successful download; both paths reopen the map through openRequestMap.
				openRequestMap();
				break;
			case 3:
				ProgressUtil.hide();
				CommonUtil.showToast(IndoorMapActivity.this, "下载数据失败,请重新下载");
				reloadVisible();
				break;
			case 4:
				int arg = msg.arg1;
				ProgressUtil.setMessage(arg + "%");
				break;
			case 12: 
				// Posted after a single fix has set startPoint, so the route runs from the user's
				// position to the chosen endPoint.
				startName = "我的位置";
				startEt.setText("我的位置");
				routing();
				
				break;
			case 13:
				// Message 13 is posted both by the service connection and after each
				// render-complete event. The checks make the fingerprint load run once, and only
				// after the service has bound.
				if(!wifiLoadCompleted){
					if(serviceInitComplete == true){
						loadFingerprint();
					}
				}
				break;
			case 15:
				if(mv!=null){
					// Type 3 takes the space branch of locationBySearch, which highlights the
					// space and opens its popup.
					locationBySearch(msg.arg1+"",3);
				}
			default:
				break;
			}
		}
	};

	// 初始化地图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so this order is required.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nav_indoor_map);
		//初始化本地异常捕获类
		CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
		reqCityId = getIntent().getStringExtra("reqCityId");
		reqIndoorId = getIntent().getStringExtra("reqIndoorId");
		oldmid = getIntent().getStringExtra("mid");
		reqName = getIntent().getStringExtra("shopName");
		reqPlaceNo = getIntent().getStringExtra("reqPlaceNo");
		reqType = getIntent().getStringExtra("reqType");
		reqPoints = getIntent().getStringArrayExtra("reqPoints");
		reqFloor = getIntent().getStringExtra("reqFloor");
		oldmid.trim();
		// Strips leading zeros from the mid extra; for example "00123" becomes "123", and "000"
		// becomes an empty string, which preinitmap and initMap treat as blank.
		mid = oldmid.replaceFirst("^0*", "");
		init();
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        setIntent(intent);
        // Extras are read again only when the activity was brought back with CLEAR_TOP; oldmid and
        // mid are derived as in onCreate.
        if((Intent.FLAG_ACTIVITY_CLEAR_TOP &intent.getFlags()) != 0) {  
        	reqCityId = getIntent().getStringExtra("reqCityId");
    		reqIndoorId = getIntent().getStringExtra("reqIndoorId");
    		oldmid = getIntent().getStringExtra("mid");
    		reqName = getIntent().getStringExtra("shopName");
    		reqPlaceNo = getIntent().getStringExtra("reqPlaceNo");
    		reqType = getIntent().getStringExtra("reqType");
    		reqPoints = getIntent().getStringArrayExtra("reqPoints");
    		reqFloor = getIntent().getStringExtra("reqFloor");
    		oldmid.trim();
    		mid = oldmid.replaceFirst("^0*", "");
    	    // Reopening the map also clears the overlay and the scene before initMap runs.
    	    openRequestMap(); 
        }  
    }  

	@Override
	protected void onDestroy() {
		CommonUtil.log("IndoorMapActivity onDestroy!");
		// freeMemory runs before super.onDestroy, while the service binding and the map view are
		// still usable.
		freeMemory();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MAC address and brand refreshed here go into every store-update request.
		WifiInfo info = wifiManager.getConnectionInfo();
		CommonUtil.userinfo.mac = info.getMacAddress();
		CommonUtil.userinfo.device = Build.BRAND;
		
		// Listeners and the receiver are registered here and removed in onPause, so both are live
		// only while the activity is resumed. On newer platforms the receiver must declare an
		// export flag, and NOT_EXPORTED limits it to broadcasts from this app.
		sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	    sensorManager.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_GAME);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	registerReceiver(updatarece, new IntentFilter("ACT_UPDATE_LOCAL"), Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	registerReceiver(updatarece, new IntentFilter("ACT_UPDATE_LOCAL"));
	    }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must mirror onResume; unregistering a receiver that is not registered throws.
		unregisterReceiver(updatarece);
		sensorManager.unregisterListener(this, mAccelerometer);
		sensorManager.unregisterListener(this, mMagnetic);
	}
	
	/**
	 * Returns null before any instance has run init.
	 */
	public static MapView getMapInstance() {
		return mv;
	}

	// 初始化
	public void init() {
		CommonUtil.log("Map_Destoryed:"+Boolean.toString(MapParam.Map_Destoryed));
		// 传感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	    wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		edittext = (EditText) findViewById(R.id.edittext);
		edittext.setOnClickListener(this);
		
		updatemap = (RelativeLayout) findViewById(R.id.updatemap);
		
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		updatemapTv = (TextView) findViewById(R.id.updatemapTv);
		updatemapTv.setOnClickListener(this);
		tv_net = (TextView) findViewById(R.id.tv_net);
		tv_click = (TextView) findViewById(R.id.tv_click);
		reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
		reload_layout.setOnClickListener(this);

		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(this);

		// scaleanimation1 grows the category grid from nothing with its pivot at the top-right
		// corner. scaleanimation2 shrinks it, and its listener display sets the grid to GONE when
		// the animation ends.
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.nav_roate);
		scaleanimation1 = new ScaleAnimation(0, (float) 1, 0, 1,Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		scaleanimation1.setDuration(500);
		scaleanimation2 = new ScaleAnimation(1, (float) 0, 1, 0,Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		scaleanimation2.setDuration(500);
		scaleanimation2.setAnimationListener(display);
		
		iv_path = (ImageView) findViewById(R.id.iv_path);
		iv_path.setOnClickListener(this);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(this);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);
		iv_coupon_detail = (ImageView) findViewById(R.id.iv_coupon_detail);
		iv_coupon_detail.setOnClickListener(this);
		iv_help = (ImageView) findViewById(R.id.iv_help);
		iv_help.setOnClickListener(this);

		gv_poi = (GridView) findViewById(R.id.gv_poi);
		pa = new SearchPoiAdapter(this);
		gv_poi.setAdapter(pa);
		gv_poi.setOnItemClickListener(this);
		
		changeBtn = (ImageView) findViewById(R.id.change_btn);
		changeBtn.setOnClickListener(this);
		switchBtn = (ImageView) findViewById(R.id.switch_btn);
		switchBtn.setOnClickListener(this);
		
		moreDetailView = (View) findViewById(R.id.more_detail);
		toDetailView = (View) findViewById(R.id.to_detail);
		// popwindow
		startEt = (Button) findViewById(R.id.startEt);
		startEt.setOnClickListener(this);
		endEt = (Button) findViewById(R.id.endEt);
		endEt.setOnClickListener(this);
	
		startNav = (ImageView) findViewById(R.id.startNav);
		startNav.setOnClickListener(this);
		endNav = (ImageView) findViewById(R.id.endNav);
		endNav.setOnClickListener(this);
		
		navRly1 = (View) findViewById(R.id.nav_rly1);
		navRly1.setOnClickListener(this);
		navRly2 = (View) findViewById(R.id.nav_rly2);
		navRly2.setOnClickListener(this);
		// popwindow
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_info = (TextView) findViewById(R.id.shop_info);
		
		navgation_btn_up = (ImageView) findViewById(R.id.navgation_btn_up);
		navgation_btn_up.setOnClickListener(this);
		navgation_btn_down = (ImageView) findViewById(R.id.navgation_btn_down);
		navgation_btn_down.setOnClickListener(this);
		
		lv_promotion = (LinearLayout) findViewById(R.id.lv_promotion);
		lv_promotion.setOnClickListener(this);
		lv_coupon = (LinearLayout) findViewById(R.id.lv_coupon);
		lv_coupon.setOnClickListener(this);
		seperate = (View) findViewById(R.id.seperate);

		lv_up = (LinearLayout) findViewById(R.id.lv_up);
		lv_down = (LinearLayout) findViewById(R.id.lv_down);
		iv_up = (ImageView) findViewById(R.id.iv_up);
		iv_down = (ImageView) findViewById(R.id.iv_down);
		lv_floor = (LinearLayout) findViewById(R.id.lv_floor);
		lv_location = (LinearLayout) findViewById(R.id.lv_location);
		lv_search = (LinearLayout) findViewById(R.id.lv_search);

		mv = (MapView) findViewById(R.id.indoormap);
		mv.setOnMapSelectedListener(mapSelectedListener);
		mv.setmMapRenderEventListener(mapRenderEventListener);
		
		mv.setOnMapMoveListener(new MapMoveListener() {
			@Override
			public void onZoom(float scale) {
				
			}
			
			@Override
			public void onMove(MotionEvent arg0) {
				// Any drag on the map leaves follow mode, so later fixes stop recentring the view.
				setFollowMode(FREE_MODE);
			}
		});
		preinitmap();
	}
	
	private void preinitmap() { 
		// The progress indicator stays up until initMap opens the map or a handler message hides
		// it.
		ProgressUtil.show(this, "");
		setControlVisiblity(View.GONE);
		
		reload_layout.setVisibility(View.GONE);
		
		// A known mid takes priority over the reqIndoorId extra.
		if(!CommonUtil.isBlank(mid)&&!mid.equals("-1")){
			reqIndoorId = IndoorHelper.getIndoorIdByMid(this, reqCityId, mid);
		}
		
		WifiInfo info = wifiManager.getConnectionInfo();
		CommonUtil.userinfo.mac = info.getMacAddress();
		CommonUtil.userinfo.device = Build.BRAND;
   
	    // Version reading, asset unpacking and JSON writing run off the main thread; the thread
	    // always ends by posting message 2 to open the map.
	    new Thread() {
			public void run() {
			    VersionInfo version = new VersionInfo(); 
                
			    dataversion = version.getDataFtVersion(); 
                String IndoorMapVersion = getString(R.string.nav_version);
			    if (lgyService != null) {
			    	wifiversion = lgyService.getVersion();
				}else{
					wifiversion = "";
				}
			    wifiversion = "3.0.0";
			    // When the app's map version string differs from the stored one, the first-run
			    // flag is removed so the bundled archive is unpacked again.
			    if(!ShareData.getShareStringData(getApplicationContext(), CommonUtil.VERSION).equals(""+IndoorMapVersion)){
			    	ShareData.remove(getApplicationContext(),CommonUtil.ISFRIST);
			    	ShareData.remove(getApplicationContext(),CommonUtil.VERSION);
			    	ShareData.setShareStringData(getApplicationContext(),CommonUtil.VERSION, ""+IndoorMapVersion);
			    }
			    
			    // First run clears the building's database and the map cache, unpacks mht_bl.zip,
			    // writes version.json and sets ISFRIST. If any step throws, the flag stays unset
			    // and the next start tries again.
			    if(CommonUtil.isBlank(ShareData.getShareStringData(getApplicationContext(), CommonUtil.ISFRIST))){
        			clearAllData();
			    	
					InputStream inputStream2 = null;
					try {
						inputStream2 = getResources().getAssets().open("mht_bl.zip");
						IndoorHelper.loadZip(inputStream2, CommonUtil.getAppPath(getApplicationContext()));
						//写入版本信息
						IndoorMapVersionInfo indoorMapVersionInfo = new IndoorMapVersionInfo();
						indoorMapVersionInfo.IndoorMapVersion = IndoorMapVersion;
						indoorMapVersionInfo.IndoorMapSdkDataVersion = dataversion;
						indoorMapVersionInfo.WifiLocSdkVersion = wifiversion;
						String json = CommonUtil.g.toJson(indoorMapVersionInfo);
						String path = CommonUtil.getAppPath(getApplicationContext())+File.separator+"mht_bl";
				        String fileName = path+ File.separator + "version.json";
				        IndoorHelper.writeJsonFile(json, fileName);
						ShareData.setShareStringData(getApplicationContext(),CommonUtil.ISFRIST,"ISFIRST");
					} catch (IOException | RuntimeException e) {
						e.printStackTrace();
					}
				}   
			    Message msg = Message.obtain(); 
                msg.what = 2; 
                if(handler != null){
            		handler.sendMessage(msg);
                }
			}
		}.start(); 
	}
	
	/**
	 * Shows or hides all map controls at once. The category grid is hidden through scaleanimation2
	 * and refilled and grown on show; the help icon appears only until it has been tapped once.
	 */
	private void setControlVisiblity(int visibility){
		iv_path.setVisibility(visibility);
		iv_clear.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			String buildingtype = mv.getBuildingType();
			// The coupon button is hidden for these two building type values and shown for all
			// others.
			if("199999".equals(buildingtype)||"超市".equals(buildingtype)){
				iv_coupon_detail.setVisibility(View.GONE);
			}else{
				iv_coupon_detail.setVisibility(View.VISIBLE);
			}
		}else if(View.GONE==visibility){
			iv_coupon_detail.setVisibility(View.GONE);
		}
		lv_location.setVisibility(visibility);
		lv_search.setVisibility(visibility);
		lv_floor.setVisibility(visibility);
		
		if(visibility==View.VISIBLE){
			if(!ShareData.getShareBooleanData(this, CommonUtil.HELPFRIST)){
				iv_help.setVisibility(View.VISIBLE);
			}else{
				iv_help.setVisibility(View.GONE);
			}
		}else if(View.GONE==visibility){
			iv_help.setVisibility(View.GONE);
		}
		
		if(visibility==View.VISIBLE){
			if(isMaxSixCell){
				lv_up.setVisibility(View.GONE);
				lv_down.setVisibility(View.GONE);
			}else{
				lv_up.setVisibility(View.VISIBLE);
				lv_down.setVisibility(View.VISIBLE);
			}
		}else if(View.GONE==visibility){
			lv_up.setVisibility(View.GONE);
			lv_down.setVisibility(View.GONE);
		}
		// Hiding the grid takes effect when scaleanimation2 ends, through the display listener,
		// not immediately.
		if (View.GONE == visibility) {
			gv_poi.startAnimation(scaleanimation2);
		} else if (visibility == View.VISIBLE) {
			pa.setData(getMaxFivePoiInfo());
			gv_poi.setVisibility(View.VISIBLE);
			gv_poi.startAnimation(scaleanimation1);
		}
	}

	// 打开地图
	public void initMap() {
		// Chooses between downloading and opening. Without an indoor id or a local index.dat,
		// checkVersion decides whether to download. Otherwise the map is opened, the promotion
		// database is prepared, the floor list is built and the controls are shown.
		Log.i("IndoorMapActivity", "initMap");
		setControlVisiblity(View.GONE);
		
		reload_layout.setVisibility(View.GONE);
		
		if(!CommonUtil.isBlank(mid)&&!mid.equals("-1")){
			reqIndoorId = IndoorHelper.getIndoorIdByMid(this, reqCityId, mid);
		}
		
		if (CommonUtil.isBlank(reqIndoorId)||reqIndoorId.equals("-1")) {
			bExist = false;
			checkVersion();
		} else {
			// bExist records whether index.dat is present; reloadVisible and the version response
			// later branch on it.
			String dataPath = IndoorHelper.getMapPath(this, reqCityId, reqIndoorId)+"/index.dat";
			File f = new File(dataPath);
			if(!f.exists()){
				bExist = false;
				checkVersion();
			}else{
				bExist = true;
				String json = parseCouponActivity();
				marketinfo = CommonUtil.g.fromJson(json, Marketinginfo.class);
				// openMap returns -1 on failure; the toast and bMapOpened=false leave
				// reloadVisible to show the failure panel when the version check returns.
				if(-1 == mv.openMap(dataPath, "")){
					CommonUtil.showToast( IndoorMapActivity.this, "地图打开失败" );
					bMapOpened = false;
				} else {
					bMapOpened = true;
					ProgressUtil.hide();
					String databasePath = IndoorHelper.getMapPath(this, reqCityId, reqIndoorId)+"/localdata.db";
			    	// A missing localdata.db is copied from the assets first, then the
			    	// PromotionManager opens it once. Any IO failure is printed and manager may
			    	// remain null, which disables store updates and coupon lookups.
			    	try {
			    		File file = new File(databasePath);
			    		if(!file.exists()){
			    			InputStream is = getResources().getAssets().open("localdata.db");
							FileOutputStream fos = new FileOutputStream(databasePath);
							byte[] buffer = new byte[BUFFER_SIZE];   
							int count = 0;
							// Copies chunks of up to BUFFER_SIZE bytes until read returns zero or
							// -1 at end of stream.
							while ((count = is.read(buffer)) > 0) { 
								fos.write(buffer, 0, count);
							}
							fos.close();
							fos = null;
							is.close();
							is = null;
			    		}
		    			if (manager == null) {
		    				manager = new PromotionManager();
		    				manager.opendatabase(databasePath);
						}
			    	}catch (Exception e) {
			    		e.printStackTrace();
			    	}
			    	mv.getMapController().setDoubleZoomInGesturesEnabled(true);
					mv.getMapController().setRotationGesturesEnabled(false);
					HUDElementInfo info = mv.getCompassInfo();
					info.setPosition(1);
					info.setMarginX(CommonUtil.dip2px(this, 10));
					info.setMarginY(CommonUtil.dip2px(this, 70));
					mv.setCompassInfo(info);
					mv.setTextClipByCollide(false);
					
					// Without an Mxy file the transform keeps its previous values, which are zero
					// on the first open.
					Mxy mxy = IndoorHelper.readJsonXy(this,reqCityId, reqIndoorId);
					if(mxy!=null)
					{
						cx = mxy.pixelLeftTopX;
						cy = mxy.pixelLeftTopY;
						dx = mxy.widthPerPixel;
						dy = mxy.heightPerPixel;
						coordType = mxy.coordType;
					}
					
					List<Floor> list = mv.getCurBuilding().getFloors();
					// For example a four-floor building gives isOnlyOneCell false and isMaxSixCell
					// true, so the floor arrows are hidden.
					if(1==list.size()){
						isOnlyOneCell = true;
					}
					if (6 >= list.size()) {
						isMaxSixCell = true;
					} else {
						isMaxSixCell = false;
					}
					String[] strName = new String[list.size()];
					for (int i=list.size()-1; i>=0; i--){
						strName[i] = list.get(i).getName();
					}
					
					curFloor = mv.getCurBuilding().getCurFloor();
					fa = new FloorAdapter(this, strName);
					// The adapter index is the position in getFloors, the same order strName was
					// filled in.
					int floorindex = getFloorIndexByName(curFloor.getName());
					fa.setData(floorindex);
					lv = (FloorListView)findViewById(R.id.lv);
					lv.setAdapter(fa);
					lv.setOnItemClickListener(this);
					lv.setOnScrollListener(this);
					
					// A requested floor from the intent overrides the building's default floor.
					if(!CommonUtil.isBlank(reqFloor)){
						mv.getCurBuilding().setCurFloor(reqFloor);
						floorindex = getFloorIndexByName(mv.getCurBuilding().getCurFloor().getName());
						fa.setData(floorindex);
					}
					configLanguage();
					
					//屏幕密度
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int density = dm.densityDpi;
					// Font size scales with density; a 480 dpi screen gives 68.
					mv.setFontSize(density/7);
					mv.setDPI(density);
					setControlVisiblity(View.VISIBLE);
					// The centre saved from an earlier version response is used when present, so
					// the map can centre before the server answers.
					String strLon = ShareData.getShareStringData(this, CommonUtil.MAP_DEFAULT_X+reqIndoorId);
					String strLat = ShareData.getShareStringData(this, CommonUtil.MAP_DEFAULT_Y+reqIndoorId);
					if(CommonUtil.isBlank(strLon)||CommonUtil.isBlank(strLat)){}else{
						try {
							double lat = Double.parseDouble(strLat);
							double lon = Double.parseDouble(strLon);
							mMapCenterPoint = new GeoPoint();
							mMapCenterPoint.setX(lon);
							mMapCenterPoint.setY(lat);
						} catch (Exception ex) {
							mMapCenterPoint = null;
						}
					}
					mv.setOpened(true);
					mv.setRenderFirst(true);
					mv.refresh();
					// Stored centres are lon/lat and are projected to Mercator before
					// setMapCenter.
					if (mMapCenterPoint != null) {
						 GeoPoint point = Projection.transformLonlatToMercator(mMapCenterPoint.getX(), mMapCenterPoint.getY());
						 mv.setMapCenter(point.getX(), point.getY());
				    	 mv.refresh();
					}
				}
			}
		}
	}
	
	
	private String parseCouponActivity(){
		String root = CommonUtil.getAppPath(getApplicationContext());
		// The file name uses oldmid, the raw extra including any leading zeros, not mid.
		String path = root + File.separator+"mht_bl"+File.separator+"marketinginfo"+File.separator+oldmid+".json";
		return IndoorHelper.readJsonFile(path);
	}
	
	
	// 更新店铺信息表
	private void updateStoreInfo() {
		// Requests store changes since the manager's last update time and updates or inserts each
		// returned store inside one transaction. An exception inside the loop skips
		// setTransactionSuccessful but still ends the transaction in finally.
		try {
			IbmFindStoreListReq req = new IbmFindStoreListReq();
			req.storeCode = oldmid;
			// 上次更新时间
			req.lastTime = manager.getLastUpdateTime();
			// 密钥
			req.key = "YOUR_API_KEY";
			// 用户信息
			req.mac = CommonUtil.userinfo.mac;
			req.username = CommonUtil.userinfo.username;
			req.device = CommonUtil.userinfo.device;
			req.appVersion = CommonUtil.userinfo.appVersion;
			req.dpi = CommonUtil.userinfo.dpi;
			IbmFindStoreListResp resp = HttpUtils.ibmFindStoreList(req);
			if (resp != null && resp.stores != null) {
				manager.beginTransaction();
				try {
					for (int i = 0; i < resp.stores.size(); i++) {
						IbmStoredInfo store = resp.stores.get(i);
						if (manager.isexistshop(store)) {
							manager.updateshop(store);
						}else{
							manager.insertshop(store);
						}
					}
					manager.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					manager.endTransaction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载地图
	public void downloadMap() {
		// IndoorHelper.download receives the handler and the current resp; when it finishes,
		// message 3 shows the failure toast and message 2 reopens the map.
		new Thread() {
			public void run() {
				boolean f = IndoorHelper.download(getApplicationContext(),
						handler, resp, reqCityId, reqIndoorId);
				if (!f) {
					if(handler!=null)
					handler.sendEmptyMessage(3);
				} else {
					if(handler!=null)
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	// 打开地图
	public void openRequestMap() {
		// An existing map view is cleared of overlays and scene before initMap, so marks from the
		// previous building do not remain.
		ProgressUtil.show(this, "");
		if (mv == null) {
			initMap();
		} else {
			clearOverLayer();
			mv.cleanScene();
			initMap();
		}
	}

	/**
	 * Returns true only when the top activity of the first task that getRunningTasks returns is
	 * this class; callers use it to skip dialogs and finish calls when the activity is not in
	 * front.
	 */
	private boolean isBackgroundRunning() {
		ActivityManager am = (ActivityManager)getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
		if (appTask.size()>0&&appTask.get(0).topActivity.getClassName().equals(
				IndoorMapActivity.class.getName())) {
			return true;
		}
		return false;
	}

	// 设置点标
	private void setPoint(double rotate,String info, String floorname, GeoPoint gp, int i) {
		// The last argument selects the mark type: 1 start, 2 end, 3 search, 4 select, 5 location.
		// Types 1, 2, 4 and 5 delete the existing mark of their type first, so only one exists.
		// Search marks accumulate until clearOverLayer removes them.
		if(mv != null){
			Mark mark = new Mark();
			
			if(1 == i)
			{
				mv.getOverLayer().deleteMarkByType(startType);
				mark.setMarkType(startType);
			}
			else if (2 == i)
			{
				mv.getOverLayer().deleteMarkByType(endType);
				mark.setMarkType(endType);
			}
			else if (3 == i)
			{
				mark.setMarkType(searchType);
			}
			else if (4 == i)
			{
				mv.getOverLayer().deleteMarkByType(selectType);
				mark.setMarkType(selectType);
			}else if (5 == i)
			{
				mv.getOverLayer().deleteMarkByType(locationType);
				mark.setMarkType(locationType);
			}
			
			// With a null point the old mark of that type is still deleted and no new one is
			// added.
			if(gp != null){
				if(!CommonUtil.isBlank(info)){
					mark.setRelativeInfo(info);
				}
				if(!CommonUtil.isBlank(floorname)){
					mark.setFloorName(floorname);
				}
				mark.setGeoPoint(gp);
				// Most icons are 30 dp square. The location mark is 100 dp and is the only one
				// that uses rotate as its angle.
				int IconSize = (int) CommonUtil.dip2px(this, 30);
				if(1 == i){
					mark.setImageName("icon_nav_start.png");
					mark.setIconHeight(IconSize);
					mark.setIconWidth(IconSize);
				}else if(2 == i){
					mark.setImageName("icon_nav_end.png");
					mark.setIconHeight(IconSize);
					mark.setIconWidth(IconSize);
				}else if(3 == i){
					mark.setImageName("icon_nav_pos.png");
					mark.setIconHeight(IconSize);
					mark.setIconWidth(IconSize);
				}
				else if(4 == i){
					mark.setImageName("icon_nav_pos.png");
					mark.setIconHeight(IconSize);
					mark.setIconWidth(IconSize);
				}
				else if(5 == i){
					mark.setImageName("nav_cur_location.png");
					int IconSizeLocal = (int) CommonUtil.dip2px(this, 100);
					mark.setIconHeight(IconSizeLocal);
					mark.setIconWidth(IconSizeLocal);
					mark.setAlignType(0);
					mark.setAngle(rotate);
				}
				
				mv.getOverLayer().addMark(mark);
				mv.refresh();
			}
		}
	}
	
	private CouponActivity getCouponActivityById(Integer spaceId){
		CouponActivity couponActivity = null;
		// Resolves a space id to its space code, the store row for that code and, when the store's
		// state is "1", the activity entry keyed by the trimmed telantId. Any missing step returns
		// null.
		if(manager !=null)
		{
			SpaceResult spaceresult = mv.getSpaceInfoByID(spaceId);
			IbmStoredInfo storedInfo = manager.getStoredInfoFromPlaceNo(spaceresult.getSpaceCode());
			if(storedInfo!=null)
			{
				if("1".equals(storedInfo.state.trim())){
					if(marketinfo!=null){
						if(marketinfo.storeList!=null){
							couponActivity = marketinfo.storeList.get(storedInfo.telantId.trim());
						}
					}
				}
			}
		}
		return couponActivity;
	}

	// 显示弹窗
	public void showPopup() {
		// The popup is skipped while the start is being picked or while the route panel is open.
		if(selectMode != 1&&toDetailView.getVisibility()!=View.VISIBLE){
			
			// Showing a popup always drops the current start selection and its mark.
			startEt.setText("");
			startPoint = null;
			startLink = null;
			mv.getOverLayer().deleteMarkByType("start");
			popinfo = CommonUtil.g.fromJson(poijson,RelativeInfo.class);
			// Coupon and promotion rows are considered only for types 3 and 4, which the tap
			// listener sets from the pick type.
			if(3 == popinfo.spaceType || 4 == popinfo.spaceType){
				CouponActivity couponActivity = getCouponActivityById(popinfo.spaceId);
				if(couponActivity!=null){
					Boolean couponHas = false;
					// A coupon row shows when couponHas is present and not "0"; the separator
					// appears only when both rows end up visible.
					if(!CommonUtil.isBlank(couponActivity.couponHas)&&!"0".equals(couponActivity.couponHas.trim())){
						lv_coupon.setVisibility(View.VISIBLE);
						seperate.setVisibility(View.GONE);
						couponHas = true;
					}else{
						lv_coupon.setVisibility(View.GONE);
						seperate.setVisibility(View.GONE);
					}
					
					if(!CommonUtil.isBlank(couponActivity.ActivityHas)&&!"0".equals(couponActivity.ActivityHas.trim())){
						lv_promotion.setVisibility(View.VISIBLE);
						if(couponHas){
							seperate.setVisibility(View.VISIBLE);
						}else{
							seperate.setVisibility(View.GONE);
						}
					}else{
						lv_promotion.setVisibility(View.GONE);
						seperate.setVisibility(View.GONE);
					}
				}else{
					lv_promotion.setVisibility(View.GONE);
					lv_coupon.setVisibility(View.GONE);
					seperate.setVisibility(View.GONE);
				}
			}else{
				lv_promotion.setVisibility(View.GONE);
				lv_coupon.setVisibility(View.GONE);
				seperate.setVisibility(View.GONE);
			}
			shop_name.setText(str[0]);
			// The slot number is appended only when spaceCode is present; otherwise the line shows
			// just the floor name.
			String message = "  铺位号：";
			if(CommonUtil.isBlank(popinfo.spaceCode)){
				message = "";
			}else{
				message += popinfo.spaceCode;
			}
			shop_info.setText(mv.getCurBuilding().getCurFloor().getName()+message);
			
			moreDetailView.setVisibility(View.VISIBLE);
		}
	}

	private String calSize(long size){
		// Bytes to megabytes rounded to two places; for example 1500000 bytes gives 1.430511,
		// which rounds to 143 hundredths and prints as "1.43MB".
		double c = (double)Math.round(size/1024.0/1024.0*100)/100;
		return c+"MB";
	}
	
	//打开搜索页面
	public void showSearchPopup() {
		if(mv != null){
			Intent intent = new Intent(this, IndoorSearchActivity.class);
			// Request code 0 makes a result of type 1 go to locationBySearch.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code picks the action. Code 1 carries an id, and the request code then
		// chooses between a search result and a start or end input. RESULT_OK carries a category,
		// and 2 carries a keyword.
		switch (resultCode) {
		case 1://按ID定位
			String id = data.getExtras().getString("id");
			int type = data.getIntExtra("type", 3);
			switch (requestCode) {
			case 0:
				locationBySearch(id, type);
				break;
			case 1:
				locationByInput(id, type);
				break;
			default:
				break;
			}
			break;
		case Activity.RESULT_OK://通过IndoorSearchActivity回调	
			boolean ispoi = data.getExtras().getBoolean("ispoi");
			String key = data.getExtras().getString("key");
			String classCode = data.getExtras().getString("classCode");
			//查询
			searchClassify(ispoi, key, classCode);
			break;
		case 2:
			String keyword = data.getExtras().getString("key");
			displaySearchMark(keyword);
			break;
		default:
			break;
		}
	}
	
	private void displaySearchMark(String keyword){
		// Marks every shop matching the keyword, from two search modes and a space search, as
		// search marks after clearing the overlay.
		setFollowMode(FREE_MODE);
		List<Shop> list = new ArrayList<Shop>();
		SearchUtil.searchByAllMode(list, keyword, 2);
		SearchUtil.searchByAllMode(list, keyword, 0);
		SearchUtil.searchSpace(list, keyword, -999, -1, -1, -1);
		
		clearOverLayer();
		
		edittext.setText(keyword);
		for(int i=0;i<list.size();i++){
			Shop shop = list.get(i);
			// getFloorByName must find each shop's floor; a name missing from the building throws
			// out of this method.
			float floornumber = mv.getCurBuilding().getFloorByName(shop.floorname).getNumber();
			
			RelativeInfo info = new RelativeInfo();
			info.spaceId = shop.spaceid;
			info.spaceName = shop.shopname;
			info.floornumber = floornumber;
			info.spaceCode = shop.placeNo;
			// Shops of type 2 are tagged as POIs and all others as spaces, matching the 2 and 3
			// convention used in locationBySearch.
			if(2==shop.type){
				info.spaceType = 2;
			}else{
				info.spaceType = 3;
			}
			String json = CommonUtil.g.toJson(info);
			GeoPoint geopoint = new GeoPoint();
			geopoint.setX(shop.x);
			geopoint.setY(shop.y);
			setPoint(0,json, shop.floorname, geopoint, 3);
		}
	}
	
	private void searchClassify(Boolean ispoi,String key, String classCode){
		// Searches by classCode alone and drops a search mark on each hit. The first hit's floor
		// becomes the current floor; spaces are highlighted as well, but POIs are not.
		if(mv != null){
			String result = Searcher.search("", "", classCode, -999, -1, -1, -1, 999, 0);
			
			clearOverLayer();
			
			mv.resetInitialZoomScale();
			mv.refresh();
			
			edittext.setText(key);
			
			// The parsed list's first entry decides which floor is shown, so only hits on that
			// floor are visible at first.
			List<PoiInfo> poiinfos = SearchUtil.parseSearchResult_NearFloor(result, curFloor.getNumber());
			if(poiinfos.size()>0){
				
				setFollowMode(FREE_MODE);
				
				if(!poiinfos.get(0).getFloorName().equals(curFloor.getName())){
					Floor f = mv.getCurBuilding().getFloorByName(poiinfos.get(0).getFloorName());
					curFloor = f;
					mv.getCurBuilding().setCurFloor(f.getName());
					int floorindex = getFloorIndexByName(f.getName());
					fa.setData(floorindex);
				}
				int[] vecPOIID = new int[poiinfos.size()];
				for(int i=0;i<poiinfos.size();i++){
					PoiInfo poiinfo = poiinfos.get(i);
					vecPOIID[i] = poiinfo.getFid();
					float floornumber = mv.getCurBuilding().getFloorByName(poiinfo.getFloorName()).getNumber();
					RelativeInfo info = new RelativeInfo();
					info.spaceId = poiinfo.getFid();
					info.spaceName = poiinfo.getName();
					info.floornumber = floornumber;
					info.spaceCode = poiinfo.getClassCode();
					if(ispoi){
						info.spaceType = 2;
					}else{
						info.spaceType = 3;
					}
					String json = CommonUtil.g.toJson(info);
					GeoPoint point = new GeoPoint();
					point.setX(poiinfo.getX());
					point.setY(poiinfo.getY());
					setPoint(0,json, poiinfo.getFloorName(), point, 3);
				}
				if (!ispoi) {
					mv.highlight(vecPOIID, "SPACE");
				}
				mv.refresh();
			}else{
				if(ispoi){
					CommonUtil.showToast(this, "没有查询结果！");
				}else{
					CommonUtil.showToast(this, "没有查询结果！");
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(R.id.iv_help == v.getId()){
			ShareData.setShareBooleanData(this, CommonUtil.HELPFRIST, true);
			iv_help.setVisibility(View.GONE);
		}
		else if (R.id.iv_search == v.getId()) {
			// 搜索
			if (gv_poi.getVisibility() == View.VISIBLE) {
				gv_poi.startAnimation(scaleanimation2);
				//搜索菜单
			} else if (View.GONE == gv_poi.getVisibility()) {
				pa.setData(getMaxFivePoiInfo());
				gv_poi.setVisibility(View.VISIBLE);
				gv_poi.startAnimation(scaleanimation1);
				//搜索菜单
			}
		} else if(R.id.iv_cancel==v.getId()){
			finish();
		} else if (R.id.reload_layout == v.getId()) {
			openRequestMap();
		} else if (R.id.updatemapTv == v.getId()) {
				// Relies on resp from a previous version response; the banner is shown only after
				// message 1 has set it.
				String message = "";
				if(!CommonUtil.isBlank(resp.mapurl)){
					message += "地图数据：" + calSize(resp.geoSize);
					if(!CommonUtil.isBlank(resp.wifiurl)){
						message += "\n定位数据：" + calSize(resp.wifiSize);
					}
				}else{
					if(!CommonUtil.isBlank(resp.wifiurl)){
						message += "定位数据：" + calSize(resp.wifiSize);
					}
				}
				new AlertDialog.Builder(IndoorMapActivity.this).setTitle("是否更新！")
						.setMessage(message).setCancelable(false)
						.setInverseBackgroundForced(false)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The open map is closed before its files are replaced by
										// the download.
										mv.closeMap();
										ProgressUtil.show(IndoorMapActivity.this, "0%",false);
										downloadMap();
										dialog.cancel();
									}
								}).setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
		} else if (R.id.close == v.getId()) {
				updatemap.setVisibility(View.GONE);
		} else if (R.id.iv_path == v.getId()) {
			// 导航
			if(mv != null){
				moreDetailView.setVisibility(View.GONE);
				if(toDetailView.getVisibility() == View.VISIBLE){
					toDetailView.setVisibility(View.GONE);
				}else if(View.GONE == toDetailView.getVisibility()){
					toDetailView.setVisibility(View.VISIBLE);
				}
				//导航菜单
			}
		} else if (R.id.iv_location == v.getId()) {
			// 定位
			if(serviceInitComplete == true && wifiLoadCompleted == true){
				setFollowMode(FOLLOW_MODE);
				if(locationpoint !=null){
					getLocationPoint();
				}else{
					CommonUtil.showToastLong(this, "定位模块加载中，请稍后重试.");
				}
			}else{
				CommonUtil.showToastLong(this, "定位模块加载中，请稍后重试.");
			}
		} else if (R.id.iv_clear == v.getId()) {
			//清除
			if(mv!=null){
				CommonUtil.showToastLong(this, "清除地图覆盖物");
				clearOverLayer();
			}
		} else if (R.id.startEt == v.getId()) {
			// 设置起点,弹出输入框
			selectMode = 1;
			//输入框
			Intent intent = new Intent(this, IndoorInputActivity.class);
			startActivityForResult(intent, 1);
		} else if (R.id.startNav == v.getId()) {
			// 设置起点,弹出输入框
			selectMode = 1;
			//输入框
			Intent intent = new Intent(this, IndoorInputActivity.class);
			startActivityForResult(intent, 1);
		} else if (R.id.nav_rly1 == v.getId()) {
			// 设置起点,弹出输入框
			selectMode = 1;
			//输入框
			Intent intent = new Intent(this, IndoorInputActivity.class);
			startActivityForResult(intent, 1);
		}else if (R.id.endEt == v.getId()) {
			// 设置终点,弹出输入框
			selectMode = 2;
			//输入框
			Intent intent = new Intent(this, IndoorInputActivity.class);
			startActivityForResult(intent, 1);
		} else if (R.id.endNav == v.getId()) {
			// 设置终点,弹出输入框
			selectMode = 2;
			//输入框
			Intent intent = new Intent(this, IndoorInputActivity.class);
			startActivityForResult(intent, 1);
		} else if (R.id.nav_rly2 == v.getId()) {
			// 设置终点,弹出输入框
			selectMode = 2;
			//输入框
			Intent intent = new Intent(this, IndoorInputActivity.class);
			startActivityForResult(intent, 1);
		} else if (R.id.change_btn == v.getId()) {
			// 路径规划
			routing();
		} else if (R.id.switch_btn == v.getId()) {
			// 起点终点切换
			switchPoint();
		} else if (R.id.edittext == v.getId()) {
			// 搜索
			showSearchPopup();
			//搜索菜单
		}else if(R.id.navgation_btn_up==v.getId()||R.id.navgation_btn_down==v.getId()){
			//切换到详情状态
			if(mv!=null){
				// Makes the tapped item the end point, then asks the service for one fix. With
				// ispoisearch false, the receiver makes the fix the start and posts message 12 to
				// route.
				clearOverLayer();
				toDetailView.setVisibility(View.VISIBLE);
				endFloor = mv.getCurBuilding().getCurFloorNumber();
				endPoint = new GeoPoint();
				endPoint.setGeoPoint(point);
				endName = str[0];
				endEt.setText(endName);
				
				setPoint(0,"", "", endPoint, 2);
				mv.refresh();
				
				ispoisearch = false;
				if(lgyService!=null){
					ProgressUtil.show(this, "获取定位中");
					lgyService.getMyLoc(reqIndoorId);
				}else{
					CommonUtil.showToastLong(this, "定位模块加载中，请稍后重试.");
				}
			}
		}else if(R.id.lv_promotion==v.getId()||R.id.lv_coupon==v.getId()){
			// 详情
			if(popinfo!=null){
				if(3 == popinfo.spaceType || 4 == popinfo.spaceType){
					if(manager!=null){
							SpaceResult spaceresult = mv.getSpaceInfoByID(popinfo.spaceId);
							IbmStoredInfo storedInfo = manager.getStoredInfoFromPlaceNo(spaceresult.getSpaceCode());
							if(storedInfo!=null){
								if(!CommonUtil.isBlank(storedInfo.telantId)){
										
								}
							}
					}
				}
			}
		}else if(R.id.iv_coupon_detail == v.getId()){
			// Request code 0 means a result with code 1 from this screen is handled by
			// locationBySearch.
			Intent intent = new Intent(this, IndoorPromotionActivity.class);
			intent.putExtra("reqCityId", reqCityId);
			intent.putExtra("reqIndoorId", reqIndoorId);
			intent.putExtra("mid", oldmid);
			startActivityForResult(intent, 0);
		}
	}

	private void clearOverLayer() {
		// Resets all route and search state. Select and location marks are left on the map.
		if(mv != null){
			mlRoutes = null;
			mDeviatedCount = 0;
			mv.getOverLayer().deleteMarkByType(startType);
			mv.getOverLayer().deleteMarkByType(endType);
			mv.getOverLayer().deleteMarkByType(searchType);
			setPoiGone();
			moreDetailView.setVisibility(View.GONE);
			toDetailView.setVisibility(View.GONE);
			mv.unhighlight("POI");
			mv.unhighlight("SPACE");
			Navigation.clearRoute();
			mv.refresh();
			if(fa!=null){
				// -999 clears the start and end floor highlights in the floor list.
				fa.setStartFloorIndex(-999);
				fa.setEndFloorIndex(-999);
			}
			selectMode = 2;
			startEt.setText("");
			endEt.setText("");
			startPoint = null;
			endPoint = null;
			edittext.setText("");
		}
	}

	private void configLanguage() {
		if(mv != null){
			mv.configLanguageShow(true, true);
			mv.refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 点击楼层列表或分类网格
		if(mv == null){
			return ;
		}
		setFollowMode(FREE_MODE);
		// arg2 indexes getFloors directly, since the adapter was built in the same order.
		if(R.id.lv == arg0.getId()){
			List<Floor> floors = mv.getCurBuilding().getFloors();
			String strFloorName = floors.get(arg2).getName();
			fa.setData(arg2);
			curFloor = mv.getCurBuilding().getFloorByName(strFloorName);
			mv.getCurBuilding().setCurFloor(curFloor.getName());
			mv.refresh();
		}else if(R.id.gv_poi == arg0.getId()){
			// A grid tap remembers the category and asks for one fix. The receiver then searches
			// that category near the fix, or on failure searches the whole building.
			position = arg2;
			clearOverLayer();
			ispoisearch = true;
			if(lgyService!=null){
				ProgressUtil.show(this, "获取定位中");
				lgyService.getMyLoc(reqIndoorId);
			}else{
				CommonUtil.showToastLong(this, "定位模块加载中，请稍后重试.");
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	//搜索并高亮显示
	private void highlightStallCode() {
		// Runs on a background thread from afterRenderEvent, so the locate step is handed to the
		// main thread as message 15 with the first matching space id.
		if(mv == null || manager == null || CommonUtil.isBlank(reqPlaceNo))
		{
			return;
		}
		List<Integer> list = mv.getSpaceIDsByCode(reqPlaceNo);
		if (list != null && list.size() > 0) {
			int spaceId = list.get(0);
			Message msg = handler.obtainMessage();
			msg.arg1 = spaceId;
			msg.what = 15;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 清除数据
	 */
	private void clearAllData(){
		// Clears the building's promotion database and the shared map cache; called on first run
		// before the archive is unpacked.
		String root = CommonUtil.getAppPath(getApplicationContext());
		String databasePath = IndoorHelper.getMapPath(this, reqCityId, reqIndoorId)+"/localdata.db";
		clearData(databasePath);
		String cachepath = root+File.separator+"mht_bl"+File.separator+"mapdata"+File.separator+"cache";
		clearData(cachepath);
	}

	private void clearData(String path) {
		// The path is renamed with a millisecond suffix before the recursive delete, so the
		// original name is free as soon as the rename succeeds.
		File file = new File(path);
		if(file.exists())
		{
			File reFile = new File(file.getAbsolutePath() + System.currentTimeMillis()); 
			file.renameTo(reFile);   
			IndoorHelper.RecursionDeleteFile(reFile);
		}
	}

	VersionResponse resp;

	private void checkVersion() {
		new Thread() {
			public void run() {
				// This local resp shadows the field; the field is set only when the handler takes
				// the message.
				VersionResponse resp = IndoorHelper.checkVersion(
						getApplicationContext(), reqCityId, mid,
						reqIndoorId, wifiversion, dataversion);
				// No answer or a negative returnCode posts -1, which only shows the reload panel;
				// otherwise 1 compares versions.
				if (resp == null || resp.returnCode < 0) {
					Message msg = Message.obtain();
					msg.what = -1;
					msg.obj = resp;
					if(handler!=null)
						handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = resp;
					if(handler!=null)
						handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private Boolean filterLocation(double x,double y,String floorname){
		// A true result drops the fix. The very first fix always passes. A fix inside the polygon,
		// more than 5 from a stair and on another floor is dropped. Otherwise the fix is dropped
		// while the device is judged still, with speed at or below 0.5.
		if(locationpoint == null){
			return false;
		}
		if(mv.isPointInPolygon(x, y, polygon) && mv.getNearestStairDistance(x,y,floorname) > 5
				&& !floorname.equals(curFloor.getName())){
			return true;
		}
		
		return speed<=SPEED_SHRESHOLD ? true:false;
	}
	
	private LinkInfo getCurLinkByPreLink(){
		// Majority vote over the contiguous non-null tail of linkinfos, newest first. For example
		// ids A, B, A give A with count 2; on a tie the HashMap's iteration order decides.
		Map<Integer, LinkInfo> linkmap = new HashMap<Integer, LinkInfo>();
		Map<Integer, Integer> countmap = new HashMap<Integer, Integer>();
		
		for(int i=linkinfos.length-1;i>=0;i--){
			if(linkinfos[i] == null){
				break;
			}
			if(!linkmap.containsKey(linkinfos[i].getID())){
				linkmap.put(linkinfos[i].getID(), linkinfos[i]);
			}
			if(!countmap.containsKey(linkinfos[i].getID())){
				countmap.put(linkinfos[i].getID(), 1);
			}else{
				int count = countmap.get(linkinfos[i].getID());
				countmap.put(linkinfos[i].getID(), count+1);
			}
		}
		if(countmap.size()>0){
			Integer max = Collections.max(countmap.values());
			Iterator iter = countmap.entrySet().iterator();
			while (iter.hasNext()) {
			  Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) iter.next();
			  if(max == entry.getValue())
			  {
				  Integer key = entry.getKey();
				  return  linkmap.get(key);
			  }
			}
		}
		return null;
	}
	
	//寻找有效链路
	public void correctLink(double x, double y, String FloorName){
		// Drops the oldest record so slot 9 is free for this fix.
		for(int i=0;i<recordpoints.length-1;i++){
			recordpoints[i] = recordpoints[i+1];
		}
		
		if(mv.isPointInPolygon(x, y, polygon)){
			String buildingtype = mv.getBuildingType();
			// Snapping to links is skipped for these two building types.
			if("199999".equals(buildingtype)||"超市".equals(buildingtype)){}
			else{
				LinkInfo nearlinkInfo = mv.getNearestLink(x,y,FloorName);
				if(nearlinkInfo!=null){
					for (int i=0;i<linkinfos.length-1;i++){
						linkinfos[i] = linkinfos[i+1];
					}
					linkinfos[recordpoints.length-1] = nearlinkInfo;
					LinkInfo linkInfo = getCurLinkByPreLink();
					if(linkInfo!=null){
						// Projects the point onto the chosen link. For a link from (0,0) to (10,0)
						// and a fix at (4,3), m=0.4 and the projection is (4,0).
						double m = ((x-linkInfo.getStartX())*(linkInfo.getEndX()-linkInfo.getStartX())+(y-linkInfo.getStartY())*(linkInfo.getEndY()-linkInfo.getStartY()))/
								((linkInfo.getEndY()-linkInfo.getStartY())*(linkInfo.getEndY()-linkInfo.getStartY())+(linkInfo.getEndX()-linkInfo.getStartX())*(linkInfo.getEndX()-linkInfo.getStartX()));
						double locXtmp = (linkInfo.getEndX()-linkInfo.getStartX())*m+linkInfo.getStartX();
						double locYtmp = (linkInfo.getEndY()-linkInfo.getStartY())*m+linkInfo.getStartY();
						double distance1 = (locYtmp-linkInfo.getStartY())*(locYtmp-linkInfo.getStartY())+(locXtmp-linkInfo.getStartX())*(locXtmp-linkInfo.getStartX());
						double distance2 = (locYtmp-linkInfo.getEndY())*(locYtmp-linkInfo.getEndY())+(locXtmp-linkInfo.getEndX())*(locXtmp-linkInfo.getEndX());
						// Squared distances, so 9 means 3 units. The projection is kept only away
						// from both ends: (4,0) is 4 and 6 from the ends and is used, while (2,0)
						// keeps the raw point.
						if(distance1 > 9 && distance2 > 9){
							x = locXtmp;
							y = locYtmp;
						}
					}
				}
			}
		} 
		// Only the record window takes the snapped point; the caller's own coordinates are
		// unchanged.
		RecordPoint record = new RecordPoint();
		record.x = x;
		record.y = y;
		recordpoints[recordpoints.length - 1] = record;
	}
	
	//计算角度
	private double getOrientation(){
		// Derives the compass azimuth from the latest accelerometer and magnetic vectors and
		// subtracts the building's rotation, so 0 means the map's up direction.
		float[] R = new float[9];
		float[] I = new float[9];

		SensorManager.getRotationMatrix(R, I, accelerometer, magnetic);

		float[] values = new float[3];
		SensorManager.getOrientation(R, values);

		double rotate = Math.toDegrees(values[0])-mv.getCurBuildingAngle();
		return rotate;
	}
	
	//计算角度
	public double calRotate(){
		// Averages the headings between consecutive records, newest first, weighted by a distance
		// built from differences of squared coordinates. For example a step from (0,0) to (1,1)
		// gives weight √2 and heading 45° minus the building angle. The result is 0 when the
		// weights or headings sum to zero.
		int length = recordpoints.length;
		double totaldistance = 0;
		double totalrotate = 0;
		
		for(int i=length-1;i>0;i--){
			if (recordpoints[i-1] == null) {
				break;
			}
			double m = recordpoints[i].y * recordpoints[i].y - recordpoints[i-1].y*recordpoints[i-1].y;
			double n = recordpoints[i].x * recordpoints[i].x - recordpoints[i-1].x*recordpoints[i-1].x;
			if(0!=n){
				double distance = Math.sqrt(m*m+n*n);
				double rotate = Math.atan2(recordpoints[i].x - recordpoints[i-1].x,recordpoints[i].y - recordpoints[i-1].y)*180/Math.PI;
				rotate -= mv.getCurBuildingAngle();
				totalrotate += distance*rotate;
				totaldistance += distance;
			}
		}
		if(0 == totalrotate || 0 == totaldistance){
			return 0;
		}else{
			return totalrotate/totaldistance;
		}
	}

	private void cannotLocation(){
		// Falls back to a manual start: clears the start, switches to start selection and restarts
		// continuous navigation if it was running.
		startFloor = curFloor.getNumber();
		startPoint = null;
		startName = "";
		startEt.setText("");
		selectMode = 1;
		ProgressUtil.hide();
		if(lgyService!=null&&locFlag){
			lgyService.startNavigate(reqIndoorId);
		}
	}
	
	/**
	 * Converts service coordinates to map coordinates. When coordType is not "1", the transform is
	 * linear; for example cx=100, dx=0.5, px=20 gives x=110, and cy=200, dy=0.5, py=40 gives
	 * y=180, because y grows downward in pixels.
	 */
	private double[] calXY(double px,double py)
	{
		double[] ds;
		
		// coordType "1" means the service already gives lon/lat, which only needs projecting to
		// Mercator.
		if(!CommonUtil.isBlank(coordType)&&coordType.equals("1"))
		{
			GeoPoint temp = Projection.transformLonlatToMercator(px, py);
			ds = new double[]{temp.getX(),temp.getY()};
		}
		else
		{
			double x = cx + dx * px;
			double y = cy - dy * py;
			
			ds = new double[]{x,y};
		}
		
		return ds;
	}
	
	
	/**
	 * Returns the floor's position in getFloors, or -1 when there is no map view, the name is
	 * blank or no floor matches.
	 */
	private int getFloorIndexByName(String strFloor){
		if(mv==null){
			return -1;
		}
		if(CommonUtil.isBlank(strFloor)){
			return -1;
		}
		List<Floor> list = mv.getCurBuilding().getFloors();
		for(int i=list.size()-1;i>=0;i--){
			Floor floor = list.get(i);
			if(strFloor.equals(floor.getName())){
				return i;
			}
		}
		return -1;
	}
	
	// 释放资源
	private void freeMemory() {
		// Tears down in order: record upload, navigation and service, the store-update looper, the
		// database, then the map scene.
		CommonUtil.log("IndoorMapActivity freeMemory!");
		CommonUtil.log("Map_Destoryed:"+Boolean.toString(MapParam.Map_Destoryed));
		new Thread() {
			public void run() {
				// Sends the recorded track once. Setting reqIndoorId to "-1" stops a second call
				// from sending it again.
				if(!CommonUtil.isBlank(reqIndoorId)&&!reqIndoorId.equals("-1")){
					RecordUtil.sendRecord(IndoorMapActivity.this, reqCityId, Integer.parseInt(reqIndoorId), null);
					reqIndoorId = "-1";
				}
			}
		}.start();
		
		// The service is stopped and unbound only if it actually connected.
		if(lgyService!=null&&serviceInitComplete){
			stopNavigate();  
			lgyService.stop();
			lgyService.onUnbind(null);
		}
		
		if (SerConnLocal!=null&&serviceInitComplete) {
			unbindService(SerConnLocal);
		}
		
		if(mHandlerThread != null)
		{
			mHandlerThread.getLooper().quit();
		}
		
		if(manager != null){
			try {
				manager.closedatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			manager = null;
		}	
		if (mv != null) {
			mv.cleanScene();
		}
	}

	private ServiceConnection SerConnLocal = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to LGY_Service's binder type, so the service must run in this
			// process.
			lgyService = ((LGY_Service.GY_Binder) service).getService();
			serviceInitComplete = true;
			if(handler != null){
				handler.sendEmptyMessage(13);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	/**
	 * Receives the map view reference held at construction time; the callbacks read the static mv
	 * field directly.
	 */
	MapRenderEventListener mapRenderEventListener = new MapRenderEventListener(mv) {
							
		@Override
		public void beforeRenderEvent() {

		}
						
		@Override
		public void afterRenderEvent() {
			if (mv != null) {
				// Work below runs on each render event of type 1, so the version check is repeated
				// after every reopen. The HandlerThread and the service binding are guarded so
				// they are created only once.
				int EventType = mv.getMapEventType();
				switch(EventType){
				case 1:
					//地图打开完成后绑定定位服务
					if (serviceInitComplete==false) {
						Intent bindserviceLocal = new Intent(
								IndoorMapActivity.this, LGY_Service.class);
						bindService(bindserviceLocal, SerConnLocal,
								BIND_AUTO_CREATE);
					}
					curFloor = mv.getCurBuilding().getCurFloor();
					
					Map<String, String> map = IndoorHelper.readLogoJsonXy(IndoorMapActivity.this, reqCityId, reqIndoorId);
					if(map != null && map.size()> 0){
						int []idList = new int[map.size()];
						String[] logoNameList = new String[map.size()];
						int i = 0;
						for(Map.Entry<String, String> entry:map.entrySet()){
							String key = entry.getKey();
							String value = entry.getValue();
							// Logo file keys must be integer ids; parseInt throws on any other
							// key.
							idList[i] = Integer.parseInt(key);
							logoNameList[i] = value;
							i++;
						}
						mv.updateLogo(idList, logoNameList);
						mv.refresh();
					}
					if(mHandlerThread == null)
					{
						// Started once and quit in freeMemory; the store update runs on this
						// thread at priority 5.
						mHandlerThread = new HandlerThread("updateStoreInfo", 5);
						mHandlerThread.start();
						mUpdateHandler = new Handler(mHandlerThread.getLooper());
						mUpdateHandler.post(mRunnable);
					}
					
					// Posts message 13 so the fingerprint load runs even if the service bound
					// earlier, then looks up the requested stall code.
					new Thread() {
						public void run() {
							if(handler!=null){
								handler.sendEmptyMessage(13);
							}
							highlightStallCode();
						};
					}.start();
					checkVersion();
					break;
				}
			}
		}
	};
	
	// 单击监听回调函数，返回一个点的图层信息
	public MapSelectedListener mapSelectedListener = new MapSelectedListener() {
		@Override
		public void onSelectedGeometry(float screenx, float screeny) {

			if (mv != null) {
				try {
					// Picks whatever lies under the tap on the current floor. Item types 2, 3 and
					// 4 become the start or end according to selectMode and open the popup. Taps
					// on anything else remove search marks.
					float floornumber = curFloor.getNumber();
					PickModel pickModel = mv.pickModel(screenx, screeny,floornumber, "FLOOR,POI,SPACE,OVERLAY_MARK,OVERLAY_POLYLINE");	
					
					// A type-4 pick is only handled further when it is a search mark; other type-4
					// picks are ignored.
					if (!"search".equals(pickModel.getMarkType()) && 4 == pickModel.getType()) {
						return;
					}
					// Spaces whose type starts with "99" are not selectable; the tap only removes
					// highlighting.
					if(pickModel.getSpaceType().startsWith("99"))
					{
						mv.unhighlight("SPACE");
						return;
					}
					else if (2 == pickModel.getType() || 3 == pickModel.getType() || 4 == pickModel.getType())
					{
						point.setX(pickModel.getX());
						point.setY(pickModel.getY());
						
						mv.setMapCenter(pickModel.getX(), pickModel.getY());
						mv.refresh();
						
						poijson = pickModel.getRelativeInfo();
						RelativeInfo info;
						// Items without relative info get a minimal RelativeInfo from the pick
						// itself.
						if(CommonUtil.isBlank(poijson)){
							info = new RelativeInfo();
							info.spaceId = pickModel.getID();
							info.spaceName = pickModel.getName();
							info.floornumber = pickModel.getFloorNumber();
						}
						else
						{
							info = CommonUtil.g.fromJson(poijson,RelativeInfo.class);
						}
						
						if(4 == pickModel.getType()){
							//如果为面单元
							SpaceResult result = new SpaceResult();
							// For a search mark the stored spaceType chooses between POI and space
							// lookup. The item's centre and links replace the tap position.
							if(2 == info.spaceType){//poi
								POIInfoResult poi = mv.getPOIInfoByID(info.spaceId);
								result.setCenterX(poi.getCenterX());
								result.setCenterY(poi.getCenterY());
								result.setID(poi.getID());
								result.setName(poi.getName());
								result.setFloorNumber(poi.getFloorNumber());
								result.setLinkList(poi.getLinkList());
							}else{
								result = mv.getSpaceInfoByID(info.spaceId);
							}
							if(result!=null){
								str = new String[]{result.getName()};
								point.setX(result.getCenterX());
								point.setY(result.getCenterY());
								if(selectMode==1){
									if(result.getLinkList() != null && result.getLinkList().size() > 0){
										int size = result.getLinkList().size();
										startLink = new int[size];
										for(int i=0;i < size;i++){
											startLink[i] = result.getLinkID(i);
										}
									}else{
										startLink = null;
									}
								}else if(selectMode==2){
									if(result.getLinkList() != null && result.getLinkList().size() > 0){
										int size = result.getLinkList().size();
										endLink = new int[size];
										for(int i=0;i < size;i++){
											endLink[i] = result.getLinkID(i);
										}
									}else{
										endLink = null;
									}
								}
							}
						} else {
							str = new String[]{pickModel.getName()};
						}
						
						// spaceType is overwritten with the pick type, which showPopup then tests
						// for 3 or 4.
						info.spaceType = pickModel.getType();
						poijson =CommonUtil.g.toJson(info);
						
						Navigation.clearRoute();
						if(selectMode==1){
							setPoint(0,poijson, "", point, selectMode);
							mv.refresh();
							
							startFloor = mv.getCurBuilding().getCurFloorNumber();
							startPoint = new GeoPoint();
							startPoint.setGeoPoint(point);
							// For direct POI or space picks the links come from the pick model;
							// search marks already set them above.
							if(2 == pickModel.getType() || 3 == pickModel.getType()){
								if(pickModel.getLinkList() != null && pickModel.getLinkList().size() > 0){
									int size = pickModel.getLinkList().size();
									startLink = new int[size];
									for(int i=0;i < size;i++){
										startLink[i] = pickModel.getLinkID(i);
									}
								}else{
									startLink = null;
								}
							}
							if(str!=null && str.length>0){
								startName = str[0];
							}else{
								startName = "地图上的点";
							}
							
							startEt.setText(startName);
						}else if(selectMode == 2){
							endFloor = mv.getCurBuilding().getCurFloorNumber();
							endPoint = new GeoPoint();
							endPoint.setGeoPoint(point);
							setPoint(0, poijson, "", point, selectMode);
							if(str!=null && str.length>0){
								endName = str[0];
							}else{
								endName = "地图上的点";
							}
							endEt.setText(endName);
							if(2 == pickModel.getType() || 3 == pickModel.getType()){
								if(pickModel.getLinkList() != null && pickModel.getLinkList().size() > 0){
									int size = pickModel.getLinkList().size();
									endLink = new int[size];
									for(int i=0;i < size;i++){
										endLink[i] = pickModel.getLinkID(i);
									}
								}else{
									endLink = null;
								}
							}
						}
						showPopup();
					} 
					else {
						mv.getOverLayer().deleteMarkByType("search");
						setPoiGone();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
	};

	/**
	 * Swaps floors, points, names and link arrays between start and end, then redraws both marks.
	 * A floor number that no longer matches a floor leaves that side without a mark.
	 */
	public void switchPoint() {
		Navigation.clearRoute();
		
		float tmpFloor = startFloor;
		startFloor = endFloor;
		endFloor = tmpFloor;
		
		GeoPoint tmpPoint = startPoint;
		startPoint = endPoint;
		endPoint = tmpPoint;
		
		Floor floor1 = mv.getCurBuilding().getFloorByNumber((float)startFloor);
		mv.getOverLayer().deleteMarkByType(startType);
		if(floor1!=null){
			setPoint(0,"", floor1.getName(), startPoint,1);
		}
		
		Floor floor2 = mv.getCurBuilding().getFloorByNumber((float)endFloor);
		mv.getOverLayer().deleteMarkByType(endType);
		if(floor2!=null){
			setPoint(0,"", floor2.getName(), endPoint,2);
		}
		
		String tmpName = startName;
		startName = endName;
		startEt.setText(startName);
		
		endName = tmpName;
		endEt.setText(endName);
		
		int tmpLink[] = startLink;
		startLink = endLink;
		endLink = tmpLink;
	}

	/**
	 * Validates that both ends are set and differ, computes the path and marks the start and end
	 * floors. Every exit hides the progress indicator, so callers may show it first.
	 */
	public void routing() {
		if(mv == null){
			ProgressUtil.hide();
			return;
		}
		if(startPoint == null || endPoint == null){
			CommonUtil.showToast(this, "必须选择起点和终点");
			ProgressUtil.hide();
			return;
		}
		// Identical coordinates on the same floor count as the same place; any difference in floor
		// allows a route.
		if(startPoint.getX() == endPoint.getX() && startPoint.getY() == endPoint.getY() && startFloor==endFloor){
			CommonUtil.showToast(this, "起点和终点不能相同");
			ProgressUtil.hide();
			return;
		}
		Floor mf1 = mv.getCurBuilding().getFloorByNumber(startFloor);
		Floor mf2 = mv.getCurBuilding().getFloorByNumber(endFloor);

		mlRoutes = Navigation.computeNaviPath(startFloor, startPoint.getX(), startPoint.getY(), startLink, endFloor, endPoint.getX(), endPoint.getY(), endLink, true);

		if (mlRoutes != null && mlRoutes.size() > 0) {
			mv.refresh();
			// A new route switches to follow mode, which takes effect only if a location is
			// already known.
			setFollowMode(FOLLOW_MODE);
			
			if(!isOnlyOneCell){
				int startfloorindex = getFloorIndexByName(mf1.getName());
				fa.setStartFloorIndex(startfloorindex);
				int endfloorindex = getFloorIndexByName(mf2.getName());
				fa.setEndFloorIndex(endfloorindex);
			}
			
			moreDetailView.setVisibility(View.GONE);
			toDetailView.setVisibility(View.GONE);
			
			selectMode = 2;
			ProgressUtil.hide();
			
		} else {
			mlRoutes = null;
			CommonUtil.showToast(this, "此路不通，路径不存在");
			ProgressUtil.hide();
		}
	}

	/**
	 * Drops the current route and stops continuous navigation; it does nothing until the service
	 * is bound.
	 */
	public void stopNavigate() {
		if (lgyService != null) {
			mlRoutes = null;
			lgyService.stopNavigate();
			locFlag = false;
		}
	}

	// 导入指纹库
	public synchronized void loadFingerprint() {
		// Loads the fingerprint file for this building into the service and immediately starts
		// continuous navigation, which makes the location button and navigation fixes usable.
		String radioPath = IndoorHelper.getRadioPath(getApplicationContext(),
				reqCityId, reqIndoorId) ;
		System.out.println("radioPath : " + radioPath+"   == "+IndoorHelper.isRadioExist(getApplicationContext(), reqCityId, reqIndoorId));
		if (lgyService != null && serviceInitComplete) {
			lgyService.loadFingerprintDB(IndoorHelper.getRadioPath(
					getApplicationContext(), reqCityId, reqIndoorId));
			wifiLoadCompleted = true;
			lgyService.startNavigate(reqIndoorId);
			locFlag = true;
		}
	}

	// 搜定到室内
	private void locationBySearch(String searchid, int type) {
		// Shows a search result: highlights spaces, switches to the result's floor, centres on it
		// and opens its popup. The result's links become endLink, but endPoint is not set here.
		if (mv == null) {
			return;
		}
		// Reads the static adapter into a local so the null check and later use see the same
		// object.
		FloorAdapter fa = IndoorMapActivity.fa;
		if (fa == null) {
			return;
		}
		try {
			setFollowMode(FREE_MODE);
			int id = Integer.parseInt(searchid);

			clearOverLayer();
			SpaceResult result = new SpaceResult();
			if(2 == type){//poi
				POIInfoResult poi = mv.getPOIInfoByID(id);
				result.setCenterX(poi.getCenterX());
				result.setCenterY(poi.getCenterY());
				result.setID(poi.getID());
				result.setName(poi.getName());
				result.setFloorNumber(poi.getFloorNumber());
				result.setLinkList(poi.getLinkList());
			}else{
				result = mv.getSpaceInfoByID(id);
				int[] IDs = new int[] { id };
				mv.highlight(IDs, "SPACE");
			}
			edittext.setText(result.getName());
			curFloor = mv.getCurBuilding().getFloorByNumber(result.getFloorNumber());
			mv.getCurBuilding().setCurFloor(curFloor.getName());
			int floorindex = getFloorIndexByName(curFloor.getName());
			fa.setData(floorindex);
			mv.setMapCenter(result.getCenterX(), result.getCenterY());

			RelativeInfo info = new RelativeInfo();
			info.spaceId = result.getID();
			info.spaceName = result.getName();
			info.floornumber = result.getFloorNumber();
			info.spaceCode = result.getSpaceCode();
			if(2 == type){
				info.spaceType = 2;
			}else{
				info.spaceType = 3;
			}

			String json = CommonUtil.g.toJson(info);
			point.setX(result.getCenterX());
			point.setY(result.getCenterY());
			
			setPoint(0, json, "", point, 3);
			poijson = json;
			str = new String[]{result.getName()};
			toDetailView.setVisibility(View.GONE);
			if(result.getLinkList() != null && result.getLinkList().size() > 0){
				int size = result.getLinkList().size();
				endLink = new int[size];
				for(int i=0;i < size;i++){
					endLink[i] = result.getLinkID(i);
				}
			}else{
				endLink = null;
			}
			showPopup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 搜定到室内
	private void locationByInput(String searchid, int type) {
		// Like locationBySearch, but it also fills the start or end according to selectMode and
		// keeps the overlay, only clearing the drawn route.
		if (mv == null || fa == null) {
			return;
		}
		try {
			setFollowMode(FREE_MODE);
			int id = Integer.parseInt(searchid);

			Navigation.clearRoute();
			
			SpaceResult result = new SpaceResult();
			if(2 == type){//poi
				POIInfoResult poi = mv.getPOIInfoByID(id);
				result.setCenterX(poi.getCenterX());
				result.setCenterY(poi.getCenterY());
				result.setID(poi.getID());
				result.setName(poi.getName());
				result.setFloorNumber(poi.getFloorNumber());
				result.setLinkList(poi.getLinkList());
			}else{
				result = mv.getSpaceInfoByID(id);
				int[] IDs = new int[] { id };
				mv.highlight(IDs, "SPACE");
			}
			
			edittext.setText(result.getName());
			
			curFloor = mv.getCurBuilding().getFloorByNumber(result.getFloorNumber());
			mv.getCurBuilding().setCurFloor(curFloor.getName());
			
			int floorindex = getFloorIndexByName(curFloor.getName());
			fa.setData(floorindex);
			
			mv.setMapCenter(result.getCenterX(), result.getCenterY());

			str = new String[]{result.getName()};
			
			point.setX(result.getCenterX());
			point.setY(result.getCenterY());
			
			if(selectMode==1){
				setPoint(0, "", "", point, selectMode);
				mv.refresh();
				
				startFloor = mv.getCurBuilding().getCurFloorNumber();
				startPoint = new GeoPoint();
				startPoint.setGeoPoint(point);
				
				if(str!=null && str.length>0){
					startName = str[0];
				}else{
					startName = "地图上的点";
				}	
				startEt.setText(startName);
				
				if(result.getLinkList() != null && result.getLinkList().size() > 0){
					int size = result.getLinkList().size();
					startLink = new int[size];
					for(int i=0;i < size;i++){
						startLink[i] = result.getLinkID(i);
					}
				}else{
					startLink = null;
				}
			}else if(selectMode == 2){
				endFloor = mv.getCurBuilding().getCurFloorNumber();
				endPoint = new GeoPoint();
				endPoint.setGeoPoint(point);
				setPoint(0, "", "", point, selectMode);
				if(str!=null && str.length>0){
					endName = str[0];
				}else{
					endName = "地图上的点";
				}
				endEt.setText(endName);
				
				if(result.getLinkList() != null && result.getLinkList().size() > 0){
					int size = result.getLinkList().size();
					endLink = new int[size];
					for(int i=0;i < size;i++){
						endLink[i] = result.getLinkID(i);
					}
				}else{
					endLink = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds up to five category entries for the grid from the map's data types. Only entries with
	 * a blank type or a POI data type, and a non-blank filter string, are used. The filter string
	 * is carried in the floorName field.
	 */
	private List<PoiInfo> getMaxFivePoiInfo() {
		List<PoiInfo> poi = new ArrayList<PoiInfo>();
		if (mv != null) {
			List<CodeNamePair> poicode = mv.getDataTypeName();
			for (int i = 0; i < poicode.size(); i++) {
				CodeNamePair pair = poicode.get(i);
				
				if (CommonUtil.isBlank(pair.getType()) || "POI".equals(pair.getDataType())) {
					String strFilter = CommonUtil.isFilterDrawable(pair);
					if (CommonUtil.isBlank(strFilter)) {
						continue;
					}
					if (poi.size() < 5) {
						PoiInfo info = new PoiInfo();
						info.setName(pair.getName());
						info.setClassCode(pair.getType());
						info.setFloorName(strFilter);
						poi.add(info);
					} 
					else {
						return poi;
					}
				}
			}
		}
		return poi;
	}

	// 周边搜
	private void getEndPoint(GeoPoint geopoint) {
		// Searches the tapped category on the current floor and makes the hit nearest the fix the
		// end point. endPoint is left unchanged when nothing matches.
		if (mv == null) {
			return;
		}
		if (pa != null) {
			PoiInfo poiinfo = (PoiInfo) pa.getItem(position);
			if (poiinfo != null) {
				String result = Searcher.search("", "", poiinfo.getClassCode(),curFloor.getNumber(), -1, -1, -1, 999, 0);
				List<PoiInfo> pois = SearchUtil.parseSearchResult_NearFloor(result, curFloor.getNumber());
				PoiInfo poi = setNearestPoiToCenter(pois, geopoint);
				if (poi != null) {
					setFollowMode(FREE_MODE);
					
					endFloor = curFloor.getNumber();
					endPoint = new GeoPoint();
					endPoint.setX(poi.getX());
					endPoint.setY(poi.getY());
					str = new String[]{poi.getName()};
					endLink = null;
					
					RelativeInfo info = new RelativeInfo();
					info.spaceId = poi.getFid();
					info.spaceName = poi.getName();
					info.floornumber = endFloor;
					info.spaceType = 2;

					String json = CommonUtil.g.toJson(info);
					point.setX(poi.getX());
					point.setY(poi.getY());
					
					setPoint(0, json, "", point, 3);
					poijson = json;
				}
			}
		}
	}

	// 返回离定位点最近的结果
	private PoiInfo setNearestPoiToCenter(List<PoiInfo> pois, GeoPoint geopoint) {
		// Returns the item with the smallest squared distance; ties keep the earlier item. For
		// example, from (0,0) to items at (3,4) and (1,1) the second wins, 2 against 25. An empty
		// list gives null.
		if (mv == null) {
			return null;
		}
		if (pois.size() > 0) {
			int pos = 0;
			double distance = (geopoint.getX() - pois.get(0).getX())
					* (geopoint.getX() - pois.get(0).getX())
					+ (geopoint.getY() - pois.get(0).getY())
					* (geopoint.getY() - pois.get(0).getY());
			for (int i = 1; i < pois.size(); i++) {
				double curdistance = (geopoint.getX() - pois.get(i).getX())* (geopoint.getX() - pois.get(i).getX())
						+(geopoint.getY() - pois.get(i).getY())* (geopoint.getY() - pois.get(i).getY());
				if (distance > curdistance) {
					distance = curdistance;
					pos = i;
				}
			}
			return pois.get(pos);
		}
		return null;
	}

	/**
	 * Centres on the last accepted fix, switches to its floor and zooms to 0.5.
	 */
	private void getLocationPoint() {
		if (mv == null) {
			return;
		}
		if(locationpoint != null){
			mv.setMapCenter(locationpoint.getX(), locationpoint.getY());
			Floor f = mv.getCurBuilding().getFloorByName(locationfloor);

			curFloor = f;
			mv.getCurBuilding().setCurFloor(f.getName());

			int floorindex = getFloorIndexByName(f.getName());
			fa.setData(floorindex);
			
			mv.getMapController().zoomTo(0.5f);
		}
	}

	// 隐藏Grid
	private void setPoiGone() {
		// Hiding goes through the shrink animation, whose end listener sets the grid to GONE.
		if (gv_poi.getVisibility() == View.VISIBLE) {
			gv_poi.startAnimation(scaleanimation2);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each event replaces one vector. The location marker is redrawn when the heading moves
		// more than 5 degrees. Accelerometer events also update the speed that filterLocation
		// uses.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			accelerometer = event.values;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magnetic = event.values;
			break;
		default:
			break;
		}
		
		double rotate = getOrientation();
		if(!CommonUtil.isBlank(locationfloor) && locationpoint != null){
			if (Math.abs(rotate - currotate) > 5) {
				setPoint(rotate, "", locationfloor, locationpoint, 5);
			}
		}
		currotate = rotate;
		
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;
			lastUpdateTime = currentUpdateTime;
			float x = accelerometer[0];
			float y = accelerometer[1];
			float z = accelerometer[2];
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;
			
			// Change in acceleration per millisecond, times 100. For example a change of (0.3,
			// 0.4, 0) over 250 ms gives 0.5/250*100 = 0.2, which counts as still.
			speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
					* deltaZ)
					/ timeInterval * 100;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Shows the reload panel with network-dependent text when no local map exists. It shows the
	 * load-failed text when opening failed, which takes precedence because it is set last.
	 */
	private void reloadVisible(){
		if (!bExist) {
			if (CommonUtil.isNetworkAvaliable(this)) {
				tv_net.setText(getResources().getString(R.string.nav_net_slow));
				tv_click.setText(getResources().getString(R.string.nav_click_1));
			} else {
				tv_net.setText(getResources().getString(R.string.nav_net_closed));
				tv_click.setText(getResources().getString(R.string.nav_click_2));
			}
			reload_layout.setVisibility(View.VISIBLE);
		}
		if(!bMapOpened){
			tv_net.setText(getResources().getString(R.string.nav_loadmap_failed));
			tv_click.setText(getResources().getString(R.string.nav_click_1));
			reload_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Follow mode is entered only when a location exists; free mode always applies and changes the
	 * button icon.
	 */
	private synchronized void setFollowMode(int mode){
		switch(mode){
		case FOLLOW_MODE:
			if(locationpoint!=null){
				iv_location.setImageResource(R.drawable.nav_location_arrow);
				isFollow = true;
			}
			break;
		case FREE_MODE:
			iv_location.setImageResource(R.drawable.nav_location);
			isFollow = false;
			break;
		}
	}

	
	/**
	 * Returns the point on the current route nearest to point on the given floor, or null when
	 * none lies within MAX_DEVIATED_DISTANCE.
	 */
	public GeoPoint mathPointInRoute(GeoPoint point,float floorNum){
		setFloorPoint(floorNum);
		GeoPoint linePoint = MatchNearLinePoint(point, mlRoutePoints);
		
		return linePoint;
	}
	
	/**
	 * Rebuilds the per-floor route points only when the floor changes or the cache is empty; with
	 * no route the cache is cleared.
	 */
	private void setFloorPoint(float floorNum) {
		if (mlRoutes == null) {
			mlRoutePoints.clear();
		} else {
			if (floorNum == mNaviFloorNum && mlRoutePoints.size() >= 1)
				return;

			// 获取路径
			mlRoutePoints.clear();
			for (RouteItem item : mlRoutes) {
				if (floorNum == item.getFloorNumber()) {
					GeoPoint point = new GeoPoint();
					point.setX(item.getX());
					point.setY(item.getY());
					mlRoutePoints.add(point);
				}
			}

			mNaviFloorNum = floorNum;
		}
	}
	
	/// 匹配离点最近的一个线上点，超出最大偏差距离时返回null
	private GeoPoint MatchNearLinePoint(GeoPoint Point, List<GeoPoint> line) 
	{
		// Projects the point onto each segment and keeps the closest projection that is strictly
		// nearer than 7 units. Fewer than two points, or all segments too far, give null.
		double minDes = MAX_DEVIATED_DISTANCE;
		int iPointCount = line.size();
		GeoPoint rootPoint = null;

	    for (short i = 0; i < iPointCount - 1; i++)
	    {
	    	double[] pntProject = Utility.ProjectPointOnSegment(
	    			Point.getX(),
	    			Point.getY(),
	    			line.get(i).getX(),
	    			line.get(i).getY(),
	    			line.get(i + 1).getX(),
	    			line.get(i + 1).getY());

	        double destance = Utility.getDistance(
		        		Point.getX(),
		        		Point.getY(),
		        		pntProject[0],
		        		pntProject[1]);

	        if (destance < minDes)
	        {
	            minDes = destance;

	            if (rootPoint == null) {
					rootPoint = new GeoPoint();
				}
	            
	            rootPoint.setX(pntProject[0]);
	            rootPoint.setY(pntProject[1]);
	        }
	    }

	    return rootPoint;
	}
	
	/**
	 * Handles the service's broadcasts: a load result that is only logged, a single fix after
	 * getMyLoc, and continuous fixes during navigation. Any other type resets the start through
	 * cannotLocation.
	 */
	class UpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			int type = intent.getIntExtra("TYPE", -1);
			int status = intent.getIntExtra("STATUS", -1);
			
			CommonUtil.log("recieve broadcast ... "+type+" , "+status);
			
			double mX;
			double mY;
			String mFloorName;
			
			switch(type){
				case -2004746238:
					// 定位数据加载结果
					CommonUtil.log("loaddb");
					if(status == 0){
						CommonUtil.log("定位数据加载完成");
					}else{
						CommonUtil.log("定位数据加载失败");
					}
					break;
				case 142802948:
					// 单次定位结果
					CommonUtil.log("locing");
					// A failed single fix from the navigation button falls back to manual start
					// selection. From the grid it instead searches the chosen category across the
					// building.
					if(status!=0){
						CommonUtil.log("状态..."+status);
						if(mv == null){
							cannotLocation();
							break;
						}
						
						if(!ispoisearch){
							cannotLocation();
							break;
						}
						
						// position was set by the grid tap that started this request.
						List<PoiInfo> poilist = getMaxFivePoiInfo();
						if(poilist!=null){
							PoiInfo poiinfo = poilist.get(position);
							searchClassify(ispoisearch, poiinfo.getName(), poiinfo.getClassCode());
						}
						
						mv.refresh();
						ProgressUtil.hide();
						if(lgyService!=null&&locFlag){
							lgyService.startNavigate(reqIndoorId);
						}
						break;
					}
					
					mFloorName = intent.getStringExtra("FLOOR");
					if(CommonUtil.isBlank(mFloorName)){
						break;
					}
					if(mv == null){
						break;
					}
					
					mX = intent.getDoubleExtra("X", -1);
					mY = intent.getDoubleExtra("Y", -1);
					
					double[] xy = calXY(mX, mY);
					
					locX = xy[0];
					locY = xy[1];
					// correctLink only updates the windows; locX and locY stay unsnapped for the
					// start point.
					correctLink(locX, locY,mFloorName);
					
					Floor f = mv.getCurBuilding().getFloorByName(mFloorName);
					float floornumber = f.getNumber();
					startFloor = floornumber;
					startPoint = new GeoPoint();
					startPoint.setX(locX);
					startPoint.setY(locY);
					setPoint(0, "", mFloorName, startPoint, 1);
					
					mv.setMapCenter(locX, locY);
					mv.refresh();
					
					// A grid request routes to the nearest matching item on this floor. A
					// navigation-button request routes straight to the end point set earlier, both
					// through message 12.
					if (ispoisearch) {
						getEndPoint(startPoint);
						if(endPoint!=null){
							setPoint(0, "", "", endPoint, 2);
							
							if(handler!=null){
								startLink = null;
								handler.sendEmptyMessage(12);
							}else{
								ProgressUtil.hide();
							}
						}else{
							ProgressUtil.hide();
							CommonUtil.showToast(IndoorMapActivity.this, "该楼层没有此设施，去其他楼层找找吧！");
						}
					}else{
						startLink = null;
						handler.sendEmptyMessage(12);
					}
					
					curFloor = f;
					mv.getCurBuilding().setCurFloor(f.getName());
					
					int floorindex = getFloorIndexByName(f.getName());
					fa.setData(floorindex);
					// getMyLoc interrupts continuous navigation, so it is restarted after each
					// single fix.
					if(lgyService!=null&&locFlag){
						lgyService.startNavigate(reqIndoorId);
					}
					break;
				case -2004746236:
					// 导航中的持续定位结果
					CommonUtil.log("navigating");
					if(status == 0){
						if(locFlag&&mv!=null){
							CommonUtil.log("导航,导航成功!!!");
							mFloorName = intent.getStringExtra("FLOOR");
							mX = intent.getDoubleExtra("X", -1);
							mY = intent.getDoubleExtra("Y", -1);
							double[] newxy = calXY(mX, mY);
							
							locX = newxy[0];
							locY = newxy[1];
							correctLink(locX, locY,mFloorName);
							
							locationfloor = mFloorName;

							// Adds each fix to the movement record on a worker thread; freeMemory
							// sends the record.
							new Thread()
							{
								public void run() 
								{
									 RecordUtil.addRecord(IndoorMapActivity.this, reqCityId, Integer.parseInt(reqIndoorId), locX, locY, locationfloor, CommonUtil.userinfo.mac, "");
								}
							}.start();
							
							// Dropped fixes still update the windows and locationfloor but not
							// locationpoint, the map or the marker.
							if(filterLocation(locX, locY,locationfloor)){
								break;
							}
							
							if(isFollow){
								f = mv.getCurBuilding().getFloorByName(mFloorName);
								curFloor = f;
								mv.getCurBuilding().setCurFloor(f.getName());
								
								floorindex = getFloorIndexByName(f.getName());
								fa.setData(floorindex);
								
								mv.setMapCenter(locX, locY);
								setFollowMode(FOLLOW_MODE);
							}
							
							locationpoint = new GeoPoint();
							locationpoint.setX(locX);
							locationpoint.setY(locY);
							
							// During a route the fix is snapped onto the route; a matched fix
							// resets the deviation counter.
							if (mlRoutes != null) {
								GeoPoint navPoint = mathPointInRoute(locationpoint, mv.getCurBuilding().getFloorByName(locationfloor).getNumber());
								if (navPoint != null) {
									mDeviatedCount = 0;
									locationpoint.setGeoPoint(navPoint);
								} else {
									// 连续偏离路径时重新规划
									if(3 == mDeviatedCount){
										mDeviatedCount = 0;
										// End data is saved because clearOverLayer wipes it, then
										// restored so the new route runs from this fix to the same
										// destination.
										float t_endFloor = endFloor;
										GeoPoint t_endPoint = new GeoPoint();
										t_endPoint.setGeoPoint(endPoint);
										String t_endName = endName;
										
										clearOverLayer();
										
										endFloor = t_endFloor;
										endPoint = new GeoPoint();
										endPoint.setGeoPoint(t_endPoint);
										endName = t_endName;
										
										endEt.setText(endName);
										Floor floor = mv.getCurBuilding().getFloorByNumber((float)endFloor);
										setPoint(0,"", floor.getName(), endPoint,2);
										
										startName = "我的位置";
										startEt.setText(startName);
										
										startFloor = mv.getCurBuilding().getCurFloorNumber();
										startPoint = new GeoPoint();
										startPoint.setGeoPoint(locationpoint);
										
										Floor floor2 = mv.getCurBuilding().getFloorByNumber((float)startFloor);
										setPoint(0,"", floor2.getName(), startPoint,1);
										
										routing();
										break;
									}else{
										mDeviatedCount++;
									}
								}
							}
							
							// The location mark is drawn with the last sensor heading.
							setPoint(currotate, "", locationfloor, locationpoint,5);	
							mv.refresh();
							CommonUtil.log(mFloorName+", "+locX+" ,  "+locY);
						}
					}
					break;
					default:
						CommonUtil.log("异常广播...");
						cannotLocation();
						break;
			}

		}
	}
	/**
	 * Registered in onResume and removed in onPause, so fixes arriving while paused are lost.
	 */
	UpdateReceiver updatarece = new UpdateReceiver();
	/**
	 * Attached to scaleanimation2 so the grid becomes GONE only after the shrink has played.
	 */
	private Animation.AnimationListener display = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation paramAnimation){}
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				gv_poi.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {}
	};
}
