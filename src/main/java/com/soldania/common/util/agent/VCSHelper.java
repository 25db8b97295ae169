package com.soldania.common.util.agent;

import com.soldania.common.util.NetworkUtils;
import com.soldania.common.util.xml.XmlHelper;

import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Element;

public class VCSHelper
{
	/**
	 * Points the MRCP waveform URI at the first http access point in the sipmethod file, using its
	 * address resolved to a local one. Without an http point, config is not touched. A non-numeric
	 * port throws NumberFormatException.
	 */
	public static void setWaveURI(final String sipmethod, final String config) throws IOException
	{
		String httpPort = null;
		String httpAddr = NetworkUtils.getPreferLoopbackAddress();

		final Element sRoot = XmlHelper.parse(new FileInputStream(sipmethod));
		for (final Element nap : ProphecyHelper.getAllSubElementsByName(sRoot, "NetworkAccessPoint", null))
		{
			if ("http".equalsIgnoreCase(XmlHelper.getAttributeValue(nap, "transport")))
			{
				httpPort = XmlHelper.getAttributeValue(nap, "port");
				httpAddr = NetworkUtils.translateAddress(NetworkUtils.getLocalAddress(NetworkUtils.translateAddress(XmlHelper.getAttributeValue(nap, "address")), true, null));
				break;
			}
		}
		if (httpPort != null)
		{
			ProphecyHelper.setMRCPWaveURI(config, httpAddr, Integer.parseInt(httpPort));
		}
	}
}
