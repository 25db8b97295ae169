package com.soldania.thirdparty.org.apache.commons.collections;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.iterators.EnumerationIterator;

import java.util.Enumeration;
import java.util.List;

/**
 * Provides utility methods for {@link java.util.Enumeration} instances.
 *
 */
public class EnumerationUtils {

    /**
     * Returns the given Enumeration as a List instance.
     * <p>
     * Please note that the operations on the returned List may have non-standard
     * behaviour - particularly <code>remove()</code> and the operations on 
     * the <code>Iterator</code> returned by the <code>iterator()</code> method.
     * 
     * @param enumeration  the enumeration to convert, must not be null
     * @return a List bridging to the data in the specified Enumeration
     * @throws NullPointerException if the enumeration is null
     */
    public static List toList(Enumeration enumeration) {
        // The enumeration is adapted to an Iterator so the iterator-to-list conversion can be
        // reused. An enumeration cannot be rewound, so the caller should not read it again
        // afterwards.
        return IteratorUtils.toList(new EnumerationIterator(enumeration));
    }

}
