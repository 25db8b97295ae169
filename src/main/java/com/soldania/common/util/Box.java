/*
 * Holds one value whose get, set and empty check are synchronized on the box; empty means the
 * content is null.
 */
package com.soldania.common.util;

import java.io.Serializable;

public class Box<T> implements Serializable {
	private static final long serialVersionUID = 7958542491450206418L;
	
	
	private T _content;
	
	public synchronized T get() {
		return _content;
	}
	
	public synchronized void set(T value) {
		_content = value;
	}
	
	public synchronized boolean empty() {
		return _content == null;
	}
}
