/* Part of the stand-in for the CyvoDex IRIS server (see IRISStandIn): an object that it holds, a Business Host, an
 * adapter or a message that holds text, and the calls that the Java side makes on it. */
package com.cyvodex.standin;

import com.cyvodex.jdbc.IRISConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Host {
	final String name, kind, text;
	int oref;
	/** The Java object behind it, and the adapter's host or the host's adapter */
	Object java;
	Host partner;
	final Map<String, String> settings = new HashMap<String, String>();
	final Map<String, String> persistent = new HashMap<String, String>();
	/** Async requests: target, request, response required, completion key */
	final List<Object[]> queue = new ArrayList<Object[]>();
	Object response;

	Host(String name, String kind, String text) {
		this.name = name;
		this.kind = kind;
		this.text = text;
	}

	/** The latest non-null response is the process's response */
	void keep(Object value) {
		if (value != null) {
			response = value;
		}
	}

	public String toString() {
		return text != null ? "message '" + text + "'" : kind + " " + name;
	}

	Object invoke(IRISStandIn iris, String method, Object[] a) throws Exception {
		if (text != null && method.equals("GetValue")) {
			return text;
		}
		if (kind.equals("adapter")) {
			Object[] items = new Object[a.length + 2];
			items[0] = java;
			items[1] = method;
			System.arraycopy(a, 0, items, 2, a.length);
			Object result = iris.callJava(IRISConnection.INVOKE, items);
			IRISStandIn.say(name, "adapter " + method + Arrays.toString(a) + " -> " + IRISStandIn.show(result));
			return result;
		}
		switch (text == null ? method : "") {
		case "dispatchSendRequestSync":
			Object result = iris.deliver(a[0], a[1]);
			IRISStandIn.say(name, "SendRequestSync to " + a[0] + ": " + IRISStandIn.show(a[1]) + " -> " + IRISStandIn.show(result));
			return result;
		case "dispatchSendRequestAsync":
			boolean process = a.length == 5;
			queue.add(new Object[] {a[0], a[1], process ? a[2] : false, process ? a[3] : null});
			IRISStandIn.say(name, "SendRequestAsync to " + a[0] + ": " + IRISStandIn.show(a[1]) + (process ? " key " + a[3] : ""));
			return null;
		case "setPersistentProperty":
			persistent.put((String)a[0], (String)a[1]);
			IRISStandIn.say(name, "setPersistentProperty " + a[0] + " = " + a[1]);
			return null;
		case "getPersistentProperty":
			IRISStandIn.say(name, "getPersistentProperty " + a[0] + " -> " + persistent.get(a[0]));
			return persistent.get(a[0]);
		case "dispatchReply":
			keep(a[0]);
			IRISStandIn.say(name, "Reply " + IRISStandIn.show(a[0]));
			return null;
		case "dispatchSetTimer":
			IRISStandIn.say(name, "SetTimer " + Arrays.toString(a));
			return null;
		}
		throw new Exception("Method " + method + " not found on " + this);
	}
}
