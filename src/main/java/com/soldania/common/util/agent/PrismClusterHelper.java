/*
 * Builds and parses cluster heartbeat messages, which are ampersand-separated text holding a role,
 * a name, an address, a port and an optional extra port. createHeartbeat encodes one. A receiver
 * checks the role prefix with isHeartbeat or getType, then calls isNew to look up the sender by
 * name in a map it owns. On first sight isNew builds a record from createNodeInfo, and after that
 * it refreshes the record's timestamp. NodeInfo also fetches a description lazily from the peer's
 * cluster MBean over JMX.
 */
package com.soldania.common.util.agent;

import com.soldania.common.util.ByteUtils;
import com.soldania.common.util.NetworkUtils;
import com.soldania.common.util.StringUtils;
import com.soldania.common.util.Timestamp;
import com.soldania.common.util.jmx.JmxHelper;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

public class PrismClusterHelper {
    public static final int      DEFAULT_CLUSTER_PORT              = 47500;
    public static final int      DEFAULT_CLUSTER_MULTICAST_PORT    = 54321;
    public static final String   DEFAULT_CLUSTER_MULTICAST_ADDRESS = "230.0.0.1";
    
    public enum NodeType {
        NODE_V2,
        AGENT_V2,
        UNKNOWN,
    }
    
    /**
     * The role strings equal the enum constant names, so the heartbeat prefix, getType and
     * toString agree; the byte forms use the platform default charset.
     */
    public static final String    ROLE_NODE_V2   = NodeType.NODE_V2.name();
    public static final String    ROLE_AGENT_V2  = NodeType.AGENT_V2.name();
    public static final byte[]    ROLE_NODE_V2_BYTES   = ROLE_NODE_V2.getBytes();
    public static final byte[]    ROLE_AGENT_V2_BYTES  = ROLE_AGENT_V2.getBytes();
    
    public static Timestamp<NodeInfo> isNew(byte[] payload, int offset, int length, Map<String,Timestamp<NodeInfo>> records) {
        String name = null;
        int start = -1;
        for (int i = offset; i < offset + length; i++) {
            if (payload[i] == '&') {
                if (start != -1) {
                    name = new String(payload, start + 1, i - start - 1);
                    break;
                } else {
                    start = i;
                }
            }
        }
        Timestamp<NodeInfo> ts = records.get(name);
        if (ts == null) {
            ts = new Timestamp<NodeInfo>(name, createNodeInfo(payload, offset, length));
            records.put(name, ts);
            return ts;
        } else {
            ts.touch();
        }
        return null;
    }
    
    public static byte[] createHeartbeat(NodeType type, String name, InetAddress address, int port) {
        return createHeartbeat(type, name, address, port, null);
    }
    
    /**
     * The address is first resolved through NetworkUtils.getLocalAddress. The vxlPort field is
     * appended only when non-empty, giving five fields instead of four: type NODE_V2, name
     * "alpha", port 47500 and vxlPort "9000" give "NODE_V2&alpha&", then the translated address,
     * then "&47500&9000".
     */
    public static byte[] createHeartbeat(NodeType type, String name, InetAddress address, int port, String vxlPort) {
        InetAddress addr = NetworkUtils.getLocalAddress(address, true, null);
        StringBuffer buffer = new StringBuffer();
        buffer.append(toString(type))
              .append("&").append(name)
              .append("&").append(NetworkUtils.translateAddress(addr))
              .append("&").append(port);
        if (!StringUtils.isEmpty(vxlPort))
            buffer.append("&").append(vxlPort);
        return StringUtils.toBytes(buffer.toString());
    }
    
    /**
     * Only a split into four or five fields is accepted, and any other count returns null. Field
     * 0, the role, is not read, and without a fifth field vxlPort is -1. A non-numeric port throws
     * NumberFormatException.
     */
    public static NodeInfo createNodeInfo(byte[] bytes, int offset, int length) {
        String payload;
        
        try {
            payload = new String(bytes, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            payload = new String(bytes, offset, length);
        }
        
        String[] detail = payload.split("&");
        if (detail.length == 4 || detail.length == 5) {
            String name = detail[1];
            String address = detail[2];
            int port = Integer.parseInt(detail[3]);
            int vxlPort = -1;
            if (detail.length == 5)
                vxlPort = Integer.parseInt(detail[4]);
            return new NodeInfo(name, address, port, vxlPort);
        }
        return null;
    }

    /**
     * Only the leading role bytes are checked; the remaining fields are not validated here.
     */
    public static boolean isHeartbeat(byte[] payload) {
        return ByteUtils.startsWith(payload, ROLE_NODE_V2_BYTES)
            || ByteUtils.startsWith(payload, ROLE_AGENT_V2_BYTES);
    }
    
    public static NodeType getType(byte[] payload) {
        if (ByteUtils.startsWith(payload, ROLE_NODE_V2_BYTES))
            return NodeType.NODE_V2;
        else if (ByteUtils.startsWith(payload, ROLE_AGENT_V2_BYTES))
            return NodeType.AGENT_V2;
        return NodeType.UNKNOWN;
    }
    
    public static NodeType getType(String payload) {
        if (payload.startsWith(ROLE_NODE_V2))
            return NodeType.NODE_V2;
        else if (payload.startsWith(ROLE_AGENT_V2))
            return NodeType.AGENT_V2;
        return NodeType.UNKNOWN;
    }
    
    /**
     * UNKNOWN and null both map to "UNKNOWN".
     */
    public static String toString(NodeType type) {
        if (type == NodeType.NODE_V2) return ROLE_NODE_V2;
        else if (type == NodeType.AGENT_V2) return ROLE_AGENT_V2;
        return NodeType.UNKNOWN.name();
    }
    
    /**
     * A serializable snapshot of one peer taken from its heartbeat.
     */
    public static class NodeInfo implements Serializable {
        private static final long serialVersionUID = -1459679167814981202L;

        private String _name;
        private String _address;
        private int    _port;
        /**
         * Holds -1 when the heartbeat had no fifth field.
         */
        private int    _vxlPort;
        /**
         * Stays null until a JMX lookup succeeds, then is cached.
         */
        private String _description;
        
        public NodeInfo(String name, String address, int port) {
            this(name, address, port, -1);
        }
        
        public NodeInfo(String name, String address, int port, int vxlPort) {
            _name    = name;
            _address = address;
            _port    = port;
            _vxlPort = vxlPort;
        }
        
        public String getName() { return _name; }
        public String getAddress() { return _address; }
        public int getPort() { return _port; }
        public int getVxlPort() { return _vxlPort; }
        
        /**
         * Connects over JMX to the node's address and port with null for the last two arguments,
         * and reads the Description attribute only if the cluster MBean is registered. Every
         * Throwable is swallowed, leaving the value null so a later call tries again, and the
         * connector is closed whenever one was opened.
         */
        public String getDescription() {
            if (_description == null) {
                JMXConnector connector = null;
                try {
                    connector = JmxHelper.connect(getAddress(), getPort(), null, null);
                    MBeanServerConnection server = connector.getMBeanServerConnection();
                    if (server.isRegistered(PrismMBeanHelper.ONAME_CLUSTER))
                        _description = (String)JmxHelper.getMBeanAttribute(server, PrismMBeanHelper.ONAME_CLUSTER, "Description");
                } catch(Throwable t) {
                } finally {
                    if (connector != null)
                        try {
                            connector.close();
                        } catch(IOException e) { }
                }
            }
            return _description;
        }
    }
}
