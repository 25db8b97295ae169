/*
 * Receives error, info and debug reports, each naming its source object and its cause.
 */
package com.soldania.common.util.scan;

public interface ErrorHandler {

	void error(Object source, String message, Throwable t);

	void info(Object source, String message, Throwable t);

	void debug(Object source, String message, Throwable t);
}
