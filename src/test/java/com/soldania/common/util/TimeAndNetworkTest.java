/*
 * Exercises TimerManager, Timestamp, IPWatcher and NetworkUtils with real threads, sleeps and the
 * machine's own interfaces, so the results depend on timing and on this host's addresses. Where
 * one run is awaited, a latch with a two-second limit is used instead of a fixed sleep. The IP
 * watch test reaches the private Worker class by reflection so it can run one check directly
 * against a chosen baseline.
 */
package com.soldania.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Timers, timestamps, the IP watch and network addresses.
 */
class TimeAndNetworkTest {

	@Test
	void timersRunCancelAndUpdate() throws Exception {
		TimerManager timers = new TimerManager(2);
		CountDownLatch once = new CountDownLatch(1);
		timers.registerAndScheduleTimer(once::countDown, 10);
		assertTrue(once.await(2, TimeUnit.SECONDS));

		AtomicInteger loops = new AtomicInteger();
		// true makes the timer repeat every 10 ms, so in 200 ms it should run well over twice.
		long loop = timers.registerAndScheduleTimer(loops::incrementAndGet, 10, true);
		Thread.sleep(200);
		timers.cancelTimer(loop);
		int seen = loops.get();
		assertTrue(seen > 2, "looping timer ran " + seen);
		// Waits another 100 ms to show that no run happens after cancelTimer.
		Thread.sleep(100);
		assertEquals(seen, loops.get(), "a cancelled timer stops");

		assertTrue(timers.registerTimer("named", () -> {}, 10, false));
		assertFalse(timers.registerTimer("named", () -> {}, 10, false), "an id registers once");
		// registerTimer only registers the task; scheduleTimer is what starts it.
		timers.scheduleTimer("named");
		boolean again = false;
		// Polls for about a second until the id can be registered again, which the test expects
		// once the one-shot task has run.
		for (int i = 0; i < 100 && !again; i++) {
			Thread.sleep(10);
			again = timers.registerTimer("named", () -> {}, 10, false);
		}
		assertTrue(again, "a task that ran once frees its id");

		CountDownLatch updated = new CountDownLatch(1);
		// The timer is scheduled a minute ahead; updateTimer moves it to 10 ms, so the latch opens
		// within the two-second wait.
		long late = timers.registerAndScheduleTimer(updated::countDown, 60000);
		timers.updateTimer(late, 10);
		assertTrue(updated.await(2, TimeUnit.SECONDS));

		timers.clearTimer();
		// After clearTimer, the test expects the next anonymous registration to return 2.
		assertEquals(2, timers.registerTimer(() -> {}, 10));
	}

	@Test
	void timestampsCompareByTime() throws Exception {
		Timestamp<String> first = new Timestamp<String>("a", "parent");
		// The sleep makes the second stamp fall in a later millisecond.
		Thread.sleep(5);
		Timestamp<String> second = new Timestamp<String>(1, "other");
		assertTrue(first.before(second));
		assertTrue(second.after(first));
		assertFalse(first.same(second));
		assertTrue(first.same(first.getTime(), TimeUnit.MILLISECONDS));
		assertTrue(first.before(first.getTime() + 1, TimeUnit.MILLISECONDS));
		Thread.sleep(5);
		// touch resets the stamp to the current time, which moves first after second.
		first.touch();
		assertTrue(first.after(second));
		assertNotEquals(first, second);
		Timestamp<String> same, copy;
		// Loops until both stamps fall in the same millisecond, since the test expects equality
		// and hashing to follow the time.
		do {
			same = new Timestamp<String>();
			copy = new Timestamp<String>();
		} while (same.getTime() != copy.getTime());
		assertTrue(new HashSet<Timestamp<String>>(List.of(same)).contains(copy), "equal timestamps hash alike");
	}

	@Test
	void ipWatcherHearsAChangedAddressList() throws Exception {
		IPWatcher watcher = new IPWatcher();
		List<List<InetAddress>> heard = new ArrayList<List<InetAddress>>();
		watcher.addListener((oldIPs, newIPs) -> heard.add(newIPs));
		// A throwing listener is added as well, and the test still expects the first listener to
		// hear the change.
		watcher.addListener((oldIPs, newIPs) -> { throw new RuntimeException("ignored"); });
		// The watcher is started and stopped at once; the check below is run by hand instead of on
		// its schedule.
		watcher.start(1);
		watcher.stop();

		// The check the watcher schedules, with a baseline that differs from this machine's list.
		Class<?> workerClass = Class.forName(IPWatcher.class.getName() + "$Worker");
		Constructor<?> ctor = workerClass.getDeclaredConstructor(IPWatcher.class);
		ctor.setAccessible(true);
		Runnable worker = (Runnable)ctor.newInstance(watcher);
		Field baseline = workerClass.getDeclaredField("_addresses");
		baseline.setAccessible(true);
		// The baseline is an address from the documentation range, which differs from the
		// machine's real list, so the first run reports a change.
		baseline.set(worker, List.of(InetAddress.getByName("192.0.2.99")));
		worker.run();
		// The listener receives the current list of local addresses as the new list.
		assertEquals(List.of(NetworkUtils.getAvailableLocalAddresses()), heard);
		// The first run stored that list as the new baseline, so the second run sees no change.
		worker.run();
		assertEquals(1, heard.size(), "an unchanged list is not reported");
	}

	@Test
	void addressTranslationAndClassification() {
		assertTrue(NetworkUtils.isIPv6Address("fe80::1"));
		assertTrue(NetworkUtils.isIPv6Address("[::1]"));
		// A bracketed address with a port is not itself an IPv6 address, though isIPv6Possible
		// accepts it.
		assertFalse(NetworkUtils.isIPv6Address("[::1]:5070"));
		assertFalse(NetworkUtils.isIPv6Address("127.0.0.1:5061"));
		assertFalse(NetworkUtils.isIPv6Address("host"));
		assertTrue(NetworkUtils.isIPv6Possible("[::1]:5070"));
		assertFalse(NetworkUtils.isIPv6Possible("127.0.0.1:5061"));

		// A bare IPv6 address gets brackets, while forms that already carry a port, and host
		// names, are returned unchanged.
		assertEquals("[fe80::1]", NetworkUtils.hostportizeAddress("fe80::1"));
		assertEquals("[::1]:5070", NetworkUtils.hostportizeAddress("[::1]:5070"));
		assertEquals("127.0.0.1:5061", NetworkUtils.hostportizeAddress("127.0.0.1:5061"));
		assertEquals("host", NetworkUtils.hostportizeAddress("host"));

		assertEquals(new LazyInetSocketAddress("fe80::1", 5060), NetworkUtils.translateAddress("fe80::1", 5060));
		// A port in the text overrides the default, and the brackets are removed from the host.
		assertEquals(new LazyInetSocketAddress("::1", 5070), NetworkUtils.translateAddress("[::1]:5070", 5060));
		assertEquals(new LazyInetSocketAddress("127.0.0.1", 5061), NetworkUtils.translateAddress("127.0.0.1:5061", 5060));
		assertEquals(new LazyInetSocketAddress("host", 5060), NetworkUtils.translateAddress("host", 5060));
		// toString puts an IPv6 host in brackets and appends the port.
		assertEquals("[::1]:5070", NetworkUtils.translateAddress("[::1]:5070", 1).toString());

		// "*" and null both mean the any-local address.
		assertTrue(NetworkUtils.translateAddress("*").isAnyLocalAddress());
		assertTrue(NetworkUtils.translateAddress((String)null).isAnyLocalAddress());
		// The address text uses the full, uncompressed IPv6 form.
		assertEquals("0:0:0:0:0:0:0:1", NetworkUtils.translateAddress(NetworkUtils.translateAddress("[::1]")));
		// A name that cannot be resolved is refused.
		assertThrows(IllegalArgumentException.class, () -> NetworkUtils.translateAddress("no-such-host.invalid"));
		// The encoded form contains none of ":", ",", "=", "*", "?" or quotes, even with a scope
		// suffix in the input.
		assertFalse(NetworkUtils.encodeAddress("fe80::1%eth0").matches(".*[:,=*?\"].*"));
	}

	@Test
	void localAddressChoice() throws Exception {
		InetAddress local = NetworkUtils.getLocalAddress();
		assertTrue(local instanceof Inet4Address);
		// The second call returns the cached instance.
		assertSame(local, NetworkUtils.getLocalAddress(true), "cached until reset");
		List<InetAddress> available = NetworkUtils.getAvailableLocalAddresses();
		assertTrue(available.stream().noneMatch(InetAddress::isLoopbackAddress));
		// With no IPv4 address other than loopback, the choice falls back to loopback; otherwise
		// it is one of the listed addresses.
		if (available.stream().noneMatch(a -> a instanceof Inet4Address)) {
			assertTrue(local.isLoopbackAddress());
		} else {
			assertTrue(available.contains(local));
		}
		InetAddress concrete = InetAddress.getByName("192.0.2.7");
		// A concrete address is returned as given.
		assertSame(concrete, NetworkUtils.getLocalAddress(concrete, true, null));
		InetAddress any = InetAddress.getByName("0.0.0.0");
		assertSame(any, NetworkUtils.getLocalAddress(any, false, null));
		// The any-local address is replaced by the local address only when the second argument is
		// true.
		assertEquals(local, NetworkUtils.getLocalAddress(any, true, null));
		// When no address is given, the third argument is returned.
		assertSame(concrete, NetworkUtils.getLocalAddress(null, false, concrete));
	}

	@Test
	void addressValueObjects() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		NetAddress a = new NetAddress("udp", loopback, 5060);
		assertEquals(a, new NetAddress("udp", InetAddress.getByName("127.0.0.1"), 5060));
		// The fourth constructor argument takes part in equality.
		assertNotEquals(a, new NetAddress("udp", loopback, 5060, true));
		assertNotEquals(a, new NetAddress("tcp", loopback, 5060));
		assertTrue(a.isValid());
		// Port 0 makes the address invalid.
		assertFalse(new NetAddress("udp", loopback, 0).isValid());
		// toString gives the form address:port/transport.
		assertEquals("127.0.0.1:5060/udp", a.toString());
		LazyInetSocketAddress unresolved = new LazyInetSocketAddress("no-such-host.invalid", 1);
		assertEquals("no-such-host.invalid", unresolved.getHostName());
		// A name that cannot be resolved gives a null address, and the host name stays as it was
		// given.
		assertNull(unresolved.getAddress());
		assertEquals(loopback, new LazyInetSocketAddress("localhost", 1).getAddress());
	}
}
