package cn.com.ixrarex.bailianmobile.viewmodel;

import android.util.Log;

import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLRequestOption;
import cn.com.ixrarex.promise.BLPromise;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Observer;
import java.util.WeakHashMap;

/**
 * 基本数据加载行为类 
 * 1.定义数据，数据名称
 * 2.加载数据，参数目前JSON格式化
 * 
 */
abstract public class BLBaseViewModel implements BLDataResultDelegate {
	private static final String TAG = "BLBaseViewModel";
	/**
	 * Maps each bindable field name to the observable that publishes that field's value.
	 */
	private WeakHashMap<String, BLViewModelObservable> dataBindList = null;
	
	/**
	 * 类初始化
	 */
	public BLBaseViewModel() {
		dataBindList = new WeakHashMap<String, BLViewModelObservable>();
		
		// Only fields declared by the concrete subclass are bound. Fields of intermediate classes
		// are not, since getDeclaredFields skips inherited ones.
		Field[] fields = getClassFields();
		for ( Field f : fields ) {
			String fname = f.getName();
			dataBindList.put(fname, new BLViewModelObservable(fname));
		}
	}

	/**
	 * 清空
	 */
	public void clear() {
		// After this no field name is bound, so later lookups by name find nothing.
		dataBindList.clear();
	}
	/**
	 * 类变量 成员 集合
	 * @return
	 */
	protected Field[] getClassFields(){
		return this.getClass().getDeclaredFields();
	}
	
	/**
	 * 类变量 成员获取
	 * @param fname
	 * @return
	 */
	protected Field getClassField(String fname){
		Field field;
		try {
			field = this.getClass().getDeclaredField(fname);
		} catch (NoSuchFieldException e) {
			field = null;
			e.printStackTrace();
		}
		
		return field;
	}
	
	/**
	 * 实例化观察者（调用ViewModel类）
	 * @param observer 被通告者
	 * @param keys tag 集合
	 */
	private void addObservers(Observer observer, ArrayList<String> keys){
		if (observer != null) {
			Field[] fields = getClassFields();
			for ( Field f : fields ) {
				String fname = f.getName();
				// A null key list subscribes the observer to every field, and keys that name no
				// field are ignored. Observable skips an observer that was already added.
				if (keys == null || keys.contains(fname)) {
					dataBindList.get(fname).addObserver(observer);
				}
			}
		}
	}
	
	private IBLPromiseResultHandler finalPromiseHandler = new IBLPromiseResultHandler(){
		@Override
		public Object onResult(Object result) { 
			// Any other result passes through unchanged. A response is replaced by what
			// processSuccess returns: null on success, or the caught exception.
			if ( result instanceof BLBaseDataResponse ) {
				// parse data
				BLBaseDataResponse rsp = (BLBaseDataResponse) result;
				result = processSuccess(rsp.getReq(), null, rsp.getMsg());
			}
			return result;
		}
	};
	
	/**
	 * 返回下个方法的句柄
	 * @return
	 */
	protected IBLPromiseResultHandler getPromiseDoneHandler(){
		return finalPromiseHandler;
	}
	
	/**
	 * 
	 * @param reqId 各请求方法标识（按照请求接口定义）
	 * @param params 各请求与数据实体BLBaseDataRequest实例子类序列化的Json字符
	 * @param options 各请求配置 实体 参照BLRequestOption
	 * @param observer 被通告者
	 */
	public void getData(String reqId, String params, BLRequestOption options, Observer observer){
		getData(reqId, params, options, observer, null);
	}
	
	/**
	 * 
	 * @param reqId 各请求方法标识（按照请求接口定义）
	 * @param params 各请求与数据实体BLBaseDataRequest实例子类序列化的Json字符
	 * @param options 各请求配置 实体 参照BLRequestOption
	 * @param observer 被通告者
	 * @param keys tag 集合
	 */
	public void getData(final String reqId, final String params, final BLRequestOption options, Observer observer, ArrayList<String> keys){
		addObservers(observer, keys);
		// 调用 进行真实的数据加载
		BLDataManager.instance().fetchDataByRequestId(reqId, params, options, this);
	}
	
	/**
	 * 获取数据
	 * @param reqId 各请求方法标识（按照请求接口定义）
	 * @param params 各请求与数据实体BLBaseDataRequest实例子类序列化的Json字符
	 * @param options 各请求配置 实体 参照BLRequestOption
	 * @param observer 被通告者
	 * @param keys tag 集合
	 * @return
	 */
	protected BLPromise getDataPromise(final String reqId, final String params, final BLRequestOption options, Observer observer, ArrayList<String> keys){
		addObservers(observer, keys);
		return BLDataManager.instance().getDataPromise(reqId, params, options);
	}
	

	
	/**
	 * 处理接口回调的返回实体或字符串信息
	 * @param request
	 * @param data
	 * @param raw
	 * @return
	 */
	protected Exception processSuccess(BLRequest request, BLEntity data, String raw ){
		try {
			String[] udpateFields = null;
			// The parsed entity takes precedence over the raw string. With neither, nothing is
			// published.
			if ( data != null ) {
				udpateFields = parseData(request, data);
			} else if ( raw != null ) {
				udpateFields = parseData(request, raw);
			}
			if ( udpateFields != null ) {
				for ( String fname : udpateFields ) {
					// Each returned name must be a field declared on the concrete class; otherwise
					// the exception is caught below and returned.
					Field dataField = getClassField(fname);
					dataField.setAccessible(true);
					
					// update stored data
					Object dataValue = dataField.get(this);
					
					BLViewModelObservable observable = dataBindList.get(fname);
					observable.setViewModel(dataValue);
				}
			}
		} catch ( IllegalAccessException e ) {
			// Reflection access errors are only logged and still count as success.
			e.printStackTrace();
		} catch ( IllegalArgumentException e) {
			e.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
			return e;
		}
		return null;
	}
	
	
	/**
	 * 接口成功回调
	 */
	@Override
	public void onSuccess(BLRequest request, BLEntity data, String raw) {
		processSuccess(request, data, raw);
	}
	
	/**
	 * 接口失败回调
	 */
	@Override
	public void onFail(BLRequest request, String error) {
		// Assumes a non-null request.
		Log.d(TAG, request.getData() + " failed => " + error);
	}

	/**
	 * 接口结束回调
	 * @param request
	 */
	@Override
	public void onFinal(BLRequest request) {
	}

	/**
	 * 设置类参数 tag 及 对应 JavaBean
	 * @param fname
	 * @param dataValue
	 */
	public void setValueFor(String fname, Object dataValue) {
		// update stored data
		BLViewModelObservable observable = dataBindList.get(fname);
		// Publishes the value without writing the field. fname must be a bound field name.
		observable.setViewModel(dataValue);
	}

	/**
	 * 处理各区块 返回实体信息，存值到对应变量
	 * @param request
	 * @param data
	 * @return
	 */
	protected abstract String[] parseData(BLRequest request,BLEntity data);
	
	/**
	 * Returns the names of the fields it set; null publishes nothing.
	 */
	protected abstract String[] parseData(BLRequest request,String raw);

}
