package com.soldania.common.util.collection;

/**
 * Provides access to data in a Values collection.
 */
public class Values<T> {
    /**
     * The keys of Values collection.
     */
    private T[] _keys;

    /**
     * Constructor.
     * 
     * @param keys
     *            The keys of Values collection.
     */
    public Values(T[] keys) {
        _keys = keys;
    }

    /**
     * Returns the value specified by index.
     * 
     * @param index
     *            The index of which the value associates.
     * @return The value specified by index in Values collection if available,
     *         otherwise null.
     */
    public T get(int index) {
        // A null key array or an index outside its bounds returns null instead of throwing.
        try {
            return _keys[index];
        } catch (final Throwable t) {
            return null;
        }
    }
}
