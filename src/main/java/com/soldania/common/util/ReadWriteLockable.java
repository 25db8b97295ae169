package com.soldania.common.util;

import java.io.Serializable;

/**
 * 多读-单写锁支持。
 */
public interface ReadWriteLockable extends Serializable {

	/**
	 * 获取读锁。
	 */
	public void readLock();
	
	/**
	 * 释放读锁。
	 */
	public void readUnlock();
	
	/**
	 * 获取写锁。
	 */
	public void writeLock();
	
	/**
	 * 释放写锁。
	 */
	public void writeUnlock();
	
}
