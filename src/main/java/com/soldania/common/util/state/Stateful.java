/*
 * Reports a component's current lifecycle State for checks and polling.
 */
package com.soldania.common.util.state;

public interface Stateful {
	State getState();
}
