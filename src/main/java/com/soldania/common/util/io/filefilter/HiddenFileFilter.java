package com.soldania.common.util.io.filefilter;

import java.io.File;
import java.io.Serializable;

/**
 * This filter accepts <code>File</code>s that are hidden.
 * <p>
 * For example, here is how to print out a list of the
 * hidden files and directories within the current directory:
<pre>
File dir = new File(".");
String[] files = dir.list( HiddenFileFilter.HIDDEN );
for ( int i = 0; i &lt; files.length; i++ ) {
    System.out.println(files[i]);
}
</pre>
 *
 */

public class HiddenFileFilter extends AbstractFileFilter implements Serializable
{
	/**
	 * The UID for serializing.
	 */
	private static final long serialVersionUID = -6005848717979588349L;

	/**
     * Singleton instance of hidden file filter.
     */
    public static final IOFileFilter HIDDEN = new HiddenFileFilter();

    /**
     * Singleton instance of visible file filter.
     */
    public static final IOFileFilter VISIBLE = new NotFileFilter(HIDDEN);


    /**
     * Restrictive constructor.
     */
    protected HiddenFileFilter()
    {
        // Protected so callers use the shared HIDDEN and VISIBLE instances while subclasses can
        // still extend the filter.
        super();
    }


    /**
     * Checks to see if the file is hidden.
     *
     * @param file  the File to check
     * @return true if the file is hidden
     */
    public boolean accept(File file)
    {
        // What counts as hidden depends on the platform: a leading dot on Unix-like systems, the
        // hidden attribute on Windows. VISIBLE is the negation of this.
        return file.isHidden();
    }

}
