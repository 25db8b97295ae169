package com.soldania.common.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A host and port whose address is resolved only when asked for. Equality is on the host text
 * and the port.
 */
public class LazyInetSocketAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _host;
    private final int _port;
    private transient InetAddress _address;

    public LazyInetSocketAddress(InetAddress addr, int port) {
        this(addr == null ? null : addr.getHostAddress(), port);
        _address = addr;
    }

    public LazyInetSocketAddress(String host, int port) {
        _host = host;
        _port = port;
    }

    /**
     * Resolves the host on first use; null when it has no host or the host is unknown.
     */
    public InetAddress getAddress() {
        if (_address == null && _host != null) {
            try {
                _address = InetAddress.getByName(_host);
            }
            catch (UnknownHostException e) {
                return null;
            }
        }
        return _address;
    }

    /**
     * The host text as given, with no reverse look-up.
     */
    public String getHostName() {
        return _host;
    }

    public int getPort() {
        return _port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LazyInetSocketAddress)) {
            return false;
        }
        LazyInetSocketAddress other = (LazyInetSocketAddress)o;
        return _port == other._port && Checker.isEquals(_host, other._host);
    }

    @Override
    public int hashCode() {
        return (_host == null ? 0 : _host.hashCode()) * 31 + _port;
    }

    @Override
    public String toString() {
        return NetworkUtils.hostportizeAddress(_host) + ":" + _port;
    }
}
