/*
 * Builds JSON requests for a product list screen, sends them through BLDataManager by request id,
 * and reports results to listeners through fireEvent with the EVENT_ constants. doGetDatas starts
 * the flow with three requests: the second-level menu query, the category advertising query (only
 * for key "c") and the product list query. A successful product list reply then triggers the title
 * query. Request bodies are HashMaps held in fields and nested by reference: requestData holds
 * searchInfo, which holds pageModel and, when non-empty, props, so changes made through the
 * getters or getMore show up in the next request. mData holds the request timestamp and must be
 * refreshed by getCurrentTime before a request body reads it.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.productlist;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLProductShowList;
import cn.com.ixrarex.data.entity.BLProductShowListResource;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListViewModel extends BLViewModel {
	/** * 请求服务器的数据事件 */
	public static final String EVENT_GET_DATA = "getData"; 
	public static final String EVENT_GET_RESOURCES_URL = "getResourcesUrl";
	public static final String EVENT_GET_SELECTED_DATA = "getSelectedData"; //获得二级菜单数据
	/**
	 * 添加 购物车 事件
	 */
	public static final String EVENT_ADD_SHOPPING_CAR = "addShoppingCar";
	public static final String EVENT_GET_DATA_INFOR = "getDataInfor";
	
	Map<String,Object> mMap = new HashMap<String, Object>();
	/** 二级菜单请求数据  */
	Map<String,Object> mSelectedRequestDataMap = new HashMap<String, Object>();
	/** 二级菜单searchInfo  */
	Map<String,Object> mSelectedSearchInfoMap = new HashMap<String, Object>();
	/** 二级菜单pageModel  */
	Map<String,Object> pageSelectedModelMap = new HashMap<String, Object>();
	/**
	 * Optional callback run when the product list request fails; the page sets it through
	 * setOnErrorPage.
	 */
	private ErrorPage onErrorPage;
	private Context context;
	/**
	 * Last parsed product list reply, replaced on each successful response to request 254.
	 */
	private BLProductShowList productsBean;
	/** 保存分页请求数据 */
	private BLProductShowList.ResultInfoBean.PageModelBean pageModel;
	/**
	 * 当前的时间字符串
	 */
	private String mData;

	private JsonObject resourceObject;
	/**
	 * Category id sent to the advertising query, derived from mValue in requestResource.
	 */
	private String mResourceId;
	/**
	 * mKey and mValue form the single filter pair copied into the product, menu and title
	 * requests.
	 */
	private String mKey;
	private String mValue;
	private IxraRexProgressDialog mBLDialog;
	/**
	 * Attribute filters; they are linked into searchInfo as props only when the map has at least
	 * one entry.
	 */
	Map<String, Object> propsMap = new HashMap<String, Object>();
	/** 商品 */
	Map<String, Object> mProductsRequestDataMap = new HashMap<String, Object>();
	Map<String, Object> mProductsSearchInfoMap = new HashMap<String, Object>();
	/**
	 * Paging for the product list: doSetRequestParams resets pageNo to 1 and getMore changes it.
	 */
	Map<String, Object> pageProductsModelMap = new HashMap<String, Object>();
	/**
	 * The handler goes to the base class and is later used to post the error callback; the
	 * progress dialog is created once here and reused by every product list request.
	 */
	public ProductListViewModel(Handler handler, Context context,String mkey,String mvlue) {
		super(handler);
		this.context = context;
		this.mKey = mkey;
		this.mValue = mvlue;
		mBLDialog = IxraRexProgressDialog.createDialog(context);
	}
	
	/**
	 * 获取当前时间
	 */
	private void getCurrentTime() {

		mData = null;
		// Produces a 14-digit yyyyMMddHHmmss string; whichever request is built next sends it as
		// clientRequestTime.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		System.setProperty("user.timezone", "GMT+8");
		Calendar currentTime = Calendar.getInstance();
		mData = formatter.format(currentTime.getTime());
	}

	/**
	 * Sends three independent requests whose replies arrive as separate events in no guaranteed
	 * order. The product maps are refilled by doSetRequestParams first, so calling this again
	 * resets the page to 1 and the sort to the default.
	 */
	public void doGetDatas() {
		requestSelectedOptions();
		requestResource();
		doSetRequestParams(mProductsRequestDataMap, mProductsSearchInfoMap, propsMap, pageProductsModelMap, mKey, mValue);
		requestProductShowList(mProductsRequestDataMap, mProductsSearchInfoMap, propsMap, pageProductsModelMap);
	}

	/**
	 * 根据不同的情况将相应的数据添加到Map集合中
	 */
	public void doSetRequestParams(Map<String, Object> mProductsRequestDataMap, Map<String, Object> mProductsSearchInfoMap, Map<String, Object> propsMap, Map<String, Object> pageProductsModelMap, String mkey,String mvlue) {
		// Refreshes mData so the product request built right after carries a current time.
		getCurrentTime();
		mProductsRequestDataMap.put("channelSid", "1");
		mProductsRequestDataMap.put(mkey, mvlue);
		
		mProductsRequestDataMap.put("isColl", "1");
		// First page of 20 rows; getMore later changes only pageNo.
		pageProductsModelMap.put("pageSize", "20");
		pageProductsModelMap.put("pageNo", "1");

		// Default sort; the page can replace sorCol and sorTye through getProductsRequestDataMap
		// before the next request.
		mProductsRequestDataMap.put("sorCol", "defSort");
		mProductsRequestDataMap.put("sorTye", "0");
	}

	/**
	 * Reads mData without refreshing it, so doSetRequestParams or requestSelectedOptions must run
	 * first; otherwise the previous timestamp, or null before any, is sent.
	 */
	public void requestProductShowList(Map<String, Object> mProductsRequestDataMap, Map<String, Object> mProductsSearchInfoMap, Map<String, Object> propsMap, Map<String, Object> pageProductsModelMap) {
		JsonObject mProductJson = new JsonObject();
		// An empty props map is left out, but once the props key is put it stays in searchInfo
		// until clear.
		if (propsMap.size() > 0) {
			mProductsSearchInfoMap.put("props", propsMap);
		}
		// Because the maps are linked by reference, pageModel, added to searchInfo on the next
		// line, still appears when Gson serializes requestData below.
		mProductsRequestDataMap.put("searchInfo", mProductsSearchInfoMap);
		mProductsSearchInfoMap.put("pageModel", pageProductsModelMap);
		mProductJson.addProperty("clientIp", "127.0.0.1");
		mProductJson.addProperty("clientRequestTime", mData);
		mProductJson.addProperty("systemNo", "06");
		// requestData is sent as a JSON string inside the outer object, not as a nested object.
		mProductJson.addProperty("requestData", new Gson().toJson(mProductsRequestDataMap));

		String mRequest = new Gson().toJson(mProductJson);
		
		// Shown here and dismissed in onFinal or onFail of queryProductList.
		mBLDialog.show();
		Log.i("BLBL", "mRequest=" + mRequest);
		queryProductList(mRequest, "254");
	}
	
			/**
			 * Sends request 255 with a body built by dataStructure from the current mKey and
			 * mValue field values, and forwards the raw reply as EVENT_GET_DATA_INFOR. A failure
			 * is only printed, so listeners get no event.
			 */
			public void queryProductTitle(String mValue) {
				JSONObject jsonObj = new JSONObject();
				pageModel.getRows();
				dataStructure(jsonObj);
				System.out.println("raw0252----------------" + jsonObj.toString());
				BLDataManager.instance().fetchDataByRequestId("255", jsonObj.toString(), null, new BLDataResultDelegate() {

					@Override
					public void onSuccess(BLRequest request, BLEntity data, String raw) {
						System.out.println("raw0252----------------" + raw);
						fireEvent(EVENT_GET_DATA_INFOR, ProductListViewModel.this, BLViewModelResultStatus.SUCCESS, raw);
					}

					@Override
					public void onFinal(BLRequest request) {

					}

					@Override
					public void onFail(BLRequest request, String desc) {
						System.out.println("raw0252----------------" + desc);
					}
				});
				
			}
			
			private BLProductShowTilte fromJson;

			private BLProductShowTilte.ResultInfoBean resultInfo;
			/**
			 * Fills jsonObj in place; on JSONException the trace is printed and the puts made
			 * before the failure remain.
			 */
			private void dataStructure(JSONObject jsonObj) {
				try {
					jsonObj.put("clientIp","127.0.0.1");
				
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
					
					// Timestamp taken here directly, independent of mData.
					jsonObj.put("clientRequestTime",""+df.format(new Date()));// new Date()为获取当前系统时间
					jsonObj.put("systemNo", "06");
					JSONObject json = new JSONObject();
					JSONObject json0 = new JSONObject();
					JSONObject json1 = new JSONObject();
					json0.put("props", json1);
					// searchInfo carries an empty props object and no pageModel.
					json.put("searchInfo", json0);
					json.put("channelSid", "1");
					json.put(getmKey(), getmValue());
					
					jsonObj.put("requestData", json.toString());
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
	private void queryProductList(String string, String interfaceID) {
		BLDataManager.instance().fetchDataByRequestId(interfaceID, string, null, new BLDataResultDelegate() 
		{
			@Override
			public void onSuccess(BLRequest request, BLEntity data, String raw) 
			{
				
				System.out.println("raw000----"+raw);
				// The whole reply is parsed into productsBean, replacing the earlier one.
				productsBean = new Gson().fromJson(raw, BLProductShowList.class);
				// Only the exact result code "sucess" continues; any other code, or a null
				// pageModel, fires no event here.
				if (productsBean.getResultCode().equals("sucess")) 
				{
					pageModel = productsBean.getResultInfo().getPageModel();
					if (pageModel != null) {
											 
						// The title query is sent before EVENT_GET_DATA fires, so its reply
						// arrives later through EVENT_GET_DATA_INFOR.
						queryProductTitle(mValue);
	//					列表数据正常的时候可以直接在这里拿到数据进行页面的初始化						
						fireEvent(EVENT_GET_DATA, ProductListViewModel.this, BLViewModelResultStatus.SUCCESS, pageModel);
					} 
				}
			}
			@Override
			public void onFinal(BLRequest request) 
			{
				Log.i("productionModel", "on final");
				mBLDialog.dismiss();
			}

			@Override
			public void onFail(BLRequest request, String desc) 
			{
				Log.i("productionModel", "on fail" + (desc == null ? "" : desc));
				mBLDialog.dismiss();
				// The error page callback is optional; a null listener skips it. It runs on the main
				// thread (the handler the page gave), so after its onCreate has set it, and may touch the views.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (onErrorPage!=null) {
							onErrorPage.setErrorPage();
						}
					}
				});
			}
		});
	}
	/**
	 * Implemented by the page to show its error view when the product list request fails.
	 */
	public interface ErrorPage {
		void setErrorPage();
	}
	
	public ErrorPage getOnErrorPage() {
		return onErrorPage;
	}
	public void setOnErrorPage(ErrorPage onErrorPage) {
		this.onErrorPage = onErrorPage;
	}
	private void requestResource() {
		// Precondition: mKey and mValue are non-null here. For any other key no advertising
		// request is sent and no EVENT_GET_RESOURCES_URL fires.
		if (mKey.equals("c")) { //代表只有分类才有广告
			if(mValue.startsWith("9999")){
				// For example "99991234" gives "1234", while "1234" is used unchanged.
				mResourceId = mValue.substring(4);
			}else{
				mResourceId =mValue  ;
			}
			resourceObject = new JsonObject();
			resourceObject.addProperty("resourceId", "1201");
			resourceObject.addProperty("categoryId", mResourceId);
			BLDataManager.instance().fetchDataByRequestId("96", new Gson().toJson(resourceObject), null, new BLDataResultDelegate() {
				private ArrayList<BLProductShowListResource> list;
				
				@Override
				public void onSuccess(BLRequest request, BLEntity data, String raw) {
					// The reply is parsed as a JSON array of resources; only each mediaUrl is
					// kept.
					list = (ArrayList<BLProductShowListResource>) new Gson().fromJson(raw, new TypeToken<List<BLProductShowListResource>>() {
					}.getType());
					ArrayList<String> imagsUrl = new ArrayList<String>();
					// 如果没有广告返回的集合大小为0
					if(list.size() != 0){
						for (int i = 0; i < list.size(); i++) {
							imagsUrl.add(list.get(i).mediaUrl);
						}
					}
					
					// Fires even when the list is empty, so listeners always receive a URL list on
					// success.
					fireEvent(EVENT_GET_RESOURCES_URL, ProductListViewModel.this, BLViewModelResultStatus.SUCCESS, imagsUrl);
				}
				
				@Override
				public void onFinal(BLRequest request) {
					
				}
				
				@Override
				public void onFail(BLRequest request, String desc) {
					
				}
			});
		}
	}
	
	/**
	 * Keeps the current filters, sort and props and changes only pageNo. For example, getMore(2)
	 * sends pageNo "2" with pageSize still "20". The menu query is sent again, and its
	 * getCurrentTime call supplies the timestamp used by the product request.
	 */
	public void getMore(int page) {
		pageProductsModelMap.put("pageNo", ""+page);
		requestSelectedOptions();
		requestProductShowList(mProductsRequestDataMap, mProductsSearchInfoMap, propsMap, pageProductsModelMap);
	}
	/*
	 * 获取二级导航栏的数据
	 */
	private void requestSelectedOptions() {
		getCurrentTime();
		mSelectedRequestDataMap.put(mKey, mValue);	
		mSelectedRequestDataMap.put("channelSid", "1");
		// searchInfo is linked before pageModel is filled; this works because Gson serializes the
		// linked maps only at the toJson call below.
		mSelectedRequestDataMap.put("searchInfo", mSelectedSearchInfoMap);
		
		mSelectedSearchInfoMap.put("pageModel", pageSelectedModelMap);
		
		// The menu query always asks for page 1 of 10, independent of the product list paging.
		pageSelectedModelMap.put("pageSize", "10");
		pageSelectedModelMap.put("pageNo", "1");
		
		JsonObject goodsQueryData = new JsonObject();
		goodsQueryData.addProperty("clientIp", "127.0.0.1");
		goodsQueryData.addProperty("clientRequestTime", mData);
		goodsQueryData.addProperty("systemNo", "06");
		goodsQueryData.addProperty("requestData", new Gson().toJson(mSelectedRequestDataMap));
		BLDataManager.instance().fetchDataByRequestId("10", new Gson().toJson(goodsQueryData), null, new BLDataResultDelegate() {
			
			@Override
			public void onSuccess(BLRequest request, BLEntity data, String raw) {
				// An empty reply fires no event.
				if (!TextUtils.isEmpty(raw)) {
					fireEvent(EVENT_GET_SELECTED_DATA, ProductListViewModel.this, BLViewModelResultStatus.SUCCESS, raw);
				}
			}
			
			@Override
			public void onFinal(BLRequest request) {
				
			}
			
			@Override
			public void onFail(BLRequest request, String desc) {
			}
		});
	}
	/**
	 * Sends a one-item cart request built from a list row. When the stored member token is empty
	 * nothing is sent and no event fires. The row's goods price fills originalPrice and its market
	 * price fills salePrice.
	 */
	public void requestShoppingCart(BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsEntity) {
		String goodsId		= rowsEntity.getGoodsId();
		String goodsName	= rowsEntity.getProductName();
		String goodsNumber	= rowsEntity.getGoodsNum();
		String goodsPicUrl	= rowsEntity.getGoodsImgPath();
		String originalPrice= rowsEntity.getGoodsPrice();
		String salePrice	= rowsEntity.getMarketPrice();
		String memberId		= AppContext.getInstance().getUserInfo().getMember_id();
		String orderSourceCode = "1";
		String memberToken = AppContext.getInstance().getUserInfo().getMember_token();
		if (!TextUtils.isEmpty(memberToken)) {
			HashMap<String,Object> requestMap = new HashMap<String, Object>();
			JsonArray ja = new JsonArray();
			requestMap.put("goodsId", goodsId);
			requestMap.put("goodsName", goodsName);
			requestMap.put("goodsNumber", goodsNumber);
			requestMap.put("goodsPicUrl", goodsPicUrl);
			requestMap.put("originalPrice", originalPrice);
			requestMap.put("salePrice", salePrice);
			requestMap.put("CategoryID", rowsEntity.getCategoryid());
			
			// goodsList is an array holding exactly this one item.
			ja.add(new Gson().toJsonTree(requestMap));
			
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("memberId", memberId);
			jsonObject.addProperty("member_token", memberToken);
			jsonObject.addProperty("orderSourceCode", orderSourceCode);
			jsonObject.add("goodsList", ja);
			
			String requestParams = new Gson().toJson(jsonObject);
			requestDatas(requestParams);
		}
		
	}
	/**
	 * 发送请求
	 * @param requestParams 请求的参数数据
	 */
	protected void requestDatas(String requestParams) {
		// Request 245 fires SUCCESS only when the reply's statusCode is "200"; other codes fire
		// nothing. A reply that is not JSON or lacks statusCode is only printed, while a request
		// failure fires FAILED with the description.
		BLDataManager.instance().fetchDataByRequestId("245", requestParams, null, new BLDataResultDelegate() {
			
			
			
			@Override
			public void onSuccess(BLRequest request, BLEntity data, String raw) {
				try {
					JSONObject object = new JSONObject(raw);
					if (object.getString("statusCode").equals("200")) {
						fireEvent(EVENT_ADD_SHOPPING_CAR, ProductListViewModel.this, BLViewModelResultStatus.SUCCESS, raw);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinal(BLRequest request) {
				
			}
			
			@Override
			public void onFail(BLRequest request, String desc) {
				fireEvent(EVENT_ADD_SHOPPING_CAR, ProductListViewModel.this, BLViewModelResultStatus.FAILED, desc);
			}
		});
		
	}

	public Map<String, Object> getProductsRequestDataMap() {
		return mProductsRequestDataMap;
	}

	public Map<String, Object> getProductsSearchInfoMap() {
		return mProductsSearchInfoMap;
	}

	/**
	 * Replaces the map used by getMore and getProductsModelMap; the next requestProductShowList
	 * links the new map into searchInfo.
	 */
	public void setPageProductsModelMap(Map<String, Object> pageProductsModelMap) {
		this.pageProductsModelMap = pageProductsModelMap;
	}

	public Map<String, Object> getProductsModelMap() {
		return pageProductsModelMap;
	}
	
	public Map<String, Object> getPropsMap() {
		return propsMap;
	}

	public String getmKey() {
		return mKey;
	}

	/**
	 * Later menu and title requests read the new key, but entries already stored under the old key
	 * stay in the request maps until clear.
	 */
	public void setmKey(String mKey) {
		this.mKey = mKey;
	}

	public String getmValue() {
		return mValue;
	}

	public void setmValue(String mValue) {
		this.mValue = mValue;
	}
	/**
	 * Empties every request map, including the defaults from doSetRequestParams, so that method
	 * must run again before the next product request; the searchInfo and pageModel links are
	 * restored by the request builders.
	 */
	public void clear() {
		// 清空集合
		mMap.clear();
		mSelectedRequestDataMap.clear();
		mSelectedSearchInfoMap.clear();
		pageSelectedModelMap.clear();
		propsMap.clear();
		mProductsRequestDataMap.clear();
		mProductsSearchInfoMap.clear();
		pageProductsModelMap.clear(); 
	}

}
