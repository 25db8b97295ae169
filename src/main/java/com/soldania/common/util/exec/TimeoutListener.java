package com.soldania.common.util.exec;

/**
 * Called from TimeoutWatchdog.run while that watchdog's lock is held.
 */
interface TimeoutListener {

    /**
     * This method is called whenever the watchdog times out.
     *
     * @param watchdog TimeoutWatchdog
     * the watchdog that timed out.
     */
    void timeout(TimeoutWatchdog watchdog);
}
