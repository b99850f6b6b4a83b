/*
 * Holds the title, text, target intent, icon and id of one status-bar notification and posts it
 * through the system NotificationManager. The fields are filled by one of three constructors or by
 * the setters. sendNotify then builds the notification, wraps the intent in a PendingIntent chosen
 * by the type code, and posts it under notifyId. When an icon URL is set, a background thread
 * opens it with getInputStreamFromURL and posts the same id again with a large icon, which
 * replaces the first notice. The static helpers cancel one notice by id, or all of the app's
 * notices.
 */
package com.galronor.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galronor.beacon.model.BeaconShow;
import com.galronor.beacon.model.Push;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * 消息通知的model
 *
 */
public class NotifyModel {

	/**
	 *
	 * 类型,activity,service,br
	 */
	public static final int TYPE_ACTIVITY = 1;
	public static final int TYPE_SERVICE = 2;
	public static final int TYPE_BROADCAST = 3;
	/**
	 * With TYPE_NOT, or any value other than the three above, sendNotify attaches no content
	 * intent.
	 */
	public static final int TYPE_NOT = 4;

	private String title; // 标题
	private String message;
	private int type; // 类型
	private Intent intent; // 执行的intent，可以传数据
	private int icon; // 图标
	String iconUrl; // 图标的url
	int notifyId; // Notify的id，每个都需要唯一的，否则会覆盖掉

	public NotifyModel()
	{
	}
	
	/**
	 * Builds from a BeaconShow: its name becomes the title, and its content fills both the message
	 * and the icon URL.
	 */
	public NotifyModel(BeaconShow push, int type, Intent intent, int icon,
					   int notifyId) {
		this.title = push.getName();
		this.message = push.getContent();
		this.type = type;
		this.intent = intent;
		this.icon = icon;
		this.iconUrl = push.getContent();
		this.notifyId = notifyId;
	}

	public NotifyModel(Push push, int type, Intent intent, int icon,
					   int notifyId) {
		this.title = push.getTitle();
		this.message = push.getContent();
		this.type = type;
		this.intent = intent;
		this.icon = icon;
		this.iconUrl = push.getIcon();
		this.notifyId = notifyId;
	}

	/**
	 * Leaves both the intent and the icon URL null, so sendNotify starts no download thread for
	 * this notice.
	 */
	public NotifyModel(String title, String t, int type, int icon, int notifyId) {
		this.title = title;
		this.message = t;
		this.type = type;
		this.intent = null;
		this.icon = icon;
		this.iconUrl = null;
		this.notifyId = notifyId;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置内容
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 设置类型
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 设置intent
	 * 
	 * @param intent
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	/**
	 * 设置图标
	 * 
	 * @param icon
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * 设置图标的url
	 * 
	 * @param iconUrl
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * 设置Notify的id，
	 * 每个都需要唯一的，否则会覆盖掉
	 * @param notifyId
	 */
	public void setNotifyId(int notifyId)
	{
		this.notifyId = notifyId;
	}
	
	/**
	 * The manager and builder are kept in fields rather than locals so that the download thread
	 * started in sendNotify can rebuild and repost with the same builder.
	 */
	NotificationManager notificationManager = null;

	Notification.Builder mBuilder = null;
	public void sendNotify(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(message);
		mBuilder.setTicker(title);
		mBuilder.setNumber(12);
		// The vibrate default is requested only when the app holds VIBRATE, so notices still post
		// without that permission.
		int hasPermission = context.getPackageManager().checkPermission(
				"android.permission.VIBRATE", context.getPackageName());
		if (hasPermission == PackageManager.PERMISSION_GRANTED) {
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		mBuilder.setAutoCancel(true);

		// 实现action
		PendingIntent pIntent = null;
		// Request code 0 is used with FLAG_UPDATE_CURRENT. If an earlier notice's intent matches
		// this one apart from its extras, both share one PendingIntent, and the earlier notice
		// then carries these extras. FLAG_IMMUTABLE stops the receiver from changing them.
		if (type == TYPE_ACTIVITY) {
			pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else if (type == TYPE_SERVICE) {
			pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else if (type == TYPE_BROADCAST) {
			pIntent = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		if (pIntent != null) {
			mBuilder.setContentIntent(pIntent);
		}
		// A null, empty or whitespace-only URL skips the download.
		if(iconUrl != null && !iconUrl.trim().equals(""))
		{
			new Thread()
			{
				@Override
				public void run()
				{
					// The thread reposts only if the stream opened. On failure, the notice from
					// the first post stays without a large icon. The repost reuses notifyId, so it
					// replaces that notice instead of adding a second one.
					InputStream is = getInputStreamFromURL(iconUrl);
					if(is != null)
					{
						Bitmap bm = BitmapFactory.decodeStream(is);
						mBuilder.setLargeIcon(bm);
						notificationManager.notify(notifyId, mBuilder.build());
					}
				}
			}.start();
		}
		// The second argument is the icon level, which selects an entry when the resource is a
		// level-list drawable.
		mBuilder.setSmallIcon(icon, 1);
		// This first post happens at once and does not wait for the icon download.
		notificationManager.notify(notifyId, mBuilder.build());

	}

	/**
	 * Removes the notice posted under this id. The id must equal the one that was in notifyId when
	 * sendNotify ran.
	 */
	public static void cacheNotify(Context context, int notifyId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyId);
	}

	/**
	 * Removes every notice this app has posted, including those not built by this class.
	 */
	public static void cacheNotifyByAll(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	/**
	 * Returns an open stream, or null when the string is null or blank, or when building the URL
	 * or connecting throws. The exception is only printed.
	 */
	public static InputStream getInputStreamFromURL(String urlString) {
		InputStream is = null;
		if(urlString == null || urlString.trim().equals(""))
		{
			return is;
		}
		try {
			
			StringBuffer url = new StringBuffer();
			// Characters are taken one at a time. Only a character whose default-charset encoding
			// is longer than one byte is percent-encoded as UTF-8; ASCII characters, spaces
			// included, are copied unchanged. For example, a CJK character in a file name becomes
			// three %XX escapes, while the slashes and host stay as they are.
			for (int i = 0; i < urlString.length(); i++) {
				String t = urlString.substring(i, i + 1);
				if (t.getBytes().length > 1) {
					t = URLEncoder.encode(t, "UTF-8");
					url.append(t);
				} else {
					url.append(t);
				}
			}
			URL urlObj = new URL(url.toString());
			HttpURLConnection urlConn = (HttpURLConnection) urlObj
					.openConnection();
			is = urlConn.getInputStream();

		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	public int getIcon() {
		return icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getMessage() {
		return message;
	}

	public int getNotifyId() {
		return notifyId;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
