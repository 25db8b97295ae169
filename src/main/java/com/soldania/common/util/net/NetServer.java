/*
 * Opens a UDP or TCP endpoint on a chosen port, bound to loopback or to every interface, and hands
 * each received message with its sender address to registered listeners. The UDP variant pairs one
 * receiver and one transmitter that share a single channel once started. The TCP variant runs a
 * daemon accept thread that creates a receiver and transmitter per connecting peer, keyed by the
 * peer's remote address. Each per-peer receiver reports to the server, which passes messages on to
 * its own listeners. Replies through send only work after start and only to a peer that is still
 * connected; stop wakes the accept thread and tears every connection down.
 */
package com.soldania.common.util.net;

import com.soldania.common.util.logging.SLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A general-purpose Net Server that can work either in UDP or TCP mode.
 * Received messages are passed on to the listeners added via {@link #addNetListener(NetListener)}.
 * UDP servers are connectionless.
 * TCP servers are "connection oriented", that is, they will receive messages only from specific clients connected to this one.
 * NetServer passes on the connection's remote address alongside the received messages, so that messages can be respond to the sender.
 *
 */
public abstract class NetServer {

    protected static final SLogger log = SLogger.getLogger("MISC", NetServer.class);

    private final Protocol protocol;

    protected NetServer(final Protocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Port 0 asks the system for any free port when binding, on the wildcard address.
     */
    public static NetServer newUsing(final Protocol protocol) {
        return newUsing(protocol, 0);
    }

    public static NetServer newUsing(final Protocol protocol, final int port) {
        return newUsing(protocol, port, false);
    }

    public static NetServer newUsing(final Protocol protocol, final int port, final boolean loopBack) {
        final InetSocketAddress localAddress;
        if(loopBack) {
            localAddress = new InetSocketAddress("127.0.0.1", port);
        } else {
            localAddress = new InetSocketAddress("0.0.0.0", port);
        }
        if(protocol == Protocol.UDP) {
            return new UDPServer(localAddress);
        }
        if(protocol == Protocol.TCP) {
            return new TCPServer(localAddress);
        }
        throw new IllegalArgumentException(protocol.toString());
    }

    public Protocol getProtocol() { return protocol; }
    public abstract InetSocketAddress getLocalAddress();
    public abstract void send(byte[] data, SocketAddress target) throws IOException;
    public abstract void addNetListener(NetListener l);
    public abstract void removeNetListener(NetListener l);

    public abstract void start();
    public abstract void stop();
    public abstract boolean isStarted();

    private static class UDPServer extends NetServer {

        private final NetReceiver rcv;
        private final NetTransmitter trns;

        /**
         * Receiver and transmitter are made on the same local address; start later gives the
         * receiver the transmitter's channel, so receiving and sending use one channel.
         */
        protected UDPServer(final InetSocketAddress localAddress) {
            super(Protocol.UDP);
            this.rcv = NetReceiver.newUsing(Protocol.UDP, localAddress);
            this.trns = NetTransmitter.newUsing(Protocol.UDP, localAddress);
        }

        @Override
        public InetSocketAddress getLocalAddress() {
            return rcv.getLocalAddress();
        }

        @Override
        public void addNetListener(final NetListener l) {
            rcv.addNetListener(l);
        }

        @Override
        public void removeNetListener(final NetListener l) {
            rcv.removeNetListener(l);
        }

        @Override
        public void start() {
            // The channel is connected and handed to the receiver only while the transmitter is
            // not connected, so repeated start calls reuse the existing channel.
            if(!trns.isConnected()) {
                trns.connect();
                rcv.setChannel(trns.getChannel());
            }
            rcv.start();
        }

        @Override
        public void stop() {
            rcv.stop();
            // The receiver is stopped before the transmitter whose channel it reads is disposed.
            trns.dispose();
        }

        @Override
        public boolean isStarted() {
            return rcv.isStarted();
        }

        @Override
        public void send(final byte[] data, final SocketAddress target) throws IOException {
            trns.send(data, target);
        }
    }

    private static class TCPServer extends NetServer implements Runnable, NetListener {

        /**
         * Per-peer receivers and transmitters keyed by the peer's remote address; both maps are
         * read and changed only under connSync and always gain or lose the same keys together.
         */
        private final Map<SocketAddress, NetReceiver> mapRcv = new HashMap<SocketAddress, NetReceiver>();
        private final Map<SocketAddress, NetTransmitter> mapTrns = new HashMap<SocketAddress, NetTransmitter>();
        /**
         * Every per-peer receiver reports to the server itself, which fans messages out to this
         * list.
         */
        private final List<NetListener> collListeners = new ArrayList<NetListener>();

        /**
         * Accept thread, or null when none runs; set to null by the thread itself on exit and by
         * stop.
         */
        private Thread thread = null;
        /**
         * startStopSync serialises start and stop, threadSync lets stop wait for the accept
         * thread's exit signal, and connSync guards the two connection maps.
         */
        private final Object startStopSync = new Object();
        private final Object threadSync = new Object();
        private final Object connSync = new Object();
        /**
         * Volatile because the accept loop reads it while start and stop write it from other
         * threads.
         */
        private volatile boolean isListening = false;
        private final InetSocketAddress localAddress;
        private final ServerSocketChannel ssch;

        /**
         * The server socket is bound right away, so a bind failure surfaces here, wrapped in
         * RuntimeException, rather than at start.
         */
        protected TCPServer(final InetSocketAddress localAddress) {
            super(Protocol.TCP);
            this.localAddress = localAddress;
            try {
                ssch = ServerSocketChannel.open();
                ssch.socket().bind(localAddress);
            } catch(final Throwable t) {
                throw new RuntimeException(t);
            }
        }

        @Override
        public InetSocketAddress getLocalAddress() { return localAddress; }

        @Override
        public void addNetListener(final NetListener l) {
            synchronized(collListeners) {
                collListeners.add(l);
            }
        }

        @Override
        public void removeNetListener(final NetListener l) {
            synchronized(collListeners) {
                collListeners.remove(l);
            }
        }

        @Override
        public void start() {
            synchronized(startStopSync) {
                if(Thread.currentThread() == thread) { throw new IllegalStateException("Cannot call startListening() in the server body thread"); }
                // If the accept loop ended by itself, for example on a closed channel, the flag is
                // still true with no live thread; resetting it lets a fresh thread start.
                if(isListening && (this.thread == null || !this.thread.isAlive())) { isListening = false; }
                if(!isListening) {
                    isListening = true;
                    thread = new Thread(this, "TCPServerBody");
                    // Daemon, so a running server does not keep the JVM alive.
                    thread.setDaemon(true);
                    thread.start();
                }
            }
        }

        @Override
        public void stop() {
            try {
                synchronized(startStopSync) {
                    if(Thread.currentThread() == thread) { throw new IllegalStateException("Cannot call stopListening() in the server body thread"); }
                    if(isListening) {
                        isListening = false;
                        if(thread != null && thread.isAlive()) {
                            try {
                                // Taking threadSync before connecting means the thread's notifyAll
                                // cannot fire before wait begins, since run's finally needs the
                                // same lock and wait releases it.
                                synchronized(threadSync) {
                                    // connect once to wake up the blocking accept() in the body thread
                                    final SocketChannel guard = SocketChannel.open();
                                    guard.connect(ssch.socket().getLocalSocketAddress());
                                    guard.close();
                                    // Waits at most 5 seconds; if the thread is still alive then,
                                    // the finally closes the server socket, which makes a blocked
                                    // accept throw ClosedChannelException and end the loop.
                                    threadSync.wait(5000);
                                }
                            } catch(final InterruptedException e) {
                                log.warn("", e);
                            } catch(final IOException e) {
                                // An I/O failure from the wake-up connection goes, after the
                                // finally has run, to the outer handler, which logs it and closes
                                // the server socket.
                                throw e;
                            } finally {
                                if(thread != null && thread.isAlive()) {
                                    try { ssch.close(); } catch(final IOException e) { log.warn("", e); }
                                }
                                thread = null;
                                stopAll();
                            }
                        }
                    }
                }
            } catch(final Throwable t) {
                // Failures are logged rather than thrown to the caller, and the server socket is
                // closed.
                log.error("", t);
                try { ssch.close(); } catch(final IOException e) { log.warn("", e); }
            }
        }

        @Override
        public boolean isStarted() {
            return isListening;
        }

        /**
         * target must be the remote address a message arrived with from a peer still connected,
         * otherwise NotYetConnectedException is thrown. The lookup holds connSync but the write
         * does not, so a slow send does not block new connections.
         */
        @Override
        public void send(final byte[] data, final SocketAddress target) throws IOException {
            final NetTransmitter trns;
            synchronized(connSync) {
                 trns = mapTrns.get(target);
            }
            if(trns == null) { throw new NotYetConnectedException(); }
            trns.send(data);
        }

        /**
         * Drops the connections whose peer has closed, so they do not pile up. Called under
         * connSync.
         */
        private void dropClosed() {
            // A receiver that is no longer started counts as a closed peer; its transmitter under
            // the same key is removed and disposed as well.
            for(final Iterator<Map.Entry<SocketAddress, NetReceiver>> it = mapRcv.entrySet().iterator(); it.hasNext();) {
                final Map.Entry<SocketAddress, NetReceiver> entry = it.next();
                if(!entry.getValue().isStarted()) {
                    it.remove();
                    mapTrns.remove(entry.getKey()).dispose();
                }
            }
        }

        private void stopAll() {
            synchronized(connSync) {
                for(final NetReceiver rcv: mapRcv.values()) {
                    rcv.stop();
                }
                mapRcv.clear();
                for(final NetTransmitter trns: mapTrns.values()) {
                    trns.dispose();
                }
                mapTrns.clear();
            }
        }

        @Override
        public void run() {
            try {
                while(isListening) {
                    try {
                        final SocketChannel sch = ssch.accept();
                        // Skips registering the wake-up connection made by stop, and closes it.
                        if(!isListening) { if(sch != null) { sch.close(); } break; }
                        // A blocking server channel, the default after open, returns a channel;
                        // null only comes from a non-blocking one when nobody is waiting.
                        if(sch == null) { continue; }
                        // The peer's remote address keys both maps, and send needs this same
                        // address to reply.
                        final SocketAddress sender = sch.socket().getRemoteSocketAddress();
                        synchronized(connSync) {
                            // Stale entries are pruned only when a new peer connects, and in
                            // stopAll.
                            dropClosed();
                            final NetReceiver rcv = NetReceiver.newUsing(sch);
                            mapRcv.put(sender, rcv);
                            final NetTransmitter trns = NetTransmitter.newUsing(sch);
                            mapTrns.put(sender, trns);
                            // The server listens before the receiver starts, so every message it
                            // delivers goes through messageReceived.
                            rcv.addNetListener(this);
                            rcv.start();
                        }
                    } catch (final ClosedChannelException e1) {
                        // A closed server socket ends the loop; it is logged as an error only when
                        // stop was not the cause.
                        if (isListening) { log.error("", e1); }
                        break;
                    } catch(final IOException ioe) {
                        // Other I/O errors are logged and the loop keeps accepting.
                        if(isListening) { log.error("", ioe); }
                    }
                }
            } finally {
            	// Clearing thread and notifying under threadSync releases stop from its wait and
            	// lets a later start see there is no live thread.
            	synchronized(threadSync) {
            		thread = null;
            		threadSync.notifyAll();
            	}
            }
        }

        @Override
        public void messageReceived(final byte[] msg, final SocketAddress sender, final long time) {
            // Holding the list lock during delivery keeps add and remove calls from other threads
            // waiting until every listener has been called.
            synchronized(collListeners) {
                for(final NetListener l: collListeners) {
                    l.messageReceived(msg, sender, time);
                }
            }
        }
    }
}
