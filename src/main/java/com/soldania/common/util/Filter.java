package com.soldania.common.util;

/**
 * @param <T> type of the filtered items
 */
public interface Filter<T> {
    /**
     * @return true to keep the item
     */
    boolean filter(T t);
}
