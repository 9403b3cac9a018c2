/* Stand-in for the CyvoDex IRIS driver, which no registry serves: one connection, driver or gateway, that writes
 * the framing that InStream reads. */
package com.cyvodex.jdbc;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

public class IRISConnection {
	/** A reply's code is REPLY plus an error code, 0 for success */
	public static final int REPLY = 0xca00;
	/** Request types: create an object, call a class (static) method, call a method of an object, close, log in */
	public static final int CREATE = 1, CALL = 2, INVOKE = 3, CLOSE = 4, LOGIN = 5;
	public final InStream in;
	private final Socket socket;
	private final DataOutputStream out;
	private int lastId = 0;

	public IRISConnection(Socket socket, InStream in) throws IOException {
		this.socket = socket;
		this.in = in;
		in.connection = this;
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/** Sends a request of the given type and returns its message id */
	public int sendRequest(int type, Object... items) throws SQLException {
		write(('0' + type) << 8, ++lastId, items);
		return lastId;
	}

	public void sendReply(int msgid, int error, Object value) throws SQLException {
		write(REPLY + error, msgid, new Object[] {value});
	}

	private synchronized void write(int code, int msgid, Object[] items) throws SQLException {
		byte[] body = DBList.toBytes(items);
		try {
			out.writeInt(code);
			out.writeInt(msgid);
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		} catch (IOException e) {
			throw new SQLException("Connection closed");
		}
	}

	public void close() throws SQLException {
		try {
			socket.close();
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public String getServerLocale() {
		return "UTF-8";
	}
}
