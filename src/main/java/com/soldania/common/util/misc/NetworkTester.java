/*
 * Prints the host's network interfaces and several local-address lookups to a given stream, for
 * comparing which local address each lookup picks; main sends the report to standard output, and
 * any failure ends the report with a printed stack trace.
 */
package com.soldania.common.util.misc;

import com.soldania.common.util.CodeUtils;
import com.soldania.common.util.NetworkUtils;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkTester {

    public static void main(final String[] args) {
        listInterfaces(System.out);
    }

    public static void listInterfaces(final PrintStream out) {
        try {
            // Collections.list copies the enumeration into a list so it can be counted and
            // indexed.
            final List<NetworkInterface> lstNI = Collections.list(NetworkInterface.getNetworkInterfaces());
            out.println("Interfaces.size() = " + lstNI.size());
            for(int i = 0; i<lstNI.size(); i++) {
                final NetworkInterface ni = lstNI.get(i);
                out.println("NetworkInterface[" + i + "] = " + ni);
            }
            // The lookup results are joined with slashes on one line so they can be compared side
            // by side.
            out.println("The Prism preferred local IP is: " + NetworkUtils.getLocalAddress(true) + "/" + NetworkUtils.getLocalAddress(false) + "/" + NetworkUtils.getLocalAddress() + "/" + NetworkUtils.getPreferAnyAddress() + "/" + NetworkUtils.getPreferLoopbackAddress());
            out.println("The Java preferred local IP is: " + InetAddress.getLocalHost());
        } catch(final Throwable t) {
            out.println(CodeUtils.printStackTrace(t));
        }
    }
}
