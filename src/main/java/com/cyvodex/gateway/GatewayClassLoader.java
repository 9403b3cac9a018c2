package com.cyvodex.gateway;

import java.net.URL;
import java.net.URLClassLoader;

/** Set as the system class loader (-Djava.system.class.loader) so that bh.DynamicClassLoader can add jars to it */
public class GatewayClassLoader extends URLClassLoader {
	public GatewayClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}
}
