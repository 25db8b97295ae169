package com.soldania.common.util.io.filefilter;

import java.io.File;
import java.io.Serializable;

/**
 * This filter accepts <code>File</code>s that are directories.
 * <p>
 * For example, here is how to print out a list of the
 * directories within the current directory:
 *
 * <pre>
 * File dir = new File(".");
 * String[] files = dir.list( DirectoryFileFilter.DIRECTORY );
 * for ( int i = 0; i &lt; files.length; i++ ) {
 *     System.out.println(files[i]);
 * }
 * </pre>
 *
 */
public class DirectoryFileFilter extends AbstractFileFilter implements Serializable
{
	/**
	 * The UID for serializing.
	 */
	private static final long serialVersionUID = -5091823592774014112L;

	/**
	 * Singleton instance of directory filter.
	 */
    public static final IOFileFilter DIRECTORY = new DirectoryFileFilter();

    /**
     * Singleton instance of directory filter.
     * Identical to the DIRECTORY constant.
     */
    public static final IOFileFilter INSTANCE = DIRECTORY;


    /**
     * Restrictive consructor.
     */
    protected DirectoryFileFilter()
    {
        // Protected so callers use the shared instance, which both DIRECTORY and INSTANCE refer
        // to, while subclasses can still extend it.
        super();
    }


    /**
     * Checks to see if the File is a directory.
     *
     * @param file  the File to check
     * @return true if the file is a directory
     */
    public boolean accept(File file)
    {
        // Plain files and paths that do not exist both yield false, so this accepts only existing
        // directories.
        return file.isDirectory();
    }

}
