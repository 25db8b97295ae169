/*
 * Launches a command line with Runtime.exec and turns the environment map into name=value strings;
 * a null map passes null, so the child inherits this process's environment, and a null folder
 * means the current one.
 */
package com.soldania.common.util.exec.launcher;

import org.apache.commons.exec.CommandLine;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Starts processes through Runtime.exec; env maps names to values.
 */
public class Java13CommandLauncher extends CommandLauncherImpl {

    public Process exec(CommandLine cmd, Map env, File workingDir) throws IOException {
        String[] envVars = null;
        if (env != null) {
            envVars = new String[env.size()];
            int i = 0;
            for (Object entry : env.entrySet()) {
                Map.Entry e = (Map.Entry)entry;
                envVars[i++] = e.getKey() + "=" + e.getValue();
            }
        }
        return Runtime.getRuntime().exec(cmd.toStrings(), envVars, workingDir);
    }
}
