package com.cyvodex.gateway.bh;

import com.cyvodex.jdbc.IRISConnection;

/** A Production instance (implementing this interface) is sent to the Business Host (via its OnInit() method) to facilitate communication back to the Java Gateway / CyvoDex IRIS / Production Interoperability. */
public interface Production {
	/**
	 * Constant names are sent to IRIS as text through name(), so renaming one changes what the
	 * Production receives.
	 */
	public static enum Severity { TRACE, INFO, WARN, ERROR };
	/**
	 * Sent to IRIS by name() in SetStatus, so the names themselves are part of the exchange.
	 */
	public static enum Status { OK, ERROR, RETRY };
	
	/** Utility method to send a request to the Business Host */
	public void SendRequest(String request) throws Exception;
	/** Utility method to get the value of an Interoperability Setting */
	public String GetSetting(String name) throws Exception;
	/** Utility method to get the value of an Interoperability Setting */
	public String GetSetting(String name, boolean useRemote) throws Exception;
	/** Utility method to send a logging message back to Production */
	public void LogMessage(String message, Severity severity) throws Exception;
	/** Utility method to set the status of the Business Host */
	public void SetStatus(Status status) throws Exception;
	/** Get the open Connection to CyvoDex IRIS */
	public IRISConnection GetConnection() throws Exception;
	/** Get a persisted value from the host */
	public String GetPersistentValue(String key) throws Exception;
	/** Set a persisted value on the host */
	public void SetPersistentValue(String key, String value) throws Exception;
}
