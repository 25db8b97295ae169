package com.soldania.thirdparty.org.apache.commons.collections;

/**
 * Defines a functor interface implemented by classes that create objects.
 * <p>
 * Factories used for normal object creation normally return a new instance each 
 * time they are used. However, there are use cases where a factory returns the 
 * same instance each time - this interface caters for both possibilities.
 * 
 *
 */
public interface Factory {

    /**
     * Create an object.
     * @return the created object
     */
    public Object create();

}
