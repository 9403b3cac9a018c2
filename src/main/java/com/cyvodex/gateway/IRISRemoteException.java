package com.cyvodex.gateway;

import java.sql.SQLException;

/** An error that CyvoDex IRIS replied with: its message, then its sub-messages on the lines after */
public class IRISRemoteException extends SQLException {
	private static final long serialVersionUID = 1L;

	public IRISRemoteException(String message, String subMessages) {
		super(subMessages.isEmpty() ? message : message + "\n" + subMessages);
	}
}
