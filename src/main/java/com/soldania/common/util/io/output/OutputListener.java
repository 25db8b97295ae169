package com.soldania.common.util.io.output;

/**
 * This interface defines the methods used to listen to data
 * added to a LineBreakOutputStream.
 */
public interface OutputListener
{
    /**
     * New output from the other end of the stream.
     *
     * @param newData The new data.
     */
    public void output(String newData);
}
