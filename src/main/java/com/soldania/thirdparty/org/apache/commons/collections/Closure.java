package com.soldania.thirdparty.org.apache.commons.collections;

/**
 * Defines a functor interface implemented by classes that perform a closure.
 * <p>
 * Closures are related to Commands, except that Closures only operate on 
 * the input object (no context is passed), they only perform one operation on 
 * execute (not two) and they do not indicate completion.
 * <p>
 * A typical usage of the Closure object is to separate the iteration from
 * the execution inside the loop. A Closure can be used to define the loop 
 * operation and then passed to a method that iterates over the collection 
 * and executes the closure on each element.
 * <p>
 * For example, a new collection type could be created which had a callback
 * functionality. By using a <code>Closure</code> internally the add()
 * method can callback to notify the outer object that an element has been added. 
 * <p> 
 *
 */
public interface Closure {

    /**
     * Performs an operation on the input object which may or may not modify
     * the input object.
     * 
     * @param input  the input to execute on
     */
    public void execute(Object input);

}
