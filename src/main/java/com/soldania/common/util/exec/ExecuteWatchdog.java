package com.soldania.common.util.exec;

/**
 * Destroys a process that runs longer than its timeout.
 */
public class ExecuteWatchdog implements TimeoutListener {

    private final long _timeout;

    private volatile TimeoutWatchdog _watchdog;

    private Process _process = null;

    private boolean _watch = false;

    private boolean _killedProcess = false;

    /**
     * @param timeout the longest time in milliseconds the process may run.
     */
    public ExecuteWatchdog(long timeout) {
        // Built here so that a bad timeout fails at once; each start gets a timer of its own, so
        // a stopped one can never fire on a later process.
        _watchdog = new TimeoutWatchdog(timeout);
        _timeout = timeout;
    }

    /**
     * Watches the process; a watchdog watches one process at a time.
     */
    public synchronized void start(Process process) {
        if (process == null) {
            throw new NullPointerException("process is null.");
        }
        if (_process != null) {
            throw new IllegalStateException("Already running.");
        }
        _process = process;
        _watch = true;
        _killedProcess = false;
        _watchdog = new TimeoutWatchdog(_timeout);
        _watchdog.addListener(this);
        _watchdog.start();
    }

    /**
     * Stops watching; the process is left running.
     */
    public void stop() {
        // TimeoutWatchdog calls timeout with its own lock held, so its lock is taken before ours.
        _watchdog.stop();
        synchronized (this) {
            _watch = false;
            _process = null;
        }
    }

    public void destroyProcess() {
        _watchdog.stop();
        timeout(null);
    }

    public synchronized void timeout(TimeoutWatchdog watchdog) {
        if (_process != null && _process.isAlive()) {
            _killedProcess = true;
            _process.destroy();
        }
        _watch = false;
        _process = null;
    }

    public synchronized boolean isWatching() {
        return _watch;
    }

    /**
     * @return true if the last process watched was destroyed for running too long.
     */
    public synchronized boolean killedProcess() {
        return _killedProcess;
    }
}
