package com.soldania.common.util.io.filefilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

 /**
 * Defines operations for filters on file names and the file itself.
 * <p>
 * The interface has the java.io.FileFilter and java.io.FilenameFilter
 * interfaces as superinterfaces so that implementations can be used as
 * either of them.
 *
 * @see java.io.FileFilter
 * @see java.io.FilenameFilter
 *
 */
public interface IOFileFilter extends FileFilter, FilenameFilter
{
    /**
     * Checks to see if the File should be accepted by this filter.
     * <p>
     * Defined in <code>java.io.FileFilter</code>.
     *
     * @param file  the File to check
     * @return true if this file matches the test
     */
    public boolean accept(File file);

    /**
     * Checks to see if the File should be accepted by this filter.
     * <p>
     * Defined in <code>java.io.FilenameFilter</code>.
     *
     * @param file  the File directory
     * @param name  the filename
     * @return true if this file matches the test
     */
    public boolean accept(File file, String name);

}
