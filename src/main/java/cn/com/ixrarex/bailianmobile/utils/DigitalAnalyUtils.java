/*
 * Shared store for analytics context values: the source page location experiment id, content id
 * and type, the app version name, the market tag, and the current and source page URLs.
 * getInstance returns one eagerly created instance, and the private constructor allows no other,
 * so every caller reads what the last setter wrote. Fields start null, and the accessors do no
 * checks or synchronization.
 */
package cn.com.ixrarex.bailianmobile.utils;

public class DigitalAnalyUtils {

    /**
     * Created when the class is initialized, so getInstance never returns null and needs no lazy
     * check.
     */
    private  static DigitalAnalyUtils utils = new DigitalAnalyUtils() ;
    /*栏位或版块实验ID*/
    private String SourcePageLocationID;
    /*栏位或版块实验內容ID*/
    private String SourcePageLocationContentID;
    /*栏位或版块实验內容的类型*/
    private String SourcePageLocationType;
    //当前应用版本名称
    private String versionName;
    //应用市场标识
    private String APPMarket;
    //统计渠道编码+不带参数的页面URL
    private String CurrentPagePureURL;
    //来源统计渠道编码+不带参数的页面URL
    private String SourcepagePureURL;


    private DigitalAnalyUtils(){
    }
    public static DigitalAnalyUtils getInstance(){
        return utils;
    }


    public String getSourcePageLocationID() {
        return SourcePageLocationID;
    }

    public void setSourcePageLocationID(String sourcePageLocationID) {
        SourcePageLocationID = sourcePageLocationID;
    }

    public String getSourcePageLocationContentID() {
        return SourcePageLocationContentID;
    }

    public void setSourcePageLocationContentID(String sourcePageLocationContentID) {
        SourcePageLocationContentID = sourcePageLocationContentID;
    }

    public String getSourcePageLocationType() {
        return SourcePageLocationType;
    }

    public void setSourcePageLocationType(String sourcePageLocationType) {
        SourcePageLocationType = sourcePageLocationType;
    }

    public String getCurrentPagePureURL() {
        return CurrentPagePureURL;
    }

    public void setCurrentPagePureURL(String currentPagePureURL) {
        CurrentPagePureURL = currentPagePureURL;
    }

    public String getSourcepagePureURL() {
        return SourcepagePureURL;
    }

    public void setSourcepagePureURL(String sourcepagePureURL) {
        SourcepagePureURL = sourcepagePureURL;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAPPMarket() {
        return APPMarket;
    }

    public void setAPPMarket(String aPPMarket) {
        this.APPMarket = aPPMarket;
    }
}
