/* Stand-in for the CyvoDex IRIS driver, which no registry serves: opens a connection and logs in. */
package com.cyvodex.jdbc;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.sql.SQLException;
import java.util.Properties;

public class IRISDriver {
	/** url: jdbc:IRIS://node:port/namespace; info: user and password */
	public IRISConnection connect(String url, Properties info) throws SQLException {
		URI uri = URI.create(url.substring("jdbc:".length()));
		IRISConnection connection;
		try {
			Socket socket = new Socket(uri.getHost(), uri.getPort());
			connection = new IRISConnection(socket, new InStream(socket.getInputStream(), null));
		} catch (IOException e) {
			throw new SQLException("Unable to connect to " + url + ": " + e.getMessage());
		}
		try {
			IRIS.createIRIS(connection).call(IRISConnection.LOGIN, uri.getPath().substring(1), info.getProperty("user"), new Object[] {info.getProperty("password")});
		} catch (SQLException e) {
			connection.close();
			throw e;
		}
		return connection;
	}
}
