package com.soldania.common.util.io.output;

import java.io.OutputStream;

import org.apache.commons.io.output.ProxyOutputStream;

/**
 * Proxy output stream whose close does not close the underlying stream.
 * After closing, writes go to a closed output stream.
 */
public class UnavailableOutputStream extends ProxyOutputStream
{
    /**
     * Constructor.
     * @param out the OutputStream to delegate to
     */
    public UnavailableOutputStream(OutputStream out)
    {
        super(out);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close()
    {
        // Only the delegate is replaced. The wrapped stream is neither flushed nor closed, and
        // later writes go to the closed stream.
        out = ClosedOutputStream.get();
    }
}
