package com.soldania.common.util.exec;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteStreamHandler;

/**
 * Runs external commands either synchronously, returning the exit code, or asynchronously,
 * reporting through an ExecuteResultHandler. The exit values, stream handler, watchdog, process
 * destroyer and working directory are set on the executor rather than passed to each call. A null
 * working directory means the current directory, and a null destroyer means no process is
 * registered. Synchronous execute may throw ExecuteException for an exit value that isFailure
 * treats as a failure. If a nonzero code means success, call setExitValue or setExitValues before
 * executing.
 */
public interface Executor {

    /**
     * A value indicating that the exit value of a
     * process must not be handled here but by the caller
     */
    public final static int INVALID_EXITVALUE = 0xdeadbeef;


    /**
     * Set the single exit code indicating success, when verifying the exit
     * code.
     */
    void setExitValue(int value);


    /**
     * Sets a set of exit codes describing success, when verifying the exit
     * code.
     */
    void setExitValues(int[] values);


    /**
     * Has an exit code been set that describes an error?
     */
    boolean isFailure(int exitValue);


    /**
     * Get the stream handler used to read/write from from/to the sub process.
     *
     * @return ExecuteStreamHandler
     */
    ExecuteStreamHandler getStreamHandler();


    /**
     * Set the stream handler to use to read/write from/to the sub process.
     *
     * @param streamHandler a Stream handler.
     */
    void setStreamHandler(ExecuteStreamHandler streamHandler);


    /**
     * Get the watchdog used for the Executor.
     *
     * @return ExecuteWatchdog
     */
    ExecuteWatchdog getWatchdog();


    /**
     * Set the watchdog used for the Executor. A watchdog ensures that a process
     * is terminated only a specified amount of time. If no watchdog is defined,
     * the process may run as long as it needs to complete.
     *
     * @param watchDog the watchdog to use.
     */
    void setWatchdog(ExecuteWatchdog watchDog);


    /**
     * Get the <code>ProcessDestroyer</code> which is notified
     * when this executor has created a new process.
     *
     * @return ProcessDestroyer
     * the ProcessDestroyer which must be notified when a new process is
     * created; <code>null</code> if no ProcessDestroyer shall receive
     * notifications.
     */
    ProcessDestroyer getProcessDestroyer();

    /**
     * Set the <code>ProcessDestroyer</code> which will be notified
     * when this executor has created a new process.
     *
     * @param processDestroyer ProcessDestroyer
     * the ProcessDestroyer which must be notified when a new process is
     * created.
     */
    void setProcessDestroyer(ProcessDestroyer processDestroyer);


    /**
     * Returns the directory where the sub-process should be executed.
     *
     * @return File
     * the directory or <code>null</code> if the subprocess should be
     * executed in the current directory.
     */
    File getWorkingDirectory();


    /**
     * Sets the directory where the sub-process should be executed.
     *
     * @param dir the directory
     */
    void setWorkingDirectory(File dir);

    /**
     * Destroy the subprocess
     */
    void destroy();

    /**
     * Execute a process.
     * @param command CommandLine
     * the command line representing the command to execute.
     * @return int
     * the exit value of the subprocess; if <code>INVALID_EXITVALUE</code>,
     * the caller must use {@link ExecuteResultHandler} to get the exit
     * code.
     * @throws ExecuteException
     * execution of subprocess failed or the
     * subprocess retuned a exit value indicating a failure.
     * @throws IOException
     * execution of subprocess failed.
     */
    int execute(CommandLine command) throws ExecuteException, IOException;

    /**
     * Execute a process with the given environment.
     *
     * @param command CommandLine
     * the command line to execute.
     * @param env Map
     * the environment variables.
     * @return int
     * the exit value of the subprocess; if <code>INVALID_EXITVALUE</code>,
     * the caller must use {@link ExecuteResultHandler} to get the exit
     * code.
     * @throws ExecuteException
     * execution of subprocess failed or the subprocess returned an exit value indicating a failure.
     * @throws IOException
     * execution of subprocess failed.
     */
    int execute(CommandLine command, Map env) throws ExecuteException, IOException;


    /**
     * Execute a process asynchronously. The current thread keeps running while
     * the subprocess is executed. The {@link ExecuteResultHandler} is notified
     * as soon as the subprocess is finished.
     *
     * @param command CommandLine
     * the command line to execute.
     * @throws ExecuteException
     * execution of subprocess failed.
     * @throws IOException
     * execution of subprocess failed.
     */
    void executeAsync(CommandLine command) throws ExecuteException, IOException;


    /**
     * Execute a process asynchronously. The current thread keeps running while
     * the subprocess is executed. The {@link ExecuteResultHandler} is notified
     * as soon as the subprocess is finished.
     *
     * @param command CommandLine
     * the command line to execute.
     * @param handler the handler called when the process terminates.
     * @throws ExecuteException
     * execution of subprocess failed.
     * @throws IOException
     * execution of subprocess failed.
     */
    void executeAsync(CommandLine command, ExecuteResultHandler handler)
            throws ExecuteException, IOException;


    /**
     * Execute a process asynchronously with a specific environment. The current
     * thread keeps running while the subprocess is executed. The
     * {@link ExecuteResultHandler} is notified as soon as the subprocess is
     * finished.
     *
     * @param command CommandLine
     * the command line to execute.
     * @param environment Map
     * the execution environment.
     * @param handler the handler called when the process terminates.
     * @throws ExecuteException
     * execution of subprocess failed.
     * @throws IOException
     * execution of subprocess failed.
     */
    void executeAsync(CommandLine command, Map environment, ExecuteResultHandler handler)
            throws ExecuteException, IOException;
}
