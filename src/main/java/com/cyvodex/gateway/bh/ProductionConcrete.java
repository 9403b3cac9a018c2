package com.cyvodex.gateway.bh;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISDriver;
import com.cyvodex.jdbc.ListReader;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/** Implementation of Production that is sent to the Business Host (via its OnInit() method) to facilitate communication back to the Java Gateway / CyvoDex IRIS / Production Interoperability. */
public class ProductionConcrete implements Production {
	/**
	 * Success status from IRIS, compared as this exact String or, parsed, as a Long.
	 */
	private static final String OK = "1";
	private static final String UtilsClass = "Ens.Java.Utils";
	private static final String SettingMethod = "GetOneSetting";
	private static final String LogMethod = "LogMessage";
	private static final String StatusMethod = "SetStatus";
	private static final String SendMethod = "SendStream";
	private static final String GetPersistentMethod = "GetPersistentValue";
	private static final String SetPersistentMethod = "SetPersistentValue";
	/**
	 * Upper bound per piece in SendRequest. It is counted in chars for the whole-request check and
	 * in bytes for the split.
	 */
	private static final int ChunkSize = 2*1024*1024; // 2MB
	
	/** The name of this Business Host */
	private String configName = null;
	/** Credentials and location used to connect back to CyvoDex IRIS */
	private String username = null;
	private String password = null;
	private String namespace = null;
	private String node = null;
	/** The jar file and class of the Business Host */
	private String jarFile = null;
	private String javaClass = null;
	private int port = -1;
	/** A map of {configName, connection} pairs */
	private static Map<String, IRISConnection> connections = new HashMap<String, IRISConnection>();
	/** A map of {configName, businessHost} pairs */
	private static Map<String, BusinessHost> businessHosts = new HashMap<String, BusinessHost>();
	
	/** Settings that are passed in */
	private LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();
	
	/**
	 * Arguments are alternating name/value pairs. A trailing unpaired name is ignored, and a
	 * repeated name keeps its last value. All eight required settings must be present and
	 * non-empty, and port must parse as an int. A connection and a Business Host are registered
	 * under configName, replacing any earlier ones with that name.
	 */
	ProductionConcrete(String[] args) throws Exception {
		// Parse the input arguments and store them
		for (int i = 0; i < args.length - 1; i++) {
			String name = args[i];
			String value = args[++i];
			settings.put(name, value);
		}
		
		configName = validateSetting("configName");
		namespace = validateSetting("namespace");
		node = validateSetting("node");
		port = Integer.parseInt(validateSetting("port"));
		jarFile = validateSetting("jarFile");
		javaClass = validateSetting("javaClass");
		username = validateSetting("username");
		password = validateSetting("password");
		// Password is not necessary to keep around
		settings.remove("password");
		
		// Create the connection for this Business Host
		Properties properties = new Properties();
		properties.put("user", username);
		properties.put("password", password);
		String connectString = "jdbc:IRIS://" + node + ":" + port + "/" + namespace;
		IRISDriver irisDriver = new IRISDriver();
		IRISConnection connection = (IRISConnection)irisDriver.connect(connectString, properties);
		connections.put(configName,  connection);
		
		// Load the jar file and create an instance of the specified class
		Object instance = null;
		try {
			instance = DynamicClassLoader.makeInstance(jarFile, javaClass);
		} finally {
			// Without a Business Host the connection is unregistered and closed again
			if (!(instance instanceof BusinessHost)) {
				connections.remove(configName);
				connection.close();
			}
		}
		// Only classes implementing BusinessHost are accepted
		if (!(instance instanceof BusinessHost)) {
			throw new Exception("Unexpected object of type " + instance.getClass() + " loaded from " + jarFile);
		}
		businessHosts.put(configName, (BusinessHost)instance);
	}
	
	/**
	 * Returns the named argument; null and empty both count as missing.
	 */
	String validateSetting(String name) throws Exception {
		String value = settings.get(name);
		
		if (value == null || value.isEmpty()) {
			throw new Exception("Error: Argument '" + name + "' not found");
		}
		
		return value;
	}
	
	/**
	Called from the Gateway to the Java Routing server
	*/ 
	public static String init(String[] args) {
	    // Returns "1" on success, otherwise error text. Every Throwable, including OnInit
	    // returning false, becomes th.toString().
	    String rc = OK;
	    try {
	    	ProductionConcrete production = new ProductionConcrete(args);
	    	
	    	// Get the Business Host with the components configName
	    	BusinessHost businessHost = businessHosts.get(production.configName);
	    	if (businessHost == null) {
	    		return "Unable to find Business Host '" + production.configName + "'";
	    	}
	    	
	    	boolean status = businessHost.OnInit(production);
	    	if (!status) {
	    		throw new Exception("Unknown error returned by OnInit()");
	    	}
	    } catch (Throwable th) {
	    	rc = th.toString();
	    }
	    return rc;
	}
	
	/**
	Called from the Gateway to the Java Routing server
	*/ 
	public static String tearDown(String configName) {
	    // The finally block also runs on the early returns, so host and connection are
	    // unregistered on every path. When OnTearDown returns false, the connection is still closed.
	    String rc = OK;
	    try {
	    	// Get the Business Host with the components configName
	    	BusinessHost businessHost = businessHosts.get(configName);
	    	if (businessHost == null) {
	    		return "Unable to find Business Host '" + configName + "'";
	    	}
	    	
	    	boolean status = businessHost.OnTearDown();
	    	if (!status) {
	    		rc = "Unknown error returned by OnTearDown()";
	    	}
	    	
	    	// Close the open connection to CyvoDex IRIS
	    	IRISConnection connection = connections.get(configName);
	    	if (connection == null) {
	    		return "Unable to find CyvoDex IRIS Connection for '" + configName + "'";
	    	}
	    	connection.close();
	    } catch (Throwable th) {
	    	rc = th.toString();
	    } finally {
	    	// Remove these references regardless
	    	businessHosts.remove(configName);
	    	connections.remove(configName);
	    }
	    return rc;
	}
	
	/**
	Called from the Gateway to the Java Routing server. The bytes are decoded with the platform default charset.
	@param message the message to pass to the Business Host
	*/ 
	public static String messageHandlerStream(String configName, byte[] message) {
		return messageHandlerString(configName, new String(message));
	}
	
	/**
	Called from the Gateway to the Java Routing server
	*/ 
	public static String messageHandlerString(String configName, String message) {
	    // Like init, this returns "1" or error text and never throws.
	    String rc = OK;
	    try {
	    	// Get the Business Host with the components configName
	    	BusinessHost businessHost = businessHosts.get(configName);
	    	if (businessHost == null) {
	    		return "Unable to find Business Host '" + configName + "'";
	    	}
	    	
	    	// Only Business Operations can handle messages
	    	if (!(businessHost instanceof BusinessOperation)) {
	    		// Only a BusinessOperation receives messages; a BusinessService gets this text
	    		// instead.
	    		return "Business Host '" + configName + "' is not a Business Operation";
	    	}
	    	
	    	BusinessOperation businessOperation = (BusinessOperation)businessHost;
	    	boolean status = businessOperation.OnMessage(message);
	    	if (!status) {
	    		return "Unknown error returned by OnMessage()";
	    	}
	    } catch (Throwable th) {
	    	rc = th.toString();
	    }
	    return rc;
	}
	
	/** Check the status of a remote call, which is returned either as a Long or as a String.
	 * @param className the name of the class called in CyvoDex IRIS
	 * @param classMethod the name of the method called in CyvoDex IRIS
	 * @param obj the Java object returned by the request
	 * @throws Exception if the status is not OK or has an unexpected type
	 */
	private void handleStatus(String className, String classMethod, Object obj) throws Exception {
		// A Long must equal 1 and a String must be exactly "1", so " 1" or "01" fail.
		if (obj instanceof Long) {
			Long status = (Long)obj;
			if (status != Long.parseLong(OK)) {
				throw new Exception("Got back status " + status + " (expected " + OK + ")");
			}
		} else if (obj instanceof String) {
			String status = (String)obj;
			if (!status.equals(OK)) {
				throw new Exception("Got back status '" + status + "' (expected '" + OK + "')");
			}
		} else {
			throw new Exception("Unexpected object of type " + obj.getClass() +
					" returned from " + className + "::" + classMethod + "()");
		}
	}
	
	/** Utility method to send a request to the Business Host, split into chunks if it is large.
	 * @param request the request to send to the Business Host
	 */
	@Override
	public void SendRequest(String request) throws Exception {
		// The size check counts chars, while the split counts bytes in the default charset. A
		// request of at most ChunkSize chars goes whole even if it encodes to more bytes.
		if (request.length() <= ChunkSize) {
			SendRequest(request, 1, 1, "");
		} else {
			// Very large request - split up into multiple Strings and send those one at a time.
			String streamID = UUID.randomUUID().toString();
			// Get the bytes and convert to String
			byte[] stream = request.getBytes();
			// One decoder for all pieces keeps back a character split at a piece's end for the next piece
			CharsetDecoder decoder = Charset.defaultCharset().newDecoder();
			ByteBuffer bytes = ByteBuffer.wrap(stream);
			// Send the request to a built-in IRIS Utility method which sends it back to the Business Host
		    int numPieces = (stream.length + ChunkSize - 1) / ChunkSize;
		    // numPieces rounds up: 5,242,880 bytes give (5242880 + 2097151) / 2097152 = 3 pieces
		    // of 2 MB, 2 MB and 1 MB.
		    int piece = 1;
		    
			for (int i=0; i < stream.length; i+= ChunkSize) {
				int endIdx = Math.min(stream.length, i + ChunkSize);
				CharBuffer chunk = CharBuffer.allocate(endIdx - bytes.position());
				decoder.decode(bytes.limit(endIdx), chunk, endIdx == stream.length);
				// Pieces are numbered from 1 and share one streamID. A small request goes as piece
				// 1 of 1 with an empty streamID.
				SendRequest(chunk.flip().toString(), piece++, numPieces, streamID);
			}
		}
	}
	
	/** Utility method to send a request to the Business Host, in chunks
	 * @param chunk the chunk to send to the Business Host
	 * @param chunkNum the chunk number
	 * @param totalChunks the total number of chunks
	 * @param streamID the identifier for the stream
	 */
	private void SendRequest(String chunk, int chunkNum, int totalChunks, String streamID) throws Exception {
		// The connection is looked up by configName on each call, so this throws once tearDown has
		// removed it.
		IRISConnection connection = connections.get(configName);
    	if (connection == null) {
    		throw new Exception("Unable to find CyvoDex IRIS Connection for '" + configName + "'");
    	}
    	
		// Send the chunk to a built-in IRIS Utility method which sends it back to the Business Host
	    String rc = IRIS.createIRIS(connection).classMethodString(UtilsClass, SendMethod, new Object[] {configName, chunk, chunkNum, totalChunks, streamID});
	    handleStatus(UtilsClass, SendMethod, rc);
	}
	
	/** Utility method to get the value of an Interoperability Setting */
	@Override
	public String GetSetting(String name) throws Exception {
		return GetSetting(name, false);
	}
	
	/** Utility method to get the value of an Interoperability Setting
	 * @param name the name of the setting
	 * @param force whether to force a retrieval from IRIS in lieu of using the internal value
	 * @throws Exception 
	 * @return the value of the setting
	 */
	@Override
	public String GetSetting(String name, boolean force) throws Exception {
		String rc = null;
		
		if (name == null || name.isEmpty()) {
			throw new Exception("Invalid setting name");
		}
		
		// Without force the local settings, seeded from the init arguments, answer first. password
		// was removed, so it goes to IRIS unless it was fetched before.
		if (!force) {
			rc = settings.get(name);
			if (rc != null) {
				return rc;
			}
		}
		
		IRISConnection connection = connections.get(configName);
    	if (connection == null) {
    		throw new Exception("Unable to find CyvoDex IRIS Connection for '" + configName + "'");
    	}
    	
		byte[] byteArr = IRIS.createIRIS(connection).classMethodBytes(UtilsClass, SettingMethod, new Object[] {name, configName});
		ListReader list = new ListReader(byteArr, byteArr.length, connection.getServerLocale());
		// The reply must hold exactly two items: a status, then the value.
		if (list.count() != 2) {
			throw new Exception("Got back wrong number of arguments (expected 2, got " + list.count() + ")");
		}
		Object obj = list.getObject();
		handleStatus(UtilsClass, SettingMethod, obj);
		
		obj = list.getObject();
		if (obj == null) {
			// A null value becomes an empty string, which is cached like any other value.
			rc = "";
		} else if (obj instanceof String) {
			rc = (String)obj;
		} else {
			throw new Exception("Unexpected object of type " + obj.getClass() +
					" returned from " + UtilsClass + "::" + SettingMethod + "()");
		}
		
		// Fetched values are cached, so later non-forced calls skip IRIS; a forced call overwrites
		// the cached value.
		settings.put(name, rc);
		
		return rc;
	}
	
	/** Utility method to log a message back to Production, using CyvoDex IRIS logging
	 * @param message the message to log
	 * @param severity the severity of the message
	 */
	@Override
	public void LogMessage(String message, Severity severity) throws Exception {
		IRISConnection connection = connections.get(configName);
    	if (connection == null) {
    		throw new Exception("Unable to find CyvoDex IRIS Connection for '" + configName + "'");
    	}
    	// Figure out where this was called from (i.e. the first call stack entry that's _not_ in this class's package)
    	String fromClass = "";
    	String fromMethod = "";
    	int lineNumber = 0;
    	String packageName = this.getClass().getPackage().getName();
    	StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    	// Index 0 is getStackTrace and 1 is LogMessage itself. The loop keeps the first frame
    	// whose class name does not contain this package name. If every frame contains it, the
    	// last frame is reported.
    	for (int i = 2; i < trace.length; i++) {
    		StackTraceElement element = trace[i];
    		// Stop as soon as you've left this same package
    		fromClass = element.getClassName();
    		fromMethod = element.getMethodName();
    		lineNumber = element.getLineNumber();
    		if (!fromClass.contains(packageName)) {
    			break;
    		}
    	}
    	
		// Send the message to a built-in IRIS Utility method which logs it
	    String rc = IRIS.createIRIS(connection).classMethodString(UtilsClass, LogMethod, new Object[] {fromClass, fromMethod + "():" + lineNumber, message, severity.name(), configName});
	    handleStatus(UtilsClass, LogMethod, rc);
	}
	
	/** Utility method to set the status of the Business Host
	 * @param status the new status
	 */
	@Override
	public void SetStatus(Status status) throws Exception {
		IRISConnection connection = connections.get(configName);
    	if (connection == null) {
    		throw new Exception("Unable to find CyvoDex IRIS Connection for '" + configName + "'");
    	}
    	
		// Send the status to a built-in IRIS Utility method
	    String rc = IRIS.createIRIS(connection).classMethodString(UtilsClass, StatusMethod, new Object[] {status.name(), configName});
	    handleStatus(UtilsClass, StatusMethod, rc);
	}

	@Override
	public IRISConnection GetConnection() throws Exception {
		// Returns null rather than throwing once tearDown has removed the connection.
		return ProductionConcrete.connections.get(configName);
	}

	@Override
	public String GetPersistentValue(String name) throws Exception {
		IRISConnection connection = connections.get(configName);
    	if (connection == null) {
    		throw new Exception("Unable to find CyvoDex IRIS Connection for '" + configName + "'");
    	}
    	
		// Read the value through a built-in IRIS Utility method
	    return IRIS.createIRIS(connection).classMethodString(UtilsClass, GetPersistentMethod, new Object[] {configName, name});
	}

	@Override
	public void SetPersistentValue(String name, String value) throws Exception {
		IRISConnection connection = connections.get(configName);
    	if (connection == null) {
    		throw new Exception("Unable to find CyvoDex IRIS Connection for '" + configName + "'");
    	}
    	
		// Store the value through a built-in IRIS Utility method
	    IRIS.createIRIS(connection).classMethodVoid(UtilsClass, SetPersistentMethod, new Object[] {configName, name, value});
	}
}
