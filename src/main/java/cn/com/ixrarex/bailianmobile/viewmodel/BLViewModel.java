/*
 * Event hub for view models: listeners register per event name, and fireEvent and fireDelegate
 * post their callbacks through the supplied Handler with zero delay, so callbacks run later on the
 * Handler's thread instead of inside the caller. Listeners live in a map from event name to list,
 * and removeListner clears that map and drops the handler.
 */
package cn.com.ixrarex.bailianmobile.viewmodel;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BLViewModel {
	protected Handler mHandler = null;
	public BLViewModel(Handler handler) {
		mHandler = handler;
	}
	/**
	 * Event name to its listeners in registration order; a list stays in the map even after its
	 * last listener is removed.
	 */
	private Map<String,List<BLViewModelEventListener>> mEventListeners = new HashMap<String, List<BLViewModelEventListener>>();
	
	public void addEventLisenter(String event,BLViewModelEventListener listener){
		// A null event or listener is ignored, and a listener already registered for the event is
		// not added twice.
		if(event==null||listener==null)return;
		List<BLViewModelEventListener> sameEventListeners=null;
		if(mEventListeners.containsKey(event)){
			sameEventListeners = mEventListeners.get(event);
		}
		
		if(sameEventListeners==null){
			sameEventListeners = new ArrayList<BLViewModelEventListener>();
			
		}
		if(!sameEventListeners.contains(listener)){
			sameEventListeners.add(listener);
			// Putting again is harmless for an existing list and is what stores a newly created
			// one.
			mEventListeners.put(event, sameEventListeners);
		}
	}
	
	public void removeEventLisenter(String event,BLViewModelEventListener listener){
		if(mEventListeners.containsKey(event)){
			List<BLViewModelEventListener> sameEventListeners =
			(List<BLViewModelEventListener>) mEventListeners.get(event);
			if (sameEventListeners != null
					&& sameEventListeners.contains(listener)) {
				sameEventListeners.remove(listener);
			}
		}
	}
	protected void fireEvent(final String event,final BLViewModel model,final BLViewModelResultStatus status,final Object extra){
		if(mEventListeners.containsKey(event)){
			final List<BLViewModelEventListener> sameEventListeners =
			(List<BLViewModelEventListener>) mEventListeners.get(event);
			if (sameEventListeners != null ) {
			
				// The list is read when the Runnable runs, so listeners added or removed before
				// then are the ones called.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						for(BLViewModelEventListener listener :sameEventListeners){
							listener.onEvent(event,model,status,extra);					
						}
					}
				}, 0);
				
			}
		}
	}
	protected void fireDelegate(final BLViewModelResultDelegate delegate,final BLViewModelResultStatus status,final Object extra){
		if(delegate!=null){
			// Zero delay still defers the delegate call until the Handler's looper processes the
			// message.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					delegate.onResult(BLViewModel.this, status, extra);
				}
			}, 0);
			
		}
	}
	/**
	 * Teardown: drops every event registration and the handler reference.
	 */
	public void removeListner(){
		if(mEventListeners!=null){
			mEventListeners.clear();
		}
		if(mHandler!=null){
			mHandler=null;
		}
	}

	/**
	 * 
	 * 功能描述：执行结果状态<br>
	 */
	public static enum BLViewModelResultStatus {
		/**
		 * 成功
		 */
		SUCCESS,
		/**
		 * 失败
		 */
		FAILED,
		/**
		 * 执行成功, 但数据暂不需更新
		 */
		SUCCEED_NOT_UPDATE
	}
}
