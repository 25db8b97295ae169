package com.soldania.common.util.io.input;

import java.io.InputStream;

import org.apache.commons.io.input.ProxyInputStream;

/**
 * Proxy input stream whose close does not close the underlying stream.
 * After closing, this stream returns EOF to all attempts to read
 * something from it.
 */
public class UnavailableInputStream extends ProxyInputStream
{
    /**
     * Constructor.
     * @param in the InputStream to delegate to
     */
    public UnavailableInputStream(InputStream in)
    {
        // Closing only swaps the delegate for the shared closed stream, so the wrapped stream
        // stays open for its owner to close.
        super(in);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public void close()
    {
        in = ClosedInputStream.get();
    }
}
