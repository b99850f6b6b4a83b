/*
 * Supplies a boolean flag that Myframe polls when intercepting touches.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

public interface IsClick {
    public boolean getIsClick();
}
