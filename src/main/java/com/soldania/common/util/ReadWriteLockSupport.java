/*
 * Wraps one ReentrantReadWriteLock so that many readers can hold the read lock together while a
 * writer holds the write lock alone. Each lock call must be paired with its unlock on the same
 * thread.
 */
package com.soldania.common.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 多读-单写锁支持。
 */
public class ReadWriteLockSupport implements ReadWriteLockable {

	private static final long serialVersionUID = -4765526751175994814L;
	
	private final ReadWriteLock _lock = new ReentrantReadWriteLock();
	
	private final Lock _readLock = _lock.readLock();
	
	private final Lock _writeLock = _lock.writeLock();
	
	public void readLock() {
		_readLock.lock();
	}
	
	public void readUnlock() {
		_readLock.unlock();
	}

	public void writeLock() {
		_writeLock.lock();
	}
	
	public void writeUnlock() {
		_writeLock.unlock();
	}
	
}
