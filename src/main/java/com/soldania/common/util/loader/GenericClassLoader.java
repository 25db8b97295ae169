/*
 * A URL class loader that looks in its own URLs before its parent, unless delegation is on or
 * filter picks the class; the lock for each class name means a given name is loaded by one thread
 * at a time.
 */
package com.soldania.common.util.loader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads from its own URLs before its parent, unless it delegates or filter names the class.
 */
public class GenericClassLoader extends URLClassLoader
{
	protected ClassLoader m_parent;

	private boolean m_delegate = false;

	public GenericClassLoader(URL[] repositories, ClassLoader parent)
	{
		super(repositories, parent);
		m_parent = parent;
	}

	public void setDelegate(boolean delegate)
	{
		m_delegate = delegate;
	}

	/**
	 * True for a class that the parent must load first.
	 */
	protected boolean filter(String className)
	{
		return false;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		synchronized(getClassLoadingLock(name))
		{
			Class<?> clazz = findLoadedClass(name);
			boolean parentFirst = m_delegate || filter(name);
			if(clazz == null && parentFirst)
			{
				clazz = loadFromParent(name);
			}
			if(clazz == null)
			{
				try
				{
					clazz = findClass(name);
				}
				catch(ClassNotFoundException e)
				{
					// When the class is parent-first, the parent was already asked, so a miss here
					// is final; otherwise the parent is the fallback.
					clazz = parentFirst ? null : loadFromParent(name);
				}
			}
			if(clazz == null)
			{
				throw new ClassNotFoundException(name);
			}
			if(resolve)
			{
				resolveClass(clazz);
			}
			return clazz;
		}
	}

	private Class<?> loadFromParent(String name)
	{
		try
		{
			// A null parent means the bootstrap loader, reached through Class.forName with a null
			// loader, and a parent miss returns null so that the caller can try its own URLs or
			// throw.
			return m_parent != null ? m_parent.loadClass(name) : Class.forName(name, false, null);
		}
		catch(ClassNotFoundException e)
		{
			return null;
		}
	}
}
