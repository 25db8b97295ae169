package com.soldania.common.util.agent;

import java.util.HashMap;
import java.util.Map;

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

	public ProphecySystemStatusData(final String data)
	{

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
