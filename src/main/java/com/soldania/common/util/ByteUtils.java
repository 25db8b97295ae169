/*
 * Byte-array comparisons: whole-array equality, and a prefix test that looks only at the first
 * prefix.length bytes of data.
 */
package com.soldania.common.util;

import java.util.Arrays;

public class ByteUtils {
    public static boolean equals(byte[] b1, byte[] b2) {
        return Arrays.equals(b1, b2);
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        // Null on either side, or a prefix longer than data, gives false, and an empty prefix
        // matches any non-null data.
        if (data == null || prefix == null || data.length < prefix.length) {
            return false;
        }
        return Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
    }
}
