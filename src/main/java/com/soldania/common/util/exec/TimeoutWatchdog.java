package com.soldania.common.util.exec;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One-shot timer that notifies its listeners if the timeout elapses before stop is called.
 */
class TimeoutWatchdog implements Runnable {

    /**
     * List of registered listeners
     */
    private final Vector<TimeoutListener> _listener = new Vector<TimeoutListener>(1);

    /**
     * The timeout in milliseconds.
     */
    private long _timeout = -1;

    /**
     * Indicator for whether the watchdog has been stopped.
     */
    private boolean _stopped = false;

    /**
     * Constructor for a watchdog instance.
     *
     * @param timeout the timeout for the process in milliseconds.
     */
    TimeoutWatchdog(long timeout) {
        // Zero or a negative timeout is rejected, so the smallest accepted timeout is 1 ms.
        if (timeout < 1) {
            throw new IllegalArgumentException("timeout must > 1");
        }
        _timeout = timeout;
    }

    /**
     * Adds a <code>TimeoutListener</code> to the notification list.
     *
     * @param listener TimeoutListener
     * the <code>TimeoutListener</code> to add.
     */
    void addListener(TimeoutListener listener) {
        _listener.addElement(listener);
    }

    /**
     * Removes the specified listener from this watchdog's notification list.
     *
     * @param listener TimeoutListener
     * the <code>TimeoutListener</code> to remove.
     */
    void removeListener(TimeoutListener listener) {
        _listener.removeElement(listener);
    }

    /**
     * Start the timer thread.
     * The thread runs with {@link Thread#setDaemon(boolean)}==true;
     * thus, watch-dog threads must not prevent JVM exit.
     */
    synchronized void start() {
        // Resetting the flag lets a stopped watchdog be started again. Each start spawns a new
        // thread with a fresh timeout period.
        _stopped = false;
        Thread t = new Thread(this, "WATCHDOG");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Stop the timer thread.
     */
    synchronized void stop() {
        _stopped = true;
        notifyAll();
    }

    /**
     * Invoked by starting thread. Waits until the timeout has elapsed or
     * the watchdog is stopped, and notifies the listeners on timeout.
     */
    public synchronized void run() {
        // The deadline is fixed when the thread starts: a 5000 ms timeout started at t=1000 fires
        // at t=6000 unless stop comes first.
        long until = System.currentTimeMillis() + _timeout;
        long now;
        while (!_stopped && until > (now = System.currentTimeMillis())) {
            try {
                // wait releases the lock, so stop can set the flag and wake this loop. Early or
                // interrupted wakeups just recheck the flag and the deadline, so interrupting the
                // thread does not end the wait.
                wait(until - now);
            } catch (InterruptedException e) {
                // noop
            }
        }
        // The loop ends on either stop or the deadline, and only the deadline fires listeners.
        if (!_stopped) {
            fire();
        }
    }

    /**
     * Invokes the listeners.
     */
    private void fire() {
        // Listeners run in the order they were added.
        Enumeration e = _listener.elements();
        while (e.hasMoreElements()) {
            ((TimeoutListener) e.nextElement()).timeout(this);
        }
    }
}
