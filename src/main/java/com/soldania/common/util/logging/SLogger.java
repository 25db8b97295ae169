/*
 * Wraps a log4j Logger and prefixes each message with "#name#", using the LoggingFormater found
 * under that name to render the message, throwable and parameters. Static context pairs are shared
 * by all instances. Each log call copies them into log4j's MDC before writing and removes those
 * keys afterwards. Every level method builds one string and forwards only that string to log4j.
 */
package com.soldania.common.util.logging;

import com.soldania.common.util.LocationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class SLogger
{
	/**
	 * Shared across all threads and instances, unlike MDC, which log4j keeps per thread.
	 */
	private static Map<String, String> CONTEXTS = new ConcurrentHashMap<String, String>();
	
	public static SLogger getLogger(String name, Class<?> cls)
	{
		return new SLogger(name, cls);
	}
	
	public static SLogger getLogger(String name, String cls)
	{
		return new SLogger(name, cls);
	}
	
	public static void shutdown()
	{
		LogManager.shutdown();
	}
	
	public static void addContext(String key, String value)
	{
		CONTEXTS.put(key, value);
	}
	
	public static void removeContext(String key)
	{
		CONTEXTS.remove(key);
	}
	
	
	private Logger _log = null;
	
	private String _name = null;
	
	private LoggingFormater _formater = null;
	
	private boolean _isPrintLocationInfo = false;
	
	protected SLogger(String name, Class<?> clazz)
	{
		// The log4j logger is named after the class, while the formater is looked up by the
		// separate logical name.
		this(name, clazz.getName());
	}

	protected SLogger(String name, String clazz)
	{
		_log = Logger.getLogger(clazz);
		_name = name;
		_formater = LoggingFormaterFactory.getFormater(name);
		
		// Location info is decided once here: on if trace is enabled now, or if the system
		// property equals "true" ignoring case. Later level changes have no effect on it.
		_isPrintLocationInfo = _log.isTraceEnabled();
		if(!_isPrintLocationInfo)
		{
			_isPrintLocationInfo = Boolean.getBoolean("com.mircomethod.common.logging.printlocation");
		}
	}

	public String getName()
	{
		return _log.getName();
	}
	
	public boolean isInfoEnabled()
	{
		return _log.isInfoEnabled();
	}
	
	public boolean isDebugEnabled()
	{
		return _log.isDebugEnabled();
	}

	public boolean isTraceEnabled()
	{
		return _log.isTraceEnabled();
	}
	
	public void fatal(String message, Object... parameters)
	{
		// Passing null selects the overload that takes a Throwable, with no throwable given.
		fatal(message, null, parameters);
	}

	public void fatal(String message, Throwable t,
					  Object... parameters)
	{
		setLoggingContexts();
		// The throwable reaches log4j only as text from formatThrowable, so appenders never
		// receive the exception object itself.
		_log.fatal(format(message, t, parameters));
		resetLoggingContexts();
	}

	public void error(String message, Object... parameters)
	{
		error(message, null, parameters);
	}

	public void error(String message, Throwable t,
					  Object... parameters)
	{
		setLoggingContexts();
		_log.error(format(message, t, parameters));
		resetLoggingContexts();
	}

	public void warn(String message, Object... parameters)
	{
		warn(message, null, parameters);
	}
	public void warn(String message, Throwable t,
					 Object... parameters)
	{
		setLoggingContexts();
		_log.warn(format(message, t, parameters));
		resetLoggingContexts();
	}

	public void info(String message, Object... parameters)
	{
		info(message, null, parameters);
	}

	public void info(String message, Throwable t,
					 Object... parameters)
	{
		setLoggingContexts();
		_log.info(format(message, t, parameters));
		resetLoggingContexts();
	}

	public void debug(String message, Object... parameters)
	{
		debug(message, null, parameters);
	}

	public void debug(String message, Throwable t,
					  Object... parameters)
	{
		setLoggingContexts();
		_log.debug(format(message, t, parameters));
		resetLoggingContexts();
	}

	public void trace(String message, Object... parameters)
	{
		trace(message, null, parameters);
	}

	public void trace(String message, Throwable t,
					  Object... parameters)
	{
		setLoggingContexts();
		_log.trace(format(message, t, parameters));
		resetLoggingContexts();
	}

	private void setLoggingContexts()
	{
		for(Map.Entry<String, String> context : CONTEXTS.entrySet())
		{
			MDC.put(context.getKey(), context.getValue());
		}
	}
	
	private void resetLoggingContexts()
	{
		// Removes every current CONTEXTS key from this thread's MDC, including any value the
		// thread had set under the same key before the call.
		for(String key : CONTEXTS.keySet())
		{
			MDC.remove(key);
		}
	}
	
	private String format(String message, Throwable t, 
						  Object... parameters)
	{
		StringBuffer buffer = new StringBuffer();
		if(_isPrintLocationInfo)
		{
			// A new Throwable captures the current stack and is passed to LocationInfo together
			// with this logger's class name.
			buffer.append(new LocationInfo(new Throwable(), this.getClass().getName()).getFullInfo()).append(" - ");
		}
		
		// For name "SIP", message "sent", a throwable and parameters rendered as "x=1", the result
		// is "#SIP#: sent@T: <throwable text> #x=1".
		buffer.append("#").append(_name).append("#");
		
		// The formater can only be null if setRoot was given null, so the lookup is retried on
		// every call until one is found.
		if(_formater == null)
		{
			_formater = LoggingFormaterFactory.getFormater(_name);
		}
		
		if(_formater != null)
		{
			try
			{
				// Blank messages and blank formatter output are dropped, which can leave just
				// "#name#".
				if(message != null && message.trim().length() > 0)
				{
					String m = _formater.formatMessage(message);
					if(m != null && m.trim().length() > 0)
						buffer.append(": ").append(m);
				}
			}
			catch(Throwable t2)
			{
				// Each part is guarded on its own so a formatter failure loses only that part. The
				// failure is logged through the raw logger, which bypasses format.
				_log.error("", t2);
			}
			try
			{
				if(t != null)
				{
					buffer.append("@T: ").append(_formater.formatThrowable(t));
				}
			}
			catch(Throwable t3)
			{
				_log.error("", t3);
			}
			try
			{
				if(parameters != null && parameters.length > 0)
				{
					String p = _formater.formatParameters(parameters);
					if(p != null && p.trim().length() > 0)
					{
						buffer.append(" #");
						buffer.append(p);
					}
				}
			}
			catch(Throwable t1)
			{
				_log.error("", t1);
			}
		}
		return buffer.toString();
	}
}
