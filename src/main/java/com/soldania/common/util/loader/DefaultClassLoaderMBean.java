/*
 * Management interface following the JMX standard MBean naming pattern. Each method matches a
 * public method that DefaultClassLoader already inherits from ClassLoader or URLClassLoader, so
 * implementing it needs no extra code.
 */
package com.soldania.common.util.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public interface DefaultClassLoaderMBean
{
	public ClassLoader getParent();
	
	public URL getResource(String name);
	
	public URL findResource(String name);
	
	public InputStream getResourceAsStream(String name);
	
	public Enumeration<URL> getResources(String name) throws IOException;
	
	public Enumeration<URL> findResources(String name) throws IOException;

	public Class<?> loadClass(String name) throws ClassNotFoundException;
	
	public URL[] getURLs();
}
