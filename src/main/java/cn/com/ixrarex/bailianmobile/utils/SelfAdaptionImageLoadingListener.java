/*
 * Image-loading listener that, once a bitmap has loaded, resizes the target view to a width of
 * WindowWidth times Proportion and a height that keeps the bitmap's aspect ratio. Only
 * onLoadingComplete does any work; the start, failure and cancel callbacks are empty. Failedid is
 * only stored and exposed through its getter and setter.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * <p>按窗口宽度等比缩放，自适应图片大小</p>
 */
public class SelfAdaptionImageLoadingListener implements ImageLoadingListener {

    private int   WindowWidth;
    /**
     * Defaults to 1, so the single-argument constructor makes the view exactly as wide as the
     * given window width.
     */
    private float Proportion = 1.0f;
    private int   Failedid   = R.drawable.icon_banner_expect;

    public SelfAdaptionImageLoadingListener(int windowWidth) {
        this.WindowWidth = windowWidth;
    }

    public SelfAdaptionImageLoadingListener(int windowWidth, float proportion) {
        this.WindowWidth = windowWidth;
        this.Proportion = proportion;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
        // The view must be an ImageView that already has layout params, because the code casts it
        // and edits getLayoutParams in place.
        ImageView img = (ImageView) view;
        if (loadedImage != null && img != null) {
            int width = (int) (WindowWidth * Proportion);
            // Example: window 1080 and proportion 0.5 give width 540, and a 200x100 bitmap then
            // gets height 540/200*100 = 270, truncated to an int.
            float f = ((float) width) / loadedImage.getWidth() * loadedImage.getHeight();//对图片高度等比缩放
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = (int) f;
            lp.width = width;
            img.setLayoutParams(lp);
        }

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    public int getFailedid() {
        return Failedid;
    }

    public void setFailedid(int failedid) {
        Failedid = failedid;
    }
}
