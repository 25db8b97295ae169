/*
 * Declares a single transform method that maps an In value to an Out value.
 */
package com.soldania.common;

public interface Transformer<In, Out> {
	public Out transform(In input);
}
