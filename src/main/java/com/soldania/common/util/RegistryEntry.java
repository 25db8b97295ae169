/*
 * Named value stored in a Registry, where type tells Registry whether value is a plain object, a
 * reference to resolve, or a nested registry.
 */
package com.soldania.common.util;

import java.io.Serializable;

/**
 * An entry in a registry.
 */
public class RegistryEntry implements Serializable {

	private static final long serialVersionUID = 532837440804033612L;

	public static final int ENTRY = 0;
    public static final int LINK_REF = 1;
    public static final int REFERENCE = 2;
    public static final int REGISTRY = 10;

    public int type;
    public String name;
    public Object value;

    public RegistryEntry(String name, Object value, int type)
    {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    /**
     * Two entries are equal when their names are equal.
     */
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof RegistryEntry)) return false;
        // Only the name counts, so entries with the same name but different values or types are
        // equal and hash alike.
        return name.equals(((RegistryEntry) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

}
