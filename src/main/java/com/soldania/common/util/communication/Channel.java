/*
 * Declares a channel that opens data and control sessions for a given group.
 */
package com.soldania.common.util.communication;

public interface Channel {
    DataSession openDataSession(Group group);
    ControlSession openControlSession(Group group);
}
