package com.soldania.thirdparty.org.apache.commons.collections;

import org.apache.commons.collections.IterableMap;
import org.apache.commons.collections.MapIterator;

/**
 * Defines a map that allows bidirectional lookup between key and values.
 * <p>
 * This extended <code>Map</code> represents a mapping where a key may be looked
 * up by value as well as the more common value lookup of a key. As such, the 
 * <code>values</code> method returns a <code>Set</code> as keys must be unique.
 * <p>
 * The inverse map lookup should have similar performance to the normal forward
 * lookup. This interface extends IterableMap, so MapIterator is also available.
 * Any implementation should provide fast forward and reverse lookups.
 * 
 *
 */
public interface BidiMap extends IterableMap  {

    /**
     * Gets a <code>MapIterator</code> over the map. 
     * <p>
     * A map iterator is an efficient way of iterating over maps.
     * There is no need to access the entry set. 
     * <pre>
     * BidiMap map = new DualHashBidiMap();
     * MapIterator it = map.mapIterator();
     * while (it.hasNext()) {
     *   Object key = it.next();
     *   Object value = it.getValue();
     *   it.setValue("newValue");
     * }
     * </pre>
     * 
     * @return a map iterator
     */
    public MapIterator mapIterator();
    

    /**
     * Puts the key-value pair into the map, replacing any previous pair.
     * When adding a key-value pair, the value may already exist in the map
     * against a different key. That mapping is removed, to ensure that the 
     * value only occurs once in the inverse map.
     * <pre>
     *  BidiMap map1 = new DualHashBidiMap();
     *  map1.put("A","B");  // contains A mapped to B, as per Map
     *  map1.put("A","C");  // contains A mapped to C, as per Map
     *   
     *  BidiMap map2 = new DualHashBidiMap();
     *  map2.put("A","B");  // contains A mapped to B, as per Map
     *  map2.put("C","B");  // contains C mapped to B, key A is removed
     * </pre>
     * @param key  the key to store
     * @param value  the value to store
     * @return the previous key mapped to this value 
     * @throws NullPointerException if the key or value is null
     * @throws IllegalArgumentException if the key or value is invalid
     */
    public Object put(Object key, Object value);

    /**
     * Gets the key that is currently mapped to the specified value.
     * <p>
     * If the value is not contained in the map, <code>null</code> is returned.
     * 
     * @param value  the value to find the key for
     * @return the mapped key, or <code>null</code> if not found
     * @throws NullPointerException if the value is null
     * @throws ClassCastException if the value is of an invalid type
     */
    public Object getKey(Object value);

    /**
     * Removes the key-value pair that is currently mapped to the specified value
     * (optional operation).
     * <p>
     * If the value is not contained in the map, <code>null</code> is returned.
     * If the value has multiple keys, the one key is removed and returned.
     * 
     * @param value  the value to find the key-value pair for
     * @return the key that was removed, <code>null</code> if nothing removed
     * @throws NullPointerException if the value is null
     * @throws ClassCastException if the value is of an invalid type
     */
    public Object removeValue(Object value);

    /**
     * Gets a view of this map where the keys and values are reversed.
     * <p>
     * Changes to one map will be visible in the other and vice versa.
     * This enables both directions of the map to be accessed as a <code>Map</code>.
     * <p>
     * Implementations should seek to avoid creating a new object every time this 
     * method is called. See <code>AbstractMap.values()</code> etc. Calling this 
     * method on the inverse map should return the original.
     * 
     * @return an inverted bidirectional map
     */
    public BidiMap inverseBidiMap();

}
