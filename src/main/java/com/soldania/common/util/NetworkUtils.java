package com.soldania.common.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Address helpers. IPv4 is preferred unless java.net.preferIPv6Addresses is true.
 */
public class NetworkUtils {
    private static final InetAddress[] _localAddresses = new InetAddress[2];

    private static boolean isPreferIPv4() {
        return !Boolean.getBoolean("java.net.preferIPv6Addresses");
    }

    /**
     * The addresses of the interfaces that are up, loopback left out, read afresh on every call.
     */
    public static List<InetAddress> getAvailableLocalAddresses() {
        List<InetAddress> retval = new ArrayList<InetAddress>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                        if (!addr.isLoopbackAddress()) {
                            retval.add(addr);
                        }
                    }
                }
            }
        }
        catch (SocketException e) {
            // no interface can be read: none is available
        }
        return retval;
    }

    public static InetAddress getLocalAddress() {
        return getLocalAddress(isPreferIPv4());
    }

    /**
     * The first available address of the family, else its loopback; cached until
     * resetAddressCache.
     */
    public static InetAddress getLocalAddress(boolean ipv4) {
        synchronized (_localAddresses) {
            int index = ipv4 ? 0 : 1;
            if (_localAddresses[index] == null) {
                for (InetAddress addr : getAvailableLocalAddresses()) {
                    if (addr instanceof Inet4Address == ipv4) {
                        _localAddresses[index] = addr;
                        break;
                    }
                }
                if (_localAddresses[index] == null) {
                    _localAddresses[index] = translateAddress(ipv4 ? "127.0.0.1" : "::1");
                }
            }
            return _localAddresses[index];
        }
    }

    /**
     * A concrete address comes back as it is; null or a wildcard becomes the preferred local
     * address when automatic, else stays; fallback when nothing can be picked.
     */
    public static InetAddress getLocalAddress(InetAddress address, boolean automatic, InetAddress fallback) {
        InetAddress retval = address;
        if (automatic && (address == null || address.isAnyLocalAddress())) {
            retval = getLocalAddress();
        }
        return retval == null ? fallback : retval;
    }

    public static void resetAddressCache() {
        synchronized (_localAddresses) {
            _localAddresses[0] = null;
            _localAddresses[1] = null;
        }
    }

    public static String getPreferAnyAddress() {
        return isPreferIPv4() ? "0.0.0.0" : "::";
    }

    public static String getPreferLoopbackAddress() {
        return isPreferIPv4() ? "127.0.0.1" : "::1";
    }

    /**
     * A literal (brackets allowed) or host name; null, "" and "*" give the preferred wildcard.
     */
    public static InetAddress translateAddress(String address) {
        if (address == null || address.length() == 0 || address.equals("*")) {
            address = getPreferAnyAddress();
        }
        try {
            return InetAddress.getByName(stripBrackets(address));
        }
        catch (UnknownHostException e) {
            throw new IllegalArgumentException("Unknown host: " + address, e);
        }
    }

    public static String translateAddress(InetAddress address) {
        return address == null ? null : address.getHostAddress();
    }

    /**
     * Reads "host", "host:port", "[v6]:port" or a bare IPv6 literal; without a port the
     * defaultPort is taken.
     */
    public static LazyInetSocketAddress translateAddress(String address, int defaultPort) {
        String host = address;
        int port = defaultPort;
        int index = address.lastIndexOf(':');
        if (address.startsWith("[")) {
            int end = address.indexOf(']');
            host = address.substring(1, end);
            if (index > end) {
                port = Integer.parseInt(address.substring(index + 1));
            }
        }
        else if (index >= 0 && !isIPv6Possible(address)) {
            host = address.substring(0, index);
            port = Integer.parseInt(address.substring(index + 1));
        }
        return new LazyInetSocketAddress(host, port);
    }

    /**
     * IPv6 in brackets, anything else unchanged.
     */
    public static String hostportizeAddress(String address) {
        if (address != null && !address.startsWith("[") && isIPv6Address(address)) {
            return "[" + address + "]";
        }
        return address;
    }

    public static String hostportizeAddress(InetAddress address) {
        return address instanceof Inet6Address ? "[" + address.getHostAddress() + "]" : translateAddress(address);
    }

    public static boolean isIPv6Possible(String address) {
        return address != null && address.indexOf(':') != address.lastIndexOf(':');
    }

    /**
     * True when the whole text (brackets allowed) is an IPv6 literal. A text with a ':' is parsed
     * as a literal, never looked up.
     */
    public static boolean isIPv6Address(String address) {
        String literal = address == null ? null : stripBrackets(address);
        // Only what InetAddress parses as a literal (two ':' or more, led by a hex digit or ':')
        // reaches it; any other text would go to the name resolver.
        if (!isIPv6Possible(literal) || (Character.digit(literal.charAt(0), 16) < 0 && literal.charAt(0) != ':')) {
            return false;
        }
        try {
            InetAddress.getByName(literal);
            return true;
        }
        catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * The address made safe as an unquoted ObjectName value.
     */
    public static String encodeAddress(String address) {
        return address == null ? null : address.replace(':', '-');
    }

    private static String stripBrackets(String address) {
        if (address.startsWith("[") && address.endsWith("]")) {
            return address.substring(1, address.length() - 1);
        }
        return address;
    }
}
