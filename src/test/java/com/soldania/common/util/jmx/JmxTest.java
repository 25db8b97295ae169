/*
 * Registers a standard MBean in a fresh MBeanServer, serves that server through JmxRMIAdapter on a
 * free loopback port with a user name and password, and drives the JmxHelper calls over a
 * JMXConnector: listing, attributes, operations, and failures for bad credentials and a stopped
 * adapter. The adapter runs init and start, then stop and destroy in a finally block. A second
 * test checks filtered listeners, sequence numbers and ObjectNameFactory.
 */
package com.soldania.common.util.jmx;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.Test;

/**
 * JMX helpers over a remote adapter, and the notification and name helpers.
 */
public class JmxTest {

	/**
	 * Standard MBean naming: Counter implements CounterMBean, so JMX exposes getCount and setCount
	 * as a read-write Count attribute and add as an operation.
	 */
	public interface CounterMBean {
		int getCount();
		void setCount(int count);
		int add(int a, int b);
	}

	public static class Counter implements CounterMBean {
		private int _count;
		public int getCount() { return _count; }
		public void setCount(int count) { _count = count; }
		public int add(int a, int b) { return a + b; }
	}

	/**
	 * Binding port 0 makes the OS pick a free port; the socket is closed before returning so that
	 * the adapter can bind that number itself.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void helpersThroughTheRemoteAdapter() throws Exception {
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		JmxHelper.registerMBean(server, "test.jmx:type=counter", new Counter());
		// A plain Object is not a compliant MBean, and the helper reports the failed registration
		// as a RuntimeException.
		assertThrows(RuntimeException.class, () -> JmxHelper.registerMBean(server, "test.jmx:type=bad", new Object()));

		int port = freePort();
		JmxRMIAdapter adapter = new JmxRMIAdapter("test.jmx", "127.0.0.1", port, "admin", "secret");
		adapter.init(server);
		adapter.start();
		assertTrue(server.isRegistered(ObjectNameFactory.create("test.jmx", "type=adapter,protocol=rmi,address=127.0.0.1,port=" + port)));
		try {
			assertThrows(IllegalArgumentException.class, () -> JmxHelper.connect("127.0.0.1", port, "admin", "wrong"));
			assertThrows(IllegalArgumentException.class, () -> JmxHelper.connect("127.0.0.1", port, null, null));
			try (JMXConnector connector = JmxHelper.connect("127.0.0.1", port, "admin", "secret")) {
				MBeanServerConnection conn = connector.getMBeanServerConnection();
				ObjectName name = ObjectNameFactory.create("test.jmx:type=counter");
				assertTrue(JmxHelper.listMBeans(conn, "test.jmx").contains(name));
				// Only add is listed, because the Count getter and setter count as an attribute
				// rather than as methods. Each entry reads name(parameter types) : return type.
				assertEquals(List.of("add(int, int) : int"), new ArrayList<String>(JmxHelper.listMBeanMethods(conn, name)));
				JmxHelper.setMBeanAttribute(conn, name, "Count", 5);
				assertEquals(5, JmxHelper.getMBeanAttribute(conn, name, "Count"));
				assertEquals(7, JmxHelper.invokeMBean(conn, name, "add", new Object[] {3, 4}, new String[] {"int", "int"}));
				assertThrows(RuntimeException.class, () -> JmxHelper.getMBeanAttribute(conn, name, "Missing"));
			}
		} finally {
			adapter.stop();
			adapter.destroy();
		}
		// Once the adapter is stopped and destroyed it no longer answers, and the failed
		// connection surfaces as IllegalArgumentException, the same as the bad credentials.
		assertThrows(IllegalArgumentException.class, () -> JmxHelper.connect("127.0.0.1", port, "admin", "secret"));
		JmxHelper.unregisterMBean(server, "test.jmx:type=counter");
		assertTrue(server.queryNames(new ObjectName("test.jmx:*"), null).isEmpty());
	}

	@Test
	void notificationsAndNames() {
		NotificationEmitterSupport emitter = new NotificationEmitterSupport();
		List<String> heard = new ArrayList<String>();
		// The filter passes only types starting with "ok", so "skip" never reaches the listener,
		// and the handback "h" comes back with each delivered notification.
		emitter.addNotificationListener((n, handback) -> heard.add(n.getType() + "/" + handback), n -> n.getType().startsWith("ok"), "h");
		emitter.sendNotification(new Notification("ok.event", this, emitter.getNextNotificationSequenceNumber()));
		emitter.sendNotification(new Notification("skip", this, emitter.getNextNotificationSequenceNumber()));
		assertEquals(List.of("ok.event/h"), heard);
		// Two numbers were handed out above, 1 and 2, so the next call gives 3.
		assertEquals(3, emitter.getNextNotificationSequenceNumber());

		assertEquals("d", ObjectNameFactory.create("d", "k=v").getDomain());
		assertThrows(IllegalArgumentException.class, () -> ObjectNameFactory.create("no domain"));
	}
}
