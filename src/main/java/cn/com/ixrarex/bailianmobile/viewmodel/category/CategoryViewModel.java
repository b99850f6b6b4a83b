/*
 * Loads the category list for request ID "15" and tells event listeners whether it changed.
 * doGetResources optionally shows a progress dialog, builds the JSON body and fetches with disk
 * caching. Each result goes to processResources, which compares it with beanList and fires
 * get_resources as SUCCESS or SUCCEED_NOT_UPDATE, or as FAILED on error.
 * fechCategoryFromeDiskCache reads the same cached entry directly, first from memory and then from
 * disk.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.category;

import android.content.Context;
import android.os.Handler;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.BLRequestTrait;
import cn.com.ixrarex.data.DataRequestOption;
import cn.com.ixrarex.data.entity.BLCacheOption;
import cn.com.ixrarex.data.entity.BLCategory;
import cn.com.ixrarex.data.entity.BLRequestOption;
import cn.com.ixrarex.data.entity.CategoryPackEntity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewModel extends BLViewModel {
	private static final String REQUESTID_15 = "15";
	public static String EVENT_GET_RESOURCES = "get_resources";
	
	protected IxraRexProgressDialog dlg;
	
	/**
	 * Last accepted list; it starts empty, so the first non-empty result counts as a change.
	 */
	private List<BLCategory> beanList = new ArrayList<BLCategory>();

	public CategoryViewModel(Handler handler) {
		super(handler);
	}

	/**
	 * Builds {"requestData": "<inner JSON>"} with the inner object encoded as a string, the same
	 * body doGetResources sends, so cache lookups match the fetched entry.
	 */
	protected String genResourceId() {
		JsonObject objc = new JsonObject();
		objc.addProperty("channelSid", "1");
		objc.addProperty("parentId", "999930034021");
		JsonObject obj = new JsonObject();
		obj.addProperty("requestData",
				new Gson().toJson(objc));
		return new Gson().toJson(obj);
	}
	
	protected String genResourceReqURL(){
		return BLDataManager.instance().getUrlByRequestId(
				REQUESTID_15);
	}
	
	public void loadCacheToMemory(){
		BLDataManager.instance().loadCachedDataToMemory(REQUESTID_15,
				genResourceId());
	}
	
	/**
	 * Memory is tried before disk, and the result is null when neither holds the entry; a hit
	 * replaces beanList, which changes the next comparison in processResources.
	 */
	public List<BLCategory> fechCategoryFromeDiskCache(){
		BLEntity b = BLCacheManager.instance().fetchData(genResourceReqURL(),
					genResourceId(), "memory");
		if (b == null)
			b = BLCacheManager.instance().fetchData(genResourceReqURL(),
					genResourceId(), "disk");
		if(b==null) return null;
		beanList= ((CategoryPackEntity)b).getResultInfo().getCategorys();
		return beanList;
	}
	
	protected void dismissLoading() {
		// Does nothing when no dialog was created or it is already closed.
		if (dlg != null && dlg.isShowing())
			dlg.dismiss();
	}
	/**
	 * The dialog is only created when isShowLoading is true, and it stays open until a callback
	 * dismisses it.
	 */
	public void doGetResources(Context context, boolean isShowLoading) {
		if(isShowLoading){
			dlg = IxraRexProgressDialog
					.createDialog(context);
			dlg.show();
		}
		
		JsonObject objc = new JsonObject();
		objc.addProperty("channelSid", "1");
		objc.addProperty("parentId", "999930034021");
		JsonObject obj = new JsonObject();
		obj.addProperty("requestData",
				new Gson().toJson(objc));
		BLRequestOption option = new BLRequestOption();
		BLRequestTrait config = BLDataManager.instance().getTraitByRequestId(
				REQUESTID_15);
		// Cache settings are only attached when a trait exists for the request ID; otherwise the
		// option carries no cache setting.
		if (config != null) {
			BLCacheOption cacheOption = new BLCacheOption(config);
			cacheOption.setIgnore(true);
			cacheOption.setCache(true);
			cacheOption.setExpire(0);
			cacheOption.setStorage("disk");
			option.setCache(cacheOption);
		}

		option.setBackground(true);

		DataRequestOption o = new DataRequestOption();
		// Twelve hours in milliseconds: 1000 × 60 × 60 × 12 = 43,200,000.
		o.checkUpdatePeriod = 1000L * 60 * 60 * 12;
		BLDataManager.instance().fetchDataByRequestId(REQUESTID_15,
				new Gson().toJson(obj), option, new BLDataResultDelegate() {
					@Override
					public void onSuccess(BLRequest request, BLEntity data,
							String raw) {
						// Both onSuccess and onFinal dismiss, and dismissLoading checks isShowing,
						// so the second call does nothing.
						dismissLoading();
						List<BLCategory> bl = null;
						// A null entity leaves bl null, which processResources reports as
						// SUCCEED_NOT_UPDATE.
						if (data != null) {
							CategoryPackEntity c = (CategoryPackEntity) data;
							bl = c.getResultInfo().getCategorys();
							
						}
						processResources(bl);
					}

					@Override
					public void onFail(BLRequest request, String error) {
						// The error string reaches listeners as the extra value.
						fireEvent(EVENT_GET_RESOURCES, CategoryViewModel.this,
								BLViewModelResultStatus.FAILED, error);
						dismissLoading();

					}

					@Override
					public void onFinal(BLRequest request) {
						dismissLoading();

					}
				}, o);
	}
	
	protected void processResources(List<BLCategory> bl){
		boolean u=false;
		if (bl != null) {
			// Changed means a different size or any position where equals fails; for example, old
			// [A,B] and new [A,C] have equal sizes, index 1 differs, so the result is SUCCESS.
			if(beanList.size()!=bl.size()){
				u=true;
			}else{
				u=false;
			}
			if(!u){
				for(int i=0;i<bl.size();i++){
					if(!beanList.get(i).equals(bl.get(i))){
						u=true;
						break;
					}
				}
			}
		} 
		// Unchanged or null input keeps beanList but still fires, with SUCCEED_NOT_UPDATE and the
		// received list.
		if (u) {
			beanList = bl;
			fireEvent(EVENT_GET_RESOURCES, 
					CategoryViewModel.this, BLViewModelResultStatus.SUCCESS, bl);
		} else {
			fireEvent(EVENT_GET_RESOURCES,
					CategoryViewModel.this, BLViewModelResultStatus.SUCCEED_NOT_UPDATE, bl);
		}
	}
	
	public List<BLCategory> getBeanList() {
		return beanList;
	}

	public void setBeanList(List<BLCategory> beanList) {
		this.beanList = beanList;
	}
}
