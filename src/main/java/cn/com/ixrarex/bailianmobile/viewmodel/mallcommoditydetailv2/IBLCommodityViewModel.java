/*
 * Backs a commodity detail screen by building a request object for each remote call, passing its
 * id, parameters and options to the base class's getData or getDataPromise, and listing the field
 * names an observer should watch. Replies reach the two parseData overloads, which pick a process
 * method by request id; that method parses the body with Gson or org.json into a field of this
 * object and returns the field's name as the changed key. The cart, buy-now, coupon-claim, gift
 * and property calls finish their work in promise then handlers and post toasts and navigation to
 * the UI thread. Several request builders read details, so the product request has to complete
 * before them. One progress dialog is shared by all calls: some calls show it, and onFinal and
 * most process methods dismiss it.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.IBLCommodityMainViewController;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataRequest;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseViewModel;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLAdDeploy;
import cn.com.ixrarex.data.entity.BLConcernList;
import cn.com.ixrarex.data.entity.BLConcernResult;
import cn.com.ixrarex.data.entity.BLEveryOneBuying;
import cn.com.ixrarex.data.entity.BLGoodsComDetails;
import cn.com.ixrarex.data.entity.BLGoodsComNum;
import cn.com.ixrarex.data.entity.BLGoodsCoupons;
import cn.com.ixrarex.data.entity.BLGoodsPropInfo;
import cn.com.ixrarex.data.entity.BLProductDetails;
import cn.com.ixrarex.data.entity.BLPromotionGoods;
import cn.com.ixrarex.data.entity.BLSettlement;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.data.entity.BlCommodityToPay;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBLCommodityViewModel extends BLBaseViewModel {

	public final String TAG = IBLCommodityViewModel.class.getSimpleName();

	/**
	 * Filled by the product request; RequestId1, RequestId2 and RequestId90 read its supplier,
	 * product and com parts when they build their parameters, so it must be set before any of
	 * those requests is made.
	 */
	private BLProductDetails details;
	private BLAdDeploy adDeploys;
	private BLGoodsPropInfo goodsPropInfos;
	private BLGoodsComNum goodsComNum;
	private BLGoodsComDetails goodsComDetails;
	private List<BLGoodsCoupons> goodsCoupons;
	/**
	 * Goods list taken from the buy-now reply; buyNow copies only its first entry into the order
	 * it sends to the confirmation page.
	 */
	private List<BLSettlement> settlement;
	private BLConcernList concernList;
	/**
	 * Results of the favourite add and remove calls, each replaced by every new reply of its
	 * request.
	 */
	private BLConcernResult conResult;
	private BLConcernResult disConResult;
	/**
	 * Three recommendation results of the same type, filled by processEveryBuying, processHotGoods
	 * and processFinalBuy respectively.
	 */
	private BLEveryOneBuying evBuying;
	private BLEveryOneBuying hotGoods;
	private BLEveryOneBuying finalBuy;
	/**
	 * proGoods holds the newest gift list; proGoodMaps keeps one list per rule id across calls,
	 * and a repeated rule id replaces the earlier list.
	 */
	private List<BLPromotionGoods> proGoods;
	private Map<Integer, List<BLPromotionGoods>> proGoodMaps = new HashMap<Integer, List<BLPromotionGoods>>();
	
	/**
	 * Goods id used by the request builders: RequestId41, 1, 2 and 90 read it when they first
	 * build parameters, while 150, 138, 248, 257 and 256 copy it into a field when the request
	 * object is created.
	 */
	private String goodsSid;
	private Context context;
	/**
	 * Single dialog reused by every call, so one request can end up dismissing it more than once,
	 * through both a process method and onFinal.
	 */
	private IxraRexProgressDialog dlg;
	/**
	 * Fourteen-digit timestamp pattern, year through seconds, used in the favourite,
	 * favourites-list and gift request parameters.
	 */
	private SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
	/**
	 * Listener told after each gift list is stored; null means no callback.
	 */
	private OnProGoodsSuccess goodsSuccess;

	/**
	 * The context is later cast to Activity and to IBLCommodityMainViewController, so it has to be
	 * an activity that implements that controller.
	 */
	public IBLCommodityViewModel(Context ctx, String spuID) {
		context = ctx;
		goodsSid = spuID;
		// Created once here; the show and dismiss calls throughout refer to this same instance.
		dlg = IxraRexProgressDialog.createDialog(ctx);
	}

	/**
	 * Returns a new object on each call, so the parameter cache inside a request lives only as
	 * long as that one call. Ids with no case return null; the cart, buy-now, coupon-claim and
	 * gift methods construct their request classes directly instead.
	 */
	protected BLBaseDataRequest createRequest(String rid) {
		if (rid.equals("41")) {
			return new RequestId41();
		} else if (rid.equals("1")) {
			return new RequestId1();
		}else if(rid.equals("2")) {
			return new RequestId2();
		}else if(rid.equals("90")) {
			return new RequestId90();
		}else if(rid.equals("23")) {
			return new RequestId23();
		}else if(rid.equals("137")){
			return new RequestId137();
		}else if(rid.equals("96")){
			return new RequestId96();
		}else if(rid.equals("150")){
			return new RequestId150();
		}else if(rid.equals("204")){
			return new RequestId204();
		}else if(rid.equals("109")){
			return new RequestId109();
		}else if(rid.equals("225")){
			return new RequestId225();
		}else if(rid.equals("18")){
			return new RequestId18();
		}else if(rid.equals("21")){
			return new RequestId21();
		}else if(rid.equals("138")){
			return new RequestId138();
		}else if(rid.equals("248")){
			return new RequestId248();
		}else if(rid.equals("257")){
			return new RequestId257();
		}else if(rid.equals("256")){
			return new RequestId256();
		}else if(rid.equals("13")){
			return new RequestId13();
		}
		return null;
	}

	/**
	 * Entity path: only ids 41 and 204 have a case, and every other id yields null keys.
	 */
	@Override
	protected String[] parseData(BLRequest req, BLEntity data) {
		String[] keys = null;
		if (req.getRequestId().equals("41")) {
			keys = processResources(data);
		} else if (req.getRequestId().equals("204")) {
			keys = processAdDeploy(data);
		}
		return keys;
	}

	/**
	 * String path: ids 18, 21, 13, 109 and 245 have no case, and those replies are read in the
	 * promise handlers of the methods that send them.
	 */
	@Override
	protected String[] parseData(BLRequest req, String data) {
		String[] keys = null;
		if (req.getRequestId().equals("41")) {
			keys = processResources(data);
		} else if (req.getRequestId().equals("1")) {
			keys = processComNum(data);
		} else if (req.getRequestId().equals("2")) {
			keys = processComDetails(data);
		} else if (req.getRequestId().equals("90")) {
			keys = processPopInfos(data);
		} else if (req.getRequestId().equals("137")) {
			keys = processConcernList(data);
		} else if (req.getRequestId().equals("150")) {
			keys = processConResult(data);
		} else if (req.getRequestId().equals("225")) {
			keys = processCoupons(data);
		} else if (req.getRequestId().equals("138")) {
			keys = processDisConResult(data);
		} else if (req.getRequestId().equals("248")) {
			keys = processEveryBuying(data);
		} else if (req.getRequestId().equals("257")) {
			keys = processHotGoods(data);
		} else if (req.getRequestId().equals("256")) {
			keys = processFinalBuy(data);
		}
		return keys;
	}

	/**
	 * The names passed to getData and the keys returned from parseData are this class's field
	 * names, such as details or goodsPropInfos; both lookups return the base class's result
	 * unchanged.
	 */
	@Override
	protected Field[] getClassFields() {
		return super.getClassFields();
	}

	@Override
	protected Field getClassField(String name) {
		return super.getClassField(name);
	}

	/**
	 * Has to be called before doGetCommentNum, doGetCommentDetails and getPopInfos, because their
	 * request builders read details.
	 */
	public void doGetResources(Observer observer, boolean isProgress) {
		// The dialog shown here is closed by processResources or onFinal.
		if (isProgress) {
			dlg.show();
		}
		BLBaseDataRequest req = createRequest("41");
		ArrayList<String> names = new ArrayList<>();
		names.add("details");
		getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names);
	}

	/**
	 * Sends the supplier id from details together with goodsSid.
	 */
	public void doGetCommentNum(Observer observer) {
		BLBaseDataRequest req = createRequest("1");
		ArrayList<String> names = new ArrayList<>();
		names.add("goodsComNum");
		getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names);
	}

	/**
	 * Asks for the first page of comments with three per page.
	 */
	public void doGetCommentDetails(Observer observer) {
		BLBaseDataRequest req = createRequest("2");
		ArrayList<String> names = new ArrayList<>();
		names.add("goodsComDetails");
		getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names);
	}
	//收藏商品
	public void concernCommodity(Observer observer){
		// Shown here; processConResult and onFinal dismiss it.
		dlg.show();
		// RequestId150 copies goodsSid when it is created, so a later setGoodsSid affects the next
		// favourite call and not this one.
		BLBaseDataRequest req = createRequest("150");
		ArrayList<String> names = new ArrayList<>();
		names.add("conResult");
		this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names);
	}
	//取消收藏
	public void disconcerCommodity(Observer observer){
		dlg.show();
		BLBaseDataRequest req = createRequest("138");
		ArrayList<String> names = new ArrayList<>();
		names.add("disConResult");
		this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names);
	}
	
	//加入购物车
	public void addToCart(Observer observer,JsonObject json){
		// The caller's goods JSON becomes the single entry of the request's goodsList; id 18 has
		// no parseData case, so the reply is read only in the then handler below.
		RequestId18 req = new RequestId18();
		req.setRequestData(json);
		ArrayList<String> names = new ArrayList<>();
		names.add("addToCart");
		// The first then receives the response and returns it to getPromiseDoneHandler; except
		// receives the thrown exception instead.
		this.getDataPromise(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names)
			.then(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(Object result) {
					BLBaseDataResponse res = null;
					if(result instanceof BLBaseDataResponse) {
						res = (BLBaseDataResponse) result;
						JSONObject jo;
						try {
							// The reply message is parsed as JSON and its resultMsg is shown
							// whatever the outcome; malformed text only logs the exception, and
							// then no toast appears and the selector stays open.
							jo = new JSONObject(res.getMsg());
							final JSONObject jsonObject = jo;
							 ((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Closing the selector comes after the toast, both on the UI
									// thread.
									BLToast.showToast(context, jsonObject.optString("resultMsg"));
									((IBLCommodityMainViewController)context).dismissSelect();
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					// Null when the result was not a BLBaseDataResponse; either value goes on to
					// the done handler.
					return res;
				}
			}).
			then(getPromiseDoneHandler())
			.except(new IBLPromiseResultHandler() {
				// Casts the failure value to Exception, logs it, and posts its message as a toast.
				@Override
				public Object onResult(final Object result) {
					((Exception)result).printStackTrace();
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							BLToast.showToast(context, ((Exception)result).getMessage());
						}
					});

					return null;
				}
			});
		
	}
	//购物车增加商品
	public void addToCartNew(Observer observer,JsonObject json){
		// This dialog is dismissed inside the UI-thread runnable of either the success or the
		// failure handler.
		dlg.show();
		// Same flow as addToCart, except that request 245 also sends shoppingCartType and names
		// the member id field memberId.
		RequestId245 req = new RequestId245();
		req.setRequestData(json);
		ArrayList<String> names = new ArrayList<>();
		names.add("addToCart");
		this.getDataPromise(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names)
			.then(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(Object result) {
					BLBaseDataResponse res = null;
					if(result instanceof BLBaseDataResponse) {
						res = (BLBaseDataResponse) result;
						JSONObject jo;
						try {
							jo = new JSONObject(res.getMsg());
							final JSONObject jsonObject = jo;
							 ((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Dismissing before the toast keeps the dialog from covering
									// it.
									dlg.dismiss();
									BLToast.showToast(context, jsonObject.optString("resultMsg"));
									((IBLCommodityMainViewController)context).dismissSelect();
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					return res;
				}
			}).
			then(getPromiseDoneHandler())
			.except(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(final Object result) {
					((Exception)result).printStackTrace();
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dlg.dismiss();
							BLToast.showToast(context, ((Exception)result).getMessage());
						}
					});

					return null;
				}
			});
		
	}
	
	//立即购买
	public void buyNow(Observer observer,final JsonObject json){
		// Request 21 has no parseData case; the then handler parses the reply, fills settlement,
		// and decides between navigating and showing a message.
		RequestId21 req = new RequestId21();
		req.setRequestData(json);
		ArrayList<String> names = new ArrayList<>();
		names.add("settlement");
		this.getDataPromise(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names)
			.then(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(Object result) {
					BLBaseDataResponse res = null;
					if(result instanceof BLBaseDataResponse) {
						res = (BLBaseDataResponse) result;
						// Stores the first group's goods list into settlement and returns
						// resultCode; an empty message or JSON that fails to parse returns null.
						String resultCode = processSettlement(res.getMsg());
						// Only the string "200" leads to order confirmation; any other code, null
						// included, goes to the message branch.
						if("200".equals(resultCode)){
							BlCommodityToPay order = new BlCommodityToPay();
							order.setCategorykey("singleGood");
							List<BlCommodityToPay.Collection> ordercollection = new ArrayList<BlCommodityToPay.Collection>();
							List<BlCommodityToPay.CGoods> goodsList = new ArrayList<BlCommodityToPay.CGoods>();
							BlCommodityToPay.CGoods goods = new BlCommodityToPay.CGoods();
							// Only the first settlement entry is used, so this path handles a
							// single goods item.
							goods.setGoodsId(settlement.get(0).getGoodsId());
							goods.setGoodsName(settlement.get(0).getGoodsName());
							// JsonElement.toString keeps the quotes of a JSON string, so "2"
							// arrives as "\"2\"", and replace strips them so that Integer.valueOf
							// returns 2; a numeric element 2 gives "2" directly. The caller's json
							// must therefore hold goodsNumber as an integer, quoted or not.
							String goodsNumber = json.get("goodsNumber").toString();
							goods.setGoodsNumber(Integer.valueOf(goodsNumber.replace("\"","")));
							goods.setGoodsPicUrl(settlement.get(0).getGoodsPicUrl());
							goods.setOriginalPrice(settlement.get(0).getOriginalPrice());
							goods.setSalePrice(settlement.get(0).getSalePrice());
							goodsList.add(goods);
							BlCommodityToPay.Collection collection = new BlCommodityToPay.Collection();
							collection.setGoodsList(goodsList);
							ordercollection.add(collection);
							order.setOrdercollection(ordercollection);
							// Only fields marked with @Expose are written into the order JSON.
							String param = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(order);
							final JsonObject jsonObject= new JsonObject();
							// The order is embedded as a string property and the outer object is
							// serialised again, so the page receives {"ordercollection":"..."}
							// with the order JSON escaped inside.
							jsonObject.addProperty("ordercollection", param);
							final String str = new Gson().toJson(jsonObject);
							((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (str != null) {
										// Opens the order_confirm2 page and passes it the JSON
										// string.
										PageManager.getInstance().navigate(
												(Activity) context,
												"order_confirm2",
												str);
									}

								}
							});
							
						}else{
							// On a non-200 code the reply's resultMsg is shown; if the text fails
							// to parse, only the exception is logged.
							JSONObject jo;
							try {
								jo = new JSONObject(res.getMsg());
								final String resultMsg = jo.optString("resultMsg");
								// Promise handlers run on a pool thread, so the toast goes to the UI thread.
								((Activity)context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										BLToast.showToast(context, resultMsg);
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					
					}
					
					return res;
				}
			}).
			then(getPromiseDoneHandler())
			.except(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(final Object result) {
					((Exception)result).printStackTrace();
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							BLToast.showToast(context, ((Exception)result).getMessage());
						}
					});

					return null;
				}
			});
	}
	
	//优惠券列表
	public void queryCoupons(Observer observer){
		// RequestId225 computes its rule ids from goodsPropInfos when it is created, so
		// getPopInfos must have finished first for any ids to be sent.
		BLBaseDataRequest req = createRequest("225");
		ArrayList<String> names = new ArrayList<>();
		names.add("goodsCoupons");
		this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names);
	}
	//优惠券领取
	public void getCoupons(String couponTemplateId){
		// With a null observer and an empty names list, no field is watched; the outcome is
		// handled only by the handlers here.
		dlg.show();
		RequestId109 req = new RequestId109();
		req.setCouponTemplateId(couponTemplateId);
		ArrayList<String> names = new ArrayList<>();
		this.getDataPromise(req.getReqId(), req.getReqParams(), req.getReqOption(), null, names)
		.then(new IBLPromiseResultHandler() {
			@Override
			public Object onResult(Object result) {
				BLBaseDataResponse res = null;
				// Any non-null result counts as success, and the toast text is fixed rather than
				// read from the reply.
				if(result != null) {
					res = (BLBaseDataResponse) result;
					((Activity)context).runOnUiThread(new Runnable() {
			
						@Override
						public void run() {
							BLToast.showToast(context,"领券成功！");
							
						}
					});
					// The dialog is closed on both the success and the failure path.
					if (dlg != null) {
						dlg.dismiss();
					}
				}
				return res;
			}
		}).
		then(getPromiseDoneHandler())
		.except(new IBLPromiseResultHandler() {
			@Override
			public Object onResult(final Object result) {
				((Exception)result).printStackTrace();
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						BLToast.showToast(context, ((Exception)result).getMessage());
					}
				});
				if (dlg != null) {
					dlg.dismiss();
				}
				return null;
			}
		});
	}
	
	//广告位查询
	public void queryAdDeploy(Observer observer){
		// The reply arrives as an entity and is stored by processAdDeploy.
		BLBaseDataRequest req = createRequest("204");
		ArrayList<String> names = new ArrayList<>();
		names.add("adDeploys");
		this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names);
	}
	
	//商品属性查询
	public void getPopInfos(Observer observer) {
		
		// Request 90 reads details, so doGetResources must have completed first.
		BLBaseDataRequest req = createRequest("90");
		ArrayList<String> names = new ArrayList<>();
		names.add("goodsPropInfos");
		this.getDataPromise(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names)
				.then(new IBLPromiseResultHandler() {
					@Override
					public Object onResult(Object result) {
						// This handler only forwards the response to the done handler.
						if(result instanceof BLBaseDataResponse) {
							return (BLBaseDataResponse)result;
						}
						return null;
					}
				}).
				then(getPromiseDoneHandler())
				.except(new IBLPromiseResultHandler() {
					// Failures are only logged; no toast is shown.
					@Override
					public Object onResult(Object result) {
						((Exception)result).printStackTrace();
						return null;
					}
				});

	}
	
	// 收藏列表
		public void getConcernList(Observer observer) {
			// Lists all favourites on one page of up to 10000 entries; the parameters stay null
			// while no user is logged in.
			BLBaseDataRequest req = createRequest("137");
			ArrayList<String> names = new ArrayList<>();
			names.add("concernList");
			getData(req.getReqId(), req.getReqParams(), req.getReqOption(),
					observer, names);

		}
		//获取大家都在买
		public void getEvBuying(Observer observer){
			// The member id is sent when a user is logged in; otherwise %s turns the null mId into
			// the text null.
			BLBaseDataRequest req = createRequest("248");
			ArrayList<String> names = new ArrayList<>();
			names.add("evBuying");
			getData(req.getReqId(), req.getReqParams(), req.getReqOption(),
					observer, names);
		}
		//热卖爆款
		public void getHotGoods(Observer observer){
			// Same parameters as getEvBuying, sent under request 257.
			BLBaseDataRequest req = createRequest("257");
			ArrayList<String> names = new ArrayList<>();
			names.add("hotGoods");
			getData(req.getReqId(), req.getReqParams(), req.getReqOption(),
					observer, names);
		}
		//最终推荐
		public void getFinalBuy(Observer observer){
			// Same parameters as getEvBuying, sent under request 256.
			BLBaseDataRequest req = createRequest("256");
			ArrayList<String> names = new ArrayList<>();
			names.add("finalBuy");
			getData(req.getReqId(), req.getReqParams(), req.getReqOption(),
					observer, names);
		}
		
		//赠品查询
		public void getSearchGifts(Observer observer,String productIds,final int ruleid){
			// productIds replaces the request's default id, and ruleid is the key under which the
			// gift rows are stored in proGoodMaps.
			RequestId13 req = new RequestId13();
			req.setProductIds(productIds);
			ArrayList<String> names = new ArrayList<>();
			names.add("proGoods");
			this.getDataPromise(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, names)
			.then(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(Object result) {
					BLBaseDataResponse res = null;
					if(result instanceof BLBaseDataResponse) {
						res = (BLBaseDataResponse) result;
						// An empty message skips processing, so the map and the listener are left
						// unchanged.
						if (!TextUtils.isEmpty(res.getMsg())) {
							processProGoods(res.getMsg(),ruleid);
						}
					}
					
					return res;
				}
			}).
			then(getPromiseDoneHandler())
			.except(new IBLPromiseResultHandler() {
				// Failures are dropped without logging and the chain yields null.
				@Override
				public Object onResult(Object result) {
					return null;
				}
			});
		}

	/**
	 * After base handling, only the product (41), coupon list (225) and favourite (138, 150)
	 * requests show the error; for the product the controller's handleError also runs, so the
	 * screen can react to having no details.
	 */
	@Override
	public void onFail(BLRequest req, final String error) {
		super.onFail(req, error);
		if ("41".equals(req.getRequestId())) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BLToast.showToast(context, error);
					((IBLCommodityMainViewController) context).handleError();
				}
			});
		}
		if ("225".equals(req.getRequestId())) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BLToast.showToast(context, error);
				}
			});
		}
		if ("138".equals(req.getRequestId()) || "150".equals(req.getRequestId())) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BLToast.showToast(context, error);
				}
			});
		}
		
		
	}

	/**
	 * Runs when any request ends, so the dialog closes even for requests that never showed it.
	 */
	@Override
	public void onFinal(BLRequest req) {

		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/**
	 * The dialog is dismissed before the type check, so a reply that is not a BLProductDetails
	 * still closes it but returns null keys.
	 */
	private String[] processResources(BLEntity entity) {
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if ((null != entity) && (entity instanceof BLProductDetails)) {
			details = (BLProductDetails) entity;
			keys = new String[] { "details" };
		}
		return keys;
	}

	/**
	 * The whole body is parsed as the product, unlike the comment replies, where only resultInfo
	 * is read.
	 */
	private String[] processResources(String entity) {
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (entity != null) {
			Gson gson = new Gson();
			details = gson.fromJson(entity, BLProductDetails.class);
			keys = new String[] { "details" };
		}
		return keys;
	}
	
	/**
	 * The whole body is parsed into goodsPropInfos, which getRuleIds later reads.
	 */
	private String[] processPopInfos(String entity) {
		
		String[] keys = null;
		
		if(entity != null) {
			Gson gson = new Gson();

			goodsPropInfos = gson.fromJson(entity, BLGoodsPropInfo.class);

			keys = new String[] { "goodsPropInfos" };
		}

		return keys;
	}
	
	private String[] processAdDeploy(BLEntity entity) {
		String[] keys = null;
		if ((null != entity) && (entity instanceof BLAdDeploy)) {
			adDeploys = (BLAdDeploy) entity;
			keys = new String[] { "adDeploys" };
		}
		return keys;
	}
	
	/**
	 * Only the resultInfo member is parsed. The key is still returned when the JSON fails to
	 * parse, and goodsComNum then keeps its previous value.
	 */
	private String[] processComNum(String data) {
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Gson gson = new Gson();
			JSONObject json;
			try {
				json = new JSONObject(data);
				goodsComNum = gson.fromJson(json.optString("resultInfo"), BLGoodsComNum.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			keys = new String[] { "goodsComNum" };
		}
		return keys;

	}

	/**
	 * Same resultInfo handling as processComNum: a JSON failure keeps the previous goodsComDetails
	 * but still returns the key.
	 */
	private String[] processComDetails(String data) {
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Gson gson = new Gson();
			JSONObject json;
			try {
				json = new JSONObject(data);
				goodsComDetails = gson.fromJson(json.optString("resultInfo"), BLGoodsComDetails.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			keys = new String[] { "goodsComDetails" };
		}
		return keys;

	}
	
	/**
	 * Joins the rule ids of entries whose rule type is 3. Rule types 3, 1, 3 with ids 11, 12, 13
	 * build "11,13," and the trailing comma is cut, giving "11,13". No type-3 entry gives an empty
	 * string, and no property info or an empty list gives null.
	 */
	private String  getRuleIds(){
		String ruleids = "";
		if (goodsPropInfos != null && goodsPropInfos.getList().size() > 0) {
			for(int i = 0 ; i < goodsPropInfos.getList().size(); i++){
				if (goodsPropInfos.getList().get(i).getRuletype() == 3) {
					ruleids = ruleids + goodsPropInfos.getList().get(i).getRuleid() + "," ;
				}
			}
			// 去掉末尾的逗号
			if (ruleids.length() > 0) {
				ruleids = ruleids.substring(0,ruleids.length()-1);
			}
		}else{
			ruleids = null;
		}
		return ruleids;
	}
	
	/**
	 * The whole body maps to a single BLConcernList.
	 */
	private String[] processConcernList(String data) {
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<BLConcernList>() {
			}.getType();
			Gson gson = new Gson();
			concernList = gson.fromJson(data, type);
			keys = new String[] { "concernList" };
		}
		return keys;

	}
	
	/**
	 * Reads resultInfo.goodsGroupList[0].goodsList, so only the first goods group is used;
	 * resultCode is returned to buyNow, which decides what happens next from it.
	 */
	private String processSettlement(String data){
		if(!TextUtils.isEmpty(data)){
			Type type = new TypeToken<List<BLSettlement>>(){}.getType();
			JSONObject jo;
			try {
				jo = new JSONObject(data);
				JSONObject joo = jo.optJSONObject("resultInfo");
				String resultCode = jo.optString("resultCode");
				JSONArray ja = (JSONArray) joo.optJSONArray("goodsGroupList").optJSONObject(0).optJSONArray("goodsList");
				Gson gson = new Gson();
				settlement = gson.fromJson(ja.toString(), type);
				return resultCode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * The body is parsed as a top-level JSON array of coupons.
	 */
	private String[] processCoupons(String data){
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<List<BLGoodsCoupons>>() {
			}.getType();
			Gson gson = new Gson();
			goodsCoupons = gson.fromJson(data, type);
			keys = new String[] { "goodsCoupons" };
		}
		return keys;

	}

	/**
	 * The whole body maps to one BLConcernResult.
	 */
	private String[] processConResult(String data){
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<BLConcernResult>() {
			}.getType();
			Gson gson = new Gson();
			conResult = gson.fromJson(data, type);
			keys = new String[] { "conResult" };
		}
		return keys;

	}
	
	/**
	 * Parsed the same way as processConResult but stored in disConResult.
	 */
	private String[] processDisConResult(String data){
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<BLConcernResult>() {
			}.getType();
			Gson gson = new Gson();
			disConResult = gson.fromJson(data, type);
			keys = new String[] { "disConResult" };
		}
		return keys;

	}
	
	/**
	 * Copies the list-level api and method values onto each goods entry, so every item carries
	 * them when it is handed on by itself.
	 */
	private String[] processEveryBuying(String data){
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<BLEveryOneBuying>() {
			}.getType();
			Gson gson = new Gson();
			evBuying = gson.fromJson(data, type);
			for (int i = 0; i < evBuying.getGoodsList().size(); i++) {
				evBuying.getGoodsList().get(i).setApi(evBuying.getBLEveryOneBuyingApi());
				evBuying.getGoodsList().get(i).setMethod(evBuying.getBLEveryOneBuyingMethod());
			}
			keys = new String[] { "evBuying" };
		}
		return keys;

	}
	
	/**
	 * Same parsing and copying as processEveryBuying, stored in hotGoods.
	 */
	private String[] processHotGoods(String data){
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<BLEveryOneBuying>() {
			}.getType();
			Gson gson = new Gson();
			hotGoods = gson.fromJson(data, type);
			for (int i = 0; i < hotGoods.getGoodsList().size(); i++) {
				hotGoods.getGoodsList().get(i).setApi(hotGoods.getBLEveryOneBuyingApi());
				hotGoods.getGoodsList().get(i).setMethod(hotGoods.getBLEveryOneBuyingMethod());
			}
			keys = new String[] { "hotGoods" };
		}
		return keys;

	}
	
	/**
	 * Same parsing and copying as processEveryBuying, stored in finalBuy.
	 */
	private String[] processFinalBuy(String data){
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<BLEveryOneBuying>() {
			}.getType();
			Gson gson = new Gson();
			finalBuy = gson.fromJson(data, type);
			for (int i = 0; i < finalBuy.getGoodsList().size(); i++) {
				finalBuy.getGoodsList().get(i).setApi(finalBuy.getBLEveryOneBuyingApi());
				finalBuy.getGoodsList().get(i).setMethod(finalBuy.getBLEveryOneBuyingMethod());
			}
			keys = new String[] { "finalBuy" };
		}
		return keys;

	}
	
	/**
	 * Reads resultInfo.rows and stores the list under ruleid. The listener then receives the whole
	 * map; after gifts for rules 5 and 7 have been queried, for example, it holds two entries.
	 */
	private String[] processProGoods(String data,int ruleid){
		if (dlg != null) {
			dlg.dismiss();
		}
		String[] keys = null;
		if (!TextUtils.isEmpty(data)) {
			Type type = new TypeToken<List<BLPromotionGoods>>(){}.getType();
			JSONObject jo;
			try {
				jo = new JSONObject(data);
				JSONObject joo = jo.optJSONObject("resultInfo");
				JSONArray ja = (JSONArray) joo.optJSONArray("rows");
				Gson gson = new Gson();
				proGoods = gson.fromJson(ja.toString(), type);
				proGoodMaps.put(ruleid, proGoods);
				if (goodsSuccess != null) {
					goodsSuccess.proGoods(proGoodMaps);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			keys = new String[] { "proGoods" };
		}
		return keys;
		
	}
	
	/**
	 * Receives the full rule-id-to-gifts map after each gift query, not only the newest list.
	 */
	public interface OnProGoodsSuccess{
		void proGoods(Map<Integer, List<BLPromotionGoods>> proGoodMaps);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnProGoodsSuccess(OnProGoodsSuccess succ) {
		this.goodsSuccess = succ;
	}
	
	public BLProductDetails getDetails() {
		return details;
	}

	/**
	 * The goods that later requests (details, comments, promotions, favourites, recommendations)
	 * are about; the spec picker sets it to the chosen goods.
	 */
	public void setGoodsSid(String goodsSid) {
		this.goodsSid = goodsSid;
	}

	public BLAdDeploy getAdDeploys() {
		return adDeploys;
	}

	public BLGoodsPropInfo getGoodsPropInfos() {
		return goodsPropInfos;
	}

	public BLGoodsComNum getGoodsComNum() {
		return goodsComNum;
	}

	public BLGoodsComDetails getGoodsComDetails() {
		return goodsComDetails;
	}

	public List<BLGoodsCoupons> getGoodsCoupons() {
		return goodsCoupons;
	}

	public List<BLSettlement> getSettlement() {
		return settlement;
	}

	public BLConcernList getConcernList() {
		return concernList;
	}

	public BLConcernResult getConResult() {
		return conResult;
	}

	public BLConcernResult getDisConResult() {
		return disConResult;
	}

	public BLEveryOneBuying getEvBuying() {
		return evBuying;
	}

	public BLEveryOneBuying getHotGoods() {
		return hotGoods;
	}

	public BLEveryOneBuying getFinalBuy() {
		return finalBuy;
	}

	/**
	 * Returns the live map, so the caller sees lists added later.
	 */
	public Map<Integer, List<BLPromotionGoods>> getProGoodMaps() {
		return proGoodMaps;
	}

	/**
	 * Parameters are built once and cached, so goodsSid is read on the first call; the channel is
	 * fixed at "1".
	 */
	class RequestId41 extends BLBaseDataRequest {
		private final String reqId = "41";

		private String reqParams = null;

		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {

			if (reqParams == null) {
				reqParams = String.format(
						"{\"goodsSid\": \"%s\",\"channelSid\":\"%s\"}",
						goodsSid, "1");
			}
			return reqParams;
		}
	}

	// 根据供货商品SPUID获取供货商品评论信息
	class RequestId1 extends BLBaseDataRequest {
		/**
		 * Sends the supplier id from details and goodsSid; details must be loaded by then.
		 */
		private final String reqId = "1";

		private String reqParams = null;

		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			if (reqParams == null) {
				reqParams = String.format("{\"dshh\":\"%s\",\"dsphh\":\"%s\"}",
						details.getSupplier().getId(), goodsSid);
			}
			return reqParams;
		}
	}
	
	//根据供货商品SPUID获取供货商品评论信息
	class RequestId2 extends BLBaseDataRequest {
		/**
		 * Page size and number are written as quoted strings, for example "pageSize":"3".
		 */
		private final String reqId="2";
		
		private String reqParams = null;
		private int pageSize = 3;
		private int pageNo = 1;
		
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			if (reqParams == null) {
				reqParams = String.format("{\"dshh\":\"%s\",\"dsphh\":\"%s\",\"pageSize\":\"%s\",\"pageNo\":\"%s\"}", details.getSupplier().getId(),goodsSid,pageSize,pageNo);
			}
			return reqParams;
		}
	}
	
	/**
	 * Sends a one-entry list describing this goods item from details. Because of the cache, list
	 * gains only one entry even if the parameters are asked for again.
	 */
	class RequestId90 extends BLBaseDataRequest {
		private final String reqId = "90";
		private String reqParams = null;
		
		private String memberid = "123";
		private String channelid = "1" ; 
		private String sysid = "1103" ; 
		private JsonArray list = new JsonArray();
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			if (reqParams == null) {
				final JsonObject data = new JsonObject() ;
				data.addProperty("goodsDetSid", goodsSid);
				data.addProperty("brandSid", details.getProdcut().getBrand().getId());
				// A product without an MDM category sends an empty categoryid.
				if (details.getProdcut().getMdmCategory() != null) {
					data.addProperty("categoryid", details.getProdcut().getMdmCategory().getSid());
				}else {
					data.addProperty("categoryid", "");
				}
				data.addProperty("supplySid", details.getSupplier().getId());
				data.addProperty("buid", details.getCom().getId());
				data.addProperty("shopid", "-1");
				list.add(data);
				reqParams = String.format("{\"memberid\":\"%s\",\"channelid\":\"%s\",\"sysid\":\"%s\",\"list\":%s}",memberid,channelid,sysid,list);
			}
			return reqParams;
		}
	}
	
	/**
	 * Fills in the member fields only for a logged-in user.
	 */
	class RequestId23 extends BLBaseDataRequest {
		private final String reqId = "23";

		private String reqParams = null;

		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			// While logged out this stays null and is rebuilt on the next call.
			if (reqParams == null) {
				// 判断未登录时,不传用户信息
				if(AppContext.getInstance().isLogin()) {
					BLUserInfo info = AppContext.getInstance().getUserInfo();
					reqParams = String.format(
							"{\"memberId\":\"%s\",\"member_token\":\"%s\",\"orderSourceCode\":\"1\"}",
							info.getMember_id(),info.getMember_token());
				}
			}
			return reqParams;
		}
	}
	
	//查询优惠券
	class RequestId225 extends BLBaseDataRequest {
		/**
		 * ruleIds is captured from getRuleIds when the object is created; the parameter string is
		 * rebuilt on every call from that captured value.
		 */
		private final String reqId = "225";

		private String reqParams = null;
		private String ruleIds = getRuleIds(); 
		private String channelId = "1";
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			reqParams = String.format(
						"{\"ruleIds\":\"%s\",\"channelId\":\"%s\"}", ruleIds,channelId);
			return reqParams;
		}

	}
	
	//领取优惠券
	class RequestId109 extends BLBaseDataRequest {
		/**
		 * The string stays null while no user is logged in, and it is cached once built, so
		 * setCouponTemplateId has to run before the first getReqParams call.
		 */
		private final String reqId = "109";

		private String reqParams = null;
		private String acquireChannel = "1";
		private String couponTemplateId = null;
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			if (reqParams == null) {
				// 判断未登录时,不传用户信息
				if(AppContext.getInstance().isLogin()) {
				BLUserInfo info = AppContext.getInstance().getUserInfo();
				reqParams = String.format(
						"{\"userToken\":\"%s\",\"acquireChannel\":\"%s\",\"couponTemplateId\":\"%s\"}", info.getMember_token(),
						acquireChannel,couponTemplateId);
				}
			}
			return reqParams;
		}
		
		public void setCouponTemplateId(String couponTemplateId) {
			this.couponTemplateId = couponTemplateId;
		}

	}
	
	//广告查询
	class RequestId204 extends BLBaseDataRequest {
		
		/**
		 * Rebuilt on every call; the resource object is embedded as a string, giving
		 * {"activity":[],"otherresource":"{\"resourceId\":\"1070\"}"}.
		 */
		private final String reqId = "204";

		private String reqParams = null;
		
		private String resourceId = "1070"; 
		
		@Override
		public String getReqId() {
			return reqId;
		}
		
		@Override
		public String getReqParams() {
			final JsonObject otherresource = new JsonObject();
			JsonArray activity = new JsonArray();
			final JsonObject resource = new JsonObject() ;
			resource.addProperty("resourceId", resourceId);
			otherresource.add("activity", activity);
			otherresource.addProperty("otherresource", new Gson().toJson(resource));
			reqParams = new Gson().toJson(otherresource);
			return reqParams;
		}
		
	}
	
	/**
	 * The formatted string places the JSON text of otherresource and activity inside quoted
	 * values.
	 */
	class RequestId96 extends BLBaseDataRequest {
		
		private final String reqId = "96";

		private String reqParams = null;
		private JsonObject otherresource = new JsonObject();
		private String resourceId = "1070"; 
		private ArrayList<Map<String, String>> activity = new ArrayList<Map<String,String>>();
 		
		@Override
		public String getReqId() {
			return reqId;
		}
		
		@Override
		public String getReqParams() {
			if (reqParams == null) {
				otherresource.addProperty("resourceId", resourceId);
				reqParams = String.format("{\"otherresource\":\"%s\",\"activity\":\"%s\"}", otherresource,activity);
			}
			return reqParams;
		}
		
	}
	
	/**
	 * productId is copied from goodsSid at creation, while the timestamp and token are read again
	 * each time the parameters are built.
	 */
	class RequestId150 extends BLBaseDataRequest {

		private final String reqId = "150";

		private String reqParams = null;
		private String productId = goodsSid;
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			Date dt = new Date();
			BLUserInfo info = AppContext.getInstance().getUserInfo();
			reqParams = String
					.format("{\"member_token\":\"%s\",\"productId\":\"%s\",\"timestamp\":\"%s\",\"sysid\":\"%s\"}",
							info.getMember_token(), productId==null?"":productId, sp.format(dt), "1103");
			return reqParams;
		}
		
		public void setProductId(String pid) {
			this.productId = pid;
		}
		
	}
	
	
	/**
	 * Asks for page 1 with a page size of 10000, so the favourites come back in one page.
	 */
	class RequestId137 extends BLBaseDataRequest {

		private final String reqId = "137";

		private String reqParams = null;
		private String currentPage = "1";
		private String pagesize = "10000" ;
		private String sysid = "1103";
		
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			
			if (reqParams == null) {
				// 判断未登录时,不传用户信息
				if(AppContext.getInstance().isLogin()) {
					Date dt = new Date();
					BLUserInfo info = AppContext.getInstance().getUserInfo();
					reqParams = String
							.format("{\"member_token\":\"%s\",\"timestamp\":\"%s\",\"currentPage\":\"%s\",\"pagesize\":\"%s\",\"sysid\":\"%s\"}",
									info.getMember_token(),sp.format(dt), currentPage,pagesize,sysid);
				}
			}
			return reqParams;
		}

	}
	
	/**
	 * Same parameters as RequestId150, sent under id 138.
	 */
	class RequestId138 extends BLBaseDataRequest {

		private final String reqId = "138";

		private String reqParams = null;
		private String productId = goodsSid;
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			Date dt = new Date();
			BLUserInfo info = AppContext.getInstance().getUserInfo();
			reqParams = String
					.format("{\"member_token\":\"%s\",\"productId\":\"%s\",\"timestamp\":\"%s\",\"sysid\":\"%s\"}",
							info.getMember_token(), productId==null?"":productId, sp.format(dt), "1103");
			return reqParams;
		}
		
		public void setProductId(String pid) {
			this.productId = pid;
		}
		
	}
	
	/**
	 * setRequestData must run before the first getReqParams; the goods object is added to
	 * goodsList once, and the cache keeps it from being added again. While logged out the
	 * parameters stay null.
	 */
	class RequestId18 extends BLBaseDataRequest {
		private final String reqId = "18";

		private String reqParams = null;
		private String orderSourceCode="1";
		private String memberId=null;
		private String member_token=null;
		private JsonObject requestData = null;
		private JsonArray goodsList = new JsonArray();

		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			
			if (reqParams == null) {
				// 判断未登录时,不传用户信息
				if(AppContext.getInstance().isLogin()) {
					memberId=AppContext.getInstance().getUserInfo().getMember_id();
					member_token = AppContext.getInstance().getUserInfo().getMember_token();
					goodsList.add(requestData);
					reqParams = String
						.format("{\"memberid\":\"%s\",\"orderSourceCode\":\"%s\" ,\"member_token\":\"%s\",\"goodsList\":%s}",memberId,orderSourceCode,member_token,goodsList);
				}
				}
				return reqParams;
			}

		public void setRequestData(JsonObject requestData) {
			this.requestData = requestData;
		}
	}

	/**
	 * clientRequestTime is taken when the object is created, not when the parameters are built;
	 * the paging data is embedded as a JSON string under requestData.
	 */
	class RequestId13 extends BLBaseDataRequest {
		private final String reqId = "13";

		private String reqParams = null;
		private String productIds = "70185";//商品sid
		private String channel = "1";
		private String pageNo = "1";// 页数
		private String pageSize = "100";// 每页记录数
		private String isFilterCommons = "false";
		private String clientIp = "0:0:0:0:0:0:0:1";
		private Date dt = new Date();
		private String clientRequestTime = sp.format(dt);
		private String systemNo = "11111111";

		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			if (reqParams == null) {
				JsonObject resource = new JsonObject();
				final JsonObject data = new JsonObject();
				data.addProperty("productIds", productIds);
				data.addProperty("channel", channel);
				data.addProperty("pageNo", pageNo);
				data.addProperty("pageSize", pageSize);
				data.addProperty("isFilterCommons", isFilterCommons);
				resource.addProperty("requestData", new Gson().toJson(data));
				resource.addProperty("clientIp", clientIp);
				resource.addProperty("clientRequestTime", clientRequestTime);
				resource.addProperty("systemNo", systemNo);

				reqParams = new Gson().toJson(resource);
			}
			return reqParams;
		}

		public void setProductIds(String productIds) {
			this.productIds = productIds;
		}
	}

	//大家都在买/热卖爆款/最终推荐
	class RequestId248 extends BLBaseDataRequest {

		/**
		 * gId copies goodsSid at creation; mId is set only for a logged-in user.
		 */
		private final String reqId = "248";

		private String reqParams = null;
		private String mId=null;
		private String gId=goodsSid;
		private String chan = "1";
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {

			if (reqParams == null) {
				// 判断未登录时,不传用户信息
				if(AppContext.getInstance().isLogin()) {
					BLUserInfo info = AppContext.getInstance().getUserInfo();
					mId=info.getMember_id();
				}
				reqParams = String
						.format("{\"mId\":\"%s\",\"gId\":\"%s\",\"chan\":\"%s\"}",mId,gId,chan);
			}
			return reqParams;
		}
	}
	
	/**
	 * Same parameters as RequestId248.
	 */
	class RequestId257 extends BLBaseDataRequest {

		private final String reqId = "257";

		private String reqParams = null;
		private String mId=null;
		private String gId=goodsSid;
		private String chan = "1";
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {

			if (reqParams == null) {
				// 判断未登录时,不传用户信息
				if(AppContext.getInstance().isLogin()) {
					BLUserInfo info = AppContext.getInstance().getUserInfo();
					mId=info.getMember_id();
				}
				reqParams = String
						.format("{\"mId\":\"%s\",\"gId\":\"%s\",\"chan\":\"%s\"}",mId,gId,chan);
			}
			return reqParams;
		}
	}
	
	/**
	 * Same parameters as RequestId248.
	 */
	class RequestId256 extends BLBaseDataRequest {

		private final String reqId = "256";

		private String reqParams = null;
		private String mId=null;
		private String gId=goodsSid;
		private String chan = "1";
		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {

			if (reqParams == null) {
				// 判断未登录时,不传用户信息
				if(AppContext.getInstance().isLogin()) {
					BLUserInfo info = AppContext.getInstance().getUserInfo();
					mId=info.getMember_id();
				}
				reqParams = String
						.format("{\"mId\":\"%s\",\"gId\":\"%s\",\"chan\":\"%s\"}",mId,gId,chan);
			}
			return reqParams;
		}
	}
	
	//立即购买
	class RequestId21 extends BLBaseDataRequest {
		/**
		 * Builds the same parameters as RequestId18, with the login test in the same condition as
		 * the cache check.
		 */
		private final String reqId = "21";

		private String reqParams = null;
		private String orderSourceCode="1";
		private String memberId=null;
		private String member_token=null;
		private JsonObject requestData = null;
		private JsonArray goodsList = new JsonArray();

		@Override
		public String getReqId() {
			return reqId;
		}

		@Override
		public String getReqParams() {
			
			if (reqParams == null && AppContext.getInstance().isLogin()) {

					memberId=AppContext.getInstance().getUserInfo().getMember_id();
					member_token = AppContext.getInstance().getUserInfo().getMember_token();
					goodsList.add(requestData);
					reqParams = String
						.format("{\"memberid\":\"%s\",\"orderSourceCode\":\"%s\" ,\"member_token\":\"%s\",\"goodsList\":%s}",memberId,orderSourceCode,member_token,goodsList);
				
				}
		
			return reqParams;
			}

		public void setRequestData(JsonObject requestData) {
			this.requestData = requestData;
		}
		
		/**
		 * Both getters return the live objects, not copies.
		 */
		public JsonObject getRequestData() {
			return requestData;
		}
		
		public JsonArray getGoodsList() {
			return goodsList;
		}
	}

		//购物车增加商品
		class RequestId245 extends BLBaseDataRequest {
			/**
			 * Adds shoppingCartType to the cart parameters; setRequestData must run before the
			 * first build, and the string stays null while logged out.
			 */
			private final String reqId = "245";

			private String reqParams = null;
			private String memberId = null;
			private String memberToken = null;
			private String orderSourceCode = "1";
			private String shoppingCartType = "1";
			private JsonObject requestData = null;
			private JsonArray goodsList = new JsonArray();

			@Override
			public String getReqId() {
				return reqId;
			}

			@Override
			public String getReqParams() {
				
				if (reqParams == null && AppContext.getInstance().isLogin()) {
						
						memberId=AppContext.getInstance().getUserInfo().getMember_id();
						memberToken = AppContext.getInstance().getUserInfo().getMember_token();
						goodsList.add(requestData);
						reqParams = String
							.format("{\"memberId\":\"%s\",\"member_token\":\"%s\" ,\"orderSourceCode\":\"%s\" ,\"shoppingCartType\":\"%s\",\"goodsList\":%s}",memberId,memberToken,orderSourceCode,shoppingCartType,goodsList);
				}
				return reqParams;
			}

			public void setRequestData(JsonObject requestData) {
				this.requestData = requestData;
			}
		}
}
