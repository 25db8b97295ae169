package com.soldania.common.util.communication;

/**
 * A simple tagging interface.
 */
public interface Group {
}
