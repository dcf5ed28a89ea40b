/*
 * Stand-in for the collector host's interface com.ibm.jac.CollectorV2: a collector declares its tables.
 */
package com.ibm.jac;

import java.util.Vector;

public interface CollectorV2
{
	CollectorTable[] getTables();

	class CollectorTable
	{
		private final String name;
		private final Vector columns = new Vector();

		public CollectorTable(String name, String[] columnNames)
		{
			this.name = name;
			for (int i = 0; i < columnNames.length; i++)
			{
				columns.add(new Column(columnNames[i]));
			}
		}

		public String getName()
		{
			return name;
		}

		public Vector getColumns()
		{
			return columns;
		}

		public static class Column
		{
			private final String name;

			public Column(String name)
			{
				this.name = name;
			}

			public String getName()
			{
				return name;
			}
		}
	}
}
