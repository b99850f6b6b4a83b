/*
 * Stand-in for the logger interface of the Welvilio APM agent (welvilio.log.Logger), which is not
 * served: the four levels the harvest classes call.
 */
package welvilio.log;

public interface Logger {

	void debug(String message);

	void info(String message);

	void warn(String message);

	void error(String message, Throwable cause);
}
