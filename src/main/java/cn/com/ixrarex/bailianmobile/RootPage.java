/*
 * Hosts the app's Cordova web content. onCreate loads the start page named in config.xml, and
 * showSplashScreen lays a full-screen image dialog over the activity. The class also meets the
 * page-navigation adapter contract with a page id and a parameter string. The splash is built and
 * shown on the UI thread. Unless the AutoHideSplashScreen preference is false, a delayed call to
 * removeSplashScreen is scheduled after the given time.
 */
package cn.com.ixrarex.bailianmobile;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ixrarex.bailianmobile.page.IPageNaviAdapter;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class RootPage extends CordovaActivity
implements IPageNaviAdapter
{
	/**
	 * getPageId returns this; it is protected, so a subclass can give its own id.
	 */
	protected String 	pageId 	= "RootPage"; 
	/**
	 * Starts as null and this class never assigns it, so getParams_2 returns null here.
	 */
	protected String 	params	= null;
	protected Dialog	splashDialog;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set by <content src="index.html" /> in config.xml
		super.loadUrl(Config.getStartUrl());


		// The task id is only written to the log under the RootPage tag; nothing else reads it.
		int tid = getTaskId();
		Log.d("RootPage", "taskId = " + Integer.toString(tid));
	}
    
    protected void onXWalkReady() {
    }

    @Override
    protected void showSplashScreen(final int time) {
        final RootPage page = this;

        // All view and dialog work sits in this runnable, which runOnUiThread posts below, because
        // views must be built on the UI thread.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // Get reference to display
                Display display = getWindowManager().getDefaultDisplay();

                // Create the layout for the dialog
                LinearLayout root = new LinearLayout(page.getActivity());
                // The minimum size is the default display's pixel size, so the layout covers the
                // whole screen.
                root.setMinimumHeight(display.getHeight());
                root.setMinimumWidth(display.getWidth());
                root.setOrientation(LinearLayout.VERTICAL);
                // Uses the backgroundColor preference, or black when it is unset; the image gets
                // the same color, so any area it leaves uncovered matches.
                root.setBackgroundColor(page.getIntegerProperty("backgroundColor", Color.BLACK));
                root.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT, 0.0F));

                // Create and the add the image to the layout
                ImageView iv = new ImageView(page.getActivity());
                iv.setImageResource(splashscreen);
                // CENTER_CROP scales the image until it fills both dimensions and crops the
                // overflow, so no bars show at the edges.
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setBackgroundColor(page.getIntegerProperty("backgroundColor", Color.BLACK));
                iv.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT, 0.0F));
                root.addView(iv);

                // Create and show the dialog
                splashDialog = new Dialog(page,
                        android.R.style.Theme_Translucent_NoTitleBar);
                // check to see if the splash screen should be full screen
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    // The dialog goes full screen only when the activity's own window has
                    // FLAG_FULLSCREEN set, so the splash matches the activity.
                    splashDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                splashDialog.setContentView(root);
                // Not cancelable, so the Back key does not dismiss the splash.
                splashDialog.setCancelable(false);
                splashDialog.show();

                // Set Runnable to remove splash screen just in case
                if (page.getBooleanProperty("AutoHideSplashScreen", true)) {
                    // The Handler is created inside the UI-thread runnable, so it binds to that
                    // thread's looper and runs removeSplashScreen there after time milliseconds.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeSplashScreen();
                        }
                    }, time);
                }
            }
        };
        this.runOnUiThread(runnable);

    }
    
    
	@Override
	public String getPageId() {
		return this.pageId;
	}
	
    @Override
    public String getParams_2() {
    	return this.params;
    }

}
