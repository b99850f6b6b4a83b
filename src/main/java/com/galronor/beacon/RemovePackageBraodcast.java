/*
 * Reacts to a package being uninstalled. If the removed package is the one recorded as running the
 * beacon service, this app records itself as the runner and starts the service. Whether or not
 * that happens, any AppManager entry stored for the removed package is deleted and the scan
 * manager reloads its configuration.
 */
package com.galronor.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galronor.beacon.database.AppManagerDatabaseAgent;
import com.galronor.beacon.util.PreferenceUtil;

/**
 * 应用卸载通知
 */
public class RemovePackageBraodcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // getSchemeSpecificPart of the data URI gives the bare package name of the removed
        // application.
        if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            // 读取包名 - 卸载的
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName != null) {
                // 读取当前服务所在包名
                String currentPackageName = PreferenceUtil.getStringValue("current_runpackage", "", context).replace("package:", "");
                // 当前包卸载
                if (!InitGalronorBeacon.getInstance().isInstallByPackageName(context, currentPackageName) && !currentPackageName.trim().equals("") && currentPackageName.equalsIgnoreCase(packageName)) {
                    // For an ordered broadcast this keeps lower-priority receivers from getting
                    // it. The takeover happens only when the recorded package is non-blank, is no
                    // longer installed and equals the removed one.
                    abortBroadcast();
                    PreferenceUtil.setBooleanValue("isstartservice", true, context);
                    PreferenceUtil.setStringValue("current_runpackage", context.getPackageName(), context);
                    // 初始化服务
                    InitGalronorBeacon.getInstance().initGalronorBeaconService(context.getApplicationContext());
                }
                // 卸载的包存在AppManager数据时将其清除
                if (AppManagerDatabaseAgent.getInstance(context).findAppManagerByAppId(packageName) != null) {
                    // 指定包删除AppManager
                    AppManagerDatabaseAgent.getInstance(context).removeAppManager(packageName);
                    // 重新读取配置数据
                    BeaconScanProccessManager.getInstance().reReadAppManagerAll(context);
                }

            }
        }
    }
}
