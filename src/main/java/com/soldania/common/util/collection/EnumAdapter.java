package com.soldania.common.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Presents a raw Iterator as an Enumeration.
 */
@SuppressWarnings("rawtypes")
public final class EnumAdapter implements Enumeration {
	private final Iterator iter;

	// convert Iterators to Enumerations
	public EnumAdapter(Iterator iter) {
		this.iter = iter;
	}

	// collection classes
	public EnumAdapter(Collection collection) {
		this.iter = collection.iterator();
	}

	public EnumAdapter(Collection collection, boolean clone) {
		this(collection.iterator(), clone);
	}

	// clone iterators to protect themselves from changes in the
	// elements being iterated
	public EnumAdapter(Iterator iterator, boolean clone) {
		// Without clone the live iterator is wrapped. With clone the source is drained into a list
		// now, so later changes to it are not seen and the passed iterator ends exhausted.
		if (!clone)
			this.iter = iterator;
		else {
			List list = new ArrayList();
			while (iterator.hasNext())
				list.add(iterator.next());
			this.iter = list.iterator();
		}
	}

	// simple mappings requires only their values iterator
	public EnumAdapter(Map map) {
		// Maps are enumerated by their values only, not their keys.
		this(map.values().iterator());
	}

	public EnumAdapter(Map map, boolean clone) {
		this(map.values().iterator(), clone);
	}

	// Enumeration Implementation
	@Override
	public boolean hasMoreElements() {
		return iter.hasNext();
	}

	@Override
	public Object nextElement() throws NoSuchElementException {
		// Past the end, the iterator's NoSuchElementException propagates.
		return iter.next();
	}
}
