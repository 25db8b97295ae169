/*
 * Mutable key-value base whose subclasses use the protected fields directly. setValue returns the
 * value it replaced.
 */
package com.soldania.common.util.collection;

public abstract class AbstractKeyValue<K, V> implements KeyValue<K, V> {

	protected AbstractKeyValue(K key, V value) {
		_key = key;
		_value = value;
	}

	public K getKey() {
		return _key;
	}

	public V getValue() {
		return _value;
	}

	public V setValue(V value) {
		V old = _value;
		_value = value;
		return old;
	}

	/**
	 * XOR of both hashes, with null counted as zero, as Map.Entry specifies. A pair whose key and
	 * value are both "a" hashes to 0.
	 */
	@Override
	public int hashCode() {
		int keyHash = (_key == null) ? 0 : _key.hashCode();
		int valueHash = (_value == null) ? 0 : _value.hashCode();
		return (keyHash ^ valueHash);
	}

	@Override
	public String toString() {
		return _key + "=" + _value;
	}

	protected K _key;
	protected V _value;
}
