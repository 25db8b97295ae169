package com.soldania.common.util;

/**
 * Interface that can report stats.
 */
public interface ReportSource
{
    /**
     * Return the text representation of this object.
     */
	public String getReport();
}
