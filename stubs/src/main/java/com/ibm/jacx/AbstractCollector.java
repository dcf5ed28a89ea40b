/*
 * Stand-in for the collector host's class com.ibm.jacx.AbstractCollector: the base of every
 * collector. It traces and logs through log4j and wraps error texts into messages.
 */
package com.ibm.jacx;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public abstract class AbstractCollector implements CollectorV2
{
	public static final String ERROR_TABLE = "ERROR";

	private static Logger log = Logger.getLogger(AbstractCollector.class);

	public void start() throws JACException
	{
		log.debug(getClass().getName() + " started");
	}

	protected void entry(Object anObject, String aMethodName)
	{
		log.debug(anObject.getClass().getName() + "." + aMethodName + " entry");
	}

	protected void exit(Object anObject, String aMethodName)
	{
		log.debug(anObject.getClass().getName() + "." + aMethodName + " exit");
	}

	protected void stackTrace(Throwable anException, Object anObject, String aMethodName)
	{
		StringWriter sw = new StringWriter();
		anException.printStackTrace(new PrintWriter(sw));
		log.error(anObject.getClass().getName() + "." + aMethodName + " - " + sw);
	}

	protected void logMessage(String aKey, String aCatalog, String aText, Object[] theParams)
	{
		log.error(aKey + ": " + (theParams == null ? aText : MessageFormat.format(aText, theParams)));
	}

	protected Message errorMessage(String aText)
	{
		Message message = new Message(ERROR_TABLE);
		message.getDataVector().add(new Object[] { aText });
		return message;
	}

	protected Message errorMessage(LocalizedException anException)
	{
		return errorMessage(anException.getMessageKey() + ": " + anException.getLocalizedMessage());
	}
}
