/*
 * Shared iterator over a new empty set, so hasNext is always false.
 */
package com.soldania.common.util.collection;

import java.util.HashSet;
import java.util.Iterator;

public class EmptyCollections {

	public static Iterator<String> EMPTY_STRING_ITERATOR = new HashSet<String>()
			.iterator();

}
