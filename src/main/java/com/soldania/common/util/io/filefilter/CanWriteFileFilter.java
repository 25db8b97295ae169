package com.soldania.common.util.io.filefilter;

import java.io.File;
import java.io.Serializable;

/**
 * This filter accepts <code>File</code>s that are writable.
 * <p>
 * For example, here is how to print out a list of the writable files
 * within the current directory:
<pre>
File dir = new File(".");
String[] files = dir.list( CanWriteFileFilter.CAN_WRITE );
for ( int i = 0; i &lt; files.length; i++ ) {
    System.out.println(files[i]);
}
</pre>
 *
 */

public class CanWriteFileFilter extends AbstractFileFilter implements Serializable
{
	/**
	 * The UID for serializing.
	 */
	private static final long serialVersionUID = -4198527419350002115L;

	/**
	 * Singleton instance of writable filter.
	 */
    public static final IOFileFilter CAN_WRITE = new CanWriteFileFilter();

    /**
     * Singleton instance of non-writable filter.
     */
    public static final IOFileFilter CANNOT_WRITE = new NotFileFilter(CAN_WRITE);


    /**
     * Restrictive constructor.
     */
     protected CanWriteFileFilter()
     {
         // Protected so callers share the CAN_WRITE and CANNOT_WRITE instances while subclasses
         // can still extend the filter.
         super();
     }

     /**
      * Checks to see if the file can be written to.
      *
      * @param file  the File to check
      * @return true if the file can be written to
      */
     public boolean accept(File file)
     {
         // A path that does not exist is not writable and yields false, so CANNOT_WRITE, being the
         // plain negation, accepts missing files.
         return file.canWrite();
     }

}
