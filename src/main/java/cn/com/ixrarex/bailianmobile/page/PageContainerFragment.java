/*
 * Hosts a Cordova web view in a fragment that loads the bundled userinfo.html page and exposes a
 * BLExposeJsApi object, built with this fragment, to the page's scripts as "_pageNative". A back
 * key on the web view is passed to the hosting activity's back handling. Each resume asks the
 * page's script object to resume itself. The page id and params fields are set from outside and
 * read back through the getters, including the IPageNaviAdapter ones.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixrarex.bailianmobile.R;

import org.apache.cordova.CordovaWebView;

public class PageContainerFragment extends Fragment implements IPageNaviAdapter {
	
	private CordovaWebView webview;
	protected String pageId = null;
	protected String params = null;
	
	public PageContainerFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    
		View fragment = inflater.inflate(R.layout.main_fragment,
	            container, false);
		BLExposeJsApi pageContainerApi = new BLExposeJsApi(this);
		webview = (CordovaWebView) fragment.findViewById(R.id.main_webview);
		webview.addJavascriptInterface(pageContainerApi,"_pageNative");
		webview.loadUrl("file:///android_asset/www/userinfo.html");
		// Both the down and the up events of the back key are consumed, so the web view never
		// handles back itself; only the down event calls the activity, so one press triggers it
		// once.
		webview.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						int keyaction = event.getAction();
						boolean goBack = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (keyaction == KeyEvent.ACTION_DOWN) {

								getActivity().onBackPressed();

							}
							goBack = true;
						}
						return goBack;
					}
				});
		return fragment;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The script checks that window.userInfoPage exists before calling resume and logs to the
		// console otherwise, so a resume that comes before the page script defines the object does
		// not raise a script error.
		webview.loadUrl("javascript:window.userInfoPage?"
				+ "window.userInfoPage.resume():console.log(\"userInfoPage not ready yet\");");
	}
	
	public CordovaWebView getWebview(){
		return webview;
	}
	/**
	 * Runs JavaScript code in the web view.
	 * @param jsCode
	 */
	public void execJs(String jsCode){
		// loadUrl with the javascript: scheme runs the code in the currently loaded page; no
		// result comes back to the caller.
		webview.loadUrl("javascript:"+jsCode);
	}
	
	public String getPageId(){
		return pageId;
	}
	
	@Override
	public String getParams_2() {
		return params;
	}
	
	public void setPageId(String pageId){
		this.pageId = pageId;
	}
	
	public void setParams(String params){
		this.params = params;
	}
}
