/*
 * Builds the treasure box list from two sources: a default list parsed from an asset XML file that
 * also carries a version number, and a list stored earlier as JSON in the disk cache under
 * "treasurebox". loadData parses the XML first, which sets the version field that isChange and
 * saveVersion read, so it must come before them. When the XML version is higher than the one kept
 * in SharedPreferences, the two lists are merged, the new version is saved and the merged list is
 * cached. Otherwise the cached list is returned, or the XML list when there is no cache.
 */
package cn.com.ixrarex.bailianmobile.page.TreasureBox;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.cache.BLSimpleCacheBlock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TreasureBoxManager {
    private Context mContext;

    private SharedPreferences sp;

    // xml默认Treasure Box
    public static String TREASURE_BOX_PATH = "treasure_box.xml";

    // SharedPreferences的名字
    public static String TREASURE_BOX_SP_NAME = "treasure_box";

    // 光百联id
    public static final String GUANG_BAI_LIAN = "13";

    // 回到百联id
    public static final String BAI_LIAN_TO_HOME = "17";

    // 我的账单id
    public static final String MY_BILL = "21";

    // 标签版本号
    private String version;

    public TreasureBoxManager(Context cxt) {
        mContext = cxt;
        sp = cxt.getSharedPreferences(TREASURE_BOX_SP_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 加载Treasure Box数据；版本升级时合并的结果写回磁盘缓存（与 TreasureBoxPage 同一键）
     */
    public List<TreasureBoxItem> loadData() {
        List<TreasureBoxItem> temp = new ArrayList<TreasureBoxItem>();
        List<TreasureBoxItem> fromXML = loadDefaultData();
        List<TreasureBoxItem> fromDisk = loadDataFromCach();

        // An unreadable or malformed XML asset makes loadData return null, whatever the cache
        // holds.
        if (fromXML == null) {
            fromXML = null;
        } else if (fromDisk == null) {
            System.out.println("磁盘缓存为空");
        } else if (!isChange()) {
            System.out.println("没有变化");
            fromXML = fromDisk;
        } else {
            // The new version is stored before the merge, and the merged list is cached below, so
            // the next launch takes it.
            saveVersion();
            // Cached items keep their order and are matched through the title map. Change "0"
            // keeps the cached copy, "1" takes the XML copy, and any other value drops the item.
            // Unmatched cached items are dropped, and unmatched XML items are appended. Example:
            // cache [A,B,C] and XML [A(0),B(1),D] give [cached A, XML B, D].
            HashMap<String, TreasureBoxItem> map = prepareData(fromXML);
            for (TreasureBoxItem item : fromDisk) {
                TreasureBoxItem item_t = map.get(item.getTitle());
                if (item_t != null) {
                    // getChange() must not be null here, so every matched XML item needs a change
                    // element.
                    if (item_t.getChange().equals("0")) {
                        temp.add(item);
                    } else if (item_t.getChange().equals("1")) {
                        temp.add(item_t);
                    }
                    // Removing matched XML items leaves only new ones for the append below.
                    fromXML.remove(item_t);
                }
            }
            System.out.println("xml长度" + fromXML.size());
            if (fromXML.size() > 0) {
                temp.addAll(fromXML);
            }
            fromXML = temp;
            // Written under the same key and "disk" type that loadDataFromCach reads.
            BLCacheManager.instance().cacheData("treasurebox", "", null,
                    new Gson().toJson(fromXML, new TypeToken<List<TreasureBoxItem>>() {
                    }.getType()), "disk", 0);
        }
        return fromXML;
    }

    /**
     * 从磁盘缓存加载数据
     */
    private List<TreasureBoxItem> loadDataFromCach() {
        BLSimpleCacheBlock block = BLCacheManager.instance().fetchCache(
                "treasurebox", "", "disk");
        // Gives null when there is no block, no raw text, or JSON that parses to null. Malformed
        // JSON throws from fromJson and is not caught here.
        if (block != null && block.getRaw() != null) {
            String raw = block.getRaw();
            Gson gson = new Gson();
            List<TreasureBoxItem> list = gson.fromJson(raw,
                    new TypeToken<List<TreasureBoxItem>>() {
                    }.getType());
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * 从默认的xml读取数据
     */
    private List<TreasureBoxItem> loadDefaultData() {
        List<TreasureBoxItem> data = new ArrayList<TreasureBoxItem>();
        TreasureBoxItem item = null;
        try {
            InputStream input = mContext.getAssets()
                    .open(TREASURE_BOX_PATH);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(input, "utf-8");

            int eventType = xpp.getEventType();

            // Child tags fill the current item only between <item> and </item>; the item is added
            // to the list at its end tag. <version> is read wherever it appears. nextText moves
            // the parser to the element's end tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("item")) {
                            item = new TreasureBoxItem();
                        } else if (xpp.getName().equals("id")
                                && item != null) {
                            item.setId((xpp.nextText()));
                        } else if (xpp.getName().equals("icon")
                                && item != null) {
                            item.setmIcon(xpp.nextText());
                        } else if (xpp.getName().equals("title")
                                && item != null) {
                            item.setmTitle(xpp.nextText());
                        } else if (xpp.getName().equals("desc")
                                && item != null) {
                            item.setmDescription(xpp.nextText());
                        } else if (xpp.getName().equals("change")
                                && item != null) {
                            item.setChange(xpp.nextText());
                        } else if (xpp.getName().equals("version")) {
                            version = xpp.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("item")
                                && item != null) {
                            data.add(item);
                            item = null;
                        }
                        break;
                }
                eventType = xpp.next();
            }
            input.close();
            System.out.println("[xml data size]" + data.size());
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断xml标签版本号是否变化
     */
    private boolean isChange() {
        // A missing stored value counts as "0". A missing or non-numeric XML version makes
        // parseInt throw. Example: stored "3" and XML "4" give true; equal values give false.
        int pre = Integer.parseInt(sp.getString("version", "0"));
        int now = Integer.parseInt(version);
        return now > pre;
    }

    private HashMap<String, TreasureBoxItem> prepareData(
            List<TreasureBoxItem> fromXML) {
        HashMap<String, TreasureBoxItem> map = new HashMap<>();
        for (TreasureBoxItem item : fromXML) {
            // With duplicate titles, the map holds only the last one in XML order.
            map.put(item.getmTitle(), item);
        }
        return map;
    }

    /**
     * 保存本次xml数据版本号
     */
    private void saveVersion() {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("version", version);
        // commit writes synchronously.
        ed.commit();
    }
}
