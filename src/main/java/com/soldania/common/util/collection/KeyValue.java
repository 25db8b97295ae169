/*
 * Map.Entry subtype adding no methods; AbstractKeyValue implements it.
 */
package com.soldania.common.util.collection;

import java.util.Map;

public interface KeyValue<K, V> extends Map.Entry<K, V> {

}
