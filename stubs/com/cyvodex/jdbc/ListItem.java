/* Stand-in for the CyvoDex IRIS driver, which no registry serves: one node of a list. */
package com.cyvodex.jdbc;

public class ListItem {
	/** 'N' null, 'S' string, 'L' long, 'D' double, 'B' boolean, 'Y' bytes, 'A' string array, 'O' IRIS object, 'J' Java object */
	public final char type;
	/** The node's value; for 'O' and 'J' the Integer that refers to the object */
	public final Object value;

	public ListItem(char type, Object value) {
		this.type = type;
		this.value = value;
	}
}
