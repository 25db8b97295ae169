package com.soldania.thirdparty.org.apache.commons.collections;

import java.util.Collection;

/**
 * Defines a collection that follows the standard Java setup of being able
 * to remove objects, but stores the order of addition, providing FIFO or
 * LIFO if used with <code>add()</code> and <code>remove()</code>.
 * <p>
 * <code>get()</code> is different to <code>Iterator.next()</code> as it does 
 * not remove the object.
 * <p>
 *
 */
public interface Buffer extends Collection {

    /**
     * Obtains the next object, removing it from the buffer.
     * @return the next object in the buffer
     */
    public Object remove();

    /**
     * Obtains the next object, without removing it from the buffer.
     * @return the next object in the buffer
     */
    public Object get();

}
