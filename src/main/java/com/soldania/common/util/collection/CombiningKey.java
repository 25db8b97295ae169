/*
 * Two-part key whose equality and hash depend on both parts, usable as a map key. Clone and the
 * copy constructor share the part references with the source key.
 */
package com.soldania.common.util.collection;

import com.soldania.common.util.Checker;
import com.soldania.common.util.CodeUtils;
import com.soldania.common.util.annotation.StringPart;

import java.io.Serializable;

public class CombiningKey<K1, K2> implements Key, Cloneable, Serializable {

	private static final long serialVersionUID = -2417339243745343159L;

	public CombiningKey(K1 key1, K2 key2) {
		m_key1 = key1;
		m_key2 = key2;
	}

	public CombiningKey(CombiningKey<K1, K2> ck) {
		m_key1 = ck.m_key1;
		m_key2 = ck.m_key2;
	}

	public K1 getLeftKey() {
		return m_key1;
	}

	public K2 getRightKey() {
		return m_key2;
	}

	/**
	 * XOR of the two part hashes, with nulls counted as zero. Swapping the parts gives the same
	 * hash, but equals still tells the two keys apart by position.
	 */
	@Override
	public int hashCode() {
		int keyHash = (m_key1 == null) ? 0 : m_key1.hashCode();
		int valueHash = (m_key2 == null) ? 0 : m_key2.hashCode();
		return (keyHash ^ valueHash);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CombiningKey)) {
			return false;
		}
		CombiningKey ck = (CombiningKey) obj;
		// A hash mismatch rejects early, before each part is compared through Checker.isEquals.
		if (ck.hashCode() != this.hashCode()) {
			return false;
		}
		if (!Checker.isEquals(m_key1, ck.m_key1)) {
			return false;
		}
		if (!Checker.isEquals(m_key2, ck.m_key2)) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		return new CombiningKey<K1, K2>(this);
	}

	@StringPart
	protected K1 m_key1;
	@StringPart
	protected K2 m_key2;

	@Override
	public String toString() {
		return CodeUtils.toStringByAnnotation(this);
	}

}
