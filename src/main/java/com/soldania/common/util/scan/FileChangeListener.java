/*
 * Callback invoked once for each file change event a scanner fires.
 */
package com.soldania.common.util.scan;

public interface FileChangeListener {

	void fileChanged(FileChangeEvent event);

}
