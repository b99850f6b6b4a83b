/*
 * Sends HTTP requests on background threads and reports each outcome to an ICallBackRequest as a
 * status code plus a response string. The GET method and both POST methods build a URL or body and
 * hand it to interactionServer, which opens the connection, writes the body, reads the reply and
 * maps exceptions to statuses. upLoadImageByPost writes its own multipart body on a separate
 * thread. A static cached IP, filled by reloverIp after unknown-host or timeout errors, lets
 * reSealUrl swap the HttpRequestMethod host for that IP in getInputStreamFromURL and uploads,
 * while the Host header keeps the hostname.
 */
package com.galronor.beacon.util;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpRequestServer {
    /**
     * Created on the first getInstance call and returned by every later one; methods that need no
     * instance state are static.
     */
    private static HttpRequestServer instance = null;
    /**
     * socket 目标服务器ip，如果为null则说明没有解析出来,如果是""则说明解析失败
     */
    private static String resolvedIp = null;

    /**
     * http请求成功
     */
    public static final int REQUEST_STATUS_SUCCESS = 1;
    /**
     * http请求失败
     */
    public static final int REQUEST_STATUS_FAIL = 2;
    /**
     * http请求错误
     */
    public static final int REQUEST_STATUS_ERROR = 3;
    /**
     * http请求超时
     */
    public static final int REQUEST_STATUS_TIMEOUT = 4;

    /**
     * 结果回调
     */
    public interface ICallBackRequest {
        /**
         * @param statusCode   {@link #REQUEST_STATUS_SUCCESS} {@link #REQUEST_STATUS_FAIL}
         *                     {@link #REQUEST_STATUS_ERROR} {@link #REQUEST_STATUS_TIMEOUT}
         * @param responseData 返回数据
         */
        void setInteractServerResult(int statusCode, String responseData);
    }

    /**
     * Opens a blocking GET stream for urlPath and returns it, or null when the path is null or
     * blank or any exception occurs; the caller owns the returned stream and must close it.
     */
    public static InputStream getInputStreamFromURL(String urlPath) {
        InputStream inputStream = null;
        try {
            if (urlPath != null && !urlPath.trim().equals("")) {
                // The host is swapped for the cached IP first, so the per-character encoding below
                // works on the rewritten URL.
                String sealUrl = reSealUrl(urlPath);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < sealUrl.length(); i++) {
                    String character = sealUrl.substring(i, i+1);
                    // getBytes uses the platform charset, so any character taking more than one
                    // byte there is percent-encoded as UTF-8. Under a UTF-8 default, 'a' passes
                    // through while a CJK character becomes three %XX triplets; ASCII delimiters
                    // such as '/' and '?' stay as they are.
                    if (character.getBytes().length > 1) {//如果长度>1代表该字符是中文
                        buffer.append(URLEncoder.encode(character,"UTF-8"));//对此部分进行编码
                    } else {
                        buffer.append(character);//非中文直接添加
                    }
                }
                URL url = new URL(buffer.toString());
                HttpURLConnection connection  =  (HttpURLConnection) url.openConnection();
                // The Host header is derived from the original urlPath, not the rewritten one, so
                // a server reached by IP still sees the hostname.
                connection.setRequestProperty("Host",HttpRequestMethod.getInstance().getRequestHost(urlPath));
                inputStream = connection.getInputStream();
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            // An unresolvable host triggers a fresh resolve attempt so later calls can target the
            // IP; this call still returns null.
            reloverIp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private HttpRequestServer() {
    }

    public static HttpRequestServer getInstance() {
        if (instance == null) {
            instance = new HttpRequestServer();
        }
        return instance;
    }

    /***
     * 开启线程来访问服务器
     *
     * @param path                  http路径
     * @param requestMethod         请求方法
     * @param params                参数
     * @param callBackRequestServer 回调接口
     */
    public static void interactionServer(final String path, final String requestMethod, final String params, final ICallBackRequest callBackRequestServer) {
        // Each call starts a new thread and returns at once; the result arrives only through the
        // callback, running on that thread rather than the caller's.
        new Thread() {
            public void run() {
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                try {
                    // The path is used as given; unlike uploads and getInputStreamFromURL, it is
                    // not passed through reSealUrl.
                    URL url = new URL(path);
                    LogUtil.v("InteractServer", "request url:" + url + ",request method:" + requestMethod + ",Params=" + params);
                    connection = (HttpURLConnection) url.openConnection();
                    // Output is enabled only for POST, matching the later block that writes a body
                    // only for POST. A null requestMethod throws here inside the thread and is
                    // reported as ERROR.
                    if (requestMethod.equals("POST")) {
                        connection.setDoOutput(true);
                    } else {
                        connection.setDoOutput(false);
                    }
                    connection.setDoInput(true);
                    connection.setRequestMethod(requestMethod);
                    // Connect and read each time out after 30 seconds; either expiry surfaces as
                    // SocketTimeoutException and is reported as TIMEOUT.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setUseCaches(false);
                    //添加请求头 start
                    connection.setRequestProperty("connection","key-alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("User-Agent", "Apache-HttpClient/4.3.1 (java 1.7)");
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setRequestProperty("Host", HttpRequestMethod.getInstance().getRequestHost(path));
                    //添加请求头 end
                    LogUtil.v("InteractServer", "connect before Time=" + System.currentTimeMillis());
                    // The body is written after connect and before getResponseCode, which sends
                    // the request and waits for the status line.
                    connection.connect();
                    LogUtil.v("InteractServer", "connect after Time=" + System.currentTimeMillis());
                    if (requestMethod.equals("POST")) {
                        // A null or blank params sends no body at all, so a POST built from an
                        // empty list goes out with an empty body.
                        if (params != null && !params.trim().equals("")) {
                            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                            dataOutputStream.write(params.getBytes("UTF-8"));
                            dataOutputStream.flush();
                            dataOutputStream.close();
                        }
                    }
                    // Only 200 counts as success; any other code, including other 2xx codes, is
                    // reported as FAIL with the code as text, for example "404".
                    final int code = connection.getResponseCode();
                    if (code == 200) {
                        inputStream = connection.getInputStream();
                        LogUtil.v("InteractServer", "read result before Time=" + System.currentTimeMillis());
                        StringBuffer buffer = new StringBuffer();
                        int len = 0;
                        byte[] data = new byte[1024];
                        // The whole reply is collected in 1024-byte chunks before the callback
                        // runs.
                        while ((len = inputStream.read(data)) != -1) {
                            buffer.append(new String(data, 0, len, "UTF-8"));
                        }

                        LogUtil.v("InteractServer", "read result after Time=" + System.currentTimeMillis());
                        // The reply is URL-decoded before delivery, so '+' becomes a space and %XX
                        // sequences become characters: "a%20b+c" arrives as "a b c". A stray '%'
                        // makes decode throw, which lands in the generic catch and reports ERROR.
                        String strResult = URLDecoder.decode(buffer.toString(), "UTF-8");
                        callBackRequestServer.setInteractServerResult(REQUEST_STATUS_SUCCESS, strResult);
                    } else {
                        callBackRequestServer.setInteractServerResult(REQUEST_STATUS_FAIL, code + "");
                    }
                } catch (UnknownHostException e) {//没有网络异常
                    // UnknownHostException and SocketTimeoutException are IOException subclasses
                    // caught ahead of the generic handler; both refresh the cached IP before
                    // reporting.
                    reloverIp();
                    callBackRequestServer.setInteractServerResult(REQUEST_STATUS_ERROR, "");
                } catch (SocketTimeoutException e) {//连接超时
                    reloverIp();
                    // On timeout the callback receives the request params instead of an empty
                    // string; for GET that is null.
                    callBackRequestServer.setInteractServerResult(REQUEST_STATUS_TIMEOUT, params);
                } catch (Exception e) {
                    // The error body is read only for logging; the callback gets ERROR with an
                    // empty string whatever the server sent.
                    if (connection != null) {
                        inputStream = connection.getErrorStream();
                        int len = 0;
                        StringBuffer buffer = new StringBuffer();
                        byte[] data = new byte[1024];
                        try {
                            while ((len = inputStream.read(data)) != -1) {
                                buffer.append(new String(data, 0, len, "UTF-8"));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        LogUtil.v("InteractServer", "read result error " + buffer.toString());
                    }
                    // The stack trace is captured into a string so it goes through LogUtil rather
                    // than standard error.
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);
                    printWriter.close();
                    LogUtil.v("HttpRequestServer", writer.toString());
                    // The stream is closed here and again in finally; closing an already closed
                    // Closeable has no effect.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    callBackRequestServer.setInteractServerResult(REQUEST_STATUS_ERROR, "");
                } finally {
                    // Runs on every path, so a stream opened for a 200 reply or for the error body
                    // is closed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * 替换url的host为ip
     *
     * @param url 原url
     * @return 替换后的url
     */
    public static String reSealUrl(String url) {
        if (resolvedIp != null && !resolvedIp.trim().equals("")) {
            url = url.replace(HttpRequestMethod.getInstance().URL_HOST, resolvedIp + ":80");
        }
        return url;
    }

    /**
     * Resolves only while the cache is null or blank, so a successful lookup is kept for the life
     * of the process. A failure stores "", and that value is retried on the next call.
     * synchronized keeps concurrent worker threads from resolving at the same time.
     */
    public synchronized static void reloverIp() {
        try {
            if (resolvedIp == null || resolvedIp.trim().equals("")) {
                resolvedIp = InetAddress.getByName(HttpRequestMethod.getInstance().URL_HOST).getHostAddress();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            resolvedIp = "";
        }
    }

    /**
     * get方式请求服务器
     *
     * @param params   参数
     * @param grequest get方式URL
     * @param callBack 回调
     */
    public void requestServerByGet(List params, String grequest, ICallBackRequest callBack) {
        // 存在参数
        if (params != null && params.size() > 0) {
            for (int i = 0; i < params.size(); i++) {
                NameValuePair item = (NameValuePair) params.get(i);
                // 添加第一个，拼接“？”
                if (i == 0) {
                    grequest = grequest + "?" + item.getName() + "="
                            + item.getValue();
                } else {// 添加除第一个外的其他参数，拼接“&”
                    grequest = grequest + "&" + item.getName() + "="
                            + item.getValue();
                }
            }
        }
        // A null body is passed because the GET path never writes one.
        interactionServer(grequest, "GET", null, callBack);
    }

    /**
     * post方式请求服务器(json)
     *
     * @param body     参数
     * @param prequest post方法URL
     * @param callBack 回调
     */
    public void requestServerByPost(String body, String prequest,
                                    ICallBackRequest callBack) {
        // The body goes out as UTF-8 under the application/json Content-Type set in
        // interactionServer.
        interactionServer(prequest, "POST", body, callBack);
    }

    /**
     * post方式请求服务器(key-value)
     *
     * @param params   参数
     * @param prequest post方法路径
     * @param callBack 回调
     */
    public void requestServerByPost(List params, String prequest,
                                    ICallBackRequest callBack) {
        // Pairs are joined as name=value with '&', so (a,1),(b,2) gives a=1&b=2. A null or empty
        // list yields "", which interactionServer treats as no body; the JSON Content-Type header
        // is still sent.
        StringBuffer preParams = new StringBuffer();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                // 添加除第一个外的其他参数，拼接“&”
                if (i > 0) {
                    preParams.append("&");
                }
                preParams.append(((NameValuePair) params.get(i)).getName())
                        .append("=")
                        .append(((NameValuePair) params.get(i)).getValue());
            }
        }
        interactionServer(prequest, "POST", preParams.toString(), callBack);
    }

    /**
     * 图片上传
     *
     * @param imagePaths 图片路径list
     * @param params     参数
     * @param action     上传路径
     * @param callBack   结果回调
     */
    public void upLoadImageByPost(final ArrayList imagePaths, final List params, final String action, final ICallBackRequest callBack) {
        // Runs on its own thread like interactionServer, but builds a multipart/form-data body by
        // hand. params and imagePaths must be non-null; otherwise their size() calls throw inside
        // the thread and the failure is reported as ERROR.
        new Thread() {
            public void run() {
                InputStream is = null;
                HttpURLConnection httpURLConnection = null;
                DataOutputStream dos = null;
                LogUtil.d("TAG", "upload begin");
                try {
                    String end = "\r\n";
                    String Hyphens = "--";
                    // The same boundary text is repeated literally in the image part headers and
                    // the closing marker, so changing it means changing all three places.
                    String boundary = "---------------------------" + "265001916915724";
                    LogUtil.d("TAG", "try");
                    // The upload URL goes through reSealUrl, so it targets the cached IP once one
                    // is known; the Host header keeps the original hostname.
                    httpURLConnection = (HttpURLConnection) new URL(reSealUrl(action)).openConnection();
                    httpURLConnection.setRequestProperty("Host", HttpRequestMethod.getInstance().getRequestHost(action));
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(true);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("connection", "Keep-Alive");
                    // setRequestProperty replaces the earlier value, so only the multipart
                    // Content-Type carrying the boundary is sent.
                    httpURLConnection.setRequestProperty("Content-Type", "text/plain");
                    httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // getOutputStream opens the connection, so every header above must be set
                    // before this line.
                    dos = new DataOutputStream(httpURLConnection.getOutputStream());
                    StringBuffer param = new StringBuffer();
                    // Each key-value pair is written as a form part of its own; values are
                    // trimmed, names are not.
                    for (int i = 0; i < params.size(); i++) {
                        NameValuePair item = (NameValuePair) params.get(i);
                        param.append(Hyphens + boundary + end + "Content-Disposition: form-data; name=\"" + item.getName() + "\"" + end + end)
                                .append(item.getValue().trim()).append(end);
                    }
                    //发送参数
                    dos.write(param.toString().getBytes());
                    // Each non-blank path becomes a part named images, and its filename is the
                    // full path as given. Null or blank entries are skipped without error, and
                    // each element must be a String.
                    for (int j = 0; j < imagePaths.size(); j++) {
                        String imagePath = (String) imagePaths.get(j);
                        if (imagePath != null && !imagePath.trim().equals("")) {
                            // A missing file throws FileNotFoundException, which aborts the whole
                            // upload and reports ERROR; the inner finally closes any file that was
                            // opened.
                            FileInputStream fStream = new FileInputStream(imagePath);
                            try {
                            //从文件读取数据到缓冲区
                            LogUtil.d("TAG", "开始上传images");
                            dos.write(
                                    (Hyphens + "---------------------------" + "265001916915724" + end + "Content-Disposition: form-data; name=\"images\"; filename=\"" + imagePath + "\"" + end + "Content-Type: " + "application/x-www-form-urlencoded" + end + end).getBytes());
                            // Chunks are at most 512 * 1024 = 524288 bytes, sized by available().
                            // A 700000-byte file typically goes out as 524288 then 175712 bytes,
                            // and the loop stops once available() reaches 0 and read returns 0.
                            int bufferSize = 512 * 1024;
                            int available = fStream.available();
                            int minLength = Math.min(available, bufferSize);
                            byte[] buffer = new byte[minLength];
                            int length = fStream.read(buffer, 0, minLength);
                            while (length > 0) {
                                //将资料写入DataOutputStream中
                                dos.write(buffer, 0, minLength);
                                int nextLength = fStream.available();
                                minLength = Math.min(nextLength, bufferSize);
                                length = fStream.read(buffer, 0, minLength);
                            }
                            // Two CRLFs end each file part before the next boundary or the closing
                            // marker.
                            dos.writeBytes(end + end);
                            LogUtil.d("TAG", "结束上传");
                            } finally {
                                fStream.close();
                            }
                        }
                    }
                    //写入结束标记
                    dos.writeBytes(Hyphens + "---------------------------" + "265001916915724" + Hyphens);
                    // Flushing and closing the output finishes the request body, and
                    // getResponseCode below then waits for the reply. A close failure is only
                    // logged.
                    try {
                        dos.flush();
                        dos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int code = httpURLConnection.getResponseCode();
                    // Any code other than 200 reports FAIL with an empty string and returns; the
                    // outer finally still runs.
                    if (code == 200) {
                        is = httpURLConnection.getInputStream();
                    } else {
                        callBack.setInteractServerResult(REQUEST_STATUS_FAIL, "");
                        LogUtil.d("TAG", "upload success-----------------------------------------");
                        return;
                    }
                    // Unlike interactionServer, the reply is passed on without URL-decoding.
                    if (is != null) {
                        byte[] buf = new byte[1024];
                        int len = 0;
                        StringBuffer sb = new StringBuffer();
                        while ((len = is.read(buf)) != -1) {
                            sb.append(new String(buf, 0, len, "UTF-8"));
                        }
                        callBack.setInteractServerResult(REQUEST_STATUS_SUCCESS, sb.toString());
                    } else {
                        callBack.setInteractServerResult(REQUEST_STATUS_SUCCESS, "");
                    }
                } catch (Exception e) {
                    // getMessage can be null for an exception built without a message, so the
                    // callback may receive null responseData with ERROR.
                    callBack.setInteractServerResult(REQUEST_STATUS_ERROR, e.getMessage());
                    e.printStackTrace();
                    LogUtil.d("TAG", "upload fail");
                } finally {
                    // Runs after the early FAIL return too, closing the reply stream and the
                    // multipart output if they were opened; any IOException here is only logged.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (dos != null) {
                        try {
                            dos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }
}
