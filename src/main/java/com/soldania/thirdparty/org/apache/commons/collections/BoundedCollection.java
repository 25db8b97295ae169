package com.soldania.thirdparty.org.apache.commons.collections;

import java.util.Collection;

/**
 * A Collection with a maximum size limit which cannot be breached.
 * <p>
 * This interface allows code to find out about and interact with a collection that 
 * must have an upper bounds to the maximum number of entries. Implementations may 
 * choose to throw an <Code>UnsupportedOperationException</Code> when adding to a 
 * full collection or they may kick an existing entry out of the bag.
 * <p>
 *
 */
public interface BoundedCollection extends Collection {

    /**
     * Returns true if this collection is full and no new elements can be added.
     * 
     * @return <code>true</code> if the collection is full
     */
    public boolean isFull();

    /**
     * Gets the maximum size of the collection (the bound).
     * 
     * @return the maximum number of elements the collection can hold
     */
    public int maxSize();
}
