/*
 * Stand-in for the logger factory of the Welvilio APM agent (welvilio.log.LogFactory), which is not
 * served: one logger writing to android.util.Log under the tag "Welvilio".
 */
package welvilio.log;

import android.util.Log;

public final class LogFactory {

	private static final String TAG = "Welvilio";

	private static final Logger LOGGER = new Logger() {
		@Override
		public void debug(String message) {
			Log.d(TAG, String.valueOf(message));
		}

		@Override
		public void info(String message) {
			Log.i(TAG, String.valueOf(message));
		}

		@Override
		public void warn(String message) {
			Log.w(TAG, String.valueOf(message));
		}

		@Override
		public void error(String message, Throwable cause) {
			Log.e(TAG, String.valueOf(message), cause);
		}
	};

	private LogFactory() {
	}

	public static Logger getLogger() {
		return LOGGER;
	}
}
