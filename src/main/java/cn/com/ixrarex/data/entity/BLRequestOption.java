/*
 * Carries per-request options, a BLCacheOption and a background flag, both marked @Expose for
 * Gson; background defaults to false and cache stays null until set, so readers must handle a
 * missing cache option.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

public class BLRequestOption {
    @Expose
    private BLCacheOption cache;
    @Expose
    private boolean background;

    public BLCacheOption getCache() {
        return cache;
    }

    public void setCache(BLCacheOption cache) {
        this.cache = cache;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
