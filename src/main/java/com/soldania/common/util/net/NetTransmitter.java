/*
 * Sends byte arrays over UDP or TCP through a NIO channel, behind one abstract type. The newUsing
 * factories either build a transmitter from a local address or wrap an existing channel. For a
 * transmitter built from an address, connect opens the channel, and can open a new one if the old
 * one was closed. A wrapped channel cannot be reopened that way. Callers set a default target with
 * setTarget, call connect, then send, and dispose closes the channel. Subclasses guard channel
 * access with the shared _syncLock; TCP prefixes each message with its length, while UDP sends
 * each array as one datagram.
 */
package com.soldania.common.util.net;

import com.soldania.common.util.logging.SLogger;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

public abstract class NetTransmitter {

	protected static final SLogger log = SLogger.getLogger("MISC", NetTransmitter.class);

	private final Protocol _protocol;

	/**
	 * Lock shared by both subclasses for their channel field and, in UDP, for the reused send
	 * buffer.
	 */
	protected final Object _syncLock = new Object();
	/**
	 * Default destination used by send(byte[]); for TCP it is also the address connect dials and
	 * the only one send accepts.
	 */
	protected SocketAddress _target = null;
	/**
	 * Address the channel is bound to when connect opens it; port 0 lets the system pick a free
	 * port.
	 */
	protected final InetSocketAddress _localAddress;
	/**
	 * True only for transmitters built from an address; connect then replaces a closed channel
	 * with a new one instead of throwing.
	 */
	protected final boolean _revivable;

	/**
	 * Same as call newUsing(protocol, 0) ;
	 */
	public static NetTransmitter newUsing(Protocol protocol) {
		return newUsing(protocol, 0);
	}

	public static NetTransmitter newUsing(Protocol protocol, int port) {
		return newUsing(protocol, port, false);
	}

	/**
	 * Wrap the port in an InetSocketAddress (loopback or wildcard), and
	 * pass to the next level method.
	 * 
	 */
	public static NetTransmitter newUsing(Protocol protocol, int port, boolean loopBack) {
		// Loopback binds only the local interface; the wildcard binds all interfaces. With port 0,
		// getLocalAddress reports port 0 until connect binds and the system assigns a real port.
		InetSocketAddress localAddress = loopBack ? new InetSocketAddress("127.0.0.1", port) : new InetSocketAddress("0.0.0.0", port);
		return newUsing(protocol, localAddress);
	}

	public static NetTransmitter newUsing(Protocol protocol, InetSocketAddress localAddress) {
		if (protocol == Protocol.UDP) {
			return new UDPTransmitter(localAddress);
		} else if (protocol == Protocol.TCP) {
			return new TCPTransmitter(localAddress);
		} else {
			throw new IllegalArgumentException(protocol.toString());
		}
	}

	/**
	 * Wrapping an existing channel gives a non-revivable transmitter whose local address is read
	 * from the channel's socket right away.
	 */
	public static NetTransmitter newUsing(DatagramChannel dch) {
		return new UDPTransmitter(dch);
	}

	public static NetTransmitter newUsing(SocketChannel sch) {
		return new TCPTransmitter(sch);
	}

	protected NetTransmitter(Protocol protocol, InetSocketAddress localAddress, boolean revivable) {
		_protocol = protocol;
		_localAddress = localAddress;
		_revivable = revivable;
	}

	public Protocol getProtocol() {
		return _protocol;
	}

	/**
	 * Base hook with nothing to release; subclasses call it before closing their own channel.
	 */
	public void dispose() {
	}

	public void setTarget(SocketAddress target) {
		_target = target;
	}

	/**
	 * Uses whatever setTarget stored, which is null until setTarget is called.
	 */
	public final void send(byte[] data) throws IOException {
		send(data, _target);
	}

	/**
	 * For TCP, target does not choose the destination; it is only checked against the connected
	 * target.
	 */
	public abstract void send(byte[] data, SocketAddress target) throws IOException;

	public abstract InetSocketAddress getLocalAddress();

	public abstract void connect();

	public abstract boolean isConnected();

	protected abstract SelectableChannel getChannel();

	// ----------------------------------------------------------------------
	// DatagramChannel
	// ----------------------------------------------------------------------
	private static class UDPTransmitter extends NetTransmitter {

		/**
		 * Null until connect opens a channel, and again after dispose; send fails with IOException
		 * while it is null.
		 */
		private DatagramChannel dch;
		/**
		 * Allocated on the first send and reused by every later one, so each use must hold
		 * _syncLock.
		 */
		private ByteBuffer _buffer; // occupy 8K memory

		protected UDPTransmitter(InetSocketAddress localAddress) {
			super(Protocol.UDP, localAddress, true);
		}

		protected UDPTransmitter(DatagramChannel dch) {
			// The local address is copied from the wrapped socket now; getLocalAddress later reads
			// it live from the channel.
			super(Protocol.UDP, new InetSocketAddress(dch.socket().getLocalAddress(), dch.socket().getLocalPort()), false);
			this.dch = dch;
		}

		protected SelectableChannel getChannel() {
			synchronized (_syncLock) {
				return dch;
			}
		}

		public InetSocketAddress getLocalAddress() {
			synchronized (_syncLock) {
				if (dch != null) {
					DatagramSocket ds = dch.socket();
					// Reports the port actually bound, such as the one assigned after binding to
					// port 0.
					return new InetSocketAddress(ds.getLocalAddress(), ds.getLocalPort());
				}
				return _localAddress;
			}
		}

		public void connect() {
			synchronized (_syncLock) {
				// A closed channel is dropped so a new one can be opened below; wrapped channels
				// refuse this.
				if (dch != null && !dch.isOpen()) {
					if (!_revivable) {
						throw new RuntimeException("Channel cannot be revived");
					}
					dch = null;
				}

				if (dch == null) {
					DatagramChannel newCh = null;
					try {
						// UDP connect only opens and binds; no remote peer is fixed, so each send
						// names its own destination.
						newCh = DatagramChannel.open();
						newCh.socket().bind(_localAddress);
						// Assigned only after bind succeeds, so dch never holds a channel that
						// failed to bind.
						dch = newCh;
					} catch (Throwable t) {
						log.error("", t);
						// A failed bind leaves the transmitter unconnected, as its caller is told.
						if (newCh != null) {
							try {
								newCh.close();
							} catch (IOException e) {
								// NOP
							}
						}
						throw new RuntimeException(t);
					}
				}
			}
		}

		@Override
		public boolean isConnected() {
			synchronized (_syncLock) {
				// For UDP, connected just means an open channel exists.
				return dch != null && dch.isOpen();
			}
		}

		public void dispose() {
			super.dispose();
			synchronized (_syncLock) {
				_buffer = null;
				if (dch != null) {
					try {
						dch.close();
					} catch (IOException e) {
						// NOP
					}
					// Cleared so isConnected reports false and the next connect opens a new
					// channel.
					dch = null;
				}
			}
		}

		public void send(byte[] data, SocketAddress target) throws IOException {
			try {
				synchronized (_syncLock) {
					if (dch == null) {
						throw new IOException("Channel not connected");
					}
					if (_buffer == null) {
						_buffer = ByteBuffer.allocateDirect(8192);
					}
					// For example, 100 bytes leave position at 100; flip then sets limit 100 and
					// position 0, so exactly those bytes are sent.
					_buffer.clear();
					_buffer.put(data);
					_buffer.flip();
					// The whole buffer goes to target as one datagram.
					dch.send(_buffer, target);
				}
			} catch (BufferOverflowException e) {
				// Data longer than 8192 bytes overflows the buffer and reaches the caller as an
				// unchecked exception, not an IOException.
				throw new RuntimeException(e);
			}
		}
	}

	// ----------------------------------------------------------------------
	// SocketChannel
	// ----------------------------------------------------------------------
	private static class TCPTransmitter extends NetTransmitter {

		private SocketChannel sch;

		protected TCPTransmitter(InetSocketAddress localAddres) {
			super(Protocol.TCP, localAddres, true);
		}

		protected TCPTransmitter(SocketChannel channel) {
			// Non-revivable: once this wrapped channel is closed, connect throws.
			super(Protocol.TCP, new InetSocketAddress(channel.socket().getLocalAddress(), channel.socket().getLocalPort()), false);
			sch = channel;
			if (channel.isConnected()) {
				// An already connected channel takes its peer as target, so send(byte[]) and the
				// target check in send work without setTarget.
				setTarget(channel.socket().getRemoteSocketAddress());
			}
		}

		public InetSocketAddress getLocalAddress() {
			synchronized (_syncLock) {
				if (sch != null) {
					Socket s = sch.socket();
					return new InetSocketAddress(s.getLocalAddress(), s.getLocalPort());
				}
				return _localAddress;
			}
		}

		@Override
		protected SelectableChannel getChannel() {
			synchronized (_syncLock) {
				return sch;
			}
		}

		public void connect() {
			synchronized (_syncLock) {
				if (sch != null && !sch.isOpen()) {
					if (!_revivable) {
						throw new RuntimeException("Channel cannot be revived");
					}
					sch = null;
				}

				try {
					if (sch == null) {
						SocketChannel newCh = SocketChannel.open();
						try {
							// On bind failure the new channel is closed before rethrowing, so no
							// half-set-up channel is kept.
							newCh.socket().bind(_localAddress);
						} catch (IOException e) {
							newCh.close();
							throw e;
						}
						sch = newCh;
					}

					// Connects to _target in blocking mode, so setTarget must come first; a
					// channel that is already connected is left as it is.
					if (!sch.isConnected()) {
						sch.connect(_target);
					}
				} catch (Throwable t) {
					// Every failure, checked or not, reaches the caller as a RuntimeException.
					throw new RuntimeException(t);
				}
			}
		}

		public boolean isConnected() {
			synchronized (_syncLock) {
				// For TCP, connected means the socket has a peer, not merely that it is open.
				return sch != null && sch.isConnected();
			}
		}

		public void dispose() {
			super.dispose();

			if (sch != null) {
				try {
					sch.close();
				} catch (IOException e) {
					// NOP
				}
				// Closed first, outside the lock, so a send blocked in write ends and lets it go.
				synchronized (_syncLock) {
					sch = null;
				}
			}
		}

		public void send(byte[] data, SocketAddress target) throws IOException {

			synchronized (_syncLock) {

				// A null target means the connected peer; any other address must equal _target,
				// because one stream has only one peer.
				if (target != null && !target.equals(_target)) {
					throw new IllegalStateException("Not bound to address : " + target);
				}

				try {

					synchronized (_syncLock) {

						if (sch == null) {
							throw new IOException("Channel not connected");
						}
						// Frame layout is a 4-byte big-endian length followed by the data. For 10
						// bytes, capacity is 14 and position is 14 after put, so len is 10. flip
						// sets limit 14, and the absolute putInt fills bytes 0 to 3 without moving
						// position, so all 14 bytes are written.
						ByteBuffer buffer = ByteBuffer.allocate(data.length + 4);
						buffer.clear();
						buffer.position(4);
						buffer.put(data);
						int len = buffer.position() - 4;
						buffer.flip();
						buffer.putInt(0, len);
						sch.write(buffer);
					}
				} catch (BufferOverflowException e) {
					throw new RuntimeException(e);
				}

			}
		}
	}
}
