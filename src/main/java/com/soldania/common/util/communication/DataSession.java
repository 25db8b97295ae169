package com.soldania.common.util.communication;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Represents the data session.
 * 
 * @see com.soldania.common.util.communication.ControlSession
 */
public interface DataSession {
    
    /**
     * Sets data listener for current session.
     * @param listener The data listener.
     */
    public void setDataListener(DataListener listener);
    
    /**
     * Sets exception listener for current session.
     * @param listener The exception listener.
     */
    public void setExceptionListener(ExceptionListener listener);
    
    /**
     * Closes the current session.
     */
    public void close();
    
    /**
     * Creates data for sending out.
     * 
     * @return The created data.
     */
    public Data createData();
    
    /**
     * Multicasts.  The message will be delivered to selected destinations, which depends on the methods implemented.
     * 
     * @param msg The message being sent.
     * @param cookie The cookie for the message.
     * @throws IOException
     */
    public void multicast(Data msg, Object cookie) throws IOException;
    
    /**
     * Multicasts.  The message will be delivered to selected destinations, which depends on the methods implemented.
     * 
     * @param msg The message being sent.
     * @param cookie The cookie for the message.
     * @param excludeLocal Specify whether the message should be sent to local.
     * @param duration The duration in mSeconds.
     * @throws IOException
     */
    public void multicast(Data msg, Object cookie, boolean excludeLocal, long duration) throws IOException;
    
    /**
     * Unicasts.  The message will be delivered to designated destination.
     * 
     * @param msg The message being sent.
     * @param cookie The cookie for the message.
     * @param target The destination address.
     */
    public void send(Data msg, Object cookie, SocketAddress target) throws IOException;
    
    /**
     * Gets the associated group.
     * 
     * @return The group being associated.
     */
    public Group getGroup();
}
