package com.soldania.common.util.io.filefilter;

import java.io.File;

/**
 * Each accept answers through the other, so a subclass overrides one of them.
 */
public abstract class AbstractFileFilter implements IOFileFilter
{
    public boolean accept(File file)
    {
        return accept(file.getParentFile(), file.getName());
    }

    public boolean accept(File dir, String name)
    {
        return accept(new File(dir, name));
    }
}
