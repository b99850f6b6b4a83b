/*
 * Base Activity for native pages, locked to portrait. It takes pageId and params from the
 * launching intent, or from saved state when the intent has no extras, and exposes them through
 * IPageNaviAdapter. Back presses are delegated to PageManager, and destruction dismisses the
 * shared progress dialog.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;

public class NativePage extends Activity implements IPageNaviAdapter{
	protected String pageId=null;
	protected String params = null;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// cache the page id and params
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Intent extras take priority over saved state; params are kept only when stored as a
			// String, otherwise they stay null.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				pageId = extras.getString("pageId");
				
				 Object obj = extras.get("params");
				 if(obj instanceof String){
					 params = extras.getString("params");
				 }
			} else if(savedInstanceState != null){
				pageId = savedInstanceState.getString("pageId");
				params = savedInstanceState.getString("params");
			}
			
		}
	

		/**
		 * Saving both values lets a recreated activity without extras restore them in onCreate.
		 */
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("pageId", pageId);
			outState.putString("params", params);
		}
		
		@Override
		public void onBackPressed(){
			// super is not called, so PageManager alone decides what back does.
			PageManager.getInstance().back(this, null, null);
		}
		
		public String getPageId() {
			return this.pageId;
		}

		public String getParams_2() {
			return this.params;
		}
	@Override
	protected void onDestroy() {
		IxraRexProgressDialog.DialogDismiss();
		super.onDestroy();
	}
	
	/**
	 * Every call resets the shared Resources to a default Configuration, so settings such as
	 * system font scale are replaced by their defaults.
	 */
	public Resources getResources() {
	    Resources res = super.getResources();
	    Configuration config = new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
	}
}
