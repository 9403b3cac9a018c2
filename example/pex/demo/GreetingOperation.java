package demo;

import com.cyvodex.enslib.pex.BusinessOperation;
import com.cyvodex.jdbc.IRISObject;

/** A PEX operation: answers a Greeting, or an IRIS message holding a name, with a greeting */
public class GreetingOperation extends BusinessOperation {
	public Object OnMessage(Object request) throws Exception {
		Greeting response = new Greeting();
		response.name = request instanceof IRISObject ? (String)((IRISObject)request).invoke("GetValue") : ((Greeting)request).name;
		response.text = "Hello, " + Adapter.invoke("upper", response.name) + "!";
		LOGINFO("greeted " + response.name);
		return response;
	}
}
