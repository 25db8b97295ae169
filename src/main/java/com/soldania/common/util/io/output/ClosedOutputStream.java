package com.soldania.common.util.io.output;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Closed output stream: every attempt to write throws IOException. Like ClosedInputStream, one
 * shared instance serves every caller.
 */
public class ClosedOutputStream extends OutputStream {
    private static final ClosedOutputStream CLOSED_OUTPUT_STREAM = new ClosedOutputStream();

    public static ClosedOutputStream get() {
        return ClosedOutputStream.CLOSED_OUTPUT_STREAM;
    }

    private ClosedOutputStream() {
        super();
    }

    public void write(int b) throws IOException {
        throw new IOException("write(" + b + ") to a closed stream");
    }
}
