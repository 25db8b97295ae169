/*
 * A File comparator that inverts another comparator's order by swapping the arguments, so a sort
 * by name that was ascending becomes descending.
 */
package com.soldania.common.util.io.comparator;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * Reverses the order of the wrapped comparator.
 */
public class ReverseComparator implements Comparator<File>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final Comparator<File> _delegate;

	public ReverseComparator(Comparator<File> delegate)
	{
		_delegate = delegate;
	}

	public int compare(File file1, File file2)
	{
		// Swapping the arguments, rather than negating the result, still works when the delegate
		// returns Integer.MIN_VALUE, whose negation is itself.
		return _delegate.compare(file2, file1);
	}
}
