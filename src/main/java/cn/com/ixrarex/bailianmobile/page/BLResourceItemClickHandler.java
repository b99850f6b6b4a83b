/*
 * Turns a click on a resource item into navigation to a page. Before navigating it records
 * location type "1", the resource id and the deploy id in DigitalAnalyUtils. It then maps the
 * item's numeric jump type to a page id and a JSON params string for PageManager.navigate. Type 13
 * resolves a "#"-prefixed URL through a fixed lookup table. For unknown types nothing happens
 * after the analytics writes.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.data.entity.BLResourceItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BLResourceItemClickHandler implements View.OnClickListener {
	/**
	 * A weak reference, so the listener does not keep the Context alive; once it has been
	 * collected, clicks are ignored.
	 */
	private WeakReference<Context> mContext;
	private BLResourceItem mItem;

	public BLResourceItemClickHandler(Context context, BLResourceItem item) {
		mContext = new WeakReference<Context>(context);
		mItem = item;
	}

	@Override
	public void onClick(View v) {
		Context ctx = mContext.get();
		// navigate needs an Activity, so a non-Activity context or a null item skips everything,
		// including the analytics writes.
		if ((ctx instanceof Activity) && mItem != null) {
			Activity parent = (Activity) ctx;
			DigitalAnalyUtils.getInstance().setSourcePageLocationType("1");
			DigitalAnalyUtils.getInstance().setSourcePageLocationID(mItem.getResourceId());
			DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(mItem.getDeployId());
			switch (mItem.getJumpType()) {
			case 1: {// 跳转到商品分类
				String pageId = "mallcommodity";
				// The jump id goes in unquoted, so it must be valid as a bare JSON value; for
				// example, jump id 42 gives {"categoryid":42}.
				String params = String.format("{\"categoryid\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 2: {// 跳转到商品子分类商品列表
				String pageId = "productshowlist";
				// The jump id is wrapped in a quoted string; for example, jump id 42 gives
				// {"categoryid":"999942-商品列表"}.
				String params = String.format("{\"categoryid\":\"9999%s-%s\"}", mItem.getJumpId(), "商品列表");
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 3: {// 跳转到商品详情
				String pageId = "mallcommoditydetailv2";
				String params = String.format("{\"goodsid\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 4: {// 好店：跳转到商品详情
				String pageId = "departmentStoreGoodsDetail";
				String params = String.format("{\"data\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 5: {// 跳转到URL页面
				String pageId = "webview";
				// Title and URL are placed between quotes as they are, so they must not contain
				// quote characters if the params are to stay valid JSON.
				String params = String.format("{\"title\":\"%s\",\"url\":\"%s\"}", mItem.getHint(), mItem.getJumpUrl());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 6: {// 跳转到活动详情
				String pageId = "basketorderlistv2";
				String params = String.format("{\"basketId\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 7: {// 跳转到搜索
				String pageId = "productshowlist";
				// The search key is taken from the jump URL, not from the hint.
				String params = String.format("{\"searchkey\":\"%s\"}", mItem.getJumpUrl());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 8: {// 跳转到单独赠送
				String pageId = "mygroupondetail";
				String params = String.format("{\"send\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 9: {// 跳转到果蔬类商品单独赠送里
				String pageId = "vegetablesorder";
				String params = String.format("{\"detailId\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 10: {// 跳转到爆款活动里
				String pageId = "flashSaleProducts";
				String params = String.format("{\"flashId\":%s,\"isStart\":1}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
			case 11: {// 跳转到秒杀活动列表
				String pageId = "seckilllist";
				String params = String.format("{\"itemid\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;	
			case 12: {//跳转到抢购商品列表
				String pageId = "panicbuy";
				String params = String.format("{\"panicbuyinfo\":%s}", mItem.getJumpId());
				PageManager.getInstance().navigate(parent, pageId, params);
			}
				break;
				
			case 13: {//native页面或者h5页面
				Map<String, String> rslt = new HashMap<String, String>();
				// Navigation happens only when the URL is found in the table; params stay null for
				// entries that set none.
				if (getPageIdFromUrl(mItem.getJumpUrl(), rslt) == true) {
					String id = rslt.get("pageId");
					String params = rslt.get("params");
					PageManager.getInstance().navigate(parent, id, params);
				}
			}
				break;
				
			case 14: {//跳转到外部链接
				String jumpUrl = "";
				// The instanceof check also rejects null, so a missing URL gives {"url":""} and
				// navigation still happens.
				if (mItem.getJumpUrl() instanceof String) {
					jumpUrl =  (String) mItem.getJumpUrl();
				}
				
				String id = "externWebpage";
				String params = String.format("{\"url\":\"%s\"}", jumpUrl);
				PageManager.getInstance().navigate(parent, id, params);
			}
				break;
			}
		}
	}
	
	/**
	 * Only URLs starting with "#" are looked up, and url must be non-null. The text after "#" must
	 * match a key exactly; a match fills "pageId" and sometimes "params" and returns true.
	 */
	private boolean getPageIdFromUrl(String url, Map<String, String> rslt) {// 从url中获取pageId
		boolean found = false;
		if (url.startsWith("#")) {
			String key = url.substring(1);//去掉开头的#
			if (key.equals("flashsalemainpage")) {// 秒杀频道
				rslt.put("pageId", "flashSaleMain");
			} else if (key.equals("quickHomePage")) {// 配送至家
				rslt.put("pageId", "quickhomeaddress");
			} else if (key.equals("quickHomePage")) {// 全球购
				rslt.put("pageId", "globalBuyHome");
			} else if (key.equals("globalBuyHome")) {
				rslt.put("pageId", "globalBuyHome");
			} else if (key.equals("freshchannelpage")) {// 生鲜频道
				rslt.put("pageId", "freshchannel2");
			} else if (key.equals("boomSaleMainPage")) {// 爆款频道
				rslt.put("pageId", "boomSale");
			} else if (key.equals("basketorderpage")) {// 好店:活动列表
				rslt.put("pageId", "newBasket");
			} else if (key.equals("productshowlistpage/9999081390-商品列表")) {// 限时秒杀列表
				rslt.put("pageId", "productshowlist");
				rslt.put("params", "{\"categoryid\":\"9999081390-商品列表\"}");
			} else if (key.equals("guangpage")) {//逛
				rslt.put("pageId", "guang");
			} else if (key.equals("rechargePage")) {//充值缴费
				rslt.put("pageId", "recharge");
			} else if (key.equals("selectmoviepage")) {//电影 + 演出票
				rslt.put("pageId", "selectmovie");
			} else if (key.equals("catelistpage")) {//分类
				rslt.put("pageId", "catelist");
				rslt.put("params", "{\"flag\":\"0\"}");
			} else if (key.equals("mymembershippage")) {//我的会员卡
				rslt.put("pageId", "mymembership");
			} else if (key.equals("productshownewlist")) {//秒杀单品
				rslt.put("pageId", "productshownewlist");
			}
			else {
				// An unknown key returns false here, before found is set, and the map is left
				// untouched.
				return found;
			}
			found = true;
		}
		return found;
	}

}
