package com.soldania.common.util.version;

import java.util.Objects;

/**
 * Specific implementation of a Vendor which augments the <code>Vendor</code> 
 * interface by providing convenience Java-specific methods.
 *
 */
public class JavaVendor implements Vendor {

    //
    // Fields
    //

    /**
     * The JVM identifier of the Java vendor
     */
    final String _name;

    //
    // Ctors
    //

    /**
     * Create a <code>JavaVendor</code> directly
     * @param name the JVM identifier of the Java vendor
     */
    public JavaVendor(String name) {
        // The name is kept exactly as passed. JavaVersions.get passes the java.vendor property
        // after lowercasing it.
        _name = name;
    }

    //
    // Interface
    //

    /**
     * Returns the JVM identifier of the Java vendor
     * @return the JVM identifier of the Java vendor
     */
    public String getName() {
        return _name;
    }

    /**
     * Vendors are equal by name.
     */
    public boolean equals(Object o) {
        return o instanceof JavaVendor && Objects.equals(_name, ((JavaVendor)o)._name);
    }

    public int hashCode() {
        return _name == null ? 0 : _name.hashCode();
    }

}
