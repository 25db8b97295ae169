/*
 * Wraps another launcher and passes the two-argument exec to it unchanged; every other method
 * comes from the superclass or from a subclass.
 */
package com.soldania.common.util.exec.launcher;

import org.apache.commons.exec.CommandLine;

import java.io.IOException;
import java.util.Map;

public abstract class CommandLauncherProxy extends CommandLauncherImpl {
    private final CommandLauncher myLauncher;

    public CommandLauncherProxy(CommandLauncher launcher) {
        myLauncher = launcher;
    }

    @Override
    public Process exec(CommandLine cmd, Map env) throws IOException {
        return myLauncher.exec(cmd, env);
    }
}
