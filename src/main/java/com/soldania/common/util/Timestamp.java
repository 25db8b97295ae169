package com.soldania.common.util;

import com.soldania.common.util.annotation.StringPart;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @param <T> type of the parent object
 */
public class Timestamp<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = 3763499742467145443L;

	@SuppressWarnings("unused")
	private int _id = -1;

	@SuppressWarnings("unused")
	private String _name = null;

	/**
	 * Set at construction. Only this field feeds toString, equality, the hash code and the
	 * comparisons.
	 */
	@StringPart
	private long _time = System.currentTimeMillis();

	@SuppressWarnings("unused")
	private T _parent = null;

	/**
	 * empty constructor
	 */
	public Timestamp() {

	}

	/**
	 * constructor with integer identifier
	 * 
	 * @param id
	 */
	public Timestamp(int id, T parent) {
		this._id = id;
		_parent = parent;
	}

	/**
	 * constructor with String identifier
	 * 
	 * @param name
	 */
	public Timestamp(String name, T parent) {
		this._name = name;
		_parent = parent;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return CodeUtils.toStringByAnnotation(this);   
	}

	/**
	 * 
	 * @return the name, or the id when no name is set
	 */
	public String getName() {
		// An id of 7 with no name gives "7". The default constructor gives "-1".
		return this._name == null ? String.valueOf(this._id) : this._name;
	}

	public int getId() {
		return this._id;
	}

	public T getParent() {
		return _parent;
	}

	/**
	 * get timestamp, unit millis
	 * 
	 * @return
	 */
	public long getTime() {
		return this._time;
	}
	
	/**
	 * 
	 * @param ts
	 * @return
	 */
	public boolean before(Timestamp ts) {
		// A null argument throws NullPointerException.
		return this.compareTo(ts) < 0;
	}
	
	/**
	 * 
	 * @param ts
	 * @return
	 */
	public boolean after(Timestamp ts) {
		return this.compareTo(ts) > 0;
	}

	/**
	 * 
	 * @param ts
	 * @return
	 */
	public boolean same(Timestamp ts) {
		return this.compareTo(ts) == 0;
	}
	public boolean before(long time, TimeUnit unit) {
		return this.compareTo(time, unit) < 0;
	}

	/**
	 * 
	 * @param time
	 * @param unit
	 * @return
	 */
	public boolean after(long time, TimeUnit unit) {
		return this.compareTo(time, unit) > 0;
	}

	/**
	 * 
	 * @param time
	 * @param unit
	 * @return
	 */
	public boolean same(long time, TimeUnit unit) {
		return this.compareTo(time, unit) == 0;
	}

	/**
	 * updates the timestamp to the current time
	 */
	public void touch() {
		this._time = System.currentTimeMillis();
	}

	/**
	 * 
	 * @param ts
	 * @return
	 */
	public boolean equals(Timestamp ts) {
		// Equal when the millisecond times match, whatever the id, name or parent.
		if (this._time == ts._time) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @param ts
	 * @return
	 */
	public boolean equals(Object ts) {
		if (ts instanceof Timestamp) {
			return this.equals((Timestamp) ts);
		}

		return false;
	}

	public int hashCode() {
		return Long.hashCode(_time);
	}

	/**
	 * 比较大小
	 * @param ts
	 * @return
	 */
	private int compareTo(Timestamp ts) {
		if (this._time > ts._time) {
			return 1;
		}

		if (this._time < ts._time) {
			return -1;
		}

		return 0;
	}
	
	/**
	 * 比较大小
	 * @param time
	 * @param unit
	 * @return
	 */
	private int compareTo(long time, TimeUnit unit) {
		// Converted to milliseconds before comparing, so 2 SECONDS becomes 2000. Values too large
		// for milliseconds saturate at the long limits.
		long l = unit.toMillis(time);
		
		if (this._time > l) {
			return 1;
		}

		if (this._time < l) {
			return -1;
		}

		return 0;
	}
}
