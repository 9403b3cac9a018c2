package demo.bh;

import com.cyvodex.gateway.bh.BusinessOperation;
import com.cyvodex.gateway.bh.Production;

/** A Java Business Operation: greets each message as its settings say, and counts the messages in IRIS */
public class HelloOperation implements BusinessOperation {
	private Production production;

	public boolean OnInit(Production production) throws Exception {
		this.production = production;
		return true;
	}

	public boolean OnTearDown() throws Exception {
		return true;
	}

	public boolean OnMessage(String message) throws Exception {
		// Greeting comes with the init arguments; Mode is asked of IRIS every time
		String text = production.GetSetting("Greeting") + ", " + message.trim() + "!";
		if (production.GetSetting("Mode", true).equals("loud")) {
			text = text.toUpperCase();
		}
		String count = production.GetPersistentValue("count");
		production.SetPersistentValue("count", String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
		production.LogMessage(text + " (message " + production.GetPersistentValue("count") + ", locale "
				+ production.GetConnection().getServerLocale() + ")", Production.Severity.INFO);
		production.SetStatus(message.isBlank() ? Production.Status.ERROR : Production.Status.OK);
		return true;
	}
}
