/*
 * Checks the management side. A PrismAgent registered in a plain MBeanServer is driven only by
 * operation name and signature through invoke. Heartbeats are built and parsed as
 * ampersand-separated UTF-8 text. A NodeInfo fetches its description over a JMX RMI connector
 * started for the test. The tests share no state, because each one builds its own server, buffers
 * or record map.
 */
package com.soldania.common.util.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.soldania.common.util.NetworkUtils;
import com.soldania.common.util.Timestamp;
import com.soldania.common.util.VersionHelper;
import com.soldania.common.util.agent.PrismClusterHelper.NodeInfo;
import com.soldania.common.util.agent.PrismClusterHelper.NodeType;
import com.soldania.common.util.jmx.JmxRMIAdapter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.StandardMBean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The management agent over JMX and the cluster heartbeats.
 */
class ManagementTest {

	/**
	 * Public so that StandardMBean can expose it; its one getter becomes the Description attribute
	 * that is read remotely.
	 */
	public interface DescribedMBean {
		String getDescription();
	}

	@Test
	void agentOperationsThroughJmx(@TempDir Path dir) throws Exception {
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new PrismAgent(), PrismAgentMBean.ONAME);
		assertEquals("com.soldania.common:name=agent.prism,type=util", PrismAgentMBean.ONAME.getCanonicalName());
		String file = dir.resolve("version.xml").toString();
		VersionHelper.write("prism", "9.1", file);
		// invoke needs the parameter types as class names, so String.class.getName() matches the
		// String parameter of getVersion.
		assertEquals("9.1", server.invoke(PrismAgentMBean.ONAME, "getVersion", new Object[] {file}, new String[] {String.class.getName()}));
		String env = dir.resolve("env.properties").toString();
		// The properties file is empty, so getRMIPort sees only the value that setRMIPort stored.
		java.nio.file.Files.write(dir.resolve("env.properties"), new byte[0]);
		// A primitive parameter type is named by its keyword, here int.
		server.invoke(PrismAgentMBean.ONAME, "setRMIPort", new Object[] {env, 3099}, new String[] {String.class.getName(), "int"});
		assertEquals(3099, server.invoke(PrismAgentMBean.ONAME, "getRMIPort", new Object[] {env, 1}, new String[] {String.class.getName(), "int"}));
	}

	@Test
	void heartbeatsAndNodeInfo() throws Exception {
		byte[] beat = PrismClusterHelper.createHeartbeat(NodeType.NODE_V2, "n1", null, 5060, "7000");
		// A null address is replaced by the translated local address; type, name, address, port
		// and the extra 7000 are joined by &.
		assertEquals("NODE_V2&n1&" + NetworkUtils.translateAddress(NetworkUtils.getLocalAddress()) + "&5060&7000", new String(beat, "UTF-8"));
		assertTrue(PrismClusterHelper.isHeartbeat(beat));
		assertEquals(NodeType.NODE_V2, PrismClusterHelper.getType(beat));
		byte[] agent = PrismClusterHelper.createHeartbeat(NodeType.AGENT_V2, "a1", InetAddress.getByName("127.0.0.1"), 47500);
		assertEquals(NodeType.AGENT_V2, PrismClusterHelper.getType(agent));
		// Text whose first field is not a known node type is not a heartbeat, and its type is
		// UNKNOWN.
		assertFalse(PrismClusterHelper.isHeartbeat("OTHER&x".getBytes()));
		assertEquals(NodeType.UNKNOWN, PrismClusterHelper.getType("OTHER&x".getBytes()));

		NodeInfo info = PrismClusterHelper.createNodeInfo(agent, 0, agent.length);
		assertEquals("a1", info.getName());
		assertEquals("127.0.0.1", info.getAddress());
		assertEquals(47500, info.getPort());
		// The agent heartbeat has only four fields, so its vxl port is -1, while the node
		// heartbeat's fifth field gives 7000.
		assertEquals(-1, info.getVxlPort());
		assertEquals(7000, PrismClusterHelper.createNodeInfo(beat, 0, beat.length).getVxlPort());
		// Two fields are too few to build a NodeInfo, so the result is null.
		assertNull(PrismClusterHelper.createNodeInfo("a&b".getBytes(), 0, 3));

		Map<String, Timestamp<NodeInfo>> records = new HashMap<String, Timestamp<NodeInfo>>();
		// isNew returns a record for a name that is not yet in the map and null for a name already
		// there.
		Timestamp<NodeInfo> first = PrismClusterHelper.isNew(agent, 0, agent.length, records);
		assertEquals("a1", first.getParent().getName());
		// Copying the same heartbeat to offset 64 checks that the parse is bounded by offset and
		// length, not by the start of the array.
		byte[] buffer = new byte[64 + agent.length];
		System.arraycopy(agent, 0, buffer, 64, agent.length);
		assertNull(PrismClusterHelper.isNew(buffer, 64, agent.length, records), "a known node is only touched, wherever it sits in a buffer");
		assertEquals(1, records.size());
	}

	@Test
	void nodeDescriptionOverJmx() throws Exception {
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new StandardMBean((DescribedMBean)() -> "node one", DescribedMBean.class), PrismMBeanHelper.ONAME_CLUSTER);
		int port;
		// Port 0 lets the system pick a free port, which the adapter then binds after this socket
		// closes.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		JmxRMIAdapter adapter = new JmxRMIAdapter("test.cluster", "127.0.0.1", port, null, null);
		adapter.init(server);
		adapter.start();
		try {
			// NodeInfo connects to the given address and port and reads the Description of the
			// bean registered under ONAME_CLUSTER.
			assertEquals("node one", new NodeInfo("n", "127.0.0.1", port).getDescription());
		} finally {
			adapter.stop();
			adapter.destroy();
		}
		// After stop and destroy nothing listens on the port, and the failed connection yields
		// null rather than an exception.
		assertNull(new NodeInfo("n", "127.0.0.1", port).getDescription(), "an unreachable node has none");
	}
}
