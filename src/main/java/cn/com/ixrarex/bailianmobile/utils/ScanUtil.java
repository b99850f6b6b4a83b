/*
 * Starts a barcode scan through an intent action when a user is logged in, and turns the scanned
 * text into an in-app action when the result comes back. scan launches the scanner with
 * REQUEST_CODE, and the host activity's onActivityResult must pass its arguments to scanResult.
 * scanResult parses the scanned URL's query string and dispatches on its apiType parameter. Most
 * branches build a JSON string with String.format and jsonEscape, then either navigate through
 * PageManager or call BLDataManager and react in promise handlers. Text that is not a URL, has no
 * query, or has a missing or unknown apiType is shown unchanged in a dialog by showScanResult.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.payment.CashierActivity;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.widget.BLDialog;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanUtil {
    /**
     * Intent action that reaches the scanner activity, matched together with the default category
     * rather than by class.
     */
    private static final String  SCAN_INTENT_LOCAL = "com.zbar.lib.capureactivity";
    /**
     * Request code that scanResult checks, so scan and scanResult must share it for a result to be
     * handled.
     */
    public static final  int     REQUEST_CODE      = 195543262;

    /**
     * Opens the scanner only for a logged-in user. Otherwise it shows the no-login toast and opens
     * the login page three seconds later.
     */
    public static void scan(final Activity activity) {
        if (AppContext.getInstance().isLogin()) {
            DigitalAnalyticsCommon.uploadTag(activity, "APP_扫一扫页", "APP_Scan");
            Intent intentScan = new Intent(SCAN_INTENT_LOCAL);
            intentScan.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivityForResult(intentScan, REQUEST_CODE);
        } else {
            BLToast.showToast(activity, activity.getString(R.string.nologin_msg));
            // new Handler() attaches to the calling thread's Looper, so scan must run on a thread
            // that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PageManager.getInstance().navigate(activity, "login", null);
                }
            }, 3 * 1000);
        }
    }

    /**
     * Acts only on results for REQUEST_CODE with result code 100, reading the scanned text from
     * the Code extra; any other combination does nothing.
     */
    public static void scanResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 100) {
                final String code = intent.getStringExtra("Code");
                Log.i("Code", code);
                try {
                    // new URL throws for text that is not an absolute URL with a known protocol,
                    // and the catch at the end then shows the raw text instead.
                    URL u = new URL(code);
                    String queryItems = u.getQuery();
                    Log.i("queryItems", queryItems);
                    // A URL without a query has no apiType to dispatch on, so the raw text is
                    // shown.
                    if (queryItems == null || "".equals(queryItems)) {
                        showScanResult(activity, code);
                        return;
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    // Pairs are split by hand without percent-decoding, so keys and values keep
                    // their encoded form. An item that does not split into exactly two parts is
                    // dropped: for a=1&flag&b=x=y&c= only a maps to 1, since flag gives one part,
                    // b=x=y gives three, and c= gives one because split drops the trailing empty
                    // string. A repeated key keeps its last value.
                    String[] items = queryItems.split("&");
                    for (String item : items) {
                        String[] itemKV = item.split("=");
                        if (itemKV == null || itemKV.length != 2) {
                            continue;
                        }
                        params.put(itemKV[0], itemKV[1]);
                    }
                    Log.i("params", params.toString());
                    final String apiType = params.get("apiType");
                    // Read once here and captured by the handlers that need the member token or
                    // member id.
                    final BLUserInfo userInfo = AppContext.getInstance().getUserInfo();
                    if (apiType == null) {
                        showScanResult(activity, code);
                        return;
                    }

                    // Check-in: sends the member token and shopId under request id 224 and opens
                    // the scansignnew page when a BLBaseDataResponse comes back.
                    if (apiType.equals("signIn")) {
                        String shopId = params.get("shopId");
                        String strparam = String.format("{\"memberToken\":\"%s\",\"sysid\":\"1101\",\"channelId\":\"1\",\"onOffChannel\":\"2\",\"storeId\":\"%s\"}", userInfo.getMember_token(), jsonEscape(shopId));
                        BLDataManager.instance().getDataPromise("224", strparam, null).then(new IBLPromiseResultHandler() {
                            @Override
                            public Object onResult(Object value) {
                                if (value instanceof BLBaseDataResponse) {
                                    Log.i("value", value.toString());
                                    PageManager.getInstance().navigate(activity, "scansignnew", null);
                                }
                                return null;
                            }
                        })
                                .except(new IBLPromiseResultHandler() {
                                    @Override
                                    public Object onResult(Object value) {
                                        // Failures arrive as an Exception, and its message is
                                        // shown through runOnUiThread so the Toast is built on the
                                        // UI thread whichever thread runs this handler.
                                        if (value instanceof Exception) {
                                            final Exception ev = (Exception) value;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, ev.getMessage(), Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            });
                                        }
                                        return null;
                                    }
                                });
                        return;
                    }
                    // Coupon: opens the coupon detail page with the scanned couponId passed as
                    // coupon_id.
                    if (apiType.equals("coupon")) {
                        String couponId = params.get("couponId");
                        PageManager.getInstance()
                                .navigate(activity, "getcoupondetail", String.format("{\"coupon_id\":\"%s\"}", jsonEscape(couponId)));
                        return;
                    }
                    // Product: productid and machineId are passed to the commodity detail page as
                    // goodsid and deviceNo.
                    if (apiType.equals("product")) {
                        String productid = params.get("productid");
                        String machineId = params.get("machineId");
                        String strparam = String.format("{\"goodsid\":\"%s\",\"deviceNo\":\"%s\"}", jsonEscape(productid), jsonEscape(machineId));
                        PageManager.getInstance().navigate(activity, "mallcommoditydetailv2", strparam);
                        return;
                    }
                    if (apiType.equals("activity")) {
                        String activityId = params.get("activityId");
                        String strparam = String.format("{\"activityId\":\"%s\"}", jsonEscape(activityId));
                        PageManager.getInstance().navigate(activity, "activityDetail", strparam);
                        return;
                    }
                    // Flash sale: isStart is always 1, and the %s format turns it into the string
                    // "1".
                    if (apiType.equals("flashSale")) {
                        String flashId = params.get("flashId");
                        String machineId = params.get("machineId");
                        String strparam = String.format("{\"flashId\":\"%s\",\"isStart\":\"%s\",\"deviceNo\":\"%s\"}",
                                jsonEscape(flashId), 1, jsonEscape(machineId));
                        PageManager.getInstance().navigate(activity, "flashSaleProducts", strparam);
                        return;
                    }
                    // Basket: the query keys id and name are passed on as themeid and themeDesc.
                    if (apiType.equals("basket")) {
                        String themeid = params.get("id");
                        String themeDesc = params.get("name");
                        String strparam = String.format("{\"themeid\":\"%s\",\"themeDesc\":\"%s\"}", jsonEscape(themeid), jsonEscape(themeDesc));
                        PageManager.getInstance().navigate(activity, "basketordercartlist", strparam);
                        return;
                    }
                    // Takes no parameters, so any others in the query are ignored.
                    if (apiType.equals("vegetables")) {
                        PageManager.getInstance().navigate(activity, "vegetablesorder", null);
                        return;
                    }
                    // The scanned basketOrderId is passed on as basketId.
                    if (apiType.equals("basketOrder")) {
                        String basketOrderId = params.get("basketOrderId");
                        String strparam = String.format("{\"basketId\":\"%s\"}", jsonEscape(basketOrderId));
                        PageManager.getInstance().navigate(activity, "basketorderlistv2", strparam);
                        return;
                    }
                    // Cart order payment chains two requests. The first, 124, uses the memberToken
                    // from the scanned code and a yyyyMMddHHmmss timestamp, and its message must
                    // be JSON whose memberId equals the logged-in member's id. Only then is the
                    // order looked up with 160 and the cashier opened.
                    if (apiType.equals("payCartOrder")) {
                        String memberToken = params.get("memberToken");
                        final String orderNumber = params.get("orderNumber");
                        String strparam = String.format("{\"member_token\":\"%s\",\"timestamp\":\"%s\",\"sysid\":\"1103\"}", jsonEscape(memberToken), DateUtil.getCurrentTime("yyyyMMddHHmmss"));
                        BLDataManager.instance().getDataPromise("124", strparam, null).then(new IBLPromiseResultHandler() {
                            @Override
                            public Object onResult(Object value) {
                                if (value instanceof BLBaseDataResponse) {
                                    Log.i("value", value.toString());
                                    BLBaseDataResponse resp = (BLBaseDataResponse) value;
                                    if (value instanceof BLBaseDataResponse) {
                                        try {
                                            JSONObject obj = new JSONObject(resp.getMsg());
                                            String memId = obj.getString("memberId");

                                            // If the ids differ, or the message is not JSON or has
                                            // no memberId, this handler returns null and the next
                                            // handler opens nothing.
                                            if (userInfo.getMember_id().equals(memId)) {
                                                String strparam = String.format("{\"memberId\":\"%s\",\"orderNo\":\"%s\"}", jsonEscape(memId), jsonEscape(orderNumber));
                                                return BLDataManager.instance().getDataPromise("160", strparam, null);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                return null;
                            }
                        }).then(new IBLPromiseResultHandler() {
                            @Override
                            public Object onResult(Object value) {
                                // Builds the cashier launch from the order JSON. orderTime must
                                // contain a space; the date half loses its dashes and the time
                                // half its colons, so a value shaped yyyy-MM-dd HH:mm:ss yields
                                // tranDate yyyyMMdd and tranTime HHmmss.
                                if (value instanceof BLBaseDataResponse) {
                                    BLBaseDataResponse resp = (BLBaseDataResponse) value;
                                    // A JSON error or a missing key jumps to the empty catch, so
                                    // no cashier opens and no message is shown.
                                    try {
                                        JSONObject obj = new JSONObject(resp.getMsg());
                                        String orderTime = obj.getString("orderTime"); //2016-08-22 11:49:30
                                        if (orderTime != null && orderTime.indexOf(" ") > -1) {

                                            String MerId = "000090150504231";
                                            String TranDate = orderTime.split(" ")[0].replaceAll("-", ""); //订购日期        ，String（8），YYYYMMDD
                                            String TranTime = orderTime.split(" ")[1].replaceAll(":","");//订购时间        ，String（6），HHmmss
                                            double needMoney = obj.getDouble("needMoney");
                                            // Formats with exactly two decimals and at least one
                                            // integer digit, so 12.5 becomes 12.50 and 0.5 becomes
                                            // 0.50. The same string is sent as both orderAmt and
                                            // discountAmt.
                                            DecimalFormat df = new DecimalFormat("######0.00");
                                            String payNotifyCommonUrl = "";
                                            String orderExpiryEndTime = obj.getString("activeTime");
                                            // The return URL carries merId, the scanned
                                            // orderNumber and tranDate as query parameters.
                                            String merUrl = payNotifyCommonUrl + "appPayForCarPark.htm?merId=" + MerId + "&merOrderNo=" + orderNumber + "&tranDate=" + TranDate;
                                            Intent intent = new Intent(activity, CashierActivity.class);
                                            intent.putExtra("merId", MerId);
                                            intent.putExtra("memberId", userInfo.getMember_id());
                                            intent.putExtra("merOrderNo", orderNumber);
                                            intent.putExtra("tranDate", TranDate);
                                            intent.putExtra("tranTime", TranTime);
                                            intent.putExtra("orderExpiryEndTime", orderExpiryEndTime);
                                            intent.putExtra("orderAmt", df.format(needMoney));
                                            intent.putExtra("discountAmt", df.format(needMoney));
                                            intent.putExtra("marAfterUrl", merUrl);
                                            intent.putExtra("SubId", "");
                                            activity.startActivity(intent);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                return null;
                            }
                        });
                        return;
                    }
                    // Coupon activation: sends the logged-in member token plus couponCode,
                    // businessId, shopId and merchantId under request id 232. The handler treats a
                    // BLBaseDataResponse as success and casts any other value to Exception to show
                    // its message.
                    if (apiType.equals("activationCoupon")) {
                        String couponCode = params.get("couponCode");
                        String businessId = params.get("businessId");
                        String shopId = params.get("shopId");
                        String merchantId = params.get("merchantId");
                        String strparam = String.format("{\"userToken\":\"%s\",\"couponCode\":\"%s\",\"channelId\":\"1\",\"businessId\":\"%s\",\"shopId\":\"%s\",\"merchantId\":\"%s\"}",
                                userInfo.getMember_token(), jsonEscape(couponCode), jsonEscape(businessId), jsonEscape(shopId), jsonEscape(merchantId));

                        BLDataManager.instance().getDataPromise("232", strparam, null).done(new IBLPromiseResultHandler() {
                            @Override
                            public Object onResult(Object value) {
                                Log.i("value", value.toString());
                                if (value instanceof BLBaseDataResponse) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BLToast.showToast(activity, "~领券成功~");
                                        }
                                    });
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BLToast.showToast(activity, ((Exception) value).getMessage());
                                        }
                                    });

                                }
                                return null;
                            }
                        });
                        return;
                    }
                    // An apiType was present but matched no branch, so the raw text is shown.
                    showScanResult(activity, code);
                } catch (Exception e) {
                    // Any exception from URL parsing or from the synchronous steps of a branch
                    // falls back to showing the raw text.
                    showScanResult(activity, code);
                }
            }
        }
    }

    /**
     * Escapes a value so it can sit between the quotes of the hand-built JSON templates.
     * JSONObject.quote adds escapes and surrounding quotes, and the substring strips those quotes,
     * so a"b becomes a\"b. Null returns the text null, so a missing parameter arrives as the
     * string "null".
     */
    private static String jsonEscape(String value) {
        if (value == null) {
            return "null";
        }
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Shows the scanned text in a dialog titled 提示 with a single 确定 button that only dismisses it.
     */
    private static void showScanResult(Activity activity, String code) {
        BLDialog.Builder builder = new BLDialog.Builder(activity);
        builder.setTitle("提示").setMessage(code).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

}
