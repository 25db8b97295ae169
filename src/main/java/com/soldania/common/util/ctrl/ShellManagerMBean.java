package com.soldania.common.util.ctrl;

import com.soldania.common.util.jmx.ObjectNameFactory;

import java.util.Map;

import javax.management.ObjectName;

/**
 * Management interface whose single operation runs a named command with string parameters.
 */
public interface ShellManagerMBean {
    /**
     * The JMX name this manager is registered and looked up under.
     */
    public static final ObjectName ONAME = ObjectNameFactory.create("com.soldania.common", "name=ctrl.shellmgr,type=util");

    /** INVOKER: Executes the specified command on the server
     * @param command name of the command to be executed
     * @param params command parameters
     */
    public void run(String command, Map<String, String> params);
}
