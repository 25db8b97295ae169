package com.soldania.common.util.exec.launcher;

import org.apache.commons.exec.CommandLine;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Starts processes for CommandLine objects. A null env inherits the current process environment,
 * and a null working directory uses the current one. Judge a process's exit code with isFailure
 * rather than reading success from Process directly.
 */
public interface CommandLauncher {
    /**
     * Launches the given command in a new process.
     *
     * @param cmdl The command line to execute
     * @param env  The environment for the new process. If null,
     *             the environment of the current process is used.
     * @return The newly created process.
     * @throws java.io.IOException if the process cannot be started.
     */
    public Process exec(CommandLine cmdl, Map env) throws IOException;

    /**
     * Launches the given command in a new process, in the given working directory.
     *
     * @param cmdl       The command line to execute
     * @param env        The environment for the new process. If null,
     *                   the environment of the current process is used.
     * @param workingDir The directory to start the command in. Ff null,
     *                   the working directory of the current process is used
     * @return The newly created process.
     * @throws IOException if the process cannot be started.
     */
    public Process exec(CommandLine cmdl, final Map env, File workingDir) throws IOException;

    /** java.lang.Process.waitFor is not 100% reliable on all platforms,
     * so this method should be used to validate the exit code instead
     * of Process.exitValue ().
     * @param exitValue The return code of the watched process.
     * @return <code>true</code> if the exit code indicates a failed
     * execution, <code>false</code> otherwise.
     */
    public boolean isFailure(int exitValue);
}
