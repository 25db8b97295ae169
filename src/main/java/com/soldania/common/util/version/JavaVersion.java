/*
 * Holds a runtime's vendor and its major, minor, patch and build numbers in final fields set once
 * by the constructor and read back through accessors of the same names. No setters exist, so a
 * value never changes after construction.
 */
package com.soldania.common.util.version;

/**
 * The vendor and version numbers of a Java runtime, as <code>JavaVersions</code> reads them.
 *
 */
public class JavaVersion {

    private final Vendor _vendor;
    private final int _major;
    private final int _minor;
    private final int _patch;
    private final int _build;

    public JavaVersion(Vendor vendor, int major, int minor, int patch, int build) {
        _vendor = vendor;
        _major = major;
        _minor = minor;
        _patch = patch;
        _build = build;
    }

    public Vendor vendor() {
        return _vendor;
    }

    public int major() {
        return _major;
    }

    public int minor() {
        return _minor;
    }

    public int patch() {
        return _patch;
    }

    public int build() {
        return _build;
    }

}
