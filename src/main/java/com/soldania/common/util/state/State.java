/*
 * Lifecycle states that components report through getState.
 */
package com.soldania.common.util.state;

public enum State {
	UNINITIALIZED,
	INITIALIZED,
	STARTED,
	SHUTDOWN,
	PAUSED,
	FAILED;
}
