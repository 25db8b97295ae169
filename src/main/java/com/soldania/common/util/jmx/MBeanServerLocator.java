package com.soldania.common.util.jmx;

import java.util.Properties;

import javax.management.MBeanServer;

/**
 * This interface defines a mechanism for locating and releasing connectable
 * MBeanServer instances.
 * 
 */
public interface MBeanServerLocator
{
	/**
	 * Locate MBean server that matches the parameters.
	 * 
	 * @param params
	 *            to find what.
	 * 
	 * @return the located MBean server
	 */
	public MBeanServer locate(Properties params);

	/**
	 * Release a server manager instance.
	 * 
	 * @param server
	 *            to be release
	 */
	public void release(MBeanServer server);
}
