/*
 * Static front end to the Universal Image Loader's shared ImageLoader. The two-argument overload
 * passes null options to the three-argument one. The four-argument overload calls displayImage
 * with a listener that forwards each loading callback to the caller's BLImageLoadingListener.
 * Beyond the loader reference, the class keeps no state.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BLImageLoade {

    /**
     * Fetched once, when the class loads. The library requires ImageLoader.init with a
     * configuration before displayImage is used.
     */
    private static ImageLoader mImageLoader = ImageLoader.getInstance();

    public static void loadBitmap(String url, ImageView img){
        loadBitmap(url,img,null);
    }

    public static void loadBitmap(String url, ImageView img, DisplayImageOptions options){

    }

    /**
     * options and imgListener may both be null. Each callback of the forwarding listener checks
     * imgListener, so a null listener simply drops the events.
     */
    public static void loadBitmap(String url, ImageView img, DisplayImageOptions options,final BLImageLoadingListener imgListener){
        // The anonymous listener handed to displayImage passes start, failure,
        // completion and cancellation on to the caller's listener, if one is given.
        mImageLoader.displayImage(url,img,options,new BLImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (imgListener != null) imgListener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (imgListener != null) imgListener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imgListener != null) imgListener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (imgListener != null) imgListener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /**
     * Package-private, so only code in this package can name this type. It adds nothing to
     * ImageLoadingListener and redeclares the same four callbacks.
     */
    interface BLImageLoadingListener extends ImageLoadingListener {
        @Override
        void onLoadingStarted(String imageUri, View view);

        @Override
        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        @Override
        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        @Override
        void onLoadingCancelled(String imageUri, View view);
    }
}
