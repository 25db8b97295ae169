/*
 * Holds a transport name with a host and port, plus a secure flag, and can serve as a map or set
 * key through equals and hashCode. The constructors always create the LazyInetSocketAddress holder
 * that backs host and port. The getters still fall back to -1 or null if that holder is null.
 */
package com.soldania.common.util;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Network address object that uniquely identifies a transport resource.
 */
public class NetAddress implements Serializable, Cloneable
{
	private static final long serialVersionUID = -281792192092373658L;

	private String _transport;
	private LazyInetSocketAddress _address;
    private boolean _secure = false;

    public NetAddress(String transport, InetAddress addr, int port)
    {
        _transport = transport;
        _address = new LazyInetSocketAddress(addr, port);
    }

    public NetAddress(String transport, InetAddress addr, int port, boolean secure)
    {
    	this(transport, addr, port);
        _secure = secure;
    }

    public String getTransport()
    {
        return _transport;
    }

    public int getPort()
    {
        if (_address != null) return _address.getPort();
        return -1;
    }

    public InetAddress getAddress()
    {
        if (_address != null) return _address.getAddress();
        return null;
    }
    
    public String getHostString()
    {
        if (_address != null) return _address.getHostName();
        return null;
    }

    public boolean isSecure()
    {
        return _secure;
    }

    public boolean isValid()
    {
        // A port of 0 or less, a null transport or a missing address makes the object invalid.
        return (getTransport() != null && getPort() > 0 && getAddress() != null);
    }

    @Override
    public int hashCode()
    {
        int hash1 = (_transport == null) ? 0 : _transport.hashCode();
        int hash2 = (_address == null) ? 0 : _address.hashCode();
        // The secure flag is left out of the hash but is compared in equals. Two addresses that
        // differ only in that flag hash alike yet are unequal, which still keeps the equals and
        // hashCode contract.
        return hash1 ^ hash2;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof NetAddress)) return false;
        NetAddress other = (NetAddress) o;
        boolean transportEquals = Checker.isEquals(_transport, other._transport);
        boolean addressEquals = Checker.isEquals(_address, other._address);
        return transportEquals && addressEquals && _secure == other._secure;
    }

    @Override
    public String toString()
    {
        return String.valueOf(_address) + "/" + _transport;
    }

}
