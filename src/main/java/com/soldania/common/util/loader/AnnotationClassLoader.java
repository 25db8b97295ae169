/*
 * Class loader built on GenericClassLoader that starts with empty or given repository URLs,
 * optionally sets the delegate flag, and adds jars only after checking them. A jar is refused when
 * it contains the class file of a TRIGGERS class that is already loadable from the parent, or from
 * this class's own loader if there is no parent. filter accepts names whose package starts with
 * one of the listed prefixes, and validate rejects names starting with "java.".
 */
package com.soldania.common.util.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class AnnotationClassLoader extends GenericClassLoader
{

	public AnnotationClassLoader(ClassLoader parent)
	{
		super(new URL[0], parent);
	}
	
	public AnnotationClassLoader(ClassLoader parent, boolean delegate)
	{
		this(parent);
		setDelegate(delegate);
	}
	
	public AnnotationClassLoader(URL[] repositories, ClassLoader parent)
	{
		super(repositories, parent);
	}

	public AnnotationClassLoader(URL[] repositories, ClassLoader parent, boolean delegate)
	{
		this(repositories, parent);
		setDelegate(delegate);
	}
	
	@Override
	public void addURL(URL url)
	{
		super.addURL(url);
	}
	
	public void addJar(File jar) throws MalformedURLException
	{
		// A refused jar is skipped silently and no exception is raised.
		if(!validateJarFile(jar))
		{
			return;
		}
		this.addURL(jar.toURL());
	}
	
	protected static final String[] TRIGGERS = new String[]{"javax.servlet.Servlet","javax.servlet.sip.SipServlet"};

	private final static String[] PACKAGETRIGGERS = new String[]{"javax","org.xml.sax","org.w3c.dom","org.apache.xerces","org.apache.xalan"};

	@Override
	protected boolean filter(String name)
	{
		if (name == null)
			return false;

		String packageName = null;
		// A name with no dot is in the default package and is never matched. For example,
		// "javax.servlet.Servlet" gives "javax.servlet", which starts with "javax", so it returns
		// true.
		int pos = name.lastIndexOf('.');
		if (pos != -1)
			packageName = name.substring(0, pos);
		else
		{
			return false;
		}

		for(String element : PACKAGETRIGGERS)
		{
			if (packageName.startsWith(element))
				return true;
		}

		return false;
	}
	
	protected boolean validate(String name)
	{
		if (name == null)
			return false;
		if (name.startsWith("java."))
			return false;

		return true;
	}
	
	protected boolean validateJarFile(File jarfile)
	{
		if(TRIGGERS == null)
		{
			return true;
		}
		try
		{
			JarFile jarFile = new JarFile(jarfile);
		
			for(String element : TRIGGERS)
			{
				Class clazz = null;
				try
				{
					// A trigger counts only if its class resolves here. If loading throws
					// anything, that trigger is ignored and cannot cause the jar to be refused.
					if(m_parent != null)
					{
						clazz = m_parent.loadClass(element);
					}
					else
					{
						clazz = Class.forName(element);
					}
				}
				catch(Throwable t)
				{
					clazz = null;
				}
				if(clazz != null)
				{
					// For example, "javax.servlet.Servlet" becomes the entry name
					// "javax/servlet/Servlet.class".
					String name = element.replace('.', '/') + ".class";
					JarEntry jarEntry = jarFile.getJarEntry(name);
					if (jarEntry != null)
					{
						jarFile.close();
						return false;
					}
				}
			}
			jarFile.close();
		}
		catch(Exception e)
		{
			// A file that cannot be opened as a jar is refused.
			return false;
		}
		return true;
	}
}
