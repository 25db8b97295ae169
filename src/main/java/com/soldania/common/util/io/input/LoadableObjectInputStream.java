package com.soldania.common.util.io.input;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * Object input stream that resolves classes through a given class loader.
 *
 *
 */
public class LoadableObjectInputStream extends ObjectInputStream
{
    private ClassLoader _classLoader;


    /**
     * @throws IOException
     * @throws StreamCorruptedException
     */
    public LoadableObjectInputStream(ClassLoader classLoader, InputStream in)
    throws IOException, StreamCorruptedException
    {
        // The super constructor reads the stream header at once, so this blocks until the header
        // arrives and throws if it is malformed.
        super(in);
        _classLoader = classLoader;
    }

    /* (non-Javadoc)
     * @see java.io.ObjectInputStream#resolveClass(java.io.ObjectStreamClass)
     */
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        // Passing false defers static initialisation until the class is first used. Resolving
        // through the given loader lets serialized classes come from that loader.
        Class clazz;
        try
        {
            clazz = Class.forName(desc.getName(), false, _classLoader);
        }
        catch (ClassNotFoundException e)
        {
            // The given loader does not hold it (nor a primitive type such as int).
            clazz = null;
        }

        if (clazz != null)
        {
            return clazz;
        }
        return super.resolveClass(desc);
    }
}
