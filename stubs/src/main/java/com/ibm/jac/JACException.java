/*
 * Stand-in for the collector host's class com.ibm.jac.JACException.
 */
package com.ibm.jac;

public class JACException extends Exception
{
	public JACException(String message)
	{
		super(message);
	}
}
