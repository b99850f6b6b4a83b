/*
 * Bridges JavaScript payment requests to a native cashier screen as a Cordova plugin. execute with
 * the startpay action unpacks a JSON string from the first argument and copies its fields into
 * extras of an intent for CashierActivity. It then starts that activity under request code 20 and
 * registers this plugin for the result. onActivityResult answers the CallbackContext saved by the
 * latest execute call, choosing success or error from the result code and extras. The remaining
 * helpers build a per-store map document from marketing JSON, save a string as a per-store file,
 * and open the inner-map screen from a message's JSON.
 */
package cn.com.ixrarex.anfubao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.ixrarex.bailianmobile.payment.CashierActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.utils.ActivityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPluginEntrance extends CordovaPlugin {

    // 通过CashierActivity来启动安付宝支付流程
    public static final int REQUEST_CODE = 20;
    // 通过innerMap来进行跳转
    public static final String INNER_MAP = "com.qualatra.bl.innermap";
    private static final String TAG = "PayPluginEntrance";
    // 票据调用
    public static final String ANFUBAO_INTENT="com.jianq.anfubao.jiaofei";

    // 注入webview的callback
    private CallbackContext CallbackContext;

    /**
     * Application context set in initialize; execute and wirteMapdataToLocal read it, so
     * initialize must have run before either.
     */
    private Context context;

    // map的插件对象
    public PayPluginEntrance currentPlugin;

    // map的请求方法
    public Myhandler handler;

    public static int callbackstatus = -1;
    public static String callbackres = "";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Runs first so this.cordova is assigned before the next lines read it.
        super.initialize(cordova, webView);
        System.out.println("##############initialize ##################");
        context = this.cordova.getActivity().getApplication();
        // Myhandler reaches the Cordova interface through this reference.
        currentPlugin = this;
    }

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        // Saved before the action is checked, so any call, even an unknown action, replaces the
        // context that onActivityResult will answer.
        CallbackContext = callbackContext;
        System.out.println("##############execute111111111111 ##################");
        System.out.println("action" + action);
        if (action.equals("startpay")) {
            // The first argument must be a JSON object holding requestData; a missing key throws
            // JSONException back to Cordova before any activity starts.
            JSONObject jobj = (JSONObject) args.get(0);
            String requestData = jobj.getString("requestData");
            System.out.println("get requestData success" + requestData);
            // requestData is itself JSON text, parsed a second time; each getString below throws
            // if its key is absent, so all ten keys are required.
            JSONObject req_object = new JSONObject(requestData);
            Intent intent = new Intent(context, CashierActivity.class);
            intent.putExtra("merId", req_object.getString("MerId")); // 商户号
            intent.putExtra("memberId", req_object.getString("memberId"));// 会员号
            intent.putExtra("merOrderNo", req_object.getString("MerOrderNo"));// 商户订单号
            intent.putExtra("tranDate", req_object.getString("TranDate")); // 交易日期
            intent.putExtra("tranTime", req_object.getString("TranTime")); // 交易时间
            intent.putExtra("orderExpiryEndTime", req_object.getString("orderExpiryEndTime")); // 最终支付时间
            intent.putExtra("orderAmt", req_object.getString("orderAmt")); // 订单支付金额（单位：分）
            intent.putExtra("discountAmt", req_object.getString("discountAmt")); // 优惠金额
            intent.putExtra("marAfterUrl", req_object.getString("MarAfterUrl")); // 门店服务url
            intent.putExtra("SubId", req_object.getString("SubId")); // 门店ID
            // The following call makes this plugin the result callback, which is what routes the
            // cashier's result into onActivityResult.
            cordova.startActivityForResult(null, intent, REQUEST_CODE);

            // 设置回调函数
            cordova.setActivityResultCallback(this);

        }
        // Returns true for every action; only startpay starts an activity, so other actions never
        // receive success or error.
        return true;
    }

    public void enter(){
		System.out.println("##############enter11111111111111111 ##################");
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE:
                // The cashier answers with result code 20, the same value as the request code.
                // PayStatue "1" sends payAmt to success; any other status sends Message to error.
                if (resultCode == REQUEST_CODE) {
                    String PayStatue = intent.getExtras().getString("PayStatue");
                    String Message = intent.getExtras().getString("Message");
                    String payAmt = intent.getExtras().getString("payAmt");
                    if (PayStatue.equals("1")) {
                        CallbackContext.success(payAmt);
                    } else {
                        CallbackContext.error(Message);
                    }
                    System.out.println("##############        OnActivityResult      ##################");

                } else if (resultCode == 30) {
                    // Result code 30 carries plain text under the value extra, as TestActivity
                    // returns it; when that extra is absent no callback is made.
                    Bundle bundle = intent.getExtras();
                    String message = bundle.getString("value");
                    if (message != null) {
                        CallbackContext.success(message);
                    }
                } else {
                    // Every other result code, such as Activity.RESULT_CANCELED when the user
                    // backs out, becomes an error.
                    CallbackContext.error("消息传递错误！");
                }
                break;
        }
    }

    /**
     * Turns a JSONObject in msg.obj into the inner-map intent; cityCode, storeID and shopName are
     * required, and a missing one is logged with nothing started. The result comes back through
     * onActivityResult under request code 20.
     */
    class Myhandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obj = (JSONObject) msg.obj;
            Intent intent = new Intent(INNER_MAP);
            try {
                intent.putExtra("reqCityId", obj.getString("cityCode"));
                intent.putExtra("mid", obj.getString("storeID"));
                intent.putExtra("shopName", obj.getString("shopName"));
                ((PayPluginEntrance) currentPlugin).cordova.startActivityForResult(currentPlugin, intent, REQUEST_CODE);
            } catch (JSONException e) {
                LOG.e(TAG, e.getMessage());
            }
        }
    }

    // 把js的营销数据整理成地图所需的格式
    public String transformJsonforMap(String Jsonstr) {
        // Stays null when parsing fails, so callers get null instead of an exception.
        String newMapdata = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            JSONArray oldjson = new JSONArray(Jsonstr);
            JSONObject newjson = new JSONObject();
            JSONObject storeList = new JSONObject();

            // Each store becomes an entry keyed by merchantId with 1/0 flags for non-empty
            // activityList and couponList; a repeated merchantId overwrites the earlier entry.
            // Example: [{merchantId:m1, shopId:s9, activityList:[x], couponList:[]}] gives
            // buildingID s9 and storeList {m1:{ActivityHas:1, couponHas:0}}.
            for (int i = 0; i < oldjson.length(); i++) {
                JSONObject storeinfo = new JSONObject();
                if (oldjson.getJSONObject(i).getJSONArray("activityList").length() > 0)// 有活动
                {
                    storeinfo.put("ActivityHas", "1");
                } else {
                    storeinfo.put("ActivityHas", "0");
                }

                if (oldjson.getJSONObject(i).getJSONArray("couponList").length() > 0)// 有优惠券
                {
                    storeinfo.put("couponHas", "1");
                } else {
                    storeinfo.put("couponHas", "0");
                }

                storeList.put(oldjson.getJSONObject(i).getString("merchantId"), storeinfo);
            }
            // buildingID comes from the first element only; an empty array makes this read throw,
            // which the catch turns into a null result.
            newjson.put("buildingID", oldjson.getJSONObject(0).getString("shopId"));
            newjson.put("lastUpdateTime", sdf.format(new Date()));
            newjson.put("storeList", storeList);

            newMapdata = newjson.toString();
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }
        return newMapdata;
    }

    /**
     * Writes marketingdata to <app path>/mht_bl/marketinginfo/<storeid>.json, creating each
     * directory level in turn because mkdir makes only one level. FileWriter opens without append,
     * so earlier content for the store is replaced; failures are logged, not thrown.
     */
    public void wirteMapdataToLocal(String storeid, String marketingdata) {
        String rootdirpath = ActivityUtils.getAppPath(context);
        String Maprootpath = rootdirpath + "/mht_bl";

        FileWriter writer = null;
        try {
            File Maprootdir = new File(Maprootpath);
            if (!Maprootdir.exists())
                Maprootdir.mkdir();

            File marketingdir = new File(Maprootdir, "marketinginfo");
            if (!marketingdir.exists())
                marketingdir.mkdir();
            // 每个门店的营销信息存为一个json文件
            File storefile = new File(marketingdir, storeid + ".json");

            if (!storefile.exists())
                storefile.createNewFile();

            writer = new FileWriter(storefile);
            writer.write(marketingdata);
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                LOG.e(TAG, e.getMessage());
            }
        }
    }

}
