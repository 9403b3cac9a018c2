package com.cyvodex.gateway.bh;

/** All Business Operation implementations must implement this interface - it defines a number of generic hooks into the Production framework */
public interface BusinessOperation extends BusinessHost {
	
	/** Called for each message received by the Business Operation. */
	public boolean OnMessage(String message) throws Exception;
}
