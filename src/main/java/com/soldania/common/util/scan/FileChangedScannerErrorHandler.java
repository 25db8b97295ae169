/*
 * Callback for errors raised while scanning, given the source, cause and message.
 */
package com.soldania.common.util.scan;

public interface FileChangedScannerErrorHandler {

	void error(Object source, Throwable t, String message);

}
