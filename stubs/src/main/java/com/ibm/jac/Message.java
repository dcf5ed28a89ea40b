/*
 * Stand-in for the collector host's class com.ibm.jac.Message: a result table sent back to the host.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message
{
	private final String tableName;
	private final Vector dataVector = new Vector();

	public Message(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public Vector getDataVector()
	{
		return dataVector;
	}
}
