/*
 * Declares a single summarize method that returns a value of type T.
 */
package com.soldania.common;

public interface Summarizable<T> {
    public T summarize();
}
