package com.soldania.common.util.collection;

/**
 * <small> key </small>
 * 
 */
public interface Key {

}
