/*
 * Shows a cancelable bottom dialog that shares the current product as a webpage to WeChat, either
 * to a chat or to the timeline, or cancels. The constructor creates and registers the WeChat API
 * client. shareToWechat checks that WeChat is installed and that its supported API level reaches
 * TIMELINE_SUPPORTED_VERSION. It then builds a link from the share_url resource with the product
 * id, source channel and, when logged in, the member id. It attaches a title, a description and a
 * 120x120 thumbnail from getImageBitmap, and sends the request. Either failed check shows a toast
 * instead.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.phonegap.plugins.weixin.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BLCommdityShare extends Dialog {

	private Context context;
	private BLProductDetails details;
	private IWXAPI api;
	/**
	 * Compared against getWXAppSupportAPI for both the chat and the timeline scene.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Appended to the share link as the sourceChannel query parameter.
	 */
	private String sourceChannel = "001";

	public BLCommdityShare(Context context, BLProductDetails details) {
		super(context, R.style.selct_sp_style);
		this.context = context;
		this.details = details;
		// Created with the application context rather than the dialog's context.
		api = WXAPIFactory.createWXAPI(context.getApplicationContext(),
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_share);

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		initClickListener();
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			// layout_friend sends to a chat session; layout_wechat sends to the timeline.
			case R.id.layout_friend:
				shareToWechat(SendMessageToWX.Req.WXSceneSession);
				break;
			case R.id.layout_wechat:
				shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
				break;
			}
		}
	};

	private void initClickListener() {
		findViewById(R.id.cancel).setOnClickListener(mClickListener);
		findViewById(R.id.layout_friend).setOnClickListener(mClickListener);
		findViewById(R.id.layout_wechat).setOnClickListener(mClickListener);
	}

	protected void shareToWechat(int scene) {

		if (api.isWXAppInstalled()) {
			// The dialog closes only once WeChat is found installed; otherwise it stays open
			// behind the toast.
			dismiss();
			if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {

				WXWebpageObject webpage = new WXWebpageObject();
				String url = context.getResources().getString(R.string.share_url);
				// share_url is concatenated as is, so it must already end where a query can begin.
				// The result has the form ...productid=<sid>&sourceChannel=001, plus
				// &sourceId=<member id> when logged in.
				url += "productid="+details.getGoodsSid()+"&sourceChannel="+sourceChannel;
				if(AppContext.getInstance().isLogin()){
					url+="&sourceId="+AppContext.getInstance().getUserInfo().getMember_id();
				}
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = details.getGoodsStandaName();
				msg.description = context.getResources().getString(R.string.share_description);
				// A null path makes getImageBitmap decode the app icon drawable, so the thumbnail
				// is always the icon here.
				Bitmap thumb = getImageBitmap(null);
				msg.thumbData = Util.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request's transaction string.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.scene = scene;
				req.message = msg;
				api.sendReq(req);

			} else {
				BLToast.showToast(context, context.getResources().getString(R.string.wechat_update_new));
			}
		} else {
			BLToast.showToast(context, context.getResources().getString(R.string.wechat_not_installed));
		}

	}

	/**
	 * An empty or null path decodes the icon resource; otherwise ImageLoader loads the path
	 * synchronously on the calling thread. The bitmap is scaled to 120x120 with filtering. Any
	 * exception, such as scaling a null bitmap from a failed load, is printed and null is
	 * returned.
	 */
	protected Bitmap getImageBitmap(String path) {
		try {
			Bitmap b;
			if (TextUtils.isEmpty(path))
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon);
			else {
				b = ImageLoader.getInstance().loadImageSync(path);
			}
			Bitmap bb = Bitmap.createScaledBitmap(b, 120, 120, true);
			return bb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
