package com.soldania.common.util.communication;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Provides support for polling mode inbound message handling.
 */
public abstract class PollingDataSession extends DataSessionSupport {
    /**
     * True if the session has been closed, otherwise false.
     */
    protected boolean _closed = false;
    
    /**
     * The thread pool in which the polling thread(s) reside.
     */
    protected ExecutorService _pool;
    
    /**
     * The polling task.
     */
    protected Runnable _task;
    
    /**
     * The constructor.
     * 
     * @param channel
     *            The channel to be associated with.
     * @param group
     *            The group.
     */
    protected PollingDataSession(ChannelSupport channel, Group group) {
        super(channel, group);
    }

    @Override
    protected void boot() {
        // boot is reached from both listener setters; this guard keeps a single pool and polling
        // task per session.
        if(_task != null) {
            return;
        }
        super.boot();
        
        // One daemon thread keeps reads sequential and does not keep the JVM alive.
        _pool = Executors.newFixedThreadPool(1, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        });
        
        _task = new Runnable() {
            @Override
            public void run() {
                poll();
            }
        };
        _pool.execute(_task);
    }

    /**
     * Reads one data item, passes it to the data listener and schedules the next poll.
     */
    private void poll() {
        Data data = null;
        try {
            data = read();
        } catch (final IOException e) {
            // A read failure is reported first, then the session closes and the task is not
            // rescheduled, ending the polling.
            notifyExceptionListeners(e);
            this.close();
            return;
        }
        
        // Data is delivered before the next read is scheduled, so listeners see items in read
        // order.
        notifyDataListeners(data);
        // close shuts the pool under the same lock, and a closed session polls no more.
        synchronized(this) {
            if(!_closed) {
                _pool.execute(_task);
            }
        }
    }

    @Override
    public synchronized void close() {
        if(_closed) {
            return;
        }
        super.close();
        
        // Ensures the following code only gets executed once.
        _closed = true;
        
        cleanup();
        
        if(_pool != null) {
            // shutdown does not interrupt a poll already running; that poll finishes its current
            // read and delivery.
            _pool.shutdown();
            _pool = null;
        }
    }

    /**
     * Reads outside data message.
     * 
     * @return The data.
     */
    protected abstract Data read() throws IOException;
    
    /**
     * Cleanup.
     */
    protected abstract void cleanup();
}
