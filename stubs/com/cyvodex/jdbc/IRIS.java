/* Stand-in for the CyvoDex IRIS driver, which no registry serves: calls IRIS class methods over a connection. */
package com.cyvodex.jdbc;

import java.sql.SQLException;
import java.util.Collections;

public class IRIS {
	private final IRISConnection connection;

	private IRIS(IRISConnection connection) {
		this.connection = connection;
	}

	public static IRIS createIRIS(IRISConnection connection) {
		return new IRIS(connection);
	}

	public Object classMethodObject(String className, String methodName, Object... args) throws SQLException {
		return call(IRISConnection.CALL, className, methodName, args);
	}

	public String classMethodString(String className, String methodName, Object... args) throws SQLException {
		Object value = classMethodObject(className, methodName, args);
		return value == null ? null : value.toString();
	}

	public byte[] classMethodBytes(String className, String methodName, Object... args) throws SQLException {
		return (byte[])classMethodObject(className, methodName, args);
	}

	/** Throws no checked exception: a failure comes out as an IllegalStateException */
	public void classMethodVoid(String className, String methodName, Object... args) {
		try {
			classMethodObject(className, methodName, args);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Sends target, method and arguments as one request and returns the reply's value */
	Object call(int type, Object target, String methodName, Object[] args) throws SQLException {
		Object[] items = new Object[args.length + 2];
		items[0] = target;
		items[1] = methodName;
		System.arraycopy(args, 0, items, 2, args.length);
		int msgid = connection.sendRequest(type, items);
		connection.in.readHeaderSYSIO(msgid, Collections.<Integer>emptyList());
		Object value = connection.in.getBody().getObject();
		if (value instanceof ListItem) {
			return new IRISObject(this, (Integer)((ListItem)value).value);
		}
		return value;
	}
}
