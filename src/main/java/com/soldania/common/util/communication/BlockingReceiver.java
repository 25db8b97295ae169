package com.soldania.common.util.communication;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Blocking receiver supports synchronized message receiving.
 */

public class BlockingReceiver {
    private final MyListener _listener;
    private volatile Throwable _exception;
    private Object _context = null;
    private DataQueue<Data> _queue = null;
    
    /**
     * Constructor.
     * 
     * @param session The session.
     */
    public BlockingReceiver(DataSession session) {
        // One listener object serves as both the data and exception listener, so both callbacks
        // share its lock.
        _queue = new DataQueue<Data>();
        _listener = new MyListener(_queue);
        session.setDataListener(_listener);
        session.setExceptionListener(_listener);
    }
    
    /**
     * Receives a message, blocking until one is available.
     * 
     * @param context The context of receiving.
     * @return The message being received if available.
     */
    public Data receive(Object context) {
        // The context is taken by the next onData call, which returns it to the session and clears
        // it, so it applies to exactly one message.
        Data msg = null;
        _listener.lock.lock();
        try {
            _context = context;
            // Data and a recorded exception both signal the condition, so either ends the wait;
            // an interrupt ends it too and gives null.
            while((msg = _queue.take(0)) == null && _exception == null) {
                _listener.condition.await();
            }
        } catch(InterruptedException e) {
            // msg stays null
        } finally {
            _listener.lock.unlock();
        }
        if(msg == null) {
            if(_exception != null) {
                Throwable ex = null;
                // The recorded exception and context are cleared together under the lock, so each
                // exception is rethrown once, wrapped in a RuntimeException.
                _listener.lock.lock();
                try {
                    ex = _exception;
                    _exception = null;
                    _context = null;
                } finally {
                    _listener.lock.unlock();
                }
                throw new RuntimeException(ex);
            }
        }
        return msg;
    }
    
    /**
     * Receives a message without a context.
     * 
     * @return The message being received, if no message then return null.
     */
    public Data receive() {
        return receive(null);
    }
    
    /**
     * Receives message with duration.
     * 
     * @param timeout The duration for receiving a message, in mSeconds. If the duration is <0, then receive will be blocked until a message is available.
     * @param context The context of receiving.
     * @return The message being received if available.
     */
    public Data receive(long timeout, Object context) {
        _listener.lock.lock();
        try {
            _context = context;
        } finally {
            _listener.lock.unlock();
        }

        // Null here means the timeout expired or the wait was interrupted; if no exception was
        // recorded, null is returned.
        Data msg = _queue.take(timeout);
        if(msg == null) {
            if(_exception != null) {
                Throwable ex = null;
                _listener.lock.lock();
                try {
                    ex = _exception;
                    _exception = null;
                    _context = null;
                } finally {
                    _listener.lock.unlock();
                }
                throw new RuntimeException(ex);
            }
        }
        return msg;
    }
    
    /**
     * Listener that queues incoming data and records exceptions.
     */
    private class MyListener implements DataListener, ExceptionListener {
        /**
         * Constructor.
         * 
         * @param q The queue.
         */
        public MyListener(DataQueue<Data> q) {
            queue = q;
        }
        
        private final DataQueue<Data> queue;
        private final Lock lock = new ReentrantLock();
        private final Condition condition = lock.newCondition();

        @Override
        public Object onData(Data msg) {
            lock.lock();
            try {
                Object ctx = _context;
                _context = null;
                queue.put(msg);
                condition.signalAll();
                return ctx;
            } finally {
                lock.unlock();
            }
        }
        
        @Override
        public void onException(Throwable t) {
            lock.lock();
            try {
                // Only the latest throwable is kept; an earlier one not yet picked up by receive
                // is overwritten.
                _exception = t;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }
}
