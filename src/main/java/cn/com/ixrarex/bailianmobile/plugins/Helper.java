/*
 * Cordova plugin that dispatches named actions from the web layer to native Android features: app
 * info, Bluetooth and Wi-Fi, storage paths, APK install, captive-portal redirect lookup, page
 * navigation through PageManager, location through AMapLocationManager, stored preferences, app
 * context and image-cache clearing. initialize must run first, because execute relies on the
 * cordova reference and the application context saved there. Most actions answer the callback
 * synchronously inside execute, while getPosition answers later from the location listener.
 * execute returns false only for unrecognised action names.
 */
package cn.com.ixrarex.bailianmobile.plugins;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import cn.com.ixrarex.bailianmobile.DialogActivity;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.IPageNaviAdapter;
import cn.com.ixrarex.bailianmobile.page.PageManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper extends CordovaPlugin {

    private final static String TAG = "Helper";
    /**
     * This is the application context rather than the activity, so any activity started from it
     * needs FLAG_ACTIVITY_NEW_TASK, as in bluetoothSwitch and install.
     */
    private Context context;
    private CordovaInterface cordova;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.cordova = cordova;
        this.context = this.cordova.getActivity().getApplication();
    }

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // getAppVersion returns null when the package lookup fails, and success is then called
        // with null.
        if (action.equals("appVersion")) {
            try {
                final String result = getAppVersion(cordova.getActivity().getApplicationContext());
                callbackContext.success(result);
            } catch (Exception e) {
            	LOG.e(TAG, e.getMessage());
                callbackContext.error(e.getMessage());
            }
            return true;

        } else if (action.equals("bluetoothSwitch")) {
            // DialogActivity is started only when the device has an adapter and it is switched
            // off.
            if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent dialog = new Intent(context, DialogActivity.class);
                dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialog);
            }
            return true;
        } else if (action.equals("sdcardpath")) {
            // The public Downloads directory is returned as an absolute path without checking that
            // it exists.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            callbackContext.success(dir.getAbsolutePath());
            return true;
        } else if (action.equals("install")) {

            // args[0] is a plain filesystem path; Uri.fromFile turns it into a file URI, and the
            // APK MIME type routes the intent to the package installer.
            String fileURL = args.getString(0);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File file = new File(fileURL);

            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

            // The activity start runs on Cordova's thread pool rather than on the thread that
            // called execute.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {

                    context.startActivity(intent);
                }
            });
            return true;
        } else if (action.equals("ssid")) {
            try {
                String result = getSSID(cordova.getActivity().getApplicationContext());
                callbackContext.success(result);
            } catch (Exception e) {
            	LOG.e(TAG, e.getMessage());
                callbackContext.error(e.getMessage());
            }
            return true;

        } else if (action.equals("getRedirectUrl")) {
            // args[0] must be an object with a "url" string; the HTTP request blocks inside
            // execute until it finishes or times out.
            JSONObject arg_object = args.getJSONObject(0);
            String url = arg_object.getString("url");
            Map<String, String> result = getRedirectUrl(url);
            // The map always has "status" and "location", for example a status of "302" with an
            // empty location when the server redirects.
            callbackContext.success(new JSONObject(result).toString());
            return true;
        } else if (action.equals("openWebView")) {
            // requestData is a JSON string nested inside the first argument and is parsed a second
            // time; only title and url are forwarded to the "webview" page.
            JSONObject json = (JSONObject) args.get(0);
            String requestData = json.getString("requestData");
            JSONObject req_object = new JSONObject(requestData);
            String title = req_object.getString("title");
            String url = req_object.getString("url");
            String params = new JSONObject().put("title", title).put("url", url).toString();
            PageManager.getInstance().navigate(cordova.getActivity(), "webview", params);
            return true;
        } else if (action.equals("openWifiSetting")) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            cordova.getActivity().startActivity(intent);
            return true;
        } else if (action.equals("getPosition")) {
            // Each call gets a fresh manager, so overlapping getPosition calls keep separate
            // callbacks; the answer arrives later through onLocationChanged.
            AMapLocationManager mgr = new AMapLocationManager();
            mgr.getLocation(this.context, callbackContext);
            return true;
        } else if (action.equals("getAndRemoveJumpUrl")) {
            // Read-and-remove: the stored jumpUrl is returned once, a missing key yields "", and
            // commit writes synchronously before success is sent.
            SharedPreferences sp = context.getSharedPreferences("ixrarex", Context.MODE_PRIVATE);
            String url = sp.getString("jumpUrl", "");
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("jumpUrl");
            editor.commit();
            callbackContext.success(url);
            return true;
        }

        else if (action.equals("readSections")) {
            String sections = PageManager.getInstance().readSections();
            // A null result from readSections becomes the error "sections not found".
            if (sections == null) {
                callbackContext.error("sections not found");
            }
            else {
                callbackContext.success(sections);
            }
            return true;
        }
        else if (action.equals("navigateTo")) {
            JSONObject arg_object = args.getJSONObject(0);
            // isNull is true for a missing key and for a JSON null, so either one passes null to
            // navigate.
            String pageid = arg_object.isNull("action") ? null : arg_object.getString("action");
            String params = arg_object.isNull("params") ? null : arg_object.getString("params");
            if (PageManager.getInstance().navigate(cordova.getActivity(), pageid, params)) {
                callbackContext.success(pageid);
            } else {
                callbackContext.error("failed to navigate to " + pageid);
            }
            return true;
        }
        else if (action.equals("navigateBack")) {
            JSONObject arg_object = args.getJSONObject(0);
            String pageid = arg_object.isNull("action") ? null : arg_object.getString("action");
            String params = arg_object.isNull("params") ? null : arg_object.getString("params");
            // back gives no result here, so success is always reported with the requested pageid.
            PageManager.getInstance().back(cordova.getActivity(), pageid, params);
            callbackContext.success(pageid);
            return true;
        }
        else if (action.equals("readPageFromRouter")) {
            JSONObject arg_object = args.getJSONObject(0);
            String pageid = arg_object.getString("action");
            PageManager pagemanager = PageManager.getInstance();
            String path = pagemanager.getPathForPage(pageid);
            // The cast requires the host activity to implement IPageNaviAdapter; any other
            // activity throws ClassCastException.
            String params = ((IPageNaviAdapter)cordova.getActivity()).getParams_2();
            // params is spliced in as raw JSON, so a missing value must become the literal null;
            // for example, path a.html with params {"x":1} gives {"path":"a.html",
            // "params":{"x":1}}.
            if (params == null) {
                params = "null";
            }
            String rslt = String.format("{\"path\":\"%s\", \"params\":%s}", path, params);
            callbackContext.success(rslt);
            return true;
        }
        else if (action.equals("loadAppContext")){
            String appContext = AppContext.getInstance().serializeUserInfo();
            callbackContext.success(appContext);
            return true;
        } else if (action.equals("clearCache")) {
            // Both the disk and memory caches of the Universal Image Loader singleton are cleared
            // before success is sent.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            callbackContext.success();
            return true;
        }
        return false;
    }


    private String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            // Flag 0 requests no extra package details; only versionName is read.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	LOG.e(TAG, e.getMessage());
        }
        return version;
    }

    private String getSSID(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // Android reports a UTF-8 SSID wrapped in double quotes, so "MyNet" with quotes becomes
        // MyNet after all quote characters are removed.
        String result = wifiInfo.getSSID();
        if (result != null) {
            result = result.replaceAll("\"", "");
        }
        return result;
    }

    public Map<String, String> getRedirectUrl(String url) {
        Map<String, String> result = new HashMap<String, String>();
        // These defaults, status "0" and an empty location, are what the caller receives if
        // opening or reading the connection throws IOException.
        result.put("status", "0");
        result.put("location", "");

        HttpURLConnection httpURLConnection = null;
        String resultData = "";
        try {
            URL urlGet = new URL(url);
            httpURLConnection = (HttpURLConnection) urlGet.openConnection();
            // Redirects are not followed, so a 3xx status is reported as it is; location is filled
            // only for a 200 response whose body contains a location.href assignment.
            httpURLConnection.setInstanceFollowRedirects(false);

            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setUseCaches(false);

            // getResponseCode sends the request; the repeated call on the next line reads the code
            // the connection already holds.
            result.put("status", Integer.toString(httpURLConnection.getResponseCode()));

            if (httpURLConnection.getResponseCode() == 200) {
                // 取得输入流，并使用Reader读取
                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(in);

                BufferedReader bufferReader = new BufferedReader(isr);
                String inputLine = "";

                // The body is rebuilt line by line with "\n" after each line, so the pattern
                // search in parseEWiFiRedirectHtml works line by line.
                while ((inputLine = bufferReader.readLine()) != null) {
                    resultData += inputLine + "\n";
                }
                System.out.println("getRedirectUrl=>" + resultData);
                String redirectUrl = parseEWiFiRedirectHtml(resultData);
                result.put("location", redirectUrl);
                return result;
            }

        } catch (IOException e) {
            LOG.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * "location.href="http://portal.example:8083/xxxx"",
     * 解析这种形式的字符串
     * @param html
     */
    public String parseEWiFiRedirectHtml(String html) {
        String strPatten = "location.href=\"(.+)\"";
        Pattern pattern = Pattern.compile(strPatten);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String result = matcher.group();
            System.out.println(result);

            String strPatten2 = "http://[^\"]+";
            Pattern pattern2 = Pattern.compile(strPatten2);
            Matcher matcher2 = pattern2.matcher(result);
            if (matcher2.find()) {
                String result2 = matcher2.group();
                System.out.println(result2);
                return result2;
            }
        }
        return "";
    }


}
