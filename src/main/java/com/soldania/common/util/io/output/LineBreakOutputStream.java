package com.soldania.common.util.io.output;

import com.soldania.common.util.CharUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Line-break output stream. Buffers the written characters until a
 * line break is written, the stream is flushed or closed, and then
 * sends the buffered line to a listener. Listeners are notified of new
 * data via the <code>OutputListener</code> interface. All data is also
 * forwarded to the optional underlying stream.
 */
public class LineBreakOutputStream extends OutputStream
{
    /** The String buffer containing the output */
    private StringBuffer buffer = new StringBuffer();

    private OutputStream _out;

	/** The listener notified of each buffered line */
    private OutputListener _listener;


    /**
     * With no underlying stream, written data reaches only the listener.
     */
    public LineBreakOutputStream(OutputListener listener)
    {
        this(null, listener);
    }

    /** Constructor to store the underlying stream and the listener */
    public LineBreakOutputStream(OutputStream out, OutputListener listener)
    {
        _out = out;
        _listener = listener;
    }

    @Override
    public void write(int b) throws IOException
    {
        // A line break ends the current line and is not buffered, so listeners get lines without
        // terminators. The break byte still reaches the underlying stream.
        if (CharUtils.isLB(b))
        {
            fire();
        }
        else
        {
            // Each byte becomes one char, so multi-byte encodings reach the listener undecoded,
            // one char per byte.
            buffer.append((char)(b & 0xFF));
        }
        if (_out != null)
        {
            _out.write(b);
        }
    }

    /**
     * Sends the buffered data to the listener and flushes the underlying stream.
     */
    @Override
    public void flush() throws IOException
    {
        fire();
        if (_out != null)
        {
            _out.flush();
        }
    }

    /**
     * Sends the buffered data to the listener and closes the underlying stream.
     */
    @Override
    public void close() throws IOException
    {
        fire();
        if (_out != null)
        {
            _out.close();
        }
    }

    /**
     * Fire the contents to the listener, if appropriate, and then clear
     * the buffer.
     */
    private void fire()
    {
        // An empty buffer fires nothing, so a blank line or a flush right after a break causes no
        // listener call. The buffer is cleared even when there is no listener.
        if (buffer.length() > 0)
        {
            if (_listener != null)
            {
                _listener.output(buffer.toString());
            }
            buffer.setLength(0);
        }
    }
}
