package com.soldania.common.util.communication;

import java.net.SocketAddress;

/**
 * Represents the control session.
 * @see com.soldania.common.util.communication.DataSession
 */
public interface ControlSession {
    /**
     * Joins the local address to the group.
     */
    public void join();
    
    /**
     * Leaves the group.
     */
    public void leave();
    
    /**
     * @return true if the local address has joined the group, otherwise false.
     */
    public boolean isJoined();
    
    /**
     * Returns the local address of the current session.
     * @return The local address.
     */
    public SocketAddress getLocalAddress();
    
    /**
     * Sets control listener for current session.
     * @param listener The control listener.
     */
    public void setControlListener(ControlListener listener);
    
    /**
     * Sets exception listener for current session.
     * @param listener The exception listener.
     */
    public void setExceptionListener(ExceptionListener listener);
}
