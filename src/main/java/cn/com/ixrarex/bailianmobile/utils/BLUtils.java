/*
 * Static helpers shared across the app. Two methods size a ListView or GridView to fit its content
 * by measuring the adapter's views. saveReponseString calls writeFile, which uses makeFolders and
 * getFolderName, to write text to external storage. The rest page a list, log long text in chunks,
 * format percentages, mask names and phone numbers, map promotion rule codes to labels, throttle
 * clicks and read manifest meta-data. Only isFastClick keeps state, in lastClickTime.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.ixrarex.data.entity.BLHomeHotGoods;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BLUtils {

    public BLUtils(){
    }


    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // When there is no adapter or no items, the current layout height is kept.
        if (listAdapter != null && listAdapter.getCount() != 0) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // A zero UNSPECIFIED spec lets each item report its full preferred size, with no
                // width or height limit.
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                listItem.measure(w, h);  // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count minus one: three rows of 100 px with a 2
            // px divider give 304.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    public static int setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        int girdViewHeight = 0;
        if (listAdapter != null) {
            // Starts from a fixed 30, which is added on top of the measured rows.
            int totalHeight = 30;
            int count ;
            // 按两列计算行数，至少一行
            if(Math.ceil(listAdapter.getCount()/2d) < 1){
                count = 1;
            }else {
                // Five items give ceil(2.5) = 3 rows.
                count = (int) Math.ceil(listAdapter.getCount()/2d);
            }

            // Only the first count items are measured, each standing for one row's height: for 5
            // items, items 0, 1 and 2.
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, gridView);
                if (listItem != null) {
                    // measure(0, 0) equals a zero UNSPECIFIED spec on both axes, because that spec
                    // encodes as 0.
                    listItem.measure(0,0);  // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight();  // 统计所有行的总高度
                }
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = totalHeight;
            gridView.setLayoutParams(params);
            girdViewHeight = params.height;
        }
        // 0 when the grid has no adapter; otherwise the height just applied.
        return girdViewHeight;
    }
    /**
     * Skips empty text and unmounted storage. writeFile gets append false, so each call replaces
     * the file at the storage root.
     */
    public static void saveReponseString(String str){
        if (!TextUtils.isEmpty(str) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String deiviceStrorage = Environment.getExternalStorageDirectory()+File.separator+"IxraRexReponseData.txt";
            writeFile(deiviceStrorage,str,false);
        }
    }
    /**
     * filname is joined to the storage root as given, so a name containing separators lands in a
     * subfolder, which writeFile creates.
     */
    public static void saveReponseString(String str,String filname){
        if (!TextUtils.isEmpty(str) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String deiviceStrorage = Environment.getExternalStorageDirectory()+File.separator+filname;
            writeFile(deiviceStrorage,str,false);
        }
    }
    /**
     * Writes content followed by one line separator. Returns true only when the write, the newline
     * and the flush all succeed; an IOException is swallowed and yields false.
     */
    public static boolean writeFile(String filePath,String content,boolean append){
        FileWriter fw = null;
        BufferedWriter bw = null;
        boolean flag = false;

        try {
            // Parent folders are created first so that FileWriter does not fail on a missing
            // directory. The boolean result is ignored.
            makeFolders(filePath);
            fw = new FileWriter(filePath,append);
            bw = new BufferedWriter(fw);
            bw.write(content);
            bw.newLine();
            bw.flush();
            flag = true;
        } catch (IOException e) {
        }finally {
            if(fw != null){
                try {
                    bw.close();
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
        return flag;
    }

    /**
     * Returns false for a bare file name with no separator and true when the folder already exists
     * as a directory; otherwise it returns whatever mkdirs reports.
     */
    public static boolean makeFolders(String filePath) {
        String folderName = getFolderName(filePath);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }

        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
    }

    public static String getFolderName(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        int filePosi = filePath.lastIndexOf(File.separator);
        // "/sdcard/a/b.txt" gives "/sdcard/a" and "b.txt" gives ""; null or empty input comes back
        // unchanged.
        return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
    }
    /**
     * Ceiling of num1/num2 for positive values: 7 and 3 give 3, and 6 and 3 give 2. A num2 of 0
     * throws ArithmeticException.
     */
    public static int ceilIntNum(int num1, int num2){
        if(num1%num2!=0){
            return num1/num2 + 1;
        }else {
            return num1/num2;
        }

    }

    public static List<BLHomeHotGoods> getDataByPage(List<BLHomeHotGoods> be, int limit, int page, int pageCount){
        List<BLHomeHotGoods> tempList = new ArrayList<BLHomeHotGoods>();
        // Copies indices 0 through page*pageCount-1, so be must hold at least page*pageCount items;
        // page 2 with pageCount 5 copies indices 0 to 9.
        if(page < limit)
        {
            for(int ii = 0; ii < page * pageCount; ii ++)
            {
                tempList.add(be.get(ii));
            }
        }else
        {
            // The caller's own list is returned, not a copy, so later changes to either list are
            // shared.
            tempList = be;

        }

        return tempList;
    }

    public static void show(String data) {
        String text = data.trim();
        int maxLength = 3000;
        int currentIndex = 0;
        // 分段输出，避免单条日志过长被截断
        while (currentIndex < text.length())
        {
            // Each chunk is a 3000-character slice of the trimmed text: 7000 characters are logged
            // as 0-2999, 3000-5999 and 6000-6999. Blank input logs nothing.
            int start = currentIndex;
            String curChunk;
            if(text.length() <= start+maxLength)
            {
                curChunk = text.substring(start);
            }
            else
            {
                curChunk = text.substring(start, start + maxLength);
            }
            currentIndex= currentIndex+maxLength;
            Log.i("data=", curChunk.trim());
        }

    }

    public static String perDoubleNums(int num1,int num2){
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后0位
        numberFormat.setMaximumFractionDigits(0);
        // num1 as a percentage of num2, computed in float with no fraction digits: 1 and 3 give
        // 33.33, shown as "33". The default locale's grouping applies, so 200 and 1 give "20,000"
        // in an English locale.
        String result = numberFormat.format((float) num1 / (float) num2 *100);
        return result;
    }

    public static String formatName(String realName){
        String name = "匿名用户";
        if(realName !=null && !realName.equals("") &&realName.length() >0){
            if (realName.length() == 1) {
                name = "***" + realName;
            }else if(realName.length() >1){
                // Keeps the first and last character: "abc" becomes "a***c", while a single
                // character "a" becomes "***a".
                name = realName.substring(0,1) + "***" + realName.substring(realName.length()-1,realName.length());
            }
        }
        return name;
    }
    public static String getRuleName(int ruleType){
        // Codes not listed, such as 3, fall back to the same label as 2.
        String ruleName = "折扣";
        switch (ruleType){
            case 1 :
                ruleName = "满减";
                break;
            case 2:
                ruleName = "折扣";
                break;
            case 4:
                ruleName = "返券";
                break;
            case 6:
                ruleName = "满赠";
                break;
            case 11:
                ruleName = "团购";
                break;
            case 12:
                ruleName = "抢购";
                break;
            case 13:
                ruleName = "闪购";
                break;
            case 14:
                ruleName = "秒杀";
                break;
            case 15:
                ruleName = "品牌特卖";
                break;
            case 19:
                ruleName = "全球购";
                break;
        }
        return ruleName;
    }
    public static String formatMobile(String mobile){
        String mobileHide ;
        if(!TextUtils.isEmpty(mobile)){
            // Keeps the first three and last four characters: "12345678901" becomes "123****8901".
            mobileHide= mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
        }else{
            mobileHide = "匿名用户";
        }
        return mobileHide;

    }

    private static long lastClickTime;

    /**
     * Returns true for any call within 2000 ms of the last accepted one, and only accepted calls
     * move lastClickTime. With a click accepted at 0, a click at 1500 is rejected and one at 2100
     * is accepted. synchronized keeps the check and the update together across threads.
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 获取AndroidManifest.xml application中的渠道信息（CHANNEL_NAME）
     */
    public static String getChannelName(Context context) {
        if (context == null) {
            return null;
        }
        String channel = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // metaData is only filled when GET_META_DATA is passed; without the flag the field
                // stays null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString gives null when the entry is missing or is not a
                        // string, so a numeric channel value reads as null.
                        channel = applicationInfo.metaData.getString("CHANNEL_NAME");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // null when the context, the package manager, the application info or the meta-data is
        // missing, or when the package lookup fails.
        return channel;
    }

    /**
     * 获取AndroidManifest.xml application中的Meta信息
     */
    public static String getAppMetaData(Context context, String name) {
        // The same lookup as getChannelName, but for any key; an empty name returns null at once.
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String data = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        data = applicationInfo.metaData.getString(name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

}
