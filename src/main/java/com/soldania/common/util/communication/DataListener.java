package com.soldania.common.util.communication;

/**
 * Represents a data message listener which handles incoming data.
 * 
 * @see com.soldania.common.util.communication.DataSession
 */
public interface DataListener {
    /**
     * A callback.
     * 
     * @param data
     *            The data being passed in.
     * @return The context of processing this data.
     */
    public Object onData(Data data);
}
