package com.soldania.common.util.state;

public class StateHelper {
	public static void verifyStateWhenInitializing(Stateful comp) {
		if (comp.getState() != State.UNINITIALIZED)
			throw new IllegalStateException("expect UNINITIALIZED, but " + comp.getState());
	}
	
	/**
	 * SHUTDOWN is accepted too, so a stopped component can start again, although the message names
	 * only INITIALIZED.
	 */
	public static void verifyStateWhenStarting(Stateful comp) {
		if (comp.getState() != State.INITIALIZED && comp.getState() != State.SHUTDOWN)
			throw new IllegalStateException("expect INITIALIZED, but " + comp.getState());
	}
	
	public static void verifyStateWhenStopping(Stateful comp) {
		if (comp.getState() != State.STARTED && comp.getState() != State.PAUSED)
			throw new IllegalStateException("expect STARTED, but " + comp.getState());
	}
	
	public static void verifyStateWhenDestroying(Stateful comp) {
		if (comp.getState() != State.SHUTDOWN && comp.getState() != State.INITIALIZED)
			throw new IllegalStateException("expect SHUTDOWN, but " + comp.getState());
	}
	
	/**
	 * Polls getState every mintime ms and throws once more than maxtime ms have passed. The lock
	 * is local and never notified, so the wait acts as a sleep. An interrupt ends the wait with
	 * IllegalStateException and the thread's interrupt flag set.
	 */
	public static void wait(Stateful comp, State state, long mintime, long maxtime) {
		long started = System.currentTimeMillis();
		
		Object lock = new Object();
		
		synchronized (lock) {
			while (true) {
				if (comp.getState() == state)
					return;
			
				if (System.currentTimeMillis() - started > maxtime)
					throw new IllegalStateException(comp + " unavailable");
			
				try {
					lock.wait(mintime);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IllegalStateException(comp + " unavailable", e);
				}
			}
		}
	}
}
