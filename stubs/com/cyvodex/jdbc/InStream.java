/* Stand-in for the CyvoDex IRIS driver, which no registry serves: reads this stand-in's own framing, a header
 * (code, message id, body length) and a body that is one list (see DBList). */
package com.cyvodex.jdbc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

public class InStream {
	protected IRISConnection connection;
	private final DataInputStream in;
	private int code;
	private int msgid;
	private ListReader body;

	public InStream(InputStream inStream, LogFileStream lfs) throws IOException {
		in = new DataInputStream(new BufferedInputStream(inStream));
	}

	/** Reads one whole message and returns its header code. This stand-in reads whole bodies into their own
	 * buffer, waits without a timeout and matches no reply ids, so the parameters are not used. */
	public int readMessage(byte[] buffer, int offset, int length, int timeout, boolean peek, int replyId) throws SQLException {
		try {
			code = in.readInt();
			msgid = in.readInt();
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			body = new ListReader(bytes, bytes.length, getServerLocale());
			return code;
		} catch (IOException e) {
			throw new SQLException("Connection closed");
		}
	}

	/** A request carries its type as an ASCII digit in the high byte of its code; a reply has 0xca there */
	public boolean isHeaderInitiatedFromIRIS() {
		int high = code >> 8;
		return high >= '0' && high <= '9';
	}

	/** Reads a reply and returns its error code; an error that is not allowed is thrown with the reply's text */
	public int readHeaderSYSIO(long msgid, List<Integer> allowedErrors) throws SQLException {
		int error = readMessage(null, 0, 0, -1, false, (int)msgid) - IRISConnection.REPLY;
		if (error != 0 && !allowedErrors.contains(error)) {
			throw new SQLException(DBList.getString(readBodySingleNodeSYSIO(), getServerLocale()));
		}
		return error;
	}

	public ListItem readBodySingleNodeSYSIO() {
		return body.getItem();
	}

	/** The body of the message read last */
	public ListReader getBody() {
		return body;
	}

	public int getMessageId() {
		return msgid;
	}

	public String getServerLocale() {
		return connection.getServerLocale();
	}
}
