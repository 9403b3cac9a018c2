package com.cyvodex.gateway;

import com.cyvodex.jdbc.DBList;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.InStream;
import com.cyvodex.jdbc.ListItem;
import com.cyvodex.jdbc.LogFileStream;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

/** Version of InStream to be used in an CyvoDex IRIS Gateway Connection */
public class GatewayInStream extends InStream {
	public GatewayInStream(InputStream inStream, LogFileStream lfs) throws IOException {
		super(inStream, lfs);
	}
	
	/** Reads a reply header, servicing any requests initiated by CyvoDex IRIS until the reply arrives */
	public int readHeaderSYSIO(long msgid, List<Integer> allowedErrors) throws SQLException {
		int retval;
		// process gateway Messages until we find a reply
		while (true) {
			// Each pass reads one header; the loop ends only on a header not initiated from IRIS,
			// which is taken as the reply to msgid.
			retval = readMessage(null, 0, 0, -1, false, (int)msgid);
			if (!isHeaderInitiatedFromIRIS()) {
				break;
			}
			// The type travels in the high byte as an ASCII digit: retval 0x3300 gives '3' minus
			// '0', so type 3.
			int type = ((retval & 0xff00)>>8) - '0';
			// Process this message, and then read again until we find the reply
			try {
				// Service any requests initiated by CyvoDex IRIS
				IRISConnection orig = GatewayContext.getConnection();
				// Requests serviced here must see this stream's connection through GatewayContext.
				GatewayContext.setConnection(connection);
				JavaGateway gateway = GatewayContext.getGateway();
				if (gateway.processMessage(type, false)) {
					throw new SQLException("Connection closed");
				}
				GatewayContext.setConnection(orig);
			} catch (Throwable e) {
				// Any failure while servicing the request is reported as an SQLException
				throw new SQLException(e.getLocalizedMessage());
			}
		}
		// A reply header is 0xca in the high byte plus a code in the low byte: 0xca00 leaves 0 for
		// success, 0xca07 leaves 7.
		retval = retval - IRISConnection.REPLY;
		if (retval != 0) {
			ListItem exception = readBodySingleNodeSYSIO();
			
			// expecting a String
			String remoteMsg = DBList.getString(exception, getServerLocale());
			String subMsgs = "";
			int pos = remoteMsg.indexOf("\n");
			if (pos > -1) {
				subMsgs = remoteMsg.substring(pos+1);
				remoteMsg = remoteMsg.substring(0, pos);
			}
			// The error body is read even for an allowed code, so the stream is always past it
			// when the code is returned.
			if (!allowedErrors.contains(retval)) {
				throw new IRISRemoteException(remoteMsg, subMsgs);
			}
		}
		return retval;
	}
}
