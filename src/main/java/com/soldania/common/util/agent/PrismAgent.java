/*
 * Implements the agent management interface by forwarding each call to a static helper. Ten of the
 * fourteen methods go to SIPMethodHelper, the wave URI call goes to VCSHelper, the MRCP and RTP
 * port calls go to ProphecyHelper, and the version query goes to VersionHelper. The class holds no
 * state, so every result and side effect comes from the helper called, and any IOException thrown
 * there propagates unchanged.
 */
package com.soldania.common.util.agent;

import com.soldania.common.util.VersionHelper;

import java.io.IOException;

public class PrismAgent implements PrismAgentMBean {
    @Override
    public String getPrismLocation() {
        return SIPMethodHelper.getPrismLocation();
    }
    
    /**
     * Parses the given XML version file and returns its "prism" entry, or null when the file has
     * no prism element; parse failures surface as RuntimeException.
     */
    @Override
    public String getVersion(String versionFile) {
        return VersionHelper.getVersionInformationFromXML(versionFile).get("prism");
    }
    
    @Override
    public void setSections(String sipmethod, String name, String... values) throws IOException {
        SIPMethodHelper.setSections(sipmethod, name, values);
    }
    
    @Override
    public void setLicense(String licenseFile, String launchFile, int sipPort) throws IOException {
        SIPMethodHelper.setLicense(licenseFile, launchFile, sipPort);
    }
    
    @Override
    public void setLoggingLevel(String logFile, String level) throws IOException {
        SIPMethodHelper.setLoggingLevel(logFile, level);
    }
    
    @Override
    public void setRMIPort(String envfile, int port) throws IOException {
        SIPMethodHelper.setRMIPort(envfile, port);
    }
    
    @Override
    public int getRMIPort(String envfile, int defaultVal) throws IOException {
        return SIPMethodHelper.getRMIPort(envfile, defaultVal);
    }
    
    @Override
    public String getRMIAddress(String envfile) throws IOException {
        return SIPMethodHelper.getRMIAddress(envfile);
    }
    
    @Override
    public void setSIPPort(String sipmethod, int port) throws IOException {
        SIPMethodHelper.setSIPPort(sipmethod, port);
    }
    
    /**
     * Unlike the other setters this returns a value, passed back unchanged from SIPMethodHelper.
     */
    @Override
    public String setHTTPPort(String sipmethod, int port) throws IOException {
        return SIPMethodHelper.setHTTPPort(sipmethod, port);
    }
    
    @Override
    public void setXMPPPort(String sipmethod, String type, int port) throws IOException {
        SIPMethodHelper.setXMPPPort(sipmethod, type, port);
    }
    
    @Override
    public void setWaveURI(String sipmethod, String config) throws IOException {
        VCSHelper.setWaveURI(sipmethod, config);
    }
    
    @Override
    public void setMRCPListenPort(String config, int port) throws IOException {
        ProphecyHelper.setMRCPListenPort(config, port);
    }
    
    @Override
    public void setRTPBasePort(String config, int port) throws IOException {
        ProphecyHelper.setRTPBasePort(config, port);
    }
}
