/*
 * Runtime lookups against Android resources and the ActivityManager. It finds resource ids by name
 * and checks running services, recent and running tasks, and process importance. Each method reads
 * the state once per call and keeps nothing.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class SystemUtil {
    private static String TAG = SystemUtil.class.getSimpleName();

    /**
     * Resolves a string resource by name at runtime. An unknown name gives id 0, and getString
     * then throws Resources.NotFoundException.
     */
    public static String getResString(Context context, String redId) {
        int res = context.getResources().getIdentifier(redId, "string", context.getPackageName());
        String name = context.getString(res);
        return name;
    }

    /**
     * Returns 0 when no drawable has that name, so callers must check the id before using it.
     */
    public static int getIdByResourceName(Context context, String resName) {
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return resId;
    }

    /**
     * Does the same string lookup as getResString but returns the id, which is 0 when the name is
     * unknown.
     */
    public static int getResId(Context context, String redId) {
        int resId = context.getResources().getIdentifier(redId, "string", context.getPackageName());
        return resId;
    }

    /**
     * Returns true as soon as any of up to 1000 running services has exactly this class name. An
     * empty list returns false.
     */
    public static boolean isServiceRunning(String className, Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(1000);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Looks only at the first recent task and returns true when the text form of its base intent
     * contains the package name.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RecentTaskInfo> appTask = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
        if (appTask == null || appTask.isEmpty()) {
            return false;
        }
        return appTask.get(0).baseIntent.toString().contains(packageName);

    }


    /**
     * Compares the full class name of the first running task's top activity with cmdName. No tasks
     * gives false.
     */
    public static boolean isTopActivity(String cmdName, Context context) {
        Log.i(TAG, "current cmdName:" + cmdName);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
        String cmpNameTemp = null;

        if (null != runningTaskInfos && !runningTaskInfos.isEmpty()) {
            cmpNameTemp = (runningTaskInfos.get(0).topActivity).getClassName();
            Log.i(TAG, "current activity:" + cmpNameTemp);
        }

        if (null == cmpNameTemp) {
            return false;
        }

        return cmpNameTemp.equals(cmdName);
    }

    /**
     * Returns true only when a running process whose name equals packageName has
     * IMPORTANCE_FOREGROUND, so true means that process is in the foreground.
     */
    public static boolean isActivityBackground(String packageName, Context mContext) {

        boolean isBackground = false;
        ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appInfoList = am.getRunningAppProcesses();
        if (appInfoList.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appinfo : appInfoList) {
            if ((appinfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    && (appinfo.processName.equals(packageName))) {
                isBackground = true;
                break;
            }

        }

        return isBackground;
    }
}
