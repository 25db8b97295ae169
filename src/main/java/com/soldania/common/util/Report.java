package com.soldania.common.util;

/**
 * Interface that can report stats.
 */
public interface Report
{
    /**
     * Return the XML representation of this object.
     */
	public String toXML();
}
