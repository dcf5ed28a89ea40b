/*
 * Stand-in for the collector host's class com.ibm.jac.LocalizedException.
 * The host program is not part of this project; this holds only what the project calls.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedException extends Exception
{
	private final String messageKey;
	private final String catalog;
	private final String defaultMessage;
	private final Object[] messageParameters;

	public LocalizedException(String key, String catalog, String defaultMessage)
	{
		this(key, catalog, defaultMessage, null);
	}

	public LocalizedException(String key, String catalog, String defaultMessage, Object[] params)
	{
		super(defaultMessage);
		this.messageKey = key;
		this.catalog = catalog;
		this.defaultMessage = defaultMessage;
		this.messageParameters = params;
	}

	public String getMessageKey()
	{
		return messageKey;
	}

	public String getDefaultMessage()
	{
		return defaultMessage;
	}

	public Object[] getMessageParameters()
	{
		return messageParameters;
	}

	public String getMessage()
	{
		return format(defaultMessage);
	}

	public String getLocalizedMessage()
	{
		if (catalog != null && messageKey != null)
		{
			try
			{
				return format(ResourceBundle.getBundle(catalog).getString(messageKey));
			}
			catch (MissingResourceException e)
			{
				// no such catalog or key: the default message is used
			}
		}
		return getMessage();
	}

	private String format(String text)
	{
		return text == null ? null : MessageFormat.format(text, messageParameters);
	}
}
