/*
 * Declares a factory whose createChannel method produces a Channel.
 */
package com.soldania.common.util.communication;

public interface ChannelFactory {
    Channel createChannel();
}
