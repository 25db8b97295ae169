package com.soldania.common.util.agent;

import com.soldania.common.util.Checker;
import com.soldania.common.util.CollectionUtils;
import com.soldania.common.util.LazyInetSocketAddress;
import com.soldania.common.util.NetworkUtils;
import com.soldania.common.util.StringUtils;
import com.soldania.common.util.WebUtils;
import com.soldania.common.util.logging.SLogger;
import com.soldania.common.util.xml.XmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ProphecyHelper
{
	private static final SLogger log = SLogger.getLogger (
		"MISC", ProphecyHelper.class);

	// <HTTP Control Constants>
	public static final String SCM_HTTPCTRL_ID_SCM_10 = "scm_10";

	// Input parameters
	public static final String SCM_PARAM_ACTION           = "action";
	public static final String SCM_PARAM_SERVICE_NAME     = "servicename";
	public static final String SCM_PARAM_REASON           = "reason";
	public static final String SCM_PARAM_LICENSE_KEY      = "licensekey";
	public static final String SCM_PARAM_DATA             = "data";              // customized parameter
	public static final String SCM_PARAM_RESTART_REQUIRED = "restart";           // restart Prophecy
	public static final String SCM_PARAM_TIME_TO_WAIT     = "timetowait";        // milliseconds to wait before restarting Prophecy

	// Commands working on Prophecy from VxLaunch
	public static final String SCM_ACTION_START               = "start";
	public static final String SCM_ACTION_STOP                = "stop";
	public static final String SCM_ACTION_RESTART             = "restart";
	public static final String SCM_ACTION_STATUS              = "status";
	public static final String SCM_ACTION_DISABLE             = "disable";

	// Commands working on VxLaunch itself
	public static final String SCM_ACTION_ENABLE              = "enable";
	public static final String SCM_ACTION_ENABLE_AUTO_START   = "enable_auto_start";
	public static final String SCM_ACTION_DISABLE_AUTO_START  = "disable_auto_start";
	public static final String SCM_ACTION_AUTO_START_STATUS   = "auto_start_status";  // Get the current auto start setting of the service
	public static final String SCM_ACTION_WRITE_AGENT_DB      = "write";              // Write agent info

	// Commands working on GomGom
	public static final String SCM_ACTION_QUERY_SERVICE_STATUS  = "query_status";           // Returns a formatted multi-info of status
	public static final String SCM_ACTION_UPDATE_SERVICE_STATUS = "update_status";
	public static final String SCM_ACTION_REGISTER              = "register";               // register a service
	// </HTTP Control Constants>

	// <Status>
	public static final String Status_Unknown         = "Unknown";
	public static final String Status_Stopped         = "Stopped";
	public static final String Status_StartPending    = "Start pending";
	public static final String Status_StopPending     = "Stop pending";
	public static final String Status_Running         = "Running";
	public static final String Status_ContinuePending = "Continue pending";
	public static final String Status_PausePending    = "Pause pending";
	public static final String Status_Paused          = "Paused";
	public static final String Status_Disabled        = "Disabled";
	public static final String Status_Failed          = "Failed";
	// </Status>

	// <Action status>
	public static final String ActionStatus_Success   = "success";
	// </Action status>

	/**
	 * @return Location full path of prophecy.
	 */
	public static String getProphecyLocation()
	{
		return VoxeoProductionHelper.getLocation("Voxeo Prophecy", "prophecy");
	}

	/**
	 * Sends one GET to the scm_10 control path on ip:port and returns the response body. Each
	 * param is appended as is, so it must already be an encoded "name=value" pair. Returns null
	 * when the request throws IOException.
	 */
	public static String invokeVxLaunch(final String ip, final int port, final String action, final String ... params)
	{
		String cmd = MessageFormat.format("http://{0}:{1}/scm_10?action={2}",
			NetworkUtils.hostportizeAddress(ip), String.valueOf(port), action);
		if (!Checker.isEmpty(params))
		{
			for (final String param : params)
			{
				cmd += "&" + param;
			}
		}

		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("Invoke: " + cmd);
			}
			// Any action containing "start" gets a 10 minute limit instead of 1 minute. That
			// covers start, restart and the auto start actions. The other limit is 10 seconds.
			final String retval = WebUtils.fetch(cmd, "UTF-8", 10 * 1000, action.contains("start") ? 10 * 60 * 1000 : 1 * 60 * 1000);
			if (log.isDebugEnabled())
			{
				log.debug("Got: " + retval);
			}
			return retval;
		}
		catch (final IOException ioe)
		{
			// A failed call is logged and reported as null, never thrown, so callers must check
			// for null.
			log.warn("", ioe);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static int getVxLaunchPort(final String file)
	{
		return getVxLaunchPort(new File(file));
	}

	@SuppressWarnings("unchecked")
	public static int getVxLaunchPort(final File file)
	{
		try
		{
			final Element config = XmlHelper.parse(new FileInputStream(file));
			final List<Element> els = XmlHelper.getChildElements(config, "item", true);
			for (final Element e : els)
			{
				if (e == null) continue;
				if ("HTTPCtrlPort".equals(XmlHelper.getAttributeValue(e, "name")))
				{
					final String port = XmlHelper.getElementContent(e, true, true);
					if (port != null && port.length() > 0 && Integer.parseInt(port) > 0)
					{
						return Integer.parseInt(port);
					}
				}
			}
			return -1;
		}
		catch (final Throwable t)
		{
			return -1;
		}
	}

	/**
	 * Returns the first non-empty "ListenOnIP1" item, translated with 5060 passed as the port.
	 * Returns null if there is none or if anything throws.
	 */
	public static LazyInetSocketAddress getSIPListenAddress(final File file)
	{
		try
		{
			final Element config = XmlHelper.parse(new FileInputStream(file));
			for (final Element e : getAllSubElementsByName(config, "item", "ListenOnIP1"))
			{
				final String address = XmlHelper.getElementContent(e, true, true);
				if (!StringUtils.isEmpty(address))
				{
					return NetworkUtils.translateAddress(address, 5060);
				}
			}
			return null;
		}
		catch (final Throwable t)
		{
			return null;
		}
	}

	/**
	 * Writes every "ListenOnIP1" item as host:port and then rewrites the whole file in place. addr
	 * must not be null.
	 */
	public static void setSIPListenAddress(final File file, final LazyInetSocketAddress addr) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(file));
		for (final Element e : getAllSubElementsByName(root, "item", "ListenOnIP1"))
		{
			e.setTextContent(NetworkUtils.hostportizeAddress(addr.getHostName()) + ":" + String.valueOf(addr.getPort()));
		}
		XmlHelper.write(root, new FileOutputStream(file), true, true);
	}

	public static void setSIPListenPort(final String fileName, final int port) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(fileName));
		for (final Element e : getAllSubElementsByName(root, "item", "ListenOnIP1"))
		{
			final String address = XmlHelper.getElementContent(e, true, true);
			if (!StringUtils.isEmpty(address))
			{
				/**
				 * Handling "ListenOnIP1"
				 * X.X.X.X:P
				 * hostname:P
				 * [IPv6]:P
				 * IPv6:P
				 */
				int index = address.lastIndexOf(":");
				if (index < 0) // no port given
				{
					e.setTextContent(address + ":" + String.valueOf(port));
				}
				else // IPv6 or IPv4 or hostname
				{
					// An IPv6 address holds colons of its own, so the last colon alone does not
					// mark a port.
					if (NetworkUtils.isIPv6Possible(address))
					{
						// When the whole value is an IPv6 address, all of it is kept as the host.
						if (NetworkUtils.isIPv6Address(address))
						{
							e.setTextContent(NetworkUtils.hostportizeAddress(address) + ":" + String.valueOf(port));
						}
						else // unbracketed IPv6 followed by a port
						{
							e.setTextContent(address.substring(0, index) + ":" + String.valueOf(port));
						}
					}
					else // IPv4 or hostname
					{
						e.setTextContent(address.substring(0, index) + ":" + String.valueOf(port));
					}
				}
			}
		}
		XmlHelper.write(root, new FileOutputStream(fileName), true, true);
	}

	/**
	 * Only "Port" items inside an "MRCPSRV" category are changed. Categories with other names are
	 * untouched.
	 */
	public static void setMRCPListenPort(final String config, final int port) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(config));
		for (final Element category : getAllSubElementsByName(root, "category", "MRCPSRV"))
		{
			for (final Element e : getAllSubElementsByName(category, "item", "Port"))
			{
				e.setTextContent(String.valueOf(port));
			}
		}
		XmlHelper.write(root, new FileOutputStream(config), true, true);
	}

	/**
	 * Every "BasePort" item that getAllSubElementsByName finds is set, with no category filter.
	 */
	public static void setRTPBasePort(final String config, final int port) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(config));
		for (final Element e : getAllSubElementsByName(root, "item", "BasePort"))
		{
			e.setTextContent(String.valueOf(port));
		}
		XmlHelper.write(root, new FileOutputStream(config), true, true);
	}

	public static void setMRCPWaveURI(final String config, final String httpAddr, final int httpPort) throws IOException
	{
		boolean modify = false;
		final Element root = XmlHelper.parse(new FileInputStream(config));
		for (final Element category : getAllSubElementsByName(root, "category", "MRCPSRV"))
		{
			for (final Element e : getAllSubElementsByName(category, "item", "WaveformURI"))
			{
				String content = "http://" + NetworkUtils.hostportizeAddress(httpAddr) + ":" + String.valueOf(httpPort) + "/com.voxeo.prism.msctrl/MRCP/Utterances/";
				if (!content.equals(XmlHelper.getElementContent(e, true, false)))
				{
					e.setTextContent(content);
					modify = true;
				}
			}
		}
		if (modify)
		{
			XmlHelper.write(root, new FileOutputStream(config), true, true);
		}
	}

	/**
	 * A null name matches every child called elementName. Otherwise the child's "name" attribute
	 * must equal name exactly. Returns a new list, which is empty when nothing matches.
	 */
	public static List<Element> getSubElementsByName(final Element base, final String elementName, final String name)
	{
		final List<Element> retval = new ArrayList<Element>();
		final List<Element> categories = XmlHelper.getChildElements(base, elementName, false);
		for (final Element category : categories)
		{
			if (name == null)
			{
				retval.add(category);
			}
			else
			{
				final String categoryName = XmlHelper.getAttributeValue(category, "name");
				if (name.equals(categoryName))
				{
					retval.add(category);
				}
			}
		}
		return retval;
	}

	public static List<Element> getAllSubElementsByName(final Element base, final String elementName, final String name)
	{
		return VoxeoProductionHelper.getAllSubElementsByName(base, elementName, name);
	}

	/**
	 * A null action or service name gives false. Restart counts as successful only when the same
	 * reply reports both stop and start as successful.
	 */
	public static boolean isActionSuccessful(final String xml, final String action, final String servicename) throws IOException
	{
		if (servicename == null || action == null) return false;

		if (action.equals(SCM_ACTION_RESTART))
		{
			return (isActionSuccessful(xml, SCM_ACTION_STOP, servicename) &&
				isActionSuccessful(xml, SCM_ACTION_START, servicename));
		}

		final Element root = XmlHelper.parse(xml);
		// A reply without a "SystemStatus" category is not treated as a status report.
		if (CollectionUtils.isEmpty(getSubElementsByName(root, "category", "SystemStatus"))) return false;

		final List<Element> services = getAllSubElementsByName(root, "category", servicename);
		if (CollectionUtils.isEmpty(services)) return false;

		Element service = null;

		// Picks the first category for the service whose first "Action" item equals the action.
		// Later "Action" items in the same category are ignored.
		for (final Element e : services)
		{
			final List<Element> items = getAllSubElementsByName(e, "item", "Action");
			if (!CollectionUtils.isEmpty(items))
			{
				if (action.equals(XmlHelper.getElementContent(items.get(0), true, true)))
				{
					service = e;
					break;
				}
			}
		}
		if (service == null) return false;

		List<Element> items = getAllSubElementsByName(service, "item", "ActionStatus");
		// Only the first "ActionStatus" item is read, and it must be exactly "success".
		if (CollectionUtils.isEmpty(items)) return false;
		return ActionStatus_Success.equals(XmlHelper.getElementContent(items.get(0), true, true));
	}

	/**
	 * Returns Status_Unknown when xml or the service name is null, or when no "SystemStatus"
	 * category is present.
	 */
	public static String parseStatusResult(final String xml, final String servicename) throws IOException
	{
		if (xml == null) return Status_Unknown;
		if (servicename == null) return Status_Unknown;
		final Element root = XmlHelper.parse(xml);
		if (CollectionUtils.isEmpty(getSubElementsByName(root, "category", "SystemStatus")))
			return Status_Unknown;

		final List<Element> services = getAllSubElementsByName(root, "category", servicename);
		if (CollectionUtils.isEmpty(services)) return Status_Unknown;
		String retval = Status_Unknown;
		// When several categories carry the service name, the last non-empty "Status" wins.
		// Categories with no status never override an earlier one.
		for (final Element service : services)
		{
			final List<Element> items = getAllSubElementsByName(service, "item", "Status");
			if (CollectionUtils.isEmpty(items)) continue;
			String status = XmlHelper.getElementContent(items.get(0), true, true);
			if (!StringUtils.isEmpty(status))
			{
				retval = status;
			}
		}
		return retval;
	}
}
