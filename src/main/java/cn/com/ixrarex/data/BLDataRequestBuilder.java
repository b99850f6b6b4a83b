/*
 * Turns a request id string into a request object that knows its own id and can produce its JSON
 * parameter text. One shared builder creates each request as a new instance of a non-static inner
 * class, so every request needs an enclosing builder, and build supplies the singleton. Callers
 * fill in the setters on the returned object first, then read getReqParams, which assembles the
 * text at the moment it is called. Only RequestId204 keeps its text after the first call.
 */
package cn.com.ixrarex.data;

import cn.com.ixrarex.bailianmobile.utils.Strings;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataRequest;
import cn.com.ixrarex.data.entity.BLActProduct;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

/**
 * Request data 
 *
 */
public class BLDataRequestBuilder {
	
	private static volatile BLDataRequestBuilder mInstance = new BLDataRequestBuilder();
	
	private BLDataRequestBuilder() {}
	
	public static BLDataRequestBuilder getInstance() {
		return mInstance;
	}
	
	/**
	 * Compares reqId against each class's constant and returns a fresh object, so requests never
	 * share state. An unknown id returns null, and a null reqId throws NullPointerException from
	 * equals.
	 */
	public BLBaseDataRequest build(String reqId) {
		if (reqId.equals(RequestId204.reqId)){
			return new RequestId204();
		}
		else if (reqId.equals(RequestId9.reqId)) {
			return new RequestId9();
		}
		else if (reqId.equals(RequestId222.reqId)) {
			return new RequestId222();
		}
		else if (reqId.equals(RequestId13.reqId)) {
			return new RequestId13();
		}
		else {
			return null;
		}
	}
	
	// 网络图片
	public class RequestId204 extends BLBaseDataRequest {
		private final static String reqId = "204";
		
		private final int[] mResourceIds = new int[] { 417, 396, 397, 400, 401, 402, 403, 408, 409, 410, 411, 412, 413, 414, 415, 416 };
		
		@Override
		public String getReqId() {
			return reqId;
		}

		private String reqParams = null;
		
		@Override
		public String getReqParams() {
			// Built on the first call and reused afterwards. The ids and ',' are passed to
			// Strings.join, and the result becomes the resourceId value.
			if (reqParams == null){
				reqParams = String.format("{\"otherresource\": {\"resourceId\":\"%s\" }, activity:[]}",Strings.join(mResourceIds,','));
			}
			
			return reqParams;
		}
	}
	
	// 特价商品
	public class RequestId9 extends BLBaseDataRequest {
		private final static String reqId = "9";

		/**
		 * An instance field, so setCategoryid changes only this request's category, which is sent
		 * as the c field.
		 */
		private String HOTGOODS_CATEGORY_ID = "9999112394";

		public String getCategoryid() {
			return HOTGOODS_CATEGORY_ID;
		}

		public void setCategoryid(String categoryid) {
			HOTGOODS_CATEGORY_ID = categoryid;
		}

		public void setHotGoodsIndex(int hotGoodsIndex) {
			this.hotGoodsIndex = hotGoodsIndex;
		}


		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		
		/**
		 * Both stay 0 when their setters are not called; hotGoodsIndex is sent as pageNo.
		 */
		private int hotGoodsIndex;
		private int pageSize;
		
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
			// pagemode
			JsonObject pageModel = new JsonObject();
			pageModel.addProperty("pageNo", hotGoodsIndex);
			pageModel.addProperty("pageSize", pageSize);

			JsonObject searchInfo = new JsonObject();
			searchInfo.add("pageModel", pageModel);
			JsonObject channelData = new JsonObject();
			channelData.addProperty("c", HOTGOODS_CATEGORY_ID);
			channelData.addProperty("channelSid", "1");
			channelData.addProperty("isColl", "1");
			// searchinfo
			channelData.add("searchInfo", searchInfo);

			// The channel data is serialized to a string and stored as requestData, so the result
			// is JSON that holds an escaped JSON string. clientRequestTime is the current epoch
			// milliseconds, so repeated calls generally produce different text.
			JsonObject requestData = new JsonObject();
			 requestData.addProperty("clientIp", "127.0.0.1");
			 requestData.addProperty("clientRequestTime", new Date().getTime());
			requestData.addProperty("requestData", gson.toJson(channelData));
			requestData.addProperty("systemNo", "06");

			String reqParamsJson = gson.toJson(requestData);
			
			return reqParamsJson;
		}
	
	}
	
	// 特卖商品查询
	public class RequestId222 extends BLBaseDataRequest {
		private final static String reqId = "222";

		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}

		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}

		/**
		 * Passed through unchanged as ssdate and sedate, and left null if the setters are not
		 * called.
		 */
		private String startDate;
		private String endDate;
		
		@Override
		public String getReqId() {
			return reqId;
		}
		
		
		@Override
		public String getReqParams() {
			Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
			JsonObject goodsQueryData = new JsonObject();
			// Fixed query settings; only the two dates vary between calls.
			goodsQueryData.addProperty("sysid", 1101);
			goodsQueryData.addProperty("activityType", 9);
			goodsQueryData.addProperty("sortType", 1);
			goodsQueryData.addProperty("sortMethod", 1);
			goodsQueryData.addProperty("ssdate", startDate);
			goodsQueryData.addProperty("sedate", endDate);

			String reqParams = gson.toJson(goodsQueryData);

			return reqParams;
		}
		
	}
	
	// 查询可叠加商品信息
	public class RequestId13 extends BLBaseDataRequest {
		private final static String reqId = "13";

		private boolean isToday = false;
		/**
		 * Must be set before getReqParams, which iterates it without a null check.
		 */
		private List<BLActProduct> goodsList;
		
		@Override
		public String getReqId() {
			return reqId;
		}
		
		public void setIsToday(boolean isToday) {
			this.isToday = isToday;
		}
		
		public boolean getIsToday() {
			return this.isToday;
		}
		
		public void setGoodsList(List<BLActProduct> goods) {
			this.goodsList = goods;
		}
		
		@Override
		public String getReqParams() {
			Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
			StringBuilder productIds = new StringBuilder();
			// Joins product ids with commas, then drops the trailing comma. For example, ids 11
			// and 12 give "11,12". An empty list gives an empty string because the length check
			// skips the deletion.
			for(BLActProduct g : goodsList){
				productIds.append(g.getProductId());
				productIds.append(",");
			}
			if(productIds.length() > 0){
				productIds.deleteCharAt(productIds.length()-1);
			}

			// All paging and flag values are sent as strings, including isToday as "true" or
			// "false".
			JsonObject requestData = new JsonObject();
			requestData.addProperty("productIds", productIds.toString());
			requestData.addProperty("channel", "1");
			requestData.addProperty("pageNo", "1");
			requestData.addProperty("pageSize", "100");
			requestData.addProperty("isFilterCommons", "true");	
			requestData.addProperty("isToday", isToday?"true":"false");	

			// Wraps requestData as an escaped string inside an outer envelope, the same shape as
			// RequestId9 but with a different clientIp and systemNo.
			JsonObject submitData = new JsonObject();
			submitData.addProperty("clientIp", "0:0:0:0:0:0:0:1");
			submitData.addProperty("clientRequestTime", new Date().getTime());
			submitData.addProperty("requestData", gson.toJson(requestData));
			submitData.addProperty("systemNo", "100");
			String reqParamsJson = gson.toJson(submitData);

			return reqParamsJson;
		}

	}
}
