/*
 * Declares a getter and a setter for a context class loader.
 */
package com.soldania.common.util.loader;

public interface ClassLoaderAware
{
	public ClassLoader getContextClassLoader();
	
	public void setContextClassLoader(ClassLoader loader);
}
