/*
 * Single callback receiving a settled value, or an Exception on rejection.
 */
package cn.com.ixrarex.promise;

public interface IBLPromiseResultHandler {
	public Object onResult(Object value);
}
