/*
 * Stand-in for the collector host's class com.ibm.jacx.local.AbstractLocalCollector.
 */
package com.ibm.jacx.local;

import com.ibm.jacx.AbstractCollector;

public abstract class AbstractLocalCollector extends AbstractCollector
{
}
