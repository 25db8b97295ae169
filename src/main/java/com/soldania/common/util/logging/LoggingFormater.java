/*
 * Turns a message, a throwable and a parameter list each into text for SLogger.
 */
package com.soldania.common.util.logging;

public interface LoggingFormater
{
	public String formatMessage(String message);
	
	public String formatThrowable(Throwable throwable);
	
	public String formatParameters(Object... parameters);
}
