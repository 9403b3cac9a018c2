/*
 * Sends a Greeting and a copy named "<name> again" to Op asynchronously, joins the two answers in
 * OnResponse and finishes in OnComplete with the count in the persistent calls field, which each
 * handler raises by one.
 */
package demo;

import com.cyvodex.enslib.pex.BusinessProcess;
import com.cyvodex.enslib.pex.Persistent;

/** A PEX process: asks the operation twice, asynchronously, and joins the two answers */
public class GreetingProcess extends BusinessProcess {
	public static final String Target = "Op";
	@Persistent
	public int calls = 0;

	public Object OnRequest(Object request) throws Exception {
		calls++;
		Greeting again = new Greeting();
		again.name = ((Greeting)request).name + " again";
		SendRequestAsync(Target, (Greeting)request, true, "first");
		SendRequestAsync(Target, again, true, "second");
		SetTimer(30, "timeout");
		return null;
	}

	public Object OnResponse(Object request, Object response, Object callrequest, Object callresponse, String completionKey) throws Exception {
		calls++;
		String text = ((Greeting)callresponse).text;
		LOGINFO(completionKey + ": " + text);
		Greeting joined = response == null ? new Greeting() : (Greeting)response;
		joined.name = ((Greeting)request).name;
		// The first answer starts the text and a later one is appended after a space, so "Hello,
		// DI!" then gives "Hello, DI! Hello, DI AGAIN!".
		joined.text = joined.text == null ? text : joined.text + " " + text;
		if (completionKey.equals("second")) {
			Reply(joined);
		}
		return joined;
	}

	public Object OnComplete(Object request, Object response) throws Exception {
		Greeting done = (Greeting)response;
		done.text += " (" + calls + " calls)";
		return done;
	}
}
