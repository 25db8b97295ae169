/*
 * Collects the JMX domain strings and prebuilt object names for the container, cluster, kernel and
 * agent MBeans, so that PrismClusterHelper, PrismAgentMBean and other callers refer to the same
 * values.
 */
package com.soldania.common.util.agent;

import com.soldania.common.util.jmx.ObjectNameFactory;

import javax.management.ObjectName;

public class PrismMBeanHelper {
    public static final String COMMON_DOMAIN = "com.soldania.common";
    public static final String SERVER_DOMAIN = "com.soldania.sipmethod";
    public static final String AGENT_DOMAIN  = "com.soldania.agent";
    
    /**
     * The trailing colon lets the string constants below append key properties directly to form
     * full object name text.
     */
    public static final String SERVER_DOMAIN_WITHCOLON = SERVER_DOMAIN + ":";
    
    public static final String SNAME_CONTAINER  = SERVER_DOMAIN_WITHCOLON + "type=server.module,name=container";
    public static final ObjectName ONAME_CONTAINER  = ObjectNameFactory.create(SNAME_CONTAINER);
    public static final String SNAME_CLUSTER    = SERVER_DOMAIN_WITHCOLON + "type=server.module,name=cluster";
    public static final ObjectName ONAME_CLUSTER    = ObjectNameFactory.create(SNAME_CLUSTER);
    public static final ObjectName ONAME_KERNEL = ObjectNameFactory.create(COMMON_DOMAIN, "type=server.core,name=kernel");
    public static final ObjectName ONAME_AGENT  = ObjectNameFactory.create(AGENT_DOMAIN, "type=agent");
}
