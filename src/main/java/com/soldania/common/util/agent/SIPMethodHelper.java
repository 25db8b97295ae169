package com.soldania.common.util.agent;

import com.soldania.common.util.FileUtils;
import com.soldania.common.util.NetworkUtils;
import com.soldania.common.util.PropertiesUtils;
import com.soldania.common.util.xml.XmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

public class SIPMethodHelper
{
	public static String getPrismLocation()
	{
		return VoxeoProductionHelper.getLocation("Voxeo Prism", "prism");
	}

	@SuppressWarnings("unchecked")
	public static void setSections(final String sipmethod, final String name, final String ... values) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(sipmethod));
		for (final Element oldSect : XmlHelper.getChildElements(root, name, false))
		{
			root.removeChild(oldSect);
		}
		for (final String value : values)
		{
			// The parsed element belongs to another document. The DOM refuses to append it until
			// it has been copied into root's own document.
			final Element newSect = XmlHelper.copyElement(XmlHelper.parse(value), root.getOwnerDocument());
			root.appendChild(newSect);
		}
		XmlHelper.write(root, new FileOutputStream(sipmethod));
	}

	/**
	 * Deletes the license file and prefixes each "Invoke" item with evaluation options. Example
	 * with port 50: "_smapp=50,_smsip=50,_smxmpp=50" and "_mrcpports=2". Each call adds another
	 * prefix and does not replace the earlier one.
	 */
	public static void setLicense(final String licenseFile, final String launchFile, final int port) throws IOException
	{
		FileUtils.delete(new File(licenseFile));
		final String licenseOptions = MessageFormat.format("-Dvoxeo.LicenseEvalOptions=_smapp={0},_smsip={0},_smweb=10000000,_smxmpp={0},_mrcpports={1},_asrports={1},_ttsports={1}", String.valueOf(port), 2);

		final Element root = XmlHelper.parse(new FileInputStream(launchFile));
		for (final Element invoke : ProphecyHelper.getAllSubElementsByName(root, "item", "Invoke"))
		{
			invoke.setTextContent(licenseOptions + " " + XmlHelper.getElementContent(invoke, true, false));
		}
		XmlHelper.write(root, new FileOutputStream(launchFile), true, true);
	}

	public static void setLoggingLevel(final String logFile, final String level) throws IOException
	{
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(logFile))
		{
			p.load(in);
		}
		// The root logger always keeps the CONSOLE and FILE appenders. Only the level changes.
		p.setProperty("log4j.rootLogger", level + ", CONSOLE, FILE");
		// Properties.store rewrites the whole file, so comments and key order in it are lost.
		try (FileOutputStream out = new FileOutputStream(logFile))
		{
			p.store(out, null);
		}
	}

	public static void setRMIPort(final String envFile, final int port) throws IOException
	{
		final Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(envFile))
		{
			p.load(in);
		}
		p.setProperty("kernel.ms.rmi.port", String.valueOf(port));
		try (FileOutputStream out = new FileOutputStream(envFile))
		{
			p.store(out, null);
		}
	}

	public static int getRMIPort(final String envFile, final int defaultVal) throws IOException
	{
		final Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(envFile))
		{
			p.load(in);
		}
		// defaultVal goes to PropertiesUtils.getInt as its fallback.
		return PropertiesUtils.getInt("kernel.ms.rmi.port", p, defaultVal);
	}

	public static String getRMIAddress(final String envFile) throws IOException
	{
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(envFile))
		{
			p.load(in);
		}
		boolean isAutomatic = false;
		String saddr = p.getProperty("kernel.ms.rmi.address");
		// A missing address or "*" means automatic: the preferred any-address is resolved to a
		// local address instead.
		if (saddr == null || saddr.equals("*"))
		{
			isAutomatic = true;
			saddr = NetworkUtils.getPreferAnyAddress();
		}
		return NetworkUtils.translateAddress(NetworkUtils.getLocalAddress(NetworkUtils.translateAddress(saddr), isAutomatic, null));
	}

	/**
	 * Sets the port on every tcp and udp access point, matching transport names in any case. If
	 * neither exists, a tcp and a udp point are created on the preferred any-address.
	 */
	public static void setSIPPort(final String sipmethod, final int port) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(sipmethod));
		final List<Element> sipNAPs = new ArrayList<Element>();
		for (final Element nap : XmlHelper.getChildElements(root, "NetworkAccessPoint", false))
		{
			if ("tcp".equalsIgnoreCase(XmlHelper.getAttributeValue(nap, "transport")) || "udp".equalsIgnoreCase(XmlHelper.getAttributeValue(nap, "transport")))
				sipNAPs.add(nap);
		}
		if (sipNAPs.size() == 0)
		{
			final Element tcp = XmlHelper.createElement("NetworkAccessPoint", root.getOwnerDocument());
			tcp.setAttribute("transport", "tcp");
			tcp.setAttribute("address", NetworkUtils.getPreferAnyAddress());
			tcp.setAttribute("port", String.valueOf(port));
			final Element udp = XmlHelper.createElement("NetworkAccessPoint", root.getOwnerDocument());
			udp.setAttribute("transport", "udp");
			udp.setAttribute("address", NetworkUtils.getPreferAnyAddress());
			udp.setAttribute("port", String.valueOf(port));
			root.appendChild(tcp);
			root.appendChild(udp);
		}
		else
		{
			for (final Element nap : sipNAPs)
			{
				nap.setAttribute("port", String.valueOf(port));
			}
		}
		XmlHelper.write(root, new FileOutputStream(sipmethod));
	}

	/**
	 * Keeps the first http access point, sets its port and removes the others. Returns that
	 * point's previous port, or null when none existed and one was created.
	 */
	public static String setHTTPPort(final String sipmethod, final int port) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(sipmethod));
		final List<Element> httpNAPs = new ArrayList<Element>();
		for (final Element nap : XmlHelper.getChildElements(root, "NetworkAccessPoint", false))
		{
			if ("http".equalsIgnoreCase(XmlHelper.getAttributeValue(nap, "transport")))
				httpNAPs.add(nap);
		}
		String retval = null;
		if (httpNAPs.size() == 0)
		{
			final Element http = XmlHelper.createElement("NetworkAccessPoint", root.getOwnerDocument());
			http.setAttribute("transport", "http");
			http.setAttribute("address", NetworkUtils.getPreferAnyAddress());
			http.setAttribute("port", String.valueOf(port));
			root.appendChild(http);
		}
		else
		{
			boolean done = false;
			for (final Element nap : httpNAPs)
			{
				if (done)
				{
					root.removeChild(nap);
				}
				else
				{
					retval = XmlHelper.getAttributeValue(nap, "port");
					nap.setAttribute("port", String.valueOf(port));
					done = true;
				}
			}
		}
		XmlHelper.write(root, new FileOutputStream(sipmethod));
		return retval;
	}

	/**
	 * Like setHTTPPort, but only xmpp points whose "pointtype" equals type, in any case, are
	 * matched. type must not be null. The previous port is not returned.
	 */
	public static void setXMPPPort(final String sipmethod, final String type, final int port) throws IOException
	{
		final Element root = XmlHelper.parse(new FileInputStream(sipmethod));
		final List<Element> xmppNAPs = new ArrayList<Element>();
		for (final Element nap : XmlHelper.getChildElements(root, "NetworkAccessPoint", false))
		{
			if ("xmpp".equalsIgnoreCase(XmlHelper.getAttributeValue(nap, "transport")) && type.equalsIgnoreCase(XmlHelper.getAttributeValue(nap, "pointtype")))
				xmppNAPs.add(nap);
		}
		if (xmppNAPs.size() == 0)
		{
			final Element xmpp = XmlHelper.createElement("NetworkAccessPoint", root.getOwnerDocument());
			xmpp.setAttribute("transport", "xmpp");
			xmpp.setAttribute("address", NetworkUtils.getPreferAnyAddress());
			xmpp.setAttribute("pointtype", type);
			xmpp.setAttribute("port", String.valueOf(port));
			root.appendChild(xmpp);
		}
		else
		{
			boolean done = false;
			for (final Element nap : xmppNAPs)
			{
				if (done)
				{
					root.removeChild(nap);
				}
				else
				{
					nap.setAttribute("port", String.valueOf(port));
					done = true;
				}
			}
		}
		XmlHelper.write(root, new FileOutputStream(sipmethod));
	}
}
