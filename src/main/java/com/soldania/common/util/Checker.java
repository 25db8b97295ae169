/*
 * Static helpers that treat null as empty and compare two objects that may be null; collections
 * and maps are handed to CollectionUtils.
 */
package com.soldania.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness and equality checks.
 */
public class Checker {
    public static boolean isEmpty(Collection collection) {
        return CollectionUtils.isEmpty(collection);
    }

    /**
     * Properties are maps too.
     */
    public static boolean isEmpty(Map map) {
        return CollectionUtils.isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEquals(Object o1, Object o2) {
        // Two nulls are equal, a null against a non-null is not, and otherwise o1's own equals
        // decides, so a null o1 never throws.
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
