/*
 * Collects bytes in an array that grows on demand, with head counting the bytes written so far.
 * The add methods append data, get returns a copy of exactly the written bytes, and reset rewinds
 * head without clearing or shrinking the array.
 */
package com.soldania.common.util;

public class GrowingByteArray {

	private byte[] bytes;
	
	private int head;

	public GrowingByteArray() {
		this(1024);
	}
	
	public GrowingByteArray(int initialsize) {
		bytes = new byte[initialsize];
	}
	
	public GrowingByteArray add(byte b) {
		// Grows one write early, doubling the array. For example, at capacity 1024 with head 1023,
		// the array grows to 2048 before the byte is stored.
		if ((head + 1) == bytes.length) grow(bytes.length);
		bytes[head++] = b;
		return this;
	}
	
	public GrowingByteArray add(GrowingByteArray growingByteArray) {
		if (head + growingByteArray.head + 1 > bytes.length) grow(growingByteArray.head);
		System.arraycopy(growingByteArray.bytes, 0, bytes, head, growingByteArray.head);
		head += growingByteArray.head;
		return this;
	}
	
	public GrowingByteArray add(byte[] bytearray) {
		if (head + bytearray.length + 1 > bytes.length) grow(bytearray.length);
		System.arraycopy(bytearray, 0, bytes, head, bytearray.length);
		head += bytearray.length;
		return this;
	}

	public byte[] get() {
		byte[] result = new byte[head];
		System.arraycopy(bytes, 0, result, 0, head);
		return result;
	}
	
	private void grow(int size) {
		byte[] newBytes = new byte[bytes.length + size];
		System.arraycopy(bytes, 0, newBytes, 0, head);
		bytes = newBytes;
	}
	
	public int length() {
		return head;
	}
	
	public GrowingByteArray reset() {
		head = 0;
		return this;
	}
	
	public String toString() {
		return new String(bytes, 0, head);
	}
	
}
