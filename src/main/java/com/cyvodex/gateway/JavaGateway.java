package com.cyvodex.gateway;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;
import com.cyvodex.jdbc.ListItem;
import com.cyvodex.jdbc.ListReader;

import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The Java Gateway: CyvoDex IRIS connects to it and, through it, creates Java objects and calls their methods */
public class JavaGateway {
	/** The Java objects handed to IRIS, by handle */
	private final Map<Integer, Object> objects = new ConcurrentHashMap<Integer, Object>();
	private final AtomicInteger lastHandle = new AtomicInteger();

	/** Usage: JavaGateway PORT (0 picks a free port) */
	public static void main(String[] args) throws IOException {
		JavaGateway gateway = new JavaGateway();
		GatewayContext.gateway = gateway;
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("Java Gateway listening on port " + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			IRISConnection connection = new IRISConnection(socket, new GatewayInStream(socket.getInputStream(), null));
			new Thread(() -> gateway.serve(connection)).start();
		}
	}

	/** Reads the requests that IRIS sends over this connection until it closes */
	private void serve(IRISConnection connection) {
		GatewayContext.setConnection(connection);
		try {
			while (!processMessage((connection.in.readMessage(null, 0, 0, -1, false, 0) >> 8) - '0', true)) {
			}
		} catch (SQLException e) {
			// the connection is gone
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Does what the request just read on the current thread's connection asks and writes the reply: create an
	 * object, call a static method, call a method of an object, or close (then it returns true). What the called
	 * code throws goes back as an error reply with its text. topLevel is false for a request serviced while Java
	 * waits for a reply from IRIS; both are handled alike.
	 */
	public boolean processMessage(int type, boolean topLevel) throws SQLException {
		IRISConnection connection = GatewayContext.getConnection();
		int msgid = connection.in.getMessageId();
		ListReader body = connection.in.getBody();
		if (type == IRISConnection.CLOSE) {
			connection.sendReply(msgid, 0, null);
			connection.close();
			return true;
		}
		try {
			Object target = toJava(body.getObject(), connection);
			Object result;
			if (type == IRISConnection.CREATE) {
				result = loadClass((String)target).getConstructor().newInstance();
			} else {
				String method = (String)body.getObject();
				Object[] args = new Object[body.count() - 2];
				for (int i = 0; i < args.length; i++) {
					args[i] = toJava(body.getObject(), connection);
				}
				result = type == IRISConnection.CALL ? invoke(loadClass((String)target), null, method, args) : invoke(target.getClass(), target, method, args);
			}
			connection.sendReply(msgid, 0, toIRIS(result));
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			connection.sendReply(msgid, 1, cause.toString());
		}
		return false;
	}

	/** The system class loader also sees the jars that Business Hosts were loaded from */
	private static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, ClassLoader.getSystemClassLoader());
	}

	private Object toJava(Object value, IRISConnection connection) {
		if (!(value instanceof ListItem)) {
			return value;
		}
		ListItem ref = (ListItem)value;
		return ref.type == 'J' ? objects.get(ref.value) : new IRISObject(IRIS.createIRIS(connection), (Integer)ref.value);
	}

	/** Values IRIS can hold go as they are; any other Java object goes by a handle */
	private Object toIRIS(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof byte[] || value instanceof String[] || value instanceof IRISObject) {
			return value;
		}
		int handle = lastHandle.incrementAndGet();
		objects.put(handle, value);
		return new ListItem('J', handle);
	}

	/** Calls the first public method of that name whose parameters take the arguments */
	private static Object invoke(Class<?> cls, Object target, String name, Object[] args) throws ReflectiveOperationException {
		for (Method method : cls.getMethods()) {
			Object[] actual = method.getName().equals(name) ? fit(method.getParameterTypes(), args) : null;
			if (actual != null) {
				return method.invoke(target, actual);
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
	}

	/** IRIS sends integers as longs: an int parameter takes them too */
	private static Object[] fit(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return null;
		}
		Object[] actual = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
			actual[i] = args[i] instanceof Long && type == Integer.class ? ((Long)args[i]).intValue() : args[i];
			if (actual[i] == null ? types[i].isPrimitive() : !type.isInstance(actual[i])) {
				return null;
			}
		}
		return actual;
	}
}
