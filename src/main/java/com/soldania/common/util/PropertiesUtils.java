package com.soldania.common.util;

import java.util.Properties;

public class PropertiesUtils {
    /**
     * The int value of key, or defaultVal when it is missing or not a number.
     */
    public static int getInt(String key, Properties p, int defaultVal) {
        try {
            return Integer.parseInt(p.getProperty(key).trim());
        }
        catch (RuntimeException e) {
            return defaultVal;
        }
    }
}
