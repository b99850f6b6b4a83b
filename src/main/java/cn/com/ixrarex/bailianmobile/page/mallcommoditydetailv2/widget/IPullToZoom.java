/*
 * Contract for pull-to-zoom views: exposes header, zoom and root views, applies styled attributes,
 * and reports header, parallax, enabled and zooming state.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    View getHeaderView();

    T getPullRootView();

    View getZoomView();

    void handleStyledAttributes(TypedArray typedArray);

    boolean isHideHeader();

    boolean isParallax();

    boolean isPullToZoomEnabled();

    boolean isZooming();
}
