/*
 * Runs example/bh.txt once through a shared gateway and IRISStandIn and checks the log for the
 * Business Host example: HelloOperation loaded from its jar, BulkService's large request split and
 * rejoined, and the production calls reaching IRIS. errorsComeBackAsStatusText makes a second run
 * of faulty host definitions and checks each error text.
 */
package com.cyvodex.gateway.bh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvodex.Programs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The README's Business Host example, run through the gateway and the stand-in */
public class BusinessHostsTest {
	private static Programs programs;
	private static String out;

	@BeforeClass
	public static void runExample() throws Exception {
		programs = new Programs();
		out = programs.run(Files.readAllLines(Paths.get("example/bh.txt")));
	}

	@AfterClass
	public static void stop() {
		programs.close();
	}

	private static long lines(String line) {
		// Counts lines equal to the whole given text, not lines that merely contain it.
		return out.lines().filter(line::equals).count();
	}

	@Test
	public void operationLoadsFromItsJarAndTakesMessagesAsTextAndAsStream() {
		assertEquals(out, 4, lines("Op: 1"));
		assertTrue(out, out.contains(": HELLO, ANN! (message 1, locale UTF-8)\n"));
		assertTrue(out, out.contains(": HELLO, BOB! (message 2, locale UTF-8)\n"));
	}

	@Test
	public void serviceSendsALargeRequestInPiecesThatArriveWhole() {
		assertTrue(out, out.contains("Svc: request of 13 characters in 1 piece(s): small request\n"));
		// 200000 repeats of the 16-character "large request · " make 3200000 characters, which
		// arrive in 2 pieces.
		assertTrue(out, out.contains("Svc: request of 3200000 characters in 2 piece(s): large request · large request · "));
		assertEquals(out, 2, lines("Svc: 1"));
	}

	@Test
	public void productionUtilitiesReachIris() {
		assertFalse(out, out.contains("GetOneSetting Greeting"));
		// One Mode lookup per message, and the example sends two messages.
		assertEquals(out, 2, lines("Op: GetOneSetting Mode -> loud"));
		// The first message stored count 1, so the second reads 1 and writes 2.
		assertTrue(out, out.contains("Op: GetPersistentValue count -> 1\nOp: SetPersistentValue count = 2\n"));
		assertTrue(out, out.contains("Op: LogMessage INFO demo.bh.HelloOperation.OnMessage():"));
		assertTrue(out, out.contains("Op: SetStatus OK\n"));
	}

	@Test(timeout = 60000)
	public void errorsComeBackAsStatusText() throws Exception {
		// Calls init directly, without the gateway: with node missing from the arguments, it
		// returns the error as text rather than throwing.
		assertEquals("java.lang.Exception: Error: Argument 'node' not found", ProductionConcrete.init(new String[] {"configName", "A", "namespace", "USER"}));
		String out = programs.run(Arrays.asList(
				"bh Bad java.lang.Object target/example-bh.jar",
				"bh Pw demo.bh.HelloOperation target/example-bh.jar password=wrong",
				"bh Quiet demo.bh.HelloOperation target/example-bh.jar Greeting=Hi",
				"message Quiet Ann",
				"bh Svc demo.bh.BulkService target/example-bh.jar",
				"message Svc Ann"));
		assertTrue(out, out.contains("Bad: java.lang.Exception: Unexpected object of type class java.lang.Object loaded from target/example-bh.jar\n"));
		assertTrue(out, out.contains("Pw: java.sql.SQLException: Access Denied\n"));
		// Greeting is passed but no Mode setting exists, so the message fails on the Mode lookup
		// and that status text comes back as the error.
		assertTrue(out, out.contains("Quiet: java.lang.Exception: Got back status 'Setting 'Mode' not found' (expected '1')\n"));
		// BulkService is a Business Service, so a message sent to it is refused.
		assertTrue(out, out.contains("Svc: Business Host 'Svc' is not a Business Operation\n"));
	}
}
