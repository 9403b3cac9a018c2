/* Stand-in for the CyvoDex IRIS server, which can't be had here: a plain program that drives the Java Gateway the
 * way a production would, answers the calls that the Java side makes back, and prints what comes back.
 * Usage: IRISStandIn GATEWAYPORT OWNPORT NAMESPACE USER PASSWORD (OWNPORT 0 picks a free port); commands on
 * standard input, one a line (see the README). */
package com.cyvodex.standin;

import com.cyvodex.jdbc.DBList;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.InStream;
import com.cyvodex.jdbc.ListItem;
import com.cyvodex.jdbc.ListReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IRISStandIn {
	static final String PRODUCTION = "com.cyvodex.gateway.bh.ProductionConcrete";
	private final String namespace, user, password;
	private int port;
	private IRISConnection gateway;
	/** Every object that this IRIS holds; its reference is its place here plus one */
	private final List<Host> objects = new ArrayList<Host>();
	private final Map<String, Host> hosts = new ConcurrentHashMap<String, Host>();
	private final Map<String, StringBuilder> streams = new HashMap<String, StringBuilder>();

	IRISStandIn(String namespace, String user, String password) {
		this.namespace = namespace;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws Exception {
		IRISStandIn iris = new IRISStandIn(args[2], args[3], args[4]);
		Socket socket = new Socket("localhost", Integer.parseInt(args[0]));
		iris.gateway = new IRISConnection(socket, new InStream(socket.getInputStream(), null));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[1]));
		iris.port = server.getLocalPort();
		System.out.println("CyvoDex IRIS stand-in: driver connections on port " + iris.port + ", namespace " + iris.namespace);
		Thread listener = new Thread(() -> iris.listen(server));
		listener.setDaemon(true);
		listener.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			if (!line.isBlank()) {
				iris.command(line.trim().split("\\s+", 3));
			}
		}
		iris.callJava(IRISConnection.CLOSE);
		System.exit(0);
	}

	static void say(Object name, String text) {
		System.out.println(name == null ? text : name + ": " + text);
	}

	/** Strings are cut short; IRIS objects show as their host or text */
	static String show(Object value) {
		String s = value instanceof ListItem ? "Java object " + ((ListItem)value).value : String.valueOf(value);
		return s.length() > 160 ? s.substring(0, 160) + "..." : s;
	}

	void command(String[] words) {
		String name = words.length > 1 ? words[1] : null;
		String rest = words.length > 2 ? words[2] : "";
		try {
			switch (words[0]) {
			case "bh": say(name, show(bh(name, rest.split("\\s+")))); break;
			case "message":
				Object message = rest.startsWith("@") ? Files.readAllBytes(Paths.get(rest.substring(1))) : rest;
				say(name, show(callJava(IRISConnection.CALL, PRODUCTION, message instanceof String ? "messageHandlerString" : "messageHandlerStream", name, message)));
				break;
			case "teardown": say(name, show(callJava(IRISConnection.CALL, PRODUCTION, "tearDown", name))); break;
			case "pex": pex(name, rest.split("\\s+")); break;
			case "stop": stop(host(name, null)); break;
			case "send":
				Object request = rest.matches("[\\w.$]+:\\{.*") ? rest : register(new Host(null, "text", rest));
				Host host = host(name, null);
				say(name, show(host.kind.equals("service") ? processInput(host, request) : deliver(name, request)));
				break;
			case "task":
				host = host(name, "service");
				if (host.partner == null) {
					throw new Exception("Business Service '" + name + "' has no adapter");
				}
				callJava(IRISConnection.INVOKE, host.partner.java, "OnTask");
				break;
			default: say(null, "Unknown command " + words[0]);
			}
		} catch (Exception e) {
			say(name, "ERROR " + e.getMessage());
		}
	}

	Object bh(String name, String[] words) throws Exception {
		Host host = new Host(name, "bh", null);
		hosts.put(name, host);
		List<String> args = new ArrayList<String>(Arrays.asList("configName", name, "namespace", namespace, "node", "localhost",
				"port", "" + port, "javaClass", words[0], "jarFile", words.length > 1 ? words[1] : "", "username", user, "password", password));
		for (int i = 2; i < words.length; i++) {
			String[] setting = words[i].split("=", 2);
			host.settings.put(setting[0], setting.length > 1 ? setting[1] : "");
			args.addAll(Arrays.asList(setting[0], host.settings.get(setting[0])));
		}
		return callJava(IRISConnection.CALL, PRODUCTION, "init", (Object)args.toArray(new String[0]));
	}

	/** Creates the Java host and adapter, hands each its own IRIS object and the other's, then starts them */
	void pex(String name, String[] words) throws Exception {
		Host host = register(new Host(name, words[0], null));
		host.java = callJava(IRISConnection.CREATE, words[1]);
		if (words.length > 2) {
			host.partner = register(new Host(name, "adapter", null));
			host.partner.java = callJava(IRISConnection.CREATE, words[2]);
			host.partner.partner = host;
			callJava(IRISConnection.INVOKE, host.partner.java, "setIrisHandles", host.partner, host);
		}
		callJava(IRISConnection.INVOKE, host.java, "setIrisHandles", host, host.partner);
		callJava(IRISConnection.INVOKE, host.java, "dispatchOnInit", host);
		if (host.partner != null) {
			callJava(IRISConnection.INVOKE, host.partner.java, "dispatchOnInit", host.partner);
		}
		hosts.put(name, host);
		say(name, "started");
	}

	void stop(Host host) throws Exception {
		callJava(IRISConnection.INVOKE, host.java, "dispatchOnTearDown", host);
		if (host.partner != null) {
			callJava(IRISConnection.INVOKE, host.partner.java, "dispatchOnTearDown", host.partner);
		}
		hosts.remove(host.name);
		say(host.name, "stopped");
	}

	synchronized Host register(Host object) {
		objects.add(object);
		object.oref = objects.size();
		return object;
	}

	Host host(Object name, String kind) throws Exception {
		Host host = hosts.get(name);
		if (host == null || (kind != null && !host.kind.equals(kind))) {
			throw new Exception((kind == null ? "Business Host '" : "Business " + kind + " '") + name + "' not found");
		}
		return host;
	}

	/** Sends a request to the gateway and services the Java side's calls until its reply comes */
	Object callJava(int type, Object... items) throws Exception {
		synchronized (gateway) {
			for (int i = 0; i < items.length; i++) {
				items[i] = toList(items[i]);
			}
			gateway.sendRequest(type, items);
			while (true) {
				int code = gateway.in.readMessage(null, 0, 0, -1, false, 0);
				if (gateway.in.isHeaderInitiatedFromIRIS()) {
					serve(gateway);
					continue;
				}
				Object value = fromList(gateway.in.getBody().getObject());
				if (code != IRISConnection.REPLY) {
					throw new Exception(String.valueOf(value));
				}
				return value;
			}
		}
	}

	static Object toList(Object value) {
		return value instanceof Host ? new ListItem('O', ((Host)value).oref) : value;
	}

	synchronized Object fromList(Object value) {
		return value instanceof ListItem && ((ListItem)value).type == 'O' ? objects.get((Integer)((ListItem)value).value - 1) : value;
	}

	void listen(ServerSocket server) {
		while (true) {
			try {
				Socket socket = server.accept();
				new Thread(() -> driver(socket)).start();
			} catch (Exception e) {
				return;
			}
		}
	}

	/** One driver connection: a login, then requests until it closes */
	void driver(Socket socket) {
		try (socket) {
			IRISConnection connection = new IRISConnection(socket, new InStream(socket.getInputStream(), null));
			connection.in.readMessage(null, 0, 0, -1, false, 0);
			ListReader login = connection.in.getBody();
			// The login is accepted only when its namespace, user and password equal the ones
			// given on this program's command line; IRIS checks the user and password against its
			// own user accounts instead.
			boolean ok = namespace.equals(login.getObject()) && user.equals(login.getObject()) && password.equals(login.getObject());
			connection.sendReply(connection.in.getMessageId(), ok ? 0 : 1, ok ? null : "Access Denied");
			while (ok) {
				connection.in.readMessage(null, 0, 0, -1, false, 0);
				serve(connection);
			}
		} catch (Exception e) {
			// the connection is gone
		}
	}

	/** Answers the request just read from the Java side: a class method or a method of an IRIS object */
	void serve(IRISConnection connection) throws Exception {
		int msgid = connection.in.getMessageId();
		ListReader body = connection.in.getBody();
		Object target = fromList(body.getObject());
		String method = (String)body.getObject();
		Object[] args = new Object[body.count() - 2];
		for (int i = 0; i < args.length; i++) {
			args[i] = fromList(body.getObject());
		}
		Object result;
		int error = 0;
		try {
			result = target instanceof Host ? ((Host)target).invoke(this, method, args) : classMethod((String)target, method, args);
		} catch (Exception e) {
			result = e.getMessage();
			error = 1;
		}
		connection.sendReply(msgid, error, toList(result));
	}

	Object classMethod(String className, String method, Object[] a) throws Exception {
		switch (className + "." + method) {
		case "Ens.Java.Utils.GetOneSetting":
			String value = host(a[1], "bh").settings.get(a[0]);
			say(a[1], "GetOneSetting " + a[0] + " -> " + value);
			return DBList.toBytes(value != null ? "1" : "Setting '" + a[0] + "' not found", value);
		// Log and status calls are only printed to standard output here, each one answering "1"; a
		// production writes log entries to its Event Log.
		case "Ens.Java.Utils.LogMessage": say(a[4], "LogMessage " + a[3] + " " + a[0] + "." + a[1] + ": " + a[2]); return "1";
		case "Ens.Java.Utils.SetStatus": say(a[1], "SetStatus " + a[0]); return "1";
		case "Ens.Java.Utils.SendStream": return sendStream(a);
		case "Ens.Java.Utils.GetPersistentValue":
			value = host(a[0], "bh").persistent.get(a[1]);
			say(a[0], "GetPersistentValue " + a[1] + " -> " + value);
			return value;
		case "Ens.Java.Utils.SetPersistentValue":
			host(a[0], "bh").persistent.put((String)a[1], (String)a[2]);
			say(a[0], "SetPersistentValue " + a[1] + " = " + a[2]);
			return null;
		case "Ens.Util.Log.LogInfo": case "Ens.Util.Log.LogAlert": case "Ens.Util.Log.LogWarning": case "Ens.Util.Log.LogError": case "Ens.Util.Log.LogAssert":
			say(null, method + " " + a[0] + "." + a[1] + ": " + a[2]);
			return null;
		case "EnsLib.PEX.Director.dispatchCreateBusinessService": return host(a[0], "service");
		case "EnsLib.PEX.BusinessService.dispatchProcessInput":
			Object response = processInput((Host)a[0], a[1]);
			say(((Host)a[0]).name, "ProcessInput " + show(a[1]) + " -> " + show(response));
			return response;
		}
		throw new Exception("Class method " + className + "." + method + " not found");
	}

	/** Joins the pieces of one stream (configName, piece, number, count, streamID) in order */
	synchronized Object sendStream(Object[] a) {
		String stream = a[0] + "/" + a[4];
		StringBuilder request = streams.computeIfAbsent(stream, key -> new StringBuilder()).append(a[1]);
		if (a[2].equals(a[3])) {
			streams.remove(stream);
			say(a[0], "request of " + request.length() + " characters in " + a[3] + " piece(s): " + show(request));
		}
		return "1";
	}

	/** Delivers a request to an operation or a process and returns its response */
	Object deliver(Object target, Object request) throws Exception {
		Host host = hosts.get(target);
		if (host != null && host.kind.equals("operation")) {
			Object response = callJava(IRISConnection.INVOKE, host.java, "dispatchOnMessage", request);
			drain(host, request);
			return response;
		}
		if (host != null && host.kind.equals("process")) {
			host.response = null;
			host.keep(callJava(IRISConnection.INVOKE, host.java, "dispatchOnRequest", host, request));
			drain(host, request);
			host.keep(callJava(IRISConnection.INVOKE, host.java, "dispatchOnComplete", host, request, host.response));
			return host.response;
		}
		throw new Exception("Target '" + target + "' not found");
	}

	Object processInput(Host service, Object input) throws Exception {
		Object response = callJava(IRISConnection.INVOKE, service.java, "OnProcessInput", input);
		drain(service, input);
		return response;
	}

	/** Sends on the host's queued async requests; a process gets the responses that it asked for */
	void drain(Host host, Object request) throws Exception {
		// Queued async requests go out only here, one after another on the calling thread and
		// after the sender's own method has returned; in a production, each one goes onto its
		// target's queue and is handled by that target's own job.
		while (!host.queue.isEmpty()) {
			Object[] queued = host.queue.remove(0);
			Object response = deliver(queued[0], queued[1]);
			if (!host.kind.equals("process")) {
				say(host.name, "async response from " + queued[0] + ": " + show(response));
			} else if (Boolean.TRUE.equals(queued[2])) {
				host.keep(callJava(IRISConnection.INVOKE, host.java, "dispatchOnResponse", host, request, host.response, queued[1], response, queued[3]));
			}
		}
	}
}
