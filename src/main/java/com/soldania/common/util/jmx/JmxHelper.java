package com.soldania.common.util.jmx;

import com.soldania.common.Manageable;
import com.soldania.common.util.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.w3c.dom.Element;

/**
 * JMX helper, just for simple operations
 * 
 */
public class JmxHelper
{
	/**
	 * Register one MBean into specified MBean server
	 * 
	 * @param server  MBean server
	 * @param oname  MBean object name, string
	 * @param mbean  Manageable object as MBean
	 * @param descriptor  descriptor XML element
	 */
	public static void registerMBean(MBeanServer server, String oname, Manageable mbean, Element descriptor)
	{
		registerMBean(server, ObjectNameFactory.create(oname), mbean, descriptor);
	}


	/**
	 * Registers first, then initializes. If either step fails, the name is unregistered again so
	 * no half-initialized MBean remains, and the cause is rethrown wrapped in a RuntimeException.
	 */
	public static void registerMBean(MBeanServer server, ObjectName oname, Manageable mbean, Element descriptor)
	{
		try
		{
			server.registerMBean(mbean, oname);
			mbean.initialize(descriptor);
		}
		catch (Throwable t)
		{
			try
			{
				if (server.isRegistered(oname))
				{
					server.unregisterMBean(oname);
				}
			}
			catch (Throwable t1)
			{
				// nothing me
			}

			throw new RuntimeException(t);
		}
	}


	/**
	 * Register one MBean into specified MBean server
	 * 
	 * @param server  MBean server
	 * @param oname  MBean object name, string
	 * @param mbean  Object as MBean
	 */
	public static void registerMBean(MBeanServer server, String oname, Object mbean)
	{
		registerMBean(server, ObjectNameFactory.create(oname), mbean);
	}


	/**
	 * Same rollback on failure as the Manageable variant, without the initialize step.
	 */
	public static void registerMBean(MBeanServer server, ObjectName oname, Object mbean)
	{
		try
		{
			server.registerMBean(mbean, oname);
		}
		catch (Throwable t)
		{
			try
			{
				if (server.isRegistered(oname))
				{
					server.unregisterMBean(oname);
				}
			}
			catch (Throwable t1)
			{
				// nothing me
			}

			throw new RuntimeException(t);
		}
	}


	/**
	 * Unregister one MBean from specified MBean server
	 * 
	 * @param server  MBean server but can be null
	 * @param oname  MBean object name, string
	 */
	public static void unregisterMBean(MBeanServer server, String oname)
	{
		unregisterMBean(server, ObjectNameFactory.create(oname));
	}


	/**
	 * Every failure is ignored, including a null server or a name that is not registered, so this
	 * may be called freely.
	 */
	public static void unregisterMBean(MBeanServer server, ObjectName oname)
	{
		try
		{
			if (server.isRegistered(oname))
			{
				server.unregisterMBean(oname);
			}
		}
		catch (Throwable t)
		{
			// nothing me
		}
	}


	/**
	 * Open the jmx connector
	 * 
	 * @param host
	 * @param port
	 * @param user
	 * @param pwd
	 * @return jmx connector
	 */
	public static JMXConnector connect(String host, int port, String user, String pwd)
	{
		try
		{
			Map<String, String[]> props = new Hashtable<String, String[]>();

			// Credentials are sent only when both user and password are given. Otherwise the
			// connection is attempted without them.
			if (user != null && pwd != null)
			{
				String[] credentials = new String[] { user, pwd };
				props.put("jmx.remote.credentials", credentials);
			}

			// URL
			JMXServiceURL url = new JMXServiceURL(
					"service:jmx:rmi:///jndi/rmi://"
					+ NetworkUtils.hostportizeAddress(NetworkUtils.translateAddress(host)) + ":" + port + "/rmi");

			return JMXConnectorFactory.connect(url, props);
		}
		catch (Throwable t)
		{
			// Every failure, whether a malformed URL or a refused or unreachable connection, is
			// reported as an IllegalArgumentException.
			throw new IllegalArgumentException(t);
		}
	}


	/**
	 * Open the jmx connector
	 * 
	 * @param host
	 * @param port
	 * @param user
	 * @param pwd
	 * @return jmx connector
	 */
	public static JMXConnector connect(InetAddress host, int port, String user, String pwd)
	{
		return connect(NetworkUtils.translateAddress(host), port, user, pwd);
	}


	/**
	 * Get all MBeans names exist in mbean server
	 * 
	 * @param connection
	 * @return name set of MBeans
	 */
	public static Collection<ObjectName> listMBeans(MBeanServerConnection connection)
	{
		try
		{
			// A null name and a null query match every MBean on the server.
			return connection.queryNames(null, null);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}


	/**
	 * Get one type namespace MBeans
	 * 
	 * @param connection  MBean server
	 * @param domain  namespace
	 * @return sorted name collection, never null
	 */
	public static Collection<ObjectName> listMBeans(MBeanServerConnection connection, String domain)
	{
		// Sorted case-insensitively by the full name. Names that differ only in case compare
		// equal, and the set keeps the first one added.
		Collection<ObjectName> retval = new TreeSet<ObjectName>(new Comparator<ObjectName>()
		{
			public int compare(ObjectName o1, ObjectName o2)
			{
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		});
		Collection<ObjectName> col = listMBeans(connection);
		for (ObjectName oname : col)
		{
			// The domain match is exact and case-sensitive, unlike the ordering.
			if (oname.getDomain().equals(domain)) retval.add(oname);
		}

		return retval;
	}


	/**
	 * get MBeans all operating methods collection
	 * 
	 * @param connection
	 * @param oname
	 * @return collection, never null
	 */
	public static Collection<String> listMBeanMethods(MBeanServerConnection connection, ObjectName oname)
	{
		try
		{
			// Signature strings that differ only in case compare equal and collapse into one
			// entry.
			Collection<String> retval = new TreeSet<String>(new Comparator<String>()
			{
				public int compare(String o1, String o2)
				{
					return o1.compareToIgnoreCase(o2);
				}
			});
			MBeanInfo info = connection.getMBeanInfo(oname);
			for (MBeanOperationInfo methodInfo : info.getOperations())
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(methodInfo.getName());
				buffer.append("(");
				// parameters
				MBeanParameterInfo[] params = methodInfo.getSignature();
				for (int i = 0; i < params.length; i++)
				{
					buffer.append(params[i].getType());
					if (i < params.length - 1) buffer.append(", ");
				}
				buffer.append(") : ");
				// This produces entries such as "reset(int, java.lang.String) : void". A method
				// without parameters gives "stop() : void".
				buffer.append(methodInfo.getReturnType()); // return type
				retval.add(buffer.toString());
			}

			return retval;
		}
		catch (Throwable t)
		{
			// Any failure, including an unknown MBean, surfaces as a RuntimeException.
			throw new RuntimeException(t);
		}
	}


	/**
	 * invoke MBeans one method
	 * 
	 * @param connection
	 * @param oname
	 * @param method
	 * @param params
	 * @param signature
	 * @return invoke result
	 */
	public static Object invokeMBean(
		MBeanServerConnection connection,
		ObjectName oname,
		String method,
		Object[] params,
		String[] signature)
	{
		try
		{
			return connection.invoke(oname, method, params, signature);
		}
		catch (ReflectionException e)
		{
			// Unwraps the ReflectionException so the caller sees the exception raised by the
			// MBean's own code.
			throw new RuntimeException(e.getTargetException());
		}
		catch (Throwable t)
		{
			throw new RuntimeException(t);
		}
	}


	public static Object getMBeanAttribute(MBeanServerConnection connection, ObjectName oname, String attribute)
	{
		try
		{
			return connection.getAttribute(oname, attribute);
		}
		catch (ReflectionException e)
		{
			// Unwraps the ReflectionException so the caller sees the exception raised while
			// reading the attribute.
			throw new RuntimeException(e.getTargetException());
		}
		catch (Throwable t)
		{
			throw new RuntimeException(t);
		}
	}


	public static void setMBeanAttribute(
		MBeanServerConnection connection,
		ObjectName oname,
		String aName,
		Object aValue)
	{
		try
		{
			connection.setAttribute(oname, new Attribute(aName, aValue));
		}
		catch (ReflectionException e)
		{
			// Unwraps the ReflectionException so the caller sees the exception raised while
			// setting the attribute.
			throw new RuntimeException(e.getTargetException());
		}
		catch (Throwable t)
		{
			throw new RuntimeException(t);
		}
	}
}
