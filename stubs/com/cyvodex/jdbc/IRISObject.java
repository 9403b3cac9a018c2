/* Stand-in for the CyvoDex IRIS driver, which no registry serves: an object that IRIS holds, by its reference. */
package com.cyvodex.jdbc;

import java.sql.SQLException;

public class IRISObject {
	public final IRIS iris;
	final int oref;

	public IRISObject(IRIS iris, int oref) {
		this.iris = iris;
		this.oref = oref;
	}

	public Object invoke(String methodName, Object... args) throws SQLException {
		return iris.call(IRISConnection.INVOKE, this, methodName, args);
	}

	public void invokeVoid(String methodName, Object... args) throws SQLException {
		invoke(methodName, args);
	}
}
