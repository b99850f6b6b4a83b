/*
 * Listens for beacon events from the BeaconManager singleton and turns them into notifications or
 * activity launches, all of which open IxraRexMobileApp with extras. onCreate registers one
 * BeaconCallBack. Push events are split into "&"-separated segments, each keyed by the text
 * between "//" and "=". The shopid, coupon and promotion keys raise a notification built by
 * buildNotification, and checkin records a visit. Show events start the activity directly, and
 * only while isRunningForeground finds the app's own activity on top. Parsed ids and the chosen
 * store route are kept in instance fields that each callback overwrites.
 */
package cn.com.ixrarex.bailianmobile;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.galronor.beacon.model.BeaconShow;
import com.galronor.beacon.model.Push;
import com.galronor.beacon.sdk.BeaconCallBack;
import com.galronor.beacon.sdk.BeaconManager;

import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.utils.ActivityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IbeaconNotificationService extends Service {

	private String storetype;
	/**
	 * Page route chosen from storeType; a storeType outside the six listed codes leaves the value
	 * set by an earlier shop lookup, or null if there was none.
	 */
	private String storedetialroute;
	/**
	 * Static counter used as both the notification id and the PendingIntent request code; every
	 * notification post increments it, so each notification gets its own id and its own pending
	 * intent.
	 */
	private static int shopidNum = 0;
	private String shopId;
	private String couponTemplateId;
	private boolean iscoupon;
	private static int promtionNum = 0;
	private String promotionId;
	private static int messageNum = 0;
	private NotificationManager manager;
	private Context context;
	private static int showcoupon = 0;

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		// Kept so buildNotification can create its builder with this context.
		context = this;
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Created on the thread running onCreate, so the callbacks hand their URLs to that
		// thread's looper, where they are only printed.
		Handler beaconhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					System.out.println("msg.obj================"+msg.obj);
				case 2:
					System.out.println("push url================"+msg.obj);
				}
			}
		};
		// The return value of this call is ignored here.
		BeaconManager.getInstance().getCurrentCheckInArea();
		
		// Registers the callback whose two methods below handle all beacon output of this service.
		BeaconManager.getInstance().setBeaconCallBack(new BeaconCallBack() {

			@Override
			public void beaconPushCallBack(Push push) {
				beaconhandler.sendMessage(beaconhandler.obtainMessage(2, push.getUrl()));
				String content = push.getUrl();
				String[] arrPush = content.split("&");
				for (int pn = 0; pn < arrPush.length; pn++) { 
					if (arrPush[pn]!=null&&!"".equals(arrPush[pn])&&arrPush[pn].indexOf("//")!=-1&&arrPush[pn].indexOf("=")!=-1) {
						String type = arrPush[pn].split("//")[1].split("=")[0];
				
					if (type.equalsIgnoreCase("shopid")) {
						shopId = arrPush[pn].split("//")[1].split("=")[1];
						System.out.println(" IbeaconNotificationService shopId=="+shopId);
						// Shop details arrive as a JSON string; when it is null, this segment
						// produces no notification.
						String message = ActivityUtils.getShopInfo(shopId);
						if (message != null) {
							try {
								// getString throws JSONException if storeType, storeCode,
								// storeName, storeId or area is missing; the exception is logged
								// and this segment's notification is dropped.
								JSONObject json = new JSONObject(message);
								storetype = json.getString("storeType");
								// The six codes are distinct, so at most one of these independent
								// checks sets the route.
								if (storetype.equals("1010")) {// 百货公司
									storedetialroute = "departmentStorePage";
								}
								if (storetype.equals("1020")) {// shopping
																// mall
									storedetialroute = "shoppingCenterPage";
								}
								if (storetype.equals("1030")) {// outlet
									storedetialroute = "orseletPage";
								}
								if (storetype.equals("2010")) {// bigmall
									storedetialroute = "bigMallPage";
								}
								if (storetype.equals("2020")) {// normal
																// supermarket
									storedetialroute = "standardSuperMarketPage";
								}
								if (storetype.equals("2030")) {// convenience
																// store
									storedetialroute = "convenienceStoresPage";
								}
								// Both outcomes of this check build the same notification.
								if (IbeaconNotificationService.this.isRunningForeground()) {
									// Post-increment: the first notification uses 0, the next 1,
									// and so on.
									int tempNumber = shopidNum++;
									Bitmap icon = BitmapFactory.decodeResource(IbeaconNotificationService.this
											.getResources(), R.drawable.icon);

									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// The extra names cross over: "shopId" carries storeCode and
									// "storeCode" carries storeId, so readers of these extras must
									// use the names exactly as written here.
									intent.putExtra("shopId", json.getString("storeCode"));
									intent.putExtra("storeName", json.getString("storeName"));
									intent.putExtra("storeCode", json.getString("storeId"));
									intent.putExtra("storeType", json.getString("storeType"));
									intent.putExtra("area", json.getString("area"));
									intent.putExtra("storedetialroute", storedetialroute);
									intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
									// Because each request code differs, FLAG_UPDATE_CURRENT does
									// not overwrite the extras of earlier notifications' intents;
									// FLAG_IMMUTABLE is required for new PendingIntents on Android
									// 12 and later.
									PendingIntent pendingIntent = PendingIntent.getActivity(
											IbeaconNotificationService.this, tempNumber, intent,
											PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
									Notification notification = buildNotification(icon, tempNumber, push.getTitle(), push.getContent(),
											pendingIntent);
									manager.notify(tempNumber, notification);
								} else {
									int tempNumber = shopidNum++;
									Bitmap icon = BitmapFactory.decodeResource(IbeaconNotificationService.this
											.getResources(), R.drawable.icon);

									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("shopId", json.getString("storeCode"));
									intent.putExtra("storeName", json.getString("storeName"));
									intent.putExtra("storeCode", json.getString("storeId"));
									intent.putExtra("storeType", json.getString("storeType"));
									intent.putExtra("area", json.getString("area"));
									intent.putExtra("storedetialroute", storedetialroute);
									intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
									PendingIntent pendingIntent = PendingIntent.getActivity(IbeaconNotificationService.this,
											tempNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
									Notification notification = buildNotification(icon, tempNumber, push.getTitle(), push.getContent(),
											pendingIntent);
									manager.notify(tempNumber, notification);
								}
							} catch (JSONException e) {
								LOG.e("IbeaconNotificationService", e.getMessage());
							}
						}

					} else if (type.equalsIgnoreCase("coupon")) {
						couponTemplateId = arrPush[pn].split("//")[1].split("=")[1];
						System.out.println(" IbeaconNotificationService couponTemplateId=="+couponTemplateId);
						// 检查用户登录账号，得到保存的userId和token
						String userId = ActivityUtils.getUserToken(getApplicationContext(), "UserId");
						String userToken=ActivityUtils.getUserToken(getApplicationContext(), "UserToken");
						Log.i("userId和token", "userId="+userId+":::"+" token="+(userToken != null ? "***" : null));
						// Reset for every coupon segment so that a missing token or a failed call
						// does not reuse an earlier true result.
						iscoupon = false;
						if (userToken!=null && userToken.length() > 0) {
							iscoupon=ActivityUtils.getcouponSuccess(getApplicationContext(),
									userToken,couponTemplateId);
							System.out.print("iscoupon=+++++++++++++++++"+iscoupon);
						}
						// A notification is raised only when the coupon call reported success; its
						// intent carries only the "shopcoupon" marker, not the template id.
						if (iscoupon) {
							if (IbeaconNotificationService.this.isRunningForeground()) {
								int tempNumber = shopidNum++;
								Bitmap icon = BitmapFactory.decodeResource(IbeaconNotificationService.this
										.getResources(), R.drawable.icon);
								Intent intent = new Intent();
								intent.putExtra("shopcoupon", "shopcoupon");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								Log.i("shopcoupon", "::::::shopcoupon");
								intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
								PendingIntent pendingIntent = PendingIntent.getActivity(
										IbeaconNotificationService.this, tempNumber, intent,
										PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
								Notification notification = buildNotification(icon, tempNumber, push.getTitle(), push.getContent(),
										pendingIntent);
								manager.notify(tempNumber, notification);
							} else {
								int tempNumber = shopidNum++;
								Bitmap icon = BitmapFactory.decodeResource(IbeaconNotificationService.this
										.getResources(), R.drawable.icon);

								Intent intent = new Intent();
								intent.putExtra("shopcoupon", "shopcoupon");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(IbeaconNotificationService.this.getApplicationContext(),
										IxraRexMobileApp.class);
								PendingIntent pendingIntent = PendingIntent.getActivity(
										IbeaconNotificationService.this, tempNumber, intent,
										PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
								Notification notification = buildNotification(icon, tempNumber, push.getTitle(), push.getContent(),
										pendingIntent);
								manager.notify(tempNumber, notification);
							}
						}

					} else if (type.equalsIgnoreCase("promotion")) {
						// Promotions need no server call; the id goes straight into the
						// notification intent as "promotionId".
						promotionId = arrPush[pn].split("//")[1].split("=")[1];
						System.out.println("promotionId==========" + promotionId);
						if (IbeaconNotificationService.this.isRunningForeground()) {
							int tempNumber = shopidNum++;
							Bitmap icon = BitmapFactory.decodeResource(IbeaconNotificationService.this
									.getResources(), R.drawable.icon);

							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("promotionId", promotionId);
							System.out.println("IbeaconNotificationService promotionId=========="+promotionId);
							intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
							PendingIntent pendingIntent = PendingIntent.getActivity(IbeaconNotificationService.this,
									tempNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							Notification notification = buildNotification(icon, tempNumber, push.getTitle(), push.getContent(),
									pendingIntent);
							manager.notify(tempNumber, notification);
						} else {
							int tempNumber = shopidNum++;
							Bitmap icon = BitmapFactory.decodeResource(IbeaconNotificationService.this
									.getResources(), R.drawable.icon);

							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("promotionId", promotionId);
							System.out.println("IbeaconNotificationService promotionId=========="+promotionId);
							intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
							PendingIntent pendingIntent = PendingIntent.getActivity(IbeaconNotificationService.this,
									tempNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							Notification notification = buildNotification(icon, tempNumber, push.getTitle(), push.getContent(),
									pendingIntent);
							manager.notify(tempNumber, notification);
						}
					}else if (type.equalsIgnoreCase("checkin")) {
					// Check-in segments raise no notification; the value is passed to
					// ActivityUtils.checkInShop together with the service context.
					String checkIn=arrPush[pn].split("//")[1].split("=")[1];
						System.out.println("checkIn=========="+checkIn);
						ActivityUtils.checkInShop(context,checkIn);
					}
					}
				}
			}

			@Override
			public void beaconShowCallBack(BeaconShow beaconShow) {
				// The show URL is first passed to the handler as message 1; the event is then
				// handled only if the app is in front, and in the background it is dropped.
				beaconhandler.sendMessage(beaconhandler.obtainMessage(1, beaconShow.getShowUrl()));
				String content = beaconShow.getShowUrl();
				if (IbeaconNotificationService.this.isRunningForeground()) {
					// Any content containing "http" opens as a page with the show's name and
					// content. Otherwise a single "//" key=value pair like a push segment is
					// expected, because show content is not split on "&".
					if (content.contains("http")) {
						String url = content;
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", url);
						intent.putExtra("urltitle", beaconShow.getName());
						intent.putExtra("urlcontent", beaconShow.getContent());
						System.out.println("IbeaconNotificationService Url=========="+url);
						intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
						startActivity(intent);
					} else if (content.indexOf("//") != -1) {
						String type = content.split("//")[1].split("=")[0];

						if (type.equalsIgnoreCase("shopid")) {
							shopId = content.split("//")[1].split("=")[1];
							System.out.println(" IbeaconNotificationService shopId=="+shopId);
							String message = ActivityUtils.getShopInfo(shopId);
							if (message != null) {
								try {
									JSONObject json = new JSONObject(message);
									storetype = json.getString("storeType");
									if (storetype.equals("1010")) {// 百货公司
										storedetialroute = "departmentStorePage";
									}
									if (storetype.equals("1020")) {// shopping
																	// mall
										storedetialroute = "shoppingCenterPage";
									}
									if (storetype.equals("1030")) {// outlet
										storedetialroute = "orseletPage";
									}
									if (storetype.equals("2010")) {// bigmall
										storedetialroute = "bigMallPage";
									}
									if (storetype.equals("2020")) {// normal
																	// supermarket
										storedetialroute = "standardSuperMarketPage";
									}
									if (storetype.equals("2030")) {// convenience
																	// store
										storedetialroute = "convenienceStoresPage";
									}

									// Uses the same shop lookup as for pushes, but the activity
									// starts at once, and every extra has a "show" prefix so it is
									// kept apart from the notification extras.
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("showshopId", json.getString("storeCode"));
									intent.putExtra("showstoreName", json.getString("storeName"));
									intent.putExtra("showstoreCode", json.getString("storeId"));
									intent.putExtra("showstoreType", json.getString("storeType"));
									intent.putExtra("showarea", json.getString("area"));
									intent.putExtra("showstoredetialroute", storedetialroute);
									intent.putExtra("showtitle", beaconShow.getName());
									intent.putExtra("showcontent", beaconShow.getContent());
									intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
									startActivity(intent);
								} catch (JSONException e) {
									LOG.e("IbeaconNotificationService", e.getMessage());
								}

							}

						} else if (type.equalsIgnoreCase("coupon")) {
							couponTemplateId = content.split("//")[1].split("=")[1];
							System.out.println(" IbeaconNotificationService couponTemplateId=="+couponTemplateId);
							// The enclosing block already required foreground, so the else branch
							// runs only if the state changed between the two checks; the branches
							// differ only in which context the class is set with and in one log
							// line.
							if (IbeaconNotificationService.this.isRunningForeground()) {
								Intent intent = new Intent();
								intent.putExtra("couponTemplateId", couponTemplateId);
								intent.putExtra("couontitle", beaconShow.getName());
								intent.putExtra("couponcontent", beaconShow.getContent());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								Log.i("couponTemplateId", "::::::couponTemplateId");
								intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.putExtra("couponTemplateId", couponTemplateId);
								intent.putExtra("couontitle", beaconShow.getName());
								intent.putExtra("couponcontent", beaconShow.getContent());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(IbeaconNotificationService.this.getApplicationContext(),
										IxraRexMobileApp.class);
								startActivity(intent);
							}
						}else if (type.equalsIgnoreCase("promotion")) {
							promotionId = content.split("//")[1].split("=")[1];
							System.out.println("promotionId==========" + promotionId);
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("showpromotionId", promotionId);
							intent.putExtra("showpromotiontitle", beaconShow.getName());
							intent.putExtra("showpromotioncontent", beaconShow.getContent());
							System.out.println("IbeaconNotificationService promotionId=========="+promotionId);
							intent.setClass(IbeaconNotificationService.this, IxraRexMobileApp.class);
							startActivity(intent);
						}

					}
				}

			}
		});
		
	}

	/**
	 * Foreground means the top activity of the most recent task has a class name starting with
	 * this app's package name. The result is false when either name is null, and an app activity
	 * whose class lies outside that package prefix counts as background.
	 */
	public boolean isRunningForeground() {
		String packageName = getPackageName(IbeaconNotificationService.this);
		String topActivityClassName = getTopActivityName(IbeaconNotificationService.this);
		System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
		if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}
	}

	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Asks only for the most recent task; a null or empty list leaves the result null.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}

	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;
	}

	/**
	 * Called once per notification. On Android 8.0 and later it creates the "beacon_push" channel
	 * each time, which the system ignores after the first creation, and binds the builder to that
	 * channel. The number argument is the counter value shown as the notification count, and
	 * auto-cancel removes the notification once it is tapped.
	 */
	private Notification buildNotification(Bitmap icon, int number, CharSequence title, CharSequence text,
			PendingIntent contentIntent) {
		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("beacon_push", "Notifications",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("beacon_push");
		}
		return builder.setLargeIcon(icon)
				.setSmallIcon(R.drawable.icon).setTicker("showNormal")
				.setContentInfo("contentInfo").setContentTitle(title)
				.setContentText(text).setNumber(number).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setContentIntent(contentIntent).build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
