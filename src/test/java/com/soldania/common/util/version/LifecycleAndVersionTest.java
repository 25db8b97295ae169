/*
 * Drives StateHelper with a Stateful backed by an AtomicReference, so the test can move the state
 * by hand, check which lifecycle checks throw IllegalStateException, and wait on a state changed
 * from another thread. The second test compares the running JVM's JavaVersion against itself and
 * against versions built by hand, using JavaVersions.
 */
package com.soldania.common.util.version;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.state.State;
import com.soldania.common.util.state.StateHelper;
import com.soldania.common.util.state.Stateful;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Lifecycle state checks and Java version checks.
 */
class LifecycleAndVersionTest {

	@Test
	void stateVerificationAndWait() throws Exception {
		AtomicReference<State> state = new AtomicReference<State>(State.UNINITIALIZED);
		Stateful comp = state::get;
		// Whether a check passes depends on the current state: initializing is allowed from
		// UNINITIALIZED but not from PAUSED, starting from SHUTDOWN but not from UNINITIALIZED,
		// stopping from PAUSED but not from SHUTDOWN, and destroying from SHUTDOWN.
		StateHelper.verifyStateWhenInitializing(comp);
		assertThrows(IllegalStateException.class, () -> StateHelper.verifyStateWhenStarting(comp));
		state.set(State.SHUTDOWN);
		StateHelper.verifyStateWhenStarting(comp);
		StateHelper.verifyStateWhenDestroying(comp);
		assertThrows(IllegalStateException.class, () -> StateHelper.verifyStateWhenStopping(comp));
		state.set(State.PAUSED);
		StateHelper.verifyStateWhenStopping(comp);
		assertThrows(IllegalStateException.class, () -> StateHelper.verifyStateWhenInitializing(comp));

		// A thread sets STARTED after 100 ms and wait returns once it sees it. FAILED is never
		// set, so the second wait throws once its short 50 limit runs out.
		new Thread(() -> { sleep(100); state.set(State.STARTED); }).start();
		StateHelper.wait(comp, State.STARTED, 10, 5000);
		assertThrows(IllegalStateException.class, () -> StateHelper.wait(comp, State.FAILED, 10, 50));
	}

	/**
	 * Restores the interrupt flag instead of losing it, since the lambda that calls this cannot
	 * throw InterruptedException.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Test
	void javaVersionChecks() {
		JavaVersion v = JavaVersions.get();
		assertEquals(Runtime.version().feature(), v.major());
		JavaVendor vendor = new JavaVendor(System.getProperty("java.vendor").toLowerCase());
		// Fields given as -1 are left out of the comparison: equal passes with only the major
		// version given, but fails with a different vendor even when every field is -1.
		assertTrue(JavaVersions.equal(v, vendor, v.major(), -1, -1, -1));
		assertTrue(JavaVersions.equalOrAbove(v, vendor, 11, -1, -1, -1));
		assertFalse(JavaVersions.equal(v, new JavaVendor("other"), -1, -1, -1, -1));
		assertTrue(JavaVersions.equalOrAbove(v, 8, 0));
		assertFalse(JavaVersions.equalOrAbove(v, v.major() + 1, 0));
		assertFalse(JavaVersions.equal(v, v.major(), v.minor() + 1));

		JavaVersion old = new JavaVersion(vendor, 2, 0, 0, 0);
		assertTrue(JavaVersions.equalOrAbove(old, 1, 5), "the first differing field decides");
		assertTrue(JavaVersions.equalOrAbove(new JavaVersion(vendor, 11, 0, 2, 0), vendor, 1, 8, 0, 292));
		assertFalse(JavaVersions.equalOrAbove(new JavaVersion(vendor, 1, 8, 0, 5), vendor, 1, 8, 0, 292));
		assertEquals(vendor.hashCode(), new JavaVendor(vendor.getName()).hashCode());
	}
}
