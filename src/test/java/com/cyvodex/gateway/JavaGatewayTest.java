/*
 * Starts its own gateway and IRISStandIn and checks that two failures reach IRIS as error text:
 * tearing down an unknown host, and creating an operation whose class does not exist.
 */
package com.cyvodex.gateway;

import static org.junit.Assert.assertTrue;

import com.cyvodex.Programs;

import java.util.Arrays;

import org.junit.Test;

public class JavaGatewayTest {
	@Test(timeout = 60000)
	public void irisCallsJavaAndGetsWhatItThrowsAsAnError() throws Exception {
		try (Programs programs = new Programs()) {
			String out = programs.run(Arrays.asList("teardown Nope", "pex X operation no.such.Class"));
			assertTrue(out, out.contains("Nope: Unable to find Business Host 'Nope'\n"));
			assertTrue(out, out.contains("X: ERROR java.lang.ClassNotFoundException: no.such.Class\n"));
		}
	}
}
