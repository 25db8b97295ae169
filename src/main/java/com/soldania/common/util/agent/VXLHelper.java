package com.soldania.common.util.agent;

/**
 * Default HTTP control port and the property key that names it.
 */
public class VXLHelper
{
	public static final int DEFAULT_VXLAUNCH_PORT = 10086;
	public static final String VXLAUNCH_PORT = "com.voxeo.sipmethod.vxlaunch.port";
}
