package com.soldania.common.util.io.input;

import java.io.InputStream;

/**
 * Closed input stream. This stream returns EOF to all attempts to read
 * something from the stream.
 * <p>
 * This <i>Singleton</i> implementation allows
 * {@link java.io.InputStream#close()} to be called freely without any
 * side effects, so the same instance can be used no matter how many
 * times or places it is "closed".
 *
 */
public class ClosedInputStream extends InputStream {
    /**
     * One shared instance is enough because the stream keeps no state, and closing it changes
     * nothing.
     */
    private static final ClosedInputStream CLOSED_INPUT_STREAM = new ClosedInputStream();

    /**
     * Returns the singleton instance of the ClosedInputStream.
     * @return The singleton.
     */
    public static ClosedInputStream get() {
        return ClosedInputStream.CLOSED_INPUT_STREAM;
    }

    /**
     * Private constructor.
     */
    private ClosedInputStream() {
        super();
    }

    /**
	 * {@inheritDoc}
	 * Always return -1.
	 */
    public int read() {
        // Returns -1 regardless of any close, so every read reports end of stream. The inherited
        // bulk read methods build on this.
        return -1;
    }
}
