/*
 * Process-wide holder for global-buy category state. A lazily created single instance keeps the
 * classification list and the current category id, plus fixed catalog, shop and resource id
 * strings as public fields. Callers get it through getGlobalBuyUtil and share whatever list and id
 * were last set. The list stays null until setClassList is called.
 */
package cn.com.ixrarex.bailianmobile.utils;

import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.GlobalBuyClassificationEntity;

import java.util.List;

public class GlobalBuyUtil {
    private static GlobalBuyUtil globalBuyUtil;

    private List<GlobalBuyClassificationEntity> ClassList;

    public String TWOPAGE1_CATALOG = "9999112369";
    public String TWOPAGE2_CATALOG = "9999112370";
    public String TWOPAGE3_CATALOG = "9999112371";
    public String TWOPAGE4_CATALOG = "9999112412";
    public String HOMEPAGE_CATALOG = "9999112368";
    public String TWOPAGE1_SHOP = "9999112414";
    public String TWOPAGE2_SHOP = "9999112415";
    public String TWOPAGE3_SHOP = "9999112395";
    public String TWOPAGE4_SHOP = "9999112416";
    public String HOMEPAGE_SHOP = "9999112394";

    public String Resources_20160801 = "20160801";
    public String Resources_20160802 = "20160802";
    public String Resources_20160806 = "20160806";
    public String Resources_20160807 = "20160809";
    public String Resources_20160808 = "20160810";
    public String Resources_20160809 = "20160807";
    public String Resources_20160810 = "20160808";
    public String Resources_20160811 = "20160811";
    public String Resources_20160812 = "20160812";
    public String Resources_20160813 = "20160813";

    /**
     * Starts empty, so getNow_categoryid returns "" until the setter is called.
     */
    private String now_categoryid = "";

    public static GlobalBuyUtil getGlobalBuyUtil() {
        if (globalBuyUtil == null) {
            globalBuyUtil = new GlobalBuyUtil();
        }
        return globalBuyUtil;
    }

    public List<GlobalBuyClassificationEntity> getClassList() {
        return ClassList;
    }

    public void setClassList(List<GlobalBuyClassificationEntity> classList) {
        ClassList = classList;
    }

    public String getNow_categoryid() {
        return now_categoryid;
    }

    /**
     * Ids stored through this setter always start with 9999: "112369" becomes "9999112369", while
     * "9999112369" is kept unchanged.
     */
    public void setNow_categoryid(String now_categoryid) {
        if (now_categoryid.startsWith("9999")) {
            this.now_categoryid = now_categoryid;
        }
        else {
            this.now_categoryid = "9999" + now_categoryid;
        }
    }
}
