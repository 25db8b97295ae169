/*
 * Declares a labelled tree node that holds a value of type V. It has a parent link, a list of
 * children, a size and visitor-based traversal.
 */
package com.soldania.common.util.collection;

import java.util.List;

public interface Tree<V> {
    V getValue();

    String getLabel();

    List<Tree<V>> getChildren();

    Tree<V> addChild(Tree<V> child);
    
    boolean removeChild(Tree<V> child);
    
    Tree<V> getParent();
    
    void visit(TreeVisitor<V> visitor);
    <E extends Exception> void visit(ExceptionThrowingTreeVisitor<V, E> visitor) throws E;
    
    int size();
    
    interface TreeVisitor<V> {
        boolean visit(Tree<V> tree);
    }
    
    /**
     * A visitor whose callback may throw a checked exception of type E, which the matching visit
     * overload declares it throws.
     */
    interface ExceptionThrowingTreeVisitor<V, E extends Exception> {
        boolean visit(Tree<V> tree) throws E;
    }
}
