package com.cyvodex.gateway.bh;

/** All Business Service implementations must implement this interface - it defines a number of generic hooks into the Production framework */
public interface BusinessService extends BusinessHost {
}
