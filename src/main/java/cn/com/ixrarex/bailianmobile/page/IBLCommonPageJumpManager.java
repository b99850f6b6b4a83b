/*
 * Converts an advert's string jump type into a page id and JSON params, then navigates. Here ids
 * are always quoted as JSON strings. Types 1–6 and 10–12 need a non-empty jump id or URL. Types
 * 7–9 always set a page. Type 13 maps a "#"-prefixed URL through two lookup tables. Type 14 builds
 * an external URL with tracking query parameters. Navigation happens only when a page id results.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLHomeResources1;

public class IBLCommonPageJumpManager {

	public static void advertResourceJumpWithAdvertDeployModel(Activity page,
			BLHomeResources1.ResourcesIDItem advert) {
		String params = null;
		String pageId = null;
		// A null advert or null jump type leaves pageId null, so nothing is navigated.
		if (advert != null && advert.getJumpType() != null) {
			if ("1".equals(advert.getJumpType())) {
				// 跳转至某分类
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "mallcommodity";
					// For example, jump id "42" gives {"categoryid":"42"}.
					params = String.format("{\"categoryid\":\"%s\"}",
							advert.getJumpId());
				}
			} else if ("2".equals(advert.getJumpType())) {
				// 跳转至某二级分类
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "productshowlist";
					params = String.format(
							"{\"categoryid\":\"9999%s-商品列表\"}",
							advert.getJumpId());
				}
			} else if ("3".equals(advert.getJumpType())) {
				// 跳转至单品详情
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "mallcommoditydetailv2";
					params = String.format(
							"{\"goodsid\":\"%s\"}", advert.getJumpId());
				}
			} else if ("4".equals(advert.getJumpType())) {
				// 好店单品
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "departmentStoreGoodsDetail";
					params = String.format(
							"{\"data\":\"%s\"}", advert.getJumpId());
				}
			} else if ("5".equals(advert.getJumpType())) {
				// 自建广告
				if (advert.getJumpUrl() != null
						&& !"".equals(advert.getJumpUrl())) {
					pageId = "webview";
					// The jump URL is converted with toString, and the deploy name becomes the
					// page title.
					params = String.format("{\"title\":\"%s\",\"url\":\"%s\"}",
							advert.getDeployName(), advert.getJumpUrl()
									.toString());
				}
			} else if ("6".equals(advert.getJumpType())) {
				// 跳转至好店活动列表
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "basketorderlistv2";
					params = String.format(
							"{\"basketId\":\"%s\"}", advert.getJumpId());
				}
			} else if ("7".equals(advert.getJumpType())) {
				// 跳转至搜索
				pageId = "productshowlist";
				// There is no null check on the hint; String.format turns null into the text
				// "null", giving {"searchkey":"null"}.
				params = String.format(
						"{\"searchkey\":\"%s\"}", advert.getHint());
			} else if ("8".equals(advert.getJumpType())) {
				// 好店中别人赠送的单品
				pageId = "mygroupondetail";
				params = String.format("{\"send\":\"%s\"}",
						advert.getJumpId());
			} else if ("9".equals(advert.getJumpType())) {
				// 进入果蔬品类单品的拼单详情
				pageId = "vegetablesorder";
				params = String.format(
						"{\"detailId\":\"%s\"}", advert.getJumpId());
			} else if ("10".equals(advert.getJumpType())) {
				// 爆款活动
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "flashSaleProducts";
					params = String
							.format("{\"flashId\":\"%s\",\"isStart\":\"1\"}",
									advert.getJumpId());
				}
			} else if ("11".equals(advert.getJumpType())) {
				// 秒杀单品
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "seckilllist";
					params = String.format(
							"{\"itemid\":\"%s\"}", advert.getJumpId());
				}
			} else if ("12".equals(advert.getJumpType())) {
				// 抢购商品列表
				if (advert.getJumpId() != null
						&& !"".equals(advert.getJumpId())) {
					pageId = "panicbuy";
					params = String.format(
							"{\"panicbuyinfo\":\"%s\"}", advert.getJumpId());
				}
			} else if ("13".equals(advert.getJumpType())) {
				// 新增本地H5页面，以#直接开头
				if (advert.getJumpUrl() != null
						&& advert.getJumpUrl().toString()
								.startsWith("#")) {
					// The leading "#" is dropped before lookup; for example, "#catelistpage/0"
					// becomes "catelistpage/0", which gives pageId catelist and params
					// {"flag":"0"}. An unmatched key leaves pageId null, so nothing navigates.
					String hashUrl = advert.getJumpUrl().toString()
							.substring(1);
					System.out.println("[url]" + hashUrl);
					// 由H5页面中的内部链接获取pageid
					pageId = getPageIdFromUrl(hashUrl);
					params = getParamFromUrl(hashUrl);
				}
			} else if ("14".equals(advert.getJumpType())) {
				// 跳转到外部链接
				String version = "";
				// version stays an empty string if the package lookup fails.
				try {
					version = page.getPackageManager()
							.getPackageInfo(page.getPackageName(),
									0).versionName;
				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}
				// bl_ad joins the resource id and the deploy id with "_-_".
				String bl_ad = advert.getResourceId() + "_-_"
						+ advert.getDeployId();
				// The query always starts with "?", so it is appended to the jump URL as is,
				// whether or not that URL already has a query part.
				String append = String
						.format("?market=%s&layOut=%s&version=%s&bl_ad=%s",
								page.getResources().getString(
										R.string.publish_channel),
								"android", version, bl_ad);
				String jumpUrl = "";
				// A null or non-String jump URL gives an empty url, but navigation to
				// externWebpage still happens.
				if (advert.getJumpUrl() instanceof String) {
					jumpUrl = (String) advert.getJumpUrl()
							+ append;
				}
				pageId = "externWebpage";
				params = String.format("{\"url\":\"%s\"}",
						jumpUrl);
			}
		}
		Log.i("pageId", TextUtils.isEmpty(pageId) ? "pageId is null" : pageId);
		// TextUtils.isEmpty treats null and "" alike, so both skip navigation.
		if (!TextUtils.isEmpty(pageId)) {
			PageManager.getInstance().navigate(page,
					pageId, params);
		}

	}

	/**
	 * Only two keys produce params; any other key returns null, and that null is passed on to
	 * navigate.
	 */
	private static String getParamFromUrl(String url) {// 从url中获取params
		String params = null;
		if (url.equals("productshowlistpage/9999081390-商品列表")) {
			params = String.format("{\"categoryid\":\"9999%s-商品列表\"}",
					"081390");
		} else if (url.equals("catelistpage/0")) {
			params = String.format("{\"flag\":\"0\"}");
		}
		return params;
	}

	/**
	 * Keys must match exactly, without the "#"; an unknown key returns null.
	 */
	private static String getPageIdFromUrl(String url) {// 从url中获取pageid
		String pageId = null;
		if (url.equals("flashsalemainpage")) {
			// 秒杀
			pageId = "flashSaleMain";
		} else if (url.equals("quickHomePage")) {
			// 配送到家
			pageId = "quickhomeaddress";
		} else if (url.equals("globalBuyHome")) {
			// 全球频道
			pageId = "globalBuyHome";
		} else if (url.equals("freshchannelpage")) {
			// 生鲜频道
			pageId = "freshchannel2";
		} else if (url.equals("boomSaleMainPage")) {
			// 爆款频道
			pageId = "boomSale";
		} else if (url.equals("basketorderpage")) {
			// 好店:活动列表
			pageId = "newBasket";
		} else if (url.equals("productshowlistpage/9999081390-商品列表")) {
			// 限时秒杀列表
			pageId = "productshowlist";
		} else if (url.equals("guangpage")) {
			// 逛
			pageId = "guang";
		} else if (url.equals("rechargePage")) {
			// 充值缴费
			pageId = "recharge";
		} else if (url.equals("selectmoviepage")) {
			// 电影 + 演出票
			pageId = "selectmovie";
		} else if (url.equals("catelistpage/0")) {
			// 分类
			pageId = "catelist";
		} else if (url.equals("mymembershippage")) {// 我的会员卡
			pageId = "mymembership";
		} else if (url.equals("productshownewlist")) {
			// 秒杀单品
			pageId = "productshownewlist";
		}

		return pageId;
	}

}
