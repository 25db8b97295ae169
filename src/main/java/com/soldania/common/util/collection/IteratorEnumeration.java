/*
 * Adapts an Iterator to the Enumeration interface by forwarding both calls, so each nextElement
 * advances the wrapped iterator.
 */
package com.soldania.common.util.collection;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration<E> implements Enumeration<E> {
	public IteratorEnumeration(Iterator<E> iter) {
		m_iter = iter;
	}
	
	public boolean hasMoreElements() {
	    return m_iter.hasNext();
	}
	
	public E nextElement() {
	    return m_iter.next();
	}
		
	protected Iterator<E> m_iter;	
}
