package cn.com.ixrarex.bailianmobile.viewmodel;

import java.util.Observable;

public class BLViewModelObservable extends Observable {
	// rebind key
	private String myKey;
	
	// data storage
	private Object myData;
	
	/**
	 * 类初始化
	 * @param key
	 */
	public BLViewModelObservable(String key) {
		this.myKey = key;
	}
	
	/**
	 * 类实例化 tag
	 * @return
	 */
	public String getKey() {
		return this.myKey;
	}
	
	/**
	 * 获取 成员值
	 * @return
	 */
	public Object getViewModel() {
		return this.myData;
	}
	
	/**
	 * 方法执行结束
	 * @param data
	 */
	public void setViewModel(Object data) {
		this.myData = data;
		
		// notifyObservers does nothing unless the changed flag is set. Observers are called
		// synchronously on this thread with the new value.
		setChanged();
		notifyObservers(this.myData);
	}
}
