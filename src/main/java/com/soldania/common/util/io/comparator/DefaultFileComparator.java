package com.soldania.common.util.io.comparator;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Compare two files using the {@link File#compareTo(File)} method.
 * <p>
 * This comparator can be used to sort lists or arrays of files.
 *
 */
public class DefaultFileComparator implements Comparator<File>, Serializable
{
	/**
	 * The UID for serializing.
	 */
	private static final long serialVersionUID = 5189763139927211428L;

	/**
	 * The default case sensitive file comparator.
	 */
	@SuppressWarnings("serial")
	public static final Comparator<File> DEFAULT_COMPARATOR = new DefaultFileComparator();

	/**
	 * The default reverse file comparator.
	 */
	public static final Comparator<File> DEFAULT_REVERSE = new ReverseComparator(DEFAULT_COMPARATOR);


	/**
	 * Constructor.
	 */
	public DefaultFileComparator()
	{
	    super();
	}


	/**
	 * {@inheritDoc}
	 */
	public int compare(File file1, File file2)
	{
	    // Delegates to File.compareTo, which compares the abstract pathnames lexicographically, so
	    // case sensitivity follows the platform. A null argument throws NullPointerException.
	    return file1.compareTo(file2);
	}
}
