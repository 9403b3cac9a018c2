package demo;

import com.cyvodex.enslib.pex.InboundAdapter;

/** An inbound adapter: each task hands its service the next tick */
public class TickAdapter extends InboundAdapter {
	private int ticks = 0;

	public void OnTask() throws Exception {
		BusinessHost.ProcessInput("tick " + (++ticks));
	}
}
