/*
 * Holds a public, non-final static default kernel port, 47520.
 */
package com.soldania.common.util.agent;

public class KernelHelper {
    public static int DEFAULT_KERNEL_PORT = 47520;
}
