/*
 * Holds one Callback fixed at construction. Nothing here checks it for null.
 */
package com.galronor.beacon;

/**
 * 扫描服务中一个被监视区域的状态：通知所用的回调。
 */
public class MonitorState {

	private final Callback callback;

	public MonitorState(Callback callback) {
		this.callback = callback;
	}

	public Callback getCallback() {
		return callback;
	}
}
