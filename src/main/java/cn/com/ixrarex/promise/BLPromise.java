package cn.com.ixrarex.promise;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class BLPromise {

	private static final String TAG = "BLPromise";

	private static final int PENDING = 0xFF000001;
	private static final int REJECTED = 0xFF000002;
	private static final int FULLFILLED = 0xFF000003;

	private static ExecutorService myExecutor = Executors.newCachedThreadPool();

	private ArrayList<IBLPromiseResultHandler> myHandlers;

	private volatile int myState = PENDING;

	private Object myValue;

	private FutureTask<?> myTask = null;

	public BLPromise() {
		myState = PENDING;
		myHandlers = new ArrayList<IBLPromiseResultHandler>();
		Log.d(TAG, "<=== create external promise " + this.toString());
	}

	public BLPromise(Object resolver) {
		myHandlers = new ArrayList<IBLPromiseResultHandler>();
		setResolver(resolver);
		Log.d(TAG, "<--- create internal promise " + this.toString());
	}

	public BLPromise setResolver(Object resolver) {
		synchronized (this) {
			/*
			 * A resolver can be set only once.
			 */
			if (myTask != null) {
				return this;
			}
		}

		if (resolver instanceof Callable) {
			myTask = new FutureTask<Object>((Callable<Object>) resolver);
		} else {

			ValueTask aTask = new ValueTask(new IBLPromiseTaskHandler() {
				@Override
				public Object onSuccess(Object value) {
					resolve(value);
					return value;
				}

				@Override
				public void onFailure(Object reason) {
					reject(reason);
				}

			}, resolver);

			myTask = new FutureTask<Object>(aTask);
		}

		myExecutor.submit(myTask);

		return this;
	}

	private String getState(int stateCode) {

		String s = null;

		switch (stateCode) {

		case PENDING:
			s = "PENDING";
			break;
		case REJECTED:
			s = "REJECTED";
			break;
		case FULLFILLED:
			s = "FULLFILLED";
			break;
		}

		return s;
	}

	/**
	 * Queue the handler while pending, otherwise pass it the settled result.
	 * 
	 * @param handler
	 */
	private void handle(IBLPromiseResultHandler handler) {

		Log.d(TAG, "handle state " + getState(myState) + " of " + this.toString());

		synchronized (this) {
			if (myState == PENDING) {
				myHandlers.add(handler);
				return;
			}
		}

		if (myState == FULLFILLED) {

			handler.onResult(myValue);

		} else if (myState == REJECTED) {

			Exception e = createErrorResult(myValue);

			handler.onResult(e);
		}
	}

	/**
	 * Create Error Result.
	 * 
	 * @param value
	 * @return
	 */
	private Exception createErrorResult(Object value) {

		Exception e;

		if (myValue instanceof String) {
			e = new Exception((String) value);
		} else if (myValue instanceof Exception) {
			e = (Exception) value;
		} else {
			e = new Exception("Unknown Error");
		}

		return e;
	}

	/**
	 * Invoke all queued handlers, then release them.
	 */
	private void handleAll() {

		Iterator<IBLPromiseResultHandler> iter = myHandlers.iterator();
		while (iter.hasNext()) {
			IBLPromiseResultHandler handler = iter.next();
			handle(handler);
		}

		myHandlers.clear();
		myHandlers = null;

		Log.d(TAG, "===> promise " + this.toString() + " will be terminated");
	}

	/**
	 * Fulfill this threading action.
	 * 
	 * @param value
	 *            Result of value.
	 */
	private void fulfill(Object value) {

		Log.d(TAG, "try fulfill + " + this.toString());

		boolean pending;
		synchronized (this) {
			pending = (myState == PENDING);
			if (pending) {
				myValue = value;
				myState = FULLFILLED;
			}
		}

		if (pending) {

			handleAll();

			Log.d(TAG, "fulfilled + " + this.toString());

		} else {

			Log.d(TAG, "ignore fulfill + " + this.toString());
		}

	}

	/**
	 * Reject this threading action.
	 * 
	 * @param reason
	 *            The reason of exception.
	 */
	public void reject(Object reason) {

		Log.d(TAG, "try reject " + this.toString());

		boolean pending;
		synchronized (this) {
			pending = (myState == PENDING);
			if (pending) {
				myValue = reason;
				myState = REJECTED;
			}
		}

		if (pending) {

			handleAll();

			Log.d(TAG, "rejected " + this.toString());

		} else {

			Log.d(TAG, "ignore reject " + this.toString());
		}

	}

	public void resolve(Object value) {

		Log.d(TAG, "try resolve " + this.toString());

		if (value instanceof BLPromise) {

			final BLPromise promise = (BLPromise) value;

			Log.d(TAG, "add promise.then: " + promise.toString());

			promise.done(new IBLPromiseResultHandler() {
				@Override
				public Object onResult(Object value) {
					BLPromise.this.resolve(value);
					return value;
				}
			});

		} else if (value instanceof Exception) {

			reject(value);

		} else {

			fulfill(value);

			Log.d(TAG, "resolved " + this.toString());
		}

	}

	/**
	 * Asynchronously pass the result of this promise to the handler.
	 * 
	 * @param handler
	 */
	public void done(final IBLPromiseResultHandler handler) {

		Log.d(TAG, this.toString() + " append done");

		myExecutor.submit(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				handle(handler);
				return null;
			}

		});
	}

	/**
	 * Create a promise that is resolved with the handler's result once this
	 * promise is settled.
	 * 
	 * @param handler
	 *            Handler invoked with the result of this promise.
	 * @return A pending promise.
	 */
	public BLPromise then(final IBLPromiseResultHandler handler) {

		final BLPromise promise = new BLPromise();

		Log.d(TAG, this.toString() + " append then of " + promise.toString());

		return promise.setResolver(new Callable<Object>() {

			@Override
			public Object call() throws Exception {

				done(new IBLPromiseResultHandler() {

					@Override
					public Object onResult(Object value) {

						Object rslt;

						if ((value != null) && (value instanceof Exception)) {

							rslt = value;

						} else {

							try {
								rslt = handler.onResult(value);
							} catch (Exception e) {
								rslt = e;
							}
						}

						promise.resolve(rslt);

						return rslt;
					}

				});

				return null;
			}

		});
	}

	/**
	 * Join the specified promise objects, only invoke this promise if these
	 * promises are called back. SparseArray&lt;Object&gt; will be passed to the
	 * fulfilled handler.
	 * 
	 * @param blPromises
	 *            Any amount of promise, no matter whether they are in waiting
	 *            state or not.
	 * @return This promise used to be resolved.
	 */
	public static BLPromise when(final BLPromise... blPromises) {

		final BLPromise promiseWhen = new BLPromise();

		promiseWhen.myValue = new SparseArray<Object>();

		Callable<Object> resolver = new Callable<Object>() {

			public Object call() throws Exception {

				int len = blPromises.length;

				for (int i = 0; i < len; i++) {

					final int index = i;
					final BLPromise promise = blPromises[i];

					promise.done(new IBLPromiseResultHandler() {

						public Object onResult(Object value) {

							@SuppressWarnings("unchecked")
							SparseArray<Object> results = (SparseArray<Object>) promiseWhen.myValue;

							boolean complete;
							synchronized (results) {
								results.put(index, value);
								complete = (results.size() == blPromises.length);
							}

							if (complete) {
								promiseWhen.resolve(results);
							}

							return results;
						}

					});

				}

				return null;
			}
		};

		return promiseWhen.setResolver(resolver);
	}

	/**
	 * Process the error in this promise and its previous promise. A result that is not an
	 * error passes on unchanged.
	 * 
	 * @param errorHandler
	 * @return
	 */
	public BLPromise except(final IBLPromiseResultHandler errorHandler) {

		final BLPromise promise = new BLPromise();

		Log.d(TAG, this.toString() + " append except of " + promise.toString());

		return promise.setResolver(new Callable<Object>() {

			public Object call() throws Exception {

				done(new IBLPromiseResultHandler() {

					public Object onResult(Object value) {

						Object o = null;

						if (value instanceof Exception) {

							try {
								o = errorHandler.onResult(value);
							} catch (Exception e) {
								o = e;
							}
							promise.resolve(o);
						} else {
							promise.resolve(value);
						}

						return o;
					}
				});

				return null;
			}

		});

	}

	public void cancel() {

		myTask.cancel(true);

	}

	public boolean isCancelled() {

		return myTask.isCancelled();

	}

	private class ValueTask extends BLPromiseBaseTask {

		private Object myValue;

		public ValueTask(IBLPromiseTaskHandler handler, Object value) {

			super(handler);

			myValue = value;
		}

		public Object call() throws Exception {

			myHandler.onSuccess(myValue);

			return myValue;
		}

	}

}
