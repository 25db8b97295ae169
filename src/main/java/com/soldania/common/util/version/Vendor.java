package com.soldania.common.util.version;

/**
 * Java vendor, such as <code>Sun</code>, <code>IBM</code>, or <code>HP</code>.
 *
 */
public interface Vendor {

    /**
     * Returns the JVM identifier of the Java vendor
     * @return the JVM identifier of the Java vendor
     */
    public String getName();

}
