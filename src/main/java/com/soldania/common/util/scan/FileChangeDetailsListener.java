/*
 * Listener for change events that carry per-type lists of changed files.
 */
package com.soldania.common.util.scan;

public interface FileChangeDetailsListener extends FileChangeListener {

	void fileChanged(FileChangeDetailsEvent event);

}
