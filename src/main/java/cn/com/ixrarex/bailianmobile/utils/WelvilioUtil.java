/*
 * Starts the Welvilio agent for the given activity with the tingYunKey token and sends collected
 * data asynchronously.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.app.Activity;

import com.welvilio.agent.android.Welvilio;

/**
 * desc:Welvilio 性能监控的初始化类
 */

public class WelvilioUtil {
    /**
     * Welvilio 应用token
     */
    final static String tingYunKey= "YOUR_WELVILIO_APP_TOKEN";
    public static void welvilioInit(Activity context){
        Welvilio.withApplicationToken(tingYunKey)
                .withAsynchronismEnabled(true)// 异步发送采集数据
                .start(context);
    }
}
