/*
 * Builds page-view events and hands them to DigitalAnalytics.firePageview. The Activity overloads
 * without a params array build a fixed-position array. They take the member id from AppContext and
 * the market, version and source-page fields from the DigitalAnalyUtils singleton. The String[]
 * overloads pass an array the caller built straight through. The source fields are read when the
 * call is made, so callers must set them on DigitalAnalyUtils before calling uploadTag.
 */
package cn.com.ixrarex.bailianmobile.view;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;

import com.digitalanalytics.api.DigitalAnalytics;

/**
 * DigitalAnalytics 页面上报工具类
 */
public class DigitalAnalyticsCommon {
    /**
     * 上报页面访问，附带应用商店、版本号、用户ID及来源页面等信息
     * @param act
     * @param pageName
     * @param pageType
     */
    public static void uploadTag(Activity act, String pageName, String pageType)
    {
        //判断用户是否登陆，如果登陆添加用户ID，否则为空
        String Login = "";
        // The member id is filled only when logged in; otherwise the slot holds an empty string,
        // not null.
        if(AppContext.getInstance().isLogin())
            Login = AppContext.getInstance().getUserInfo().getMember_id();

        DigitalAnalyUtils analyUtils = DigitalAnalyUtils.getInstance();
        // Each slot has a fixed position across its 16 entries: 5 market, 6 platform, 7 version, 9
        // member id, 10 and 11 source and current page URL, 12 and 13 location and content id, 15
        // location type. Slots 0 to 4, 8 and 14 stay empty.
        String[] views = new String[] {
                "",
                "",
                "",
                "",
                "",
                // 应用商店
                analyUtils.getAPPMarket(),
                // 平台
                "Android",
                // 版本号
                analyUtils.getVersionName(),
                "",
                Login,
                //SourcepagePureURL,CurrentPagePureURL,SourcePageLocationID，SourcePageLocationContentID,"",SourcePageLocationType
                analyUtils.getSourcepagePureURL(),
                analyUtils.getCurrentPagePureURL(),
                analyUtils.getSourcePageLocationID(),
                analyUtils.getSourcePageLocationContentID(),
                "",
                analyUtils.getSourcePageLocationType()};

        // The third and fourth arguments are empty and the last is null; the next overload differs
        // only in the third argument.
        DigitalAnalytics.firePageview(pageName, pageType, "", "", views, null);
    }

    /**
     * Builds the same 16-slot array as the overload above but passes operateSystem as the third
     * argument of firePageview.
     */
    public static void uploadTag(Activity act, String pageName, String pageType, String operateSystem){
        //判断用户是否登陆，如果登陆添加用户ID，否则为空
        String Login = "";
        if(AppContext.getInstance().isLogin())
            Login = AppContext.getInstance().getUserInfo().getMember_id();

        DigitalAnalyUtils analyUtils = DigitalAnalyUtils.getInstance();
        String[] views = new String[] {
                "",
                "",
                "",
                "",
                "",
                // 应用商店
                analyUtils.getAPPMarket(),
                // 平台
                "Android",
                // 版本号
                analyUtils.getVersionName(),
                "",
                Login,
                //SourcepagePureURL,CurrentPagePureURL,SourcePageLocationID，SourcePageLocationContentID,"",SourcePageLocationType
                analyUtils.getSourcepagePureURL(),
                analyUtils.getCurrentPagePureURL(),
                analyUtils.getSourcePageLocationID(),
                analyUtils.getSourcePageLocationContentID(),
                "",
                analyUtils.getSourcePageLocationType()};

        DigitalAnalytics.firePageview(pageName, pageType, operateSystem, "", views, null);
    }

    /**
     * The caller's array is sent unchanged; no login or source-page data is added here.
     */
    public static void uploadTag(String pageName, String pageType, String[] strarr){
        DigitalAnalytics.firePageview(pageName, pageType, "", "", strarr, null);
    }

    public static void uploadTag(String pageName, String pageType, String operationSystem, String[] strarr){
        DigitalAnalytics.firePageview(pageName, pageType, operationSystem, "", strarr, null);
    }

    /**
     * 上报页面访问，附带用户ID、应用版本号及额外参数
     * @param act
     * @param pageName
     * @param pageType
     * @param params
     */
    public static void uploadTag(Activity act, String pageName, String pageType, String[] params)
    {
        // Only the package lookup throws the checked exception; if it does, the stack trace is
        // printed and no event is fired.
        try {
            //如果登陆添加用户ID
            String[] views = new String[1];
            // The array has a single slot, which stays null when the user is not logged in.
            if(AppContext.getInstance().isLogin())
                views[0] = AppContext.getInstance().getUserInfo().getMember_id();

            // The version comes from the package manager, not from DigitalAnalyUtils. It goes in
            // as the fourth argument, with "Android" as the third and params as the last, which
            // every other overload leaves null.
            String version = act.getApplicationContext().getPackageManager()
                    .getPackageInfo(act.getPackageName(), 0).versionName;

            DigitalAnalytics.firePageview(pageName, pageType, "Android", version, views, params);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every firePageview argument except the last comes from the caller; the last is null.
     */
    public static void uploadTag(String pageName, String pageType, String operationSystem, String version, String[] strarr){
        DigitalAnalytics.firePageview(pageName, pageType, operationSystem, version, strarr, null);
    }
}
