package com.soldania.common.util.agent;

import com.soldania.common.util.xml.XmlHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Holds the status of each service, keyed by service name.
 */
public class ProphecySystemStatusData
{
	public static final String Status_Unknown = "Unknown";             /* not-access status of a service. */
	public static final String Status_Stopped         = "Stopped";
	public static final String Status_StartPending    = "Start pending";
	public static final String Status_StopPending     = "Stop pending";
	public static final String Status_Running         = "Running";
	public static final String Status_ContinuePending = "Continue pending";
	public static final String Status_PausePending    = "Pause pending";
	public static final String Status_Paused          = "Paused";
	public static final String Status_Disabled        = "Disabled";
	public static final String Status_Failed          = "Failed";

	/**
	 * The result values of the last action on a service. ProphecyHelper only ever tests for
	 * ActionStatus_Success.
	 */
	public static final String ActionStatus_Success = "success";
	public static final String ActionStatus_Fail    = "failed";

	private Map<String, ProphecyServiceStatusData> _services = new HashMap<String, ProphecyServiceStatusData>();

	/**
	 * Reads each service category of the "SystemStatus" category in data, the status reply. A
	 * reply that does not parse is an IllegalArgumentException.
	 */
	public ProphecySystemStatusData(final String data)
	{
		final Element root;
		try
		{
			root = XmlHelper.parse(data);
		}
		catch (final IOException e)
		{
			throw new IllegalArgumentException(e);
		}
		for (final Element system : ProphecyHelper.getAllSubElementsByName(root, "category", "SystemStatus"))
		{
			for (final Element category : XmlHelper.getChildElements(system, "category", false))
			{
				final ProphecyServiceStatusData service = new ProphecyServiceStatusData(XmlHelper.getAttributeValue(category, "name"));
				for (final Element item : XmlHelper.getChildElements(category, "item", false))
				{
					final String name = XmlHelper.getAttributeValue(item, "name");
					final String value = XmlHelper.getElementContent(item, true, true);
					if ("Status".equals(name)) service.setStatus(value);
					else if ("Action".equals(name)) service.setAction(value);
					else if ("ActionStatus".equals(name)) service.setActionStatus(value);
					else if ("DisplayName".equals(name)) service.setDisplayName(value);
					else if ("ExitCode".equals(name) && value != null) service.setExitCode(Integer.parseInt(value));
					else if ("ProcessId".equals(name)) service.setProcessId(value);
				}
				_services.put(service.getName(), service);
			}
		}
	}

	/**
	 * Returns null for a name that has no entry.
	 */
	public ProphecyServiceStatusData getService(final String name)
	{
		return _services.get(name);
	}

	/**
	 * This is an inner class, not a static one, so every instance needs an enclosing
	 * ProphecySystemStatusData (outer.new ProphecyServiceStatusData(name)).
	 */
	public class ProphecyServiceStatusData
	{
		private String _name;
		private String _displayName;
		private String _status;
		private String _action;
		private String _actionStatus;
		private int    _exitCode = -99;        // -99 until an exit code has been read
		private String _processId;

		public ProphecyServiceStatusData(final String name)
		{
			_name = name;
		}

		public String getName()
		{
			return _name;
		}

		public void setDisplayName(final String name)
		{
			_displayName = name;
		}

		public String getDisplayName()
		{
			return _displayName;
		}

		public void setActionStatus(final String status)
		{
			_actionStatus = status;
		}

		public String getActionStatus()
		{
			return _actionStatus;
		}

		public void setAction(final String action)
		{
			_action = action;
		}

		public String getAction()
		{
			return _action;
		}

		public void setStatus(final String status)
		{
			_status = status;
		}

		public String getStatus()
		{
			return _status;
		}

		public void setExitCode(final int code)
		{
			_exitCode = code;
		}

		public int getExitCode()
		{
			return _exitCode;
		}

		public void setProcessId(final String id)
		{
			_processId = id;
		}

		public String getProcessId()
		{
			return _processId;
		}
	}
}
