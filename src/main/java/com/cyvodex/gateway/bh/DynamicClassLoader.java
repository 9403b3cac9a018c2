package com.cyvodex.gateway.bh;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;

/** 
 * This is a utility class designed to make it easy to use jar files that are not part of the classpath.
 * 
 * Jar files added this way (using loadJar) should be automatically accessible via the system classpath,
 * thus the user can then ask for new instances of any internal classes.
 */
class DynamicClassLoader {
	
	/**
	 * Parameter list of URLClassLoader.addURL(URL), used to find that method by reflection.
	 */
	private static Class<?>[] parameters = new Class[] { URL.class };
	
	/**
	 * File resolves a relative path against the working directory.
	 */
	public static void loadJar(String jarFile) throws SecurityException, IllegalArgumentException, IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		loadJar(new File(jarFile));
	}
	
	public static void loadJar(File jarFile) throws IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		loadJar(jarFile.toURI());
	}
	
	public static void loadJar(URI jarFile) throws IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		loadJar(jarFile.toURL());
	}

	public static void loadJar(URL jarFile) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Requires the system class loader to be a URLClassLoader, or the cast throws
		// ClassCastException. addURL is protected, hence setAccessible. After this the jar serves
		// every later lookup through that loader, including loadClass below.
		URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		Method method = URLClassLoader.class.getDeclaredMethod("addURL", parameters);
		method.setAccessible(true);
		method.invoke(sysloader, jarFile);
	}

	public static Class<?> loadClass(String javaClass) throws ClassNotFoundException {
		URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		return sysloader.loadClass(javaClass);
	}

	public static Object makeInstance(String jarFile, String javaClass) throws IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException, InstantiationException {
		loadJar(jarFile);
		Class<?> theClass = loadClass(javaClass);
		// Needs an accessible no-argument constructor. Class.newInstance also rethrows checked
		// exceptions from that constructor without declaring them.
		return theClass.newInstance();
	}
}
