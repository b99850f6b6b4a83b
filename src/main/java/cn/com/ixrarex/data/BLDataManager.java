/*
 * Maps request ids to URLs and runs data requests with caching and OpenAPI signing. setup must run
 * once before instance(). It reads the semicolon-separated asset www/requests.csv, indexes request
 * traits by id and by URL, loads the OpenAPI config and service names, and joins each URL group
 * into one regex. filter uses those patterns to switch a URL's scheme or to build a signed OpenAPI
 * URL. The fetch methods answer from a cached block when allowed; otherwise getDataRequestPromise
 * runs a BLDataRequestTask, which also handles the token refresh by stashing the failed request in
 * the static original map.
 */
package cn.com.ixrarex.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.cache.BLSimpleCacheBlock;
import cn.com.ixrarex.data.entity.BLCacheOption;
import cn.com.ixrarex.data.entity.BLRequestOption;
import cn.com.ixrarex.promise.BLPromise;
import cn.com.ixrarex.promise.IBLPromiseTaskHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.cordova.LOG;
import org.apache.cordova.utils.MD5Utils;

public class BLDataManager {

    private static final String TAG = "BLDataManager";
    protected static BLDataManager sInstance;
    /**
     * Maps the last path segment of an OpenAPI URL to the service name found in column 12 of its
     * CSV row.
     */
    protected static Map<String, String> serviceNames = new HashMap<>();
    /**
     * Starts with the key/value pairs from two-column CSV lines. makeOpenApiRequest writes
     * service_name, timestamp, sign and access_token into this shared map, and those entries stay
     * for later calls. Every key except url ends up in the built query.
     */
    protected static Map<String, String> openApiConfig = new HashMap<>();
    /**
     * Both maps are filled by readCSV; when a later row has the same id or URL, it replaces the
     * earlier one.
     */
    private Map<String, BLRequestTrait> requestsById;
    private Map<String, BLRequestTrait> requestsByUrl;
    private WeakReference<Context> context;
    /**
     * readCSV opens this path from the app assets, whatever filePath it is given.
     */
    protected static String sCSVFilePath = "www/requests.csv";
    /**
     * Each pattern stays null until setup finds at least one URL for its group; the matching
     * helpers return false while it is null.
     */
    protected static Pattern sHttpSchemaPattern;
    protected static Pattern sHttpsSchemaPattern;
    protected static Pattern sOpenApiPattern;
    protected static Pattern sMapPattern;

    /**
     * Holds the id, data, options and delegate of a request that failed with code -2 until the
     * token reply replays it. It is static and cleared before each store, so only the latest such
     * request is kept.
     */
    private static Map<String, Object> original = new HashMap<>();

    enum HttpSchemaPolicy {
        Http,
        Https,
        Config,
        None
    }

    /**
     * With Config, filter picks the rewrite per URL from the CSV groups; Http and Https force a
     * scheme; None leaves URLs unchanged.
     */
    protected static HttpSchemaPolicy sPolicy = HttpSchemaPolicy.Config;

    protected BLDataManager() {
        this.requestsById = new HashMap<>();
        this.requestsByUrl = new HashMap<>();
    }

    /**
     * Later calls return the existing instance without reading the CSV again or replacing the
     * stored context.
     */
    public static BLDataManager setup(Context context) {
        if (BLDataManager.sInstance != null) {
            return BLDataManager.sInstance;
        }
        BLDataManager.sInstance = new BLDataManager();
        BLDataManager.sInstance.context = new WeakReference<Context>(context);
        // The static maps are emptied so that readCSV refills them from scratch.
        BLDataManager.openApiConfig.clear();
        BLDataManager.serviceNames.clear();
        Map<String, List<String>> requests = BLDataManager.sInstance.readCSV(
            context, BLDataManager.sCSVFilePath);
        // The URLs a and b give the regex "a$|b$". Each alternative must end where the tested URL
        // ends, and find lets it start anywhere in it. The URL text is used as regex, so a "."
        // matches any character.
        StringBuilder httpBuilder = new StringBuilder();
        for (String url : requests.get("http")) {
            httpBuilder.append(url);
            httpBuilder.append("$");
            httpBuilder.append("|");
        }
        if (httpBuilder.length() > 0) {
            // Drops the trailing "|". An empty group compiles nothing, so that pattern keeps its
            // previous value.
            httpBuilder.delete(httpBuilder.length() - 1, httpBuilder.length());
            BLDataManager.sHttpSchemaPattern = Pattern.compile(httpBuilder.toString());
        }

        StringBuilder httpsBuilder = new StringBuilder();
        for (String url : requests.get("https")) {
            httpsBuilder.append(url);
            httpsBuilder.append("$");
            httpsBuilder.append("|");
        }
        if (httpsBuilder.length() > 0) {
            httpsBuilder.delete(httpsBuilder.length() - 1, httpsBuilder.length());
            BLDataManager.sHttpsSchemaPattern = Pattern.compile(httpsBuilder.toString());
        }

        StringBuilder openApiBuilder = new StringBuilder();
        for (String url : requests.get("openapi")) {
            openApiBuilder.append(url);
            openApiBuilder.append("$");
            openApiBuilder.append("|");
        }
        if (openApiBuilder.length() > 0) {
            openApiBuilder.delete(openApiBuilder.length() - 1, openApiBuilder.length());
            BLDataManager.sOpenApiPattern = Pattern.compile(openApiBuilder.toString());
        }

        StringBuilder mapBuilder = new StringBuilder();
        for (String url : requests.get("map")) {
            mapBuilder.append(url);
            mapBuilder.append("$");
            mapBuilder.append("|");
        }
        if (mapBuilder.length() > 0) {
            mapBuilder.delete(mapBuilder.length() - 1, mapBuilder.length());
            BLDataManager.sMapPattern = Pattern.compile(mapBuilder.toString());
        }

        return BLDataManager.sInstance;
    }

    /**
     * Sorts CSV rows by token count. Two tokens form an OpenAPI config pair. Thirteen or more make
     * column 3 an OpenAPI URL (unless column 12 reads service_name) and add it to the map group
     * when column 13 is Y. Eight to twelve tokens go to the http or https group by column 1. The
     * four lists are returned in one map.
     */
    protected Map<String, List<String>> readCSV(Context context, String filePath) {
        List<String> httpRequests = new ArrayList<>();
        List<String> httpsRequests = new ArrayList<>();
        List<String> openapis = new ArrayList<>();
        List<String> maps = new ArrayList<>();
        Map<String, List<String>> requests = new HashMap<>();
        requests.put("http", httpRequests);
        requests.put("https", httpsRequests);
        requests.put("openapi", openapis);
        requests.put("map", maps);
        try {
            InputStreamReader isr = new InputStreamReader(context.getResources().getAssets()
                        .open(BLDataManager.sCSVFilePath));
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The -1 keeps trailing empty fields, so "a;b;" gives three tokens, not two, and
                // is not taken as a config pair.
                String[] tokens = line.split(";", -1);
                if (tokens.length == 2) {
                    BLDataManager.openApiConfig.put(tokens[0], tokens[1]);
                } else if (tokens.length >= 13 &&
                    tokens[12] != null) {
                    if ("service_name".compareToIgnoreCase(tokens[12]) != 0) {
                        openapis.add(tokens[3]);
                        // For "/svc/getFoo" the key is "getFoo"; makeOpenApiRequest splits its URL
                        // the same way to find the name again.
                        String[] name = tokens[3].split("/");
                        BLDataManager.serviceNames.put(name[name.length - 1], tokens[12]);
                    }
                    if (tokens.length >= 14 && tokens[13] != null &&
                        "Y".compareToIgnoreCase(tokens[13]) == 0) {
                        maps.add(tokens[3]);
                    }
                }
                else if (tokens.length >= 8 && tokens[3] != null) {
                    if ("https".compareToIgnoreCase(tokens[1]) == 0) {
                        httpsRequests.add(tokens[3]);
                    }
                    else if ("http".compareToIgnoreCase(tokens[1]) == 0) {
                        httpRequests.add(tokens[3]);
                    }
                }

                // Every line, headers included, is offered to BLRequestTrait; only a non-null
                // trait is indexed.
                BLRequestTrait config = BLRequestTrait.configFromTokens(tokens);
                if (config != null) {
                    this.requestsById.put(config.getRequestId(), config);
                    this.requestsByUrl.put(config.getFullUrl(), config);
                }
            }
            reader.close();
        }   catch (FileNotFoundException e) {
                e.printStackTrace();
        }   catch (IOException e) {
                e.printStackTrace();
            }
        return requests;
    }

    /**
     * Throws IllegalAccessError until setup has created the instance.
     */
    public static BLDataManager instance() {
        if (BLDataManager.sInstance == null) {
            throw new IllegalAccessError("BLDataManager should setup before first call");
        }
        return BLDataManager.sInstance;
    }

    /**
     * True when the URL ends with any listed http URL, as matched by the joined regex.
     */
    private boolean isHttpRequest(String url) {
        return BLDataManager.sHttpSchemaPattern != null ? BLDataManager.sHttpSchemaPattern.matcher(
            url).find() : false;
    }

    private boolean isHttpsRequest(String url) {
        return BLDataManager.sHttpsSchemaPattern != null ? BLDataManager.sHttpsSchemaPattern.matcher(
            url).find() : false;
    }

    public boolean isOpenApiRequest(String url) {
        return BLDataManager.sOpenApiPattern != null ? BLDataManager.sOpenApiPattern.matcher(url)
            .find() : false;
    }

    public boolean isMapRequest(String url) {
        return BLDataManager.sMapPattern != null ? BLDataManager.sMapPattern.matcher(url)
            .find() : false;
    }

    private String makeHttpsRequest(String url) {
        Pattern pattern = Pattern.compile("^http://");
        Matcher matcher = pattern.matcher(url);
        return matcher.find() ? matcher.replaceFirst("https://") : url;
    }

    private String makeHttpRequest(String url) {
        Pattern pattern = Pattern.compile("^https://");
        Matcher matcher = pattern.matcher(url);
        return matcher.find() ? matcher.replaceFirst("http://") : url;
    }

    /**
     * requestData is not read. The service name is looked up by the URL's last path segment; an
     * unlisted segment stores null, which the query shows as "service_name=null". The timestamp is
     * in milliseconds.
     */
    public String makeOpenApiRequest(String url, String requestData) {
        String[] name = url.split("/");
        BLDataManager.openApiConfig.put("service_name",
            BLDataManager.serviceNames.get(name[name.length - 1]));
        BLDataManager.openApiConfig.put("timestamp", String.valueOf(new Date().getTime()));
        try {
            // Any URL containing getToken becomes the configured url plus "/getToken.htm?", then
            // key=value& for each config entry except url, in HashMap order. The sign is the MD5
            // of grant_type, appid, secret, timestamp and salt joined in that order.
            if (url.contains("getToken")) {
                url = BLDataManager.openApiConfig.get("url") + "/getToken.htm?";
                String sign = MD5Utils.string2MD5(
                    BLDataManager.openApiConfig.get("grant_type")
                            + BLDataManager.openApiConfig.get("appid") +
                            BLDataManager.openApiConfig.get("secret") +
                            BLDataManager.openApiConfig.get("timestamp") +
                            BLDataManager.openApiConfig.get("salt"), 32);

                BLDataManager.openApiConfig.put("sign", sign);
                for (Map.Entry<String, String> s : BLDataManager.openApiConfig.entrySet()) {
                    if (!s.getKey().equals("url")) {
                        url += s.getKey() + "=" + s.getValue() + "&";
                    }
                }
            }
            else {
                url = BLDataManager.openApiConfig.get("url") + "/service.htm?";
                // Without a live context or a stored token, the literal "0" is sent as
                // access_token.
                String token;
                if (this.context.get() != null &&
                        AppContext.getInstance().getToken(this.context.get()) != null) {
                    token = AppContext.getInstance().getToken(this.context.get());
                }
                else {
                    token = "0";
                }
                BLDataManager.openApiConfig.put("access_token", token);

                String sign = MD5Utils.string2MD5(
                    BLDataManager.openApiConfig.get("access_token") +
                            BLDataManager.openApiConfig.get("service_name") +
                            BLDataManager.openApiConfig.get("timestamp") +
                            BLDataManager.openApiConfig.get("salt"), 32);

                BLDataManager.openApiConfig.put("sign", sign);
                // The pairs are joined, the last "&" is cut, and the rest is Base64-encoded. For
                // example, "a=1&b=2&" becomes "a=1&b=2" before encoding; the result is sent as the
                // single openapi_params value.
                String openapi_params = "";
                for (Map.Entry<String, String> s : BLDataManager.openApiConfig.entrySet()) {
                    if (!s.getKey().equals("url")) {
                        openapi_params += s.getKey() + "=" + s.getValue() + "&";
                    }
                }
                String openapi_params1 = new String(new Base64().encode(openapi_params.substring(0,
                    openapi_params.length() - 1).getBytes()), "UTF-8");

                url += "openapi_params=" + openapi_params1 + "&";
            }
        }   catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }

        // This drops the trailing "&" that either branch leaves.
        return url.substring(0, url.length() - 1);
    }

    /**
     * Under Config, the https group is checked first, then http, then OpenAPI. A URL listed in
     * both scheme groups becomes https, and a URL in neither scheme group is signed only if it
     * matches the OpenAPI group.
     */
    public String filter(String url, String requestData) {
        switch (BLDataManager.sPolicy) {
            case Config:
                if (isHttpsRequest(url))                       url = makeHttpsRequest(url);
                else if (isHttpRequest(url))                   url = makeHttpRequest(url);
                else if (isOpenApiRequest(url))                url = makeOpenApiRequest(url, requestData);
                break;
            case Http:
                url = makeHttpRequest(url);
                break;
            case Https:
                url = makeHttpsRequest(url);
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * The four lookups return null for an id or URL that readCSV did not index.
     */
    public BLRequestTrait getTraitByRequestId(String id) {
        return this.requestsById.get(id);
    }

    public BLRequestTrait getTraitByUrl(String url) {
        return this.requestsByUrl.get(url);
    }

    public String getRequestIdByUrl(String url) {
        BLRequestTrait config = this.getTraitByUrl(url);
        return config != null ? config.getRequestId() : null;
    }

    public String getUrlByRequestId(String requestId) {
        BLRequestTrait config = this.getTraitByRequestId(requestId);
        return config != null ? config.getFullUrl() : null;
    }

    /**
     * Resolves the id to its URL and has BLCacheManager load the given data as a memory block; it
     * returns that block's entity, or null.
     */
    public BLEntity loadCachedDataToMemory(String requestId, String data) {
        String url = this.getUrlByRequestId(requestId);
        BLSimpleCacheBlock block = BLCacheManager.instance().loadBlockIntoMemory(url, data);
        return block != null ? block.getData() : null;
    }

    /**
     * Delivers a cached block to the delegate: onSuccess with its entity and raw text, then
     * onFinal.
     */
    class CallBackTask implements Runnable {
        BLSimpleCacheBlock block;
        BLDataResultDelegate delegate;
        BLRequest request;

        @Override
        public void run() {
            this.delegate.onSuccess(request, this.block.getData(), this.block.getRaw());
            this.delegate.onFinal(request);
        }

    }

    /**
     * option must be non-null. The cache is read only with a delegate and loadFromCache set.
     * CACHE_TYPE_ALL tries memory, then disk; memory or disk tries only that one. A hit is posted
     * through new Handler(), which uses the calling thread's Looper, so the caller needs one.
     */
    public BLRequest fetchDataByRequestId(String requestId, final String data,
                                          final BLRequestOption options, final BLDataResultDelegate delegate, DataRequestOption option) {

        final String url = this.getUrlByRequestId(requestId);
        final BLRequest request = this.getRequestByUrl(url, data);
        BLSimpleCacheBlock block = null;

        if (delegate != null && option.loadFromCache) {
            boolean all = option.loadFromCacheType.equals("CACHE_TYPE_ALL");
            if (all || option.loadFromCacheType.equals("memory")) {
                block = BLCacheManager.instance().fetchCache(url,
                    data, "memory");
            }
            if (block == null && (all || option.loadFromCacheType.equals("disk"))) {
                block = BLCacheManager.instance().fetchCache(url,
                    data, "disk");
            }
            if (block != null) {
                CallBackTask t = new CallBackTask();
                t.block = block;
                t.delegate = delegate;
                t.request = request;
                new Handler().post(t);
            }
        }
        // With refreshData, a request is sent unless a cached block with checkUpdatePeriod is
        // still younger than that period. For example, with a period of 60000 and a block created
        // at 1000, there is no refresh at 50000 and a refresh at 61000. A hit plus a refresh calls
        // the delegate twice.
        boolean needRefresh = false;
        if (option.refreshData) {
            if (block != null && option.checkUpdatePeriod != null) {
                if (System.currentTimeMillis() -
                    (option.checkUpdatePeriod + block.createTime) >= 0) needRefresh = true;
            } else needRefresh = true;
        }
        if(needRefresh) {
            final BLCacheOption cacheOption = this.getOption(options);
            this.getDataRequestPromise(request, cacheOption, delegate);
        }
        return request;
    }

    /**
     * A null or ignored cache option always goes to the network. Otherwise a cache hit is posted
     * to the main Looper with a 0 delay, so the delegate runs after the current main-thread work,
     * and no request is sent.
     */
    public BLRequest fetchDataByRequestId(String requestId, final String data,
                                          final BLRequestOption options, final BLDataResultDelegate delegate) {

        final String url = this.getUrlByRequestId(requestId);
        System.out.println("url000-----------"+url);
        final BLRequest request = this.getRequestByUrl(url, data);

        final BLCacheOption cacheOption = this.getOption(options);
        if (cacheOption == null || cacheOption.isIgnore()) {
            this.getDataRequestPromise(request, cacheOption, delegate);
        } else {
            final BLSimpleCacheBlock block = BLCacheManager.instance().fetchCache(url, data);
            if (block == null) {
                this.getDataRequestPromise(request, cacheOption, delegate);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onSuccess(request, block.getData(), block.getRaw());
                            delegate.onFinal(request);
                        }
                    }
                }, 0);
            }
        }
        return request;
    }

    /**
     * Throws for an unknown id. A cache hit resolves a new promise straight from the block;
     * otherwise a network promise is returned without a delegate.
     */
    public BLPromise getDataPromise(String requestId, String data, BLRequestOption options) {
        String url = this.getUrlByRequestId(requestId);
        if (url == null) {
            throw new RuntimeException("given requestId: " + requestId
                                       + "; got 'null' url. This is for test to get which requestId makes 'null'.");
        }
        BLRequest request = this.getRequestByUrl(url, data);

        BLCacheOption cacheOption = this.getOption(options);
        if (cacheOption == null || cacheOption.isIgnore()) {
            BLPromise promise = this.getDataRequestPromise(request, cacheOption, null);
            return promise;
        }
        else {
            BLSimpleCacheBlock block = BLCacheManager.instance().fetchCache(url, data);
            if (block == null) {
                BLPromise promise = this.getDataRequestPromise(request, cacheOption, null);
                return promise;
            }
            else {
                BLPromise promise = new BLPromise();
                promise.setResolver(block);
                return promise;
            }
        }
    }

    /**
     * The URL must be one that readCSV indexed, because its trait is used to build the full URL
     * from openApiConfig and the context. The retry count comes from the same trait.
     */
    public BLRequest getRequestByUrl(String url, String data) {

        BLRequestTrait trait = this.getTraitByUrl(url);
        BLRequest request = BLRequest.genRequest(trait.getFullUrl(BLDataManager.openApiConfig, context.get()),
        this.getRequestIdByUrl(url), data, trait != null ? trait.getRetry() : 0);
        return request;
    }

    /**
     * Used to rebuild the stashed request after a token refresh and to build token request "0".
     */
    public BLRequest getRequestById(String ID, String data) {

        BLRequestTrait trait = this.getTraitByRequestId(ID);
        BLRequest request = BLRequest.genRequest(trait.getFullUrl(BLDataManager.openApiConfig, context.get()),
                ID, data, trait != null ? trait.getRetry() : 0);
        return request;
    }

    /**
     * A null options gives a null cache option, which the fetch methods treat like ignore.
     */
    public BLCacheOption getOption(BLRequestOption options) {
        return options != null ? options.getCache() : null;
    }


    /**
     * Wraps a BLDataRequestTask in a new promise and returns the result of setResolver. The
     * handler reports to the delegate, when there is one, and settles the promise.
     */
    public BLPromise getDataRequestPromise(final BLRequest request, final BLCacheOption options, final BLDataResultDelegate delegate) {
        final BLPromise promise = new BLPromise();
        final BLDataRequestTask task = new BLDataRequestTask(new IBLPromiseTaskHandler() {

            @Override
            public Object
            onSuccess(Object value) {
                // Values that are not a BLBaseDataResponse return null without calling the
                // delegate or settling the promise here.
                if (value instanceof BLBaseDataResponse) {
                    BLBaseDataResponse rsp = (BLBaseDataResponse) value;
                    if (rsp.getCode() != 1) {
                        if (delegate != null) {
                            delegate.onSuccess(request, rsp.getEntity(), rsp.getMsg());
                            delegate.onFinal(request);
                        }
                        promise.resolve(value);
                        return value;
                    }
                    else {
                        // Code 1 carries a new token in msg. It is stored, and then the request
                        // stashed by a -2 failure is replayed with its own options and delegate.
                        // This token request's promise settles with the replay's result.
                        AppContext.getInstance().setToken(context.get(), rsp.getMsg());
                        promise.resolve(getDataRequestPromise((BLRequest) getRequestById((String) original.get("id"),
                            (String) original.get("data")), (BLCacheOption) original.get("options"),
                            (BLDataResultDelegate) original.get("delegate")));
                        // Cleared after the replay has been started, so the next -2 finds the map
                        // empty.
                        original.clear();
                    }
                }
                return null;
            }

            @Override
            public void onFailure(Object reason) {
                // Stays "unknown error" when the reason is not a BLBaseDataResponse; then the
                // delegate is not called and only the promise is rejected.
                String error = "unknown error";
                if (reason instanceof BLBaseDataResponse) {
                    BLBaseDataResponse rsp = (BLBaseDataResponse) reason;
                    // Code -2 stashes this request and asks request "0" for a token. A code 1
                    // reply to that request triggers the replay above, and this promise settles
                    // with the token request's, so with the replay's result.
                    if (rsp.getCode() == -2) {
                        original.clear();
                        original.put("id", request.getRequestId());
                        original.put("data", request.getData());
                        original.put("options", options);
                        original.put("delegate", delegate);
                        promise.resolve(getDataRequestPromise(
                            (BLRequest) getRequestById("0", "{}"), null, null));
                        return;
                    }
                    else {
                        // Any other failure code passes its msg to the delegate as onFail, then
                        // onFinal.
                        error = (((BLBaseDataResponse) reason).getMsg());
                        if (delegate != null) {
                            delegate.onFail(request, error);
                            delegate.onFinal(request);
                        }
                        promise.reject(new Exception(error));
                    }
                }
                promise.reject(new Exception(error));
            }

        }, request, options);
        return promise.setResolver(task);
    }

}
