/*
 * Stand-in for the collector host's class com.ibm.jac.client.CollectorClassLoader:
 * the class loader that loads one collector and knows its class name.
 */
package com.ibm.jac.client;

import java.net.URL;
import java.net.URLClassLoader;

public class CollectorClassLoader extends URLClassLoader
{
	private final String collectorClassName;

	public CollectorClassLoader(URL[] urls, ClassLoader parent, String collectorClassName)
	{
		super(urls, parent);
		this.collectorClassName = collectorClassName;
	}

	public String getCollectorClassName()
	{
		return collectorClassName;
	}
}
