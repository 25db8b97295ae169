package com.soldania.thirdparty.org.apache.commons.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Defines a collection that counts the number of occurrences of an item in the 
 * collection, for example, the set <code>{a, a, b, c}</code> contains two 
 * <code>a</code>'s. 
 *
 */
public interface Bag extends Collection {

    /**
     * get the number of value occurrences for a given value
     * @param object the object to get the count for
     * @return occurrences of that value in the bag
     * @throws NullPointerException if the object is null 
     * (attempting to add <code>null</code> is allowed, 
     * but it is not possible to get the current count)
     */
    public int getCount(Object object);

    /**
     * Adds the value one time to this collection
     * @param object the value to add to the bag
     * @return true if the object was not already in the bag before
     */
    public boolean add(Object object);
    
    /**
     * Adds the value specified number of times to this collection
     * @param object the value to add to the bag
     * @param nCopies the number of copies to add
     * @return true if the object was not already in the bag before
     * @throws IllegalArgumentException if nCopies is less than 0 
     */
    public boolean add(Object object, int nCopies);
    
    /**
     * remove all occurrences of the specified value from the collection
     * @param object the value to remove 
     * @return true if this call changed the collection
     * @throws NullPointerException if the object is null 
     * (attempting to add <code>null</code> is allowed, 
     * but it is not possible to get the current count - so no removes
     * of <code>null</code>s are possible either)
     */
    public boolean remove(Object object);
    
    /**
     * remove the specified number of occurrences of the value
     * @param object the value to remove 
     * @param nCopies the number of copies to remove
     * @return true if this call changed the collection
     * @throws IllegalArgumentException if nCopies is less than 0 
     * @throws NullPointerException if the object is null 
     * (attempting to add <code>null</code> is allowed, 
     * but it is not possible to get the current count - so no removes
     * of <code>null</code>s are possible either)
     */
    public boolean remove(Object object, int nCopies);

    //-----------------------------------------------------------------------
    
    /**
     * Returns a Set of all the unique values in the bag
     * @return Set of all unique values in the bag or empty set if bag is empty
     */
    public Set uniqueSet();
    
    /**
     * returns the number of elements in this collection
     * @return the number of elements in this collection
     */
    public int size();
    
    /**
     * Returns true if this collection contains all of the elements 
     * in the given collection.
     * @param coll the given collection 
     * @return Returns true if this collection contains all of the elements 
     * in the given collection.
     */
    public boolean containsAll(Collection coll);
    
    /**
     * Removes the elements of the given collection from this collection.
     * @param coll the elements to remove
     * @return true if this call changed the collection
     */
    public boolean removeAll(Collection coll);
    
    /**
     * Removes the elements of this collection that are not in the given collection.
     * @param coll the elements to retain
     * @return true if this call changed the collection
     */
    public boolean retainAll(Collection coll);
    
    /**
     * Returns an <code>Iterator</code> for the collection.
     * @return an <code>Iterator</code> for the collection
     */
    public Iterator iterator();
}
