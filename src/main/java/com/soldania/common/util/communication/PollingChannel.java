package com.soldania.common.util.communication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class PollingChannel extends ChannelSupport {
    
    private ExecutorService _pool;
    private Runnable _task;
    
    @Override
    protected synchronized void boot() {
        // boot is idempotent: once the task exists, later calls return without starting another
        // pool.
        if(_task != null) {
            return;
        }
        super.boot();
        
        _pool = Executors.newFixedThreadPool(1, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        });
        
        _task = new Runnable() {
            public void run() {
                poll(this);
            }
        };
        _pool.execute(_task);
    }

    private void poll(Runnable task) {
        read();
        // Each read resubmits the task to the one-thread pool, so reads run back to back on a
        // single daemon thread, until release or a later boot replaces the task.
        synchronized(this) {
            if(task == _task) {
                _pool.execute(_task);
            }
        }
    }

    @Override
    protected synchronized void release() {
        if(_task != null) {
            _task = null;
            _pool.shutdown();
        }
    }

    protected abstract void read();
}
