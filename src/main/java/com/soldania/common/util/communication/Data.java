package com.soldania.common.util.communication;

import java.net.SocketAddress;

/**
 * A data abstraction.
 */
public interface Data {
    /**
     * Associates data with internal payload.
     * 
     * @param payload The data used as payload.
     */
    public void setPayload(byte[] payload);
    
    /**
     * @return The payload.
     */
    public byte[] getPayload();
    
    /**
     * Gets the sender address.
     * @return The address of sender.
     */
    public SocketAddress getSenderAddress();

    /**
     * Sets the sender address.
     * @param addr The sender address.
     */
    public void setSenderAddress(SocketAddress addr);
}
