/*
 * Carries no state; instances exist only to be serialized and used as a lock object.
 */
package com.soldania.common.util;

import java.io.Serializable;

/**
 * 跨进程的锁，这里不需要有任何数据，仅是利用其序列化功能。
 */
public class SerializableLock implements Serializable {
	private static final long serialVersionUID = -1409964359366271788L;
	
	public SerializableLock() {
		
	}
}
