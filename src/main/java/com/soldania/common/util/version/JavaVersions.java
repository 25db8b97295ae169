package com.soldania.common.util.version;

import java.util.StringTokenizer;

/**
 * Utility for acquiring access to the current <code>JavaVersion</code> and for 
 * comparing Java vendors and versions.
 *
 */
public class JavaVersions {

    //
    // Constants
    //

    private static final int NOT_SET = -1;

    //
    // Statics
    //

    /**
     * Acquire a <code>JavaVersion</code> instance that represents the current 
     * vendor and version 
     * @return a <code>JavaVersion</code> instance that represents the current 
     * vendor and version
     */
    public static JavaVersion get() {
        Vendor vendor = vendor(System.getProperty("java.vendor"));
        // "1.8.0_292" becomes [1, 8, 0, 292], and "11.0.2" becomes [11, 0, 2, 0].
        int[] v = version(System.getProperty("java.version"));
        return new JavaVersion(vendor, v[0], v[1], v[2], v[3]);
    }

    /**
     * Check if a <code>JavaVersion</code> is &gt;= the values specified.
     * @param version <code>JavaVersion</code> instance containing version information
     * @param vendor vendor to compare, null if it should not be included in the
     * comparison
     * @param major major version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param minor minor version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param patch patch version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param build build version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @return <code>true</code> if  <code>JavaVersion</code> is &gt;= the 
     * values specified, <code>false</code> otherwise
     */
    public static boolean equalOrAbove(JavaVersion version, Vendor vendor, int major, int minor, int patch, int build) {
        // Fields are compared in order of significance: the first set field that differs decides,
        // so version 2.0 with major 1 and minor 5 gives true.
        return vendor(version, vendor)        
            && (set(major) && version.major() != major ? version.major() > major
            : set(minor) && version.minor() != minor ? version.minor() > minor
            : set(patch) && version.patch() != patch ? version.patch() > patch
            : !set(build) || version.build() >= build);
    }

    /**
     * Check if a <code>JavaVersion</code> is == the values specified.
     * @param version <code>JavaVersion</code> instance containing version information
     * @param vendor vendor to compare, null if it should not be included in the
     * comparison
     * @param major major version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param minor minor version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param patch patch version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param build build version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @return <code>true</code> if  <code>JavaVersion</code> is == the 
     * values specified, <code>false</code> otherwise
     */
    public static boolean equal(JavaVersion version, Vendor vendor, int major, int minor, int patch, int build) {
        // Only fields not passed as -1 must match exactly. Passing -1 everywhere with a null
        // vendor always gives true.
        return vendor(version, vendor)        
            && (!set(major) || version.major() == major)
            && (!set(minor) || version.minor() == minor)
            && (!set(patch) || version.patch() == patch)
            && (!set(build) || version.build() == build);
    }

    /**
     * Check if a <code>JavaVersion</code> is &gt;= the values specified. 
     * Compares without consideration of vendor, patch or build version.
     * @param version <code>JavaVersion</code> instance containing version information
     * @param major major version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param minor minor version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @return <code>true</code> if  <code>JavaVersion</code> is &gt;= the 
     * values specified, <code>false</code> otherwise
     */
    public static boolean equalOrAbove(JavaVersion version, int major, int minor) {
        return equalOrAbove(version, null, major, minor, -1, -1);
    }

    /**
     * Check if a <code>JavaVersion</code> is == the values specified. 
     * Compares without consideration of vendor, patch or build version.
     * @param version <code>JavaVersion</code> instance containing version information
     * @param major major version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @param minor minor version to compare, <code>-1</code> if it should not
     * be included in the comparison
     * @return <code>true</code> if  <code>JavaVersion</code> is == the 
     * values specified, <code>false</code> otherwise
     */
    public static boolean equal(JavaVersion version, int major, int minor) {
        return equal(version, null, major, minor, -1, -1);
    }

    //
    // Helpers
    //

    /**
     * Transform a vendor string to a <code>Vendor</code> instance
     * @param v the String representation of a vendor
     * @return a <code>Vendor</code> instance representing the vendor
     */
    private static Vendor vendor(String v) {
        return new JavaVendor(v.toLowerCase());
    }

    /**
     * Transform a version string to a <code>int[]</code> containing 
     * major, minor, patch, and build representations of a <code>JavaVersion</code>
     * @param version the String representation of a version
     * @return a <code>int[]</code> containing major, minor, patch, and build 
     * representations of a <code>JavaVersion</code>
     */
    private static int[] version(String version) {
        // Starts at zero, so parts missing from a short version string read as 0, not as -1.
        int[] r = new int[4];
        StringTokenizer st = new StringTokenizer(version, "._-");
        // At most four tokens are read and the rest are ignored. StringTokenizer treats adjacent
        // delimiters as one, so "1..2" gives [1, 2, 0, 0].
        for (int i = 0; i < 4 && st.hasMoreTokens(); i++)
            r[i] = part(st);
        return r;
        
    }

    /**
     * Parse an integer
     * @param st the string token containing an integer
     * @return the integer in the string token, if any; otherwise, 
     * <code>-1</code>
     */
    private static int part(StringTokenizer st) {
        try {
            String s = st.nextToken();
            // A non-numeric token such as "ea", or one too large for an int, yields -1. A -1 part
            // then fails any >= check against a non-negative value.
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Determine if the vendor of a <code>JavaVersion</code> does not conflict
     * with the supplied vendor
     * @param version the <code>JavaVersion</code> instance to compare
     * @param vendor the <code>Vendor</code> instance to compare
     * @return <code>true</code> if the vendor of the <code>JavaVersion</code>
     * instance and <code>Vendor</code> instance are the same, or the 
     * <code>Vendor</code> instance is <code>null</code>; <code>false</code>
     * otherwise
    */
    private static boolean vendor(JavaVersion version, Vendor vendor) {
        // A null vendor matches any version.
        return vendor == null || version.vendor().equals(vendor);
    }
    
    /**
     * Determine if a value has been set
     * @param value the value
     * @return <code>true</code> if the value was set, <code>false</code>
     * otherwise
     */
    private static boolean set(int value) {
        // Only exactly -1 means unset. Any other negative value is still compared.
        return value != NOT_SET;
    }

}
