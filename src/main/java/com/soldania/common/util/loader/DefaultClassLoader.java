/*
 * URLClassLoader that carries an id and a level, both unknown unless a constructor sets them, and
 * reports them through CustomClassLoader. It exposes its lookup methods through
 * DefaultClassLoaderMBean and can have jars appended after construction.
 */
package com.soldania.common.util.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class DefaultClassLoader extends URLClassLoader implements DefaultClassLoaderMBean, CustomClassLoader
{
	private int _level = CustomClassLoader.LEVEL_UNKNOW;
	
	private String _id = ID_UNKNOW;
	
	public DefaultClassLoader()
	{
		super(new URL[0]);
	}
	
	public DefaultClassLoader(String id, int level, URL[] repositories)
	{
		super(repositories);
		_id = id;
		_level = level;
	}
	
	public DefaultClassLoader(String id, int level, URL[] repositories, ClassLoader parent)
	{
		super(repositories, parent);
		_id = id;
		_level = level;
	}
	
	public void addJar(File jar)
	{
		try
		{
			// If the file's path cannot form a URL, the jar is ignored without any signal to the
			// caller.
			this.addURL(jar.toURL());
		}
		catch(MalformedURLException mue)
		{
			return;
		}
	}

	public int getLoaderLevel()
	{
		return _level;
	}

	public String getLoaderId()
	{
		return _id;
	}
}
