/*
 * Wraps a byte array so that equality follows its contents, which makes it usable as a hash key.
 * The array reference is kept as given: toByteArray and clone share that same array.
 */
package com.soldania.common.util;

import java.io.Serializable;

public class ByteArray implements Serializable, Cloneable {
	private static final long serialVersionUID = 7858132507933531173L;

	
	private final byte[] _key;
	
	public ByteArray(byte[] key) {
		if(key == null) {
			throw new IllegalArgumentException("Key is null.");
		}
		
		_key = key;
	}
	
	public byte[] toByteArray() {
		return _key;
	}
	
	public boolean equals(Object o) {
		if(o instanceof ByteArray) {
		    ByteArray bak = (ByteArray)o;
	        if(_key == bak._key) {
	            return true;
	        }
			return ByteUtils.equals(_key, bak._key);
		}
		else if(o instanceof byte[]) {
            if(_key == o) {
                return true;
            }
		    return ByteUtils.equals(_key, (byte[])o);
		}
		
		return false;
	}
	
	/**
	 * Sums the bytes, so {1, 2, 3} gives 6; equal contents always give equal sums, which matches
	 * equals.
	 */
	public int hashCode() {
		int ret = 0;
		for(byte element: _key) {
			ret += element;
		}
		return ret;
	}
	
	public Object clone() {
		return new ByteArray(_key);
	}
}
