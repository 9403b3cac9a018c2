/*
 * Holds one IRIS connection per thread, set by the thread that serves it, so code running on that
 * thread finds its own connection; the gateway field is one value shared by all threads.
 */
package com.cyvodex.gateway;

import com.cyvodex.jdbc.IRISConnection;

/** The current thread's connection to CyvoDex IRIS, and the gateway */
public class GatewayContext {
	private static final ThreadLocal<IRISConnection> connection = new ThreadLocal<IRISConnection>();
	static JavaGateway gateway = null;

	public static IRISConnection getConnection() {
		return connection.get();
	}

	public static void setConnection(IRISConnection irisConnection) {
		connection.set(irisConnection);
	}

	public static JavaGateway getGateway() {
		return gateway;
	}
}
