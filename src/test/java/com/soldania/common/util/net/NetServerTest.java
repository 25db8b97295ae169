/*
 * Runs NetServer instances on loopback and checks delivery, sender addresses and replies over UDP
 * and over TCP. Collector is the shared listener: the receiving side calls messageReceived, which
 * queues the message and stores the sender in a volatile field, and the test thread takes messages
 * with next, so each check waits for delivery rather than sleeping. The TCP test also covers a
 * receiver on the client's own channel, dropped connections and the end of the reader threads.
 */
package com.soldania.common.util.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Messaging on loopback over UDP and TCP.
 */
class NetServerTest {

	static class Collector implements NetListener {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		volatile SocketAddress sender;

		public void messageReceived(byte[] msg, SocketAddress from, long time) {
			assertTrue(Math.abs(System.currentTimeMillis() - time) < 5000);
			sender = from;
			messages.add(new String(msg));
		}

		String next() throws InterruptedException {
			// Waits at most five seconds and gives null on timeout, so a lost message fails the
			// following assertEquals instead of hanging the test.
			return messages.poll(5, TimeUnit.SECONDS);
		}
	}

	@Test
	void udpServersExchangeMessages() throws Exception {
		NetServer server = NetServer.newUsing(Protocol.UDP, 0, true);
		NetServer client = NetServer.newUsing(Protocol.UDP, 0, true);
		Collector atServer = new Collector();
		Collector atClient = new Collector();
		Collector removed = new Collector();
		server.addNetListener(atServer);
		server.addNetListener(removed);
		// Added and removed before start, so this listener must receive nothing.
		server.removeNetListener(removed);
		client.addNetListener(atClient);
		server.start();
		client.start();
		int port = server.getLocalAddress().getPort();
		assertTrue(port > 0);

		client.send("one".getBytes(), server.getLocalAddress());
		client.send("two".getBytes(), server.getLocalAddress());
		assertEquals("one", atServer.next());
		assertEquals("two", atServer.next());
		assertEquals(client.getLocalAddress().getPort(), ((InetSocketAddress)atServer.sender).getPort());
		server.send("reply".getBytes(), atServer.sender);
		assertEquals("reply", atClient.next());
		assertTrue(removed.messages.isEmpty());

		server.stop();
		client.stop();
		assertFalse(server.isStarted());
		// Binding a new socket to the old port succeeds only because stop released it; otherwise
		// this throws a BindException.
		new DatagramSocket(port, server.getLocalAddress().getAddress()).close();
		assertThrows(IllegalArgumentException.class, () -> NetReceiver.newUsing(Protocol.TCP, new InetSocketAddress(0)));
	}

	@Test
	void tcpServerReceivesFramesAndAnswers() throws Exception {
		// The port is found, released, and then handed to the server.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		NetServer server = NetServer.newUsing(Protocol.TCP, port, true);
		Collector atServer = new Collector();
		server.addNetListener(atServer);
		server.start();
		InetSocketAddress address = server.getLocalAddress();

		NetTransmitter client = NetTransmitter.newUsing(Protocol.TCP, 0, true);
		client.setTarget(address);
		client.connect();
		// A receiver over the client's connected channel picks up what the server sends back on
		// that connection.
		NetReceiver replies = NetReceiver.newUsing((SocketChannel)client.getChannel());
		Collector atClient = new Collector();
		replies.addNetListener(atClient);
		replies.start();

		client.send("first".getBytes());
		// The empty payload arrives as its own empty message between "first" and "third", so
		// messages are delimited as the sender sent them, not by how the bytes happen to be read.
		client.send(new byte[0]);
		client.send("third".getBytes());
		assertEquals("first", atServer.next());
		assertEquals("", atServer.next());
		assertEquals("third", atServer.next());
		assertEquals(client.getLocalAddress(), atServer.sender);
		server.send("back".getBytes(), atServer.sender);
		assertEquals("back", atClient.next());

		NetTransmitter gone = NetTransmitter.newUsing(Protocol.TCP, 0, true);
		gone.setTarget(address);
		gone.connect();
		gone.send("bye".getBytes());
		assertEquals("bye", atServer.next());
		SocketAddress goneAddress = atServer.sender;
		gone.dispose();
		// Gives the server time to see the closed connection before the next one arrives.
		Thread.sleep(300);
		NetTransmitter next = NetTransmitter.newUsing(Protocol.TCP, 0, true);
		next.setTarget(address);
		next.connect();
		next.send("hi".getBytes());
		assertEquals("hi", atServer.next());
		assertThrows(NotYetConnectedException.class, () -> server.send("x".getBytes(), goneAddress), "a closed connection is dropped");
		next.dispose();

		server.stop();
		assertFalse(server.isStarted());
		// Polls for up to five seconds for the reply reader to notice the server closing the
		// connection.
		for (int i = 0; i < 50 && replies.isStarted(); i++) {
			Thread.sleep(100);
		}
		assertFalse(replies.isStarted(), "the peer closing ends the reader");
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("TCPServerBody")));
		client.dispose();
	}
}
