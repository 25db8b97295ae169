/*
 * A file filter that negates another: both accept forms are overridden to ask the wrapped filter
 * and invert its answer, so neither one falls back to the base class's conversion into the other.
 */
package com.soldania.common.util.io.filefilter;

import java.io.File;
import java.io.Serializable;

/**
 * Accepts what the wrapped filter refuses.
 */
public class NotFileFilter extends AbstractFileFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final IOFileFilter _filter;

    public NotFileFilter(IOFileFilter filter)
    {
        _filter = filter;
    }

    public boolean accept(File file)
    {
        return !_filter.accept(file);
    }

    public boolean accept(File dir, String name)
    {
        return !_filter.accept(dir, name);
    }
}
