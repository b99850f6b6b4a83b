/*
 * Holds three strings for one search text entry and implements Serializable, so instances can pass
 * through Java object serialization as long as the fields stay serializable types.
 */
package cn.com.ixrarex.data.entity;

import java.io.Serializable;

public class BLSearchText implements Serializable {
    private String showKeyWord;
    /**
     * Stored as text, not a number; a caller needing a count must parse it.
     */
    private String rowCount;
    private String proSellPoint;

    public String getShowKeyWord() {
        return showKeyWord;
    }

    public void setShowKeyWord(String showKeyWord) {
        this.showKeyWord = showKeyWord;
    }

    public String getRowCount() {
        return rowCount;
    }

    public void setRowCount(String rowCount) {
        this.rowCount = rowCount;
    }

    public String getProSellPoint() {
        return proSellPoint;
    }

    public void setProSellPoint(String proSellPoint) {
        this.proSellPoint = proSellPoint;
    }

    @Override
    public String toString() {
        return "BLSearchText [showKeyWord=" + showKeyWord + ", rowCount=" + rowCount + ", proSellPoint=" + proSellPoint
                + "]";
    }
}
