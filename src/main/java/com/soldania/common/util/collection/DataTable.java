/*
 * Map wrapper over a ConcurrentHashMap that ignores null keys: add and remove do nothing for them,
 * and get returns null.
 */
package com.soldania.common.util.collection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataTable<K, V> {

    public DataTable() {

    }

    /**
     * Adding a null value makes ConcurrentHashMap throw NullPointerException.
     */
    public void add(K key, V value) {
        if (key == null) return;
        synchronized (m_cacheLock) {
            this.m_cacheKeys = null;
        }
        m_entries.put(key, value);
    }

    public void remove(K key) {
        if (key == null) return;
        synchronized (m_cacheLock) {
            this.m_cacheKeys = null;
        }
        m_entries.remove(key);
    }

    public V get(K key) {
        if (key == null) return null;
        return m_entries.get(key);
    }

    /**
     * Caches the key set view under m_cacheLock, and add and remove clear that cache so the next
     * call fetches the view again. The view is live, so callers also see later changes.
     */
    public Set<K> keys() {
        synchronized (m_cacheLock) {
            if (this.m_cacheKeys == null) {
                this.m_cacheKeys = m_entries.keySet();
            }
            return this.m_cacheKeys;
        }
    }

    public Collection<V> values() {
        return m_entries.values();
    }

    public int size() {
        return m_entries.size();
    }

    public void clear() {
        m_entries.clear();
    }

    protected Map<K, V> m_entries = new ConcurrentHashMap<K, V>();

    protected Set<K> m_cacheKeys;
    protected Object m_cacheLock = new Object();
}
