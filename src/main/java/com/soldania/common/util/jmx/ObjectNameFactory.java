package com.soldania.common.util.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Makes ObjectNames where a checked exception cannot be handled, such as in static finals. A
 * malformed name is an IllegalArgumentException.
 */
public class ObjectNameFactory
{
	public static ObjectName create(String name)
	{
		try
		{
			return new ObjectName(name);
		}
		catch (MalformedObjectNameException e)
		{
			throw new IllegalArgumentException(name, e);
		}
	}

	public static ObjectName create(String domain, String keyProperties)
	{
		return create(domain + ":" + keyProperties);
	}
}
