/*
 * Mutable pair that also lets callers replace the key; equality uses both the key and the value.
 */
package com.soldania.common.util.collection;

import com.soldania.common.util.Checker;

import java.io.Serializable;
import java.util.Map;

public class DefaultKeyValue<K, V> extends AbstractKeyValue<K, V> implements
		Cloneable, Serializable {

	private static final long serialVersionUID = 2427775596201597038L;

	public DefaultKeyValue() {
		super(null, null);
	}

	public DefaultKeyValue(K key, V value) {
		super(key, value);
	}

	public DefaultKeyValue(Map.Entry<K, V> entry) {
		super(entry.getKey(), entry.getValue());
	}

	public K setKey(K key) {
		K old = _key;
		_key = key;
		return old;
	}

	/**
	 * The clone is built through the Map.Entry constructor and takes over this pair's key and
	 * value references.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		return new DefaultKeyValue(this);
	}

	/**
	 * Only another DefaultKeyValue can be equal, comparing the key and then the value through
	 * Checker.isEquals. The inherited hashCode also combines both.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof DefaultKeyValue)) {
			return false;
		}
		DefaultKeyValue other = (DefaultKeyValue) o;

		return Checker.isEquals(getKey(), other.getKey())
				&& Checker.isEquals(getValue(), other.getValue());

	}

}
