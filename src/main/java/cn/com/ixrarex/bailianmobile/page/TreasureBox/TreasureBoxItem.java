package cn.com.ixrarex.bailianmobile.page.TreasureBox;

/**
 * 百宝箱中的一个工具（assets 的 treasure_box.xml 中的一个 item，或磁盘缓存里用户排过序的一项）。
 * 缓存以 Gson 读写本类，字段名即缓存 JSON 的键。
 */
public class TreasureBoxItem {

    /** 工具 id（数字文本），如 "13" 光百联、"21" 我的账单 */
    private String id;

    /** 图标的 drawable 名 */
    private String mIcon;

    /** 标题 */
    private String mTitle;

    /** 点击后打开的页面 id（router.plist） */
    private String mDescription;

    /** 配置版本升级时："0" 保留缓存中的该项，"1" 用配置中的该项替换 */
    private String change;

    /** 在拖拽网格中占的列数 */
    private int spans = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public int getSpans() {
        return spans;
    }
}
