package com.soldania.common.util.collection;

/**
 * A simple tagging interface.
 */

public interface Value {

}
