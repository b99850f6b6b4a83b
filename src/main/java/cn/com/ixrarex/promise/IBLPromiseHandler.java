/*
 * Callback pair for a success value and a failure reason.
 */
package cn.com.ixrarex.promise;

public interface IBLPromiseHandler {
	public Object onSuccess(Object value);
	public Exception onFailure(Object reason);
}
