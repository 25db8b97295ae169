package com.soldania.common.util.net;

import com.soldania.common.util.logging.SLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads messages from a UDP or TCP channel on a daemon thread and hands each one to the
 * listeners. A UDP datagram is one message; a TCP message is the frame TCPTransmitter writes, a
 * 4-byte big-endian length and then the data.
 */
public abstract class NetReceiver implements Runnable {

	protected static final SLogger log = SLogger.getLogger("MISC", NetReceiver.class);

	protected final Object _syncLock = new Object();
	private final List<NetListener> _listeners = new CopyOnWriteArrayList<NetListener>();
	private Thread _thread = null;
	private volatile boolean _started = false;

	public static NetReceiver newUsing(Protocol protocol, InetSocketAddress localAddress) {
		if (protocol == Protocol.UDP) {
			return new UDPReceiver(localAddress);
		} else {
			// Only UDP receives from a local address; TCP receivers are made per accepted
			// connection.
			throw new IllegalArgumentException(protocol.toString());
		}
	}

	public static NetReceiver newUsing(SocketChannel sch) {
		return new TCPReceiver(sch);
	}

	public abstract InetSocketAddress getLocalAddress();

	/**
	 * Reads from the given channel instead of one of its own.
	 */
	public abstract void setChannel(SelectableChannel channel);

	/**
	 * Makes the channel ready before the reader starts.
	 */
	protected abstract void open() throws IOException;

	/**
	 * Closes the channel if this receiver opened it.
	 */
	protected abstract void close();

	/**
	 * Reads one message and fires it; false when the peer has closed.
	 */
	protected abstract boolean receive() throws IOException;

	public void addNetListener(NetListener l) {
		_listeners.add(l);
	}

	public void removeNetListener(NetListener l) {
		_listeners.remove(l);
	}

	protected void fire(byte[] msg, SocketAddress sender) {
		long time = System.currentTimeMillis();
		for (NetListener l : _listeners) {
			try {
				l.messageReceived(msg, sender, time);
			} catch (Throwable t) {
				log.error("", t);
			}
		}
	}

	public void start() {
		synchronized (_syncLock) {
			if (_started) {
				return;
			}
			try {
				open();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			_started = true;
			_thread = new Thread(this, "NetReceiver");
			_thread.setDaemon(true);
			_thread.start();
		}
	}

	/**
	 * Ends the reader; one blocked on its channel is interrupted, which closes that channel.
	 */
	public void stop() {
		Thread thread;
		synchronized (_syncLock) {
			_started = false;
			thread = _thread;
			_thread = null;
			close();
		}
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isStarted() {
		return _started;
	}

	public void run() {
		try {
			while (_started && receive()) {
				// each pass hands one message on
			}
		} catch (IOException e) {
			// A channel closed by stop, or by another part, also ends up here.
			if (_started) {
				log.warn("", e);
			}
		} finally {
			synchronized (_syncLock) {
				if (_thread == Thread.currentThread()) {
					_started = false;
					_thread = null;
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	// DatagramChannel
	// ----------------------------------------------------------------------
	private static class UDPReceiver extends NetReceiver {

		private final InetSocketAddress _localAddress;
		private DatagramChannel dch;
		private boolean _own = false;
		/**
		 * As large as the transmitter's buffer, so every datagram it sends fits.
		 */
		private final ByteBuffer _buffer = ByteBuffer.allocate(8192);

		protected UDPReceiver(InetSocketAddress localAddress) {
			_localAddress = localAddress;
		}

		public InetSocketAddress getLocalAddress() {
			synchronized (_syncLock) {
				if (dch != null && dch.isOpen()) {
					return new InetSocketAddress(dch.socket().getLocalAddress(), dch.socket().getLocalPort());
				}
				return _localAddress;
			}
		}

		public void setChannel(SelectableChannel channel) {
			synchronized (_syncLock) {
				dch = (DatagramChannel)channel;
				_own = false;
			}
		}

		protected void open() throws IOException {
			if (dch == null) {
				dch = DatagramChannel.open();
				dch.socket().bind(_localAddress);
				_own = true;
			}
		}

		protected void close() {
			if (_own && dch != null) {
				try {
					dch.close();
				} catch (IOException e) {
					// NOP
				}
				dch = null;
			}
		}

		protected boolean receive() throws IOException {
			DatagramChannel channel;
			synchronized (_syncLock) {
				channel = dch;
			}
			if (channel == null) {
				return false;
			}
			_buffer.clear();
			SocketAddress sender = channel.receive(_buffer);
			_buffer.flip();
			byte[] msg = new byte[_buffer.remaining()];
			_buffer.get(msg);
			fire(msg, sender);
			return true;
		}
	}

	// ----------------------------------------------------------------------
	// SocketChannel
	// ----------------------------------------------------------------------
	private static class TCPReceiver extends NetReceiver {

		private SocketChannel sch;

		protected TCPReceiver(SocketChannel channel) {
			sch = channel;
		}

		public InetSocketAddress getLocalAddress() {
			synchronized (_syncLock) {
				return new InetSocketAddress(sch.socket().getLocalAddress(), sch.socket().getLocalPort());
			}
		}

		public void setChannel(SelectableChannel channel) {
			synchronized (_syncLock) {
				sch = (SocketChannel)channel;
			}
		}

		protected void open() {
			// the accepted channel is ready
		}

		protected void close() {
			// the channel belongs to the connection's transmitter
		}

		protected boolean receive() throws IOException {
			ByteBuffer header = ByteBuffer.allocate(4);
			if (!readFully(header)) {
				return false;
			}
			ByteBuffer data = ByteBuffer.allocate(header.getInt(0));
			if (!readFully(data)) {
				return false;
			}
			fire(data.array(), sch.socket().getRemoteSocketAddress());
			return true;
		}

		private boolean readFully(ByteBuffer buffer) throws IOException {
			while (buffer.hasRemaining()) {
				if (sch.read(buffer) < 0) {
					return false;
				}
			}
			return true;
		}
	}
}
