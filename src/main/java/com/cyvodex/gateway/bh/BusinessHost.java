package com.cyvodex.gateway.bh;

/** All Business Host implementations must implement this interface - it defines a number of generic hooks into the Production framework */
public interface BusinessHost {
	
	/** Called when the Business Host is created. */
	public boolean OnInit(Production production) throws Exception;
	
	/** Called when the Business Host is stopped. */
	public boolean OnTearDown() throws Exception;
}
