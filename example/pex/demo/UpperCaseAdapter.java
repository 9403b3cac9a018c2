package demo;

import com.cyvodex.enslib.pex.OutboundAdapter;

/** An outbound adapter; GreetingOperation calls it through Adapter.invoke */
public class UpperCaseAdapter extends OutboundAdapter {
	public String upper(String text) {
		return text.toUpperCase();
	}
}
