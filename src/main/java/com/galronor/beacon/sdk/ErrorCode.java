package com.galronor.beacon.sdk;

/**
 * 错误码管理，约定错误码为5位
 */
public interface ErrorCode {
    public static final int SUCCESS = 10000;//成功
    public static final int FAIL = 20000;//失败
    //本地错误定义
    public static final int ERROR = 40000;//客户端错误
    public static final int NOT_ACCOUNT = 40401;//未设置DevAccount
    public static final int NOT_DEVKEY = 40402;//未设置DevKey
    public static final int NOT_APPUSER = 40403;//未初始化手机用户
    //网络错误定义
    public static final int REQUEST_ERROR = 50001;//请求错误
    public static final int REQUEST_FAIL = 50002;//请求失败
    /**
     * Returned by bindAppAccount when the device API level is below 18.
     */
    public static final int SDKVERSION_LOWER = 50003;//SDK版本低于4.3


}
