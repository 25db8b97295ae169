package com.soldania.common.util.communication;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queue supports maintaining data sequence.
 */

public class DataQueue<T> {
    /**
     * All access goes through _lock, so the emptiness check and the remove act as one step.
     */
    private final ConcurrentLinkedQueue<T> _queue;
    private final ReentrantLock _lock;
    private final Condition _isEmpty;
    
    /**
     * Constructor.
     */
    public DataQueue() {
        _queue = new ConcurrentLinkedQueue<T>();
        _lock = new ReentrantLock();
        _isEmpty = _lock.newCondition();
    }
    
    /**
     * Puts a data item into queue.
     * 
     * @param item The data item being put into queue.
     */
    public void put(T item) {
        _lock.lock();
        try {
            _queue.add(item);
            // Wakes every waiting taker; each rechecks emptiness in its loop, so only as many
            // succeed as there are items.
            _isEmpty.signalAll();
        } finally {
            _lock.unlock();
        }
    }
    
    /**
     * Takes one data item from queue.
     * 
     * @return The data item from queue if available, otherwise null.
     */
    public T take(){
        _lock.lock();
        try {
            while (_queue.isEmpty()) {
                try {
                    _isEmpty.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and returns null.
                    return null;
                }
            }
            return _queue.remove();
        } finally {
            _lock.unlock();
        }
    }
    
    /**
     * Polls one item from queue.
     * 
     * @param mSeconds The duration to be obtained, in mSeconds. A negative duration waits until an item is available.
     * @return The data item from queue within mSeconds, otherwise null.
     */
    public T take(long mSeconds){
        _lock.lock();
        try {
            // Remaining wait in nanoseconds, e.g. 250 ms gives 250,000,000; awaitNanos returns
            // what is left, so a wakeup does not restart the full wait.
            long nanos = TimeUnit.MILLISECONDS.toNanos(mSeconds);
            while (_queue.isEmpty()) {
                // A zero timeout on an empty queue returns null at once; a negative timeout waits
                // with no limit.
                if (mSeconds >= 0 && nanos <= 0) {
                    return null;
                }
                try {
                    if (mSeconds < 0) {
                        _isEmpty.await();
                    } else {
                        nanos = _isEmpty.awaitNanos(nanos);
                    }
                } catch(InterruptedException e) {
                    return null;
                }
            }
            return _queue.isEmpty() ? null : _queue.remove();
        } finally {
            _lock.unlock();
        }
    }
}
