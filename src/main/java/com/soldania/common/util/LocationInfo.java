package com.soldania.common.util;

/**
 * The caller's location as log4j finds it in a stack trace.
 */
public class LocationInfo extends org.apache.log4j.spi.LocationInfo {
    private static final long serialVersionUID = 1L;

    public LocationInfo(Throwable t, String fqnOfCallingClass) {
        super(t, fqnOfCallingClass);
    }

    public String getFullInfo() {
        return fullInfo;
    }
}
