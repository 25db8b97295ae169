package com.soldania.common.util.logging;

import com.soldania.common.util.CodeUtils;

/**
 * The root formatter: the message unchanged, the throwable as CodeUtils.printStackTrace and the
 * parameters joined with ", ".
 */
public class DefaultLoggingFormater implements LoggingFormater
{
	public String formatMessage(String message)
	{
		return message;
	}

	public String formatThrowable(Throwable throwable)
	{
		return CodeUtils.printStackTrace(throwable);
	}

	public String formatParameters(Object... parameters)
	{
		StringBuilder buffer = new StringBuilder();
		for(int i = 0; i < parameters.length; i++)
		{
			if(i > 0)
			{
				buffer.append(", ");
			}
			buffer.append(parameters[i]);
		}
		return buffer.toString();
	}
}
