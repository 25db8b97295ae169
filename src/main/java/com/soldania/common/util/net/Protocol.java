/*
 * Transport choices that NetTransmitter.newUsing maps to UDP or TCP transmitters.
 */
package com.soldania.common.util.net;

public enum Protocol {
	
	TCP,
	UDP
}
