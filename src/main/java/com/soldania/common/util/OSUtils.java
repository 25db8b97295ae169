/*
 * Tells the operating system family by checking whether the lower-cased os.name property contains
 * a family word; a missing property reads as empty, so every test is then false.
 */
package com.soldania.common.util;

import java.util.Locale;

public class OSUtils {
    private static boolean isOs(String family) {
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains(family);
    }

    public static boolean isFamilyMac() {
        return isOs("mac");
    }

    public static boolean isFamilyWindows() {
        return isOs("windows");
    }

    public static boolean isFamilyOpenVms() {
        return isOs("openvms");
    }
}
