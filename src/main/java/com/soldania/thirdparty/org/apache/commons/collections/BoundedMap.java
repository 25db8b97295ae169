package com.soldania.thirdparty.org.apache.commons.collections;

import java.util.Map;

/**
 * A Map with a maximum size limit which cannot be breached.
 * <p>
 * This interface allows code to find out about and interact with a map that 
 * has an upper bounds to the maximum number of entries. Implementations may 
 * choose to throw an <Code>UnsupportedOperationException</Code> when adding to a 
 * full map or they may kick an existing entry out of the map.
 * <p>
 *
 */
public interface BoundedMap extends Map {

    /**
     * Returns true if this map is full and no new elements can be added.
     * 
     * @return <code>true</code> if the map is full
     */
    public boolean isFull();

    /**
     * Gets the maximum size of the map (the bound).
     * 
     * @return the maximum number of elements the map can hold
     */
    public int maxSize();
}
