/*
 * Singleton entry point of the SDK. Developer account, key, both callbacks and the application
 * context sit in static fields; only checkInRange belongs to the instance. initDevAccount must run
 * first: it stores the credentials and, on API level 18 and above, starts the beacon service,
 * registers BackgroundLifecycle and keeps the application context. Encrypted push and show
 * payloads are decrypted, decoded as UTF-8 JSON and mapped onto Push or BeaconShow for the
 * BeaconCallBack, while check-in and check-out events pass straight to the CheckedCallBack.
 * Binding state lives in preferences under "uid", "binduserid" and "unbindid", where a uid of 0
 * marks an unbound user.
 */
package com.galronor.beacon.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.galronor.beacon.BeaconCacheManager;
import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.BluetoothStateBroadcast;
import com.galronor.beacon.InitGalronorBeacon;
import com.galronor.beacon.model.BeaconInfo;
import com.galronor.beacon.model.BeaconShow;
import com.galronor.beacon.model.CheckInArea;
import com.galronor.beacon.model.Push;
import com.galronor.beacon.util.BackgroundLifecycle;
import com.galronor.beacon.util.EntryAlgorithm;
import com.galronor.beacon.util.HttpRequestMethod;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;
import com.galronor.beacon.util.PublicMethod;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例模式，BeaconManager提供初始化beaconShow、Push，设置AppUser方法
 */
public class BeaconManager {

    // 单例模式
    private static BeaconManager instance = null;
    /**
     * Null until initDevAccount runs; while it is null, bindAppAccount answers NOT_ACCOUNT.
     */
    private static String devAccount = null;
    private static String devKey = null;
    /**
     * While this is null, push and show payloads are not even decrypted, so they are dropped.
     */
    private static BeaconCallBack beaconCallBack = null;
    private static CheckedCallBack checkedCallBack = null;
    /**
     * Set only on API level 18 and above, to the application context. getCurrentCheckInArea
     * returns null and setUserTag has no context while it is unset.
     */
    private static Context mContext=null;
    /**
     * Starts at 5; this class only stores and returns it.
     */
    private float checkInRange=5;

    private BeaconManager() {


    }

    /**
     * Creates the instance lazily on the first call. Almost all state is static, so it is shared
     * no matter which instance is used.
     */
    public static BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();

        }
        return instance;
    }

    public void beaconCheckInCallBack(BeaconInfo beaconInfo) {
        LogUtil.v("BeaconManager", "beaconCheckInCallBack是否设置过回调函数:" + (beaconCallBack != null));
        // Without a registered CheckedCallBack the event is silently discarded.
        if (checkedCallBack != null) {
            checkedCallBack.beaconCheckInCallBack(beaconInfo);
        }
    }

    public void beaconCheckOutCallBack(BeaconInfo beaconInfo) {
        LogUtil.v("BeaconManager", "beaconCheckOutCallBack是否设置过回调函数:" + (beaconCallBack != null));
        if (checkedCallBack != null) {
            checkedCallBack.beaconCheckOutCallBack(beaconInfo);
        }
    }

    /**
     * 回调push消息函数
     *
     * @param msg 加密的json数据
     */
    public void beaconPushCallBack(byte[] msg) {
        LogUtil.v("BeaconManager", "beaconPushCallBack是否设置过回调函数:" + (beaconCallBack != null));
        // Nothing is decoded when no callback is set, so the payload is lost rather than queued.
        if (beaconCallBack != null) {
            try {
                //解密
                byte[] decryptByte = EntryAlgorithm.decrypt(msg);
                // The decrypted bytes must be UTF-8 JSON; anything else ends in one of the catch
                // blocks below.
                String json = new String(decryptByte, 0, decryptByte.length, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                Push push = new Push();
                // JSON keys map as follows: msgTitle to title, msgContent to content, iconUrl to
                // icon, jumpUrlContentType to urlType, jumpUrl to url and parameter to parameter.
                push.setTitle(PublicMethod.getJSONToString(jsonObject, "msgTitle"));
                push.setContent(PublicMethod.getJSONToString(jsonObject, "msgContent"));
                push.setIcon(PublicMethod.getJSONToString(jsonObject, "iconUrl"));
                push.setUrlType(PublicMethod.getJSONToString(jsonObject, "jumpUrlContentType"));
                push.setUrl(PublicMethod.getJSONToString(jsonObject, "jumpUrl"));
                push.setParameter(PublicMethod.getJSONToString(jsonObject, "parameter"));

                LogUtil.v("BeaconManager", "开始回调Push消息");
                LogUtil.outHint("开始回调Push消息");
                // Runs on the caller's thread after every field is set. An exception thrown by the
                // app's callback is caught below and only logged.
                beaconCallBack.beaconPushCallBack(push);
                LogUtil.v("BeaconManager", "结束回调Push消息");
                LogUtil.outHint("开始回调Push消息");
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.v("BeaconManager", "PushError=" + e.getMessage() + "," + String.valueOf(e.getCause()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtil.v("BeaconManager", "PushError=" + e.getMessage() + "," + String.valueOf(e.getCause()));
            } catch (Exception e) {
                LogUtil.v("BeaconManager", "PushError=" + e.getMessage() + "," + String.valueOf(e.getCause()));
            }

        }
    }

    /**
     * 回调show消息函数
     *
     * @param msg 加密的json数据
     */
    public BeaconShow beaconShowCallBack(byte[] msg) {
        LogUtil.v("BeaconManager", "beaconShowCallBack是否设置过回调函数:" + (beaconCallBack != null));
        // A show is also skipped while BackgroundLifecycle reports the app as backgrounded; the
        // method then returns null without decrypting.
        if (beaconCallBack != null && !BackgroundLifecycle.getIsBackground()) {
            //解密
            byte[] decryptByte = EntryAlgorithm.decrypt(msg);
            try {
                String json = new String(decryptByte, 0, decryptByte.length, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                BeaconShow mBeaconShow = new BeaconShow();
                // Unlike a push, msgTitle fills the name here and jumpUrl fills showUrl.
                mBeaconShow.setName(PublicMethod.getJSONToString(jsonObject, "msgTitle"));
                mBeaconShow.setContent(PublicMethod.getJSONToString(jsonObject, "msgContent"));
                mBeaconShow.setShowIcon(PublicMethod.getJSONToString(jsonObject, "iconUrl"));
                mBeaconShow.setShowUrl(PublicMethod.getJSONToString(jsonObject, "jumpUrl"));
                mBeaconShow.setJumpUrlContentType(PublicMethod.getJSONToString(jsonObject, "jumpUrlContentType"));
                mBeaconShow.setParameter(PublicMethod.getJSONToString(jsonObject, "parameter"));
                LogUtil.v("BeaconManager", "开始回调Show消息");
                LogUtil.outHint("开始回调Show消息");
                beaconCallBack.beaconShowCallBack(mBeaconShow);
                LogUtil.v("BeaconManager", "结束回调Show消息");
                LogUtil.outHint("结束回调Show消息");

                // Returns the same object the callback received, so any changes the callback makes
                // are visible to the caller.
                return mBeaconShow;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.v("BeaconManager", "ShowError=" + e.getMessage() + "," + String.valueOf(e.getCause()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtil.v("BeaconManager", "ShowError=" + e.getMessage() + "," + String.valueOf(e.getCause()));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.v("BeaconManager", "ShowError=" + e.getMessage() + "," + String.valueOf(e.getCause()));
            }
        }
        // Null means no callback, a backgrounded app, or a payload that failed to decode.
        return null;
    }

    /**
     * app注册接口,需先注册开发者账号
     *
     * @param context  Application Context
     * @param appUser  appUser 用户数据
     * @param callBack 回调方法，返回错误码
     */
    public void bindAppAccount(Context context, AppUser appUser, ResponseCallback callBack) {
        // The checks run in order and only the first failure is reported; none of them makes a
        // network call.
        if(android.os.Build.VERSION.SDK_INT<18){
            callBack.responseCallback(ErrorCode.SDKVERSION_LOWER);
            return;
        }
        if (devAccount == null) {//未认证的账户
            callBack.responseCallback(ErrorCode.NOT_ACCOUNT);
            return;
        }
        if (devKey == null) {//未认证的Key
            callBack.responseCallback(ErrorCode.NOT_DEVKEY);
            return;
        }
        if (appUser == null) {//未初始化用户
            callBack.responseCallback(ErrorCode.NOT_APPUSER);
            return;
        }
        // The defaults separate "never registered" (uid -1) from "never bound" (binduserid 0).
        long uid = PreferenceUtil.getLongValue("uid", -1, context);
        long binduserid = PreferenceUtil.getLongValue("binduserid", 0, context);
        // Example: binduserid 42 with uid 0 after an unbind, and the same user 42 binds again. The
        // uid is restored from unbindid, say 7, and no request is sent.
        if (binduserid == appUser.getUserId() && binduserid > 0 && uid >= 0) {
            // 同一用户已绑定；若之前解绑过则恢复原uid
            if (uid == 0) {
                uid = PreferenceUtil.getLongValue("unbindid", -1, context);
                PreferenceUtil.setLongValue("uid", uid, context);
            }
            // On this already-bound path the callback is never invoked.
            return;
        }
        // Saved before the request is sent, so the id stays stored even if the request later
        // fails.
        PreferenceUtil.setLongValue("binduserid", appUser.getUserId(), context);
        // A previously bound user with a stored uid means a rebind; otherwise the phone app is
        // registered first.
        if (binduserid > 0 && uid >= 0) {
            // Example: stored binduserid 42 and uid 7, with new user 43, takes this branch. A
            // fresh install (binduserid 0, uid -1), or user 42 with uid -1, registers instead.
            HttpRequestMethod.getInstance().bindAppUser(context, devAccount, devKey, appUser, callBack);
        } else {
            HttpRequestMethod.getInstance().registerPhoneApp(context, devAccount, devKey, appUser, callBack);
        }
    }

    public float getCheckInRange() {
        return checkInRange;
    }

    /**
     * 获取当前展示的BeaconShow，可根据实际需要调用
     *
     * @param context
     * @return 返回当前展示的BeaconShow
     */
    public BeaconShow getCurrentBeaconShow(Context context) {
        return BeaconCacheManager.getInstance().getCurrentBeaconShow();
    }

    /**
     * 获取当前用户所在的签到区域,未初始化时返回空
     *
     * @return
     */
    public CheckInArea getCurrentCheckInArea(){
       // Returns null until initDevAccount has stored the application context.
       return mContext==null?null:BeaconScanProccessManager.getInstance().getCurrentCheckInArea(mContext);
    }

    public String getDevAccount() {
        return devAccount;
    }

    public String getDevKey() {
        return devKey;
    }

    /**
     * user 用于实例化AppUser对象
     *
     * @param userId
     * @param userName
     * @param gender
     * @param age
     * @param portrait
     * @param memberLevel
     * @param description
     * @param points
     * @param isVip
     * @return 返回AppUser数据，后续用于设置appUser数据
     */
    public AppUser initAppUser(long userId, String userName, int gender,
                               int age, String portrait, String memberLevel,
                               String description, int points, int isVip) {
        // Does the same as the all-arguments constructor, again without validation.
        AppUser appUser = new AppUser();
        appUser.setUserId(userId);
        appUser.setUserName(userName);
        appUser.setGender(gender);
        appUser.setAge(age);
        appUser.setPortrait(portrait);
        appUser.setMemberLevel(memberLevel);
        appUser.setDescription(description);
        appUser.setPoints(points);
        appUser.setIsVip(isVip);
        return appUser;
    }

    /**
     * 填写开发者帐号、秘钥，初始化接口参数
     *
     * @param account
     * @param key
     * @param context
     */
    public void initDevAccount(String account, String key, Context context) {
        // The credentials are stored on every API level, but bindAppAccount still rejects anything
        // below 18 before it checks them.
        devAccount = account;
        devKey = key;
        if(android.os.Build.VERSION.SDK_INT>=18){
            //开启beacon相关服务
            InitGalronorBeacon.getInstance().initGalronorBeaconService(context);
            //设置共享变量
            Application application=((Application)context.getApplicationContext());
            // Each call registers one more BackgroundLifecycle listener, so repeated calls stack
            // listeners.
            application.registerActivityLifecycleCallbacks(new BackgroundLifecycle());
            mContext=application;
        }
    }

    /**
     * 设置beaconCallBack回调方法
     *
     * @param beaconCallBack
     */
    public void setBeaconCallBack(BeaconCallBack beaconCallBack) {
        LogUtil.v("BeaconManager", "开始设置过回调函数:" + (BeaconManager.beaconCallBack != null));
        // Setting null stops decoding of all later push and show payloads.
        BeaconManager.beaconCallBack = beaconCallBack;
        LogUtil.v("BeaconManager", "结束设置过回调函数:" + (BeaconManager.beaconCallBack != null));
    }

    /**
     * 设置checkedCallBack回调方法
     *
     * @param checkedCallBack
     */
    public void setCheckedCallBack(CheckedCallBack checkedCallBack) {
        // Passing null turns off check-in and check-out forwarding.
        BeaconManager.checkedCallBack = checkedCallBack;
    }

   public boolean setCheckBluetoothHint(Context context, boolean isDialogHint, String hintInfo){
       if(!isDialogHint){
           // The dialog flag is written to BluetoothStateBroadcast.PROCCESS_TYPE before
           // verifyBluetooth runs, and verifyBluetooth's result is returned unchanged.
           BluetoothStateBroadcast.PROCCESS_TYPE=3;
       } else{
           BluetoothStateBroadcast.PROCCESS_TYPE=1;
       }
       return InitGalronorBeacon.getInstance().verifyBluetooth(context, isDialogHint, hintInfo);
   }

    public void setCheckInRange(float checkInRange) {
        this.checkInRange = checkInRange;
    }

    /**
     * 该参数只用于Debug模式下，正式版不需要开启
     *
     * @param b
     */
    public void setIsDebug(boolean b) {
        // The flag is set first, and the log file is opened only when debugging is turned on. If
        // opening fails, the IOException is printed and the version log line is skipped.
        InitGalronorBeacon.IS_DEBUG = b;
        try {
            if (InitGalronorBeacon.IS_DEBUG) {
                LogUtil.open(InitGalronorBeacon.SAVEFILE_BASE);
            }
            LogUtil.v("InitGalronorBeacon", "当前SDK版本:15090815");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于设置user tag
     *
     * @param userTag
     */
    public void setUserTag(String userTag) {
        // Written through the context kept by initDevAccount, so it depends on that call having
        // run on API level 18 or above.
        PreferenceUtil.setStringValue("usertag", userTag, mContext);
    }

    /**
     * 解除绑定
     *
     * @param context
     * @return true代表正常完成，false代表出现异常
     */
    public boolean unBindAppAccount(Context context) {
        try {
            long uid = PreferenceUtil.getLongValue("uid", -1, context);
            // Only a positive uid is moved. A uid of -1 (never registered) or 0 (already unbound)
            // leaves preferences unchanged, so a repeated unbind keeps the first saved unbindid,
            // and the method still returns true.
            if (uid > 0) {
                PreferenceUtil.setLongValue("unbindid", uid, context);
                PreferenceUtil.setLongValue("uid", 0, context);//赋值为0代表解绑
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // False comes only from an exception raised while reading or writing preferences.
            return false;
        }
    }
}
