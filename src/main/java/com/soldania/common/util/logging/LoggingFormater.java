package com.soldania.common.util.logging;

/**
 * Turns each part of a log call into text. SLogger drops null or blank results for the message and
 * the parameters.
 */
public abstract interface LoggingFormater
{
	public abstract String formatMessage(String message);
	
	public abstract String formatThrowable(Throwable throwable);
	
	public abstract String formatParameters(Object... parameters);
}
