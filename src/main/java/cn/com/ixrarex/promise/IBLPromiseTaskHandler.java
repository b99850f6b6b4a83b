/*
 * Callback pair through which ValueTask reports a resolver value.
 */
package cn.com.ixrarex.promise;

public interface IBLPromiseTaskHandler {
	public Object onSuccess(Object value);
	public void onFailure(Object reason);
}
