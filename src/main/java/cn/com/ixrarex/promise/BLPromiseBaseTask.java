/*
 * Abstract Callable base holding the task handler that subclasses report to.
 */
package cn.com.ixrarex.promise;

import java.util.concurrent.Callable;

public abstract class BLPromiseBaseTask implements Callable<Object>{
	
	protected IBLPromiseTaskHandler myHandler;
	
	public BLPromiseBaseTask(IBLPromiseTaskHandler handler){
		myHandler = handler;
	}

}
