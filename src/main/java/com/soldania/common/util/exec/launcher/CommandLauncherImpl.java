package com.soldania.common.util.exec.launcher;

import org.apache.commons.exec.CommandLine;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Runs the two-argument exec in the current folder; a non-zero exit value is a failure.
 */
public abstract class CommandLauncherImpl implements CommandLauncher {

    public Process exec(CommandLine cmd, Map env) throws IOException {
        return exec(cmd, env, null);
    }

    public abstract Process exec(CommandLine cmd, Map env, File workingDir) throws IOException;

    public boolean isFailure(int exitValue) {
        return exitValue != 0;
    }
}
