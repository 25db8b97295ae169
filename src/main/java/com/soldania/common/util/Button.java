/*
 * A boolean flag set by down() and cleared by up(), with each access synchronized on the button.
 */
package com.soldania.common.util;

import java.io.Serializable;

public class Button implements Serializable {
	private static final long serialVersionUID = -965873588927113515L;
	
	
	private boolean _down = false;
	
	public synchronized void down() {
		_down = true;
	}
	
	public synchronized void up() {
		_down = false;
	}
	
	public synchronized boolean isDown() {
		return _down;
	}
}
