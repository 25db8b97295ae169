/*
 * Contract for storing attributes under a type and a key. Listing names and clearing work per
 * type, but getAttributeSize takes no type.
 */
package com.soldania.common.util.collection;

import java.util.Collection;

public interface AttributeManager {

	public void setAttribute(String type, Object key, Object value);

	public void removeAttribute(String type, Object key);

	public Object getAttribute(String type, Object key);

	public Collection getAttributeNames(String type);

	public int getAttributeSize();

	public void clearAttributes(String type);

}
