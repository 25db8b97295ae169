/*
 * Adds a name to CombiningKey, so two keys with equal parts but different names are not equal. A
 * null name is stored as the literal "unknow".
 */
package com.soldania.common.util.collection;

public class CombiningNamingKey<K1, K2> extends CombiningKey<K1, K2> {

	private static final long serialVersionUID = 8184129064042382900L;

	public static enum CombiningKeyName {
		TUNNELING_MAPPER_NAME, TUNNELING_CLIENT_NAME
	}

	public CombiningNamingKey(String name, K1 key1, K2 key2) {
		super(key1, key2);
		if (name == null) {
			name = "unknow";
		}
		m_name = name;
	}

	/**
	 * The name's hash is added to the XOR of the parts. This needs m_name to be non-null, which
	 * the constructor ensures.
	 */
	@Override
	public int hashCode() {
		return m_name.hashCode() + super.hashCode();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CombiningNamingKey)) {
			return false;
		}
		CombiningNamingKey ck = (CombiningNamingKey) obj;
		// Names are compared first, then the two parts through the parent's equals.
		if (!m_name.equals(ck.m_name)) {
			return false;
		}
		return super.equals(obj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		return new CombiningNamingKey<K1, K2>(m_name, getLeftKey(),
				getRightKey());
	}

	protected String m_name = null;

	@Override
	public String toString() {
		return "CombiningNamingKey[name=" + m_name + "::" + super.toString()
				+ "]";
	}

}
