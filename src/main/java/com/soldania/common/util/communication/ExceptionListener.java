package com.soldania.common.util.communication;

/**
 * Represents a message exception listener.
 * 
 * @see com.soldania.common.util.communication.DataSession
 */
public interface ExceptionListener {
    /**
     * A callback.
     * 
     * @param t
     *            The throwable being reported.
     */
    public void onException(Throwable t);
}
