/*
 * Gathers a static description of the device and app for the reporting protocol. The two-argument
 * constructor reads the OS and app versions, partner id, brand, model, screen size and a device
 * identifier. collect() then adds the CPU model, instruction set, hardware, root flag and
 * language, and buildProto() copies every field into a PBSDKData.DeviceInfo builder. Fields start
 * as empty strings or false and are sent that way until they are filled, so collect() has to run
 * before buildProto() for the CPU, root and language values to appear. ProtoHeaderBuilder reads
 * the identifier through getImei().
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import welvilio.log.LogFactory;
import welvilio.log.Logger;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public final class DeviceInfo {

    private String osVersion = "";
    private String appVersion = "";
    private String imeiOrMeid = "";
    private String brandName = "";
    private String model = "";
    private String cpuModel = "";
    private String cpuInstructionSet = "";
    private String cpuHardware = "";
    private boolean isRoot = false;
    private String displaySize = "";
    private String language = "";
    private String partnerId = "";
    /**
     * Only the two-argument constructor sets this. With the no-argument constructor it stays null,
     * so collect() fills the CPU and root fields, then fails at the language lookup, and its catch
     * logs that failure.
     */
    private Context context = null;
    private Logger logger = LogFactory.getLogger();

    public DeviceInfo() {
    }

    public DeviceInfo(Context context2, AgentInfo agentInfo) {
        context = context2;
        // 获取操作系统版本
        osVersion = Build.VERSION.RELEASE;

        // 获取应用版本
        appVersion = AgentInfo.getAppInfo().getAppVersion();

        // 获取厂商-渠道
        partnerId = agentInfo.getAppConfig().getPartnerId();

        // 获取手机的自定义品牌和手机型号
        brandName = Build.BRAND;
        model = Build.MODEL;

        // 获取长宽信息
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height are joined with "*", so 1080 and 1920 give "1080*1920".
        displaySize = display.getWidth() + "*" + display.getHeight();

        // 获取手机的唯一标识 (API 29+ refuses it to ordinary apps with a SecurityException)
        try {
            // This is the first source for the identifier. If the call throws, the field keeps its
            // initial empty string; the call can also return null, and the next check handles that
            // case.
            imeiOrMeid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            logger.error("WelvilioGetIMEI", e);
        }

        // 尝试读取系统属性 ro.serialno
        if (imeiOrMeid == null || imeiOrMeid.length() == 0) {
            try {
                Class<?> systemPropertiesClz = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClz.getMethod("get", new Class[]{String.class});
                imeiOrMeid = (String) getMethod.invoke(null, new Object[]{"ro.serialno"});
            } catch (Exception e) {
                logger.error("WelvilioGetIMEI", e);
            }
        }

        // 唯一标识为空时，尝试使用 android_id
        if (imeiOrMeid == null || imeiOrMeid.length() == 0) {
            // This is the last fallback, and its result is kept as is with no further check.
            imeiOrMeid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * 返回 CPU 型号
     */
    private String readCpuModel() {
        // Returns "" when /proc/cpuinfo can't be read or no matching line is found. An IOException
        // is logged here.
        String cpuModel = "";
        try {
            // ABI strings such as "armeabi-v7a" or "arm64-v8a" take this branch.
            if (Build.CPU_ABI.trim().toLowerCase().contains("arm")) {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr, 8192);
                String tmpString = "";
                String[] strsArray = null;
                tmpString = br.readLine();
                if (null != tmpString) {
                    // Only the first line is used. It is split on whitespace and the tokens from
                    // index 2 on are joined, each followed by a space, so "Processor : AArch64 rev
                    // 4" yields "AArch64 rev 4 " with a trailing space.
                    strsArray = tmpString.split("\\s+");
                    for (int i = 2; i < strsArray.length; i++) {
                        cpuModel += strsArray[i] + " ";
                    }
                }
                br.close();
                fr.close();
            } else {
                FileReader fr = new FileReader("/proc/cpuinfo");
                BufferedReader br = new BufferedReader(fr, 8192);

                String textLine;
                int ix = 0;
                while ((textLine = br.readLine()) != null) {
                    // Scans at most the first 10 lines and stops at the first blank line.
                    if (textLine.length() <= 0 || ++ix > 10) break;
                    String[] textItems = textLine.split(":");
                    // A line with no colon leaves textItems with one element. The resulting
                    // ArrayIndexOutOfBoundsException is not an IOException, so it escapes to
                    // collect()'s catch.
                    if (textItems[1].trim().toLowerCase().startsWith("intel")) {
                        // The value is stored untrimmed and keeps any space that followed the
                        // colon.
                        cpuModel = textItems[1];
                        break;
                    }
                }

                br.close();
                fr.close();
            }
        } catch (IOException e) {
            logger.error("BRSDK-DI", e);
        }
        return cpuModel;
    }

    /**
     * 判断有无 root 权限
     */
    private boolean checkRoot() {
        boolean isRoot = false;

        try {
            // Root is reported when an su binary exists at either of two fixed paths; nothing else
            // is checked.
            if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
                isRoot = true;
            }
        } catch (Exception e) {
            logger.error("BRSDK-DI", e);
        }

        return isRoot;
    }

    // 收集设备信息
    public final void collect() {

        // One catch covers every step, so an exception stops the remaining assignments and leaves
        // those fields at their previous values.
        try {
            // 获取 CPU 型号
            cpuModel = readCpuModel();

            // 获取 CPU 指令集
            cpuInstructionSet = Build.CPU_ABI;

            // 获取 CPU 硬件
            cpuHardware = Build.HARDWARE;

            // 判断 ROOT
            isRoot = checkRoot();

            // 获取系统语言
            language = context.getResources().getConfiguration().locale.getLanguage();

        } catch (Exception e) {
            logger.error("BRSDK-DI", e);
        }
    }

    public final String getImei() {
        return imeiOrMeid;
    }

    public final PBSDKData.DeviceInfo.Builder buildProto() {
        PBSDKData.DeviceInfo.Builder deviceInfoBuilder = PBSDKData.DeviceInfo.newBuilder();

        deviceInfoBuilder.setOsVersion(osVersion);
        deviceInfoBuilder.setAppVersion(appVersion);
        deviceInfoBuilder.setPartnerId(partnerId);
        deviceInfoBuilder.setBandName(brandName);
        deviceInfoBuilder.setImeiMeid(imeiOrMeid);
        deviceInfoBuilder.setModel(model);
        deviceInfoBuilder.setCpuModel(cpuModel);
        deviceInfoBuilder.setCpuInstructionSet(cpuInstructionSet);
        deviceInfoBuilder.setCpuHardware(cpuHardware);
        deviceInfoBuilder.setIsRoot(isRoot);
        deviceInfoBuilder.setDisplaySize(displaySize);
        deviceInfoBuilder.setLanguage(language);

        // The logged text includes the device identifier.
        if (Welvilio.debugEnabled) {
            logger.debug(toString());
        }

        return deviceInfoBuilder;
    }

    @Override
    public final String toString() {
        return "DeviceInfo { " +
                "osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", imeiOrMeid='" + imeiOrMeid + '\'' +
                ", bandName='" + brandName + '\'' +
                ", model='" + model + '\'' +
                ", cpuModel='" + cpuModel + '\'' +
                ", cpuIS='" + cpuInstructionSet + '\'' +
                ", cpuVendor='" + cpuHardware + '\'' +
                ", language='" + language + '\'' +
                ", displaySize='" + displaySize + '\'' +
                ", isRoot='" + isRoot + '\'' +
                " }";
    }
}
