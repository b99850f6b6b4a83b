/*
 * Holds the callback given at construction; the field is final, so it cannot be swapped later.
 */
package com.galronor.beacon;

/**
 * 扫描服务中一个测距区域的状态：结果通知所用的回调。
 */
public class RangeState {

	private final Callback callback;

	public RangeState(Callback callback) {
		this.callback = callback;
	}

	public Callback getCallback() {
		return callback;
	}
}
