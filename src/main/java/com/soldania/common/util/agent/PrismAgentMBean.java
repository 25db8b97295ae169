/*
 * Declares the agent's management interface together with the object name it goes with:
 * name=agent.prism,type=util in the common domain. Most methods take a file path and read or
 * change settings in that file, and those that do so declare IOException.
 */
package com.soldania.common.util.agent;

import com.soldania.common.util.jmx.ObjectNameFactory;

import java.io.IOException;

import javax.management.ObjectName;

public interface PrismAgentMBean {
    /**
     * Built once at interface load through ObjectNameFactory, so every implementation shares the
     * same name.
     */
    public static final ObjectName ONAME = ObjectNameFactory.create(PrismMBeanHelper.COMMON_DOMAIN, "name=agent.prism,type=util");

    public String getPrismLocation();
    public String getVersion(String versionFile);
    
    public void setSections(String sipmethod, String name, String... value) throws IOException;
    public void setLicense(String licenseFile, String launchFile, int sipPort) throws IOException;
    public void setLoggingLevel(String logFile, String level) throws IOException;
    
    public void setRMIPort(String envfile, int port) throws IOException;
    public int getRMIPort(String envfile, int defaultVal) throws IOException;
    public String getRMIAddress(String envfile) throws IOException;
    public void setSIPPort(String sipmethod, int port) throws IOException;
    public String setHTTPPort(String sipmethod, int port) throws IOException;
    public void setXMPPPort(String sipmethod, String type, int port) throws IOException;
    public void setWaveURI(String sipmethod, String config) throws IOException;
    
    public void setMRCPListenPort(String config, int port) throws IOException;
    public void setRTPBasePort(String config, int port) throws IOException;
}
