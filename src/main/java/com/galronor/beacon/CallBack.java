/*
 * Parses the beacon show reply into a BeaconShowModel, together with a Beacon built from the
 * cached one. It passes the model on in a fixed order: deliver() first, then the subclass's
 * execute(). A failed status, a message other than OK, or any parse or delivery exception only
 * logs. None of them reaches execute().
 */
package com.galronor.beacon;

import android.content.Context;
import android.content.Intent;

import com.galronor.beacon.activity.BeaconShowActivity;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.BeaconShow;
import com.galronor.beacon.model.BeaconShowModel;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.util.BackgroundLifecycle;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.EntryAlgorithm;
import com.galronor.beacon.util.HttpRequestServer;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PublicMethod;
import com.galronor.beacon.util.SDKInteraction;

import org.json.JSONObject;

/**
 * beaconshowtag请求（HttpRequestMethod.getBeaconShow2）的回调。
 * The reply {serverStatus:{message:"OK"}, beaconshow:{beaconId, msgId, msgTitle, msgContent, iconUrl,
 * contentUrl, jumpUrl, jumpUrlContentType, parameter, pushType, extraMsg, showRange, urlJump,
 * showtime}} is handed to the app (BeaconManager.beaconShowCallBack, encrypted like a push) and to
 * the other apps using the SDK, and then, as a BeaconShowModel, to execute(). When no app callback
 * takes it while the app is in the foreground, a web page show is opened in BeaconShowActivity.
 */
public abstract class CallBack implements HttpRequestServer.ICallBackRequest {

	private static final String TAG = "CallBack";

	public CallBack() {
	}

	/**
	 * @param obj 解析出的BeaconShowModel
	 */
	public abstract void execute(Object obj);

	@Override
	public void setInteractServerResult(int statusCode, String responseData) {
		if (statusCode != HttpRequestServer.REQUEST_STATUS_SUCCESS) {
			LogUtil.v(TAG, "BeaconShow请求失败,Type=" + statusCode + ",Result=" + responseData);
			return;
		}
		try {
			JSONObject json = new JSONObject(responseData);
			// A missing serverStatus or message throws JSONException, which ends up in the outer
			// catch and is logged.
			String message = json.getJSONObject("serverStatus").getString("message");
			if (!"OK".equals(message)) {
				LogUtil.v(TAG, "BeaconShow返回:" + message);
				return;
			}
			JSONObject show = json.getJSONObject("beaconshow");
			BeaconShowModel model = new BeaconShowModel();
			model.setBeaconId(PublicMethod.getJSONToLong(show, "beaconId"));
			model.setMsgId(PublicMethod.getJSONToLong(show, "msgId"));
			model.setName(PublicMethod.getJSONToString(show, "msgTitle"));
			model.setContent(PublicMethod.getJSONToString(show, "msgContent"));
			model.setShowIcon(PublicMethod.getJSONToString(show, "iconUrl"));
			model.setShowUrl(PublicMethod.getJSONToString(show, "contentUrl"));
			model.setSkipUrl(PublicMethod.getJSONToString(show, "jumpUrl"));
			model.setJumpUrlContentType(PublicMethod.getJSONToString(show, "jumpUrlContentType"));
			model.setParameter(PublicMethod.getJSONToString(show, "parameter"));
			model.setPushType(PublicMethod.getJSONToString(show, "pushType"));
			model.setExtraMsg(PublicMethod.getJSONToString(show, "extraMsg"));
			// The showRange value is kept as the model's gate.
			model.setGate(PublicMethod.getJSONToFloat(show, "showRange"));
			model.setUrlJump(PublicMethod.getJSONToInteger(show, "urlJump"));
			// The current time is the default. A missing showtime, or one that doesn't parse with
			// Constants.sdf, keeps it.
			long showTime = System.currentTimeMillis();
			try {
				showTime = Constants.sdf.parse(show.getString("showtime")).getTime();
			} catch (Exception e) {
				LogUtil.v(TAG, "BeaconShow没有时间,使用当前时间");
			}
			model.setBeaconDate(showTime);
			// The beacon id is looked up in the cache. The model gets a Beacon built from the
			// cached entry, or an empty one, and its id and date are then set from the reply.
			Beacon cached = BeaconCacheManager.getInstance().getCacheBeacon(model.getBeaconId());
			Beacon beacon = cached != null ? new Beacon(cached) : new Beacon();
			beacon.setId(model.getBeaconId());
			beacon.setDate(showTime);
			model.setBeacon(beacon);

			// deliver runs first. If it throws, for example while encrypting, execute is skipped.
			deliver(show, model);
			execute(model);
		} catch (Exception e) {
			LogUtil.v(TAG, "BeaconShow解析异常:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void deliver(JSONObject show, BeaconShowModel model) throws Exception {
		// The whole beaconshow object is encrypted once, and the same bytes go to the app callback
		// and to the broadcast.
		byte[] encrypted = EntryAlgorithm.encrypt(show.toString().getBytes("UTF-8"));
		// A null result is what allows the fallback page below.
		BeaconShow shown = BeaconManager.getInstance().beaconShowCallBack(encrypted);
		Context context = InitGalronorBeacon.getInstance().getContext();
		// Before initGalronorBeaconService sets a context, the app callback has already run, but
		// no broadcast or page follows.
		if (context == null) {
			return;
		}
		SDKInteraction.sendBeaconShowBroadcast(context, encrypted);
		String url = model.getShowUrl();
		if (url == null || !url.startsWith("http")) {
			url = model.getSkipUrl();
		}
		// The page opens only when no app callback returned a BeaconShow, the app is in the
		// foreground, and the chosen URL starts with http.
		if (shown == null && !BackgroundLifecycle.getIsBackground() && url != null && url.startsWith("http")) {
			Intent intent = new Intent(context, BeaconShowActivity.class);
			intent.putExtra(Constants.IntentParam.INTENT_BEACONSHOW_URL, url);
			// NEW_TASK is required because the context is the application context, not an
			// activity. SINGLE_TOP reuses the page when it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}
}
