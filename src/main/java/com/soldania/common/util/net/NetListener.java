package com.soldania.common.util.net;

import java.net.SocketAddress;

/**
 * Hears every message a NetReceiver reads, with its sender and the time it was received.
 */
public interface NetListener {

	void messageReceived(byte[] msg, SocketAddress sender, long time);
}
