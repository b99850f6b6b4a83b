package com.galronor.beacon.sdk;

/**
 * 用于接收请求后的回调
 */
public interface ResponseCallback {
    //可以根据错误码（见ErrorCode）进行错误信息提示
    public void responseCallback(int errorCode);
}
