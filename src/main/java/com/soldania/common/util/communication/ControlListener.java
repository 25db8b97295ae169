/*
 * Declares callbacks, each taking a socket address, for group join, leave and failure events.
 */
package com.soldania.common.util.communication;

import java.net.SocketAddress;

public interface ControlListener {
    void onJoin(SocketAddress addr);
    void onLeave(SocketAddress addr);
    void onFailed(SocketAddress addr);
}
