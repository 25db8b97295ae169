/*
 * Builds test subclasses of the polling classes and checks how they work together. A
 * CountingChannel's polling starts with the first opened session and stops when its last session
 * closes. Each QueueSession's read takes messages from the session's own blocking queue and passes
 * them to the receivers and listeners built on that session. A message with no payload makes read
 * throw, which the session reports to its exception listeners and then closes. DataQueue is
 * checked on its own for order and timeouts.
 */
package com.soldania.common.util.communication;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Polling channels and sessions with the receivers and queues built on them; the caller supplies
 * read().
 */
class DataSessionsTest {

	/**
	 * getPayload returns the stored array itself, so a listener that writes into it changes the
	 * message unless that listener was given a copy.
	 */
	static class Message implements Data {
		private byte[] _payload;
		private SocketAddress _sender;
		Message(String text) { _payload = text == null ? null : text.getBytes(); }
		public void setPayload(byte[] payload) { _payload = payload; }
		public byte[] getPayload() { return _payload; }
		public SocketAddress getSenderAddress() { return _sender; }
		public void setSenderAddress(SocketAddress addr) { _sender = addr; }
	}

	/** A session that reads from a queue; a message with no payload is a read failure. */
	static class QueueSession extends PollingDataSession {
		/**
		 * Filled by the test; read blocks on take until a message arrives.
		 */
		final BlockingQueue<Data> input = new LinkedBlockingQueue<Data>();
		/**
		 * volatile so that the test thread sees the flag set by whichever thread calls cleanup.
		 */
		volatile boolean cleaned;
		QueueSession(ChannelSupport channel, Group group) { super(channel, group); }
		protected Data read() throws IOException {
			try {
				Data d = input.take();
				// A null payload is how the tests make a read fail.
				if (d.getPayload() == null) throw new IOException("read failed");
				return d;
			} catch (InterruptedException e) {
				// An interrupt while waiting becomes an IOException, the only checked exception
				// read may throw.
				throw new IOException(e);
			}
		}
		protected void cleanup() { cleaned = true; }
		public Data createData() { return new Message(""); }
		public void multicast(Data msg, Object cookie, boolean excludeLocal, long duration) {}
		public void send(Data msg, Object cookie, SocketAddress target) {}
	}

	static class CountingChannel extends PollingChannel {
		final AtomicInteger reads = new AtomicInteger();
		protected void read() {
			reads.incrementAndGet();
			// The 5 ms pause slows the polling loop, and the tests only set bounds on the read
			// count, never exact values.
			try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
		protected DataSession createDataSession(Group group) { return new QueueSession(this, group); }
		protected ControlSession createControlSession(Group group) { return null; }
	}

	@Test
	void pollingChannelFeedsABlockingReceiver() throws Exception {
		CountingChannel channel = new CountingChannel();
		Thread.sleep(50);
		// With no session open, the count must still be 0 after 50 ms.
		assertEquals(0, channel.reads.get(), "nothing polls before a session is opened");
		QueueSession session = (QueueSession)channel.openDataSession(new Group() {});
		// Waits up to about a second for at least two polls.
		for (int i = 0; i < 100 && channel.reads.get() < 2; i++) Thread.sleep(10);
		assertTrue(channel.reads.get() >= 2);

		BlockingReceiver receiver = new BlockingReceiver(session);
		session.input.add(new Message("a"));
		session.input.add(new Message("b"));
		assertEquals("a", new String(receiver.receive(2000, "ctx").getPayload()));
		assertEquals("b", new String(receiver.receive().getPayload()));
		// The queue is empty, so a 50 ms receive returns null.
		assertNull(receiver.receive(50, null), "a timeout gives null");

		CompletableFuture<Data> blocked = CompletableFuture.supplyAsync(receiver::receive);
		Thread.sleep(50);
		// The null payload makes read throw while the receive above is blocked.
		session.input.add(new Message(null));
		ExecutionException e = assertThrows(ExecutionException.class, () -> blocked.get(2, TimeUnit.SECONDS), "a reported exception wakes a blocked receive");
		// The future wraps the exception from receive, which in turn wraps the IOException from
		// read, hence the two getCause calls.
		assertEquals("read failed", e.getCause().getCause().getMessage());
		for (int i = 0; i < 100 && !session.cleaned; i++) Thread.sleep(10);
		assertTrue(session.cleaned, "a failed read closes the session");
		// The blocked receive consumed the reported exception, so the next receive just times out.
		assertNull(receiver.receive(50, null), "an exception is rethrown once");
		// An exception reported while no receive is waiting is kept and thrown by the next
		// receive, wrapped in a RuntimeException.
		session.notifyExceptionListeners(new IOException("again"));
		RuntimeException timed = assertThrows(RuntimeException.class, () -> receiver.receive(50, null));
		assertEquals("again", timed.getCause().getMessage());

		int reads = channel.reads.get();
		Thread.sleep(100);
		// One read may still be in progress when the session closes, hence the allowance of reads
		// + 1.
		assertTrue(channel.reads.get() <= reads + 1, "with its last session closed the channel polls no more");
		channel.openDataSession(new Group() {});
		for (int i = 0; i < 100 && channel.reads.get() < reads + 3; i++) Thread.sleep(10);
		assertTrue(channel.reads.get() >= reads + 3, "a new session starts the polling again");
	}

	@Test
	void multipleListenersGetTheirOwnCopies() throws Exception {
		QueueSession session = (QueueSession)new CountingChannel().openDataSession(new Group() {});
		// The first listener writes X into its payload while the last still sees abc, which shows
		// that with true each listener gets its own copy.
		MultipleDataListeners listeners = new MultipleDataListeners(session, true);
		List<String> seen = new CopyOnWriteArrayList<String>();
		CountDownLatch done = new CountDownLatch(1);
		listeners.addDataListener(d -> { d.getPayload()[0] = 'X'; return "first"; });
		// A listener that throws does not stop the listeners after it.
		listeners.addDataListener(d -> { throw new RuntimeException("skipped"); });
		DataListener removed = d -> "removed";
		listeners.addDataListener(removed);
		assertTrue(listeners.removeDataListener(removed));
		// A listener added from inside a callback must not disturb the dispatch in progress.
		listeners.addDataListener(d -> { listeners.addDataListener(added -> null); return null; });
		listeners.addDataListener(d -> { seen.add(new String(d.getPayload())); done.countDown(); return null; });
		session.input.add(new Message("abc"));
		assertTrue(done.await(2, TimeUnit.SECONDS));
		assertEquals(List.of("abc"), seen);
		session.close();
	}

	@Test
	void queueTakesInOrderAndTimesOut() throws Exception {
		DataQueue<String> queue = new DataQueue<String>();
		// take(0) returns null at once when the queue is empty.
		assertNull(queue.take(0));
		long start = System.currentTimeMillis();
		assertNull(queue.take(100));
		// take(100) waits about 100 ms, and the 90 ms bound leaves room for timer slack.
		assertTrue(System.currentTimeMillis() - start >= 90);
		new Thread(() -> { queue.put("x"); queue.put("y"); }).start();
		assertEquals("x", queue.take());
		// A negative timeout still returns the item that is already queued.
		assertEquals("y", queue.take(-1));
	}
}
