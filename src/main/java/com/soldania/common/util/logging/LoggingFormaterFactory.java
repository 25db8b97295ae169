/*
 * Keeps a static registry of formaters by key and a root formater used when no key matches.
 * Registration loads a class by name through a chosen loader, creates it with its no-argument
 * constructor, and stores it only if the key is still free. Lookup walks up the dotted prefixes of
 * the key.
 */
package com.soldania.common.util.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoggingFormaterFactory
{
	private static Map<String, LoggingFormater> _formaters = new ConcurrentHashMap<String, LoggingFormater>();
	
	private static LoggingFormater ROOT = new DefaultLoggingFormater();

	public static void setRoot(LoggingFormater formater)
	{
		ROOT = formater;
	}
	
	public static void registerFormater(String key, String clazz)
	{
		try
		{
			StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
			// The walk starts at this method, so skip(2) gives the caller of whoever called
			// registerFormater. When the stack is too shallow, skip(1) falls back to the direct
			// caller.
			Class caller = walker.walk(s -> s.skip(2).findFirst()).map(StackWalker.StackFrame::getDeclaringClass).orElse(null);
			if(caller == null)
			{
				caller = walker.walk(s -> s.skip(1).findFirst()).map(StackWalker.StackFrame::getDeclaringClass).orElse(null);
			}
			
			if(caller == null)
			{
				throw new Throwable();
			}
			registerFormater(key, clazz, caller.getClassLoader());
		}
		catch(Throwable t1)
		{
			// The three-argument overload wraps any load failure in a RuntimeException. A failure
			// therefore moves on to the thread context loader and then this class's loader, and
			// the last failure propagates.
			try
			{
				registerFormater(key, clazz, Thread.currentThread().getContextClassLoader());
			}
			catch(Throwable t2)
			{
				registerFormater(key, clazz, LoggingFormaterFactory.class.getClassLoader());
			}
		}
	}
	
	public static void registerFormater(String key, String clazz, ClassLoader loader)
	{
		try
		{
			registerFormater(key, loader.loadClass(clazz));
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static void registerFormater(String key, Class clazz)
	{
		try
		{
			// The first registration for a key wins, and later ones for the same key are ignored.
			if(_formaters.get(key) == null)			
			{
				_formaters.put(key, (LoggingFormater)clazz.newInstance());
			}
		}
		catch(Throwable e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static LoggingFormater getFormater(String key)
	{
		LoggingFormater formater = null;
		
		if (key != null)
		{
			String tree = key;
			while (true)
			{
				formater = _formaters.get(tree);
				if (formater != null)
					break;
				// For key "a.b.c", the lookup tries "a.b.c", then "a.b", then "a", and finally
				// ROOT. A null key goes straight to ROOT.
				int i = tree.lastIndexOf(".");
				if (i < 0)
					break;
				tree = tree.substring(0, i);
			}
		}
		
		if (formater == null)
		{
			formater = ROOT;
		}
		return formater;
	}
}
