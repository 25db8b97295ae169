package com.soldania.common.util.collection;

import java.util.Collection;

/**
 * A key-value storage facility
 * 
 * A KeyValueRepository is basically a Map that can have its contents
 * deleted.
 */
public interface KeyValueRepository {
	public void clear () ;
	public Object getData (Object key) ;
	public void setData (Object key, Object data) ;
	/**
	 * Keys are plain Objects, so the element type of the returned collection is left open.
	 */
	public Collection<?> keys () ;
	public void removeData(Object key) ;
	public int size() ;
}
