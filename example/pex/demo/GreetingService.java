package demo;

import com.cyvodex.enslib.pex.BusinessService;
import com.cyvodex.jdbc.IRISObject;

/** A PEX service: greets its input through the operation, once asynchronously and once for the answer */
public class GreetingService extends BusinessService {
	public Object OnProcessInput(Object input) throws Exception {
		Greeting request = new Greeting();
		request.name = input instanceof IRISObject ? (String)((IRISObject)input).invoke("GetValue") : String.valueOf(input);
		SendRequestAsync(GreetingProcess.Target, request);
		return ((Greeting)SendRequestSync(GreetingProcess.Target, request)).text;
	}
}
