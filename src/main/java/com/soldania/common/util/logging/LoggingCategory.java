/*
 * Holds sixteen category name constants, each string identical to its field name, covering
 * protocols such as SIP, HTTP and XMPP and areas such as kernel, security and cluster. As
 * compile-time constants they are inlined wherever they are referenced.
 */
package com.soldania.common.util.logging;

public class LoggingCategory
{
	public final static String SIP = "SIP";
	
	public final static String SDP = "SDP";
	
	public final static String HTTP = "HTTP";
	
	public final static String SOAP = "SOAP";
	
	public final static String XMPP = "XMPP";
	
	public final static String KERNEL = "KERNEL";
	
	public final static String LAUNCHER = "LAUNCHER";
	
	public final static String SERVICE = "SERVICE";
	
	public final static String MISC = "MISC";
	
	public final static String SECURITY = "SECURITY";
	
	public final static String CONTAINER = "CONTAINER";
	
	public final static String CONNECTOR = "CONNECTOR";
	
	public final static String CLUSTER = "CLUSTER";
	
	public final static String MSCTRL = "MSCTRL";
	
	public final static String MRCP = "MRCP";

	public final static String BOSH = "BOSH";
}
